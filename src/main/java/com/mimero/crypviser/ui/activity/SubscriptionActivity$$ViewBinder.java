/*
 * Connects the subscription screen's ten view fields to views found by id in the given source, and
 * wires the back icon to the activity's back method. bind must run after the layout is set and
 * before any of these fields is read; unbind sets the same fields back to null.
 */
package com.mimero.crypviser.ui.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.mimero.crypviser.R;

public class SubscriptionActivity$$ViewBinder<T extends com.mimero.crypviser.ui.activity.SubscriptionActivity> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails with the quoted description when the id is absent, so every one
        // of these views must exist in the layout; castView then casts the found view to the
        // field's declared type.
        view = finder.findRequiredView(source, R.id.loadBalance, "field 'loadBalance'");
        target.loadBalance = finder.castView(view, R.id.loadBalance, "field 'loadBalance'");
        view = finder.findRequiredView(source, R.id.mBalance, "field 'mBalance'");
        target.mBalance = finder.castView(view, R.id.mBalance, "field 'mBalance'");
        view = finder.findRequiredView(source, R.id.subs_plan_layout, "field 'subs_plan_layout'");
        target.subs_plan_layout = finder.castView(view, R.id.subs_plan_layout, "field 'subs_plan_layout'");

        view = finder.findRequiredView(source, R.id.llExpireError, "field 'expiredErrorLayout'");
        target.expiredErrorLayout = finder.castView(view, R.id.llExpireError, "field 'expiredErrorLayout'");
        view = finder.findRequiredView(source, R.id.tvExpireMsg, "field 'expiredMsg'");
        target.expiredMsg = finder.castView(view, R.id.tvExpireMsg, "field 'expiredMsg'");

        view = finder.findRequiredView(source, R.id.subs_plan_recyclerView, "field 'subsPlanRv'");
        target.subsPlanRv = finder.castView(view, R.id.subs_plan_recyclerView, "field 'subsPlanRv'");

        view = finder.findRequiredView(source, R.id.mLlFreeTrial, "field 'freeTrialLayout'");
        target.freeTrialLayout = finder.castView(view, R.id.mLlFreeTrial, "field 'freeTrialLayout'");

        view = finder.findRequiredView(source, R.id.daysLeftTv, "field 'mTvDaysLeft'");
        target.mTvDaysLeft = finder.castView(view, R.id.daysLeftTv, "field 'mTvDaysLeft'");

        view = finder.findRequiredView(source, R.id.mIvActivePlan, "field 'mIvActivePlan'");
        target.mIvActivePlan = finder.castView(view, R.id.mIvActivePlan, "field 'mIvActivePlan'");

        view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
        target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");

        // The back icon gets a listener but is not stored in a field; the debouncing listener
        // ignores rapid repeat taps, so a quick double tap calls back only once.
        view = finder.findRequiredView(source, R.id.mIvBack, "method 'back'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.back();
            }
        });
    }

    @Override
    public void unbind(T target) {
        target.loadBalance = null;
        target.mBalance = null;
        target.subs_plan_layout = null;
        target.expiredErrorLayout = null;
        target.expiredMsg = null;
        target.subsPlanRv = null;
        target.freeTrialLayout = null;
        target.mTvDaysLeft = null;
        target.mIvActivePlan = null;
        target.toolbar = null;

    }
}
