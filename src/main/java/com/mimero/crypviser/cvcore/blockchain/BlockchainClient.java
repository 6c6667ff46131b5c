/*
 * Wraps a set of static blockchain calls in BlockchainImpl behind a lazily created object that
 * implements IBlockchainInterface. Nearly every Sync method takes the fair _lock, calls start() to
 * initialize the backend on first use, makes one backend call, reads the outcome through
 * BlockchainImpl.getLastError, and returns both in a BCEvents object; when start() fails, the code
 * is INITIALIZATION_ERROR. The Async methods build an inner BCBaseTask and call execute(). Most
 * task run() methods try the call up to twice, resetting the initial peers to
 * BuildConfig.BLOCK_CHAIN_SERVER after a first CONNECTION_ERROR, and then post the event on the
 * default EventBus. The shared state is the _bIsInitialized flag, managed by init, start and stop;
 * init should run before the first start because start reads the server and debug values that init
 * stores.
 */
package com.mimero.crypviser.cvcore.blockchain;

import com.mimero.crypviser.AccountBrainKeys;
import com.mimero.crypviser.AccountPublicKeyInfo;
import com.mimero.crypviser.AccountTransaction;
import com.mimero.crypviser.BCConstants;
import com.mimero.crypviser.BlockchainImpl;
import com.mimero.crypviser.Utils.Utils;
import com.mimero.crypviser.cvcore.BuildConfig;
import com.mimero.crypviser.cvcore.abc.ABCProtocol;
import com.mimero.crypviser.cvcore.protobuf.GenericMessage;
import com.mimero.crypviser.cvcore.xmpp.XmppConnectionManager;
import com.mimero.crypviser.database.model.Contact;
import com.mimero.crypviser.database.wrapper.DBContactUtils;

import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

public class BlockchainClient implements IBlockchainInterface {

    /**
     * Holds the shared client. getInstance fills it on its first call, and it is typed as the
     * interface, so callers reach only the IBlockchainInterface methods.
     */
    private static IBlockchainInterface blockchainInterface = null;
    /**
     * Set to true only when start() sees Success after BlockchainImpl.initialize, and cleared by
     * stop(). The operations below read it indirectly through start() rather than checking it
     * themselves.
     */
    private boolean _bIsInitialized = false;
    /**
     * Passed to BlockchainImpl.initialize by start(). It keeps its initial value until init stores
     * the caller's server.
     */
    private String _strBlockchainServer = "";
    /**
     * Passed to BlockchainImpl.initialize together with the server; init sets it.
     */
    private boolean _bIsDebug = false;

    /**
     * Fair lock (the true argument grants it to waiting threads in arrival order). The Sync
     * methods and the tasks share it, so that a backend call and the getLastError read that
     * follows it are not interleaved with another thread's call.
     */
    private ReentrantLock _lock = new ReentrantLock(true);

    /**
     * Returns the shared client and creates it on the first call; later calls return the same
     * object.
     */
    public static IBlockchainInterface getInstance() {
        if (blockchainInterface == null)
            blockchainInterface = new BlockchainClient();
        return blockchainInterface;
    }

    /**
     * Only stores the values. They take effect at the next start() that runs while not
     * initialized, so calling init after a successful start changes nothing until stop() is called
     * and the backend is started again.
     */
    @Override
    public void init(String strBlockchainServer, boolean bIsDebug) {
        _strBlockchainServer = strBlockchainServer;
        _bIsDebug = bIsDebug;
    }

    /**
     * Can be called repeatedly. Once initialized, it returns true without touching the backend;
     * otherwise it calls initialize and sets the flag only on Success. A failed attempt is
     * therefore retried on the next call. Example: the first call fails and returns false, each
     * operation then reports INITIALIZATION_ERROR, and a later operation calls initialize again.
     */
    public boolean start() {
        if (_bIsInitialized == false) {
            BlockchainImpl.initialize(_strBlockchainServer, _bIsDebug);
            // The outcome of initialize is judged by the error code read right after it, not by a
            // return value.
            int iError = BlockchainImpl.getLastError();
            if (BCConstants.BlockchainError.Success.getValue() == iError)
                _bIsInitialized = true;
        }
        return _bIsInitialized;
    }

    @Override
    public void setInitialPeers(String[] initialPeers) {

    }

    /**
     * Uninitializes whether or not start had succeeded, and clears the flag. The next operation
     * will therefore run initialize again with the stored server and debug values.
     */
    @Override
    public void stop() {
        BlockchainImpl.unInitialize();
        _bIsInitialized = false;
    }

    @Override
    public boolean isInitialized() {
        return _bIsInitialized;
    }

    @Override
    public void getSuggestedBrainKeyAsyc() {

    }

    @Override
    public BCEvents.GetSuggestedBrainKeyEvent getSuggestedBrainKey() {

        AccountBrainKeys accountBrainKeys = null;
        int iError;
        // The lock is taken before start(), so initialization and the backend call happen under a
        // single hold of the lock.
        _lock.lock();
        if (true == start()) {
            // The keys come back as the return value, and the status is read separately right
            // after.
            accountBrainKeys = BlockchainImpl.getSuggestedBrainKey();
            iError = BlockchainImpl.getLastError();
        } else {
            // When start fails, the backend is not called and accountBrainKeys stays null.
            iError = BCConstants.BlockchainError.INITIALIZATION_ERROR.getValue();
        }
        BCEvents.GetSuggestedBrainKeyEvent event = new BCEvents.GetSuggestedBrainKeyEvent(accountBrainKeys, iError);
        // Released only after the event is built; the event holds only locals, so nothing in it
        // depends on the lock.
        _lock.unlock();
        return event;
    }

    @Override
    public BCEvents.GetSuggestedBrainKeyEvent getSuggestedBrainKeySync() {
        AccountBrainKeys accountBrainKeys = null;
        int iError;
        _lock.lock();
        if (true == start()) {
            accountBrainKeys = BlockchainImpl.getSuggestedBrainKey();
            iError = BlockchainImpl.getLastError();
        } else {
            iError = BCConstants.BlockchainError.INITIALIZATION_ERROR.getValue();
        }
        BCEvents.GetSuggestedBrainKeyEvent event = new BCEvents.GetSuggestedBrainKeyEvent(accountBrainKeys, iError);
        _lock.unlock();
        return event;
    }


    @Override
    public void isAccountAsync(String strAccountName) {

    }

