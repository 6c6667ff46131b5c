/*
 * Binds the QR fragment's views and click handlers from an inflated layout, and clears them again
 * on unbind. bind looks up each view by id, casts it into the matching field on the target, and
 * attaches debounced click listeners that call handleQRSave and retryQRCode on the fragment.
 */
package com.mimero.crypviser.ui.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.mimero.crypviser.R;
import com.mimero.crypviser.Utils.CustomTextView;

public class CreateAccountStepQRFragment$$ViewBinder<T extends com.mimero.crypviser.ui.fragments.CreateAccountStepQRFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails if the id is missing from the layout, and the quoted text names the
    // field in that failure message.
    view = finder.findRequiredView(source, R.id.imgQRCode, "field 'imgQRCodeView'");
    target.imgQRCodeView = finder.castView(view, R.id.imgQRCode, "field 'imgQRCodeView'");
    view = finder.findRequiredView(source, R.id.mTvQRCodeSave, "field 'mTvQRCodeSave'");
    target.mTvQRCodeSave = finder.castView(view, R.id.mTvQRCodeSave, "field 'mTvQRCodeSave'");
    view = finder.findRequiredView(source, R.id.btnQRSave, "field 'btnQRSave' and method 'handleQRSave'");
    target.btnQRSave = finder.castView(view, R.id.btnQRSave, "field 'btnQRSave'");
    // The click listener goes on the same view just stored in btnQRSave, so one lookup serves both
    // the field and the handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View v
      ) {
        target.handleQRSave();
      }
    });
    view = finder.findRequiredView(source, R.id.lytQRCodeFailure, "field 'lytQRCodeFailure'");
    target.lytQRCodeFailure = finder.castView(view, R.id.lytQRCodeFailure, "field 'lytQRCodeFailure'");
    view = finder.findRequiredView(source, R.id.qrCodeGeneratingLayout, "field 'qrCodeGeneratingLayout'");
    target.qrCodeGeneratingLayout = finder.castView(view, R.id.qrCodeGeneratingLayout, "field 'qrCodeGeneratingLayout'");
    // The retry control has no field, so only its click is wired and unbind has nothing to clear
    // for it.
    view = finder.findRequiredView(source, R.id.qrCodeRetry, "method 'retryQRCode'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View v
      ) {
        target.retryQRCode();
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Only the five stored fields are nulled, so the fragment keeps no view references after
    // unbind.
    target.imgQRCodeView = null;
    target.mTvQRCodeSave = null;
    target.btnQRSave = null;
    target.lytQRCodeFailure = null;
    target.qrCodeGeneratingLayout = null;
  }
}
