/*
 * Butter Knife binder that finds a media grid cell's thumbnail, video overlay, duration text and
 * selection marker and stores them in a MediaDataAdapter.ViewHolder. Field names differ from ids:
 * mediaIv comes from itemImage, mRlVideoView from mRLVideoView, and isSelectedIv from
 * mediaSelectedIv. The error descriptions use the field names. unbind nulls all four fields.
 */
package com.mimero.crypviser.ui.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.mimero.crypviser.R;
import com.mimero.crypviser.Utils.CustomTextView;

// Generated code from Butter Knife. Do not modify!
public class MediaDataAdapter$ViewHolder$$ViewBinder<T extends MediaDataAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.itemImage, "field 'mediaIv'");
    target.mediaIv = finder.castView(view, R.id.itemImage, "field 'mediaIv'");
    view = finder.findRequiredView(source, R.id.mRLVideoView, "field 'mRlVideoView'");
    target.mRlVideoView = finder.castView(view, R.id.mRLVideoView, "field 'mRlVideoView'");
    view = finder.findRequiredView(source, R.id.mTvVideoDuration, "field 'mTvVideoDuration'");
    target.mTvVideoDuration = finder.castView(view, R.id.mTvVideoDuration, "field 'mTvVideoDuration'");
    view = finder.findRequiredView(source, R.id.mediaSelectedIv, "field 'isSelectedIv'");
    target.isSelectedIv = finder.castView(view, R.id.mediaSelectedIv, "field 'isSelectedIv'");
  }

  @Override public void unbind(T target) {
    target.mediaIv = null;
    target.mRlVideoView = null;
    target.mTvVideoDuration = null;
    target.isSelectedIv = null;
  }
}