    @Override
    public BCEvents.IsAccountEvent isAccountSync(String strAccountName) {
        int iError;
        _lock.lock();
        if (true == start()) {
            // Only the error code recorded after this call reaches the event.
            BlockchainImpl.isAccount(strAccountName);
            iError = BlockchainImpl.getLastError();
        } else {
            iError = BCConstants.BlockchainError.INITIALIZATION_ERROR.getValue();
        }
        BCEvents.IsAccountEvent event = new BCEvents.IsAccountEvent(iError);
        _lock.unlock();
        return event;
    }

    @Override
    public void checkAccountAvailabilityAsync(String strAccountName) {
        new AccountAvailableTask(strAccountName).execute();
    }

    @Override
    public boolean checkAccountAvailabilitySync(String strAccountName) {
        _lock.lock();
        String strPublicKey = "";
        // Starts at 0 rather than INITIALIZATION_ERROR. When start fails, the empty key alone
        // already makes the result true.
        int iError = 0;
        if (true == start()) {
            strPublicKey = BlockchainImpl.getAccountPublicKey(strAccountName);
            iError = BlockchainImpl.getLastError();
        }

        boolean bIsAccountAvailable = false;

        // Either an absent key or any non-Success code counts as available, so a connection
        // failure is reported as an available name.
        if ((strPublicKey == null || strPublicKey.length() <= 0) || (BCConstants.BlockchainError.Success.getValue() != iError)) {
            bIsAccountAvailable = true;
        }

        _lock.unlock();
        return bIsAccountAvailable;
    }

    @Override
    public BCEvents.GetGlobalPropertiesEvent getGlobalPropertiesSync() {
        String strGlobalProperties = "";
        int iError;
        _lock.lock();
        if (true == start()) {
            strGlobalProperties = BlockchainImpl.getGlobalProperties();
            iError = BlockchainImpl.getLastError();
        } else {
            iError = BCConstants.BlockchainError.INITIALIZATION_ERROR.getValue();
        }
        BCEvents.GetGlobalPropertiesEvent event = new BCEvents.GetGlobalPropertiesEvent(strGlobalProperties, iError);
        _lock.unlock();
        return event;
    }

    @Override
    public void registerAccountWithRegistrarServerAsync(String strRegistrarAddress, String strAccountName,
                                                        String strActivePublicKey) {
        new RegisterAccountTask(strRegistrarAddress, strAccountName, strActivePublicKey).execute();
    }

    @Override
    public BCEvents.RegisterAccountEvent registerAccountWithRegistrarServerSync(String strRegistrarAddress,
                                                                                String strAccountName, String strActivePublicKey) {
        int iError;
        _lock.lock();
        if (true == start()) {
            // Nothing is returned from the call; success or failure is known only through
            // getLastError.
            BlockchainImpl.registerAccountWithRegistrarServer(strRegistrarAddress, strAccountName,
                    strActivePublicKey);
            iError = BlockchainImpl.getLastError();
        } else {
            iError = BCConstants.BlockchainError.INITIALIZATION_ERROR.getValue();
        }
        BCEvents.RegisterAccountEvent event = new BCEvents.RegisterAccountEvent(iError);
        _lock.unlock();
        return event;
    }


    @Override
    public void transferAsync(String strFromAccount, String strToAccount, String strAmount, String strMessage,
                              String strWifKey) {
        new TransferTask(strFromAccount, strToAccount, strAmount, strMessage, strWifKey).execute();
    }

    @Override
    public BCEvents.TransferEvent transferSync(String strFromAccount, String strToAccount, String strAmount,
                                               String strMessage, String strWifKey) {
        int iError;
        _lock.lock();
        if (true == start()) {
            // A null or empty message selects the plain transfer; any other message selects
            // transferMsg. Example: "" calls transfer, while "hi" calls transferMsg with "hi".
            if (strMessage == null || strMessage.isEmpty()) {
                BlockchainImpl.transfer(strFromAccount, strToAccount, strAmount, strWifKey);
            } else {
                BlockchainImpl.transferMsg(strFromAccount, strToAccount, strAmount, strMessage, strWifKey);
            }
            iError = BlockchainImpl.getLastError();
        } else {
            iError = BCConstants.BlockchainError.INITIALIZATION_ERROR.getValue();
        }
        BCEvents.TransferEvent event = new BCEvents.TransferEvent(iError);
        _lock.unlock();
        return event;
    }

    @Override
    public void exchangeAsync(String strFromAccount, String strToAccount, String strAmount, String strWifKey) {
        new ExchangeTask(strFromAccount, strToAccount, strAmount, strWifKey).execute();
    }

    @Override
    public BCEvents.ExchangeEvent exchangeSync(String strFromAccount, String strToAccount, String strAmount,
                                               String strWifKey) {
        int iError;
        _lock.lock();
        if (true == start()) {
            BlockchainImpl.exchange(strFromAccount, strToAccount, strAmount, strWifKey);
            iError = BlockchainImpl.getLastError();
        } else {
            iError = BCConstants.BlockchainError.INITIALIZATION_ERROR.getValue();
        }
        BCEvents.ExchangeEvent event = new BCEvents.ExchangeEvent(iError);
        _lock.unlock();
        return event;
    }

    @Override
    public void setAccountPublicKeyAsync(String strAccountName, String strCrypviserPublicKey,
                                         String strAmount, String strAssetSymbol, String strWifKey) {
        new SetAccountPublicKeyTask(strAccountName, strCrypviserPublicKey, strAmount,
                strAssetSymbol, strWifKey).execute();
    }

    @Override
    public BCEvents.SetAccountPublicKeyEvent setAccountPublicKeySync(String strAccountName, String strCrypviserPublicKey,
                                                                     String strAmount, String strAssetSymbol, String strWifKey) {
        int iError;
        _lock.lock();
        if (true == start()) {
            BlockchainImpl.setAccountPublicKey(strAccountName, strCrypviserPublicKey, strAmount, strAssetSymbol, strWifKey);
            iError = BlockchainImpl.getLastError();
        } else {
            iError = BCConstants.BlockchainError.INITIALIZATION_ERROR.getValue();
        }
        BCEvents.SetAccountPublicKeyEvent event = new BCEvents.SetAccountPublicKeyEvent(iError);
        _lock.unlock();
        return event;
    }

    @Override
    public void subscribeAccountAsync(String strAccountName, String strCrypviserPublicKey, int nPeriod,
                                      String strAmount, String strAssetSymbol, String strWifKey) {

    }

