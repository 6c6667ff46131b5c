/*
 * Static access layer for incoming contacts stored through CVSQLiteHelper's incoming-contact DAO.
 * Plain methods call the DAO on the caller's thread and return results directly. The Async
 * variants create DBBaseTask subclasses whose run() calls the DAO, catches any exception and posts
 * a result event on the default EventBus instead of returning a value. addContact and
 * deleteContactByCrypviserName choose between the two by checking whether they are called on the
 * main looper's thread. Status updates also post Events.abcStatus so subscribers learn the new
 * status for that login; the other field updates post nothing.
 */
package com.mimero.crypviser.database.wrapper;

import android.os.Looper;
import android.support.annotation.MainThread;
import android.support.annotation.WorkerThread;

import com.mimero.crypviser.cvcore.eventbus.Events;
import com.mimero.crypviser.database.DBBaseTask;
import com.mimero.crypviser.database.DBConstants;
import com.mimero.crypviser.database.model.IncomingContact;
import com.mimero.crypviser.sqlite.CVSQLiteHelper;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class DBIncomingUtils {

    /**
     * On the main looper's thread the insert goes to AddContactTask, and its outcome arrives only
     * as an IncomingContactAddEvent. On any other thread it runs inline and exceptions reach the
     * caller. For example, a call from a worker thread returns after the DAO insert, with no event
     * posted.
     */
    public static void addContact(IncomingContact contact) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            addContactAsync(contact);
        } else {
            addContactSync(contact);
        }
    }

    private static void addContactSync(IncomingContact contact) {
        CVSQLiteHelper.getIncomingContactDao().addContact(contact);
    }

    private static void addContactAsync(IncomingContact contact) {
        new AddContactTask(contact).execute();
    }

    @WorkerThread
    public static IncomingContact getContactByCrypviserName(String cryptViserLogin) {
        return CVSQLiteHelper.getIncomingContactDao().getContactByCrypviserName(cryptViserLogin);
    }

    /**
     * Returns at once. The contact, or a FAILURE with a null contact, arrives later in an
     * IncomingContactGetEvent.
     */
    @MainThread
    public static void getContactByCrypviserNameAsync(String cryptViserLogin) {
        new GetContactTask(cryptViserLogin).execute();
    }

    @WorkerThread
    public static List<IncomingContact> getAllContacts() {
        return CVSQLiteHelper.getIncomingContactDao().getAllContacts();
    }

    @MainThread
    public static void getAllContactsAsync() {
        new GetAllContactTask().execute();
    }

    /**
     * Returns at once and later posts an IncomingContactGetCountEvent whose count comes from the
     * DAO's getCountAllMessages.
     */
    @MainThread
    public static void getAllCountAsync() {
        new GetCountContactTask().execute();
    }

    /**
     * Uses the same thread rule as addContact. Main-looper callers get an
     * IncomingContactDeleteEvent; other threads delete inline.
     */
    public static void deleteContactByCrypviserName(String cryptViserLogin) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            deleteContactByCrypviserNameAsync(cryptViserLogin);
        } else {
            deleteContactByCrypviserNameSync(cryptViserLogin);
        }
    }

    private static void deleteContactByCrypviserNameSync(String cryptViserLogin) {
        CVSQLiteHelper.getIncomingContactDao().deleteContactByCrypviserName(cryptViserLogin);
    }

    private static void deleteContactByCrypviserNameAsync(String cryptViserLogin) {
        new DeleteContactTask(cryptViserLogin).execute();
    }

    /**
     * Works in two steps: it finds the contact by stanza id, then updates its status by that
     * contact's login. If no contact carries that stanza id, nothing is written and no event is
     * posted.
     */
    public static void updateAbcStatusByStanzaId(String abcStatus, String stanzaId) {
        IncomingContact incomingContact = CVSQLiteHelper.getIncomingContactDao().getContactByStanzaId(stanzaId);
        if (incomingContact != null) {
            CVSQLiteHelper.getIncomingContactDao().updateAbcStatus(abcStatus, incomingContact.getCryptViserLogin());
            EventBus.getDefault().post(new Events.abcStatus(abcStatus, incomingContact.getCryptViserLogin()));
        }
    }

    /**
     * Updates by login without a lookup and posts Events.abcStatus after the DAO call returns,
     * with no check that a row matched. An exception from the DAO skips the event.
     */
    public static void updateAbcStatus(String abcStatus, String cryptViserLogin) {
        CVSQLiteHelper.getIncomingContactDao().updateAbcStatus(abcStatus, cryptViserLogin);
        EventBus.getDefault().post(new Events.abcStatus(abcStatus, cryptViserLogin));
    }

    public static void updateStanzaId(String stanzaId, String cryptViserLogin) {
        CVSQLiteHelper.getIncomingContactDao().updateStanzaId(stanzaId, cryptViserLogin);
    }

    /**
     * The first argument goes to the DAO as a stanza id, not a login, so the row is chosen by
     * stanza id.
     */
    public static void updateAccKey(String stanzaId, String accKey) {
        CVSQLiteHelper.getIncomingContactDao().updateAccKey(stanzaId, accKey);
    }

    public static void updateAbcRestart(String stanzaId, String abcRestart) {
        CVSQLiteHelper.getIncomingContactDao().updateAbcRestart(stanzaId, abcRestart);
    }

    public static void updateAvatar(String cryptViserLogin, String avatar) {
        CVSQLiteHelper.getIncomingContactDao().updateAvatar(cryptViserLogin, avatar);
    }

    /**
     * Reads the stored key string for a login through the DAO's getAccKey.
     */
    public static String getAccountPublicKey(String cryptViserLogin) {
        return CVSQLiteHelper.getIncomingContactDao().getAccKey(cryptViserLogin);
    }

    /**
     * The half public keys and nonces below are split into X and Y byte arrays, each read or
     * written by login with its own DAO call. Updating both halves takes two calls, and nothing
     * here ties them into one transaction.
     */
    public static byte[] getHalfPubKeyX(String cryptViserLogin) {
        return CVSQLiteHelper.getIncomingContactDao().getHalfPubKeyX(cryptViserLogin);
    }

    public static byte[] getHalfPubKeyY(String cryptViserLogin) {
        return CVSQLiteHelper.getIncomingContactDao().getHalfPubKeyY(cryptViserLogin);
    }

    public static void updateHalfPubKeyX(byte[] halfPubKeyX, String cryptViserLogin) {
        CVSQLiteHelper.getIncomingContactDao().updateHalfPubKeyX(halfPubKeyX, cryptViserLogin);
    }

    public static void updateHalfPubKeyY(byte[] halfPubKeyY, String cryptViserLogin) {
        CVSQLiteHelper.getIncomingContactDao().updateHalfPubKeyY(halfPubKeyY, cryptViserLogin);
    }

    public static byte[] getNonceX(String cryptViserLogin) {
        return CVSQLiteHelper.getIncomingContactDao().getNonceX(cryptViserLogin);
    }

    public static byte[] getNonceY(String cryptViserLogin) {
        return CVSQLiteHelper.getIncomingContactDao().getNonceY(cryptViserLogin);
    }

    public static void updateNonceX(byte[] nonceX, String cryptViserLogin) {
        CVSQLiteHelper.getIncomingContactDao().updateNonceX(nonceX, cryptViserLogin);
    }

    public static void updateNonceY(byte[] nonceY, String cryptViserLogin) {
        CVSQLiteHelper.getIncomingContactDao().updateNonceY(nonceY, cryptViserLogin);
    }

    /**
     * This update is keyed by stanza id, unlike updateAvatar, which is keyed by login.
     */
    public static void updateBody(String stanzaId, String body) {
        CVSQLiteHelper.getIncomingContactDao().updateBody(stanzaId, body);
    }

    ////////////////////////////////////////////
    ////              ASYNC
    ////////////////////////////////////////////

    private static class AddContactTask extends DBBaseTask<Void> {

        private IncomingContact contact;

        public AddContactTask(IncomingContact contact) {
            this.contact = contact;
        }

        /**
         * Any exception from the DAO becomes a FAILURE result, so each run posts exactly one add
         * event and a subscriber gets an answer either way.
         */
        @Override
        public void run() {
            IncomingContactAddEvent incomingContactAddEvent = null;
            try {
                CVSQLiteHelper.getIncomingContactDao().addContact(contact);
                incomingContactAddEvent = new IncomingContactAddEvent(DBConstants.DBOperationResult.SUCCESS);
            } catch (Exception e) {
                incomingContactAddEvent = new IncomingContactAddEvent(DBConstants.DBOperationResult.FAILURE);
            }
            EventBus.getDefault().post(incomingContactAddEvent);
        }
    }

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
            IncomingContactGetEvent incomingContactGetEvent = null;
            try {
                IncomingContact contact = CVSQLiteHelper.getIncomingContactDao().getContactByCrypviserName(name);
                incomingContactGetEvent = new IncomingContactGetEvent(DBConstants.DBOperationResult.SUCCESS, contact);
            } catch (Exception e) {
                incomingContactGetEvent = new IncomingContactGetEvent(DBConstants.DBOperationResult.FAILURE, null);
            }
            EventBus.getDefault().post(incomingContactGetEvent);
        }
    }

    private static class GetAllContactTask extends DBBaseTask<Void> {

        /**
         * On failure the posted event carries a null list rather than an empty one.
         */
        @Override
        public void run() {
            IncomingContactGetAllEvent incomingContactGetAllEvent = null;
            try {
                List<IncomingContact> list = CVSQLiteHelper.getIncomingContactDao().getAllContacts();
                incomingContactGetAllEvent = new IncomingContactGetAllEvent(DBConstants.DBOperationResult.SUCCESS, list);
            } catch (Exception e) {
                incomingContactGetAllEvent = new IncomingContactGetAllEvent(DBConstants.DBOperationResult.FAILURE, null);
            }
            EventBus.getDefault().post(incomingContactGetAllEvent);
        }
    }

    private static class GetCountContactTask extends DBBaseTask<Void> {

        /**
         * Only count is filled here; list is passed as null. A failure reports count 0, which
         * looks like an empty table unless result is checked.
         */
        @Override
        public void run() {
            IncomingContactGetCountEvent incomingContactGetCountEvent = null;
            try {
                long count = CVSQLiteHelper.getIncomingContactDao().getCountAllMessages();
                incomingContactGetCountEvent = new IncomingContactGetCountEvent(DBConstants.DBOperationResult.SUCCESS,null,count);
            } catch (Exception e) {
                incomingContactGetCountEvent = new IncomingContactGetCountEvent(DBConstants.DBOperationResult.FAILURE, null, 0);
            }
            EventBus.getDefault().post(incomingContactGetCountEvent);
        }
    }

    private static class DeleteContactTask extends DBBaseTask<Void> {

        private String name;

        public DeleteContactTask(String name) {
            this.name = name;
        }

        /**
         * The delete outcome is reported only through the posted event; the caller of
         * deleteContactByCrypviserName on the main thread gets no return value.
         */
        @Override
        public void run() {
            IncomingContactDeleteEvent incomingContactDeleteEvent = null;
            try {
                CVSQLiteHelper.getIncomingContactDao().deleteContactByCrypviserName(name);
                incomingContactDeleteEvent = new IncomingContactDeleteEvent(DBConstants.DBOperationResult.SUCCESS);
            } catch (Exception e) {
                incomingContactDeleteEvent = new IncomingContactDeleteEvent(DBConstants.DBOperationResult.FAILURE);
            }
            EventBus.getDefault().post(incomingContactDeleteEvent);
        }
    }

    /**
     * The event classes are plain holders with public fields. Subscribers should check result
     * before using contact, list or count, since failures leave them null or 0.
     */
    public static class IncomingContactAddEvent {
        public DBConstants.DBOperationResult result;

        public IncomingContactAddEvent(DBConstants.DBOperationResult result) {
            this.result = result;
        }
    }

    public static class IncomingContactGetEvent {
        public DBConstants.DBOperationResult result;
        public IncomingContact contact;

        public IncomingContactGetEvent(DBConstants.DBOperationResult result, IncomingContact contact) {
            this.result = result;
            this.contact = contact;
        }
    }

    public static class IncomingContactGetAllEvent {
        public DBConstants.DBOperationResult result;
        public List<IncomingContact> list;

        public IncomingContactGetAllEvent(DBConstants.DBOperationResult result, List<IncomingContact> list) {
            this.result = result;
            this.list = list;
        }
    }

    /**
     * Every constructor call in this file sets list to null; count carries the value.
     */
    public static class IncomingContactGetCountEvent {
        public DBConstants.DBOperationResult result;
        public List<IncomingContact> list;
        public long count;
        public IncomingContactGetCountEvent(DBConstants.DBOperationResult result, List<IncomingContact> list,long count) {
            this.result = result;
            this.list = list;
            this.count = count;
        }
    }
    public static class IncomingContactDeleteEvent {
        public DBConstants.DBOperationResult result;

        public IncomingContactDeleteEvent(DBConstants.DBOperationResult result) {
            this.result = result;
        }
    }
}
