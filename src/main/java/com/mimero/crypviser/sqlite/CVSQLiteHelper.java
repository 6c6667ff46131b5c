/*
 * Owns the app's single SQLite database. A synchronized singleton opens it under a fixed file name
 * and version, and static getters hand out one lazily built DAO per table group, each bound to
 * that singleton. getInstance must be called before any DAO getter, because a getter builds its
 * DAO only once an instance exists. On a new file onCreate writes the full current schema; on an
 * older file onUpgrade applies each missing step in order, including adding a column to each
 * per-contact message table. Separately, checkStaleData starts a background thread that deletes or
 * reschedules self-deleting messages.
 */
package com.mimero.crypviser.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.mimero.crypviser.Utils.SelfDistructionController;
import com.mimero.crypviser.database.dao.CVContactsDao;
import com.mimero.crypviser.database.dao.CVDownloadFileInfoDao;
import com.mimero.crypviser.database.dao.CVIncomingContactDao;
import com.mimero.crypviser.database.dao.CVMessagesDao;
import com.mimero.crypviser.database.dao.CVOutgoingChatDao;
import com.mimero.crypviser.database.dao.CVPendingAcceptanceMessageDao;
import com.mimero.crypviser.database.dao.CVRequestHistoryContactDao;
import com.mimero.crypviser.database.dao.CVSendingFailMessageDao;
import com.mimero.crypviser.database.dao.CVSipCallDao;
import com.mimero.crypviser.database.dao.CVUploadFileInfoDao;
import com.mimero.crypviser.database.model.Message;
import com.mimero.crypviser.database.wrapper.DBContactUtils;
import com.mimero.crypviser.database.wrapper.DBMessageUtils;

import java.util.List;

import timber.log.Timber;

public class CVSQLiteHelper extends SQLiteOpenHelper {

    /**
     * Stored in the database file. When this value is higher than the file's version,
     * SQLiteOpenHelper calls onUpgrade with the old and new values, so each raise needs a matching
     * oldVersion block there.
     */
    private static final int DATABASE_VERSION = 5;
    private static final String DATABASE_NAME = "rawsql_crypviser_database.db";
    /**
     * DAO caches. Each is created at most once by its getter, wrapping the shared helper instance,
     * and stays null until its getter runs after getInstance.
     */
    private static CVContactsDao contactsDao;
    private static CVMessagesDao messagesDao;
    private static CVDownloadFileInfoDao downloadFileInfoDao;
    private static CVUploadFileInfoDao uploadFileInfoDao;
    /**
     * The one helper kept for the life of the process; every DAO is built from it.
     */
    private static CVSQLiteHelper instance;
    private static CVIncomingContactDao incomingContactDao;
    private static CVOutgoingChatDao outgoingChatDao;
    private static CVPendingAcceptanceMessageDao pendingAcceptanceMessageDao;
    private static CVSendingFailMessageDao sendingFailMessageDao;
    private static CVSipCallDao sipCallDao;
    private static CVRequestHistoryContactDao requestHistoryContactDao;