    @Override
    public BCEvents.SubscribeAccountEvent subscribeAccountSync(String strAccountName, String strCrypviserPublicKey,
                                                               int nPeriod, String strAmount, String strAssetSymbol, String strWifKey) {
        int iError;
        _lock.lock();
        if (true == start()) {
            BlockchainImpl.subscribeAccount(strAccountName, strCrypviserPublicKey, nPeriod, strAmount, strAssetSymbol, strWifKey);
            iError = BlockchainImpl.getLastError();
        } else {
            iError = BCConstants.BlockchainError.INITIALIZATION_ERROR.getValue();
        }
        BCEvents.SubscribeAccountEvent event = new BCEvents.SubscribeAccountEvent(iError);
        _lock.unlock();
        return event;
    }


    @Override
    public void getAccountPublicKeyAsync(String strAccountName) {
        new GetAccountPublicKeyTask(strAccountName).execute();
    }

    @Override
    public BCEvents.GetAccountPublicKeyEvent getAccountPublicKeySync(String strAccountName) {
        _lock.lock();
        BCEvents.GetAccountPublicKeyEvent getAccountPublicKeyEvent = getAccountPublicKey(strAccountName);
        _lock.unlock();
        return getAccountPublicKeyEvent;
    }

    @Override
    public BCEvents.GetAccountPublicKeyEvent getAccountPublicKey(String strAccountName) {

        String strPublicKey = "";
        int iError;
        if (true == start()) {
            strPublicKey = BlockchainImpl.getAccountPublicKey(strAccountName);
            iError = BlockchainImpl.getLastError();
            if (BCConstants.BlockchainError.CONNECTION_ERROR.getValue() == iError) {
                // Points the backend back at the build-time server list after a connection
                // failure.
                BlockchainImpl.setInitialPeers(BuildConfig.BLOCK_CHAIN_SERVER);
            }
        } else {
            iError = BCConstants.BlockchainError.INITIALIZATION_ERROR.getValue();
        }
        BCEvents.GetAccountPublicKeyEvent event = new BCEvents.GetAccountPublicKeyEvent(strPublicKey, iError);
        return event;
    }

    @Override
    public void getAccountPublicKeyInfoAsync(String strAccountName) {
        new GetAccountPublicKeyInfoTask(strAccountName).execute();
    }

    @Override
    public BCEvents.GetAccountPublicKeyInfoEvent getAccountPublicKeyInfoSync(String strAccountName) {
        AccountPublicKeyInfo accountPublicKeyInfo = null;
        int iError;
        _lock.lock();
        if (true == start()) {
            accountPublicKeyInfo = BlockchainImpl.getAccountPublicKeyInfo(strAccountName);
            iError = BlockchainImpl.getLastError();
        } else {
            iError = BCConstants.BlockchainError.INITIALIZATION_ERROR.getValue();
        }
        BCEvents.GetAccountPublicKeyInfoEvent event = new BCEvents.GetAccountPublicKeyInfoEvent(accountPublicKeyInfo, iError);
        _lock.unlock();
        return event;
    }

    @Override
    public void abcAccountPublicKey(String strAccountName, ABCProtocol.ABCStart start, GenericMessage proto, String key) {
        new abcAccountPublicKeyTask(strAccountName, start, proto, key).execute();
    }

    @Override
    public void getAccountBalanceAsync(String strAccountName, boolean bIsForNotification) {
        new GetAccountBalanceTask(strAccountName, bIsForNotification).execute();
    }

    @Override
    public BCEvents.GetAccountBalanceEvent getAccountBalanceSync(String strAccountName) {
        _lock.lock();
        String strAmount = "";
        int iError = 0;
        if (true == start()) {
            // Two passes at most: one initial attempt and one retry after a peer reset.
            for (int i = 0; i < 2; i++) {
                strAmount = BlockchainImpl.getAccountBalance(strAccountName);
                iError = BlockchainImpl.getLastError();
                if (BCConstants.BlockchainError.CONNECTION_ERROR.getValue() == iError) {
                    // Peers are reset only after the first attempt, because after the second there
                    // is no attempt left to use them.
                    if (i == 0) BlockchainImpl.setInitialPeers(BuildConfig.BLOCK_CHAIN_SERVER);
                } else {
                    // Logs an empty debug message on the way out of the loop.
                    Timber.d("");
                    break;
                }
            }
        } else {
            iError = BCConstants.BlockchainError.INITIALIZATION_ERROR.getValue();
        }
        BCEvents.GetAccountBalanceEvent event = new BCEvents.GetAccountBalanceEvent(strAmount, iError);
        _lock.unlock();
        return event;
    }

    @Override
    public void getKeyExpirationAsync(String strAccountName) {
        new GetKeyExpirationTask(strAccountName).execute();
    }


    @Override
    public BCEvents.GetKeyExpirationEvent getExpirationKeyUnsecureSync(String strAccountName) {
        _lock.lock();
        String strKeyExpiration = "";
        int iError = 0;
        if (true == start()) {
            for (int i = 0; i < 2; i++) {
                strKeyExpiration = BlockchainImpl.getKeyExpirationUnsecure(strAccountName);
                iError = BlockchainImpl.getLastError();
                if (BCConstants.BlockchainError.CONNECTION_ERROR.getValue() == iError) {
                    if (i == 0) BlockchainImpl.setInitialPeers(BuildConfig.BLOCK_CHAIN_SERVER);
                } else {
                    Timber.d("");
                    break;
                }
            }
        } else {
            iError = BCConstants.BlockchainError.INITIALIZATION_ERROR.getValue();
        }
        _lock.unlock();
        return new BCEvents.GetKeyExpirationEvent(strKeyExpiration, iError);
    }

    @Override
    public BCEvents.GetKeyExpirationEvent getKeyExpirationSync(String strAccountName) {
        _lock.lock();
        String strKeyExpiration = "";
        int iError;
        if (true == start()) {
            strKeyExpiration = BlockchainImpl.getKeyExpiration(strAccountName);
            iError = BlockchainImpl.getLastError();
        } else {
            iError = BCConstants.BlockchainError.INITIALIZATION_ERROR.getValue();
        }
        BCEvents.GetKeyExpirationEvent event = new BCEvents.GetKeyExpirationEvent(strKeyExpiration, iError);
        _lock.unlock();
        return event;
    }

    @Override
    public void getTransactionHistoryAsync(String strAccountName) {
        new GetTransactionHistoryTask(strAccountName).execute();
    }

