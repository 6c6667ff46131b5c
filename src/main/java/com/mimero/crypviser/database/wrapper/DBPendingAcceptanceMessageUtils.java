/*
 * Static helpers over the pending-acceptance message DAO from CVSQLiteHelper; they keep no state
 * of their own. The add and delete entry points check whether the current thread's looper is the
 * main looper and branch to a private Async or Sync method. A thread with no looper gets null from
 * Looper.myLooper(), which never equals the main looper, so it takes the Sync branch. The read
 * methods call the DAO on the calling thread and return its list as is.
 */
package com.mimero.crypviser.database.wrapper;

import android.os.Looper;
import android.support.annotation.MainThread;
import android.support.annotation.WorkerThread;

import com.mimero.crypviser.database.model.PendingAcceptanceMessage;
import com.mimero.crypviser.sqlite.CVSQLiteHelper;

import java.util.List;

public class DBPendingAcceptanceMessageUtils {

    /**
     * Branches on the calling thread: the main thread goes to addMessageAsync, and any other
     * thread goes to the DAO insert in addMessageSync.
     */
    public static void addMessage(PendingAcceptanceMessage message) {
        if(Looper.myLooper() == Looper.getMainLooper()) {
            addMessageAsync(message);
        } else {
            addMessageSync(message);
        }
    }

    private static void addMessageAsync(PendingAcceptanceMessage message) {
    }

    private static void addMessageSync(PendingAcceptanceMessage message) {
        CVSQLiteHelper.getPendingAcceptanceMessageDao().addMessage(message);
    }

    /**
     * Runs the filtered DAO query on the caller's thread and returns the DAO's list as is.
     */
    @WorkerThread
    public static List<PendingAcceptanceMessage> getAllMessagesSync(String messageId) {
        return CVSQLiteHelper.getPendingAcceptanceMessageDao().getAllMessages(messageId);
    }

    @MainThread
    public static List<PendingAcceptanceMessage> getAllMessagesAsync(String messageId) {
        return CVSQLiteHelper.getPendingAcceptanceMessageDao().getAllMessages(messageId);
    }

    /**
     * Uses the same main-looper test as addMessage, and both branches end in the DAO delete for
     * the given messageId.
     */
    public static void deleteAllMessages(String messageId) {
        if(Looper.myLooper() == Looper.getMainLooper()) {
            deleteAllMessagesAsync(messageId);
        } else {
            deleteAllMessagesSync(messageId);
        }
    }

    private static void deleteAllMessagesAsync(String messageId ) {
        CVSQLiteHelper.getPendingAcceptanceMessageDao().deleteAllMessages(messageId);
    }

    private static void deleteAllMessagesSync(String messageId) {
        CVSQLiteHelper.getPendingAcceptanceMessageDao().deleteAllMessages(messageId);
    }

    /**
     * Overload without an id: it branches the same way but calls the DAO's parameterless
     * deleteAllMessages instead of the filtered one.
     */
    public static void deleteAllMessages() {
        if(Looper.myLooper() == Looper.getMainLooper()) {
            deleteAllMessagesAsync();
        } else {
            deleteAllMessagesSync();
        }
    }

    private static void deleteAllMessagesAsync() {
        CVSQLiteHelper.getPendingAcceptanceMessageDao().deleteAllMessages();
    }

    private static void deleteAllMessagesSync() {
        CVSQLiteHelper.getPendingAcceptanceMessageDao().deleteAllMessages();
    }

}
