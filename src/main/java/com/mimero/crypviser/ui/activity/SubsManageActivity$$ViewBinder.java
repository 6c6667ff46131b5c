/*
 * Binds the subscription management screen's views to fields of the target activity and wires
 * three clicks to its handlers through debounced listeners. For each entry, bind looks the view up
 * by id, stores it cast to the field's type, and, where a method is bound, attaches a
 * DebouncingOnClickListener that forwards the click. The description string names the field or
 * method in the error ButterKnife raises when a required view is missing. unbind later clears the
 * same fields.
 */
package com.mimero.crypviser.ui.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.mimero.crypviser.R;
import com.mimero.crypviser.Utils.CustomTextView;

public class SubsManageActivity$$ViewBinder<T extends com.mimero.crypviser.ui.activity.SubsManageActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.llExpired, "field 'expiredLayout'");
    target.expiredLayout = finder.castView(view, R.id.llExpired, "field 'expiredLayout'");
    view = finder.findRequiredView(source, R.id.llActivePlans, "field 'activePlanLayout'");
    target.activePlanLayout = finder.castView(view, R.id.llActivePlans, "field 'activePlanLayout'");
    view = finder.findRequiredView(source, R.id.subs_active_plan, "field 'subsActivePlan'");
    target.subsActivePlan = finder.castView(view, R.id.subs_active_plan, "field 'subsActivePlan'");
    view = finder.findRequiredView(source, R.id.subs_active_plan_days_left, "field 'activePlanDaysLeft'");
    target.activePlanDaysLeft = finder.castView(view, R.id.subs_active_plan_days_left, "field 'activePlanDaysLeft'");
    // This view is both stored in a field and given a click handler, so the same looked-up
    // instance serves both.
    view = finder.findRequiredView(source, R.id.auto_renew, "field 'autoRenewToggle' and method 'onToggleClick'");
    target.autoRenewToggle = finder.castView(view, R.id.auto_renew, "field 'autoRenewToggle'");
    // The debouncing listener drops a click that comes while an earlier one from the same burst is
    // still being handled, so a quick double tap does not run the toggle logic twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onToggleClick();
      }
    });
    view = finder.findRequiredView(source, R.id.btnCancelPlans, "field 'cancelPlanButton' and method 'onCancelClick'");
    target.cancelPlanButton = finder.castView(view, R.id.btnCancelPlans, "field 'cancelPlanButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onCancelClick(p0);
      }
    });
    // Only a method is bound to this button, so no field is written and unbind has nothing to
    // clear for it.
    view = finder.findRequiredView(source, R.id.btnCheckPlans, "method 'onCheckPlansClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onCheckPlansClick();
      }
    });
  }

  /**
   * Nulls each of the six fields written in bind; the click listeners stay attached to the views.
   */
  @Override public void unbind(T target) {
    target.expiredLayout = null;
    target.activePlanLayout = null;
    target.subsActivePlan = null;
    target.activePlanDaysLeft = null;
    target.autoRenewToggle = null;
    target.cancelPlanButton = null;
  }
}
