/*
 * Pays the 3-month plan in CVT during the trial, then checks the chain and the Manage screen. The
 * trial's end is read first, because the paid plan must extend from it. A wrong password has to
 * leave the dialog open with an error before the right one is accepted. After payment the pack id,
 * new expiry and remaining balance are read from the chain and compared with the screens.
 */
package com.mimero.crypviser.jobs.wallet;

import static com.mimero.crypviser.jobs.JobSupport.*;
import static com.mimero.crypviser.jobs.wallet.Wallet.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.mimero.crypviser.R;
import com.mimero.crypviser.jobs.JobSupport;
import com.mimero.crypviser.ui.activity.RootActivity;
import com.mimero.crypviser.ui.activity.SubsManageActivity;
import com.mimero.crypviser.ui.activity.SubscriptionActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Locale;

/**
 * Job: during the trial, pay the 3-month plan with CVT from the plans screen. The password is
 * asked again (a wrong one is refused), the balance pays the plan on the blockchain, the plan and
 * its expiry move there; then Manage (account page) shows the plan and the days left.
 */
@RunWith(RobolectricTestRunner.class)
public class PayPlanWithCvtJobTest {

    @Test
    public void payPlanThenManage() throws Exception {
        RootActivity activity = launch();
        JobSupport.Account me = createAccount(activity);
        activateTrial(activity);
        fund(me.name, "40", "");
        // get_account_pk takes the account id, so the name is resolved to it first.
        String id = chainResult("get_account_by_name", "[\"" + me.name + "\"]").getString("id");
        long trialEnd = epoch(chainResult("get_account_pk", "[\"" + id + "\"]").getString("expiration"));

        click(activity, R.id.tab_account);
        click(activity, R.id.btnRenew);
        SubscriptionActivity plans = started(activity, SubscriptionActivity.class);
        waitFor("balance", () -> shows(plans.findViewById(R.id.mBalance), "40.0000 CVT"));
        RecyclerView list = plans.findViewById(R.id.subs_plan_recyclerView);
        assertEquals(plans.getString(R.string._3_months), text(list, 0, R.id.subs_monthly_plan));
        // Row 0 is the 3-month plan, as checked just above.
        click(row(list, 0).findViewById(R.id.subs_buy_monthly_plan_cvt));

        waitFor("password asked", () -> passwordDialog() != null);
        Dialog password = passwordDialog();
        ((TextView) password.findViewById(R.id.mEtEnterPassword)).setText("not-my-password");
        click(password.findViewById(R.id.btnAlert));
        // A wrong password sets an error on the field and leaves the dialog showing.
        assertNotNull(((TextView) password.findViewById(R.id.mEtEnterPassword)).getError());
        assertTrue(password.isShowing());
        ((TextView) password.findViewById(R.id.mEtEnterPassword)).setText(me.password);
        click(password.findViewById(R.id.btnAlert));

        waitFor("plan paid", () -> alertShows(R.string.subscription_recharge_success));
        JSONObject pk = chainResult("get_account_pk", "[\"" + id + "\"]");
        assertEquals(3, pk.getInt("subscription_pack_id"));
        long paidEnd = epoch(pk.getString("expiration"));
        // Three months are counted as 90 days: the trial's end plus 7,776,000 s.
        assertEquals(trialEnd + 90 * 86400L, paidEnd);
        float left = Float.parseFloat(new JSONObject(blockchainRpc("cv_get_balance", "[\"" + me.name + "\"]")).getString("result"));
        // The exact price is not fixed here, only that something was paid and the balance did not
        // go below zero.
        assertTrue("paid " + (40 - left), left < 40 && left >= 0);
        // The screen must show the chain's balance with four decimals and a US decimal point.
        waitFor("new balance", () -> shows(plans.findViewById(R.id.mBalance), String.format(Locale.US, "%.4f CVT", left)));
        clickInDialog(R.id.btnAlertOk);
        click(plans, R.id.mIvBack);

        // Whole days left, taken from the chain's time; integer division drops any part of a day,
        // so 89.6 days gives 89.
        long days = (paidEnd - epoch(chainResult("get_dynamic_global_properties", "[]").getString("time"))) / 86400;
        click(activity, R.id.btnManage);
        SubsManageActivity manage = started(activity, SubsManageActivity.class);
        assertTrue(shows(manage.findViewById(R.id.subs_active_plan), manage.getString(R.string._3_months)));
        assertTrue(shows(manage.findViewById(R.id.subs_active_plan_days_left),
                days + " " + manage.getString(R.string.subscription_days_left_v2)));
    }

    /**
     * Returns the latest dialog only while it is showing and has the password field; any other
     * dialog counts as not yet asked.
     */
    private static Dialog passwordDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.mEtEnterPassword) != null ? dialog : null;
    }
}
