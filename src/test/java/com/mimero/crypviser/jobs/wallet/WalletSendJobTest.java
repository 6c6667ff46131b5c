package com.mimero.crypviser.jobs.wallet;

import static com.mimero.crypviser.jobs.JobSupport.*;
import static com.mimero.crypviser.jobs.wallet.Wallet.*;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.mimero.crypviser.R;
import com.mimero.crypviser.jobs.JobSupport;
import com.mimero.crypviser.ui.activity.RootActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job: send CVT with a message from the wallet's transaction page. More than the balance is
 * refused by the blockchain and nothing moves; within the balance the payee gets it with the
 * message and the balance shown (in CVT and in euros, 1 EUR for 2 CVT) drops.
 */
@RunWith(RobolectricTestRunner.class)
public class WalletSendJobTest {

    @Test
    public void sendWithMessageRefusedBeyondBalance() {
        RootActivity activity = launch();
        JobSupport.Account me = createAccount(activity);
        activateTrial(activity);
        fund(me.name, "20", "");
        Other payee = new Other();

        View page = walletPage(openWallet(activity), 2);
        waitFor("balance and its euro value", () -> shows(page, "CVT 20.0000") && shows(page, "10.00€"));
        type(page, R.id.mEdtContact, payee.name);
        type(page, R.id.mEdtMemo, "rent for June");
        type(page, R.id.mEtPrice1, "25");
        click(page.findViewById(R.id.mIvSend));
        waitFor("refusal", () -> alertShows(R.string.transfer_fail));
        assertFalse(chainHistory(payee.name).contains("rent for June"));
        clickInDialog(R.id.btnAlertOk);

        type(page, R.id.mEtPrice1, "7.5");
        click(page.findViewById(R.id.mIvSend));
        waitFor("transfer", () -> alertShows(R.string.transfer_success));
        waitFor("new balance", () -> shows(page, "CVT 12.5000") && shows(page, "6.25€"));
        String received = chainHistory(payee.name);
        assertTrue(received, received.contains("\"amount\":\"7.50000\",\"account\":\"" + me.name + "\"")
                && received.contains("\"message\":\"rent for June\""));

        // The amount goes out as entered, with no float rounding of its fourth decimal.
        fund(me.name, "2000", "");
        type(page, R.id.mEtPrice1, "1234.5678");
        click(page.findViewById(R.id.mIvSend));
        waitFor("the exact amount", () -> chainHistory(payee.name).contains("\"amount\":\"1234.56780\""));
    }
}
