/*
 * Connects the load-or-scan fragment's two buttons to its fields and handlers by resource id. Bind
 * looks up each required view, stores it in the target's field, and attaches a click listener that
 * calls the matching handler. Unbind clears both fields.
 */
package com.mimero.crypviser.ui.fragments;

import android.view.View;
import android.widget.Button;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.mimero.crypviser.R;

public class ExistingAccountLoadScanQRCodeFragment$$ViewBinder<T extends ExistingAccountLoadScanQRCodeFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description string names both the field and the handler, so the error raised for a
    // missing view points at both.
    view = finder.findRequiredView(source, R.id.btnLoadQRCode, "field 'btnLoadQRCode' and method 'handleLoadButtonClick'");
    target.btnLoadQRCode = finder.castView(view, R.id.btnLoadQRCode, "field 'btnLoadQRCode'");
    // The debouncing listener ignores a click that arrives before an earlier one has been handled,
    // so a double tap starts one pick, not two.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleLoadButtonClick();
      }
    });
    view = finder.findRequiredView(source, R.id.btnScanQRCode, "field 'btnScanQRCode' and method 'handleScanButtonClick'");
    target.btnScanQRCode = finder.castView(view, R.id.btnScanQRCode, "field 'btnScanQRCode'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleScanButtonClick();
      }
    });
  }

  @Override public void unbind(T target) {
    target.btnLoadQRCode = null;
    target.btnScanQRCode = null;
  }
}
