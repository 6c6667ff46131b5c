/*
 * Process-wide wrapper around the Play Billing client for subscriptions. initBillingClient must
 * run before any method that uses billingClient or appContext. Connection state goes to one
 * registered listener, and a dropped connection is retried using a shared counter. Purchase
 * updates are acknowledged, flagged as new in preferences and posted to the backend, with the
 * outcome broadcast on the EventBus. startChain builds and starts the processor chain that
 * validates and applies a subscription, using a shorter chain for purchases paid in CVT.
 */
package com.mimero.crypviser.cvcore.subscription;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.mimero.crypviser.Utils.CVPreferenceStore;
import com.mimero.crypviser.Utils.Utils;
import com.mimero.crypviser.cvcore.R;
import com.mimero.crypviser.cvcore.crypto.cryptoPreference;
import com.mimero.crypviser.cvcore.eventbus.Events;
import com.mimero.crypviser.model.Reg;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

public class InAppPurchaseHelper implements PurchasesUpdatedListener {

    public static final int NO_DELAY = -1;
    /**
     * Product IDs that getPlanID maps to planID values; querySubsSKUsAsync repeats three of them
     * as literals and leaves out the monthly one.
     */
    private static final String MONTHLY_PLAN = "1month";
    private static final String QUARTERLY_PLAN = "3months";
    private static final String HALFYEARLY_PLAN = "6months";
    private static final String YEARLY_PLAN = "12months";
    /**
     * Created lazily; getInstance is synchronized, so concurrent first calls still create only one
     * instance.
     */
    private static InAppPurchaseHelper instance = null;
    private Context appContext;
    private BillingClient billingClient;
    private List<Purchase> purchaseList;
    private InAppPurchaseListener listener;
    /**
     * Counts consecutive disconnects; it is reset to 0 by a successful setup or after the third
     * failure.
     */
    private int count;

    private InAppPurchaseHelper() {
        count = 0;
    }

    public static synchronized InAppPurchaseHelper getInstance() {
        if (instance == null) {
            instance = new InAppPurchaseHelper();
        }
        Timber.v("IPA_ inApp Purchase Helper is initialize");
        return instance;
    }


