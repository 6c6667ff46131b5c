/*
 * Reads and writes the SQLite "contacts" table through the shared CVSQLiteHelper, turning each row
 * into a Contact and back. insertContact writes every column and then creates a separate message
 * table for that contact. getContactFromCursor is the one row-to-Contact mapper that every
 * full-row query passes through. The lastMessage column holds a Message serialized by Converter.
 * Its text is encrypted with crypto.encMsg by insertContact and the four-argument
 * updateLastMessage, and decrypted with MessageWrapper.getCryptoMessage on every read. Most other
 * methods change one or two columns on the rows matched by either the id or the account column,
 * and leave the table unchanged when no row matches.
 */
package com.mimero.crypviser.database.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;

import com.mimero.crypviser.cvcore.crypto.crypto;
import com.mimero.crypviser.database.Converter;
import com.mimero.crypviser.database.model.Contact;
import com.mimero.crypviser.database.model.Message;
import com.mimero.crypviser.model.MessageWrapper;
import com.mimero.crypviser.model.Reg;
import com.mimero.crypviser.sqlite.CVSQLiteHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import timber.log.Timber;

/**
 * Keeps no cache. Each method asks the helper for a database on every call, so a write is visible
 * to the next query. Query methods close their cursor before returning the mapped values.
 */
public class CVContactsDao {

    /**
     * The only state in the class. It supplies the readable and writable database handles that
     * every method opens on each call.
     */
    private CVSQLiteHelper cvsqLiteHelper;

    public CVContactsDao(CVSQLiteHelper cvsqLiteHelper) {
        this.cvsqLiteHelper = cvsqLiteHelper;
    }

    /**
     * Builds one ContentValues holding every Contact field and inserts it with CONFLICT_REPLACE. A
     * row that clashes on a unique constraint is replaced as a whole rather than merged, so a
     * re-insert overwrites all stored flags with the values in the passed Contact. Boolean fields
     * are stored as integer 1 or 0, which matches the 1 == checks in getContactFromCursor.
     */
    @WorkerThread
    public void insertContact(Contact contact) {
        SQLiteDatabase database = cvsqLiteHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("account", contact.getAccount());
        values.put("id", contact.getId());
        values.put("first_name", contact.getFirstName());
        values.put("cryptViserExternalID", contact.getCryptViserExternalID());
        values.put("cryptViserUserName", contact.getCryptViserUserName());
        values.put("cryptViserFirstName", contact.getCryptViserFirstName());
        values.put("cryptViserFullName", contact.getCryptViserFullName());
        values.put("cryptViserLastName", contact.getCryptViserLastName());
        values.put("cryptViserNumber", contact.getCryptViserNumber());
        values.put("cryptViserAvatar", contact.getCryptViserAvatar());
        values.put("cryptViserChats", contact.isCryptViserChats());
        values.put("lockingChat", contact.isLockingChat());
        values.put("lockHash", contact.getLockHash());
        values.put("hiddenChat", contact.isHiddenChat());
        values.put("hideHash", contact.getHideHash());
        values.put("lastUse", contact.getLastUse());
        values.put("deleteMessage", contact.getDeleteMessage());
        values.put("unreadMessages", contact.getUnreadMessages());
        values.put("hasMessages", contact.getHasMessages());
        Message message = contact.getLastMessage();
        Timber.d("insertContact, message: " + message);
        // Serialized before the null check, so a contact with no last message stores whatever
        // Converter.fromMessage returns for null.
        String converter = Converter.fromMessage(message);
        if(message != null){
            Timber.d("insertContact, MessageText: " + message.getMessageText() + ", Converter: " + converter);
            String messageText = message.getMessageText();
            // Encrypts the text in place, using the message's own correspondent id and message id
            // with Reg.saltForHash and Reg.pass. getContactFromCursor decrypts with the same two
            // ids read back from the stored message. After this call, the Message object the
            // caller passed in holds the encrypted text.
            message.setMessageText((crypto.encMsg(message.getCorespondentId(), message.getId(), Reg.saltForHash, Reg.pass, messageText)));
            // Serialized again, because the first string was built while the text was still plain.
            converter = Converter.fromMessage(message);
            Timber.d("insertContact, after, MessageText: " + message.getMessageText() + ", Converter: " + converter);
        }
        values.put("lastMessage", converter);
        values.put("messageID", contact.getMessageID());
        values.put("isSilent", contact.isSilent());
        values.put("isOnline", contact.isOnline());
        values.put("bombTime", contact.getBombTime());
        values.put("draftMessage", contact.getDraftMessage());
        values.put("presence", contact.getPresence());
        values.put("extraInfo", contact.getExtraInfo());
        values.put("enableForward", contact.getEnableForward());
        values.put("enableForwardName", contact.getEnableForwardName());
        values.put("enableCopy", contact.getEnableCopy());
        values.put("enableScreenshot", contact.getEnableScreenshot());
        values.put("enableReadReceipts", contact.isEnableReadReceipts());
        values.put("enableTyping", contact.isEnableTyping());
        values.put("enableMyForward", contact.getEnableMyForward());
        values.put("enableMyForwardName", contact.getEnableMyForwardName());
        values.put("enableMyCopy", contact.getEnableMyCopy());
        values.put("enableMyScreenshot", contact.getEnableMyScreenshot());
        values.put("enableOnlineStatus", contact.getEnableOnlineStatus());
        values.put("enableMyOnlineStatus", contact.getEnableMyOnlineStatus());
        values.put("addedNewContact", contact.isAddedNewContact());
        values.put("chatBackground", contact.getBackgroundImage());
        values.put("msgRingtone", contact.getMessageRingtone());
        values.put("msgRingtoneName", contact.getMessageRingtoneName());
        values.put("enableBlockScreenshot", contact.getEnableBlockScreenshot());
        values.put("enableMyBlockScreenshot", contact.getEnableMyBlockScreenshot());
        // The contact row is written before its message table is created. A failure in execSQL
        // therefore still leaves the contact stored.
        database.insertWithOnConflict("contacts", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        // Each contact gets its own message table, named after its id without dashes
        String s = String.format("CREATE TABLE IF NOT EXISTS %s (id TEXT NOT NULL PRIMARY KEY, " +
                        "message TEXT, timestamp INTEGER, deleteTime TEXT, currentSelfDescTime TEXT, isRead INTEGER, " +
                        "corespondentId TEXT, corespondentCrypviserUser TEXT, isMine INTEGER, " +
                        "isCVTRecieved INTEGER, isSelfDescMessage INTEGER, selfDescTime INTEGER, " +
                        "loadSendFilePercent INTEGER, fileTransferStatus INTEGER, " +
                        "messageMediaFile TEXT, mediaType INTEGER, sendGetTime INTEGER, delivery INTEGER, fileUrl TEXT, " +
                        "messageReplyId INTEGER, messageReplySessionId INTEGER, userNameForward TEXT, " +
                        "idMessageProto INTEGER, sessionId INTEGER, metaData TEXT, stanzaId TEXT, fileName TEXT, " +
                        "fileExtension TEXT, videoDuration INTEGER, " +
                        "fileSize INTEGER, fileIsPlayed INTEGER ,isMissedVideoCall INTEGER ,msgExtraInfo TEXT ,messageAttribute INTEGER )",
                quoteIdentifier("message_" + contact.getId().replaceAll("-", "")));
        // Example: an id of "ab-12-cd" gives the table name message_ab12cd, emitted as
        // "message_ab12cd" with double quotes. IF NOT EXISTS lets repeated inserts of the same
        // contact keep the existing table and its rows. getId() must be non-null here, or
        // replaceAll throws after the contact row is already written.
        database.execSQL(s);
    }

    /**
     * Turns any string into a single SQL identifier. It doubles each embedded double quote and
     * wraps the result in double quotes, so a"b becomes "a""b". A name with spaces or symbols
     * therefore cannot split the CREATE TABLE statement.
     */
    private static String quoteIdentifier(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    /**
     * Returns null when no row has this id. When more than one row matched, only the first row the
     * cursor yields is mapped.
     */
    public Contact getContactById(String id) {
        SQLiteDatabase database = cvsqLiteHelper.getReadableDatabase();
        Cursor cursor = database.query("contacts", null, "id = ?", new String[]{id}, null, null, null);
        Contact contact = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                contact = getContactFromCursor(cursor);
            }
            cursor.close();
        }
        return contact;
    }