    /**
     * Private so that getInstance is the only way to build one. SQLiteOpenHelper opens the file
     * lazily, so no database is touched here.
     */
    private CVSQLiteHelper(@Nullable Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Synchronized so two threads cannot both see null and build two helpers. The context is used
     * only on the first call and is ignored after that.
     */
    public static synchronized CVSQLiteHelper getInstance(Context context){
        if(instance == null)
            instance = new CVSQLiteHelper(context);
        return instance;
    }

    /**
     * Returns the same contacts DAO on every call once it is built. If getInstance has not run, it
     * builds nothing and returns null, so callers must create the helper first. The other DAO
     * getters below follow this same pattern.
     */
    public static synchronized CVContactsDao getContactsDao(){
        if(contactsDao == null && instance!=null){
            contactsDao  = new CVContactsDao(instance);
        }
        else{
            Timber.e("Initialize CVSQLiteHelper instance first!!");
        }
        return contactsDao;
    }

    public static synchronized CVMessagesDao getMessagesDao(){
        if(messagesDao == null && instance!=null){
            messagesDao  = new CVMessagesDao(instance);
        }
        else{
            Timber.e("Initialize CVSQLiteHelper instance first!!");
        }
        return messagesDao;
    }

    public static synchronized CVDownloadFileInfoDao getDownloadFileInfoDao(){
        if(downloadFileInfoDao == null && instance!=null){
            downloadFileInfoDao  = new CVDownloadFileInfoDao(instance);
        }
        else{
            Timber.e("Initialize CVSQLiteHelper instance first!!");
        }
        return downloadFileInfoDao;
    }

    public static synchronized CVUploadFileInfoDao getUploadFileInfoDao(){
        if(uploadFileInfoDao == null && instance!=null){
            uploadFileInfoDao  = new CVUploadFileInfoDao(instance);
        }
        else{
            Timber.e("Initialize CVSQLiteHelper instance first!!");
        }
        return uploadFileInfoDao;
    }

    public static synchronized CVIncomingContactDao getIncomingContactDao() {
        if (incomingContactDao == null && instance != null) {
            incomingContactDao = new CVIncomingContactDao(instance);
        } else {
            Timber.e("Initialize CVSQLiteHelper instance first!!");
        }
        return incomingContactDao;
    }

    public static synchronized CVOutgoingChatDao getOutgoingChatDao() {
        if (outgoingChatDao == null && instance != null) {
            outgoingChatDao = new CVOutgoingChatDao(instance);
        } else {
            Timber.e("Initialize CVSQLiteHelper instance first!!");
        }
        return outgoingChatDao;
    }

    public static synchronized CVPendingAcceptanceMessageDao getPendingAcceptanceMessageDao() {
        if (pendingAcceptanceMessageDao == null && instance != null) {
            pendingAcceptanceMessageDao = new CVPendingAcceptanceMessageDao(instance);
        } else {
            Timber.e("Initialize CVSQLiteHelper instance first!!");
        }
        return pendingAcceptanceMessageDao;
    }

    public static synchronized CVSendingFailMessageDao getSendingFailMessageDao() {
        if (sendingFailMessageDao == null && instance != null) {
            sendingFailMessageDao = new CVSendingFailMessageDao(instance);
        } else {
            Timber.e("Initialize CVSQLiteHelper instance first!!");
        }
        return sendingFailMessageDao;
    }

    public static synchronized CVSipCallDao getSipCallDao() {
        if (sipCallDao == null && instance != null) {
            sipCallDao = new CVSipCallDao(instance);
        } else {
            Timber.e("Initialize CVSQLiteHelper instance first!!");
        }
        return sipCallDao;
    }

    /**
     * Serves the request-history table, which both onCreate and the version-2 upgrade step create.
     */
    public static synchronized CVRequestHistoryContactDao getRequestHistoryContactDao() {
        if (requestHistoryContactDao == null && instance != null) {
            requestHistoryContactDao = new CVRequestHistoryContactDao(instance);
        } else {
            Timber.e("Initialize CVSQLiteHelper instance first!!");
        }
        return requestHistoryContactDao;
    }

    public void initializeDatabase(){
    }

    /**
     * Runs only when the database file does not yet exist, and onUpgrade is not called afterwards
     * for that file. It must therefore build the full current schema directly, including the
     * columns that onUpgrade adds to older files.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Contacts are keyed by account. The required id column is the value that
        // alterMessageTables turns into a per-contact message table name.
        String CREATE_CONTACTS_TABLE =
                "CREATE TABLE IF NOT EXISTS contacts"
                        + " (account TEXT PRIMARY KEY,id TEXT NOT NULL,first_name TEXT ,"
                        + "cryptViserExternalID TEXT ,"
                        + "cryptViserUserName TEXT ,"
                        + "cryptViserFirstName TEXT ,"
                        + "cryptViserFullName TEXT ,"
                        + "cryptViserLastName TEXT ,"
                        + "cryptViserNumber TEXT ,"
                        + "cryptViserAvatar TEXT ,"
                        + "cryptViserChats INTEGER,lockingChat INTEGER,lockHash TEXT ,"
                        + "hiddenChat INTEGER,hideHash TEXT ,"
                        + "lastUse INTEGER,deleteMessage INTEGER,unreadMessages INTEGER,"
                        + "hasMessages INTEGER,lastMessage TEXT,messageID TEXT,isSilent INTEGER,"
                        + "isOnline INTEGER,presence TEXT ,extraInfo TEXT ,"
                        + " enableForward INTEGER,enableForwardName INTEGER,enableCopy INTEGER,enableScreenshot INTEGER,"
                        + "enableReadReceipts INTEGER,enableTyping INTEGER,enableMyForward INTEGER,enableMyForwardName INTEGER,enableMyCopy INTEGER,"
                        + "enableMyScreenshot INTEGER,enableOnlineStatus INTEGER,enableMyOnlineStatus INTEGER,"
                        + "addedNewContact INTEGER,chatBackground INTEGER,msgRingtone TEXT,msgRingtoneName TEXT,"
                        + "enableBlockScreenshot INTEGER,"
                        + "bombTime TEXT,"
                        + "draftMessage TEXT,"
                        + "enableMyBlockScreenshot INTEGER)";
        db.execSQL(CREATE_CONTACTS_TABLE);

        // ON CONFLICT REPLACE on the key means inserting a row whose id already exists replaces
        // the old row instead of failing; the upload table below does the same.
        String CREATE_DOWNLOAD_FILE_INFO_TABLE =
                "CREATE TABLE IF NOT EXISTS download_fileInfo"
                        + " (id TEXT NOT NULL PRIMARY KEY ON CONFLICT REPLACE, filePath"
                        + " TEXT, intentAction TEXT, messageID TEXT, correspondentID TEXT, taskID"
                        + " TEXT, mediaType INTEGER )";
        db.execSQL(CREATE_DOWNLOAD_FILE_INFO_TABLE);

        String CREATE_UPLOAD_FILE_INFO_TABLE =
                "CREATE TABLE IF NOT EXISTS upload_fileInfo"
                        + " (id TEXT NOT NULL PRIMARY KEY ON CONFLICT REPLACE, filePath"
                        + " TEXT, intentAction TEXT, messageID TEXT, "
                        + "correspondentID TEXT, mediaType INTEGER )";
        db.execSQL(CREATE_UPLOAD_FILE_INFO_TABLE);

        // Keyed by login with replace-on-conflict, so a second insert for the same login
        // overwrites the stored row. The four BLOB columns hold raw bytes.
        String CREATE_INCOMING_CONTACT_TABLE =
                "CREATE TABLE IF NOT EXISTS incoming_contact"
                        + " (cryptViserLogin TEXT NOT NULL PRIMARY KEY ON CONFLICT REPLACE, "
                        + "userName TEXT, "
                        + "timeOfRequest INTEGER, "
                        + "body TEXT, "
                        + "abcStatus TEXT, "
                        + "stanzaId TEXT, "
                        + "accKey TEXT, "
                        + "abcRestart TEXT, "
                        + "cryptViserAvatar TEXT, "
                        + "halfPubKeyX BLOB, "
                        + "halfPubKeyY BLOB, "
                        + "nonceX BLOB, "
                        + "nonceY BLOB )";
        db.execSQL(CREATE_INCOMING_CONTACT_TABLE);

        // Unlike the file-info and incoming tables, this key has no conflict clause, so inserting
        // a login that is already stored fails with a constraint error instead of replacing the
        // row.
        String CREATE_OUTGOING_CONTACT_TABLE =
                "CREATE TABLE outgoing_contact"
                        + " (cryptViserLogin TEXT NOT NULL PRIMARY KEY, "
                        + "userName TEXT, "
                        + "timeOfRequest INTEGER, "
                        + "abcStatus TEXT, "
                        + "stanzaId TEXT, "
                        + "authStanzaId TEXT, "
                        + "accKey TEXT, "
                        + "abcRestart TEXT, "
                        + "body TEXT, "
                        + "cryptViserAvatar TEXT )";
        db.execSQL(CREATE_OUTGOING_CONTACT_TABLE);

        // The keys of this table and the ones below also carry no conflict clause, so SQLite
        // rejects an insert with a duplicate key.
        String CREATE_PENDING_ACCEPTANCE_MESSAGE_TABLE =
                "CREATE TABLE IF NOT EXISTS pending_acceptance_message"
                        + " (messageID TEXT NOT NULL PRIMARY KEY, "
                        + "account TEXT, "
                        + "messageBody TEXT )";
        db.execSQL(CREATE_PENDING_ACCEPTANCE_MESSAGE_TABLE);

        String CREATE_SENDING_FAIL_MESSAGE_TABLE =
                "CREATE TABLE IF NOT EXISTS sending_fail_message"
                        + " (id TEXT NOT NULL PRIMARY KEY, "
                        + "toUser TEXT, "
                        + "encodedMessage TEXT, "
                        + "timestamp INTEGER )";
        db.execSQL(CREATE_SENDING_FAIL_MESSAGE_TABLE);

        String CREATE_CALL_TABLE =
                "CREATE TABLE IF NOT EXISTS sip_call"
                        + " (id TEXT NOT NULL PRIMARY KEY, "
                        + "callID TEXT, "
                        + "displayName TEXT, "
                        + "firstName TEXT, "
                        + "secondName TEXT, "
                        + "callFrom TEXT, "
                        + " callTo TEXT, "
                        + "callMode TEXT, "
                        + "callType INTEGER, "
                        + "isVideoCall INTEGER, "
                        + "callDirection INTEGER, "
                        + "callStartDate TEXT, "
                        + "callTimeStamp INTEGER, "
                        + "callDuration INTEGER, "
                        + "correspondentID TEXT, "
                        + "avatar TEXT, "
                        + "isUnread INTEGER ) ";
        db.execSQL(CREATE_CALL_TABLE);

        // Same DDL as the oldVersion < 2 step in onUpgrade. Both must stay identical so that new
        // and upgraded installs end up with the same table.
        String CREATE_REQUEST_HISTORY_CONTACT_TABLE =
                "CREATE TABLE IF NOT EXISTS request_history_contact"
                        + " (id TEXT NOT NULL PRIMARY KEY, "
                        + "userLogin TEXT, "
                        + "userName TEXT, "
                        + "timeOfRequest INTEGER, "
                        + "status INTEGER, "
                        + "avatar TEXT, "
                        + "trying"
                        + " INTEGER ) ";

        db.execSQL(CREATE_REQUEST_HISTORY_CONTACT_TABLE);

    }

    /**
     * Each block compares oldVersion with the version that introduced its change, so the blocks
     * run cumulatively and in ascending order. A file at version 1 runs all four blocks; a file at
     * version 3 runs only the version-4 and version-5 blocks.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Version 2 added the request-history table and the unread flag on calls.
        if(oldVersion < 2){

            String CREATE_REQUEST_HISTORY_CONTACT_TABLE =
                    "CREATE TABLE IF NOT EXISTS request_history_contact"
                            + " (id TEXT NOT NULL PRIMARY KEY, "
                            + "userLogin TEXT, "
                            + "userName TEXT, "
                            + "timeOfRequest INTEGER, "
                            + "status INTEGER, "
                            + "avatar TEXT, "
                            + "trying"
                            + " INTEGER ) ";

            db.execSQL(CREATE_REQUEST_HISTORY_CONTACT_TABLE);

            String addIsUnread = "ALTER TABLE sip_call ADD COLUMN isUnread INTEGER;";
            db.execSQL(addIsUnread);
        }

        // Version 3 adds three contacts columns, one ALTER statement per column, because SQLite's
        // ADD COLUMN takes a single column.
        if(oldVersion < 3){
            String addEnableBlockScreenshotInfo = "ALTER TABLE contacts ADD COLUMN enableBlockScreenshot INTEGER;";
            db.execSQL(addEnableBlockScreenshotInfo);

            String addEnableMyBlockScreenshotInfo = "ALTER TABLE contacts ADD COLUMN enableMyBlockScreenshot INTEGER;";
            db.execSQL(addEnableMyBlockScreenshotInfo);

            String addBombTimeInfo = "ALTER TABLE contacts ADD COLUMN bombTime INTEGER;";
            db.execSQL(addBombTimeInfo);
        }

        // Version 4 adds the draft text column to contacts.
        if(oldVersion < 4){
            String addDraftMessage = "ALTER TABLE contacts ADD COLUMN draftMessage TEXT;";
            db.execSQL(addDraftMessage);
        }

        // Version 5 alters the per-contact message tables rather than a fixed table, so it needs a
        // scan of contacts.
        if(oldVersion < 5){
            alterMessageTables(db);
        }

    }

    // Adds the messageAttribute column to every contact's message table
    private void alterMessageTables(SQLiteDatabase db) {

        Timber.d("alterMessageTables ++");
        // Only the id column is read, one row per contact. A contact whose id is null or empty is
        // skipped below.
        Cursor c = db.query("contacts", new String[] {"id"}, null, null, null, null, null);

        try {
        // moveToFirst returns false on an empty contacts table, so no table is altered, and the
        // finally block still closes the cursor.
        if (c != null && c.moveToFirst()) {
            do {
                String id = c.getString(c.getColumnIndex("id"));
                if (id != null && !id.isEmpty()) {
                    // Hyphens are removed before the name is built: an id of "ab-12" makes the
                    // altered table message_ab12.
                    id = id.replaceAll("-", "");

                    String tableName = "message_" + id;
                    Timber.i("tableName = " + tableName);

                    // The table name is single-quoted inside the SQL. An exception from execSQL
                    // ends the whole loop after the finally block closes the cursor. Because
                    // SQLiteOpenHelper runs onUpgrade inside a transaction, the exception then
                    // rolls back the entire upgrade.
                    String query = String.format("ALTER TABLE '%s' ADD COLUMN messageAttribute INTEGER;", tableName);
                    Timber.i("query = " + query);
                    db.execSQL(query);
                }
            }while (c.moveToNext());
        }
        } finally {
        if (c != null) {
            c.close();
        }
        }
        Timber.d("alterMessageTables --");
    }


    /**
     * Returns at once and runs the scan on a new unnamed thread, since checkStaleMessages reads
     * and deletes through the database and is marked for worker threads.
     */
    public void checkStaleData(){
        Thread t = new Thread(){
            @Override
            public void run() {
                checkStaleMessages();
            }
        };
        t.start();
    }
    /**
     * Each scheduled self-deleting message is handled one of two ways. If it has expired it is
     * deleted now; otherwise it is handed to the self-destruction controller with its timing.
     */
    @WorkerThread
    private void checkStaleMessages(){
        // Bomb update
        List<Message> pendingBombs = DBMessageUtils.getAllScheduledBombMessages();
        // A null or empty list means nothing is pending, and the method does nothing.
        if(pendingBombs!=null && !pendingBombs.isEmpty()){
            Timber.v("Bomb Found some pending bombs..."+pendingBombs.size());
            // Read once before the loop, so every message in this pass is compared with the same
            // moment.
            long currentTime = System.currentTimeMillis();
            for(Message m:pendingBombs){
                try {
                    // The start time is stored as a string and compared with currentTimeMillis. A
                    // null or non-numeric value throws NumberFormatException.
                    long scheduledTime = Long.parseLong(m.getCurrentSelfDescTime());
                    // The delete time is in seconds and is converted to milliseconds to match:
                    // "30" becomes 30000.
                    long duration = Long.parseLong(m.getDeleteTime())*1000;
                    long currentDiff = currentTime - scheduledTime;
                    Timber.v("checkStaleMessages Bomb scheduledTime : "+scheduledTime);
                    Timber.v("checkStaleMessages Bomb currentTime : "+currentTime);
                    Timber.v("checkStaleMessages Bomb duration : "+duration);
                    Timber.v("checkStaleMessages Bomb currentDiff : "+currentDiff);
                    // Example: a message scheduled at 1,000,000 ms with a 30 s delay and checked
                    // at 1,040,000 ms gives a difference of 40,000, which is at least 30,000, so
                    // it is deleted. Checked at 1,020,000 ms, the same message would be
                    // rescheduled instead. A difference exactly equal to the duration counts as
                    // expired.
                    if(currentDiff >= duration){
                         DBMessageUtils.deleteMessage(m.getCorespondentId(), m.getId(), m);
                        DBContactUtils.AdjustLastMessage(m.getCorespondentId());
                        Timber.v("checkStaleMessages Bomb Deleted : "+m.getId());
                    }
                    else{
                        // Passes the full duration and the original start time, not the remaining
                        // time.
                        SelfDistructionController.getInstance(null).scheduleForDeletion(m.getId(), m.getCorespondentId(), m, duration, 1000L, 1000L, scheduledTime);
                    }
                } catch (NumberFormatException e) {
                    // A bad time value skips only that message; the loop goes on with the rest.
                    e.printStackTrace();
                }
            }
        }
    }
}
