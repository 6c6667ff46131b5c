/*
 * Wires the account settings toggles: bind stores the two ToggleButtons in the target's fields and
 * attaches debounced click listeners. The password toggle calls handleChangeAvtarToggle and the
 * avatar toggle calls handlePasswordSaveToggle, names as the fragment declares them. unbind nulls
 * both fields.
 */
package com.mimero.crypviser.ui.settings;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.mimero.crypviser.R;

public class UserAccountSettingsFragment$$ViewBinder<T extends UserAccountSettingsFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.mTogglePassword, "field 'passwordSwitch' and method 'handleChangeAvtarToggle'");
    target.passwordSwitch = finder.castView(view, R.id.mTogglePassword, "field 'passwordSwitch'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.handleChangeAvtarToggle();
      }
    });
    view = finder.findRequiredView(source, R.id.mToggleShowAvatar, "field 'mToggleShowAvatar' and method 'handlePasswordSaveToggle'");
    target.mToggleShowAvatar = finder.castView(view, R.id.mToggleShowAvatar, "field 'mToggleShowAvatar'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.handlePasswordSaveToggle();
      }
    });
  }

  /**
   * Only the fields are cleared; the click listeners remain on the views.
   */
  @Override public void unbind(T target) {
    target.passwordSwitch = null;
    target.mToggleShowAvatar = null;
  }
}