    /**
     * Looks up every column by name, so the cursor must carry all contact columns. Each caller
     * meets this by passing a null projection. Flag columns become true only when the stored
     * integer is exactly 1; any other value, such as 2, reads as false.
     */
    @NonNull
    private Contact getContactFromCursor(Cursor cursor) {
        Contact contact = new Contact();
        contact.setAccount(cursor.getString(cursor.getColumnIndex("account")));
        contact.setId(cursor.getString(cursor.getColumnIndex("id")));
        contact.setFirstName(cursor.getString(cursor.getColumnIndex("first_name")));
        contact.setCryptViserExternalID(cursor.getString(cursor.getColumnIndex("cryptViserExternalID")));
        contact.setCryptViserUserName(cursor.getString(cursor.getColumnIndex("cryptViserUserName")));
        contact.setCryptViserFirstName(cursor.getString(cursor.getColumnIndex("cryptViserFirstName")));
        contact.setCryptViserFullName(cursor.getString(cursor.getColumnIndex("cryptViserFullName")));
        contact.setCryptViserLastName(cursor.getString(cursor.getColumnIndex("cryptViserLastName")));
        contact.setCryptViserNumber(cursor.getString(cursor.getColumnIndex("cryptViserNumber")));
        contact.setCryptViserAvatar(cursor.getString(cursor.getColumnIndex("cryptViserAvatar")));
        contact.setCryptViserChats(1 == cursor.getInt(cursor.getColumnIndex("cryptViserChats")));
        contact.setLockingChat(1 == cursor.getInt(cursor.getColumnIndex("lockingChat")));
        contact.setLockHash(cursor.getString(cursor.getColumnIndex("lockHash")));
        contact.setHiddenChat(1 == cursor.getInt(cursor.getColumnIndex("hiddenChat")));
        contact.setHideHash(cursor.getString(cursor.getColumnIndex("hideHash")));
        contact.setLastUse(cursor.getLong(cursor.getColumnIndex("lastUse")));
        contact.setDeleteMessage(cursor.getInt(cursor.getColumnIndex("deleteMessage")));
        contact.setUnreadMessages(cursor.getInt(cursor.getColumnIndex("unreadMessages")));
        contact.setHasMessages(cursor.getInt(cursor.getColumnIndex("hasMessages")));
        Message message = Converter.toMessage(cursor.getString(cursor.getColumnIndex("lastMessage")));
        // Decryption is skipped when the stored message, or its text, is null. A contact with no
        // last message is therefore returned without calling MessageWrapper.
        if(message != null && message.getMessageText() != null)        message.setMessageText(MessageWrapper.getCryptoMessage(message.getCorespondentId(), message.getId(), message.getMessageText()));
        contact.setLastMessage(message);
        contact.setMessageID(cursor.getString(cursor.getColumnIndex("messageID")));
        contact.setSilent(1 == cursor.getInt(cursor.getColumnIndex("isSilent")));
        contact.setOnline(1 == cursor.getInt(cursor.getColumnIndex("isOnline")));
        contact.setBombTime(cursor.getString(cursor.getColumnIndex("bombTime")));
        contact.setDraftMessage(cursor.getString(cursor.getColumnIndex("draftMessage")));
        contact.setPresence(cursor.getString(cursor.getColumnIndex("presence")));
        contact.setExtraInfo(cursor.getString(cursor.getColumnIndex("extraInfo")));
        contact.setEnableForward(cursor.getInt(cursor.getColumnIndex("enableForward")));
        contact.setEnableForwardName(cursor.getInt(cursor.getColumnIndex("enableForwardName")));
        contact.setEnableCopy(cursor.getInt(cursor.getColumnIndex("enableCopy")));
        contact.setEnableScreenshot(cursor.getInt(cursor.getColumnIndex("enableScreenshot")));
        contact.setEnableReadReceipts(1 == cursor.getInt(cursor.getColumnIndex("enableReadReceipts")));
        contact.setEnableTyping(1 == cursor.getInt(cursor.getColumnIndex("enableTyping")));
        contact.setEnableMyForward(cursor.getInt(cursor.getColumnIndex("enableMyForward")));
        contact.setEnableMyForwardName(cursor.getInt(cursor.getColumnIndex("enableMyForwardName")));
        contact.setEnableMyCopy(cursor.getInt(cursor.getColumnIndex("enableMyCopy")));
        contact.setEnableMyScreenshot(cursor.getInt(cursor.getColumnIndex("enableMyScreenshot")));
        contact.setEnableOnlineStatus(cursor.getInt(cursor.getColumnIndex("enableOnlineStatus")));
        contact.setEnableMyOnlineStatus(cursor.getInt(cursor.getColumnIndex("enableMyOnlineStatus")));
        contact.setAddedNewContact(1 == cursor.getInt(cursor.getColumnIndex("addedNewContact")));
        // The chatBackground column is read as an int into backgroundImage, the same value
        // updateBackgroundImage writes.
        contact.setBackgroundImage(cursor.getInt(cursor.getColumnIndex("chatBackground")));
        contact.setEnableBlockScreenshot(cursor.getInt(cursor.getColumnIndex("enableBlockScreenshot")));
        contact.setEnableMyBlockScreenshot(cursor.getInt(cursor.getColumnIndex("enableMyBlockScreenshot")));
        contact.setMessageRingtone(cursor.getString(cursor.getColumnIndex("msgRingtone")));
        contact.setMessageRingtoneName(cursor.getString(cursor.getColumnIndex("msgRingtoneName")));
        return contact;
    }

