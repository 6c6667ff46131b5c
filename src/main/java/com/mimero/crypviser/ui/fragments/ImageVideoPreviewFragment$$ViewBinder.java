/*
 * Connects the preview fragment's annotated fields to views in its inflated layout and routes
 * clicks on five controls to fragment methods. bind must run before any of those fields are used,
 * and unbind clears the stored references.
 */
package com.mimero.crypviser.ui.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.VideoView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.mimero.crypviser.R;

public class ImageVideoPreviewFragment$$ViewBinder<T extends ImageVideoPreviewFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Each findRequiredView fails with the quoted description if the ID is absent from source, so a
   * layout missing any of these views stops binding before later fields are set.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.mIvPreview, "field 'ivPreview'");
    target.ivPreview = finder.castView(view, R.id.mIvPreview, "field 'ivPreview'");
    view = finder.findRequiredView(source, R.id.mVvPreview, "field 'videoView'");
    target.videoView = finder.castView(view, R.id.mVvPreview, "field 'videoView'");
    view = finder.findRequiredView(source, R.id.mEtCaption, "field 'caption'");
    target.caption = finder.castView(view, R.id.mEtCaption, "field 'caption'");
    view = finder.findRequiredView(source, R.id.playVideo, "field 'playVideo' and method 'playVideo'");
    target.playVideo = finder.castView(view, R.id.playVideo, "field 'playVideo'");
    // The DebouncingOnClickListener wrapper from ButterKnife drops a second click that arrives
    // before the first one has been handled, so a double tap does not call playVideo twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.playVideo();
      }
    });
    view = finder.findRequiredView(source, R.id.pauseVideo, "field 'pauseVideo' and method 'pauseVideo'");
    target.pauseVideo = finder.castView(view, R.id.pauseVideo, "field 'pauseVideo'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.pauseVideo();
      }
    });
    view = finder.findRequiredView(source, R.id.videoThumbnail, "field 'videoThumbnail'");
    target.videoThumbnail = finder.castView(view, R.id.videoThumbnail, "field 'videoThumbnail'");
    view = finder.findRequiredView(source, R.id.rh_recycler_view, "field 'mediaPreviewRv'");
    target.mediaPreviewRv = finder.castView(view, R.id.rh_recycler_view, "field 'mediaPreviewRv'");
    // The back, add and send buttons are bound only for their clicks and are never stored in a
    // field, so unbind has nothing of theirs to clear.
    view = finder.findRequiredView(source, R.id.backbtn, "method 'onBack'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onBack();
      }
    });
    view = finder.findRequiredView(source, R.id.addNewImage, "method 'addNewImage'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.addNewImage();
      }
    });
    view = finder.findRequiredView(source, R.id.sendBtn, "method 'sendPath'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.sendPath();
      }
    });
  }

  /**
   * Nulls the seven view fields. The click listeners stay attached to the views, which still refer
   * to target.
   */
  @Override public void unbind(T target) {
    target.ivPreview = null;
    target.videoView = null;
    target.caption = null;
    target.playVideo = null;
    target.pauseVideo = null;
    target.videoThumbnail = null;
    target.mediaPreviewRv = null;
  }
}
