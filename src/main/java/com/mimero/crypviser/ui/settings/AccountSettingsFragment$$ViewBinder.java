/*
 * Connects the views of the account settings layout to the fragment. bind looks up six required
 * views by id and stores two of them, chat and notifications, in the fragment's fields. A click on
 * any of the six goes to the fragment's single handleClick, which tells them apart by view id.
 * unbind clears only the two stored fields.
 */
package com.mimero.crypviser.ui.settings;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.mimero.crypviser.R;

public class AccountSettingsFragment$$ViewBinder<T extends com.mimero.crypviser.ui.settings.AccountSettingsFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.mTvChat, "field 'mTvChat' and method 'handleClick'");
    target.mTvChat = finder.castView(view, R.id.mTvChat, "field 'mTvChat'");
    // ButterKnife's debouncing listener ignores a click that follows another before the main
    // thread has re-enabled clicks, so a quick double tap reaches handleClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.mTvNotifications, "field 'mTvNotifications' and method 'handleClick'");
    target.mTvNotifications = finder.castView(view, R.id.mTvNotifications, "field 'mTvNotifications'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleClick(p0);
      }
    });
    // Subscription, account settings, wallet and data usage have no field, so only a click
    // listener is attached; the description string is used in the error thrown when the id is
    // missing from the layout.
    view = finder.findRequiredView(source, R.id.mTvSubscription, "method 'handleClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.mTvAccountSettings, "method 'handleClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.mTvWallet, "method 'handleClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.mTvDataUsage, "method 'handleClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleClick(p0);
      }
    });
  }

  /**
   * Only the two fields set in bind are cleared; the listeners stay on the views and keep their
   * reference to the target.
   */
  @Override
  public void unbind(T target) {
    target.mTvChat = null;
    target.mTvNotifications = null;
  }
}
