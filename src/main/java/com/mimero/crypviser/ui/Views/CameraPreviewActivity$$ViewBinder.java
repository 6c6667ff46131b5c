package com.mimero.crypviser.ui.Views;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.mimero.crypviser.R;

/**
 * Connects each bound field, click method and long-click method of CameraPreviewActivity to its
 * view in activity_camera_preview. findRequiredView fails at bind time if an id is missing.
 */
public class CameraPreviewActivity$$ViewBinder<T extends CameraPreviewActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.textCounter, "field 'videoTimerCounter'");
    target.videoTimerCounter = finder.castView(view, R.id.textCounter, "field 'videoTimerCounter'");
    view = finder.findRequiredView(source, R.id.imgChangeCamera, "field 'switchCamera' and method 'switchCamera'");
    target.switchCamera = finder.castView(view, R.id.imgChangeCamera, "field 'switchCamera'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.switchCamera();
      }
    });
    view = finder.findRequiredView(source, R.id.imgFlashOnOff, "field 'imgFlashOnOff' and method 'flashToggle'");
    target.imgFlashOnOff = finder.castView(view, R.id.imgFlashOnOff, "field 'imgFlashOnOff'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.flashToggle();
      }
    });
    view = finder.findRequiredView(source, R.id.hintTextView, "field 'hintTextView'");
    target.hintTextView = finder.castView(view, R.id.hintTextView, "field 'hintTextView'");
    view = finder.findRequiredView(source, R.id.imgSurface, "field 'imgSurface'");
    target.imgSurface = finder.castView(view, R.id.imgSurface, "field 'imgSurface'");
    view = finder.findRequiredView(source, R.id.container, "field 'container'");
    target.container = finder.castView(view, R.id.container, "field 'container'");
    view = finder.findRequiredView(source, R.id.imgCapture, "field 'imgCapture', method 'takePicture', and method 'makeVideo'");
    target.imgCapture = finder.castView(view, R.id.imgCapture, "field 'imgCapture'");
    // A tap takes a photo (debounced); a long press starts recording, and its return value
    // decides whether the press is consumed.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.takePicture();
      }
    });
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override public boolean onLongClick(View p0) {
        return target.makeVideo();
      }
    });
  }

  /**
   * Only the field references are cleared; the listeners set in bind stay on the views.
   */
  @Override public void unbind(T target) {
    target.videoTimerCounter = null;
    target.switchCamera = null;
    target.imgFlashOnOff = null;
    target.hintTextView = null;
    target.imgSurface = null;
    target.container = null;
    target.imgCapture = null;
  }
}