    /**
     * Both name columns are matched with the search string wrapped in %. A search for "an"
     * therefore matches user name "dan" or first name "Anna"; SQLite's LIKE ignores ASCII case. An
     * empty search gives "%%", which matches every row where either name is non-null. A % or _
     * inside searchString acts as a wildcard. Results are ordered by first name, ascending.
     */
    public List<Contact> getAllContact(String searchString) {
        List<Contact> contacts = new ArrayList<>();
        String selection = "((" + "cryptViserUserName LIKE ? ) OR ( cryptViserFirstName LIKE ? ))";
        String[] arguments = {"%" + searchString + "%", "%" + searchString + "%"};
        SQLiteDatabase database = cvsqLiteHelper.getReadableDatabase();
        Cursor cursor = database.query("contacts", null, selection,
                arguments, null, null, "cryptViserFirstName");
        if (cursor != null) {
            // The do-while loop runs only after moveToFirst succeeds, so an empty result returns
            // an empty list rather than mapping a missing row.
            if (cursor.moveToFirst())
                do {
                    contacts.add(getContactFromCursor(cursor));
                } while (cursor.moveToNext());
            cursor.close();
        }
        return contacts;
    }

    /**
     * Returns every contact row with no filter, ordered by cryptViserFirstName ascending.
     */
    public List<Contact> getAllContacts() {
        List<Contact> contacts = new ArrayList<>();
        SQLiteDatabase database = cvsqLiteHelper.getReadableDatabase();
        Cursor cursor = database.query("contacts", null, null,
                null, null, null, "cryptViserFirstName");
        if (cursor != null) {
            if (cursor.moveToFirst())
                do {
                    contacts.add(getContactFromCursor(cursor));
                } while (cursor.moveToNext());
            cursor.close();
        }
        return contacts;
    }

    /**
     * Keeps only rows whose presence is exactly "Subscribed" and whose user name or first name
     * contains the search text. Rows are sorted by lastUse ascending, so the least recently used
     * contact comes first.
     */
    public List<Contact> getAllContactByLastUse(String searchString) {
        List<Contact> contacts = new ArrayList<>();
        SQLiteDatabase database = cvsqLiteHelper.getReadableDatabase();
        Cursor cursor = database.query("contacts", null, "presence = ? AND (( " +
                        "cryptViserUserName LIKE ? ) OR ( cryptViserFirstName LIKE ? ))",
                new String[]{"Subscribed", "%" + searchString + "%", "%" + searchString + "%"},
                null, null, "lastUse");
        if (cursor != null) {
            if (cursor.moveToFirst())
                do {
                    contacts.add(getContactFromCursor(cursor));
                } while (cursor.moveToNext());
            cursor.close();
        }
        return contacts;
    }

