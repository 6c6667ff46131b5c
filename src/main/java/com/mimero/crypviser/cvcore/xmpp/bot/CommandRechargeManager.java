/*
 * Renews an expired subscription when a bot recharge command with the expected id arrives. It
 * turns the blockchain price into a pay sum, waits for the account balance to reach 10, and then
 * updates the subscription.
 */
package com.mimero.crypviser.cvcore.xmpp.bot;

import android.content.Context;
import android.widget.Toast;

import com.mimero.crypviser.Utils.CVPreferenceStore;
import com.mimero.crypviser.Utils.Utils;
import com.mimero.crypviser.cvcore.blockchain.BlockchainClient;
import com.mimero.crypviser.cvcore.blockchain.rpc.BlockchainRpc;
import com.mimero.crypviser.cvcore.protobuf.GenericMessage;
import com.mimero.crypviser.cvcore.xmpp.SubscriptionUtils;
import com.mimero.crypviser.model.Reg;

import java.util.Locale;

public class CommandRechargeManager {

    public static void applyRechargeCommand(long id, GenericMessage command, Context context) throws InterruptedException {

        if (!Utils.isAccountExpired()) {
            return;
        }

        if (context != null && command != null && command.id != null) {

            // An id mismatch returns before the bot_renew preference is cleared, so that entry
            // stays in place.
            if (!command.id.equals(id)) {
                return;
            }

            float paySum = BlockchainRpc.getInstance().getPrice() / BlockchainRpc.getInstance().getRate();

            String price = String.format(Locale.US, "%.5f", paySum);

            // The pay sum is capped as text: 12.5 becomes "10.0", while 0.25 formats as "0.25000",
            // with Locale.US forcing a dot separator.
            if (paySum > 10)
                price = "10.0";

            // Blocks the calling thread: the balance is checked at most twice, 6 seconds apart,
            // before a toast reports the shortfall.
            Thread.sleep(6000);

            if (Utils.parseFloat(BlockchainClient.getInstance().getAccountBalanceSync(Reg.accName).accountBalance) >= 10)
                SubscriptionUtils.updateSubscription(price, context, -1);
            else {
                Thread.sleep(6000);

                if (Utils.parseFloat(BlockchainClient.getInstance().getAccountBalanceSync(Reg.accName).accountBalance) >= 10)
                    SubscriptionUtils.updateSubscription(price, context, -1);
                else
                    Toast.makeText(context, "Insufficiently balance", Toast.LENGTH_SHORT).show();
            }
        }

        // Reached when the account is expired and either the id matched or one of the inputs was
        // null.
        CVPreferenceStore.getInstance(context).removePref("bot_renew");
    }
}