    @Override
    public BCEvents.GetTransactionHistoryEvent getTransactionHistorySync(String strAccountName) {
        _lock.lock();
        String strTransactionHistory = "";
        int iError;
        if (true == start()) {
            strTransactionHistory = BlockchainImpl.getTransactionHistory(strAccountName);
            iError = BlockchainImpl.getLastError();
        } else {
            iError = BCConstants.BlockchainError.INITIALIZATION_ERROR.getValue();
        }
        BCEvents.GetTransactionHistoryEvent event = new BCEvents.GetTransactionHistoryEvent(strTransactionHistory, iError);
        _lock.unlock();
        return event;
    }

    @Override
    public void getAccountTransactionHistoryAsync(String strAccountName, String strWifKey, int numOfTransactions) {
        new GetAccountTransactionHistoryTask(strAccountName, strWifKey, numOfTransactions).execute();
    }

    @Override
    public BCEvents.GetAccountTransactionHistoryEvent getAccountTransactionHistorySync(String strAccountName,
                                                                                       String strWifKey, int numOfTransactions) {
        ArrayList<AccountTransaction> arrAccountTransactions = null;
        int iError;
        _lock.lock();
        if (true == start()) {
            arrAccountTransactions = BlockchainImpl.getAccountTransactionHistory(strAccountName, strWifKey, numOfTransactions);
            iError = BlockchainImpl.getLastError();
        } else {
            iError = BCConstants.BlockchainError.INITIALIZATION_ERROR.getValue();
        }

        BCEvents.GetAccountTransactionHistoryEvent event = new BCEvents.GetAccountTransactionHistoryEvent(arrAccountTransactions, iError);
        _lock.unlock();
        return event;
    }

    @Override
    public boolean getAccountActivationStatusSync(String strAccountName, String strWifKey, int numOfTransactions) {
        boolean res = true;
        // Here start() runs before the lock is taken. When it fails, the method returns true
        // without any backend call and without locking.
        if (true == start()) {
            _lock.lock();
            for (int i = 0; i < 2; i++) {
                ArrayList<AccountTransaction> arrAccountTransactions = BlockchainImpl.getAccountTransactionHistory(strAccountName, strWifKey, numOfTransactions);
                int iError = BlockchainImpl.getLastError();
                // A null or empty list leaves res unchanged, so no history counts as active.
                if (arrAccountTransactions != null && arrAccountTransactions.size() > 0) {
                    // Removes the final element in place before scanning, so it takes no part in
                    // the scan or in the size-2 index.
                    arrAccountTransactions.remove(arrAccountTransactions.size() - 1);
                    for (int tr = 0; tr < arrAccountTransactions.size(); tr++) {
                        AccountTransaction account = arrAccountTransactions.get(tr);
                        // The size check needs at least two remaining entries so that index size-2
                        // exists. With one entry, a subscription is skipped and res stays true.
                        if (account != null && account.getAccount().equals("monthly subscription") && arrAccountTransactions.size() >= 2) {
                            // a subscription with the same timestamp as the trial entry does not clear the status
                            if (!arrAccountTransactions.get(arrAccountTransactions.size() - 2).getTimeStamp().equals(account.getTimeStamp()))
                                res = false;
                            // Stops at the first subscription entry, whether or not it changed
                            // res.
                            break;
                        }
                    }
                }
                // The retry repeats the whole fetch and scan. A false set during the first attempt
                // is never reset to true.
                if (BCConstants.BlockchainError.CONNECTION_ERROR.getValue() == iError) {
                    if (i == 0) BlockchainImpl.setInitialPeers(BuildConfig.BLOCK_CHAIN_SERVER);
                } else {
                    Timber.d("");
                    break;
                }
            }
            _lock.unlock();
        }
        return res;
    }


    @Override
    public BCEvents.TransferMsgEvent transferMsgAsync(String strFromAccount, String strToAccount, String strAmount,
                                                      String strMessage, String strWifKey) {
        int iError;
        _lock.lock();
        if (true == start()) {
            // Calls transferMsg even when the message is null or empty, unlike transferSync, which
            // falls back to transfer.
            BlockchainImpl.transferMsg(strFromAccount, strToAccount, strAmount, strMessage, strWifKey);
            iError = BlockchainImpl.getLastError();
        } else {
            iError = BCConstants.BlockchainError.INITIALIZATION_ERROR.getValue();
        }
        BCEvents.TransferMsgEvent event = new BCEvents.TransferMsgEvent(iError);
        _lock.unlock();
        return event;
    }

    @Override
    public BCEvents.TransferMsgEvent transferMsgSync(String strFromAccount, String strToAccount, String strAmount,
                                                     String strMessage, String strWifKey) {
        int iError;
        _lock.lock();
        if (true == start()) {
            BlockchainImpl.transferMsg(strFromAccount, strToAccount, strAmount, strMessage, strWifKey);
            iError = BlockchainImpl.getLastError();
        } else {
            iError = BCConstants.BlockchainError.INITIALIZATION_ERROR.getValue();
        }
        BCEvents.TransferMsgEvent event = new BCEvents.TransferMsgEvent(iError);
        _lock.unlock();
        return event;
    }

    @Override
    public void cvt2eurAsync() {
        new GetCVT2EURTask().execute();
    }

    @Override
    public BCEvents.GetCVT2EUREvent cvt2eurSync() {
        String strCvtAmount = "";
        int iError;
        _lock.lock();
        if (true == start()) {
            strCvtAmount = BlockchainImpl.cvt2eur();
            iError = BlockchainImpl.getLastError();
        } else {
            iError = BCConstants.BlockchainError.INITIALIZATION_ERROR.getValue();
        }
        BCEvents.GetCVT2EUREvent event = new BCEvents.GetCVT2EUREvent(strCvtAmount, iError);
        _lock.unlock();
        return event;
    }

    @Override
    public void validKeyAsync(String strAccount, String strKey) {
        new ValidKeyTask(strAccount, strKey).execute();
    }

    @Override
    public BCEvents.ValidKeyEvent validKey(String strAccount, String strKey) {
        _lock.lock();
        // Starts at 0, but is overwritten by the loop or by the INITIALIZATION_ERROR branch before
        // use.
        int iError = 0;
        if (true == start()) {
            for (int i = 0; i < 2; i++) {
                BlockchainImpl.validKey(strAccount, strKey);
                iError = BlockchainImpl.getLastError();
                if (BCConstants.BlockchainError.CONNECTION_ERROR.getValue() == iError) {
                    if (i == 0) BlockchainImpl.setInitialPeers(BuildConfig.BLOCK_CHAIN_SERVER);
                } else {
                    Timber.d("");
                    break;
                }

            }
        } else {
            iError = BCConstants.BlockchainError.INITIALIZATION_ERROR.getValue();
        }
        BCEvents.ValidKeyEvent event = new BCEvents.ValidKeyEvent(iError);
        _lock.unlock();
        return event;

    }