    /**
     * Selects chat-list rows: those with hasMessages = 1, or with presence 'Unsubscribed' even
     * when they have no messages, filtered by the same name search. They are sorted newest lastUse
     * first. Hidden chats are included here.
     */
    public List<Contact> getAllChatContactWithLastMessage(String searchString) {
        List<Contact> contacts = new ArrayList<>();
        SQLiteDatabase database = cvsqLiteHelper.getReadableDatabase();
        Cursor cursor = database.query("contacts", null, "( hasMessages = 1 OR presence = " +
                        "'Unsubscribed' ) AND (( cryptViserUserName LIKE ? ) OR ( cryptViserFirstName LIKE ? ))",
                new String[]{"%" + searchString + "%", "%" + searchString + "%"},
                null, null, "lastUse DESC");
        if (cursor != null) {
            if (cursor.moveToFirst())
                do {
                    contacts.add(getContactFromCursor(cursor));
                } while (cursor.moveToNext());
            cursor.close();
        }
        return contacts;
    }

    /**
     * Same selection and order as getAllChatContactWithLastMessage, but drops rows with hiddenChat
     * other than 0. A chat leaves this list once setHiddenChat stores true, which is kept as 1.
     */
    public List<Contact> getAllVisibleChatContactWithLastMessage(String searchString) {
        List<Contact> contacts = new ArrayList<>();
        SQLiteDatabase database = cvsqLiteHelper.getReadableDatabase();
        Cursor cursor = database.query("contacts", null, "( hasMessages = 1 OR presence = " +
                        "'Unsubscribed' ) AND hiddenChat = 0 AND (( cryptViserUserName LIKE ? ) OR " +
                        "( cryptViserFirstName LIKE ? ))",
                new String[]{"%" + searchString + "%", "%" + searchString + "%"},
                null, null, "lastUse DESC");
        if (cursor != null) {
            if (cursor.moveToFirst())
                do {
                    contacts.add(getContactFromCursor(cursor));
                } while (cursor.moveToNext());
            cursor.close();
        }
        return contacts;
    }

    /**
     * Counts contacts, not messages. With three contacts holding 5, 1 and 0 unread messages, the
     * result is 2.
     */
    public int getContactCountWithUnreadMessages() {
        SQLiteDatabase database = cvsqLiteHelper.getReadableDatabase();
        Cursor cursor = database.query("contacts", null, "unreadMessages > 0 ", null, null, null, null);
        int contactsWithUnreadMessagesCount = cursor.getCount();
        cursor.close();
        return contactsWithUnreadMessagesCount;
    }

    /**
     * The limit "1" gives at most one row, so the loop body runs at most once. With no ORDER BY,
     * the query does not specify which row is returned when several share a user name. Returns
     * null when none match.
     */
    public Contact getContactByCryptViserName(String cryptViserName) {
        SQLiteDatabase database = cvsqLiteHelper.getReadableDatabase();
        Cursor cursor = database.query("contacts", null, "cryptViserUserName = ? ",
                new String[]{cryptViserName}, null, null, null, "1");
        Contact contact = null;
        if (cursor != null) {
            if (cursor.moveToFirst())
                do {
                    contact = getContactFromCursor(cursor);
                } while (cursor.moveToNext());
            cursor.close();
        }
        return contact;
    }

    /**
     * Same shape as getContactByCryptViserName, matched on the account column. Returns null when
     * no row has this account.
     */
    public Contact getContactByAccountName(String account) {
        SQLiteDatabase database = cvsqLiteHelper.getReadableDatabase();
        Cursor cursor = database.query("contacts", null, "account = ? ", new String[]{account},
                null, null, null, "1");
        Contact contact = null;
        if (cursor != null) {
            if (cursor.moveToFirst())
                do {
                    contact = getContactFromCursor(cursor);
                } while (cursor.moveToNext());
            cursor.close();
        }
        return contact;
    }

    /**
     * Reads only the cryptViserChats column. Any value above 0 counts as accepted, whereas
     * getContactFromCursor needs exactly 1. When several rows share the account, the last row the
     * cursor yields decides the result. The result is false when no row matches.
     */
    public boolean isChatAccept(String account) {
        SQLiteDatabase database = cvsqLiteHelper.getReadableDatabase();
        String[] columns = new String[]{"cryptViserChats"};
        Cursor cursor = database.query("contacts", columns, "account = ? ", new String[]{account}, null, null, null);
        boolean cryptViserChat = false;
        if (cursor != null) {
            if (cursor.moveToFirst())
                do {
                    int index = cursor.getInt(cursor.getColumnIndex("cryptViserChats"));
                    cryptViserChat = index > 0;
                } while (cursor.moveToNext());
        }
        cursor.close();
        return cryptViserChat;
    }

    /**
     * Sets the same cryptViserChats column as updateAvailableChat, but matches the row by id
     * instead of account.
     */
    public void saveApprovedChat(boolean isApprovedChat, String id) {
        SQLiteDatabase database = cvsqLiteHelper.getWritableDatabase();
        String selection = "id = ? ";
        String[] selectionArgs = {id};
        ContentValues values = new ContentValues();
        values.put("cryptViserChats", isApprovedChat);
        database.update("contacts", values, selection, selectionArgs);
    }

    /**
     * Stores the lock hash only. The lockingChat flag is set separately through setLockingChat, so
     * callers change the two independently.
     */
    public void saveLockHash(String lockHash, String id) {
        SQLiteDatabase database = cvsqLiteHelper.getWritableDatabase();
        String selection = "id = ? ";
        String[] selectionArgs = {id};
        ContentValues values = new ContentValues();
        values.put("lockHash", lockHash);
        database.update("contacts", values, selection, selectionArgs);
    }

