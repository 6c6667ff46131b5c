/*
 * Connects the four view fields of a ChatImageGalleryAdapter.ViewHolder to views found by id in an
 * inflated row, and later releases them. bind requires each id to exist in the source and casts
 * the view to the field type, including the tick as a RadioButton. unbind nulls every field, so
 * the holder must be bound again before reuse.
 */
package com.mimero.crypviser.ui.adapters.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.mimero.crypviser.R;

public class ChatImageGalleryAdapter$ViewHolder$$ViewBinder<T extends ChatImageGalleryAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.mIvItem, "field 'mIvItem'");
    target.mIvItem = finder.castView(view, R.id.mIvItem, "field 'mIvItem'");
    view = finder.findRequiredView(source, R.id.mIvTick, "field 'mIvTick'");
    target.mIvTick = finder.castView(view, R.id.mIvTick, "field 'mIvTick'");
    view = finder.findRequiredView(source, R.id.mLlMain, "field 'mLlMain'");
    target.mLlMain = finder.castView(view, R.id.mLlMain, "field 'mLlMain'");
    view = finder.findRequiredView(source, R.id.mTvDuration, "field 'mTvDuration'");
    target.mTvDuration = finder.castView(view, R.id.mTvDuration, "field 'mTvDuration'");
  }

  @Override public void unbind(T target) {
    target.mIvItem = null;
    target.mIvTick = null;
    target.mLlMain = null;
    target.mTvDuration = null;
  }
}
