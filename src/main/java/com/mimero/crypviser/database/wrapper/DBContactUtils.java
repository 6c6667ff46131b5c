package com.mimero.crypviser.database.wrapper;

import android.support.annotation.MainThread;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.mimero.crypviser.Utils.ContactHelper;
import com.mimero.crypviser.database.DBBaseTask;
import com.mimero.crypviser.database.DBConstants;
import com.mimero.crypviser.database.model.Contact;
import com.mimero.crypviser.database.model.Message;
import com.mimero.crypviser.sqlite.CVSQLiteHelper;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;

/**
 * Static access to the contacts table. Plain methods run on the calling thread and let DAO
 * exceptions propagate. The Async variants run on DBBaseTask and post their result on the default
 * EventBus. Changes that the contact and chat lists show (new contact, lock and hide hashes,
 * silent flag, unread count, draft, bomb time, last message) post a ContactUpdateEvent after the
 * write, and a delete posts a ContactDeleteEvent.
 */
public class DBContactUtils {

    @WorkerThread
    public static List<Contact> getAllContacts() {
        return CVSQLiteHelper.getContactsDao().getAllContacts();
    }

    /**
     * filter is a ContactHelper mask. VISIBLE_CHAT_CONTACT lists the chats that are not hidden;
     * any other filter lists the contacts whose user name or first name contains searchString.
     * The filter comes back in the event, so a subscriber can drop answers to other queries.
     */
    @MainThread
    public static void getAllContactsAsync(int filter, String searchString) {
        new GetAllContactTask(filter, searchString).execute();
    }

    /**
     * With VISIBLE_CHAT_CONTACT in filter hidden chats are left out, otherwise every chat is
     * listed.
     */
    @MainThread
    public static void getAllChatContactsWithLastMessageAsync(int filter, String searchString) {
        new GetAllChatContactTask(filter, searchString).execute();
    }

    /**
     * Adds the hidden chats stored with hideHash to contactList (or to a new list when it is null)
     * and posts the list in a ChatContactGetAllEvent.
     */
    @MainThread
    public static void getAllHiddenChatAsync(String searchString, String hideHash, List<Contact> contactList) {
        new GetAllHiddenChatTask(searchString, hideHash, contactList).execute();
    }

    @MainThread
    public static void getContactCountWithUnreadMessagesAsync() {
        new GetContactCountWithUnreadMessagesTask().execute();
    }

    /**
     * Returns null when no contact has this id.
     */
    @WorkerThread
    public static Contact getContactById(String id) {
        return CVSQLiteHelper.getContactsDao().getContactById(id);
    }

    @MainThread
    public static void getContactByIdAsync(String id) {
        new GetContactTask(id, false).execute();
    }

    /**
     * Returns null when no contact has this account.
     */
    @WorkerThread
    public static Contact getContactByAccountName(String account) {
        return CVSQLiteHelper.getContactsDao().getContactByAccountName(account);
    }

    @MainThread
    public static void getContactByAccountNameAsync(String account) {
        new GetContactTask(account, true).execute();
    }

    public static boolean isChatAcceptSync(String account) {
        return CVSQLiteHelper.getContactsDao().isChatAccept(account);
    }

    /**
     * Writes the whole contact row, replacing a stored one with the same key.
     */
    public static void addContact(Contact contact) {
        CVSQLiteHelper.getContactsDao().insertContact(contact);
        EventBus.getDefault().post(new ContactUpdateEvent());
    }

    /**
     * Removes the contact row and, with deleteCallHistory, the calls stored under
     * cryptViserUserName. The contact's messages are not touched here.
     */
    public static void deleteContactById(String id, String cryptViserUserName, boolean deleteCallHistory) {
        CVSQLiteHelper.getContactsDao().deleteContactById(id);
        if (deleteCallHistory)
            DBSipCallUtils.deleteCallsByCrypviserName(cryptViserUserName);
        EventBus.getDefault().post(new ContactDeleteEvent());
    }