    public void setLockingChat(boolean isLockingChat, String id) {
        SQLiteDatabase database = cvsqLiteHelper.getWritableDatabase();
        String selection = "id = ? ";
        String[] selectionArgs = {id};
        ContentValues values = new ContentValues();
        values.put("lockingChat", isLockingChat);
        database.update("contacts", values, selection, selectionArgs);
    }

    /**
     * getAllHiddenChat finds a hidden chat only when its hideHash equals the hash string passed
     * there exactly. The value stored here is therefore the key for listing that chat.
     */
    public void saveHideHash(String hideHash, String id) {
        SQLiteDatabase database = cvsqLiteHelper.getWritableDatabase();
        String selection = "id = ? ";
        String[] selectionArgs = {id};
        ContentValues values = new ContentValues();
        values.put("hideHash", hideHash);
        database.update("contacts", values, selection, selectionArgs);
    }

    /**
     * Stored as 1 or 0. The visible chat list excludes rows unless this is 0, and getAllHiddenChat
     * requires 1.
     */
    public void setHiddenChat(boolean hiddenChat, String id) {
        SQLiteDatabase database = cvsqLiteHelper.getWritableDatabase();
        String selection = "id = ? ";
        String[] selectionArgs = {id};
        ContentValues values = new ContentValues();
        values.put("hiddenChat", hiddenChat);
        database.update("contacts", values, selection, selectionArgs);
    }

    /**
     * Matches the contact by the corespondentId argument, but getContactFromCursor decrypts with
     * the correspondent id and id stored inside the Message. Those must equal corespondentId and
     * messageId for the text to read back. Setting hasMessages to 1 puts the contact into the
     * chat-list queries, and the new lastUse moves it to the top of their lastUse DESC order. The
     * caller's Message object keeps the encrypted text afterwards.
     */
    public void updateLastMessage(String corespondentId, long corespondentTime, String messageId, Message message) {
        SQLiteDatabase database = cvsqLiteHelper.getWritableDatabase();
        String selection = "id = ? ";
        String[] selectionArgs = {corespondentId};
        ContentValues values = new ContentValues();
        values.put("lastUse", corespondentTime);
        values.put("messageID", messageId);
        String messageText = message.getMessageText();
        message.setMessageText((crypto.encMsg(corespondentId, messageId, Reg.saltForHash, Reg.pass, messageText)));
        values.put("lastMessage", Converter.fromMessage(message));
        values.put("hasMessages", 1);
        database.update("contacts", values, selection, selectionArgs);
    }

    /**
     * Matches the contact whose stored messageID equals messageId, meaning the contact whose
     * current last message has that id. The Message is serialized as given, with no call to
     * crypto.encMsg. Its text must already be in the form MessageWrapper.getCryptoMessage expects,
     * because every read passes it through that method.
     */
    public void updateLastMessage(String messageId, Message message) {
        SQLiteDatabase database = cvsqLiteHelper.getWritableDatabase();
        String selection = "messageID = ? ";
        String[] selectionArgs = {messageId};
        ContentValues values = new ContentValues();
        values.put("lastMessage", Converter.fromMessage(message));
        values.put("hasMessages", 1);
        database.update("contacts", values, selection, selectionArgs);
    }

    /**
     * Empties the stored last message and its id, for a chat whose messages are all gone.
     * hasMessages and lastUse are left as they are.
     */
    public void clearLastMessage(String id) {
        SQLiteDatabase database = cvsqLiteHelper.getWritableDatabase();
        String selection = "id = ? ";
        String[] selectionArgs = {id};
        ContentValues values = new ContentValues();
        // With lastMessage set to NULL, later reads pass null to Converter.toMessage.
        // getContactFromCursor then skips decryption whenever the result or its text is null.
        values.putNull("lastMessage");
        values.putNull("messageID");
        database.update("contacts", values, selection, selectionArgs);
    }

    /**
     * The searchEmail argument is written to the extraInfo column; the full name column is left
     * untouched.
     */
    public void updateUserName(String id, String firstName, String lastName, String searchEmail) {
        SQLiteDatabase database = cvsqLiteHelper.getWritableDatabase();
        String selection = "id = ? ";
        String[] selectionArgs = {id};
        ContentValues values = new ContentValues();
        values.put("cryptViserFirstName", firstName);
        values.put("cryptViserLastName", lastName);
        values.put("extraInfo", searchEmail);
        database.update("contacts", values, selection, selectionArgs);
    }

    /**
     * lastUse is the sort key for the chat lists. A larger value places the contact higher in
     * lists ordered by lastUse DESC, and lower in getAllContactByLastUse.
     */
    public void markLastUse(String id, long serverDateInMiliseconds) {
        SQLiteDatabase database = cvsqLiteHelper.getWritableDatabase();
        String selection = "id = ? ";
        String[] selectionArgs = {id};
        ContentValues values = new ContentValues();
        values.put("lastUse", serverDateInMiliseconds);
        database.update("contacts", values, selection, selectionArgs);
    }

    /**
     * Only the value 1 satisfies the hasMessages = 1 filter used by the chat lists. Any other
     * value removes the contact from those lists unless its presence is 'Unsubscribed'.
     */
    public void setHasMessages(String id, int i) {
        SQLiteDatabase database = cvsqLiteHelper.getWritableDatabase();
        String selection = "id = ? ";
        String[] selectionArgs = {id};
        ContentValues values = new ContentValues();
        values.put("hasMessages", i);
        database.update("contacts", values, selection, selectionArgs);
    }

