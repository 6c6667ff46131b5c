/*
 * Runs on its own thread to extend the cached wallet transaction history and post referral reward
 * totals. It loads the cached list from CVPreferenceStore and asks BlockchainClient for
 * transactions starting at the cached count. New and cached entries are combined, and the combined
 * list is scanned for reward credits. A ShowPieChartEvent carrying the count of distinct rewarded
 * entries and the summed amount is then posted on EventBus. Nothing is posted when the fetch
 * returns null or both lists are empty.
 */
package com.mimero.crypviser.ui.asynctask;

import android.content.Context;

import com.mimero.crypviser.AccountTransaction;
import com.mimero.crypviser.Utils.CVPreferenceStore;
import com.mimero.crypviser.Utils.Utils;
import com.mimero.crypviser.cvcore.blockchain.BlockchainClient;
import com.mimero.crypviser.firebase.FirebaseHelper;
import com.mimero.crypviser.model.Reg;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

public class PaidUserAndTotalCVTRewarded extends Thread {

    private WeakReference<Context> mContext;

    public PaidUserAndTotalCVTRewarded(WeakReference<Context> context) {
        mContext = context;
    }

    @Override
    public void run() {
        Timber.v("Referral_ PaidUserAndTotalCVTRewarded++ run()");
        List<AccountTransaction> dataList = (List<AccountTransaction>) CVPreferenceStore.getInstance(mContext.get()).getSerializableList("account_transaction_wallet_history");
        int blockNumber = 0;
        // The cached count is the block number to fetch from; for example, 12 cached transactions
        // request history from 12, and an empty or missing cache requests from 0.
        if (dataList!=null && dataList.size() > 0)
            blockNumber = dataList.size();

        ArrayList<AccountTransaction> transaction =   BlockchainClient.getInstance().getAccountTransactionHistorySync(Reg.accName, Reg.adminPrivateKey, blockNumber).accountTransactions;
        if (transaction != null && transaction.size() > 0) {
            if (dataList != null) {
                // Fetched entries come first and cached ones follow; only this non-empty case
                // writes the merged list back to the store.
                transaction.addAll(dataList);
                Timber.v("New List " + transaction.size());
            }
            CVPreferenceStore.getInstance(mContext.get()).setSerializableList("account_transaction_wallet_history",transaction);
        } else if (transaction != null && dataList != null) {
            transaction.addAll(dataList);
        }

        List<String> reward_name = new ArrayList<>();
        // Count distinct rewarded referrals and sum their reward amounts
        if (transaction != null && transaction.size() > 0) {
            float total_reward_amount = 0;
            int count_of_mobile_number = 0;
            for (int i = 0; i < transaction.size(); i++) {
                float reward = Utils.parseFloat(transaction.get(i).getAmount());
                // Only messages containing the reward marker with a positive amount count, and the
                // text after "Reward credited for " is the key used to find distinct entries.
                if (transaction.get(i).getMessage().contains("Reward credited for") && reward > 0) {
                    String[] mobile_number = transaction.get(i).getMessage().split("Reward credited for ");
                    boolean flag = false;
                    if (!(reward_name.isEmpty())) {
                        for (int j = 0; j < reward_name.size(); j++) {
                            if (reward_name.get(j).equals(mobile_number[1])) {
                                flag = true;
                                break;
                            }
                        }
                        if (!flag) {
                            count_of_mobile_number += 1;
                            reward_name.add(mobile_number[1]);
                        }
                    } else {
                        count_of_mobile_number += 1;
                        reward_name.add(mobile_number[1]);
                    }
                    // The amount is added for every matching transaction, duplicates included,
                    // while the count rises only for a new key; for example, credits of 2.0 and
                    // 3.0 for the same key give count 1 and total 5.0.
                    total_reward_amount += reward;
                }
            }
            Timber.v("Referral_ posting ShowPieChartEvent");
            EventBus.getDefault().post(new FirebaseHelper.ShowPieChartEvent(count_of_mobile_number , total_reward_amount));
        }
    }
}
