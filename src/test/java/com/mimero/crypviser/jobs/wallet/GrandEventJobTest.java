/*
 * Sends a tiny transfer whose memo carries a lottery code to a trial account, then checks the
 * account page. The banner must start a view intent for the event page. The lottery row must load
 * GrandEventFragment into the settings container, show the code split into four fields and hide
 * the buy section.
 */
package com.mimero.crypviser.jobs.wallet;

import static com.mimero.crypviser.jobs.JobSupport.*;
import static com.mimero.crypviser.jobs.wallet.Wallet.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.mimero.crypviser.R;
import com.mimero.crypviser.jobs.JobSupport;
import com.mimero.crypviser.ui.activity.RootActivity;
import com.mimero.crypviser.ui.fragments.GrandEventFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job: the grand event. The account page's banner leads to the event's page; "Grand event" shows
 * the user's lottery code, which the service sends with a transfer on the blockchain.
 */
@RunWith(RobolectricTestRunner.class)
public class GrandEventJobTest {

    @Test
    public void lotteryCodeAndBanner() {
        RootActivity activity = launch();
        JobSupport.Account me = createAccount(activity);
        activateTrial(activity);
        // The transfer carries the code in its memo; the tiny amount only gives the memo a
        // transaction.
        fund(me.name, "0.00001", "Your code is AB12-CD34-EF56-GH78");

        click(activity, R.id.tab_account);
        click(activity, R.id.banner_id);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://grand.messenger.example/#join", page.getDataString());

        click(activity, R.id.mTvUserLottery);
        // The event screen replaces whatever the settings container held, so the test waits until
        // that fragment is there.
        waitFor("grand event", () -> activity.getSupportFragmentManager().findFragmentById(R.id.settingsContainer) instanceof GrandEventFragment);
        View code = activity.findViewById(R.id.code);
        waitFor("lottery code", code::isShown);
        // The buy section stays hidden once a code is known.
        assertEquals(View.GONE, activity.findViewById(R.id.buy_content).getVisibility());
        String[] parts = {"AB12", "CD34", "EF56", "GH78"};
        int[] ids = {R.id.lottery_code_0, R.id.lottery_code_1, R.id.lottery_code_2, R.id.lottery_code_3};
        // Each group of the memo's code, in order, must fill its own field.
        for (int i = 0; i < 4; i++) {
            assertEquals(parts[i], ((TextView) activity.findViewById(ids[i])).getText().toString());
        }
    }
}
