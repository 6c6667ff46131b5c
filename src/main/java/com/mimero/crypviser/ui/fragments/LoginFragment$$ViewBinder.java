/*
 * Wires the login fragment's views and click handlers to the fragment. Each view is looked up in
 * the source by id, cast, and stored in the fragment's field. Clicks go through debouncing
 * listeners to the fragment's handler methods. unbind only nulls the stored fields, so the
 * listeners stay on the views.
 */
package com.mimero.crypviser.ui.fragments;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.mimero.crypviser.R;

public class LoginFragment$$ViewBinder<T extends com.mimero.crypviser.ui.fragments.LoginFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.btnCreateAccount, "field 'btnCreateAccount' and method 'handleCreateAccountClick'");
    target.btnCreateAccount = finder.castView(view, R.id.btnCreateAccount, "field 'btnCreateAccount'");
    // The listener goes on the same view that was just stored in the field, so the field and the
    // click handler share one view instance.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.handleCreateAccountClick();
      }
    });
    view = finder.findRequiredView(source, R.id.txtLoginExstingAccount, "field 'txtLoginExstingAccount' and method 'handleExistingAccount'");
    target.txtLoginExstingAccount = finder.castView(view, R.id.txtLoginExstingAccount, "field 'txtLoginExstingAccount'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.handleExistingAccount();
      }
    });
    view = finder.findRequiredView(source, R.id.maintenance_layout, "field 'maintenance_layout'");
    target.maintenance_layout = finder.castView(view, R.id.maintenance_layout, "field 'maintenance_layout'");
    view = finder.findRequiredView(source, R.id.restore_layout, "field 'restore_layout'");
    target.restore_layout = finder.castView(view, R.id.restore_layout, "field 'restore_layout'");
    // The terms view is looked up only for its click handler and is kept in no field, so unbind
    // has nothing to clear for it.
    view = finder.findRequiredView(source, R.id.tv_termAndConditionsTextView, "method 'handleTerms'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.handleTerms();
      }
    });
  }

  /**
   * Clears only the four field references. Views and their click listeners are not touched.
   */
  @Override public void unbind(T target) {
    target.btnCreateAccount = null;
    target.txtLoginExstingAccount = null;
    target.maintenance_layout = null;
    target.restore_layout = null;
  }
}
