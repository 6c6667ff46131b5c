/*
 * Static access layer for outgoing contact requests stored through CVSQLiteHelper's outgoing-chat
 * DAO, mirroring the incoming helpers. Direct methods run the DAO on the caller's thread. The
 * Async variants and checkOutgoingRequest start DBBaseTask subclasses whose run() catches any
 * exception and reports through an EventBus event. addContact and deleteContactByCrypviserName
 * pick async or inline by whether they run on the main looper's thread. Status changes found by
 * stanza id, by auth stanza id or by login each post Events.abcStatus. CheckUserTask also reads
 * the incoming-contact DAO to tell whether a login is already known on either side.
 */
package com.mimero.crypviser.database.wrapper;

import android.os.Looper;
import android.support.annotation.MainThread;
import android.support.annotation.WorkerThread;

import com.mimero.crypviser.cvcore.eventbus.Events;
import com.mimero.crypviser.database.DBBaseTask;
import com.mimero.crypviser.database.DBConstants;
import com.mimero.crypviser.database.model.IncomingContact;
import com.mimero.crypviser.database.model.OutgoingContact;
import com.mimero.crypviser.sqlite.CVSQLiteHelper;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class DBOutgoingUtils {

    /**
     * Main-looper callers learn the outcome later from an OutgoingContactAddEvent; other threads
     * insert inline and see exceptions directly.
     */
    public static void addContact(OutgoingContact contact) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            addContactAsync(contact);
        } else {
            addContactSync(contact);
        }
    }

    private static void addContactSync(OutgoingContact contact) {
        CVSQLiteHelper.getOutgoingChatDao().addContact(contact);
    }

    private static void addContactAsync(OutgoingContact contact) {
        new AddContactTask(contact).execute();
    }

    /**
     * This is a blocking DAO read, meant for a worker thread.
     */
    @WorkerThread
    public static OutgoingContact getContactByCrypviserName(String cryptViserLogin) {
        return CVSQLiteHelper.getOutgoingChatDao().getContactByCrypviserName(cryptViserLogin);
    }

    @MainThread
    public static void getContactByCrypviserNameAsync(String cryptViserLogin) {
        new GetContactTask(cryptViserLogin).execute();
    }

    @WorkerThread
    public static List<OutgoingContact> getAllContacts() {
        return CVSQLiteHelper.getOutgoingChatDao().getAllContacts();
    }

    @MainThread
    public static void getAllContactsAsync() {
        new GetAllContactTask().execute();
    }

    /**
     * Uses the same thread split as addContact, reporting through OutgoingContactDeleteEvent on
     * the async path.
     */
    public static void deleteContactByCrypviserName(String cryptViserLogin) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            deleteContactByCrypviserNameAsync(cryptViserLogin);
        } else {
            deleteContactByCrypviserNameSync(cryptViserLogin);
        }
    }

    private static void deleteContactByCrypviserNameSync(String cryptViserLogin) {
        CVSQLiteHelper.getOutgoingChatDao().deleteContactByCrypviserName(cryptViserLogin);
    }

    private static void deleteContactByCrypviserNameAsync(String cryptViserLogin) {
        new DeleteContactTask(cryptViserLogin).execute();
    }

    /**
     * Looks up the contact by the request's stanza id, then updates and announces the status by
     * login. An unknown stanza id writes and posts nothing.
     */
    public static void updateAbcStatusByStanzaId(String abcStatus, String stanzaId) {
        OutgoingContact outgoingContact = CVSQLiteHelper.getOutgoingChatDao().getContactByStanzaId(stanzaId);
        if (outgoingContact != null) {
            CVSQLiteHelper.getOutgoingChatDao().updateAbcStatus(abcStatus, outgoingContact.getCryptViserLogin());
            EventBus.getDefault().post(new Events.abcStatus(abcStatus, outgoingContact.getCryptViserLogin()));
        }
    }

    /**
     * Works like updateAbcStatusByStanzaId, but the lookup uses the DAO's getContactAuthByStanzaId
     * instead of getContactByStanzaId. Either way, the status column updated is the same one.
     */
    public static void updateAuthByStanzaId(String abcStatus, String stanzaId) {
        OutgoingContact outgoingContact = CVSQLiteHelper.getOutgoingChatDao().getContactAuthByStanzaId(stanzaId);
        if (outgoingContact != null) {
            CVSQLiteHelper.getOutgoingChatDao().updateAbcStatus(abcStatus, outgoingContact.getCryptViserLogin());
            EventBus.getDefault().post(new Events.abcStatus(abcStatus, outgoingContact.getCryptViserLogin()));
        }
    }

    /**
     * Posts the event after the DAO call, with no check that a row matched.
     */
    public static void updateAbcStatus(String abcStatus, String cryptViserLogin) {
        CVSQLiteHelper.getOutgoingChatDao().updateAbcStatus(abcStatus, cryptViserLogin);
        EventBus.getDefault().post(new Events.abcStatus(abcStatus, cryptViserLogin));
    }

    /**
     * A contact has two ids here: updateStanzaId and updateAuthStanzaId write through different
     * DAO calls, and each has its own lookup method for status updates.
     */
    public static void updateStanzaId(String stanzaId, String cryptViserLogin) {
        CVSQLiteHelper.getOutgoingChatDao().updateStanzaId(stanzaId, cryptViserLogin);
    }

    public static void updateAuthStanzaId(String stanzaId, String cryptViserLogin) {
        CVSQLiteHelper.getOutgoingChatDao().updateAuthStanzaId(stanzaId, cryptViserLogin);
    }

    /**
     * Like updateAbcRestart and updateBody, this is keyed by stanza id, while updateAvatar and
     * getAvatar are keyed by login.
     */
    public static void updateAccKey(String stanzaId, String accKey) {
        CVSQLiteHelper.getOutgoingChatDao().updateAccKey(stanzaId, accKey);
    }

    public static void updateAbcRestart(String stanzaId, String abcRestart) {
        CVSQLiteHelper.getOutgoingChatDao().updateAbcRestart(stanzaId, abcRestart);
    }

    public static void updateBody(String stanzaId, String data) {
        CVSQLiteHelper.getOutgoingChatDao().updateBody(stanzaId, data);
    }

    public static void updateAvatar(String cryptViserLogin, String data) {
        CVSQLiteHelper.getOutgoingChatDao().updateAvatar(cryptViserLogin, data);
    }

    public static String getAvatar(String cryptViserLogin) {
        return CVSQLiteHelper.getOutgoingChatDao().getAvatar(cryptViserLogin);
    }

    /**
     * Always goes through CheckUserTask with no thread check, so the answer arrives only as
     * Events.CheckOutgoingRequest, even when called off the main thread.
     */
    public static void checkOutgoingRequest(final String cryptViserLogin){
        new CheckUserTask(cryptViserLogin).execute();
    }

    ////////////////////////////////////////////
    ////              ASYNC
    ////////////////////////////////////////////

    private static class GetContactTask extends DBBaseTask<Void> {

        private String name;

        public GetContactTask(String name) {
            this.name = name;
        }

        /**
         * Posts SUCCESS with the DAO's result, or FAILURE with a null contact when the query
         * throws.
         */
        @Override
        public void run() {
            OutgoingContactGetEvent outgoingContactGetEvent = null;
            try {
                OutgoingContact contact = CVSQLiteHelper.getOutgoingChatDao().getContactByCrypviserName(name);
                outgoingContactGetEvent = new OutgoingContactGetEvent(DBConstants.DBOperationResult.SUCCESS, contact);
            } catch (Exception e) {
                outgoingContactGetEvent = new OutgoingContactGetEvent(DBConstants.DBOperationResult.FAILURE, null);
            }
            EventBus.getDefault().post(outgoingContactGetEvent);
        }
    }

    private static class DeleteContactTask extends DBBaseTask<Void> {

        private String name;

        public DeleteContactTask(String name) {
            this.name = name;
        }

        @Override
        public void run() {
            OutgoingContactDeleteEvent outgoingContactDeleteEvent = null;
            try {
                CVSQLiteHelper.getOutgoingChatDao().deleteContactByCrypviserName(name);
                outgoingContactDeleteEvent = new OutgoingContactDeleteEvent(DBConstants.DBOperationResult.SUCCESS);
            } catch (Exception e) {
                outgoingContactDeleteEvent = new OutgoingContactDeleteEvent(DBConstants.DBOperationResult.FAILURE);
            }
            EventBus.getDefault().post(outgoingContactDeleteEvent);
        }
    }

    private static class GetAllContactTask extends DBBaseTask<Void> {

        /**
         * On failure the posted event carries a null list rather than an empty one.
         */
        @Override
        public void run() {
            OutgoingContactGetAllEvent outgoingContactGetAllEvent = null;
            try {
                List<OutgoingContact> list = CVSQLiteHelper.getOutgoingChatDao().getAllContacts();
                outgoingContactGetAllEvent = new OutgoingContactGetAllEvent(DBConstants.DBOperationResult.SUCCESS, list);
            } catch (Exception e) {
                outgoingContactGetAllEvent = new OutgoingContactGetAllEvent(DBConstants.DBOperationResult.FAILURE, null);
            }
            EventBus.getDefault().post(outgoingContactGetAllEvent);
        }
    }

    private static class AddContactTask extends DBBaseTask<Void> {

        private OutgoingContact contact;

        public AddContactTask(OutgoingContact contact) {
            this.contact = contact;
        }

        /**
         * Exceptions are caught, so each run posts one OutgoingContactAddEvent, either SUCCESS or
         * FAILURE.
         */
        @Override
        public void run() {
            OutgoingContactAddEvent outgoingContactAddEvent = null;

            try {
                CVSQLiteHelper.getOutgoingChatDao().addContact(contact);
                outgoingContactAddEvent = new OutgoingContactAddEvent(DBConstants.DBOperationResult.SUCCESS);
            } catch (Exception e) {
                outgoingContactAddEvent = new OutgoingContactAddEvent(DBConstants.DBOperationResult.FAILURE);
            }
            EventBus.getDefault().post(outgoingContactAddEvent);
        }
    }

    /**
     * Queries both contact tables for one login and reports a single boolean.
     */
    private static class CheckUserTask extends DBBaseTask<Void> {

        private String name;

        public CheckUserTask(String name) {
            this.name = name;
        }

        // True if the login is known as an outgoing or an incoming contact
        private boolean isCheckUser(String crypViserLogin){
            boolean result = false;
            OutgoingContact outgoingContact = CVSQLiteHelper.getOutgoingChatDao().getContactByCrypviserName(crypViserLogin);
            IncomingContact incomingContact = CVSQLiteHelper.getIncomingContactDao().getContactByCrypviserName(crypViserLogin);
            if(outgoingContact != null || incomingContact != null){
                result = true;
            }
            return result;
        }

        /**
         * Any exception reports false, the same value as an unknown login, so a database error
         * looks like no existing contact.
         */
        @Override
        public void run() {
            Events.CheckOutgoingRequest checkOutgoingRequest = null;

            try {
                checkOutgoingRequest = new Events.CheckOutgoingRequest(isCheckUser(name));
            } catch (Exception e) {
                checkOutgoingRequest = new Events.CheckOutgoingRequest( false );
            }
            EventBus.getDefault().post(checkOutgoingRequest);
        }
    }

    /**
     * These event holders have public fields. Check result first, since FAILURE leaves contact or
     * list null.
     */
    public static class OutgoingContactAddEvent {
        public DBConstants.DBOperationResult result;

        public OutgoingContactAddEvent(DBConstants.DBOperationResult result) {
            this.result = result;
        }
    }

    public static class OutgoingContactGetEvent {
        public DBConstants.DBOperationResult result;
        public OutgoingContact contact;

        public OutgoingContactGetEvent(DBConstants.DBOperationResult result, OutgoingContact contact) {
            this.result = result;
            this.contact = contact;
        }
    }

    public static class OutgoingContactGetAllEvent {
        public DBConstants.DBOperationResult result;
        public List<OutgoingContact> list;

        public OutgoingContactGetAllEvent(DBConstants.DBOperationResult result, List<OutgoingContact> list) {
            this.result = result;
            this.list = list;
        }
    }

    public static class OutgoingContactDeleteEvent {
        public DBConstants.DBOperationResult result;

        public OutgoingContactDeleteEvent(DBConstants.DBOperationResult result) {
            this.result = result;
        }
    }

}