    /**
     * A null lockHash unlocks the chat; any other value locks it.
     */
    public static void saveLockHash(String lockHash, Contact contact) {
        CVSQLiteHelper.getContactsDao().saveLockHash(lockHash, contact.getId());
        CVSQLiteHelper.getContactsDao().setLockingChat(lockHash != null, contact.getId());
        EventBus.getDefault().post(new ContactUpdateEvent());
    }

    /**
     * A null hideHash makes the chat visible again; any other value hides it.
     */
    public static void saveHideHash(String hideHash, Contact contact) {
        CVSQLiteHelper.getContactsDao().saveHideHash(hideHash, contact.getId());
        CVSQLiteHelper.getContactsDao().setHiddenChat(hideHash != null, contact.getId());
        EventBus.getDefault().post(new ContactUpdateEvent());
    }

    /**
     * Stores message as the contact's last message and moves the chat's last use to time. The
     * message text is encrypted in place by the DAO.
     */
    public static void updateLastMessage(long time, String corespondentId, String messageId, Message message) {
        CVSQLiteHelper.getContactsDao().updateLastMessage(corespondentId, time, messageId, message);
        EventBus.getDefault().post(new ContactUpdateEvent());
    }

    /**
     * Copies a new delivery status into the stored last message when messageID is that message.
     * The contact is found by correspondentId, or by crypviserUsername when the id is empty.
     */
    public static void updateLastMessageId(String correspondentId, String crypviserUsername, String messageID, int deliveryStatus) {
        Contact contact = null;
        if (!TextUtils.isEmpty(correspondentId)) {
            contact = CVSQLiteHelper.getContactsDao().getContactById(correspondentId);
        } else if (!TextUtils.isEmpty(crypviserUsername)) {
            contact = CVSQLiteHelper.getContactsDao().getContactByAccountName(crypviserUsername);
        }
        if (contact == null || messageID == null || !messageID.equals(contact.getMessageID()))
            return;
        Message lastMessage = contact.getLastMessage();
        if (lastMessage != null) {
            lastMessage.setDelivery(deliveryStatus);
            CVSQLiteHelper.getContactsDao().updateLastMessage(contact.getId(), contact.getLastUse(), messageID, lastMessage);
        }
    }

    /**
     * Makes the stored last message the newest message left in the contact's chat after a delete,
     * or empties it when none is left. The chat's last use stays as it is.
     */
    public static void AdjustLastMessage(String correspondentId) {
        Contact contact = CVSQLiteHelper.getContactsDao().getContactById(correspondentId);
        if (contact == null)
            return;
        Message message = CVSQLiteHelper.getMessagesDao().getLastMessage(correspondentId);
        if (message != null) {
            CVSQLiteHelper.getContactsDao().updateLastMessage(correspondentId, contact.getLastUse(), message.getId(), message);
        } else {
            CVSQLiteHelper.getContactsDao().clearLastMessage(correspondentId);
        }
        EventBus.getDefault().post(new ContactUpdateEvent());
    }

    public static void increaseUnreadCount(String id) {
        int count = CVSQLiteHelper.getContactsDao().getUnreadMessageCount(id);
        CVSQLiteHelper.getContactsDao().setUnreadMessages(id, count + 1);
        EventBus.getDefault().post(new ContactUpdateEvent());
    }

    public static void setUnreadMessage(int count, String id) {
        CVSQLiteHelper.getContactsDao().setUnreadMessages(id, count);
        EventBus.getDefault().post(new ContactUpdateEvent());
    }

    public static void setHasMessage(int hasMessages, String id) {
        CVSQLiteHelper.getContactsDao().setHasMessages(id, hasMessages);
    }

    public static void setSilent(boolean isSilent, String id) {
        CVSQLiteHelper.getContactsDao().setSilent(id, isSilent);
        EventBus.getDefault().post(new ContactUpdateEvent());
    }

