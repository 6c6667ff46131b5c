/*
 * Wires the export fragment's views and click handlers from an inflated layout. bind looks up each
 * required view by id, casts it into the matching field on the target, and gives the save and
 * retry views debounced click listeners that call handleQRSave and retryQRCode. The retry view
 * gets a listener but no field. unbind nulls the four fields, and the fragment's code that touches
 * them must run only after bind.
 */
package com.mimero.crypviser.ui.settings;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.mimero.crypviser.R;

public class ExportQRCodeFragment$$ViewBinder<T extends ExportQRCodeFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.imgQRCode, "field 'imgQRCodeView'");
    target.imgQRCodeView = finder.castView(view, R.id.imgQRCode, "field 'imgQRCodeView'");
    view = finder.findRequiredView(source, R.id.btnQRSave, "field 'btnQRSave' and method 'handleQRSave'");
    target.btnQRSave = finder.castView(view, R.id.btnQRSave, "field 'btnQRSave'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.handleQRSave();
      }
    });
    view = finder.findRequiredView(source, R.id.lytQRCodeFailure, "field 'lytQRCodeFailure'");
    target.lytQRCodeFailure = finder.castView(view, R.id.lytQRCodeFailure, "field 'lytQRCodeFailure'");
    view = finder.findRequiredView(source, R.id.qrCodeGeneratingLayout, "field 'qrCodeGeneratingLayout'");
    target.qrCodeGeneratingLayout = finder.castView(view, R.id.qrCodeGeneratingLayout, "field 'qrCodeGeneratingLayout'");
    // Looked up only to attach the retry listener, so the layout must still contain this id or
    // findRequiredView fails.
    view = finder.findRequiredView(source, R.id.qrCodeRetry, "method 'retryQRCode'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.retryQRCode();
      }
    });
  }

  /**
   * Clears the field references only; the listeners stay on the views.
   */
  @Override public void unbind(T target) {
    target.imgQRCodeView = null;
    target.btnQRSave = null;
    target.lytQRCodeFailure = null;
    target.qrCodeGeneratingLayout = null;
  }
}
