package com.mimero.crypviser.Utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.mimero.crypviser.BCConstants;
import com.mimero.crypviser.cvcore.blockchain.BCEvents;
import com.mimero.crypviser.cvcore.crypto.cryptoPreference;
import com.mimero.crypviser.model.Reg;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The balance poll's rule for "balance received", across an app start: the balance the wallet
 * last saw is the one a deposit is measured from. No account is set, so no poll reaches the chain
 * and the balance answers are posted here.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WalletBalanceCheckerTest {
    int received;

    @Subscribe
    public void on(BCEvents.BalanceReceivedEvent event) {
        received++;
    }

    @Test
    public void aDepositAfterSpendingAndAStartIsNoticed() {
        Reg.pass = "correct horse battery";
        Reg.saltForHash = "0123456789abcdef0123456789abcdef".getBytes();
        Context context = RuntimeEnvironment.getApplication();
        cryptoPreference.getInstance(context).setFloatPref("wallet_balance", 100f);
        EventBus.getDefault().register(this);

        WalletBalanceChecker checker = new WalletBalanceChecker(context);
        checker.pollForBalance();
        EventBus.getDefault().post(balance("40"));   // 60 spent
        checker.cancel();

        checker = new WalletBalanceChecker(context);   // the app starts again
        checker.pollForBalance();
        EventBus.getDefault().post(balance("55"));   // 15 arrive
        checker.cancel();
        EventBus.getDefault().unregister(this);
        assertEquals(1, received);
    }

    private static BCEvents.GetAccountBalanceNotificationEvent balance(String amount) {
        return new BCEvents.GetAccountBalanceNotificationEvent(amount, BCConstants.BlockchainError.Success.getValue());
    }
}
