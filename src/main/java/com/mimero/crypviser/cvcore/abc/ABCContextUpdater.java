/*
 * Serializes encryption and decryption through CryptoCore per contact name and, whenever a call
 * yields a message, saves that message's context via ABCProtocol.saveAbcContext before the
 * contact's lock is released. A single lazily created instance holds one lock per contact name.
 * Both crypto methods fetch that lock, run the crypto call and the save step under it, and release
 * it in a finally block. Work on different contacts can therefore run in parallel, while calls for
 * the same contact take turns.
 */
package com.mimero.crypviser.cvcore.abc;

import com.mimero.crypviser.Utils.CryptoCore;
import com.mimero.crypviser.model.ABCMessage;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import timber.log.Timber;

public class ABCContextUpdater {

    /**
     * Volatile so that the double-checked creation in getInstance hands other threads a fully
     * constructed object.
     */
    private static volatile ABCContextUpdater instance;
    /**
     * A plain HashMap, safe here only because every access goes through the synchronized
     * getLockObject. Entries are never removed, so each distinct contact name keeps its lock for
     * the life of the instance.
     */
    private Map<String, Lock> lockMap;

    public static ABCContextUpdater getInstance() {
        // The first check skips locking once the instance exists. The second check, inside the
        // class monitor, stops two threads that both saw null from creating two instances.
        if (instance == null) {
            synchronized (ABCContextUpdater.class) {
                if (instance == null) {
                    instance = new ABCContextUpdater();
                }
            }
        }
        return instance;
    }

    private ABCContextUpdater() {
        lockMap = new HashMap<>();
    }

    // One fair lock per contact, so that context updates for a contact are serialized
    private synchronized Lock getLockObject(String contactName) {
        Lock lock = lockMap.get(contactName);
        if (lock == null) {
            lock = new ReentrantLock(true);
            lockMap.put(contactName, lock);
        }
        return lock;
    }

    public ABCMessage abcMessageEncrypt(String contactName, Long abc_id, byte[] msg_data, byte[] msg_details) {
        Timber.d("abcMessageEncrypt ++ contactName = " + contactName + ", id = " + abc_id);
        Lock lck = getLockObject(contactName);
        ABCMessage result;
        // The lock is taken outside the try, so the unlock in finally runs only after lock() has
        // returned.
        lck.lock();
        try {
            result = CryptoCore.abcMessageEncrypt(msg_data, msg_details);
            // On a null result nothing is saved and null is returned to the caller.
            if (result != null) {
                ABCProtocol.saveAbcContext(contactName, result.getAbcContext());
            }
        } finally {
            lck.unlock();
        }
        Timber.d("abcMessageEncrypt -- contactName = " + contactName + ", id = " + abc_id);
        return result;
    }

    public ABCMessage abcMsgDecrypt(String contactName, Long abc_id, byte[] msg_data, byte[] msg_details, short group_id, int msg_number) {
        Timber.d("abcMsgDecrypt ++ contactName = " + contactName + ", id = " + abc_id);
        Lock lck = getLockObject(contactName);
        ABCMessage result;
        lck.lock();
        try {
            result = CryptoCore.abcMsgDecrypt(msg_data, msg_details, group_id, msg_number);
            if (result == null) {
                // Retry with the stored state of the contact
                result = CryptoCore.abcMsgDecrypt(ABCProtocol.getAbcState(contactName), msg_details, group_id, msg_number);
            }
            // The context is saved from whichever attempt gave a message. If both attempts return
            // null, the stored context is left as it was and null is returned.
            if (result != null) {
                ABCProtocol.saveAbcContext(contactName, result.getAbcContext());
            }
        } finally {
            lck.unlock();
        }
        Timber.d("abcMsgDecrypt -- contactName = " + contactName + ", id = " + abc_id);
        return result;
    }
}
