/*
 * Looks up six views in a media preview row by resource ID and assigns them to the matching holder
 * fields, casting each one to the field's declared type; unbind clears the same six fields. The
 * holder calls bind from its constructor through ButterKnife, so the fields are set before any
 * adapter binding reads them.
 */
package com.mimero.crypviser.ui.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.mimero.crypviser.R;
import com.mimero.crypviser.Utils.CustomTextView;

public class SelectedMediaPreviewAdapter$ViewHolder$$ViewBinder<T extends com.mimero.crypviser.ui.adapters.SelectedMediaPreviewAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView throws an exception naming the quoted field if the row layout lacks the ID,
   * so every listed ID must exist in the inflated layout. The field ivTick receives the mRlOverlay
   * view.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.mIvItem, "field 'ivPreview'");
    target.ivPreview = finder.castView(view, R.id.mIvItem, "field 'ivPreview'");
    view = finder.findRequiredView(source, R.id.mRlOverlay, "field 'ivTick'");
    target.ivTick = finder.castView(view, R.id.mRlOverlay, "field 'ivTick'");
    view = finder.findRequiredView(source, R.id.view_background, "field 'viewBackground'");
    target.viewBackground = finder.castView(view, R.id.view_background, "field 'viewBackground'");
    view = finder.findRequiredView(source, R.id.view_foreground, "field 'viewForeground'");
    target.viewForeground = finder.castView(view, R.id.view_foreground, "field 'viewForeground'");
    view = finder.findRequiredView(source, R.id.mRlVideoOverlay, "field 'mRlVideoOverlay'");
    target.mRlVideoOverlay = finder.castView(view, R.id.mRlVideoOverlay, "field 'mRlVideoOverlay'");
    view = finder.findRequiredView(source, R.id.mTvVideoDuration, "field 'mTvVideoDuration'");
    target.mTvVideoDuration = finder.castView(view, R.id.mTvVideoDuration, "field 'mTvVideoDuration'");
  }

  @Override public void unbind(final T target) {
    target.ivPreview = null;
    target.ivTick = null;
    target.viewBackground = null;
    target.viewForeground = null;
    target.mRlVideoOverlay = null;
    target.mTvVideoDuration = null;
  }
}
