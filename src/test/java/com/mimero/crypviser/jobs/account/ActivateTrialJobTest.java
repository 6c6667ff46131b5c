package com.mimero.crypviser.jobs.account;

import static com.mimero.crypviser.jobs.JobSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.mimero.crypviser.R;
import com.mimero.crypviser.Utils.Utils;
import com.mimero.crypviser.jobs.JobSupport;
import com.mimero.crypviser.ui.activity.RootActivity;
import com.mimero.crypviser.ui.fragments.UserAccountFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Job: activate the free trial offered after sign-up. The pay bot funds the account, the app puts
 * its key on the blockchain with an expiry, and the account page shows the plan and days left. The
 * user leaves the app while it is pending; the answer still ends the offer.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivateTrialJobTest {

    @Test
    public void activateTrial() {
        RootActivity activity = launch();
        JobSupport.Account account = createAccount(activity);
        assertTrue("expired before the trial?", Utils.isAccountExpired());

        // The user leaves the app while the activation is pending, and its answer comes meanwhile.
        askFreeMonth(activity);
        launched().pause().stop();
        waitFor("activation answer", 90_000, () -> activity.getString(R.string.activation_success).equals(ShadowToast.getTextOfLatestToast()));
        launched().start().resume();
        idle();
        assertTrue("the dialog still asks", activationDialog(activity) == null);
        assertFalse(Utils.isAccountExpired());
        String expiry = blockchainRpc("cv_get_key_expiration", "[\"" + account.name + "\",\"checked\"]");
        assertTrue(expiry, expiry.contains("\"result\""));

        click(activity, R.id.tab_account);
        waitForTop(activity, UserAccountFragment.class);
        TextView plan = activity.findViewById(R.id.tv_subscription_plan);
        waitFor("plan shown", plan::isShown);
        assertEquals(activity.getString(R.string.free_trial), plan.getText().toString());
        // the days from the blockchain's time to the key's expiry
        int left = Utils.totalDaysLeft();
        assertTrue(left > 0);
        assertEquals(left + " days left", ((TextView) activity.findViewById(R.id.tv_subscription_days_lest)).getText().toString());
    }
}
