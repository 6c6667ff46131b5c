/*
 * Binds the activity's four layout views to its fields when bind runs, and sets those fields back
 * to null in unbind, so the activity must not use them after unbinding.
 */
package com.mimero.crypviser.ui.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.mimero.crypviser.R;

public class SelectContactActivity$$ViewBinder<T extends SelectContactActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each view is found by id in source and cast to its field's type, and findRequiredView throws
   * if the id is not in the layout, naming the field in its message.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.rv_select_contact_list, "field 'rvContact'");
    target.rvContact = finder.castView(view, R.id.rv_select_contact_list, "field 'rvContact'");
    view = finder.findRequiredView(source, R.id.mLlEmpty, "field 'mLlEmpty'");
    target.mLlEmpty = finder.castView(view, R.id.mLlEmpty, "field 'mLlEmpty'");
    view = finder.findRequiredView(source, R.id.btnInvite, "field 'btnInvite'");
    target.btnInvite = finder.castView(view, R.id.btnInvite, "field 'btnInvite'");
    view = finder.findRequiredView(source, R.id.tv_empty_message, "field 'mTvEmptyMessage'");
    target.mTvEmptyMessage = finder.castView(view, R.id.tv_empty_message, "field 'mTvEmptyMessage'");
  }

  @Override public void unbind(T target) {
    target.rvContact = null;
    target.mLlEmpty = null;
    target.btnInvite = null;
    target.mTvEmptyMessage = null;
  }
}
