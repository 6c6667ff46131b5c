/*
 * Binds the row's selection check box by ID into the holder field when the holder is constructed,
 * failing if the layout lacks that ID, and clears the field again on unbind.
 */
package com.mimero.crypviser.ui.adapters;

import android.view.View;
import android.widget.CheckBox;

import butterknife.ButterKnife;

import com.mimero.crypviser.R;

public class ShareContactAdapter$ViewHolder$$ViewBinder<T extends com.mimero.crypviser.ui.adapters.ShareContactAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.chSelectContact, "field 'chSelectContact'");
    target.chSelectContact = finder.castView(view, R.id.chSelectContact, "field 'chSelectContact'");
  }

  @Override public void unbind(final T target) {
    target.chSelectContact = null;
  }
}