    public static void setDraftMessage(String draftMessage, String id) {
        CVSQLiteHelper.getContactsDao().updateDraftMessage(id, draftMessage);
        EventBus.getDefault().post(new ContactUpdateEvent());
    }

    public static void setBombTime(String bombTime, String id) {
        CVSQLiteHelper.getContactsDao().updateBombTime(id, bombTime);
        EventBus.getDefault().post(new ContactUpdateEvent());
    }

    /**
     * Matches on account.
     */
    public static void updatePresence(String presence, String account) {
        CVSQLiteHelper.getContactsDao().updatePresence(presence, account);
    }

    public static void updateStatusOnline(boolean isOnline, String account) {
        CVSQLiteHelper.getContactsDao().updateStatusOnline(isOnline, account);
    }

    public static void updateAvatar(String avatar, String account) {
        CVSQLiteHelper.getContactsDao().updateAvatar(avatar, account);
    }

    public static void updateAvailableChat(boolean isAvailable, String account) {
        CVSQLiteHelper.getContactsDao().updateAvailableChat(isAvailable, account);
    }

    public static void setAddedNewContact(boolean isAdded, String account) {
        CVSQLiteHelper.getContactsDao().setAddedNewContact(isAdded, account);
    }

    /**
     * The privacy setters from here to setEnableTyping match on account. The "My" ones hold this
     * user's own choice for the chat, the others the correspondent's.
     */
    public static void setEnableForward(int enableForward, String account) {
        CVSQLiteHelper.getContactsDao().setEnableForward(enableForward, account);
    }

    public static void setEnableMyForward(int enableMyForward, String account) {
        CVSQLiteHelper.getContactsDao().setEnableMyForward(enableMyForward, account);
    }

    public static void setEnableForwardName(int enableForwardName, String account) {
        CVSQLiteHelper.getContactsDao().setEnableForwardName(enableForwardName, account);
    }

    public static void setEnableMyForwardName(int enableMyForwardName, String account) {
        CVSQLiteHelper.getContactsDao().setEnableMyForwardName(enableMyForwardName, account);
    }

    public static void setEnableCopy(int enableCopy, String account) {
        CVSQLiteHelper.getContactsDao().setEnableCopy(enableCopy, account);
    }

    public static void setEnableMyCopy(int enableMyCopy, String account) {
        CVSQLiteHelper.getContactsDao().setEnableMyCopy(enableMyCopy, account);
    }

    public static void setEnableScreenshot(int enableScreenshot, String account) {
        CVSQLiteHelper.getContactsDao().setEnableScreenshot(enableScreenshot, account);
    }

    public static void setEnableMyScreenshot(int enableMyScreenshot, String account) {
        CVSQLiteHelper.getContactsDao().setEnableMyScreenshot(enableMyScreenshot, account);
    }

    public static void setEnableBlockScreenshot(int enableBlockScreenshot, String account) {
        CVSQLiteHelper.getContactsDao().setEnableBlockScreenshot(enableBlockScreenshot, account);
    }

    public static void setEnableOnlineStatus(int enableOnlineStatus, String account) {
        CVSQLiteHelper.getContactsDao().setEnableOnlineStatus(enableOnlineStatus, account);
    }

    public static void setEnableMyOnlineStatus(int enableMyOnlineStatus, String account) {
        CVSQLiteHelper.getContactsDao().setEnableMyOnlineStatus(enableMyOnlineStatus, account);
    }

    public static void setEnableReadReceipts(boolean isReadReceipts, String account) {
        CVSQLiteHelper.getContactsDao().setEnableReadReceipts(isReadReceipts, account);
    }

    public static void setEnableTyping(boolean isTyping, String account) {
        CVSQLiteHelper.getContactsDao().setEnableTyping(isTyping, account);
    }

    /**
     * Matches on id and tells an open chat with this contact to show the new background.
     */
    public static void setUserBackgroundImage(int imageId, String id) {
        CVSQLiteHelper.getContactsDao().updateBackgroundImage(imageId, id);
        EventBus.getDefault().post(new ChatWallpaperChangeEvent(id, imageId));
    }

