/*
 * Lazily created singleton that writes an account's public key and subscription plan to the
 * blockchain through BlockchainClient, authorised with the admin key from Reg.
 */
package com.mimero.crypviser.cvcore.xmpp;

import com.mimero.crypviser.BCConstants;
import com.mimero.crypviser.BlockchainImpl;
import com.mimero.crypviser.cvcore.BuildConfig;
import com.mimero.crypviser.cvcore.blockchain.BlockchainClient;
import com.mimero.crypviser.model.Reg;

import timber.log.Timber;

public class BlockchainRegistrar {

    private static BlockchainRegistrar mInstance;

    private BlockchainRegistrar() {}

    public static synchronized BlockchainRegistrar getInstance() {
        if (mInstance == null)
            mInstance = new BlockchainRegistrar();
        return mInstance;
    }

    /**
     * Returns the error code of the last attempt. Example: if the first attempt gives
     * CONNECTION_ERROR, the peers are reset to the registration server; if the second then
     * succeeds, the loop breaks and Success is returned. Any other first error is retried without
     * a reset, and a second failure returns that code.
     */
    public int updPublicKey(String accName, String subscription, String publicKey, int nPlanId) {
        Timber.d("updPublicKey ++");

        int nError = 0;

        // One retry; on a connection error the initial peers are reset first
        for(int i = 0; i < 2; i++) {
            nError = BlockchainClient.getInstance().subscribeAccountSync(accName, publicKey, nPlanId, subscription, "CVT", Reg.adminPrivateKey).error;
            if(BCConstants.BlockchainError.Success.getValue() == nError) {
                break;
            }

            if( (BCConstants.BlockchainError.CONNECTION_ERROR.getValue() == nError) &&
                    (i == 0) ) {
                BlockchainImpl.setInitialPeers(BuildConfig.BLOCK_CHAIN_REG_SERVER);
            }
        }

        Timber.d("updPublicKey ++");

        return nError;
    }
}
