/*
 * Copies five views from the login layout into the fragment's fields and routes start-button
 * clicks to handleStartButtonClick. unbind clears the same five fields.
 */
package com.mimero.crypviser.ui.fragments;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.mimero.crypviser.R;

public class ExistingLoginStep1Fragment$$ViewBinder<T extends ExistingLoginStep1Fragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails at bind time if the layout lacks this id, and the quoted description
    // names the field in that error.
    view = finder.findRequiredView(source, R.id.userAccName, "field 'userAccName'");
    target.userAccName = finder.castView(view, R.id.userAccName, "field 'userAccName'");
    view = finder.findRequiredView(source, R.id.edtPassword, "field '_edtPassword'");
    target._edtPassword = finder.castView(view, R.id.edtPassword, "field '_edtPassword'");
    view = finder.findRequiredView(source, R.id.ll_create_acc4_passwords, "field 'll_create_acc4_passwords'");
    target.ll_create_acc4_passwords = finder.castView(view, R.id.ll_create_acc4_passwords, "field 'll_create_acc4_passwords'");
    view = finder.findRequiredView(source, R.id.mTvPleaseWait, "field 'mTvPleaseWait'");
    target.mTvPleaseWait = finder.castView(view, R.id.mTvPleaseWait, "field 'mTvPleaseWait'");
    // This one lookup serves both the field and the click handler, which is why the description
    // names both.
    view = finder.findRequiredView(source, R.id.btnStart, "field 'btnStart' and method 'handleStartButtonClick'");
    target.btnStart = finder.castView(view, R.id.btnStart, "field 'btnStart'");
    // The debouncing listener drops rapid repeat taps, so one burst of taps starts the login once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.handleStartButtonClick();
      }
    });
  }

  /**
   * Only the field references are cleared; the click listener stays on the view.
   */
  @Override public void unbind(T target) {
    target.userAccName = null;
    target._edtPassword = null;
    target.ll_create_acc4_passwords = null;
    target.mTvPleaseWait = null;
    target.btnStart = null;
  }
}