    /**
     * Matches on id; the event carries the stored URI and its display name.
     */
    public static void setUserMessageRingtone(String ringtoneURI, String ringtoneName, String id) {
        CVSQLiteHelper.getContactsDao().updateMessageRingtone(ringtoneURI, ringtoneName, id);
        EventBus.getDefault().post(new SaveMessageRingtoneEvent(ringtoneURI, ringtoneName));
    }

    /**
     * extraInfo is stored in the extraInfo column. The outcome comes back as UpdateUserNameEvent.
     */
    @MainThread
    public static void updateUserNameAsync(String id, String firstName, String lastName, String extraInfo) {
        new UpdateUserNameTask(id, firstName, lastName, extraInfo).execute();
    }

    ////////////////////////////////////////////
    ////              ASYNC
    ////////////////////////////////////////////

    private static class GetAllContactTask extends DBBaseTask<Void> {

        private int filter;
        private String searchString;

        public GetAllContactTask(int filter, String searchString) {
            this.filter = filter;
            this.searchString = searchString;
        }

        @Override
        public void run() {
            List<Contact> list;
            try {
                if ((filter & ContactHelper.VISIBLE_CHAT_CONTACT) != 0)
                    list = CVSQLiteHelper.getContactsDao().getAllVisibleChatContactWithLastMessage(searchString);
                else
                    list = CVSQLiteHelper.getContactsDao().getAllContact(searchString);
            } catch (Exception e) {
                // The list is null on failure.
                list = null;
            }
            EventBus.getDefault().post(new ContactGetAllEvent(list, filter));
        }
    }

    private static class GetAllChatContactTask extends DBBaseTask<Void> {

        private int filter;
        private String searchString;

        public GetAllChatContactTask(int filter, String searchString) {
            this.filter = filter;
            this.searchString = searchString;
        }

        @Override
        public void run() {
            List<Contact> list;
            boolean isContainHiddenPass = false;
            try {
                if ((filter & ContactHelper.VISIBLE_CHAT_CONTACT) != 0)
                    list = CVSQLiteHelper.getContactsDao().getAllVisibleChatContactWithLastMessage(searchString);
                else
                    list = CVSQLiteHelper.getContactsDao().getAllChatContactWithLastMessage(searchString);
                for (Contact contact : list) {
                    if (contact.isHiddenChat()) {
                        isContainHiddenPass = true;
                        break;
                    }
                }
            } catch (Exception e) {
                list = null;
            }
            EventBus.getDefault().post(new ChatContactGetAllEvent(list, isContainHiddenPass));
        }
    }

    private static class GetAllHiddenChatTask extends DBBaseTask<Void> {

        private String searchString;
        private String hideHash;
        private List<Contact> contactList;

        public GetAllHiddenChatTask(String searchString, String hideHash, List<Contact> contactList) {
            this.searchString = searchString;
            this.hideHash = hideHash;
            this.contactList = contactList;
        }

        @Override
        public void run() {
            AtomicBoolean isHidden = new AtomicBoolean(false);
            List<Contact> list;
            try {
                list = CVSQLiteHelper.getContactsDao().getAllHiddenChat(searchString, hideHash, contactList, isHidden);
            } catch (Exception e) {
                list = null;
            }
            // isContainHiddenPass is true only when at least one hidden chat matched the hash.
            EventBus.getDefault().post(new ChatContactGetAllEvent(list, isHidden.get()));
        }
    }

    private static class GetContactCountWithUnreadMessagesTask extends DBBaseTask<Void> {

        @Override
        public void run() {
            ContactCountWithUnreadMessagesEvent event;
            try {
                int count = CVSQLiteHelper.getContactsDao().getContactCountWithUnreadMessages();
                event = new ContactCountWithUnreadMessagesEvent(DBConstants.DBOperationResult.SUCCESS, count);
            } catch (Exception e) {
                event = new ContactCountWithUnreadMessagesEvent(DBConstants.DBOperationResult.FAILURE, 0);
            }
            EventBus.getDefault().post(event);
        }
    }

