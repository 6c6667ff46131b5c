/*
 * Shows the user's subscription state as one of two panels: an expired panel, or the active plan's
 * name and days remaining. It also lets the user switch auto-renew on or off and open a cancel
 * dialog. onCreate binds the views and then fills them once through setViewValue, which reads the
 * plan and trial flag from BlockchainCache and the day count from Utils. Auto-renew state lives in
 * two boolean preferences, "auto_renew_via_cvt" and "auto_renew_via_iap". The toggle mirrors only
 * the first one, while the cancel button is enabled when either is set. Switching off goes through
 * an alert whose callbacks, onOkClick and onAlertNoClick, either commit the change or restore the
 * toggle.
 */
package com.mimero.crypviser.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.mimero.crypviser.R;
import com.mimero.crypviser.Utils.CVPreferenceStore;
import com.mimero.crypviser.Utils.CustomTextView;
import com.mimero.crypviser.Utils.SubsAlertUI;
import com.mimero.crypviser.Utils.Utils;
import com.mimero.crypviser.cvcore.subscription.InAppPurchaseHelper;
import com.mimero.crypviser.data.BlockchainCache;
import com.mimero.crypviser.ui.dialogs.ProgressView;

import java.lang.ref.WeakReference;

public class SubsManageActivity extends MyBaseActivity implements SubsAlertUI.IAlertDialogCallback {
    @Bind(R.id.llExpired)
    LinearLayout expiredLayout;
    @Bind(R.id.llActivePlans)
    LinearLayout activePlanLayout;
    @Bind(R.id.subs_active_plan)
    CustomTextView subsActivePlan;
    @Bind(R.id.subs_active_plan_days_left)
    CustomTextView activePlanDaysLeft;
    @Bind(R.id.auto_renew)
    ToggleButton autoRenewToggle;
    @Bind(R.id.btnCancelPlans)
    CustomTextView cancelPlanButton;

