/*
 * Connects the ReferralProgram activity's annotated fields to views in its layout and routes
 * clicks to its handlers through ButterKnife. bind looks up each id with findRequiredView, which
 * reports the quoted field or method description when the view is missing. It then casts the view
 * and stores it on the target. unbind clears the same fields so the activity stops holding the
 * views. Every id must exist in the layout the target has set before bind runs.
 */
package com.mimero.crypviser.ui.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.mimero.crypviser.R;
import com.mimero.crypviser.Utils.CustomTextView;

public class ReferralProgram$$ViewBinder<T extends com.mimero.crypviser.ui.activity.ReferralProgram> implements ButterKnife.ViewBinder<T> {
  /**
   * The single view local is reused for every id. Each lookup must stay directly before its own
   * castView and setOnClickListener, because those calls act on whatever view the local currently
   * holds.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.referral_program_layout, "field 'referralProgramLayout'");
    target.referralProgramLayout = finder.castView(view, R.id.referral_program_layout, "field 'referralProgramLayout'");
    view = finder.findRequiredView(source, R.id.tvLink, "field 'tvLink'");
    target.tvLink = finder.castView(view, R.id.tvLink, "field 'tvLink'");
    view = finder.findRequiredView(source, R.id.tvCvtAmountInEuro, "field 'tvCvtAmountInEuro'");
    target.tvCvtAmountInEuro = finder.castView(view, R.id.tvCvtAmountInEuro, "field 'tvCvtAmountInEuro'");
    view = finder.findRequiredView(source, R.id.tvTermsCondition, "field 'tvTermsCondition'");
    target.tvTermsCondition = finder.castView(view, R.id.tvTermsCondition, "field 'tvTermsCondition'");
    view = finder.findRequiredView(source, R.id.tvHowTo, "field 'howTo' and method 'openHowTo'");
    target.howTo = finder.castView(view, R.id.tvHowTo, "field 'howTo'");
    // DebouncingOnClickListener hands clicks to doClick, which calls the activity's handler.
    // tvHowTo and ivHelp both lead to openHowTo.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.openHowTo();
      }
    });
    view = finder.findRequiredView(source, R.id.tvCvtAmount, "field 'tvCvtAmount'");
    target.tvCvtAmount = finder.castView(view, R.id.tvCvtAmount, "field 'tvCvtAmount'");
    view = finder.findRequiredView(source, R.id.btSendLink, "field 'btSendLink' and method 'setBtSendLink'");
    target.btSendLink = finder.castView(view, R.id.btSendLink, "field 'btSendLink'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.setBtSendLink();
      }
    });
    view = finder.findRequiredView(source, R.id.tvReferrals, "field 'tvReferrals'");
    target.tvReferrals = finder.castView(view, R.id.tvReferrals, "field 'tvReferrals'");
    view = finder.findRequiredView(source, R.id.tvPaid, "field 'tvPaid'");
    target.tvPaid = finder.castView(view, R.id.tvPaid, "field 'tvPaid'");
    view = finder.findRequiredView(source, R.id.btCopy, "field 'btCopy' and method 'setBtCopy'");
    target.btCopy = finder.castView(view, R.id.btCopy, "field 'btCopy'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.setBtCopy();
      }
    });
    view = finder.findRequiredView(source, R.id.container, "field 'container'");
    target.container = finder.castView(view, R.id.container, "field 'container'");
    // ivHelp has no field on the target, only a click listener, so unbind below has nothing to
    // clear for it.
    view = finder.findRequiredView(source, R.id.ivHelp, "method 'openHowTo'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.openHowTo();
      }
    });
  }

  /**
   * Only the fields set in bind are nulled; the click listeners set in bind are left attached to
   * their views.
   */
  @Override public void unbind(T target) {
    target.referralProgramLayout = null;
    target.tvLink = null;
    target.tvCvtAmountInEuro = null;
    target.tvTermsCondition = null;
    target.howTo = null;
    target.tvCvtAmount = null;
    target.btSendLink = null;
    target.tvReferrals = null;
    target.tvPaid = null;
    target.btCopy = null;
    target.container = null;
  }
}
