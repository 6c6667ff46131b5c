/*
 * Connects the views of the user-account layout to fields of a UserAccountFragment and sends their
 * clicks to its methods. bind looks up each view by resource id in source through the Finder,
 * casts it and stores it in the matching package-visible field. For clickable views it installs a
 * DebouncingOnClickListener that forwards to handleClick, subscriptionRenew, subscriptionManage,
 * onProfilePicClick or bannerClick. unbind clears exactly the fields that bind set, so it belongs
 * after bind. Views that only carry a listener get no field and are left alone by unbind.
 */
package com.mimero.crypviser.ui.fragments;

import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.mimero.crypviser.R;
import com.mimero.crypviser.Utils.CustomTextView;
import com.mimero.crypviser.framework.widgets.RoundedImageView;

/**
 * T only has to extend UserAccountFragment, so the same binder fills the fields of a subclass,
 * because the fields and click methods are reached through the target.
 */
public class UserAccountFragment$$ViewBinder<T extends com.mimero.crypviser.ui.fragments.UserAccountFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Every lookup uses findRequiredView, so a view missing from the layout stops binding at that
   * id. The third argument only names the field or method for the report, and the fields before
   * that id stay assigned.
   */
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup. That is harmless because each listener captures
    // target, not view, and gets the clicked view back as its argument.
    View view;
    view = finder.findRequiredView(source, R.id.mTvDeveloperOption, "field 'mTvDeveloperOption' and method 'handleClick'");
    target.mTvDeveloperOption = finder.castView(view, R.id.mTvDeveloperOption, "field 'mTvDeveloperOption'");
    // DebouncingOnClickListener drops a click that arrives while a previous debounced click is
    // still pending. A quick double tap therefore does not, for example, open two settings pages.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // handleClick receives the clicked view so it can switch on its id. The same forwarding is
        // used for mTvSupport and the six rows below that have no field.
        target.handleClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.btnRenew, "field 'btnRenew' and method 'subscriptionRenew'");
    target.btnRenew = finder.castView(view, R.id.btnRenew, "field 'btnRenew'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.subscriptionRenew();
      }
    });
    view = finder.findRequiredView(source, R.id.tv_subscription_days_lest, "field 'tv_subscription_days_lest'");
    target.tv_subscription_days_lest = finder.castView(view, R.id.tv_subscription_days_lest, "field 'tv_subscription_days_lest'");
    view = finder.findRequiredView(source, R.id.tv_subscription_plan, "field 'tv_subscription_plan'");
    target.tv_subscription_plan = finder.castView(view, R.id.tv_subscription_plan, "field 'tv_subscription_plan'");
    view = finder.findRequiredView(source, R.id.subscription_ui, "field 'subscription_ui'");
    target.subscription_ui = finder.castView(view, R.id.subscription_ui, "field 'subscription_ui'");
    // The large avatar and the small rounded image both call onProfilePicClick, so tapping either
    // one opens the avatar screen or the avatar choice in the same way.
    view = finder.findRequiredView(source, R.id.avatar, "field 'avatar' and method 'onProfilePicClick'");
    target.avatar = finder.castView(view, R.id.avatar, "field 'avatar'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onProfilePicClick();
      }
    });
    // The field is named roundedImageView but is bound from R.id.iv_roundImage, so renaming either
    // side means changing both this lookup and the fragment's @Bind.
    view = finder.findRequiredView(source, R.id.iv_roundImage, "field 'roundedImageView' and method 'onProfilePicClick'");
    target.roundedImageView = finder.castView(view, R.id.iv_roundImage, "field 'roundedImageView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onProfilePicClick();
      }
    });
    view = finder.findRequiredView(source, R.id.toolbar_layout, "field 'appBarLayout'");
    target.appBarLayout = finder.castView(view, R.id.toolbar_layout, "field 'appBarLayout'");
    view = finder.findRequiredView(source, R.id.collapsing_toolbar, "field 'mCollapsingToolbar'");
    target.mCollapsingToolbar = finder.castView(view, R.id.collapsing_toolbar, "field 'mCollapsingToolbar'");
    view = finder.findRequiredView(source, R.id.coordinator_layout, "field 'mCoordinatorLayout'");
    target.mCoordinatorLayout = finder.castView(view, R.id.coordinator_layout, "field 'mCoordinatorLayout'");
    view = finder.findRequiredView(source, R.id.btnManage, "field 'btnManage' and method 'subscriptionManage'");
    target.btnManage = finder.castView(view, R.id.btnManage, "field 'btnManage'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.subscriptionManage();
      }
    });
    view = finder.findRequiredView(source, R.id.loadBcPlanID, "field 'loadBcPlanID'");
    target.loadBcPlanID = finder.castView(view, R.id.loadBcPlanID, "field 'loadBcPlanID'");
    view = finder.findRequiredView(source, R.id.mTvSupport, "field 'mTvSupport' and method 'handleClick'");
    target.mTvSupport = finder.castView(view, R.id.mTvSupport, "field 'mTvSupport'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.handleClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.grand_read_more, "field 'grand_read_more'");
    target.grand_read_more = finder.castView(view, R.id.grand_read_more, "field 'grand_read_more'");
    // From here on, views are bound only for their clicks. No field keeps them, which is why
    // unbind has nothing to clear for these ids.
    view = finder.findRequiredView(source, R.id.mTvUserSetting, "method 'handleClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.handleClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.mTvUserLottery, "method 'handleClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.handleClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.mTvUserAbout, "method 'handleClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.handleClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.mTvAppRate, "method 'handleClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.handleClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.mTvQRCode, "method 'handleClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.handleClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.mReferralProgram, "method 'handleClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.handleClick(v);
      }
    });
    // bannerClick takes no argument, so unlike handleClick it cannot tell which view was tapped;
    // only banner_id is wired to it.
    view = finder.findRequiredView(source, R.id.banner_id, "method 'bannerClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.bannerClick();
      }
    });
  }

  /**
   * Sets each of the fourteen fields that bind assigned back to null, so the fragment stops
   * holding views of a destroyed layout. The click listeners stay attached to the views
   * themselves.
   */
  @Override
  public void unbind(T target) {
    target.mTvDeveloperOption = null;
    target.btnRenew = null;
    target.tv_subscription_days_lest = null;
    target.tv_subscription_plan = null;
    target.subscription_ui = null;
    target.avatar = null;
    target.roundedImageView = null;
    target.appBarLayout = null;
    target.mCollapsingToolbar = null;
    target.mCoordinatorLayout = null;
    target.btnManage = null;
    target.loadBcPlanID = null;
    target.mTvSupport = null;
    target.grand_read_more = null;
  }
}
