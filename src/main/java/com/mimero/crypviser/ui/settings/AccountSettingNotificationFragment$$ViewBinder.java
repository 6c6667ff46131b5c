/*
 * Connects AccountSettingNotificationFragment's fields to the views in its inflated layout, and
 * clears them on unbind. bind finds each required id through the Finder, casts it to the field's
 * type, and attaches the listeners. The sound toggle gets a checked-change listener calling
 * handleChangeAvtarToggle, and the three heading texts get debounced click listeners calling
 * handleClick. The three LinearLayout containers are bound as fields only, because the fragment
 * shows or hides them in response to the heading clicks.
 */
package com.mimero.crypviser.ui.settings;

import android.view.View;
import android.widget.CompoundButton;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.mimero.crypviser.R;

public class AccountSettingNotificationFragment$$ViewBinder<T extends com.mimero.crypviser.ui.settings.AccountSettingNotificationFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description string appears in the error thrown when this id is missing from the layout,
    // naming what could not be bound.
    view = finder.findRequiredView(source, R.id.mToggleMesageSound, "field 'mToggleMesageSound' and method 'handleChangeAvtarToggle'");
    target.mToggleMesageSound = finder.castView(view, R.id.mToggleMesageSound, "field 'mToggleMesageSound'");
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        // The isChecked argument is dropped. handleChangeAvtarToggle reads the state back from
        // mToggleMesageSound, which is assigned just above, so that assignment must come first.
        @Override public void onCheckedChanged(
          CompoundButton button,
          boolean isChecked
        ) {
          target.handleChangeAvtarToggle();
        }
      });
    // The containers take no listener. The fragment shows and hides each one when its heading is
    // clicked.
    view = finder.findRequiredView(source, R.id.mLlCallNotificationTypes, "field 'mLlCallNotificationTypes'");
    target.mLlCallNotificationTypes = finder.castView(view, R.id.mLlCallNotificationTypes, "field 'mLlCallNotificationTypes'");
    view = finder.findRequiredView(source, R.id.mLlGroupNotificationTypes, "field 'mLlGroupNotificationTypes'");
    target.mLlGroupNotificationTypes = finder.castView(view, R.id.mLlGroupNotificationTypes, "field 'mLlGroupNotificationTypes'");
    view = finder.findRequiredView(source, R.id.mLlNotificationTypes, "field 'mLlNotificationTypes'");
    target.mLlNotificationTypes = finder.castView(view, R.id.mLlNotificationTypes, "field 'mLlNotificationTypes'");
    view = finder.findRequiredView(source, R.id.mTvCallNotification, "field 'mTvCallNotification' and method 'handleClick'");
    target.mTvCallNotification = finder.castView(view, R.id.mTvCallNotification, "field 'mTvCallNotification'");
    // All three headings share one handler, which dispatches on the clicked view's id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.handleClick(clicked);
      }
    });
    view = finder.findRequiredView(source, R.id.mTvGroupNotification, "field 'mTvGroupNotification' and method 'handleClick'");
    target.mTvGroupNotification = finder.castView(view, R.id.mTvGroupNotification, "field 'mTvGroupNotification'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.handleClick(clicked);
      }
    });
    view = finder.findRequiredView(source, R.id.mTvNotification, "field 'mTvNotification' and method 'handleClick'");
    target.mTvNotification = finder.castView(view, R.id.mTvNotification, "field 'mTvNotification'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.handleClick(clicked);
      }
    });
  }

  /**
   * Nulls every reference bind stored; the listeners stay attached to the views themselves.
   */
  @Override public void unbind(T target) {
    target.mToggleMesageSound = null;
    target.mLlCallNotificationTypes = null;
    target.mLlGroupNotificationTypes = null;
    target.mLlNotificationTypes = null;
    target.mTvCallNotification = null;
    target.mTvGroupNotification = null;
    target.mTvNotification = null;
  }
}
