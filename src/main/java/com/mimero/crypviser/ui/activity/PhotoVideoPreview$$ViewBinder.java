/*
 * Connects PhotoVideoPreview's annotated fields and click handlers to views found by id in the
 * given source. Each lookup uses findRequiredView, so a missing id fails binding with a message
 * naming the field or method, and castView converts the view to the field's type. Click handlers
 * are wrapped in DebouncingOnClickListener, which suppresses rapid repeated clicks. Play and pause
 * are both stored in fields and wired to handlers, while back, add and send are only wired. unbind
 * nulls the six fields but leaves the listeners on the views.
 */
package com.mimero.crypviser.ui.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.mimero.crypviser.R;

public class PhotoVideoPreview$$ViewBinder<T extends PhotoVideoPreview> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One variable is reused for every lookup, and each listener is attached to the view just
    // found.
    View view;
    view = finder.findRequiredView(source, R.id.iv_fragment_photo_edit_preview, "field 'ivPreview'");
    target.ivPreview = finder.castView(view, R.id.iv_fragment_photo_edit_preview, "field 'ivPreview'");
    view = finder.findRequiredView(source, R.id.f_video_stream, "field 'videoView'");
    target.videoView = finder.castView(view, R.id.f_video_stream, "field 'videoView'");
    view = finder.findRequiredView(source, R.id.ed_fragment_photo_edit, "field 'caption'");
    target.caption = finder.castView(view, R.id.ed_fragment_photo_edit, "field 'caption'");
    view = finder.findRequiredView(source, R.id.playVideo, "field 'playVideo' and method 'playVideo'");
    target.playVideo = finder.castView(view, R.id.playVideo, "field 'playVideo'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clickedView) {
        target.playVideo();
      }
    });
    view = finder.findRequiredView(source, R.id.pauseVideo, "field 'pauseVideo' and method 'pauseVideo'");
    target.pauseVideo = finder.castView(view, R.id.pauseVideo, "field 'pauseVideo'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clickedView) {
        target.pauseVideo();
      }
    });
    view = finder.findRequiredView(source, R.id.videoThumbnail, "field 'videoThumbnail'");
    target.videoThumbnail = finder.castView(view, R.id.videoThumbnail, "field 'videoThumbnail'");
    // Views wired only to methods are not kept in fields, so unbind has nothing to clear for them.
    view = finder.findRequiredView(source, R.id.backbtn, "method 'onBack'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clickedView) {
        target.onBack();
      }
    });
    view = finder.findRequiredView(source, R.id.addNewImage, "method 'addNewImage'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clickedView) {
        target.addNewImage();
      }
    });
    view = finder.findRequiredView(source, R.id.sendBtn, "method 'sendPath'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clickedView) {
        target.sendPath();
      }
    });
  }

  @Override public void unbind(T target) {
    target.ivPreview = null;
    target.videoView = null;
    target.caption = null;
    target.playVideo = null;
    target.pauseVideo = null;
    target.videoThumbnail = null;
  }
}
