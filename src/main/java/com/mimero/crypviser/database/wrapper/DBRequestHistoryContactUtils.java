/*
 * Static access to request-history contact records through CVSQLiteHelper's DAO. The write methods
 * check for the main looper: on the main thread they build one of the nested DBBaseTask subclasses
 * and call execute(), whose run() does the same DAO work; on any other thread they call the DAO
 * inline. Add and load results reach callers as EventBus posts of AddRequestHistoryEvent or
 * RequestHistoryEvent, each carrying a DBConstants.DBOperationResult. A subscriber therefore has
 * to be registered for those types before the async call, since a plain post reaches only current
 * subscribers.
 */
package com.mimero.crypviser.database.wrapper;

import android.os.Looper;
import android.support.annotation.MainThread;

import com.mimero.crypviser.database.DBBaseTask;
import com.mimero.crypviser.database.DBConstants;
import com.mimero.crypviser.database.model.RequestHistoryContact;
import com.mimero.crypviser.sqlite.CVSQLiteHelper;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

public class DBRequestHistoryContactUtils {

    /**
     * Each constant holds a fixed int code given in its declaration, and toInt() returns it:
     * Accepted gives 0, Denied 1 and Deleted 2.
     */
    public enum RequestHistoryStatus {
        Accepted(0),
        Denied(1),
        Deleted(2);

        private int value;

        RequestHistoryStatus(int value) {
            this.value = value;
        }

        public int toInt() {
            return value;
        }
    }

    // RequestHistoryContact
    public static void addRequestHistory(RequestHistoryContact requestHistoryContact) {
        // Main-thread callers get an AddRequestHistoryTask, which reports through
        // AddRequestHistoryEvent. The inline branch posts no event, and DAO exceptions reach the
        // caller.
        if(Looper.myLooper() == Looper.getMainLooper()) {
           new AddRequestHistoryTask(requestHistoryContact).execute();
        } else {
            CVSQLiteHelper.getRequestHistoryContactDao().addRequestHistory(requestHistoryContact);
        }
    }

    public static void updateAvatar(String avatar, String id) {
        if(Looper.myLooper() == Looper.getMainLooper()) {
            new UpdateAvatarTask(avatar, id).execute();
        } else {
            CVSQLiteHelper.getRequestHistoryContactDao().updateAvatar(avatar, id);
        }
    }

    /**
     * Increments the retry counter as a read followed by a separate write: with a stored count of
     * 3, the DAO is told to store 4. The main-thread path does the same steps inside
     * UpdateTryingTask.
     */
    public static void updateTryingById(String id) {
        if(Looper.myLooper() == Looper.getMainLooper()) {
            new UpdateTryingTask(id).execute();
        } else {
            int currentCount = CVSQLiteHelper.getRequestHistoryContactDao().getTryingCount(id);
            currentCount ++;
            CVSQLiteHelper.getRequestHistoryContactDao().updateTryingById(currentCount, id);
        }
    }

    /**
     * Runs the lookup on whatever thread calls it; unlike the write methods, it has no looper
     * check.
     */
    public static RequestHistoryContact getContactById(String id) {
        return CVSQLiteHelper.getRequestHistoryContactDao().getContactById(id);
    }

    /**
     * Returns nothing directly; the list arrives later in a RequestHistoryEvent posted by
     * GetRequestHistoryTask.
     */
    @MainThread
    public static void getRequestHistoryAsync(String userName) {
        new GetRequestHistoryTask(userName).execute();
    }


    // AddRequestHistoryTask
    private static class AddRequestHistoryTask extends DBBaseTask<Void> {
        private RequestHistoryContact requestHistoryContact;

        AddRequestHistoryTask(RequestHistoryContact requestHistoryContact) {
            this.requestHistoryContact = requestHistoryContact;
        }

        /**
         * Any exception from the insert becomes a FAILURE event, so the post at the end happens on
         * both the success and the failure path.
         */
        @Override
        public void run() {
            AddRequestHistoryEvent event;
            try {
                CVSQLiteHelper.getRequestHistoryContactDao().addRequestHistory(requestHistoryContact);
                event = new AddRequestHistoryEvent(DBConstants.DBOperationResult.SUCCESS);

            } catch (Exception e) {
                event = new AddRequestHistoryEvent(DBConstants.DBOperationResult.FAILURE);
            }
            EventBus.getDefault().post(event);
        }
    }

    // UpdateTryingTask
    private static class UpdateTryingTask extends DBBaseTask<Void> {
        private String id;

        UpdateTryingTask(String id) {
            this.id = id;
        }

        /**
         * Reads the current count and writes it plus one, just like the inline branch of
         * updateTryingById. No event is posted, and DAO exceptions are not caught here.
         */
        @Override
        public void run() {
            int currentCount = CVSQLiteHelper.getRequestHistoryContactDao().getTryingCount(id);
            currentCount ++;
            CVSQLiteHelper.getRequestHistoryContactDao().updateTryingById(currentCount, id);

        }
    }

    // UpdateAvatarTask
    private static class UpdateAvatarTask extends DBBaseTask<Void> {
        private String avatar;
        private String id;

        UpdateAvatarTask(String avatar, String id) {
            this.avatar = avatar;
            this.id = id;
        }

        @Override
        public void run() {
            CVSQLiteHelper.getRequestHistoryContactDao().updateAvatar(avatar, id);
        }
    }

    // GetRequestHistoryTask
    private static class GetRequestHistoryTask extends DBBaseTask<Void> {
        private String userName;

        GetRequestHistoryTask(String userName) {
            this.userName = userName;
        }

        /**
         * On success, the event carries the DAO list. Any exception, including one from building
         * the log string with list.toString(), gives result FAILURE with a null list, so
         * subscribers should check result before reading list.
         */
        @Override
        public void run() {
            RequestHistoryEvent event;
            try {
                List<RequestHistoryContact> list = CVSQLiteHelper.getRequestHistoryContactDao().getRequestHistory(userName);
                Timber.i( "GetRequestHistoryTask " + list.toString());
                event = new RequestHistoryEvent(DBConstants.DBOperationResult.SUCCESS, list);

            } catch (Exception e) {
                event = new RequestHistoryEvent(DBConstants.DBOperationResult.FAILURE, null);
            }
            EventBus.getDefault().post(event);
        }
    }

    // Events
    public static class RequestHistoryEvent {
        /**
         * Null when result is FAILURE; otherwise the list returned by getRequestHistory for the
         * requested userName.
         */
        public List<RequestHistoryContact> list;
        public DBConstants.DBOperationResult result;

        RequestHistoryEvent(DBConstants.DBOperationResult result, List<RequestHistoryContact> list) {
            this.result = result;
            this.list = list;
        }
    }

    /**
     * Carries only the outcome of an asynchronous insert, not the stored record.
     */
    public static class AddRequestHistoryEvent {
        public DBConstants.DBOperationResult result;

        AddRequestHistoryEvent(DBConstants.DBOperationResult result) {
            this.result = result;
        }
    }
}