    private ProgressView _progressView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subs_manage);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setupActionBar(toolbar, R.string.subscription_title, true);
        // Binding must follow setContentView and come before setViewValue, because the bound
        // fields are null until this call.
        ButterKnife.bind(this);
        initProgressView();
        // The progress dialog is shown and destroyed within this one onCreate call, wrapped around
        // the synchronous setViewValue.
        showProgressView(R.string.loading);
        setViewValue();
        destroyProgressView();
    }

    private void setViewValue() {
        int bc_plan_id = BlockchainCache.getInstance().getBcPlanID();
        boolean isFreeDemo = BlockchainCache.getInstance().isFreeTrial();
        int daysLeft = Utils.totalDaysLeft();
        // Only a negative count means expired; a count of 0 still shows the active panel, with the
        // last-day message.
        if (daysLeft < 0) {
            expiredLayout.setVisibility(View.VISIBLE);
            activePlanLayout.setVisibility(View.GONE);
        } else {
            // A free trial shows the fixed trial label; otherwise InAppPurchaseHelper maps the
            // numeric plan id to its display text.
            String plan = (isFreeDemo) ? getResources().getString(R.string.free_trial) : InAppPurchaseHelper.getInstance().getPlanIDForUI(bc_plan_id);
            String daysLeftString = getLeftDays(daysLeft);

            subsActivePlan.setText(plan);
            activePlanDaysLeft.setText(daysLeftString);

            // Cancelling is offered if either auto-renew route is on; with both off the button is
            // disabled.
            if (CVPreferenceStore.getInstance(this).getBoolPref("auto_renew_via_cvt", false) || CVPreferenceStore.getInstance(this).getBoolPref("auto_renew_via_iap", false)){
                cancelPlanButton.setEnabled(true);
            } else {
                cancelPlanButton.setEnabled(false);
            }

            expiredLayout.setVisibility(View.GONE);
            activePlanLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Picks the wording by count: 0 gives the last-day message, 1 gives "1 " plus the singular
     * string, and 5 gives "5 " plus the plural string. setViewValue never passes a negative value
     * here, since those take the expired branch.
     */
    private String getLeftDays(int totalDaysLeft) {
        String daysLeft = "";
        if (totalDaysLeft == 0) {
            daysLeft = getResources().getString(R.string.last_day_left_message);
        } else if (totalDaysLeft == 1) {
            daysLeft = totalDaysLeft + " " + getResources().getString(R.string.subscription_days_left_v1);
        } else {
            daysLeft = totalDaysLeft + " " + getResources().getString(R.string.subscription_days_left_v2);
        }
        return daysLeft;
    }

    /**
     * Only the CVT preference drives the toggle, so an IAP-only auto-renew shows as off.
     */
    private void setAutoRenewToggle(){
        if (CVPreferenceStore.getInstance(SubsManageActivity.this).getBoolPref("auto_renew_via_cvt", false)) {
            autoRenewToggle.setChecked(true);
        } else {
            autoRenewToggle.setChecked(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads the preference each time the screen returns, so the toggle matches the stored
        // value.
        setAutoRenewToggle();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Passes this activity as the alert callback, so confirming the cancel dialog lands in
     * onOkClick.
     */
    @OnClick(R.id.btnCancelPlans)
    public void onCancelClick(View view) {
        SubsAlertUI.cancelAlertUI(new WeakReference<>(this), this);
    }

    private void initProgressView() {
        _progressView = new ProgressView(this);
        _progressView.setCancelable(false);
        _progressView.setTheme(ProgressView.DIALOG_THEME_LIGHT);
    }

    /**
     * Re-creates the dialog if destroyProgressView has already cleared it.
     */
    private void showProgressView(int stringId) {
        if (_progressView == null) {
            initProgressView();
        }
        _progressView.setText(stringId);
        _progressView.show();
    }

    private void destroyProgressView() {
        if (_progressView != null) {
            _progressView.destroy();
            // Clearing the reference makes a later showProgressView build a fresh dialog rather
            // than reuse a destroyed one.
            _progressView = null;
        }
    }

    @OnClick(R.id.btnCheckPlans)
    public void onCheckPlansClick() {
        startActivity(new Intent(this, SubscriptionActivity.class));
    }

    /**
     * A ToggleButton flips its checked state before its click listeners run, so isChecked here is
     * the new state the user just chose.
     */
    @OnClick(R.id.auto_renew)
    public void onToggleClick() {
        if (autoRenewToggle.isChecked()) {
            // When auto-renew already runs through in-app purchase, an info alert is shown and the
            // toggle is flipped back off; the CVT preference is left unchanged.
            if (CVPreferenceStore.getInstance(SubsManageActivity.this).getBoolPref("auto_renew_via_iap", false)) {
                SubsAlertUI.showIAPAlertDialog(new WeakReference<>(this));
                autoRenewToggle.setChecked(false);
            } else {
                // Otherwise, switching on takes effect at once: the CVT preference is saved and
                // cancelling becomes available.
                autoRenewToggle.setChecked(true);
                cancelPlanButton.setEnabled(true);
                CVPreferenceStore.getInstance(SubsManageActivity.this).setBoolPref("auto_renew_via_cvt", true);
            }
        } else {
            // Switching off writes nothing yet; the toggle stays unchecked until the alert answers
            // through onOkClick or onAlertNoClick.
            SubsAlertUI.cancelAutoRenewViaCVTAlert(new WeakReference<>(this), this);
        }
    }

    @Override
    public void onOkClick() {
        autoRenewToggle.setChecked(false);
        CVPreferenceStore.getInstance(SubsManageActivity.this).setBoolPref("auto_renew_via_cvt", false);
        cancelPlanButton.setEnabled(false);
    }

    @Override
    public void onAlertNoClick() {
        setAutoRenewToggle();
    }
}
