/*
 * Registers a paid subscription on the blockchain and then updates local state to match.
 * updateSubscription derives the owner's public key from Reg.ownerPrivateKey and publishes it,
 * with a random suffix, through BlockchainRegistrar. On success it updates preferences, plan
 * caches, notifications and key-expiration data before posting AccountSubscribedEvent; on failure
 * it posts only that event, with subsFailed. A delayed overload reruns it later with plan id -1.
 */
package com.mimero.crypviser.cvcore.xmpp;

import android.content.Context;
import android.os.Handler;
import android.support.v4.app.NotificationManagerCompat;

import com.mimero.crypviser.BCConstants;
import com.mimero.crypviser.Utils.CVPreferenceStore;
import com.mimero.crypviser.Utils.CryptoCore;
import com.mimero.crypviser.cvcore.app.CVCoreCryptViserApp;
import com.mimero.crypviser.cvcore.blockchain.BlockchainClient;
import com.mimero.crypviser.cvcore.blockchain.rpc.BlockchainRpc;
import com.mimero.crypviser.cvcore.crypto.cryptoPreference;
import com.mimero.crypviser.cvcore.eventbus.Events;
import com.mimero.crypviser.cvcore.subscription.ISubsProcessor;
import com.mimero.crypviser.cvcore.subscription.InAppPurchaseHelper;
import com.mimero.crypviser.cvcore.subscription.SubsBaseProcessor;
import com.mimero.crypviser.data.BlockchainCache;
import com.mimero.crypviser.model.AuthPublicKey;
import com.mimero.crypviser.model.Reg;
import com.mimero.crypviser.Utils.CVConstants;

import java.util.Random;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

public class SubscriptionUtils {

    /**
     * updPublicKey may call subscribeAccountSync twice, so the caller waits for those blockchain
     * round trips. Returns true only when the update reported Success.
     */
    public static boolean updateSubscription(String subscription, Context context, int nPlanId) {
        byte[] pub = CryptoCore.getPubKeyFromPrivate(Reg.ownerPrivateKey);

        AuthPublicKey publicKey = new AuthPublicKey(pub);
        // The app-wide auth key is set before the blockchain call, so it stays set even if the
        // update fails.
        CVCoreCryptViserApp.getInstance().setAuthPublicKey(publicKey);

        String strKey = publicKey.getPubKeyForBlockchain();

        // Public key followed by two random 32-bit hex values
        Random rand = new Random();
        // Each %08X pads one int to 8 uppercase hex digits, and negative ints print in
        // two's-complement form (-1 becomes FFFFFFFF), so exactly 16 characters are appended.
        strKey = String.format("%s%08X%08X", strKey, rand.nextInt(), rand.nextInt());

        int nError = BlockchainRegistrar.getInstance().updPublicKey(Reg.accName, subscription, strKey, nPlanId);

        // On success, preferences, plan id, caches, the Firebase update event, the expired-account
        // notification and IAP preferences are handled first. AccountSubscribedEvent is posted
        // last, so subscribers see the refreshed Reg time and expiration fields.
        if (nError == BCConstants.BlockchainError.Success.getValue()) {
            CVPreferenceStore cPS = CVPreferenceStore.getInstance(context);
            cPS.setBoolPref("new_purchase", false);
            SubsBaseProcessor.setActivePlanID(nPlanId);
            Timber.v("IAP_ public key got updated ");

            ISubsProcessor.SubsResult subsResult = ISubsProcessor.SubsResult.subsOK;

            boolean bViaCvt = SubsBaseProcessor.isPurchaseViaCVT();
            BlockchainCache.getInstance().setBcPlanID(nPlanId);
            BlockchainCache.getInstance().setFreeTrial(false);
            EventBus.getDefault().post(new Events.UpdateFirebaseDatabase(true, nPlanId, bViaCvt));

            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
            notificationManager.cancel(CVConstants.NOTIFICATION_EXPIRED_ACCOUNT_MESSAGES_ID);

            InAppPurchaseHelper.getInstance().setAutoRenewalPref(context);
            InAppPurchaseHelper.getInstance().setPreferenceAfterTransactionCompleted(context);

            // The blockchain time and key expiration are read again after the update and saved in
            // cryptoPreference, so they survive a restart.
            Reg.blockchainTime = BlockchainRpc.getInstance().getBlockchainTime();
            Reg.keyExpiration = BlockchainClient.getInstance().getExpirationKeyUnsecureSync(Reg.accName).strKeyExpiration;

            cryptoPreference.getInstance(context).setStringPref("date_key_expiration", Reg.keyExpiration);
            cryptoPreference.getInstance(context).setStringPref("blockchain_time", Reg.blockchainTime);

            EventBus.getDefault().post(new Events.AccountSubscribedEvent(subsResult));
            return true;
        } else {
            Timber.v("IAP_ error while updating public key " + nError);
            ISubsProcessor.SubsResult subsResult = ISubsProcessor.SubsResult.subsFailed;
            EventBus.getDefault().post(new Events.AccountSubscribedEvent(subsResult));
            return false;
        }
    }

    /**
     * Runs the int overload after time milliseconds with plan id -1 and drops its boolean result.
     * new Handler() binds to the calling thread's Looper, so this must be called on a Looper
     * thread, and the update later runs on that thread.
     */
    public static void updateSubscription(String subscription, Context context, long time) {
        new Handler().postDelayed(() -> updateSubscription(subscription, context, -1), time);
    }
}
