/*
 * Binds the single background-image recycler view from the inflated layout and fails when the view
 * is missing. unbind clears that field again.
 */
package com.mimero.crypviser.ui.fragments;

import android.view.View;

import butterknife.ButterKnife;

import com.mimero.crypviser.R;

public class ChatBackgroundImageSelectFragment$$ViewBinder<T extends ChatBackgroundImageSelectFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.backgroundImageRecycler, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.backgroundImageRecycler, "field 'recyclerView'");
  }

  @Override
  public void unbind(T target) {
    target.recyclerView = null;
  }
}
