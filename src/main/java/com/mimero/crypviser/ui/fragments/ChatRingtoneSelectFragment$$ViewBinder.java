/*
 * Binds ChatRingtoneSelectFragment's ringtone list field to the msgRingtoneRecycler view, failing
 * if that view is missing or not a RecyclerView, and clears the field again in unbind so the
 * fragment keeps no reference to the old view.
 */
package com.mimero.crypviser.ui.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.mimero.crypviser.R;

public class ChatRingtoneSelectFragment$$ViewBinder<T extends ChatRingtoneSelectFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.msgRingtoneRecycler, "field 'msgRingtonerecyclerView'");
    target.msgRingtonerecyclerView = (RecyclerView) finder.castView(view, R.id.msgRingtoneRecycler, "field 'msgRingtonerecyclerView'");
  }

  @Override
  public void unbind(T target) {
    target.msgRingtonerecyclerView = null;
  }
}
