/*
 * Connects ChatBackgroundImageSelectActivity's views. bind looks up the recycler by id and casts
 * it into recyclerView, then sets click listeners so that the save_ringtone view calls
 * saveRingtone and toolbar_back calls onBack. unbind clears only recyclerView; the click listeners
 * stay on their views.
 */
package com.mimero.crypviser.ui.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.mimero.crypviser.R;

public class ChatBackgroundImageSelectActivity$$ViewBinder<T extends ChatBackgroundImageSelectActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    target.recyclerView = (RecyclerView) finder.castView((View) finder.findRequiredView(source, R.id.backgroundImageRecycler, "field 'recyclerView'"), R.id.backgroundImageRecycler, "field 'recyclerView'");
    ((View) finder.findRequiredView(source, R.id.save_ringtone, "method 'saveRingtone'")).setOnClickListener(
        new DebouncingOnClickListener() {
          @Override
          public void doClick(View p0) {
            // DebouncingOnClickListener drops repeated clicks that arrive in quick succession, so
            // a fast double tap saves once.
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
    target.recyclerView = null;
  }
}