    private static class GetContactTask extends DBBaseTask<Void> {

        private String key;
        private boolean byAccount;

        public GetContactTask(String key, boolean byAccount) {
            this.key = key;
            this.byAccount = byAccount;
        }

        @Override
        public void run() {
            Contact contact;
            try {
                contact = byAccount ? CVSQLiteHelper.getContactsDao().getContactByAccountName(key)
                        : CVSQLiteHelper.getContactsDao().getContactById(key);
            } catch (Exception e) {
                contact = null;
            }
            // The contact is null when none matched or the query failed.
            EventBus.getDefault().post(new ContactGetEvent(contact));
        }
    }

    private static class UpdateUserNameTask extends DBBaseTask<Void> {

        private String id;
        private String firstName;
        private String lastName;
        private String extraInfo;

        public UpdateUserNameTask(String id, String firstName, String lastName, String extraInfo) {
            this.id = id;
            this.firstName = firstName;
            this.lastName = lastName;
            this.extraInfo = extraInfo;
        }

        @Override
        public void run() {
            UpdateUserNameEvent event;
            try {
                CVSQLiteHelper.getContactsDao().updateUserName(id, firstName, lastName, extraInfo);
                event = new UpdateUserNameEvent(DBConstants.DBOperationResult.SUCCESS);
            } catch (Exception e) {
                event = new UpdateUserNameEvent(DBConstants.DBOperationResult.FAILURE);
            }
            EventBus.getDefault().post(event);
        }
    }

    /**
     * The chat list. list is null when the query failed. isContainHiddenPass says whether the list
     * holds hidden chats.
     */
    public static class ChatContactGetAllEvent {
        public List<Contact> list;
        public boolean isContainHiddenPass;

        public ChatContactGetAllEvent(List<Contact> list, boolean isContainHiddenPass) {
            this.list = list;
            this.isContainHiddenPass = isContainHiddenPass;
        }
    }

    /**
     * list is null when the query failed; filter is the mask the query was made with.
     */
    public static class ContactGetAllEvent {
        public List<Contact> list;
        public int filter;

        public ContactGetAllEvent(List<Contact> list, int filter) {
            this.list = list;
            this.filter = filter;
        }
    }

    public static class ContactGetEvent {
        public Contact contact;

        public ContactGetEvent(Contact contact) {
            this.contact = contact;
        }
    }

    /**
     * count is the number of contacts with unread messages, not the number of messages. It is 0
     * when result is FAILURE.
     */
    public static class ContactCountWithUnreadMessagesEvent {
        public DBConstants.DBOperationResult result;
        public int count;

        public ContactCountWithUnreadMessagesEvent(DBConstants.DBOperationResult result, int count) {
            this.result = result;
            this.count = count;
        }
    }

    public static class ChatWallpaperChangeEvent {
        public String contactId;
        public int imageId;

        public ChatWallpaperChangeEvent(String contactId, int imageId) {
            this.contactId = contactId;
            this.imageId = imageId;
        }
    }

    public static class SaveMessageRingtoneEvent {
        public String msgRingtone;
        public String msgRingtoneName;

        public SaveMessageRingtoneEvent(String msgRingtone, String msgRingtoneName) {
            this.msgRingtone = msgRingtone;
            this.msgRingtoneName = msgRingtoneName;
        }
    }

    public static class UpdateUserNameEvent {
        public DBConstants.DBOperationResult result;

        public UpdateUserNameEvent(DBConstants.DBOperationResult result) {
            this.result = result;
        }
    }

    /**
     * Carries no data; subscribers reload their lists.
     */
    public static class ContactDeleteEvent {
    }

    /**
     * Carries no data; subscribers reload their lists.
     */
    public static class ContactUpdateEvent {
    }
}
