/*
 * Static access layer for SIP call-log records, built on CVSQLiteHelper's SipCall and Contacts
 * DAOs. addCall, updateNames, the two deletes and the missed-call methods test for the main
 * looper. They either start a nested DBBaseTask subclass via execute() or do the work inline on
 * the current thread. Outcomes are published with EventBus: the nested Sip*Event classes carry a
 * DBConstants.DBOperationResult, and Events.UnreadMissedCalls carries the unread missed-call
 * count. Before insertion, a call is matched to a stored contact by joining the other party's id,
 * "@" and BuildConfig.XMPP_Domain into an account name.
 */
package com.mimero.crypviser.database.wrapper;

import android.os.Looper;
import android.support.annotation.MainThread;
import android.support.annotation.WorkerThread;

import com.mimero.crypviser.Utils.CVConstants;
import com.mimero.crypviser.cvcore.BuildConfig;
import com.mimero.crypviser.cvcore.eventbus.Events;
import com.mimero.crypviser.database.DBBaseTask;
import com.mimero.crypviser.database.DBConstants;
import com.mimero.crypviser.database.model.Contact;
import com.mimero.crypviser.database.model.SipCall;
import com.mimero.crypviser.sqlite.CVSQLiteHelper;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class DBSipCallUtils {

    /**
     * Both branches look up the contact, insert through the DAO and post a SipCallAddEvent with
     * the outcome.
     */
    public static void addCall(SipCall call) {
        if(Looper.myLooper() == Looper.getMainLooper()) {
            addCallAsync(call);
        } else {
            addCallSync(call);
        }
    }

    private static void addCallSync(SipCall call) {
        SipCallAddEvent event;
        try {
            // The other party is the callee for an outgoing call and the caller for any other
            // type. For example, an outgoing call whose callTo is "42" looks up "42@" followed by
            // XMPP_Domain.
            String callerId = call.getCallType() == CVConstants.SipCallType.CallTypeOutgoing.getValue() ? call.getCallTo() + "@" + BuildConfig.XMPP_Domain :
                    call.getCallFrom() + "@" + BuildConfig.XMPP_Domain ;
            // When no contact matches, the call is stored with whatever name, id and avatar it
            // already carries.
            Contact contactByAccountName = CVSQLiteHelper.getContactsDao().getContactByAccountName(callerId);
            if (contactByAccountName != null) {
                call.setFirstName(contactByAccountName.getFirstName());
                call.setSecondName(contactByAccountName.getCryptViserLastName());
                call.setCorrespondentID(contactByAccountName.getId());
                call.setAvatar(contactByAccountName.getCryptViserAvatar());
            }
            // The lookup and the insert share one try, so an exception during the lookup also
            // skips the insert and yields a FAILURE event.
            CVSQLiteHelper.getSipCallDao().addCall(call);
            event = new SipCallAddEvent(DBConstants.DBOperationResult.SUCCESS);

        } catch (Exception e) {
            event = new SipCallAddEvent(DBConstants.DBOperationResult.FAILURE);
        }
        // Posted from the calling thread after either outcome, so subscribers see success and
        // failure alike.
        EventBus.getDefault().post(event);
    }

    private static void addCallAsync(SipCall call) {
        new AddCallTask(call).execute();
    }

    /**
     * Synchronous read for worker threads; it returns the DAO list directly and posts no event.
     */
    @WorkerThread
    public static List<SipCall> getAllCalls(String messageId) {
        return CVSQLiteHelper.getSipCallDao().getAllCalls(messageId);
    }

    /**
     * updateUI plays no part in the query. It is copied into the SipCallGetAllEvent so that
     * subscribers receive the flag back together with the list.
     */
    @MainThread
    public static void getAllCallsAsync( String messageId, boolean updateUI) {
        new GetAllCallTask(messageId, updateUI).execute();
    }

    /**
     * The DAO takes type first and messageId second, the reverse of this method's own parameter
     * order.
     */
    @WorkerThread
    public static List<SipCall> getAllCallsByType(String messageId, int type)  {
        return CVSQLiteHelper.getSipCallDao().getAllCallsByType(type, messageId);
    }

    /**
     * Here the parameter order is type then messageId, opposite to getAllCallsByType. The result
     * comes back as a SipCallTypeEvent.
     */
    @MainThread
    public static void getAllCallsByTypeAsync(int type, String messageId) {
        new GetAllCallByTypeTask(type, messageId).execute();
    }

    /**
     * Only the task branch posts a SipCallUpdateNamesEvent. The inline branch returns without an
     * event and lets DAO exceptions propagate.
     */
    public static void updateNames(String callFrom, String firstName, String lastName) {
        if(Looper.myLooper() == Looper.getMainLooper()) {
            updateNamesAsync(callFrom, firstName, lastName);
        } else {
            updateNamesSync(callFrom, firstName, lastName);
        }
    }

    private static void updateNamesAsync(String callFrom, String firstName, String lastName) {
        new UpdateNamesTask(callFrom, firstName, lastName).execute();
    }

    private static void updateNamesSync(String callFrom, String firstName, String lastName) {
        CVSQLiteHelper.getSipCallDao().updateNames(callFrom, firstName, lastName);
    }

    /**
     * As with updateNames, only the task branch reports a SipCallsDeleteEvent; the inline delete
     * posts nothing.
     */
    public static void deleteCallsById(List<String> idList) {
        if(Looper.myLooper() == Looper.getMainLooper()) {
            deleteCallsByIdAsync(idList);
        } else {
            deleteCallsByIdSync(idList);
        }
    }

    private static void deleteCallsByIdSync(List<String> idList) {
        CVSQLiteHelper.getSipCallDao().deleteCallsById(idList);
    }

    private static void deleteCallsByIdAsync(List<String> idList) {
        new DeleteCallsTask(idList).execute();
    }

    /**
     * Unlike deleteCallsById, both branches here post a SipCallsDeleteEvent, so subscribers see
     * the outcome whichever thread made the call.
     */
    public static void deleteCallsByCrypviserName(String crypviserName) {
        if(Looper.myLooper() == Looper.getMainLooper()) {
            deleteCallsByCrypviserNameAsync(crypviserName);
        } else {
            deleteCallsByCrypviserNameSync(crypviserName);
        }
    }

    private static void deleteCallsByCrypviserNameSync(String crypviserName) {
        SipCallsDeleteEvent event;
        try {
            CVSQLiteHelper.getSipCallDao().deleteCallsByCrypviserName(crypviserName);
            event = new SipCallsDeleteEvent(DBConstants.DBOperationResult.SUCCESS);

        } catch (Exception e) {
            event = new SipCallsDeleteEvent(DBConstants.DBOperationResult.FAILURE);
        }
        EventBus.getDefault().post(event);
    }

    private static void deleteCallsByCrypviserNameAsync(String crypviserName) {
        new DeleteCallsByCrypviserNameTask(crypviserName).execute();
    }

    /**
     * Returns nothing to the caller; the count reaches subscribers as Events.UnreadMissedCalls
     * from either branch.
     */
    public static void getAllUnreadMissedCallsCount() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            getAllUnreadMissedCallsCountAsync();
        } else {
            getAllUnreadMissedCallsCountSync();
        }
    }

    @MainThread
    public static void getAllUnreadMissedCallsCountAsync() {
        new GetAllUnreadMissedCallsCountTask().execute();
    }

    /**
     * Posts the count and also returns it; the public wrapper above does not use the returned
     * value.
     */
    @WorkerThread
    private static long getAllUnreadMissedCallsCountSync() {
        long count = CVSQLiteHelper.getSipCallDao().getAllUnreadMissedCallsCount();
        Events.UnreadMissedCalls event = new Events.UnreadMissedCalls(count);
        EventBus.getDefault().post(event);
        return count;
    }

    /**
     * After the missed calls are marked read, both branches post UnreadMissedCalls with 0 instead
     * of querying the count again. Listeners are told the count is now zero without a second
     * query.
     */
    public static void updateMissedCallsAsRead() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            updateMissedCallsAsReadAsync();
        } else {
            updateMissedCallsAsReadSync();
        }
    }

    private static void updateMissedCallsAsReadAsync() {
        new UpdateMissedCallsAsReadTask().execute();
    }

    @WorkerThread
    private static void updateMissedCallsAsReadSync() {
        CVSQLiteHelper.getSipCallDao().updateMissedCallsAsRead();
        Events.UnreadMissedCalls event = new Events.UnreadMissedCalls(0L);
        EventBus.getDefault().post(event);
    }

    /**
     * Main-thread path of addCall. It resolves the contact by the same callee-or-caller rule,
     * copies the contact's id and avatar onto the call, then inserts and posts a SipCallAddEvent.
     */
    private static class AddCallTask extends DBBaseTask<Void> {
        private SipCall sipCall;

        public AddCallTask(SipCall sipCall) {
            this.sipCall = sipCall;
        }

        @Override
        public void run() {
            SipCallAddEvent event;
            try {
                String callFrom = sipCall.getCallType() == CVConstants.SipCallType.CallTypeOutgoing.getValue()
                        ? sipCall.getCallTo() + "@" + BuildConfig.XMPP_Domain : sipCall.getCallFrom() + "@" + BuildConfig.XMPP_Domain;
                Contact accountName = CVSQLiteHelper.getContactsDao().getContactByAccountName(callFrom);
                if (accountName != null) {
                    sipCall.setCorrespondentID(accountName.getId());
                    sipCall.setAvatar(accountName.getCryptViserAvatar());
                }
                CVSQLiteHelper.getSipCallDao().addCall(sipCall);
                event = new SipCallAddEvent(DBConstants.DBOperationResult.SUCCESS);

            } catch (Exception e) {
                event = new SipCallAddEvent(DBConstants.DBOperationResult.FAILURE);
            }
            EventBus.getDefault().post(event);
        }
    }

    private static class GetAllCallTask extends DBBaseTask<Void> {

        private String messageId;
        private boolean updateUI;

        public GetAllCallTask(String messageId, boolean updateUI) {
            this.messageId = messageId;
            this.updateUI = updateUI;
        }

        /**
         * Failures are printed to stderr and still produce an event, with a null list and the
         * original updateUI flag, so a waiting subscriber is always answered.
         */
        @Override
        public void run() {
            SipCallGetAllEvent event;
            try {
                List<SipCall> list = CVSQLiteHelper.getSipCallDao().getAllCalls(this.messageId);
                event = new SipCallGetAllEvent(DBConstants.DBOperationResult.SUCCESS, list, updateUI);

            } catch (Exception e) {
                e.printStackTrace();
                event = new SipCallGetAllEvent(DBConstants.DBOperationResult.FAILURE, null, updateUI);
            }
            EventBus.getDefault().post(event);
        }
    }

    private static class GetAllCallByTypeTask extends DBBaseTask<Void> {

        private int type;
        private String messageId;

        public GetAllCallByTypeTask(int type, String messageId) {
            this.type = type;
            this.messageId = messageId;
        }

        /**
         * A FAILURE result carries a null list, so subscribers must check result before iterating.
         */
        @Override
        public void run() {
            SipCallTypeEvent event;
            try {
                List<SipCall> list = CVSQLiteHelper.getSipCallDao().getAllCallsByType(type, messageId);
                event = new SipCallTypeEvent(DBConstants.DBOperationResult.SUCCESS, list);
            } catch (Exception e) {
                event = new SipCallTypeEvent(DBConstants.DBOperationResult.FAILURE, null);
            }
            EventBus.getDefault().post(event);
        }
    }

    private static class UpdateNamesTask extends DBBaseTask<Void> {

        private String callFrom;
        private String firstName;
        private String lastName;

        public UpdateNamesTask(String callFrom, String firstName, String lastName) {
            this.callFrom = callFrom;
            this.firstName = firstName;
            this.lastName = lastName;
        }

        @Override
        public void run() {
            SipCallUpdateNamesEvent event;
            try {
                CVSQLiteHelper.getSipCallDao().updateNames(callFrom, firstName, lastName);
                event = new SipCallUpdateNamesEvent(DBConstants.DBOperationResult.SUCCESS);

            } catch (Exception e) {
                event = new SipCallUpdateNamesEvent(DBConstants.DBOperationResult.FAILURE);
            }
            EventBus.getDefault().post(event);
        }
    }

    private static class DeleteCallsTask extends DBBaseTask<Void> {

        /**
         * Holds the caller's list by reference and is read only when run() executes, so changes
         * the caller makes to that list in between are seen by the delete.
         */
        List<String> idList;

        public DeleteCallsTask(List<String> idList) {
            this.idList = idList;
        }

        @Override
        public void run() {
            SipCallsDeleteEvent event;
            try {
                CVSQLiteHelper.getSipCallDao().deleteCallsById(idList);
                event = new SipCallsDeleteEvent(DBConstants.DBOperationResult.SUCCESS);

            } catch (Exception e) {
                event = new SipCallsDeleteEvent(DBConstants.DBOperationResult.FAILURE);
            }
            EventBus.getDefault().post(event);
        }
    }

    private static class DeleteCallsByCrypviserNameTask extends DBBaseTask<Void> {

        String crypviserName;

        public DeleteCallsByCrypviserNameTask(String crypviserName) {
            this.crypviserName = crypviserName;
        }

        /**
         * Same result handling as deleteCallsByCrypviserNameSync: SUCCESS or FAILURE is posted as
         * a SipCallsDeleteEvent.
         */
        @Override
        public void run() {
            SipCallsDeleteEvent event;
            try {
                CVSQLiteHelper.getSipCallDao().deleteCallsByCrypviserName(crypviserName);
                event = new SipCallsDeleteEvent(DBConstants.DBOperationResult.SUCCESS);

            } catch (Exception e) {
                event = new SipCallsDeleteEvent(DBConstants.DBOperationResult.FAILURE);
            }
            EventBus.getDefault().post(event);
        }
    }

    private static class GetAllUnreadMissedCallsCountTask extends DBBaseTask<Void> {
        /**
         * There is no try/catch here: a DAO exception leaves run() and no UnreadMissedCalls event
         * is posted.
         */
        @Override
        public void run() {
            long count = CVSQLiteHelper.getSipCallDao().getAllUnreadMissedCallsCount();
            Events.UnreadMissedCalls event = new Events.UnreadMissedCalls(count);
            EventBus.getDefault().post(event);
        }
    }

    private static class UpdateMissedCallsAsReadTask extends DBBaseTask<Void> {
        /**
         * Same as the inline path: the update runs first and 0 is posted only if it returns
         * without throwing.
         */
        @Override
        public void run() {
            CVSQLiteHelper.getSipCallDao().updateMissedCallsAsRead();
            Events.UnreadMissedCalls event = new Events.UnreadMissedCalls(0L);
            EventBus.getDefault().post(event);
        }
    }


    /**
     * Reports only SUCCESS or FAILURE of an insert; the stored SipCall is not included.
     */
    public static class SipCallAddEvent {
        public DBConstants.DBOperationResult result;

        public SipCallAddEvent(DBConstants.DBOperationResult result) {
            this.result = result;
        }
    }

    /**
     * list is null on FAILURE, and updateUI repeats the flag passed to getAllCallsAsync.
     */
    public static class SipCallGetAllEvent {
        public List<SipCall> list;
        public DBConstants.DBOperationResult result;
        public boolean updateUI;

        public SipCallGetAllEvent(DBConstants.DBOperationResult result, List<SipCall> list, boolean updateUI) {
            this.list = list;
            this.result = result;
            this.updateUI = updateUI;
        }
    }

    /**
     * Answer to getAllCallsByTypeAsync; list is null when result is FAILURE.
     */
    public static class SipCallTypeEvent {
        public List<SipCall> list;
        public DBConstants.DBOperationResult result;

        public SipCallTypeEvent(DBConstants.DBOperationResult result, List<SipCall> list) {
            this.list = list;
            this.result = result;
        }
    }

    /**
     * Posted only by UpdateNamesTask, so inline calls to updateNames never produce it.
     */
    public static class SipCallUpdateNamesEvent {
        public DBConstants.DBOperationResult result;

        public SipCallUpdateNamesEvent(DBConstants.DBOperationResult result) {
            this.result = result;
        }
    }

    /**
     * Shared by the id-list delete and the delete by name, so subscribers cannot tell from the
     * event alone which operation finished.
     */
    public static class SipCallsDeleteEvent {
        public DBConstants.DBOperationResult result;

        public SipCallsDeleteEvent(DBConstants.DBOperationResult result) {
            this.result = result;
        }
    }
}
