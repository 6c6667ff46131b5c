package com.mimero.crypviser.jobs.wallet;

import static com.mimero.crypviser.jobs.JobSupport.*;
import static com.mimero.crypviser.jobs.wallet.Wallet.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.view.ViewPager;

import com.mimero.crypviser.R;
import com.mimero.crypviser.jobs.JobSupport;
import com.mimero.crypviser.ui.activity.RootActivity;
import com.mimero.crypviser.ui.fragments.WalletFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job: CVT arriving from outside while the app runs raises the "balance received" notification
 * (the app polls the balance every 30 s); tapping it opens the wallet on its history page.
 */
@RunWith(RobolectricTestRunner.class)
public class BalanceNotificationJobTest {

    @Test
    public void balanceReceivedOpensWallet() throws Exception {
        RootActivity activity = launch();
        JobSupport.Account me = createAccount(activity);
        activateTrial(activity);
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        notifications.cancelAll();
        // more than the trial's 30 CVT, which a poll may have seen for a moment
        fund(me.name, "50", "");

        String title = activity.getString(R.string.balance_received);
        waitFor("balance notification", 45_000, () -> balanceNotification(notifications, title) != null);
        tap(activity, balanceNotification(notifications, title));
        WalletFragment wallet = waitForTop(activity, WalletFragment.class);
        assertEquals(0, ((ViewPager) wallet.getView().findViewById(R.id.viewpager)).getCurrentItem());
        waitFor("new balance", () -> shows(wallet.getView(), "CVT 50.0000"));
    }

    private static Notification balanceNotification(NotificationManager notifications, String title) {
        for (Notification n : shadowOf(notifications).getAllNotifications()) {
            if (title.contentEquals(n.extras.getCharSequence(Notification.EXTRA_TITLE))) return n;
        }
        return null;
    }
}
