/*
 * Binds the password screen's account label, password field and login button by resource id into
 * the target's fields, and makes a click on the button call login. Unbind clears all three fields.
 */
package com.mimero.crypviser.ui.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.mimero.crypviser.R;
import com.mimero.crypviser.Utils.CustomTextView;

public class ExistingAccountPasswordEntryFragment$$ViewBinder<T extends ExistingAccountPasswordEntryFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.userAccName, "field 'userAccName'");
    target.userAccName = finder.castView(view, R.id.userAccName, "field 'userAccName'");
    view = finder.findRequiredView(source, R.id.edtPassword, "field 'edtPassword'");
    target.edtPassword = finder.castView(view, R.id.edtPassword, "field 'edtPassword'");
    view = finder.findRequiredView(source, R.id.btnLogin, "field 'btnLogin' and method 'login'");
    target.btnLogin = finder.castView(view, R.id.btnLogin, "field 'btnLogin'");
    // The debouncing listener drops a second click that comes before the first is handled, so one
    // tap starts one login.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.login();
      }
    });
  }

  @Override public void unbind(T target) {
    target.userAccName = null;
    target.edtPassword = null;
    target.btnLogin = null;
  }
}
