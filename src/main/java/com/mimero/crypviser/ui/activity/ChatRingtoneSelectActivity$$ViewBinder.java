/*
 * Connects ChatRingtoneSelectActivity's views. bind finds the msgRingtoneRecycler view by id and
 * casts it into msgRingtonerecyclerView, then sets debouncing click listeners so that
 * save_ringtone calls saveRingtone and toolbar_back calls onBack. unbind clears only the recycler
 * field.
 */
package com.mimero.crypviser.ui.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.mimero.crypviser.R;

public class ChatRingtoneSelectActivity$$ViewBinder<T extends ChatRingtoneSelectActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    // findRequiredView fails with this description if the id is not in the inflated layout.
    target.msgRingtonerecyclerView = (RecyclerView) finder.castView((View) finder.findRequiredView(source, R.id.msgRingtoneRecycler, "field 'msgRingtonerecyclerView'"), R.id.msgRingtoneRecycler, "field 'msgRingtonerecyclerView'");
    ((View) finder.findRequiredView(source, R.id.save_ringtone, "method 'saveRingtone'")).setOnClickListener(
        new DebouncingOnClickListener() {
          @Override
          public void doClick(View p0) {
            target.saveRingtone();
          }
        });
    ((View) finder.findRequiredView(source, R.id.toolbar_back, "method 'onBack'")).setOnClickListener(
        new DebouncingOnClickListener() {
          @Override
          public void doClick(View p0) {
            target.onBack();
          }
        });
  }

  @Override
  public void unbind(T target) {
    target.msgRingtonerecyclerView = null;
  }
}
