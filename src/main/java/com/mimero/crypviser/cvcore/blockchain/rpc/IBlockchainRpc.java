package com.mimero.crypviser.cvcore.blockchain.rpc;

import android.support.annotation.MainThread;
import android.support.annotation.WorkerThread;

import com.mimero.crypviser.cvcore.eventbus.Events;
import com.mimero.crypviser.cvcore.subscription.InAppPurchaseHelper;

import java.util.List;

public interface IBlockchainRpc {
    /**
     * check if name account already exists in the blockchain and/or in the contacts list
     * @param strAccountName
     * @param listener
     */
    void getAccountByName(String strAccountName, BlockchainRpcListener.accountByName listener);
    /**
     * True only for an exact name match on the chain; any failure reports false.
     */
    void isAccountBC(String strAccountName, BlockchainRpcListener.accountBC listener);
    /**
     * Runs on the thread pool executor. error carries a BCConstants.BlockchainError value.
     */
    void checkLogin(String strAccountName, String wifKey, BlockchainRpcListener.checkLoginBC listener);
    /**
     * Each value is 0 when its request failed.
     */
    void getSubscriptionsAndRate(BlockchainRpcListener.cvtInfo listener);

    /**
     * Get the price (in CVT) for a month by calling get_global_properties block-chain function
     * @return Price for a month
     */
    float getPrice();

    /**
     * Get the monthly prices (in CVT) of all subscription packs by calling get_global_properties block-chain function
     * @return List of subscriptions prices
     */
    List<Float> getSubscription();

    /**
     * Get the price (in EUR) for 1 CVT by calling list_assets blockchain function
     */
    float getRate();

    /**
     * Get the blockchain time by calling get_dynamic_global_properties block-chain function
     */
    String getBlockchainTime();

    @WorkerThread
    String getAccountIDSync(String accountName);

    /**
     * Returns an empty string on any failure.
     */
    @WorkerThread
    String getCurrentSubscriptionDetailsSync(String accId);

    /**
     * Starts its own thread. The listener runs on that thread with -1 when no plan id could be
     * read.
     */
    @MainThread
    void getActivePlanIdAsync(String accountName, InAppPurchaseHelper.IGetActivePlanIDListener listener);

    @WorkerThread
    Events.GetAccountActivationAndPlanID getAccountActivationAndPlanIDSync(String accountName, String wifKey);
}
