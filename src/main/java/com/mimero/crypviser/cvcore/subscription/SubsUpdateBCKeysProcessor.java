/*
 * Sits at the end of the subscription chain: it works out a subscription amount for the selected
 * plan and applies it through SubscriptionUtils.updateSubscription. executeRequest posts a
 * progress event carrying the configured delay. It then prices the plan from BlockchainCache, or
 * from BlockchainRpc when the cache is not complete, waits, and checks the account balance.
 * Outcomes are reported through requestCompleted and through AccountSubscribedEvent posts on the
 * EventBus. Whenever a price list is found, the call blocks for at least six seconds.
 */
package com.mimero.crypviser.cvcore.subscription;

import android.content.Context;

import com.mimero.crypviser.Utils.Utils;
import com.mimero.crypviser.cvcore.R;
import com.mimero.crypviser.cvcore.blockchain.BlockchainClient;
import com.mimero.crypviser.cvcore.blockchain.rpc.BlockchainRpc;
import com.mimero.crypviser.cvcore.eventbus.Events;
import com.mimero.crypviser.cvcore.protobuf.GenericMessage;
import com.mimero.crypviser.cvcore.xmpp.SubscriptionUtils;
import com.mimero.crypviser.data.BlockchainCache;
import com.mimero.crypviser.model.Reg;

import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

public class SubsUpdateBCKeysProcessor extends SubsBaseProcessor {

    /**
     * Used only in the progress event; it stays zero when the no-argument constructor is used.
     */
    private long delay;
    /**
     * Set from outside before the request runs; a null message does not block the update (see
     * canUpdateBCKeys).
     */
    private GenericMessage genericMessage;

    public SubsUpdateBCKeysProcessor(long delay){
        this.delay = delay;
    }

    public SubsUpdateBCKeysProcessor(){
    }

    public void setGenericMessage(GenericMessage genericMessage){
        this.genericMessage = genericMessage;
    }

    @Override
    public void executeRequest() {
        Timber.v("IAP_ SubsUpdateBCKeyProcessor process Request ++ ");
        EventBus.getDefault().post(new Events.UpdateProgressViewEvent(R.string.renewing_subscription, delay, false));
        // An interrupt during either sleep skips the rest of applyRechargeCommand; the stack trace
        // is printed and execution continues with the call below.
        try {
            applyRechargeCommand(genericMessage,getContext());
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        requestCompleted(false);
    }

    /**
     * With no context, a message for another request or an empty price list, it completes with
     * true and posts subsBCError. Otherwise it completes with the updateSubscription result. If
     * the balance stays below 10, it completes with false and posts subsInsufficientCVTBalance.
     */
    private void applyRechargeCommand(GenericMessage genericMessage,Context context) throws InterruptedException {

        Timber.v("IAP_ apply Recharge command ");
        if(context != null  && canUpdateBCKeys(genericMessage)) {

            List<Float> allPriceList;
            float ccRate;
            BlockchainCache bcCache = BlockchainCache.getInstance();
            if (bcCache.isCompleted()) {
                allPriceList = bcCache.getAllPriceList();
                ccRate = bcCache.getRate();
                Timber.v("IAP_  getting allPriceList and rate from local cache");
            } else {
                allPriceList = BlockchainRpc.getInstance().getSubscription();
                ccRate = BlockchainRpc.getInstance().getRate();
                Timber.v("IAP_  fetching allPriceList and rate from blockchain");
            }
            // The price is the list entry at the plan's index, divided by the rate, times the
            // plan's month count, capped at 10 per month. Example: an entry of 2.0 at a rate of
            // 0.5 gives 4.0; a quarterly plan makes that 12.0, under the 30 cap. Any unmatched
            // plan ID is priced as monthly.
            if (allPriceList.size() > 0) {
                float bcPrice;
                if (getUserSelectedPlanID() == InAppPurchasePlansEnum.planID.QUARTERLY_SUBS.toInt()) {
                    bcPrice = (allPriceList.get(InAppPurchasePlansEnum.planIndex.QUARTERLY_SUBS.toInt())
                            / ccRate);
                    bcPrice *= 3;
                    if (bcPrice > 30)
                        bcPrice = 30;
                } else if (getUserSelectedPlanID() == InAppPurchasePlansEnum.planID.HALF_YEARLY_SUBS.toInt()) {
                    bcPrice = (allPriceList.get(InAppPurchasePlansEnum.planIndex.HALF_YEARLY_SUBS.toInt())
                            / ccRate);
                    bcPrice *= 6;
                    if (bcPrice > 60)
                        bcPrice = 60;
                } else if (getUserSelectedPlanID() == InAppPurchasePlansEnum.planID.YEARLY_SUBS.toInt()) {
                    bcPrice = (allPriceList.get(InAppPurchasePlansEnum.planIndex.YEARLY_SUBS.toInt())
                            / ccRate);
                    bcPrice *= 12;
                    if (bcPrice > 120)
                        bcPrice = 120;
                } else {
                    bcPrice = (allPriceList.get(InAppPurchasePlansEnum.planIndex.MONTHLY_SUBS.toInt())
                            / ccRate);
                    if (bcPrice > 10)
                        bcPrice = 10;
                }
                // Locale.US keeps a dot as the decimal separator on any device locale; with five
                // decimals, 12.0 becomes "12.00000".
                String subscriptionAmount = String.format(Locale.US, "%.5f", bcPrice);
                // The balance is read once after six seconds and, if it is under 10, once more
                // after another six, so this path blocks for 6 to 12 seconds before
                // updateSubscription runs.
                Thread.sleep(6000);
                if (Utils.parseFloat(BlockchainClient.getInstance().
                        getAccountBalanceSync(Reg.accName).
                        accountBalance) >= 10) {
                    Timber.v("IAP_ update subscription amount is " + subscriptionAmount);
                    boolean rechargeStatus;
                    rechargeStatus = SubscriptionUtils.updateSubscription(subscriptionAmount,context,getUserSelectedPlanID());
                    requestCompleted(rechargeStatus);
                } else {
                    // check the balance once more after a further wait
                    Thread.sleep(6000);
                    if (Utils.parseFloat(BlockchainClient.getInstance().
                            getAccountBalanceSync(Reg.accName).
                            accountBalance) >= 10) {
                        requestCompleted(SubscriptionUtils.updateSubscription(subscriptionAmount,context,getUserSelectedPlanID()));
                    } else {
                        requestCompleted(false);
                        Timber.v("IAP_ Insufficiently balance");
                        EventBus.getDefault().post(new Events.AccountSubscribedEvent(ISubsProcessor.SubsResult.subsInsufficientCVTBalance));
                    }
                }
            } else {
                requestCompleted(true);
                Timber.e("IAP_ applyRechargeCommand allPriceList is 0");
                EventBus.getDefault().post(new Events.AccountSubscribedEvent(ISubsProcessor.SubsResult.subsBCError));
            }
        } else{
                requestCompleted(true);
                Timber.e("IAP_ applyRechargeCommand context OR generic Message is null");
                EventBus.getDefault().post(new Events.AccountSubscribedEvent(ISubsProcessor.SubsResult.subsBCError));
            }
        }

    /**
     * True when there is no message, when the message has no id, or when its id equals the request
     * ID currently marked in progress; only a message tagged for a different request stops the
     * update.
     */
    private boolean canUpdateBCKeys(GenericMessage genericMessage) {
        return genericMessage == null || genericMessage.id == null
                || genericMessage.id.equals(getRequestInProgress());
    }

}
