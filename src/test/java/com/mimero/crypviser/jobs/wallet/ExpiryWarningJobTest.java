/*
 * Shifts the blockchain clock so a new trial account has 2.5 days left, then reopens the contacts
 * screen until the expiry notification is posted. It checks the toolbar badge, the notification's
 * text giving 2 days, and that tapping the notification starts the plans screen. The clock is
 * moved back in finally.
 */
package com.mimero.crypviser.jobs.wallet;

import static com.mimero.crypviser.jobs.JobSupport.*;
import static com.mimero.crypviser.jobs.wallet.Wallet.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.Toolbar;

import com.mimero.crypviser.R;
import com.mimero.crypviser.jobs.JobSupport;
import com.mimero.crypviser.ui.activity.RootActivity;
import com.mimero.crypviser.ui.activity.SubscriptionActivity;
import com.mimero.crypviser.ui.fragments.ContactFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job: when the subscription has fewer than 4 days left on the blockchain's clock, the contacts
 * screen shows the warning badge and posts the expiry notification; tapping it opens the plans.
 */
@RunWith(RobolectricTestRunner.class)
public class ExpiryWarningJobTest {

    @Test
    public void fewDaysLeftWarns() throws Exception {
        RootActivity activity = launch();
        JobSupport.Account me = createAccount(activity);
        activateTrial(activity);
        long[] expiryAndNow = expiryAndNow(me.name);
        // Moving by expiry − now − 216000 s leaves 2 days 12 hours on the chain's clock: below the
        // 4-day limit, and shown as 2 whole days.
        long moved = expiryAndNow[0] - expiryAndNow[1] - (2 * 86400 + 12 * 3600);
        advanceChainTime(moved);
        try {
            NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
            // the app reads the chain's time as it polls; the contacts screen checks when it opens
            long[] lastVisit = {0};
            // Allows up to 45 s, since the app only sees the new chain time on its next poll.
            waitFor("expiry warning", 45_000, () -> {
                if (System.currentTimeMillis() - lastVisit[0] > 3000) {
                    // Tabs are switched at most every 3 s; reopening the contacts screen makes it
                    // check the expiry.
                    lastVisit[0] = System.currentTimeMillis();
                    click(activity, R.id.tab_chats);
                    click(activity, R.id.tab_contacts);
                }
                // The expiry notification is looked up by its id; null means it has not been
                // posted yet.
                return shadowOf(notifications).getNotification(1068) != null;
            });
            ContactFragment contacts = waitForTop(activity, ContactFragment.class);
            Toolbar toolbar = contacts.getView().findViewById(R.id.toolbar);
            assertTrue(toolbar.getMenu().findItem(R.id.action_notification_badge).isVisible());
            Notification warning = shadowOf(notifications).getNotification(1068);
            // The big text must carry the whole-day count, "2" for the 2.5 days left.
            assertEquals(activity.getString(R.string.subscribtion_expiring_days, "2"),
                    warning.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());

            tap(activity, warning);
            // Reads the intent the tap started instead of waiting for the activity itself.
            Intent plans = shadowOf(activity).getNextStartedActivity();
            assertNotNull("nothing opened", plans);
            assertEquals(SubscriptionActivity.class.getName(), plans.getComponent().getClassName());
        } finally {
            // Undoes the exact shift, even when an assertion above fails.
            advanceChainTime(-moved);
        }
    }
}