    @Override
    public BCEvents.ValidKeyEvent validKeySync(String strAccount, String strKey) {
        int iError;
        _lock.lock();
        if (true == start()) {
            BlockchainImpl.validKey(strAccount, strKey);
            iError = BlockchainImpl.getLastError();
        } else {
            iError = BCConstants.BlockchainError.INITIALIZATION_ERROR.getValue();
        }
        BCEvents.ValidKeyEvent event = new BCEvents.ValidKeyEvent(iError);
        _lock.unlock();
        return event;
    }

    //region TaskClasses

    private class GetSuggestedBrainKeyTask extends BCBaseTask {
        /**
         * Starts at Success and is overwritten by each attempt or by the start failure, so the
         * posted code reflects the last attempt.
         */
        private int iError = BCConstants.BlockchainError.Success.getValue();

        @Override
        public void run() {
            AccountBrainKeys accountBrainKeys = null;
            if (true == BlockchainClient.this.start()) {
                _lock.lock();
                for (int i = 0; i < 2; i++) {
                    accountBrainKeys = BlockchainImpl.getSuggestedBrainKey();
                    iError = BlockchainImpl.getLastError();
                    if (BCConstants.BlockchainError.CONNECTION_ERROR.getValue() == iError) {
                        if (i == 0) BlockchainImpl.setInitialPeers(BuildConfig.BLOCK_CHAIN_SERVER);
                    } else {
                        Timber.d("");
                        break;
                    }
                }
                _lock.unlock();
            } else {
                iError = BCConstants.BlockchainError.INITIALIZATION_ERROR.getValue();
            }
            // Posts null keys when start failed or the backend returned none.
            EventBus.getDefault().post(new BCEvents.GetSuggestedBrainKeyEvent(accountBrainKeys, iError));
        }

    }

    /**
     * Checks the local contact list first. A contact whose presence is anything but Unsubscribed
     * is reported with isContact true, availability true and a Success code, without any
     * blockchain query. Otherwise it fetches the public key with one retry and marks the name as
     * taken only when a non-empty key arrives with Success.
     */
    private class AccountAvailableTask extends BCBaseTask {

        private int iError = BCConstants.BlockchainError.Success.getValue();
        private String strAccountName;
        /**
         * Starts as true and is cleared only by a successful non-empty key lookup.
         */
        private boolean _bIsAccountAvailable = true;
        /**
         * Set only when a matching contact is found that is not unsubscribed.
         */
        private boolean isContact = false;

        AccountAvailableTask(String strAccountName) {
            this.strAccountName = strAccountName;
        }

        @Override
        public void run() {
            // The lookup key is ABCProtocol.getUser of the name, followed by "@" and the XMPP
            // domain from BuildConfig.
            Contact contact = DBContactUtils.getContactByAccountName(ABCProtocol.getUser(strAccountName) + "@" + BuildConfig.XMPP_Domain);
            if (contact != null && !contact.getPresence().equals(XmppConnectionManager.USER_INVITATIONS_STATUS.Unsubscribed.toString())) {
                isContact = true;
            } else {
                String strPublicKey = "";
                if (true == BlockchainClient.this.start()) {
                    _lock.lock();
                    for (int i = 0; i < 2; i++) {
                        strPublicKey = BlockchainImpl.getAccountPublicKey(strAccountName);
                        iError = BlockchainImpl.getLastError();
                        if (BCConstants.BlockchainError.CONNECTION_ERROR.getValue() == iError) {
                            if (i == 0) BlockchainImpl.setInitialPeers(BuildConfig.BLOCK_CHAIN_SERVER);
                        } else {
                            Timber.d("");
                            break;
                        }
                    }
                    _lock.unlock();
                } else {
                    iError = BCConstants.BlockchainError.INITIALIZATION_ERROR.getValue();
                }
                // Example: "" with Success leaves the name available. A non-empty key with
                // CONNECTION_ERROR after both attempts also leaves it available.
                if ((strPublicKey != null && strPublicKey.length() > 0) && (BCConstants.BlockchainError.Success.getValue() == iError)) {
                    _bIsAccountAvailable = false;
                }
            }

            // Also posted for the contact case, where iError keeps its initial Success value.
            EventBus.getDefault().post(new BCEvents.AccountAvailableEvent(_bIsAccountAvailable,
                    isContact, iError));
        }
    }

    /**
     * The class is public, but its constructor is package-private, so
     * registerAccountWithRegistrarServerAsync is the way to run it from outside this package.
     */
    public class RegisterAccountTask extends BCBaseTask {
        private String strRegistrarAddress;
        private String strAccountName;
        private String strActivePublicKey;

        RegisterAccountTask(String strRegistrarAddress, String strAccountName, String strActivePublicKey) {
            this.strRegistrarAddress = strRegistrarAddress;
            this.strAccountName = strAccountName;
            this.strActivePublicKey = strActivePublicKey;
        }

        /**
         * Declared after the constructor, but field initializers run before the constructor body,
         * so it is Success whenever run() starts.
         */
        int iError = BCConstants.BlockchainError.Success.getValue();

        @Override
        public void run() {
            if (true == BlockchainClient.this.start()) {
                _lock.lock();
                for (int i = 0; i < 2; i++) {
                    // After a first CONNECTION_ERROR the same registration request is sent a
                    // second time.
                    BlockchainImpl.registerAccountWithRegistrarServer(strRegistrarAddress, strAccountName,
                            strActivePublicKey);
                    iError = BlockchainImpl.getLastError();
                    if (BCConstants.BlockchainError.CONNECTION_ERROR.getValue() == iError) {
                        if (i == 0) BlockchainImpl.setInitialPeers(BuildConfig.BLOCK_CHAIN_SERVER);
                    } else {
                        Timber.d("");
                        break;
                    }
                }
                _lock.unlock();
            } else {
                iError = BCConstants.BlockchainError.INITIALIZATION_ERROR.getValue();
            }
            EventBus.getDefault().post(new BCEvents.RegisterAccountEvent(iError));
        }
    }

    /**
     * Applies the same null-or-empty message rule as transferSync, and retries once after a first
     * CONNECTION_ERROR.
     */
    private class TransferTask extends BCBaseTask {
        private String strFromAccount;
        private String strToAccount;
        private String strAmount;
        private String strMessage;
        private String strWifKey;
        private int iError = BCConstants.BlockchainError.Success.getValue();

