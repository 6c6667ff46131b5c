/*
 * Observes process-wide lifecycle events to track whether the app is in the background and to
 * refresh state when it comes back. On start it clears the flag, updates the stored current time,
 * reloads plan, trial and price data into the blockchain cache, and triggers pending or renewing
 * subscriptions. On stop it sets the flag and announces it by local broadcast. setContext has to
 * be called before the first event, since every handler passes mContext on.
 */
package com.mimero.crypviser.cvcore.ProcessLifeCycle;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.mimero.crypviser.Utils.Utils;
import com.mimero.crypviser.cvcore.subscription.InAppPurchaseHelper;
import com.mimero.crypviser.data.BlockchainCache;

public class ApplicationOwner implements LifecycleObserver {

     private static ApplicationOwner applicationOwner;
     private boolean isHomeKeyPressed = false;
     /**
      * Used by both lifecycle handlers and by the billing callback registered in
      * updatePendingSubscription.
      */
     private Context mContext;

    private ApplicationOwner() {

    }

    public static synchronized ApplicationOwner getInstance() {

         if(applicationOwner == null) {
              applicationOwner = new ApplicationOwner();
          }

         return applicationOwner;
     }


    public boolean isHomeKeyPressed () {
        return isHomeKeyPressed;
    }

    public void setHomeKeyPressed (boolean isHomeKeyPressed) {
        this.isHomeKeyPressed = isHomeKeyPressed;
    }

    public void setContext(Context ctx){
        mContext = ctx;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public final void onStartApplication(){
        setHomeKeyPressed(false);
        Utils.updateCurrentTime(mContext);

        updateBlockchainCache();
        updatePendingSubscription();
    }

    private  void updateBlockchainCache(){
        BlockchainCache.getInstance().setBCPlanIDAndFreeTrial();
        BlockchainCache.getInstance().setPriceListFromBlockchain();
    }

    private  void updatePendingSubscription() {
        // When billing is not connected yet, the subscription work waits for the listener
        // callback, which unregisters itself so the work runs once.
        if(InAppPurchaseHelper.getInstance().isConnected()){
            Utils.startPendingOrRenewSubscription(mContext);
        }else {
            InAppPurchaseHelper.getInstance().setListener((billingResponse) -> {
                Utils.startPendingOrRenewSubscription(mContext);
                InAppPurchaseHelper.getInstance().unregisterListener();
            });
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public final void onStopApplication(){
        setHomeKeyPressed(true);
        sendHomeKeyPressedBroadcastReceiver();
    }

     private  void sendHomeKeyPressedBroadcastReceiver() {
        Intent intent = new Intent("homekeypressed");
        intent.putExtra("ishomekeypressed", true);
        // Local receivers registered for "homekeypressed" get the extra set to true on every stop.
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

}
