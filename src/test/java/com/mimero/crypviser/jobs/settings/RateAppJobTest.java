/*
 * Opens the rate prompt from the account page and checks that it is showing with the expected
 * question. It then taps the store button and expects a market view intent for this package, with
 * the prompt dismissed.
 */
package com.mimero.crypviser.jobs.settings;

import static com.mimero.crypviser.jobs.JobSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.mimero.crypviser.R;
import com.mimero.crypviser.ui.activity.RootActivity;
import com.mimero.crypviser.ui.fragments.UserAccountFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job: rate the app from the account page: the review prompt, then the store page. */
@RunWith(RobolectricTestRunner.class)
public class RateAppJobTest {

    @Test
    public void rateOpensTheStore() {
        RootActivity activity = launch();
        createAccount(activity);
        click(activity, R.id.tab_account);
        waitForTop(activity, UserAccountFragment.class);
        click(activity, R.id.mTvAppRate);
        // The latest dialog is taken as the prompt, so the click must show it before this line.
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertTrue(((TextView) prompt.findViewById(R.id.mTvWarning)).getText().toString().contains("Are you feeling secure?"));

        while (shadowOf(activity).getNextStartedActivity() != null) ;
        // The loop above drains earlier starts, so the next start read below is the one from this
        // tap.
        click(prompt.findViewById(R.id.mTvGoToPlaystore));
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + activity.getPackageName(), store.getDataString());
        // Going to the store also dismisses the prompt.
        assertFalse(prompt.isShowing());
    }
}