        TransferTask(String strFromAccount, String strToAccount, String strAmount,
                     String strMessage, String strWifKey) {
            this.strFromAccount = strFromAccount;
            this.strToAccount = strToAccount;
            this.strAmount = strAmount;
            this.strMessage = strMessage;
            this.strWifKey = strWifKey;
        }

        @Override
        public void run() {
            if (true == BlockchainClient.this.start()) {
                _lock.lock();
                for (int i = 0; i < 2; i++) {
                    // The message test sits inside the loop, so a retry uses the same call as the
                    // first attempt.
                    if (strMessage == null || strMessage.isEmpty()) {
                        BlockchainImpl.transfer(strFromAccount, strToAccount, strAmount, strWifKey);
                    } else {
                        BlockchainImpl.transferMsg(strFromAccount, strToAccount, strAmount, strMessage, strWifKey);
                    }
                    iError = BlockchainImpl.getLastError();
                    if (BCConstants.BlockchainError.CONNECTION_ERROR.getValue() == iError) {
                        if (i == 0) BlockchainImpl.setInitialPeers(BuildConfig.BLOCK_CHAIN_SERVER);
                    } else {
                        Timber.d("");
                        break;
                    }
                }
                _lock.unlock();
            } else {
                iError = BCConstants.BlockchainError.INITIALIZATION_ERROR.getValue();
            }
            EventBus.getDefault().post(new BCEvents.TransferEvent(iError));
        }
    }

    /**
     * Repeats exchange once after a first CONNECTION_ERROR and posts an ExchangeEvent with the
     * final code.
     */
    private class ExchangeTask extends BCBaseTask {
        private String strFromAccount;
        private String strToAccount;
        private String strAmount;
        private String strWifKey;
        private int iError = BCConstants.BlockchainError.Success.getValue();

        ExchangeTask(String strFromAccount, String strToAccount, String strAmount, String strWifKey) {
            this.strFromAccount = strFromAccount;
            this.strToAccount = strToAccount;
            this.strAmount = strAmount;
            this.strWifKey = strWifKey;
        }

        @Override
        public void run() {
            if (true == BlockchainClient.this.start()) {
                _lock.lock();
                for (int i = 0; i < 2; i++) {
                    BlockchainImpl.exchange(strFromAccount, strToAccount, strAmount, strWifKey);
                    iError = BlockchainImpl.getLastError();
                    if (BCConstants.BlockchainError.CONNECTION_ERROR.getValue() == iError) {
                        if (i == 0) BlockchainImpl.setInitialPeers(BuildConfig.BLOCK_CHAIN_SERVER);
                    } else {
                        Timber.d("");
                        break;
                    }
                }
                _lock.unlock();
            } else {
                iError = BCConstants.BlockchainError.INITIALIZATION_ERROR.getValue();
            }
            EventBus.getDefault().post(new BCEvents.ExchangeEvent(iError));
        }
    }

    /**
     * Sends the account's public key together with the amount and asset symbol, retrying once
     * after a connection error, and posts only the error code.
     */
    private class SetAccountPublicKeyTask extends BCBaseTask {
        private String strAccountName;
        private String strCrypviserPublicKey;
        private String strAmount;
        private String strAssetSymbol;
        private String strWifKey;

        private int iError = BCConstants.BlockchainError.Success.getValue();

        SetAccountPublicKeyTask(String strAccountName, String strCrypviserPublicKey,
                                String strAmount, String strAssetSymbol, String strWifKey) {
            this.strAccountName = strAccountName;
            this.strCrypviserPublicKey = strCrypviserPublicKey;
            this.strAmount = strAmount;
            this.strAssetSymbol = strAssetSymbol;
            this.strWifKey = strWifKey;
        }

        @Override
        public void run() {
            if (true == BlockchainClient.this.start()) {
                _lock.lock();
                for (int i = 0; i < 2; i++) {
                    BlockchainImpl.setAccountPublicKey(strAccountName, strCrypviserPublicKey, strAmount, strAssetSymbol,
                            strWifKey);
                    iError = BlockchainImpl.getLastError();
                    if (BCConstants.BlockchainError.CONNECTION_ERROR.getValue() == iError) {
                        if (i == 0) BlockchainImpl.setInitialPeers(BuildConfig.BLOCK_CHAIN_SERVER);
                    } else {
                        Timber.d("");
                        break;
                    }
                }
                _lock.unlock();
            } else {
                iError = BCConstants.BlockchainError.INITIALIZATION_ERROR.getValue();
            }
            EventBus.getDefault().post(new BCEvents.SetAccountPublicKeyEvent(iError));
        }
    }

    /**
     * Fetches one account's public key with the standard two-attempt loop and posts the key with
     * the code.
     */
    private class GetAccountPublicKeyTask extends BCBaseTask {
        private String strAccountName;
        /**
         * Starts at 0 rather than Success, but run() overwrites it on every path before posting.
         */
        private int iError = 0;

        GetAccountPublicKeyTask(String strAccountName) {
            this.strAccountName = strAccountName;
        }

        @Override
        public void run() {
            // Stays "" when start fails, so the event carries an empty key with
            // INITIALIZATION_ERROR.
            String strKey = "";
            if (true == BlockchainClient.this.start()) {
                _lock.lock();
                for (int i = 0; i < 2; i++) {
                    strKey = BlockchainImpl.getAccountPublicKey(strAccountName);
                    iError = BlockchainImpl.getLastError();
                    if (BCConstants.BlockchainError.CONNECTION_ERROR.getValue() == iError) {
                        if (i == 0) BlockchainImpl.setInitialPeers(BuildConfig.BLOCK_CHAIN_SERVER);
                    } else {
                        Timber.d("");
                        break;
                    }
                }
                _lock.unlock();
            } else {
                iError = BCConstants.BlockchainError.INITIALIZATION_ERROR.getValue();
            }
            EventBus.getDefault().post(new BCEvents.GetAccountPublicKeyEvent(strKey, iError));
        }
    }

    /**
     * Same two-attempt loop as the other tasks, returning an AccountPublicKeyInfo object that
     * stays null when start fails.
     */
    private class GetAccountPublicKeyInfoTask extends BCBaseTask {
        String strAccountName;
        int iError = BCConstants.BlockchainError.Success.getValue();

        GetAccountPublicKeyInfoTask(String strAccountName) {
            this.strAccountName = strAccountName;
        }

