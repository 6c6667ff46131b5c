/*
 * Drives the app end to end against the shared test chain: a new account activates its trial, an
 * account made by the registrar and funded with 20 CVT pays it 12.5 CVT with a message, and the
 * wallet tab's first page must then show that balance and both entries of the history.
 */
package com.mimero.crypviser.jobs.wallet;

import static com.mimero.crypviser.jobs.JobSupport.*;
import static com.mimero.crypviser.jobs.wallet.Wallet.*;
import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.mimero.crypviser.R;
import com.mimero.crypviser.jobs.JobSupport;
import com.mimero.crypviser.ui.activity.RootActivity;
import com.mimero.crypviser.ui.fragments.WalletFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job: the wallet tab shows the balance and the transaction history from the blockchain, newest
 * first: a payment from another user with its message, and the trial's subscription.
 */
@RunWith(RobolectricTestRunner.class)
public class WalletHistoryJobTest {

    @Test
    public void balanceAndHistory() {
        RootActivity activity = launch();
        JobSupport.Account me = createAccount(activity);
        activateTrial(activity);
        Other friend = new Other();
        fund(friend.name, "20", "");
        // This payment comes after the trial's activation, so it is the newer entry and is
        // expected at row 0 below.
        friend.pay(me.name, "12.5", "for the concert tickets");

        WalletFragment wallet = openWallet(activity);
        View page = wallet.getView();
        // Page 0, the history page, must be selected as soon as the wallet opens, with no tab tap.
        assertEquals(0, ((ViewPager) page.findViewById(R.id.viewpager)).getCurrentItem());
        waitFor("balance", () -> shows(page, "CVT 12.5000"));
        waitFor("history", () -> shows(page, "for the concert tickets"));
        RecyclerView history = page.findViewById(R.id.rvWalletHistory);
        assertEquals(friend.name, text(history, 0, R.id.accountName));
        assertEquals("12.5000 CVT", text(history, 0, R.id.txtAmount));
        // Row 1 is the older entry, the trial subscription, shown as an outgoing amount with four
        // decimals.
        assertEquals("TRIAL FREE SUBSCRIPTION", text(history, 1, R.id.accountName));
        assertEquals("-30.0000 CVT", text(history, 1, R.id.txtAmount));
    }
}
