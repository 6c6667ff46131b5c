/*
 * Copies the two views that SelectShareContactActivity binds (the contact list and the empty-list
 * label) out of the inflated layout into its fields, and clears them again. bind must run before
 * the activity touches rvContact or tvEmptyRecent, and findRequiredView rejects a layout that
 * lacks either id.
 */
package com.mimero.crypviser.ui.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.mimero.crypviser.R;

public class SelectShareContactActivity$$ViewBinder<T extends com.mimero.crypviser.ui.activity.SelectShareContactActivity> implements butterknife.ButterKnife.ViewBinder<T> {
  @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.rv_list_contacts, "field 'rvContact'");
    target.rvContact = finder.castView(view, R.id.rv_list_contacts, "field 'rvContact'");
    view = finder.findRequiredView(source, R.id.tv_empty_contact, "field 'tvEmptyRecent'");
    target.tvEmptyRecent = finder.castView(view, R.id.tv_empty_contact, "field 'tvEmptyRecent'");
  }

  /**
   * Nulls both references so that the binder leaves no view reachable through the target.
   */
  @Override public void unbind(T target) {
    target.rvContact = null;
    target.tvEmptyRecent = null;
  }
}
