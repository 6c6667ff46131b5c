/*
 * Static helpers that store, read and remove records of messages that failed to send, via
 * CVSQLiteHelper's SendingFailMessage DAO. The four add and delete entry points check whether they
 * run on the main looper. On the main thread they create a DBBaseTask subclass and call execute();
 * elsewhere they call the DAO directly, and DAO exceptions propagate. The tasks catch exceptions,
 * logging some with Timber, and post no events, so main-thread callers get neither a result nor a
 * failure signal back. The read helpers pick a filtered or an unfiltered query depending on
 * whether a messageId is given.
 */
package com.mimero.crypviser.database.wrapper;

import android.os.Looper;
import android.support.annotation.MainThread;
import android.support.annotation.WorkerThread;

import com.mimero.crypviser.database.DBBaseTask;
import com.mimero.crypviser.database.model.SendingFailMessage;
import com.mimero.crypviser.sqlite.CVSQLiteHelper;

import java.util.List;

import timber.log.Timber;

public class DBSendingFailMessageUtils {

    /**
     * The main thread goes through AddFailedMessageTask, which catches and logs DAO errors. Other
     * threads insert directly, and any DAO exception reaches the caller.
     */
    public static void addMessage(final SendingFailMessage message) {
        if(Looper.myLooper() == Looper.getMainLooper()) {
            addMessageAsync(message);
        } else {
            addMessageSync(message);
        }
    }

    private static void addMessageAsync(final SendingFailMessage message) {
        new AddFailedMessageTask(message).execute();
    }

    private static void addMessageSync(final SendingFailMessage message) {
        CVSQLiteHelper.getSendingFailMessageDao().addMessage(message);
    }

    public static void addMessages(final SendingFailMessage... message) {
        if(Looper.myLooper() == Looper.getMainLooper()) {
            addMessagesAsync(message);
        } else {
            addMessagesSync(message);
        }
    }

    private static void addMessagesAsync(final SendingFailMessage... message) {

    }

    private static void addMessagesSync(SendingFailMessage... message) {
    }

    /**
     * A null or empty messageId switches to the DAO's unfiltered getAllMessages(); for example, ""
     * or null gives the unfiltered result, while a non-empty id uses the filtered query. The ||
     * short-circuits, so isEmpty() is never called on null.
     */
    @WorkerThread
    public static List<SendingFailMessage> getAllMessagesSync(final String messageId) {
        if (messageId == null  || messageId.isEmpty()) {
            return CVSQLiteHelper.getSendingFailMessageDao().getAllMessages();
        }
        return CVSQLiteHelper.getSendingFailMessageDao().getAllMessages(messageId);
    }

    @MainThread
    public static void getMessagesAsync(String messageId) {
        new GetAllFailedMessageTask(messageId).execute();
    }

    /**
     * Deletes by messageId. The inline branch lets DAO exceptions reach the caller, while the task
     * branch logs them with Timber.
     */
    public static void deleteMessages(String messageId) {
        if(Looper.myLooper() == Looper.getMainLooper()) {
            deleteMessagesAsync(messageId);
        } else {
            deleteMessagesSync(messageId);
        }
    }

    private static void deleteMessagesAsync(String messageId ) {
        new DeleteFailedMessageTask(messageId).execute();
    }

    private static void deleteMessagesSync(String messageId) {
        CVSQLiteHelper.getSendingFailMessageDao().deleteMessage(messageId);
    }

    /**
     * Clears the stored failed messages through the DAO's parameterless delete, routed by the same
     * main-looper test as the other writes.
     */
    public static void deleteAllMessages() {
        if(Looper.myLooper() == Looper.getMainLooper()) {
            deleteAllMessagesAsync();
        } else {
            deleteAllMessagesSync();
        }
    }

    private static void deleteAllMessagesAsync() {
        new DeleteAllFailedMessageTask().execute();
    }

    private static void deleteAllMessagesSync() {
        CVSQLiteHelper.getSendingFailMessageDao().deleteAllMessages();
    }

  private static class AddFailedMessageTask extends DBBaseTask<Void> {
        private SendingFailMessage message;

        public AddFailedMessageTask(SendingFailMessage message) {
            this.message = message;
        }

        /**
         * The DAO calls sit inside try, so a failing insert is logged with Timber rather than
         * thrown out of run().
         */
        @Override
        public void run() {
            try {
                List<SendingFailMessage> allMessages = CVSQLiteHelper.getSendingFailMessageDao().getAllMessages();
                CVSQLiteHelper.getSendingFailMessageDao().addMessage(message);
                 allMessages = CVSQLiteHelper.getSendingFailMessageDao().getAllMessages();
                Timber.d("");
            } catch (Exception e) {
                Timber.e(e);
            }
        }
    }

    private static class GetAllFailedMessageTask extends DBBaseTask<Void> {
        private String messageId;

        public GetAllFailedMessageTask(String messageId) {
            this.messageId = messageId;
        }

        /**
         * Applies the same null-or-empty test as getAllMessagesSync to choose between the
         * unfiltered and the filtered query. Exceptions are caught without logging.
         */
        @Override
        public void run() {
            try {
                if (this.messageId == null || this.messageId.isEmpty()) {
                    CVSQLiteHelper.getSendingFailMessageDao().getAllMessages();
                } else {
                    CVSQLiteHelper.getSendingFailMessageDao().getAllMessages(this.messageId);
                }
            } catch (Exception e) {
            }
        }
    }

    private static class DeleteFailedMessageTask extends DBBaseTask<Void> {
        private String messageId;

        public DeleteFailedMessageTask(String messageId) {
            this.messageId = messageId;
        }

        /**
         * An exception from the delete is logged and not reported to whoever started the task.
         */
        @Override
        public void run() {
            try {
                CVSQLiteHelper.getSendingFailMessageDao().deleteMessage(this.messageId);
            } catch (Exception e) {
                Timber.e(e);
            }
        }
    }

    private static class DeleteAllFailedMessageTask extends DBBaseTask<Void> {

        public DeleteAllFailedMessageTask() {
        }

        /**
         * Same catch-and-log handling as DeleteFailedMessageTask, but it uses the DAO's
         * parameterless deleteAllMessages().
         */
        @Override
        public void run() {
            try {
                CVSQLiteHelper.getSendingFailMessageDao().deleteAllMessages();

            } catch (Exception e) {
                Timber.e(e);
            }
        }
    }

}
