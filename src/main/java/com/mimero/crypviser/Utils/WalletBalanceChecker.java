/*
 * Polls the account balance every 30 s and posts BalanceReceivedEvent when a successful reply
 * exceeds the last stored balance. The timer task only requests the balance; the answer arrives
 * later as a GetAccountBalanceNotificationEvent on the EventBus. That is why pollForBalance
 * registers this object and cancel unregisters it. Each tick also fetches the blockchain time on a
 * single-thread executor. It stores that time, in preferences and in Reg.blockchainTime, only when
 * it is later than the saved value. A second pollForBalance while running is ignored until cancel
 * runs.
 */
package com.mimero.crypviser.Utils;

import android.content.Context;

import com.mimero.crypviser.BCConstants;
import com.mimero.crypviser.cvcore.Executors.SingleThreadExecutor;
import com.mimero.crypviser.cvcore.blockchain.BCEvents;
import com.mimero.crypviser.cvcore.blockchain.BlockchainClient;
import com.mimero.crypviser.cvcore.blockchain.rpc.BlockchainRpc;
import com.mimero.crypviser.cvcore.crypto.cryptoPreference;
import com.mimero.crypviser.model.Reg;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import timber.log.Timber;

public class WalletBalanceChecker {

    /**
     * Keeps a second pollForBalance from starting another timer and registering this subscriber on
     * the EventBus twice.
     */
    boolean isRunning = false;
    private Timer timer;
    private Context context;
    private float previousBalance;

    public WalletBalanceChecker(Context context) {
        this.context = context;
    }

    public void pollForBalance() {
        if (isRunning) {
            return;
        }

        // The baseline comes from preferences, with -1 when no balance has ever been stored.
        previousBalance = cryptoPreference.getInstance(context).getFloatPref("wallet_balance", -1.0F);

        timer = new Timer();
        isRunning = true;

        BalanceTimerTask timerTask = new BalanceTimerTask();
        // With a delay of 0, the first request goes out at once, then every 30,000 ms.
        timer.scheduleAtFixedRate(timerTask, 0, 30000L);
        EventBus.getDefault().register(this);
    }

    public void cancel() {
        // Calling cancel without a prior poll does nothing. Clearing timer and isRunning
        // afterwards lets pollForBalance start again.
        if (timer == null)
            return;

        timer.cancel();
        EventBus.getDefault().unregister(this);
        isRunning = false;
        timer = null;
    }

    @Subscribe
    public void on(BCEvents.GetAccountBalanceNotificationEvent e) {
        float balance = Utils.parseFloat(e.accountBalance);

        Timber.d("WalletBalanceChecker balance: " + balance + " previous balance: " + previousBalance);
        // Failed replies leave both the stored and the in-memory baseline untouched. With a stored
        // 5.0, a reply of 7.5 posts the event, while 5.0 or 3.0 do not.
        if (BCConstants.BlockchainError.Success.getValue() == e.error) {
            // -1 marks a balance that was never stored
            if (balance > previousBalance &&
                    -1.0F != previousBalance) {
                Timber.d("WalletBalanceChecker you got money");
                EventBus.getDefault().post(new BCEvents.BalanceReceivedEvent());
            } else {
                Timber.d("WalletBalanceChecker no transfer");
            }
            // Every successful reply is stored, so the next start compares with the last balance
            // seen. While it holds -1, the first reply just sets the baseline and posts no event.
            cryptoPreference.getInstance(context).setFloatPref("wallet_balance", balance);
            previousBalance = balance;
        }
    }

    private class BalanceTimerTask extends TimerTask {
        @Override
        public void run() {
            // With no usable account name, neither the balance nor the time is requested on this
            // tick.
            if (Utils.isString(Reg.accName)) {
                // The answer is handled by the EventBus subscriber above, not here.
                BlockchainClient.getInstance().getAccountBalanceAsync(Reg.accName, true);
                SingleThreadExecutor.getInstance().submit(() -> {
                    String serverTime = BlockchainRpc.getInstance().getBlockchainTime();
                    String timeSave = cryptoPreference.getInstance(context).getStringPref("blockchain_time", "");

                    Timber.i("BLOCKCHAIN_TIME : bc time " + serverTime);
                    Timber.i("BLOCKCHAIN_TIME : saved bc time " + timeSave);
                    // The pattern has no zone, so both strings are read in the same default zone
                    // and only their order matters; if either fails to parse, nothing is saved.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                    try {
                        Calendar cSave = GregorianCalendar.getInstance();
                        cSave.setTime(sdf.parse(timeSave));
                        Calendar cServer = GregorianCalendar.getInstance();
                        cServer.setTime(sdf.parse(serverTime));
                        long timeSave1 = cSave.getTime().getTime();
                        long timeServer = cServer.getTime().getTime();
                        Timber.i("timeSave = " + timeSave1 + " & timeServer = " + timeServer);

                        // Only a strictly later server time replaces the saved one, so the stored
                        // blockchain time never moves backwards.
                        if (timeServer > timeSave1) {
                           Timber.i("BLOCKCHAIN_TIME : saving time " + serverTime);
                            Reg.blockchainTime = serverTime;
                            cryptoPreference.getInstance(context).setStringPref("blockchain_time", serverTime);
                        }

                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                });
            } else
                Timber.e("Account Name is empty or invalid");
        }
    }
}
