/*
 * Binds the referral screen's views to the fields of a ReferralActivity and clears them again.
 * bind looks up each view by resource id with findRequiredView, casts it to the field's declared
 * type and assigns it to the target, so the activity's layout must already be set. The send-link
 * view also gets a click listener that calls setBtSendLink on the target. unbind nulls the same
 * seven fields that bind fills.
 */
package com.mimero.crypviser.ui.activity;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.github.mikephil.charting.charts.PieChart;
import com.mimero.crypviser.R;
import com.mimero.crypviser.Utils.CustomTextView;

public class ReferralActivity$$ViewBinder<T extends com.mimero.crypviser.ui.activity.ReferralActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * The description strings passed to findRequiredView and castView are only used in the error
   * raised when a view is missing or of the wrong type, so they name the field that failed.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tvUserRefProg, "field 'tvUserRefProg'");
    target.tvUserRefProg = (CustomTextView) finder.castView(view, R.id.tvUserRefProg, "field 'tvUserRefProg'");
    view = finder.findRequiredView(source, R.id.tvInvitedByCount, "field 'tvInvitedByCount'");
    target.tvInvitedByCount = (CustomTextView) finder.castView(view, R.id.tvInvitedByCount, "field 'tvInvitedByCount'");
    view = finder.findRequiredView(source, R.id.tvPaid, "field 'tvPaid'");
    target.tvPaid = (CustomTextView) finder.castView(view, R.id.tvPaid, "field 'tvPaid'");
    view = finder.findRequiredView(source, R.id.tvShare, "field 'tvShare'");
    target.tvShare = (CustomTextView) finder.castView(view, R.id.tvShare, "field 'tvShare'");
    view = finder.findRequiredView(source, R.id.piechart, "field 'piechart'");
    target.piechart = (PieChart) finder.castView(view, R.id.piechart, "field 'piechart'");
    // The same view is both stored in a field and used as the click source, which is why its
    // description names the method as well as the field.
    view = finder.findRequiredView(source, R.id.btSendLink, "field 'btSendLink' and method 'setBtSendLink'");
    target.btSendLink = (CustomTextView) finder.castView(view, R.id.btSendLink, "field 'btSendLink'");
    // The debouncing listener drops rapid repeat taps, so one quick double tap does not open two
    // share dialogs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(android.view.View clickedView) {
        target.setBtSendLink();
      }
    });
    view = finder.findRequiredView(source, R.id.referral_layout, "field 'referralLayout'");
    target.referralLayout = (LinearLayout) finder.castView(view, R.id.referral_layout, "field 'referralLayout'");
  }

  /**
   * Drops the target's references to the views so the activity no longer holds the layout after
   * unbinding.
   */
  @Override public void unbind(T target) {
    target.tvUserRefProg = null;
    target.tvInvitedByCount = null;
    target.tvPaid = null;
    target.tvShare = null;
    target.piechart = null;
    target.btSendLink = null;
    target.referralLayout = null;
  }
}
