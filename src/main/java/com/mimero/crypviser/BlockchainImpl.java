/*
 * Static Java entry points into the native blockchain library. The static block loads the library
 * when the class is first initialized, and every method here is a native call. Amounts, balances,
 * history and global properties cross the boundary as strings. Only a few calls return structured
 * Java objects, such as AccountPublicKeyInfo, a list of AccountTransaction or AccountBrainKeys.
 * getLastError returns an int.
 */
package com.mimero.crypviser;

import java.util.ArrayList;

//==============================================================================
public class BlockchainImpl {

    //======================================================================
    static {
        // Runs once, at class initialization. If the library cannot be found, this throws
        // UnsatisfiedLinkError, and later uses of the class then fail with NoClassDefFoundError.
        System.loadLibrary("blockchain-lib");
    }
    //======================================================================

    public static native String stringFromJNI();
    public static native void initialize(String strClientVersion,boolean bUseTestnet);
    public static native void setInitialPeers(String[] strIPList);

    public static native String cvt2eur();

    /**
     * Amounts and amount ids are passed as strings; nothing on the Java side parses or checks
     * them.
     */
    public static native void transfer(String strFromAccount,String strToAccount,String strAmount,String strAmountID);
    public static native void transferMsg(String strFromAccount,String strToAccount,String strAmount,String strAmountID,String strMessage);
    public static native void exchange(String strFromAccount,String strToAccount,String strAmount,String strAmountID);
    public static native void validKey(String strWifPrivKey,String strPubKey);

    /**
     * Passes a base URL and a language id along with the account name.
     */
    public static native void registerAccountWithRegistrarServer(String strAccount,String strBaseURL,String strLanguageID);

    public static native void setAccountPublicKey(String strAccount,String strPublicKey,String strAccountType,String strBrainKey,String strPublicKeyHash);
    public static native AccountPublicKeyInfo getAccountPublicKeyInfo(String strAccount);
    public static native String getAccountPublicKey(String strAccount);

    public static native void isAccount(String strAccount);
    /**
     * The third argument caps how many entries to fetch. The result is a list of
     * AccountTransaction built by the native side.
     */
    public static native ArrayList<AccountTransaction> getAccountTransactionHistory(String strAccount, String strAssetID, int iNumTransactionsToRetrieve);

    /**
     * These three return raw strings; nothing here parses them.
     */
    public static native String getAccountBalance(String strAccount);
    public static native String getTransactionHistory(String strAccount);
    public static native String getGlobalProperties();

    public static native int getLastError();

    public static native AccountBrainKeys getSuggestedBrainKey();

    public static native int unInitialize();

    /**
     * The expiry is given in seconds as an int, together with the new public key, WIF and brain
     * keys and the previous public key.
     */
    public static native void subscribeAccount(String strAccount, String strPublicKey, int timeToExpireInSeconds,String strWif,String strBrain,String OldPublicKey);
    public static native String getKeyExpiration(String strAccount);
    public static native String getKeyExpirationUnsecure(String strAccount);

}
//==============================================================================
