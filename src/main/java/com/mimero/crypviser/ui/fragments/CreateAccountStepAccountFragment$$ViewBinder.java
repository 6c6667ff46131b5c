/*
 * Connects the account-creation fragment to its inflated layout. bind looks up each required view
 * by id through the Finder, casts it into the matching field of the target, and attaches debounced
 * click listeners that forward taps to helpToast, handleTerms and nextStep. unbind nulls the same
 * fields so the fragment stops holding its views. bind has to run before any fragment code reads
 * these fields, and after unbind they stay null until bind runs again.
 */
package com.mimero.crypviser.ui.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.mimero.crypviser.R;
import com.mimero.crypviser.Utils.CustomTextView;

public class CreateAccountStepAccountFragment$$ViewBinder<T extends com.mimero.crypviser.ui.fragments.CreateAccountStepAccountFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * source is the root view handed over by the fragment; findRequiredView fails instead of
   * returning null when an id is missing, and the quoted description names the field and method in
   * that error.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.accountName, "field 'accountName'");
    target.accountName = finder.castView(view, R.id.accountName, "field 'accountName'");
    view = finder.findRequiredView(source, R.id.helpImg, "field 'helpImg' and method 'helpToast'");
    target.helpImg = finder.castView(view, R.id.helpImg, "field 'helpImg'");
    // The debouncing listener swallows rapid repeat taps, so a double tap on the help icon shows
    // the toast once rather than queueing two.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.helpToast();
      }
    });
    view = finder.findRequiredView(source, R.id.createPassword, "field 'createPassword'");
    target.createPassword = finder.castView(view, R.id.createPassword, "field 'createPassword'");
    view = finder.findRequiredView(source, R.id.successImg, "field 'successImg'");
    target.successImg = finder.castView(view, R.id.successImg, "field 'successImg'");
    view = finder.findRequiredView(source, R.id.confirmPassword, "field 'confirmPassword'");
    target.confirmPassword = finder.castView(view, R.id.confirmPassword, "field 'confirmPassword'");
    view = finder.findRequiredView(source, R.id.confirmedImg, "field 'confirmedImg'");
    target.confirmedImg = finder.castView(view, R.id.confirmedImg, "field 'confirmedImg'");
    view = finder.findRequiredView(source, R.id.privacyInfo, "field 'privacyInfo' and method 'handleTerms'");
    target.privacyInfo = finder.castView(view, R.id.privacyInfo, "field 'privacyInfo'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.handleTerms();
      }
    });
    // Debouncing matters most here, because nextStep opens a confirmation alert and a double tap
    // would otherwise stack two of them.
    view = finder.findRequiredView(source, R.id.bt_next_step, "field 'btNext' and method 'nextStep'");
    target.btNext = finder.castView(view, R.id.bt_next_step, "field 'btNext'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.nextStep();
      }
    });
    view = finder.findRequiredView(source, R.id.tv_create_acc4_pass_indicator, "field 'tvPassIndicator'");
    target.tvPassIndicator = finder.castView(view, R.id.tv_create_acc4_pass_indicator, "field 'tvPassIndicator'");
    view = finder.findRequiredView(source, R.id.accNameBusy, "field 'accNameBusy'");
    target.accNameBusy = finder.castView(view, R.id.accNameBusy, "field 'accNameBusy'");
    view = finder.findRequiredView(source, R.id.inputPassword, "field 'inputPassword'");
    target.inputPassword = finder.castView(view, R.id.inputPassword, "field 'inputPassword'");
    view = finder.findRequiredView(source, R.id.togglePassword, "field 'togglePassword'");
    target.togglePassword = finder.castView(view, R.id.togglePassword, "field 'togglePassword'");
    // arrayOf keeps the order of the five ids, so vIndicators[0] is indicator1 and vIndicators[4]
    // is indicator5; the fragment's strength methods colour the bars by these indexes, so
    // reordering the ids reorders the bar colours.
    target.vIndicators = finder.arrayOf(
        finder.<View>findRequiredView(source, R.id.v_create_acc4_pas_indicator1, "field 'vIndicators'"), 
        finder.<View>findRequiredView(source, R.id.v_create_acc4_pas_indicator2, "field 'vIndicators'"), 
        finder.<View>findRequiredView(source, R.id.v_create_acc4_pas_indicator3, "field 'vIndicators'"), 
        finder.<View>findRequiredView(source, R.id.v_create_acc4_pas_indicator4, "field 'vIndicators'"), 
        finder.<View>findRequiredView(source, R.id.v_create_acc4_pas_indicator5, "field 'vIndicators'"));
  }

  /**
   * Only the fields are cleared; the click listeners stay attached to the views, which are
   * discarded together with the layout.
   */
  @Override public void unbind(T target) {
    target.accountName = null;
    target.helpImg = null;
    target.createPassword = null;
    target.successImg = null;
    target.confirmPassword = null;
    target.confirmedImg = null;
    target.privacyInfo = null;
    target.btNext = null;
    target.tvPassIndicator = null;
    target.accNameBusy = null;
    target.inputPassword = null;
    target.togglePassword = null;
    target.vIndicators = null;
  }
}
