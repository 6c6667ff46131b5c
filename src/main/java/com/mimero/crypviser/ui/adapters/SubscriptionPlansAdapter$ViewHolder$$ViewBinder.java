/*
 * Copies the views of one subscription plan card into the matching ViewHolder fields, and clears
 * them again. bind looks up each id in the source with findRequiredView, casts the result with
 * castView to the field's declared type, and stores it on the target. unbind nulls the same ten
 * fields. The quoted field name sent with each id is the description the finder uses when it
 * reports a view that is absent or has the wrong type.
 */
package com.mimero.crypviser.ui.adapters;

import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.mimero.crypviser.R;
import com.mimero.crypviser.Utils.CustomTextView;

public class SubscriptionPlansAdapter$ViewHolder$$ViewBinder<T extends SubscriptionPlansAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // Reused as a scratch holder for each lookup; it keeps only the raw view until castView
    // narrows it.
    View view;
    // Every view here is required, so a layout without one of these ids fails at bind time instead
    // of leaving a field null.
    view = finder.findRequiredView(source, R.id.subCardView, "field 'subCardView'");
    target.subCardView = finder.castView(view, R.id.subCardView, "field 'subCardView'");
    // Each id and field pair must match the @Bind annotations on the ViewHolder fields, or the
    // wrong view lands in a field.
    view = finder.findRequiredView(source, R.id.subs_monthly_Iv, "field 'mIvActivePlan'");
    target.mIvActivePlan = finder.castView(view, R.id.subs_monthly_Iv, "field 'mIvActivePlan'");
    view = finder.findRequiredView(source, R.id.subs_monthly_plan, "field 'mTvSubsPlan'");
    target.mTvSubsPlan = finder.castView(view, R.id.subs_monthly_plan, "field 'mTvSubsPlan'");
    view = finder.findRequiredView(source, R.id.subs_monthly_plan_details, "field 'mTvSubsPlanDetails'");
    target.mTvSubsPlanDetails = finder.castView(view, R.id.subs_monthly_plan_details, "field 'mTvSubsPlanDetails'");
    view = finder.findRequiredView(source, R.id.subs_monthly_plan_cvt_details, "field 'mTvCvtPlanDetails'");
    target.mTvCvtPlanDetails = finder.castView(view, R.id.subs_monthly_plan_cvt_details, "field 'mTvCvtPlanDetails'");
    view = finder.findRequiredView(source, R.id.sub_offer, "field 'mTvOffer'");
    target.mTvOffer = finder.castView(view, R.id.sub_offer, "field 'mTvOffer'");
    view = finder.findRequiredView(source, R.id.monthly_left_days, "field 'mTvDaysLeft'");
    target.mTvDaysLeft = finder.castView(view, R.id.monthly_left_days, "field 'mTvDaysLeft'");
    view = finder.findRequiredView(source, R.id.subs_buy_monthly_plan, "field 'subsBuyPlanBtn'");
    target.subsBuyPlanBtn = finder.castView(view, R.id.subs_buy_monthly_plan, "field 'subsBuyPlanBtn'");
    view = finder.findRequiredView(source, R.id.subs_buy_monthly_plan_cvt, "field 'cvtBuyPlanBtn'");
    target.cvtBuyPlanBtn = finder.castView(view, R.id.subs_buy_monthly_plan_cvt, "field 'cvtBuyPlanBtn'");
    view = finder.findRequiredView(source, R.id.subs_recommended_plan, "field 'recommendedPlan'");
    target.recommendedPlan = finder.castView(view, R.id.subs_recommended_plan, "field 'recommendedPlan'");
  }

  @Override
  public void unbind(T target) {
    // After unbind every bound field is null, so the holder must be bound again before its views
    // are used.
    target.subCardView = null;
    target.mIvActivePlan = null;
    target.mTvSubsPlan = null;
    target.mTvSubsPlanDetails = null;
    target.mTvCvtPlanDetails = null;
    target.mTvOffer = null;
    target.mTvDaysLeft = null;
    target.subsBuyPlanBtn = null;
    target.cvtBuyPlanBtn = null;
    target.recommendedPlan = null;
  }
}
