/*
 * Wires seven privacy toggles in the layout to the target fragment: each required view is stored
 * in its ToggleButton field and gets a checked-change listener that calls the matching handle
 * method. The listener drops the new checked state, so each handler must read its toggle itself.
 * The listeners fire on any checked change, including one made in code, so the fragment has to
 * guard its own setup of the toggles. Unbind clears the seven fields only.
 */
package com.mimero.crypviser.ui.fragments;

import android.view.View;
import android.widget.CompoundButton;

import butterknife.ButterKnife;

import com.mimero.crypviser.R;

public class UserProfilePrivacyFragment$$ViewBinder<T extends com.mimero.crypviser.ui.fragments.UserProfilePrivacyFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws when the id is missing from the layout, naming the field and the
    // method in its message.
    view = (View) finder.findRequiredView(source, R.id.mToggleShowOnline, "field 'mToggleShowOnline' and method 'handleShowOnlineToggle'");
    // castView casts to the field's ToggleButton type and fails with the given description if the
    // view has another type.
    target.mToggleShowOnline = finder.castView(view, R.id.mToggleShowOnline, "field 'mToggleShowOnline'");
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
          // isChecked is dropped here; handleShowOnlineToggle reads mToggleShowOnline itself.
          target.handleShowOnlineToggle();
        }
      });
    // The remaining six bindings repeat the same three steps for the typing, read confirmation,
    // forwarding, forward name, copy and screenshot toggles.
    view = (View) finder.findRequiredView(source, R.id.mToggleShowTyping, "field 'mToggleShowTyping' and method 'handleShowTypingToggle'");
    target.mToggleShowTyping = finder.castView(view, R.id.mToggleShowTyping, "field 'mToggleShowTyping'");
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
          target.handleShowTypingToggle();
        }
      });
    view = (View) finder.findRequiredView(source, R.id.mToggleReadConfirmation, "field 'mToggleReadConfirmation' and method 'handleReadConfirmationToggle'");
    target.mToggleReadConfirmation = finder.castView(view, R.id.mToggleReadConfirmation, "field 'mToggleReadConfirmation'");
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
          target.handleReadConfirmationToggle();
        }
      });
    view = (View) finder.findRequiredView(source, R.id.mToggleAllowForward, "field 'mToggleAllowForward' and method 'handleAllowForwardToggle'");
    target.mToggleAllowForward = finder.castView(view, R.id.mToggleAllowForward, "field 'mToggleAllowForward'");
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
          target.handleAllowForwardToggle();
        }
      });
    view = (View) finder.findRequiredView(source, R.id.mToggleAllowForwardName, "field 'mToggleAllowForwardName' and method 'handleAllowForwardNameToggle'");
    target.mToggleAllowForwardName = finder.castView(view, R.id.mToggleAllowForwardName, "field 'mToggleAllowForwardName'");
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
          target.handleAllowForwardNameToggle();
        }
      });
    view = (View) finder.findRequiredView(source, R.id.mToggleAllowCopy, "field 'mToggleAllowCopy' and method 'handleAllowCopyToggle'");
    target.mToggleAllowCopy = finder.castView(view, R.id.mToggleAllowCopy, "field 'mToggleAllowCopy'");
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
          target.handleAllowCopyToggle();
        }
      });
    // Last binding; none of the seven views is optional, so a layout missing any of their ids
    // fails during bind.
    view = (View) finder.findRequiredView(source, R.id.mToggleNotifyScreenshot, "field 'mToggleNotifyScreenshot' and method 'handleNotifyScreenshotToggle'");
    target.mToggleNotifyScreenshot = finder.castView(view, R.id.mToggleNotifyScreenshot, "field 'mToggleNotifyScreenshot'");
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
          target.handleNotifyScreenshotToggle();
        }
      });
  }

  @Override
  public void unbind(T target) {
    // Only the field references are cleared; the listeners set in bind stay attached to the views
    // and still reference the target.
    target.mToggleShowOnline = null;
    target.mToggleShowTyping = null;
    target.mToggleReadConfirmation = null;
    target.mToggleAllowForward = null;
    target.mToggleAllowForwardName = null;
    target.mToggleAllowCopy = null;
    target.mToggleNotifyScreenshot = null;
  }
}