        @Override
        public void run() {
            AccountPublicKeyInfo accountPublicKeyInfo = null;
            if (true == BlockchainClient.this.start()) {
                _lock.lock();
                for (int i = 0; i < 2; i++) {
                    accountPublicKeyInfo = BlockchainImpl.getAccountPublicKeyInfo(strAccountName);
                    iError = BlockchainImpl.getLastError();
                    if (BCConstants.BlockchainError.CONNECTION_ERROR.getValue() == iError) {
                        if (i == 0) BlockchainImpl.setInitialPeers(BuildConfig.BLOCK_CHAIN_SERVER);
                    } else {
                        Timber.d("");
                        break;
                    }
                }
                _lock.unlock();
            } else {
                iError = BCConstants.BlockchainError.INITIALIZATION_ERROR.getValue();
            }
            EventBus.getDefault().post(new BCEvents.GetAccountPublicKeyInfoEvent(accountPublicKeyInfo, iError));
        }
    }

    /**
     * Fetches the balance with one retry. The flag then selects which of two event types is
     * posted, so subscribers of one type do not receive the other's results.
     */
    private class GetAccountBalanceTask extends BCBaseTask {
        private String strAccountName;
        int iError = BCConstants.BlockchainError.Success.getValue();
        private boolean bIsForNotification;

        GetAccountBalanceTask(String strAccountName, boolean bIsForNotification) {
            this.strAccountName = strAccountName;
            this.bIsForNotification = bIsForNotification;
        }

        @Override
        public void run() {
            String strAmount = "";
            if (true == BlockchainClient.this.start()) {
                _lock.lock();
                for (int i = 0; i < 2; i++) {
                    strAmount = BlockchainImpl.getAccountBalance(strAccountName);
                    iError = BlockchainImpl.getLastError();
                    if (BCConstants.BlockchainError.CONNECTION_ERROR.getValue() == iError) {
                        if (i == 0) BlockchainImpl.setInitialPeers(BuildConfig.BLOCK_CHAIN_SERVER);
                    } else {
                        Timber.d("");
                        break;
                    }
                }
                _lock.unlock();
            } else {
                iError = BCConstants.BlockchainError.INITIALIZATION_ERROR.getValue();
            }
            // true selects GetAccountBalanceNotificationEvent, and false selects
            // GetAccountBalanceEvent; both carry the same amount and code.
            if (true == bIsForNotification)
                EventBus.getDefault().post(new BCEvents.GetAccountBalanceNotificationEvent(strAmount, iError));
            else
                EventBus.getDefault().post(new BCEvents.GetAccountBalanceEvent(strAmount, iError));
        }
    }

    /**
     * Uses getKeyExpiration, not the unsecure variant, with the two-attempt loop, and posts the
     * expiration string with the code.
     */
    private class GetKeyExpirationTask extends BCBaseTask {
        private String strAccountName;
        int iError = BCConstants.BlockchainError.Success.getValue();

        GetKeyExpirationTask(String strAccountName) {
            this.strAccountName = strAccountName;
        }

        @Override
        public void run() {
            String strExpiration = "";
            if (true == BlockchainClient.this.start()) {
                _lock.lock();
                for (int i = 0; i < 2; i++) {
                    strExpiration = BlockchainImpl.getKeyExpiration(strAccountName);
                    iError = BlockchainImpl.getLastError();
                    if (BCConstants.BlockchainError.CONNECTION_ERROR.getValue() == iError) {
                        if (i == 0) BlockchainImpl.setInitialPeers(BuildConfig.BLOCK_CHAIN_SERVER);
                    } else {
                        Timber.d("");
                        break;
                    }
                }
                _lock.unlock();
            } else {
                iError = BCConstants.BlockchainError.INITIALIZATION_ERROR.getValue();
            }
            EventBus.getDefault().post(new BCEvents.GetKeyExpirationEvent(strExpiration, iError));
        }
    }

    /**
     * Posts the history string from getTransactionHistory after at most two attempts; it is ""
     * when start fails.
     */
    private class GetTransactionHistoryTask extends BCBaseTask {
        private String strAccountName;
        int iError = BCConstants.BlockchainError.Success.getValue();

        GetTransactionHistoryTask(String strAccountName) {
            this.strAccountName = strAccountName;
        }

        @Override
        public void run() {
            String strHistoryJson = "";
            if (true == BlockchainClient.this.start()) {
                _lock.lock();
                for (int i = 0; i < 2; i++) {
                    strHistoryJson = BlockchainImpl.getTransactionHistory(strAccountName);
                    iError = BlockchainImpl.getLastError();
                    if (BCConstants.BlockchainError.CONNECTION_ERROR.getValue() == iError) {
                        if (i == 0) BlockchainImpl.setInitialPeers(BuildConfig.BLOCK_CHAIN_SERVER);
                    } else {
                        Timber.d("");
                        break;
                    }
                }
                _lock.unlock();
            } else {
                iError = BCConstants.BlockchainError.INITIALIZATION_ERROR.getValue();
            }
            EventBus.getDefault().post(new BCEvents.GetTransactionHistoryEvent(strHistoryJson, iError));
        }

    }

    /**
     * Fetches the account history, removes the final element and renames every "monthly
     * subscription" entry according to its timestamp before posting the list.
     */
    private class GetAccountTransactionHistoryTask extends BCBaseTask {
        private String strAccountName;
        private String strWifKey;
        private int nNumOfTransactions;
        int error = BCConstants.BlockchainError.Success.getValue();

        GetAccountTransactionHistoryTask(String strAccountName, String strWifKey, int nNumOfTransactions) {
            this.strAccountName = strAccountName;
            this.strWifKey = strWifKey;
            this.nNumOfTransactions = nNumOfTransactions;
        }