    /**
     * Stores the count as given. Any value above 0 makes the contact count in
     * getContactCountWithUnreadMessages.
     */
    public void setUnreadMessages(String id, int i) {
        SQLiteDatabase database = cvsqLiteHelper.getWritableDatabase();
        String selection = "id = ? ";
        String[] selectionArgs = {id};
        ContentValues values = new ContentValues();
        values.put("unreadMessages", i);
        database.update("contacts", values, selection, selectionArgs);
    }

    /**
     * The argument named account is matched against the id column, unlike the other account-based
     * setters.
     */
    public void setSilent(String account, boolean value) {
        SQLiteDatabase database = cvsqLiteHelper.getWritableDatabase();
        String selection = "id = ? ";
        String[] selectionArgs = {account};
        ContentValues values = new ContentValues();
        values.put("isSilent", value);
        database.update("contacts", values, selection, selectionArgs);
    }

    /**
     * Stores bombTime as the string given; getContactFromCursor reads it back as a string.
     */
    public void updateBombTime(String id, String value) {
        SQLiteDatabase database = cvsqLiteHelper.getWritableDatabase();
        String selection = "id = ? ";
        String[] selectionArgs = {id};
        ContentValues values = new ContentValues();
        values.put("bombTime", value);
        database.update("contacts", values, selection, selectionArgs);
    }

    /**
     * A null value stores NULL in draftMessage.
     */
    public void updateDraftMessage(String id, String value) {
        SQLiteDatabase database = cvsqLiteHelper.getWritableDatabase();
        String selection = "id = ? ";
        String[] selectionArgs = {id};
        ContentValues values = new ContentValues();
        values.put("draftMessage", value);
        database.update("contacts", values, selection, selectionArgs);
    }

    /**
     * Removes only the contacts row. The message_ table created by insertContact for this id is
     * not dropped here.
     */
    public void deleteContactById(String id) {
        SQLiteDatabase database = cvsqLiteHelper.getWritableDatabase();
        String selection = "id = ? ";
        String[] selectionArgs = {id};
        database.delete("contacts", selection, selectionArgs);
    }

    /**
     * Deletes every row with this user name, not just one.
     */
    public void deleteContactByCryptViserName(String cryptViserName) {
        SQLiteDatabase database = cvsqLiteHelper.getWritableDatabase();
        String selection = "cryptViserUserName = ? ";
        String[] selectionArgs = {cryptViserName};
        database.delete("contacts", selection, selectionArgs);
    }