    /**
     * Replaces any previous client. The context is kept for the preference, resource and
     * SubscriptionAPI calls in later methods, pending purchases are enabled, and this object
     * receives purchase updates.
     */
    public void initBillingClient(final Context context) {
        appContext = context;
        billingClient = BillingClient.newBuilder(appContext)
                .enablePendingPurchases()
                .setListener(this)
                .build();

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Only an OK setup notifies the listener; other setup codes are neither retried
                // nor reported.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Timber.v("IAP_ billing client is connected");
                    count = 0;
                    if (listener != null)
                        listener.isBillingClientConnect(true);

                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Retries reuse this same listener. Example: three disconnects in a row give
                // counts 1 and 2, which reconnect, then 3, which stops and resets to 0, so a later
                // disconnect starts a fresh round of attempts.
                count++;
                Timber.v("IAP_ billing client is not connected ");
                if (count == 3) {
                    Timber.v("IAP_ billing client is not connected even after trying 3 times");
                    count = 0;
                } else {
                    Timber.v("IAP_ retrying to connect to billing client count is :- " + count);
                    billingClient.startConnection(this);
                }
            }
        });
    }

    /**
     * Runs the same query as getCachePurchases but with the literal type string, returning the
     * last purchase in the list or null.
     */
    public Purchase getPurchases() {
        Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases("subs");
        if (purchasesResult != null) {
            List<Purchase> purchases = purchasesResult.getPurchasesList();
            if (purchases != null && purchases.size() > 0) {
                return purchases.get(purchases.size() - 1);
            }
        }
        return null;
    }

    public void setListener(InAppPurchaseListener listener) {
        this.listener = listener;
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, @Nullable List<Purchase> purchases) {

        int responseCode = result.getResponseCode();
        Timber.v("IAP_ purchase update listener response code " + responseCode);
        if (responseCode == BillingClient.BillingResponseCode.OK) {

            if (purchases != null) {
                for (Purchase purchase : purchases) {
                    CVPreferenceStore.getInstance(appContext).setBoolPref("new_purchase", true);

                    acknowledgePurchase(purchase);
                    SubscriptionAPI.getInstance(appContext).postSubscriptionData(Reg.accName, purchase.getPurchaseToken(),
                            purchase.getSku(), "", status -> {
                                if (status == 200) {
                                    // purchase_details_added is set only on a 200 reply.
                                    CVPreferenceStore.getInstance(appContext).setBoolPref("purchase_details_added", true);
                                    EventBus.getDefault().post(new Events.PurchaseUpdateListenerEvent(true));
                                } else {
                                    EventBus.getDefault().post(new Events.PurchaseUpdateListenerEvent(false));
                                }
                            });
                }
            }
        } else {

            Timber.v("IAP_ Billing Response Code" + responseCode);
            // Any non-OK code, including a user cancel, is reported as a single false event.
            EventBus.getDefault().post(new Events.PurchaseUpdateListenerEvent(false));
        }

        Timber.v("IPA_ responseCode " + responseCode);

    }

    /**
     * Returns true only when the argument is true, checkTimeForRenew returns true and
     * SubscriptionAPI.isOrderIDMatch returns false; the branches differ only in what they log.
     */
    public boolean isAutoRenewTimeForIAP(boolean cancelSubscription) {
        boolean isAutoRenewTime = false;
        if (cancelSubscription) {
            if (checkTimeForRenew()) {
                if (!SubscriptionAPI.getInstance(appContext).isOrderIDMatch()) {
                    Timber.v("IAP_ isAutoRenewTime true");
                    isAutoRenewTime = true;
                } else {
                    Timber.v("IAP_ isAutoRenewTime false");
                }
            } else {
                Timber.e("IAP_ subscription is not valid");
            }
        } else {
            Timber.e("IAP_ NO Subscription OR back-end issue");
        }
        return isAutoRenewTime;
    }

    /**
     * Compares Reg.renewTimeIAP with Reg.blockchainTime through Utils.getSubscriptionMins; if
     * Utils.isString rejects either value, it returns false without that call.
     */
    private boolean checkTimeForRenew() {
        String currentTime = Reg.blockchainTime;
        String expiryTime = Reg.renewTimeIAP;
        boolean expiry = false;
        if (Utils.isString(expiryTime) && Utils.isString(currentTime)) {
            expiry = Utils.getSubscriptionMins(expiryTime, currentTime);
            Timber.v("IAP_ isSubscriptionValid " + expiry);
        }
        return expiry;
    }

    /**
     * Maps a product ID to its planID number; for example "6months" gives HALF_YEARLY_SUBS, value
     * 4. Unknown names give -1, and a null name throws from the string switch.
     */
    public int getPlanID(String planName) {
        int planID = -1;
        switch (planName) {
            case MONTHLY_PLAN:
                planID = InAppPurchasePlansEnum.planID.MONTHLY_SUBS.toInt();
                break;

            case QUARTERLY_PLAN:
                planID = InAppPurchasePlansEnum.planID.QUARTERLY_SUBS.toInt();
                break;

            case HALFYEARLY_PLAN:
                planID = InAppPurchasePlansEnum.planID.HALF_YEARLY_SUBS.toInt();
                break;

            case YEARLY_PLAN:
                planID = InAppPurchasePlansEnum.planID.YEARLY_SUBS.toInt();
                break;
        }
        return planID;
    }

    /**
     * Reverse lookup to a localized label. It needs appContext from initBillingClient and returns
     * null for any other ID, including PREMIUM_ACCOUNT's 0.
     */
    public String getPlanIDForUI(int planID) {
        if (planID == InAppPurchasePlansEnum.planID.MONTHLY_SUBS.toInt())
            return appContext.getResources().getString(R.string._1_month);
        else if (planID == InAppPurchasePlansEnum.planID.QUARTERLY_SUBS.toInt())
            return appContext.getResources().getString(R.string._3_months);
        else if (planID == InAppPurchasePlansEnum.planID.HALF_YEARLY_SUBS.toInt())
            return appContext.getResources().getString(R.string._6_months);
        else if (planID == InAppPurchasePlansEnum.planID.YEARLY_SUBS.toInt())
            return appContext.getResources().getString(R.string._12_months);
        return null;
    }

    private void acknowledgePurchase(Purchase purchase) {
        AcknowledgePurchaseParams acknowledgePurchaseParams = null;
        AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = null;
        // Only an unacknowledged purchase gets acknowledged; otherwise both locals stay null and
        // nothing is sent. The response listener only logs, whatever the result.
        if (!purchase.isAcknowledged()) {
            acknowledgePurchaseParams =
                    AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();
            acknowledgePurchaseResponseListener = billingResult -> Timber.v("IAP_ Purchase acknowledged");
        }
        if (acknowledgePurchaseParams != null)
            billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
    }

    /**
     * Source of the purchase that ClientSideTokenValidationProcessor verifies; when several
     * subscriptions come back, the last in the list is used.
     */
    Purchase getCachePurchases() {
        Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.SUBS);
        if (purchasesResult != null) {
            List<Purchase> purchases = purchasesResult.getPurchasesList();
            if (purchases != null && purchases.size() > 0) {
                return purchases.get(purchases.size() - 1);
            }
        }
        return null;
    }

    /**
     * Formats epoch milliseconds in UTC with no zone suffix; a non-numeric string throws
     * NumberFormatException from parseLong.
     */
    String renewTimeUTC(String timeStampInmillis) {
        long millis = Long.parseLong(timeStampInmillis);
        SimpleDateFormat writeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        writeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return writeFormat.format(new Date(millis));
    }

    /**
     * The stored purchase-via-CVT flag is overwritten only when no earlier transaction failed, so
     * a retry keeps the route of the failed attempt. The IAP route runs the validity, client
     * token, CVT bot and BC keys processors with rising delays; the CVT route skips the token and
     * bot steps.
     */
    public void startChain(Context context, int message, boolean isPurchaseViaCVT) {

        SubsProcessor processor = null;
        if (!SubsBaseProcessor.getAnyPreviousFailedTransaction())
            SubsBaseProcessor.setIsPurchaseViaCVT(isPurchaseViaCVT);
        // Every exception from building or starting the chain is swallowed here, so the caller
        // gets no failure signal.
        try {
            if (!SubsBaseProcessor.isPurchaseViaCVT()) {
                processor = new SubsProcessor.Builder()
                        .setBCValidityProcessor(new SubsBCAndTokenValidityProcessor(1000))
                        .setClientTokenValidationProcessor(new ClientSideTokenValidationProcessor(2000))
                        .setCVTBotProcessor(new SubsCVTBotProcessor(3000))
                        .setBCKeysProcessor(new SubsUpdateBCKeysProcessor(4500))
                        .setAppContext(context)
                        .anyFailedOrAutoRenewTransaction(true)
                        .build();
            } else {
                processor = new SubsProcessor.Builder()
                        .setBCValidityProcessor(new SubsBCAndTokenValidityProcessor(1000))
                        .setBCKeysProcessor(new SubsUpdateBCKeysProcessor(2500))
                        .setAppContext(context)
                        .anyFailedOrAutoRenewTransaction(true)
                        .build();
            }


            if (processor != null) {
                EventBus.getDefault().post(new Events.UpdateProgressViewEvent(message, 0, true));
                processor.start();
            }

        } catch (Exception ex) {
            Timber.v("IAP_ already in progress");
        }

    }

    /**
     * Throws NullPointerException if initBillingClient has not run, because billingClient is still
     * null.
     */
    public boolean isConnected() {
        return billingClient.isReady();
    }

    public void querySubsSKUsAsync(SkuDetailsResponseListener skuDetailsResponseListener) {
        List<String> skuList = new ArrayList<>();
        skuList.add("3months");
        skuList.add("6months");
        skuList.add("12months");
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS);
        billingClient.querySkuDetailsAsync(params.build(), skuDetailsResponseListener);
    }

    public void buySubscription(Activity activity, SkuDetails skuDetails) {
        BillingFlowParams billingFlowParams;
        int responseCode;

        billingFlowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetails)
                .build();
        // Only the launch result is checked here; the purchase result arrives later through
        // onPurchasesUpdated.
        responseCode = billingClient.launchBillingFlow(activity, billingFlowParams).getResponseCode();
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            Timber.v("IAP_ Started process to buy : " + skuDetails.getDescription());
        } else {
            Timber.v("IAP_ Failed to initiate billing flow responseCode : " + responseCode);
        }
    }

    /**
     * Clears the recharge_viaCVT flag read by setAutoRenewalPref, so that method then takes its
     * IAP branch.
     */
    public void setPreferenceAfterTransactionCompleted(Context context) {
        cryptoPreference.getInstance(context).setBoolPref("recharge_viaCVT", false);
    }

    public void unregisterListener() {
        listener = null;
    }

    /**
     * Returns the input unchanged when it is one of the four subscription plan IDs (for example 4
     * gives 4); anything else, including PREMIUM_ACCOUNT's 0, gives -1.
     */
    public int getCVTPlanID(int planIDCloud) {
        if (planIDCloud == InAppPurchasePlansEnum.planID.MONTHLY_SUBS.toInt())
            return InAppPurchasePlansEnum.planID.MONTHLY_SUBS.toInt();
        else if (planIDCloud == InAppPurchasePlansEnum.planID.QUARTERLY_SUBS.toInt())
            return InAppPurchasePlansEnum.planID.QUARTERLY_SUBS.toInt();
        else if (planIDCloud == InAppPurchasePlansEnum.planID.HALF_YEARLY_SUBS.toInt())
            return InAppPurchasePlansEnum.planID.HALF_YEARLY_SUBS.toInt();
        else if (planIDCloud == InAppPurchasePlansEnum.planID.YEARLY_SUBS.toInt()) {
            return InAppPurchasePlansEnum.planID.YEARLY_SUBS.toInt();
        }
        return -1;
    }

    /**
     * Sets one of two separate flags and never clears the other, so both can end up true after
     * calls made with different recharge_viaCVT values.
     */
    public void setAutoRenewalPref(Context context) {
        boolean recharge_via_cvt = cryptoPreference.getInstance(context).getBoolPref("recharge_viaCVT", false);
        if (!recharge_via_cvt) {
            CVPreferenceStore.getInstance(context).setBoolPref("auto_renew_via_iap", true);
            Timber.v("IAP_ auto renew via IAP");
        } else {
            CVPreferenceStore.getInstance(context).setBoolPref("auto_renew_via_cvt", true);
            Timber.v("IAP_ auto renew via CVT");
        }
    }

    /**
     * Implemented by the object passed to setListener; it is called only with true, after a
     * successful billing setup.
     */
    public interface InAppPurchaseListener {
        void isBillingClientConnect(boolean isConnected);
    }


    public interface IGetActivePlanIDListener {
        void onResponse(int planID);
    }
}