        @Override
        public void run() {
            ArrayList<AccountTransaction> accountTransactions = null;
            if (true == BlockchainClient.this.start()) {
                _lock.lock();
                for (int i = 0; i < 2; i++) {
                    accountTransactions = BlockchainImpl.getAccountTransactionHistory(strAccountName, strWifKey,
                            nNumOfTransactions);
                    error = BlockchainImpl.getLastError();
                    // A null or empty list skips the trimming and is posted as received.
                    if (accountTransactions != null && accountTransactions.size() > 0) {
                        // Removes the final element in place, so the size-2 comparison below works
                        // on the shortened list.
                        accountTransactions.remove(accountTransactions.size() - 1);
                        for (int tr = 0; tr < accountTransactions.size(); tr++) {
                            AccountTransaction account = accountTransactions.get(tr);
                            // Checks getAccount for null before equals, and needs at least two
                            // remaining entries so that index size-2 exists.
                            if (account != null && account.getAccount() != null && account.getAccount().equals("monthly subscription") && accountTransactions.size() >= 2) {
                                // Each subscription entry is compared with the second-to-last
                                // remaining entry; there is no break, so every match is
                                // relabelled. Example: remaining [sub@T1, X@T1, Y@T0] labels the
                                // subscription "TRIAL FREE SUBSCRIPTION", and [sub@T5, X@T3, Y@T1]
                                // labels it "Paid subscription fee".
                                if (accountTransactions.get(accountTransactions.size() - 2).getTimeStamp().equals(account.getTimeStamp()))
                                    account.setAccount("TRIAL FREE SUBSCRIPTION");
                                else
                                    account.setAccount("Paid subscription fee");
                            }
                        }
                    }
                    // A retry fetches a fresh list, and the labelling applies to that new list.
                    if (BCConstants.BlockchainError.CONNECTION_ERROR.getValue() == error) {
                        if (i == 0) BlockchainImpl.setInitialPeers(BuildConfig.BLOCK_CHAIN_SERVER);
                    } else {
                        Timber.d("");
                        break;
                    }
                }
                _lock.unlock();
            } else {
                error = BCConstants.BlockchainError.INITIALIZATION_ERROR.getValue();
            }
            // The list is null when start failed or the backend returned null.
            EventBus.getDefault().post(new BCEvents.GetAccountTransactionHistoryEvent(accountTransactions, error));
        }
    }

    /**
     * Fetches the cvt2eur string with one retry after a connection error and posts it with the
     * final code.
     */
    private class GetCVT2EURTask extends BCBaseTask {
        int error = BCConstants.BlockchainError.Success.getValue();

        @Override
        public void run() {
            String strCvtAmount = "";
            if (true == BlockchainClient.this.start()) {
                _lock.lock();
                for (int i = 0; i < 2; i++) {
                    strCvtAmount = BlockchainImpl.cvt2eur();
                    error = BlockchainImpl.getLastError();
                    if (BCConstants.BlockchainError.CONNECTION_ERROR.getValue() == error) {
                        if (i == 0) BlockchainImpl.setInitialPeers(BuildConfig.BLOCK_CHAIN_SERVER);
                    } else {
                        Timber.d("");
                        break;
                    }
                }
                _lock.unlock();
            } else {
                error = BCConstants.BlockchainError.INITIALIZATION_ERROR.getValue();
            }
            EventBus.getDefault().post(new BCEvents.GetCVT2EUREvent(strCvtAmount, error));
        }
    }

    /**
     * Runs validKey with the standard two-attempt loop and posts a ValidKeyEvent that carries only
     * the code.
     */
    private class ValidKeyTask extends BCBaseTask {
        private String strAccount;
        private String strWifKey;
        private int iError = BCConstants.BlockchainError.Success.getValue();

        public ValidKeyTask(String strAccount, String strWifKey) {
            this.strAccount = strAccount;
            this.strWifKey = strWifKey;
        }

        @Override
        public void run() {
            if (true == BlockchainClient.this.start()) {
                _lock.lock();
                for (int i = 0; i < 2; i++) {
                    BlockchainImpl.validKey(strAccount, strWifKey);
                    iError = BlockchainImpl.getLastError();
                    if (BCConstants.BlockchainError.CONNECTION_ERROR.getValue() == iError) {
                        if (i == 0) BlockchainImpl.setInitialPeers(BuildConfig.BLOCK_CHAIN_SERVER);
                    } else {
                        Timber.d("");
                        break;
                    }
                }
                _lock.unlock();
            } else {
                iError = BCConstants.BlockchainError.INITIALIZATION_ERROR.getValue();
            }
            EventBus.getDefault().post(new BCEvents.ValidKeyEvent(iError));
        }
    }

    /**
     * Uses the supplied key when Utils.isString accepts it; otherwise it fetches the account's key
     * with one retry. On Success it passes the key to ABCProtocol: Accept calls abcRequestPk_user
     * and Responce calls abcResponcePk_user. It posts no event, and a failure is only logged.
     */
    private class abcAccountPublicKeyTask extends BCBaseTask {
        private String strAccountName;
        private ABCProtocol.ABCStart start;
        private GenericMessage proto;
        private String key;
        /**
         * Starts at Success, so a supplied key skips the fetch and goes straight to the
         * ABCProtocol call.
         */
        private int error = BCConstants.BlockchainError.Success.getValue();

        abcAccountPublicKeyTask(String strAccountName, ABCProtocol.ABCStart start, GenericMessage proto, String key) {
            this.strAccountName = strAccountName;
            this.start = start;
            this.proto = proto;
            this.key = key;
        }

        @Override
        public void run() {
            // The supplied key is the starting value; the fetch below replaces it only when
            // Utils.isString rejects it.
            String strPublicKey = key;
            if (true == BlockchainClient.this.start()) {
                _lock.lock();
                if(!Utils.isString(strPublicKey)) {
                    for (int i = 0; i < 2; i++) {
                        strPublicKey = BlockchainImpl.getAccountPublicKey(strAccountName);
                        error = BlockchainImpl.getLastError();

                        if (BCConstants.BlockchainError.CONNECTION_ERROR.getValue() == error) {
                            if (i == 0)
                                BlockchainImpl.setInitialPeers(BuildConfig.BLOCK_CHAIN_SERVER);
                        } else {
                            Timber.d("");
                            break;
                        }
                    }
                }
                // Only Success leads to the ABCProtocol call. After two connection failures, the
                // error is logged instead.
                if (error == BCConstants.BlockchainError.Success.getValue()) {
                    // The JID is built from the name as passed, without the ABCProtocol.getUser
                    // step that AccountAvailableTask applies.
                    String strAccountJID = strAccountName + "@" + BuildConfig.XMPP_Domain;
                    // Values other than Accept and Responce match no case and do nothing. A null
                    // start throws NullPointerException, since a switch on a null enum does so.
                    switch (start) {
                        case Accept:
                            ABCProtocol.abcRequestPk_user(proto, strAccountJID, strPublicKey);
                            break;

                        case Responce:
                            ABCProtocol.abcResponcePk_user(proto, strAccountJID, strPublicKey);
                            break;
                    }
                } else {
                    Timber.e("ABCProtocol : abcAccountPublicKeyTask : error " + error);
                }
                // Released after the ABCProtocol call, so that work also runs while the lock is
                // held.
                _lock.unlock();
            } else {
                // The code is set, but nothing posts or logs it when start fails.
                error = BCConstants.BlockchainError.INITIALIZATION_ERROR.getValue();
            }
        }
    }


    //endregion
}
