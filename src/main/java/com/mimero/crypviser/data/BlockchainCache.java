/*
 * Process-wide singleton that caches subscription prices, a rate, and the account's plan ID and
 * free-trial flag, each fetched from BlockchainRpc on a new background thread. Price fetches are
 * limited to one per fifteen minutes after a successful load. Plan lookups run whenever account
 * credentials are set, and again on each reconnect reported by CheckForInternet. Plan results go
 * to listeners as an EventBus BlockchainCacheEvent; the getters return whatever the last
 * background run stored.
 */
package com.mimero.crypviser.data;

import android.support.annotation.MainThread;

import com.mimero.crypviser.Utils.CheckForInternet;
import com.mimero.crypviser.Utils.Utils;
import com.mimero.crypviser.cvcore.blockchain.rpc.BlockchainRpc;
import com.mimero.crypviser.cvcore.eventbus.Events;
import com.mimero.crypviser.model.Reg;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

public class BlockchainCache implements CheckForInternet.IInternetConnectivityChangeListener {

    private static BlockchainCache blockchainCache = null;
    private List<Float> allPriceList = new ArrayList<>();
    private float rate;
    private long previousUpdatedTime = 0;
    private long diffTime = 0;
    private int bcPlanID = -1;
    private boolean isFreeTrial;
    private long requestInProgressForPlanId = -1;

    private BlockchainCache() {
        // Registration happens once, when the singleton is first built; from then on, each
        // reconnect starts a plan lookup.
        CheckForInternet.getInstance().register(this);
    }

    public static synchronized BlockchainCache getInstance() {
        if (blockchainCache == null) {
            blockchainCache = new BlockchainCache();
        }
        return blockchainCache;
    }

    public void setPriceListFromBlockchain() {
        final long time = System.currentTimeMillis();
        // Whole minutes since the last successful price load: 16 minutes 30 seconds after it gives
        // 16, which passes the > 15 check, while exactly 15 minutes gives 15 and does not.
        diffTime = ((time - previousUpdatedTime) / (1000 * 60));

        // A previousUpdatedTime of 0 means no load has succeeded yet, so the fetch runs whatever
        // diffTime is.
        if (previousUpdatedTime == 0 || diffTime > 15) {
            new Thread(() -> {
                Timber.v("IAP_ setPriceListFromBlockchain++");
                allPriceList = BlockchainRpc.getInstance().getSubscription();
                rate = BlockchainRpc.getInstance().getRate();
                // An empty result resets the timestamp to 0 so the next call retries at once, and
                // isCompleted reports false. Otherwise the first success stamps the current time,
                // and a later refresh stamps the time captured before the thread started.
                if (allPriceList.size() <= 0) {
                    previousUpdatedTime = 0;
                    diffTime = Integer.MAX_VALUE;
                } else if (previousUpdatedTime == 0)
                    previousUpdatedTime = System.currentTimeMillis();
                else if (diffTime > 15)
                    previousUpdatedTime = time;
                Timber.v("IAP_ setPriceListFromBlockchain--");
            }).start();
        }
    }

    @MainThread
    public void setBCPlanIDAndFreeTrial() {
        if (Utils.isString(Reg.accName) && Utils.isString(Reg.adminPrivateKey)) {
            new Thread(() -> {
                // Marks a lookup as running with a random value; the -1 set after the event is
                // posted means none is running.
                setRequestInProgressForPlanId(new Random().nextLong());
                Timber.v("IAP_ setBCPlanIDAndFreeTrial++");
                Events.GetAccountActivationAndPlanID getAccountActivationAndPlanID = BlockchainRpc.getInstance().getAccountActivationAndPlanIDSync(Reg.accName, Reg.adminPrivateKey);
                setBcPlanID(getAccountActivationAndPlanID.bcPlanID);
                setFreeTrial(getAccountActivationAndPlanID.isFreeTrial);
                // The event carries the values just stored, plus whether the RPC reported an
                // update, so subscribers need not call the getters.
                EventBus.getDefault().post(new Events.BlockchainCacheEvent(getAccountActivationAndPlanID.isUpdated, bcPlanID, isFreeTrial));
                setRequestInProgressForPlanId(-1);
                Timber.v("IAP_ setBCPlanIDAndFreeTrial--");
            }).start();
        } else {
            Timber.v("IAP_ setBCPlanIDAndFreeTrial AccName and adminPrivateKey == null");
        }
    }

    public List<Float> getAllPriceList() {
        return allPriceList;
    }

    public float getRate() {
        return rate;
    }

    /**
     * True once any price load has succeeded; a later empty load sets it back to false.
     */
    public boolean isCompleted() {
        return previousUpdatedTime > 0;
    }


    public int getBcPlanID() {
        return bcPlanID;
    }

    public void setBcPlanID(int bcPlanID) {
        this.bcPlanID = bcPlanID;
    }

    public boolean isFreeTrial() {
        return isFreeTrial;
    }

    public void setFreeTrial(boolean freeTrial) {
        isFreeTrial = freeTrial;
    }

    @Override
    public void onInternetConnectivityChanged(boolean isConnected, int type) {
        if (isConnected) {
            Timber.v("IAP_ onInternetConnectivityChanged  connected to internet");
            setBCPlanIDAndFreeTrial();
        }
    }

    public long getRequestInProgressForPlanId() {
        return requestInProgressForPlanId;
    }

    public void setRequestInProgressForPlanId(long requestInProgressForPlanId) {
        this.requestInProgressForPlanId = requestInProgressForPlanId;
    }
}
