package com.mimero.crypviser.jobs.wallet;

import static com.mimero.crypviser.jobs.JobSupport.*;
import static com.mimero.crypviser.jobs.wallet.Wallet.*;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.mimero.crypviser.R;
import com.mimero.crypviser.jobs.JobSupport;
import com.mimero.crypviser.ui.activity.RootActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job: exchange CVT from the wallet's exchange page to an account at the exchange; the balance
 * shown (in CVT and in euros, 1 EUR for 2 CVT) drops and the exchange's account receives it.
 */
@RunWith(RobolectricTestRunner.class)
public class WalletExchangeJobTest {

    @Test
    public void exchange() {
        RootActivity activity = launch();
        JobSupport.Account me = createAccount(activity);
        activateTrial(activity);
        fund(me.name, "10", "");
        Other exchange = new Other();

        View page = walletPage(openWallet(activity), 1);
        waitFor("balance and its euro value", () -> shows(page, "CVT 10.0000") && shows(page, "5.00€"));
        type(page, R.id.mEtBitsharesAccount, exchange.name);
        type(page, R.id.mEtPrice1, "4");
        click(page.findViewById(R.id.mIvSend));
        waitFor("exchange", () -> alertShows(R.string.exchange_success));
        waitFor("new balance", () -> shows(page, "CVT 6.0000") && shows(page, "3.00€"));
        String received = chainHistory(exchange.name);
        assertTrue(received, received.contains("\"amount\":\"4.00000\",\"account\":\"" + me.name + "\""));
    }
}