    /**
     * Returns 0 when no contact has this id, the same as a contact with nothing unread.
     */
    public int getUnreadMessageCount(String id) {
        SQLiteDatabase database = cvsqLiteHelper.getReadableDatabase();
        String selection = "id = ? ";
        String[] selectionArgs = {id};
        Cursor cursor = database.query("contacts", new String[]{"unreadMessages"}, selection, selectionArgs, null, null, null);
        int unreadMessageCount = 0;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                unreadMessageCount = cursor.getInt(cursor.getColumnIndex("unreadMessages"));
            }
            cursor.close();
        }
        return unreadMessageCount;
    }

    /**
     * Matches by account, so every row sharing the account gets the new presence. That can add a
     * row to, or drop it from, the Subscribed and 'Unsubscribed' filters above.
     */
    public void updatePresence(String presence, String account) {
        SQLiteDatabase database = cvsqLiteHelper.getWritableDatabase();
        String selection = "account = ? ";
        String[] selectionArgs = {account};
        ContentValues values = new ContentValues();
        values.put("presence", presence);
        database.update("contacts", values, selection, selectionArgs);
    }

    /**
     * Stored as 1 or 0 and read back through the 1 == check in getContactFromCursor.
     */
    public void updateStatusOnline(boolean isOnline, String account) {
        SQLiteDatabase database = cvsqLiteHelper.getWritableDatabase();
        String selection = "account = ? ";
        String[] selectionArgs = {account};
        ContentValues values = new ContentValues();
        values.put("isOnline", isOnline);
        database.update("contacts", values, selection, selectionArgs);
    }

    /**
     * Writes the avatar string for every row with this account.
     */
    public void updateAvatar(String avatar, String account) {
        SQLiteDatabase database = cvsqLiteHelper.getWritableDatabase();
        String selection = "account = ? ";
        String[] selectionArgs = {account};
        ContentValues values = new ContentValues();
        values.put("cryptViserAvatar", avatar);
        database.update("contacts", values, selection, selectionArgs);
    }

    /**
     * Despite its name, this matches the account column. Returns an empty string when no row
     * matches.
     */
    public String getAvatarByName(String account) {
        SQLiteDatabase database = cvsqLiteHelper.getReadableDatabase();
        String selection = "account = ? ";
        String[] selectionArgs = {account};
        String[] columns = new String[]{"cryptViserAvatar"};
        Cursor cursor = database.query("contacts", columns, selection, selectionArgs, null, null, null);
        String cryptViserAvatar = "";
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                cryptViserAvatar = cursor.getString(cursor.getColumnIndex("cryptViserAvatar"));
            }
            cursor.close();
        }
        return cryptViserAvatar;
    }

    /**
     * Same lookup as getAvatarByName, matched by id. Returns an empty string when no row matches.
     */
    public String getAvatarById(String id) {
        SQLiteDatabase database = cvsqLiteHelper.getReadableDatabase();
        String selection = "id = ? ";
        String[] selectionArgs = {id};
        String[] columns = new String[]{"cryptViserAvatar"};
        Cursor cursor = database.query("contacts", columns, selection, selectionArgs, null, null, null);
        String cryptViserAvatar = "";
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                cryptViserAvatar = cursor.getString(cursor.getColumnIndex("cryptViserAvatar"));
            }
            cursor.close();
        }
        return cryptViserAvatar;
    }

    /**
     * The integer flags enableForward, enableForwardName, enableCopy, enableScreenshot and
     * enableOnlineStatus each pair with an enableMy column. Each setter stores its int as given,
     * matched by account.
     */
    public void setEnableForward(int enableForward, String account) {
        SQLiteDatabase database = cvsqLiteHelper.getWritableDatabase();
        String selection = "account = ? ";
        String[] selectionArgs = {account};
        ContentValues values = new ContentValues();
        values.put("enableForward", enableForward);
        database.update("contacts", values, selection, selectionArgs);
    }

    /**
     * Stores the enableMyForward counterpart of enableForward, matched by account.
     */
    public void setEnableMyForward(int enableMyForward, String account) {
        SQLiteDatabase database = cvsqLiteHelper.getWritableDatabase();
        String selection = "account = ? ";
        String[] selectionArgs = {account};
        ContentValues values = new ContentValues();
        values.put("enableMyForward", enableMyForward);
        database.update("contacts", values, selection, selectionArgs);
    }


    public void setEnableForwardName(int enableForwardName, String account) {
        SQLiteDatabase database = cvsqLiteHelper.getWritableDatabase();
        String selection = "account = ? ";
        String[] selectionArgs = {account};
        ContentValues values = new ContentValues();
        values.put("enableForwardName", enableForwardName);
        database.update("contacts", values, selection, selectionArgs);
    }

    public void setEnableMyForwardName(int enableMyForwardName, String account) {
        SQLiteDatabase database = cvsqLiteHelper.getWritableDatabase();
        String selection = "account = ? ";
        String[] selectionArgs = {account};
        ContentValues values = new ContentValues();
        values.put("enableMyForwardName", enableMyForwardName);
        database.update("contacts", values, selection, selectionArgs);
    }

    public void setEnableCopy(int enableCopy, String account) {
        SQLiteDatabase database = cvsqLiteHelper.getWritableDatabase();
        String selection = "account = ? ";
        String[] selectionArgs = {account};
        ContentValues values = new ContentValues();
        values.put("enableCopy", enableCopy);
        database.update("contacts", values, selection, selectionArgs);
    }

    public void setEnableMyCopy(int enableMyCopy, String account) {
        SQLiteDatabase database = cvsqLiteHelper.getWritableDatabase();
        String selection = "account = ? ";
        String[] selectionArgs = {account};
        ContentValues values = new ContentValues();
        values.put("enableMyCopy", enableMyCopy);
        database.update("contacts", values, selection, selectionArgs);
    }

    /**
     * Stores the int as given; getContactFromCursor reads it back unchanged with getInt.
     */
    public void setEnableScreenshot(int enableScreenshot, String account) {
        SQLiteDatabase database = cvsqLiteHelper.getWritableDatabase();
        String selection = "account = ? ";
        String[] selectionArgs = {account};
        ContentValues values = new ContentValues();
        values.put("enableScreenshot", enableScreenshot);
        database.update("contacts", values, selection, selectionArgs);
    }

    public void setEnableMyScreenshot(int enableMyScreenshot, String account) {
        SQLiteDatabase database = cvsqLiteHelper.getWritableDatabase();
        String selection = "account = ? ";
        String[] selectionArgs = {account};
        ContentValues values = new ContentValues();
        values.put("enableMyScreenshot", enableMyScreenshot);
        database.update("contacts", values, selection, selectionArgs);
    }


    /**
     * Unlike the integer flags, read receipts and typing are booleans, stored as 1 or 0.
     */
    public void setEnableReadReceipts(boolean isReadReceipts, String account) {
        SQLiteDatabase database = cvsqLiteHelper.getWritableDatabase();
        String selection = "account = ? ";
        String[] selectionArgs = {account};
        ContentValues values = new ContentValues();
        values.put("enableReadReceipts", isReadReceipts);
        database.update("contacts", values, selection, selectionArgs);
    }

    public void setEnableTyping(boolean isTyping, String account) {
        SQLiteDatabase database = cvsqLiteHelper.getWritableDatabase();
        String selection = "account = ? ";
        String[] selectionArgs = {account};
        ContentValues values = new ContentValues();
        values.put("enableTyping", isTyping);
        database.update("contacts", values, selection, selectionArgs);
    }

    public void setEnableOnlineStatus(int enableOnlineStatus, String account) {
        SQLiteDatabase database = cvsqLiteHelper.getWritableDatabase();
        String selection = "account = ? ";
        String[] selectionArgs = {account};
        ContentValues values = new ContentValues();
        values.put("enableOnlineStatus", enableOnlineStatus);
        database.update("contacts", values, selection, selectionArgs);
    }

    public void setEnableMyOnlineStatus(int enableMyOnlineStatus, String account) {
        SQLiteDatabase database = cvsqLiteHelper.getWritableDatabase();
        String selection = "account = ? ";
        String[] selectionArgs = {account};
        ContentValues values = new ContentValues();
        values.put("enableMyOnlineStatus", enableMyOnlineStatus);
        database.update("contacts", values, selection, selectionArgs);
    }

    /**
     * The first argument fills the two LIKE patterns, and the second is compared for equality with
     * presence. Results are ordered newest lastUse first.
     */
    public List<Contact> getAllRecentContact(String service, String searchString) {
        List<Contact> contactList = new ArrayList<>();
        SQLiteDatabase database = cvsqLiteHelper.getReadableDatabase();
        Cursor cursor = database.query("contacts", null, "presence = ? AND (" +
                        "(cryptViserUserName LIKE ? ) || ( cryptViserFirstName LIKE ? ) AND " +
                        "lastUse > 0 )",
                new String[]{searchString, "%" + service + "%", "%" + service + "%"},
                null, null, "lastUse DESC");
        if (cursor != null) {
            if (cursor.moveToFirst())
                do {
                    contactList.add(getContactFromCursor(cursor));
                } while (cursor.moveToNext());
            cursor.close();
        }
        return contactList;
    }

    /**
     * Matched by id. Stores the int that getContactFromCursor reads back into backgroundImage.
     */
    public void updateBackgroundImage(int background, String id) {
        SQLiteDatabase database = cvsqLiteHelper.getWritableDatabase();
        String selection = "id = ? ";
        String[] selectionArgs = {id};
        ContentValues values = new ContentValues();
        values.put("chatBackground", background);
        database.update("contacts", values, selection, selectionArgs);
    }

    /**
     * Writes the ringtone URI string and its display name together, so the two columns stay
     * paired.
     */
    public void updateMessageRingtone(String ringtoneURI, String ringtoneName, String id) {
        SQLiteDatabase database = cvsqLiteHelper.getWritableDatabase();
        String selection = "id = ? ";
        String[] selectionArgs = {id};
        ContentValues values = new ContentValues();
        values.put("msgRingtone", ringtoneURI);
        values.put("msgRingtoneName", ringtoneName);
        database.update("contacts", values, selection, selectionArgs);
    }

    /**
     * Stored as 1 or 0 for every row with this account.
     */
    public void setAddedNewContact(boolean isAdded, String account) {
        SQLiteDatabase database = cvsqLiteHelper.getWritableDatabase();
        String selection = "account = ? ";
        String[] selectionArgs = {account};
        ContentValues values = new ContentValues();
        values.put("addedNewContact", isAdded);
        database.update("contacts", values, selection, selectionArgs);
    }

    /**
     * Writes the same cryptViserChats column as saveApprovedChat, matched by account. isChatAccept
     * reads it back by account.
     */
    public void updateAvailableChat(boolean isAvailable, String account) {
        SQLiteDatabase database = cvsqLiteHelper.getWritableDatabase();
        String selection = "account = ? ";
        String[] selectionArgs = {account};
        ContentValues values = new ContentValues();
        values.put("cryptViserChats", isAvailable);
        database.update("contacts", values, selection, selectionArgs);
    }

    /**
     * Stores the int as given for every row with this account.
     */
    public void setEnableBlockScreenshot(int enableBlockScreenshot, String account) {
        SQLiteDatabase database = cvsqLiteHelper.getWritableDatabase();
        String selection = "account = ? ";
        String[] selectionArgs = {account};
        ContentValues values = new ContentValues();
        values.put("enableBlockScreenshot", enableBlockScreenshot);
        database.update("contacts", values, selection, selectionArgs);
    }

    /**
     * Stores the int as given for every row with this account.
     */
    public void setEnableMyBlockScreenshot(int enableMyBlockScreenshot, String account) {
        SQLiteDatabase database = cvsqLiteHelper.getWritableDatabase();
        String selection = "account = ? ";
        String[] selectionArgs = {account};
        ContentValues values = new ContentValues();
        values.put("enableMyBlockScreenshot", enableMyBlockScreenshot);
        database.update("contacts", values, selection, selectionArgs);
    }
    
    /**
     * Adds matching hidden chats to the list passed in, creating one when it is null, and returns
     * that same list. Calling it again with another hash extends the earlier results. isHidden is
     * set to true when at least one contact is added and is never set back to false, so the caller
     * owns its reset. isHidden must be non-null whenever a row is added. A null hideHash becomes
     * the string "null" through String.valueOf.
     */
    public List<Contact> getAllHiddenChat(String string, String hideHash, List<Contact> allHiddenContacts, AtomicBoolean isHidden) {
        if (allHiddenContacts == null) allHiddenContacts = new ArrayList<>();
        SQLiteDatabase database = cvsqLiteHelper.getReadableDatabase();
        Cursor cursor = database.query("contacts", null, "( hasMessages = 1 OR presence = " +
                        "'Unsubscribed' ) AND hideHash = ? AND hiddenChat = 1 AND " +
                        "(( cryptViserUserName LIKE ? ) OR ( cryptViserFirstName LIKE ? ))",
                new String[]{String.valueOf(hideHash), "%" + string + "%", "%" + string + "%"},
                null, null, "lastUse DESC");
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    Contact contact = getContactFromCursor(cursor);
                    // Rows whose account is already in the list are skipped. For example, a chat
                    // collected in an earlier call appears once.
                    if (isAddHiddenChat(allHiddenContacts, contact)) {
                        isHidden.set(true);
                        allHiddenContacts.add(contact);
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return allHiddenContacts;
    }
    
    // A contact is added only if no contact with the same account is already in the list
    private boolean isAddHiddenChat(List<Contact> allHiddenContacts, Contact contact) {
        boolean addHiddenChat = true;
        if (allHiddenContacts.size() > 0) {
            for (int i = 0; i < allHiddenContacts.size(); i++) {
                Contact c = allHiddenContacts.get(i);
                // Each contact already in the list must have a non-null account, because equals is
                // called on it. The scan is linear, so filling the list costs time proportional to
                // the square of its size.
                if (c.getAccount().equals(contact.getAccount())) {
                    addHiddenChat = false;
                    break;
                }
            }
        }
        return addHiddenChat;
    }
    
}
