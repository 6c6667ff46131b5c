/*
 * Groups the callback interfaces that receive the results of blockchain lookups. Each declares one
 * onResult method, whose parameter order must match the order in which BlockchainRpc's tasks fill
 * their result lists.
 */
package com.mimero.crypviser.cvcore.blockchain.rpc;

public class BlockchainRpcListener {
    public interface accountByName{
        void onResult(String strAccountName, boolean isAccount, boolean isContact);
    }

    public interface accountBC{
        void onResult(String strAccountName, boolean isAccount);
    }

    public interface checkLoginBC{
        /**
         * error carries a BCConstants.BlockchainError value; BlockchainRpc sets success only when
         * that value equals Success.
         */
        void onResult(String strAccount, boolean success, String strKeyExpiration, String strBlockchainTime, int error);
    }

    public interface cvtInfo{
        void onResult(float amount, float rate);
    }

    public interface AccountID{
        void onResult( boolean success, String accId);
    }

    public interface CurrentSubscriptionDetails{
        void onResult(boolean success, String subscriptionDetails);
    }
}
