/*
 * Base of a chain of subscription processors. Each processor runs executeRequest on a shared
 * single-thread executor and hands off through moveToNextProcessor. Everything shared between
 * processors is static: the context, activity, request id, token, plan prices, blockchain plan ID
 * and balance, so every instance in a chain sees the same values. The user plan, active plan and
 * purchase mode live in cryptoPreference and are read through appContext, so setContext must run
 * before any of them is used. A request id of -1 means no request is in progress.
 */
package com.mimero.crypviser.cvcore.subscription;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.CallSuper;
import android.util.Log;

import com.mimero.crypviser.cvcore.Executors.SingleThreadExecutor;
import com.mimero.crypviser.cvcore.crypto.cryptoPreference;
import com.mimero.crypviser.cvcore.eventbus.Events;
import com.mimero.crypviser.data.BlockchainCache;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

public abstract class SubsBaseProcessor implements ISubsProcessor {

    private static Context appContext;
    private static WeakReference<Activity> activity;
    /**
     * Mirrored in the stored request_inprogress key by setRequestInProgress.
     */
    private static long requestInProgress = -1L;
    private static SingleThreadExecutor singleThreadExecutor;
    protected static String token;
    protected static boolean isFreeTrial;
    ISubsProcessor nextProcessor;
    static String[] requiredCVT;
    static public boolean isFailedOrAutoRenewTransaction = false;
    /**
     * Seeded from BlockchainCache when the class loads, and overwritten after each successful
     * blockchain fetch.
     */
    static int bcPlanID = BlockchainCache.getInstance().getBcPlanID();
    static String bcBalance;

    public SubsBaseProcessor() {
        // The first processor constructed starts the shared executor; later instances reuse it.
        if (singleThreadExecutor == null) {
            singleThreadExecutor = SingleThreadExecutor.getInstance();
            singleThreadExecutor.start();
        }
    }

    static void setUserSelectedPlanID(int userSelectedPlanID) {
        Timber.v("IAP_ user selected plan ID " + userSelectedPlanID);
        cryptoPreference.getInstance(appContext).setIntPref("planId", userSelectedPlanID);
    }

    public static int getUserSelectedPlanID() {
        // Defaults to plan 2 when nothing is stored.
        int userSelectedPlanID = cryptoPreference.getInstance(appContext).getIntPref("planId", 2);
        Timber.v("IAP_ user selected plan ID " + userSelectedPlanID);
        return userSelectedPlanID;
    }

    public static void setActivePlanID(int userSelectedPlanID) {
        Timber.v("IAP_ active plan ID " + userSelectedPlanID);
        cryptoPreference.getInstance(appContext).setIntPref("active_plan_Id", userSelectedPlanID);
    }

    public static int getActivePlanID() {
        // Returns -1 when no active plan is stored.
        int userSelectedPlanID = cryptoPreference.getInstance(appContext).getIntPref("active_plan_Id", -1);
        Timber.v("IAP_ user selected plan ID " + userSelectedPlanID);
        return userSelectedPlanID;
    }

    static void setIsPurchaseViaCVT(boolean isPurchaseViaCVT) {
        Timber.v("IAP_ isPurchase via CVT " + isPurchaseViaCVT);
        cryptoPreference.getInstance(appContext).setBoolPref("recharge_viaCVT", isPurchaseViaCVT);
    }

    public static boolean isPurchaseViaCVT() {
        boolean isPurchaseViaCVT = cryptoPreference.getInstance(appContext).getBoolPref("recharge_viaCVT", false);
        Timber.v("IAP_ isPurchase via CVT " + isPurchaseViaCVT);
        return isPurchaseViaCVT;
    }

    public static void setContext(Context context) {
        appContext = context;
    }

    static synchronized void setRequestInProgress(long requestInProgress) {
        Timber.e("Subs Request started processing request id: " + requestInProgress);
        SubsBaseProcessor.requestInProgress = requestInProgress;
        // Also stored, so getAnyPreviousFailedTransaction can still see the id after a successful
        // completion clears the in-memory value.
        cryptoPreference.getInstance(appContext).setLongPref("request_inprogress", requestInProgress);
    }

    public static boolean getAnyPreviousFailedTransaction() {

        boolean isAnyFailedTransaction;

        try {
            // Any stored id other than -1 counts as a pending transaction; if reading the key as a
            // long throws, the same key is read as a boolean instead.
            isAnyFailedTransaction = (cryptoPreference.getInstance(appContext).getLongPref("request_inprogress", -1L) != -1L);
        }
        catch (Exception e) {
            isAnyFailedTransaction = cryptoPreference.getInstance(appContext).getBoolPref("request_inprogress", false);
        }

        Timber.v("IAP isAnyFailed Transaction " + isAnyFailedTransaction);
        return isAnyFailedTransaction;
    }

    static boolean isAnyRequestInProgress() {
        // Checks only the in-memory id, not the stored copy.
        return -1L != requestInProgress;
    }

    public static long getRequestInProgress() {
        return requestInProgress;
    }

    public static void setActivity(WeakReference<Activity> activity) {
        SubsBaseProcessor.activity = activity;
    }

    public static Activity getActivity() {
        // Requires setActivity to have been called first; returns null once the referenced
        // activity has been collected.
        return activity.get();
    }

    @CallSuper
    @Override
    public void processRequest() {
        // executeRequest always runs on the executor thread rather than the caller's; if the
        // executor is null, the request is only logged and nothing runs.
        if (null != singleThreadExecutor) {
            singleThreadExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    executeRequest();
                }
            });
        } else {
            Log.e(getClass().getSimpleName(), "IAP- singleThreadExecutor is null");
        }
    }

    @Override
    public void initializeProcessor() {

    }

    protected abstract void executeRequest();

    @Override
    public void setNextProcessor(ISubsProcessor next) {
        nextProcessor = next;
    }

    void moveToNextProcessor() {
        // A missing next processor ends the request with subsChainSetupError, so a processor
        // placed last in a chain must not call this.
        if (null != nextProcessor) {
            nextProcessor.processRequest();
        } else {
            requestCompleted(false);
            EventBus.getDefault().post(new Events.AccountSubscribedEvent(SubsResult.subsChainSetupError));
        }
    }

    /**
     * Always clears the in-memory id. The stored id is cleared only on failure, so after a success
     * getAnyPreviousFailedTransaction still reports it.
     */
    static synchronized void requestCompleted(boolean success) {
        Timber.e("Subs Request completed processing request id: " + requestInProgress);
        requestInProgress = -1L;
        if (!success) {
            cryptoPreference.getInstance(appContext).setLongPref("request_inprogress", -1L);
        }
    }

    protected Context getContext() {
        return appContext;
    }


}
