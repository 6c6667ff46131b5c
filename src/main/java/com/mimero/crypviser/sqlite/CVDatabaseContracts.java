/*
 * Holds the table names, column names and SQL statement strings for the app's SQLite database as
 * constants, so other code builds its create, upgrade and query statements from one place. Each
 * nested class covers one table: column-name constants first, then a CREATE TABLE string built by
 * joining those constants, so a name change carries into the SQL. Because every operand is a
 * constant, each statement string is a compile-time constant. The contacts and SIP call classes
 * also hold ALTER TABLE ADD COLUMN strings that give an existing table a column it lacks. The
 * message class has only a name prefix and a %s placeholder, because its tables are named by the
 * caller.
 */
package com.mimero.crypviser.sqlite;

/**
 * Helper class defines the schema of CrypViserDatabase
 */
final public class CVDatabaseContracts {

    /**
     * The private constructor blocks instantiation, since the class only holds static constants
     * and its nested classes.
     */
    private CVDatabaseContracts() { }

    /**
     * Schema version number for the database. Changing a column list below affects only newly
     * created tables, because a CREATE TABLE IF NOT EXISTS statement skips a table that already
     * exists. Existing files get new columns only through the ALTER statements.
     */
    public static final int CVDB_VERSION = 5;
    /**
     * Name of the database file, kept beside the version so both identifying values are in one
     * place.
     */
    public static final String CVDB_NAME = "rawsql_crypviser_database.db";

    /**
     * Defines the structure of the CrypViserDatabase's Contacts table
     */
    public static class ContactsEntry {
        /**
         * Table name shared by the create statement and every ALTER statement in this class, so
         * all of them always refer to the same table.
         */
        public static final String TABLE_NAME = "contacts";
        /**
         * Declared NOT NULL but not as the key. The primary key of this table is ACCOUNT, so two
         * rows may share an id value as long as their accounts differ.
         */
        public static final String ID = "id";
        /**
         * Primary key of contacts. It has no ON CONFLICT clause, so a plain insert with an account
         * that already exists fails with a constraint error instead of replacing the row, unlike
         * incoming_contact below.
         */
        public static final String ACCOUNT = "account";
        public static final String FIRST_NAME = "first_name";
        public static final String CRYPVISER_EXTERNAL_ID = "cryptViserExternalID";
        public static final String CRYPVISER_USERNAME = "cryptViserUserName";
        public static final String CRYPVISER_FIRSTNAME = "cryptViserFirstName";
        public static final String CRYPVISER_FULLNAME = "cryptViserFullName";
        public static final String CRYPVISER_LASTNAME = "cryptViserLastName";
        public static final String CRYPVISER_NUMBER = "cryptViserNumber";
        public static final String CRYPVISER_AVATAR = "cryptViserAvatar";
        public static final String CRYPVISER_CHATS = "cryptViserChats";
        public static final String LOCKING_CHAT = "lockingChat";
        /**
         * Stored as TEXT beside the INTEGER flag LOCKING_CHAT. HIDE_HASH pairs with HIDDEN_CHAT
         * the same way, so each flag and its companion value sit in separate columns.
         */
        public static final String LOCK_HASH = "lockHash";
        public static final String HIDDEN_CHAT = "hiddenChat";
        public static final String HIDE_HASH = "hideHash";
        public static final String LAST_USE = "lastUse";
        public static final String DELETE_MESSAGE = "deleteMessage";
        public static final String UNREAD_MESSAGES = "unreadMessages";
        public static final String HAS_MESSAGES = "hasMessages";
        public static final String LAST_MESSAGE = "lastMessage";
        public static final String MESSAGE_ID = "messageID";
        public static final String IS_SILENT = "isSilent";
        public static final String IS_ONLINE = "isOnline";
        public static final String PRESENCE = "presence";
        public static final String EXTRA_INFO = "extraInfo";
        /**
         * The ENABLE_ and ENABLE_MY flag columns are all declared INTEGER, because SQLite has no
         * boolean type and keeps such flags as integers.
         */
        public static final String ENABLE_FORWARD = "enableForward";
        public static final String ENABLE_FORWARDNAME = "enableForwardName";
        public static final String ENABLE_COPY = "enableCopy";
        public static final String ENABLE_SCREENSHOT = "enableScreenshot";
        public static final String ENABLE_READRECEIPTS = "enableReadReceipts";
        public static final String ENABLE_TYPING = "enableTyping";
        public static final String ENABLE_MYFORWARD = "enableMyForward";
        public static final String ENABLE_MYFORWARDNAME = "enableMyForwardName";
        public static final String ENABLE_MYCOPY = "enableMyCopy";
        public static final String ENABLE_MYSCREENSHOT = "enableMyScreenshot";
        public static final String ENABLE_ONLINESTATUS = "enableOnlineStatus";
        public static final String ENABLE_MYONLINESTATUS = "enableMyOnlineStatus";
        public static final String ADDED_NEW_CONTACT = "addedNewContact";
        public static final String CHAT_BACKGROUND = "chatBackground";
        public static final String MSG_RINGTONE = "msgRingtone";
        public static final String MSG_RINGTONE_NAME = "msgRingtoneName";
        public static final String ENABLE_BLOCK_SCREENSHOT = "enableBlockScreenshot";
        public static final String BOMB_TIME = "bombTime";
        public static final String DRAFT_MESSAGE = "draftMessage";
        public static final String ENABLE_MY_BLOCK_SCREENSHOT = "enableMyBlockScreenshot";


        /**
         * Each ALTER statement in this class adds one column to an existing contacts table. SQLite
         * rejects ADD COLUMN for a column that is already there, and SQL_CREATE_CONTACTS already
         * declares all of these columns. So a statement may run only against a table that predates
         * its column, never right after a fresh create. Rows that exist when it runs get NULL in
         * the new column, since no DEFAULT is given.
         */
        public static final String DATABASE_ALTER_ADD_ENABLE_MY_BLOCK_SCREENSHOT =
                "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + ENABLE_MY_BLOCK_SCREENSHOT + " INTEGER;";

        /**
         * Adds draftMessage as TEXT, the same type it has in the create statement.
         */
        public static final String DATABASE_ALTER_ADD_DRAFT_MESSAGE =
                "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + DRAFT_MESSAGE + " TEXT;";

        /**
         * Adds the flag for blocking screenshots as an INTEGER column.
         */
        public static final String DATABASE_ALTER_ADD_ENABLE_BLOCK_SCREENSHOT =
                "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + ENABLE_BLOCK_SCREENSHOT + " INTEGER;";

        /**
         * Adds bombTime to an older table. Existing rows start with NULL there until written.
         */
        public static final String DATABASE_ALTER_ADD_IS_BOMB_TIME_SET =
                "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + BOMB_TIME + " INTEGER;";

        /**
         * Forms a pair with the statement below. A table lacking both ringtone columns needs both
         * statements, and neither depends on the other having run first.
         */
        public static final String DATABASE_ALTER_ADD_SET_MSG_RINGTONE =
                "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + MSG_RINGTONE + " INTEGER;";

        public static final String DATABASE_ALTER_ADD_SET_MSG_RINGTONE_NAME =
                "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + MSG_RINGTONE_NAME + " INTEGER;";

        /**
         * Adds chatBackground. Like the other ALTER strings it ends with a semicolon, which SQLite
         * accepts as a statement terminator.
         */
        public static final String DATABASE_ALTER_ADD_SET_BACKGROUND =
                "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + CHAT_BACKGROUND + " INTEGER;";

        /**
         * Adds addedNewContact, the first of the flag columns that follow EXTRA_INFO's group in
         * the create statement.
         */
        public static final String DATABASE_ALTER_ADDED_NEW_CONTACT =
                "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + ADDED_NEW_CONTACT + " INTEGER;";

        /**
         * Creates contacts in the column order given here. Every fragment but the last ends with a
         * comma, and the last closes the parenthesis, so a column added at the end must also move
         * that comma. With IF NOT EXISTS, rerunning it on an existing table does nothing. A column
         * added here therefore also needs a matching ALTER string above for tables that already
         * exist.
         */
        public static final String SQL_CREATE_CONTACTS =
                "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
                        ACCOUNT + " TEXT PRIMARY KEY," +
                        ID + " TEXT NOT NULL," +
                        FIRST_NAME + " TEXT ," +
                        CRYPVISER_EXTERNAL_ID + " TEXT ," +
                        CRYPVISER_USERNAME + " TEXT ," +
                        CRYPVISER_FIRSTNAME + " TEXT ," +
                        CRYPVISER_FULLNAME + " TEXT ," +
                        CRYPVISER_LASTNAME + " TEXT ," +
                        CRYPVISER_NUMBER + " TEXT ," +
                        CRYPVISER_AVATAR + " TEXT ," +
                        CRYPVISER_CHATS + " INTEGER," +
                        LOCKING_CHAT + " INTEGER," +
                        LOCK_HASH + " TEXT ," +
                        HIDDEN_CHAT + " INTEGER," +
                        HIDE_HASH + " TEXT ," +
                        LAST_USE + " INTEGER," +
                        DELETE_MESSAGE + " INTEGER," +
                        UNREAD_MESSAGES + " INTEGER," +
                        HAS_MESSAGES + " INTEGER," +
                        LAST_MESSAGE + " TEXT," +
                        MESSAGE_ID + " TEXT," +
                        IS_SILENT + " INTEGER," +
                        IS_ONLINE + " INTEGER," +
                        PRESENCE + " TEXT ," +
                        EXTRA_INFO + " TEXT , " +
                        ENABLE_FORWARD + " INTEGER," +
                        ENABLE_FORWARDNAME + " INTEGER," +
                        ENABLE_COPY + " INTEGER," +
                        ENABLE_SCREENSHOT + " INTEGER," +
                        ENABLE_READRECEIPTS + " INTEGER," +
                        ENABLE_TYPING + " INTEGER," +
                        ENABLE_MYFORWARD + " INTEGER," +
                        ENABLE_MYFORWARDNAME + " INTEGER," +
                        ENABLE_MYCOPY + " INTEGER," +
                        ENABLE_MYSCREENSHOT + " INTEGER," +
                        ENABLE_ONLINESTATUS + " INTEGER," +
                        ENABLE_MYONLINESTATUS + " INTEGER," +
                        ADDED_NEW_CONTACT + " INTEGER," +
                        CHAT_BACKGROUND + " INTEGER," +
                        MSG_RINGTONE + " TEXT," +
                        MSG_RINGTONE_NAME + " TEXT," +
                        ENABLE_BLOCK_SCREENSHOT + " INTEGER," +
                        BOMB_TIME + " TEXT," +
                        DRAFT_MESSAGE + " TEXT," +
                        ENABLE_MY_BLOCK_SCREENSHOT + " INTEGER" +
                        ")";
    }

    /**
     * Defines the structure of the CrypViserDatabase's Message_ table
     */
    public static class MessageEntry {
        /**
         * Only a prefix: a message table's full name is this prefix followed by a part the caller
         * supplies, and it is substituted into SQL_CREATE_MESSAGES.
         */
        public static final String TABLE_NAME_PREFIX = "message_";
        /**
         * TEXT primary key of a message table. A duplicate id is rejected within one table, while
         * the same id can appear in two different message_ tables.
         */
        public static final String ID = "id";
        public static final String MESSAGE = "message";
        /**
         * Not declared in SQL_CREATE_MESSAGES. SQLite gives every ordinary table an implicit rowid
         * column that can be selected by this name. Because ID is a TEXT key rather than INTEGER
         * PRIMARY KEY, rowid stays a separate value from id.
         */
        public static final String ROWID = "rowid";
        public static final String TIMESTAMP = "timestamp";
        public static final String DELETE_TIME = "deleteTime";
        public static final String CURRENT_SELF_DESC_TIME = "currentSelfDescTime";
        public static final String IS_READ = "isRead";
        public static final String CORESPONDENT_CRYPVISER_USER = "corespondentCrypviserUser";
        public static final String CORESPONDENT_ID = "corespondentId";
        public static final String IS_MINE = "isMine";
        public static final String IS_SELF_DESC_MESSAGE = "isSelfDescMessage";
        public static final String IS_CVT_RECIEVED = "isCVTRecieved";
        public static final String SELF_DESC_TIME = "selfDescTime";
        public static final String LOAD_SEND_FILE_PERCENT = "loadSendFilePercent";
        public static final String FILE_TRANSFER_STATUS = "fileTransferStatus";
        public static final String MESSAGE_MEDIA_FILE = "messageMediaFile";
        public static final String MEDIA_TYPE = "mediaType";
        public static final String SEND_GET_TIME = "sendGetTime";
        public static final String DELIVERY = "delivery";
        public static final String FILE_URL = "fileUrl";
        public static final String MESSAGE_REPLY_ID = "messageReplyId";
        public static final String MESSAGE_REPLY_SESSION_ID = "messageReplySessionId";
        public static final String USER_NAME_FORWARD = "userNameForward";
        public static final String ID_MESSAGE_PROTO = "idMessageProto";
        public static final String SESSION_ID = "sessionId";
        public static final String METADATA = "metaData";
        public static final String STANZA_ID = "stanzaId";
        public static final String FILENAME = "fileName";
        public static final String FILE_EXTENSION = "fileExtension";
        public static final String VIDEO_DURATION = "videoDuration";
        public static final String FILE_SIZE = "fileSize";
        public static final String FILE_IS_PLAYED = "fileIsPlayed";
        public static final String IS_MISSED_VIDEO_CALL = "isMissedVideoCall";
        public static final String MSG_EXTRA_INFO = "msgExtraInfo";
        public static final String MESSAGE_ATTRIBUTE = "messageAttribute";
        public static final String ORIGINAL_MESSAGE_EXTRA_INFO = "originalmessageExtraInfo";
        public static final String ORIGINAL_MESSAGE_FILENAME = "originalmessageFileName";
        public static final String ORIGINAL_MESSAGE_FILE_EXTENSION = "originalmessageFileExtension";
        public static final String ORIGINAL_MESSAGE_ID = "originalmessageId";
        public static final String ORIGINAL_MESSAGE_IS_MINE = "originalmessageIsMine";
        public static final String ORIGINAL_MESSAGE_MEDIA_FILE = "originalmessageMediaFile";
        public static final String ORIGINAL_MESSAGE_MEDIA_TYPE = "originalmessageMediaType";
        public static final String ORIGINAL_MESSAGE_ROWID = "originalmessageRowId";
        public static final String ORIGINAL_MESSAGE_TEXT = "originalmessageText";
        public static final String ORIGINAL_MESSAGE_TIMESTAMP = "originalmessageTimeStamp";

        /**
         * Template with a %s placeholder for the table name, meant for String.format. For example,
         * formatting it with "message_abc" yields "CREATE TABLE IF NOT EXISTS message_abc (id TEXT
         * NOT NULL PRIMARY KEY, ...". The name goes into the SQL unquoted, so it must be a valid
         * identifier. Any literal percent sign added to this template would need to be written as
         * %% or formatting breaks.
         */
        public static final String SQL_CREATE_MESSAGES =
                "CREATE TABLE IF NOT EXISTS %s (" +
                        ID + " TEXT NOT NULL PRIMARY KEY, " +
                        MESSAGE + " TEXT, " +
                        TIMESTAMP + " INTEGER, " +
                        DELETE_TIME + " TEXT, " +
                        CURRENT_SELF_DESC_TIME + " TEXT, " +
                        IS_READ + " INTEGER, " +
                        CORESPONDENT_ID + " TEXT, " +
                        CORESPONDENT_CRYPVISER_USER + " TEXT, " +
                        IS_MINE + " INTEGER, " +
                        IS_CVT_RECIEVED + " INTEGER, " +
                        IS_SELF_DESC_MESSAGE + " INTEGER, " +
                        SELF_DESC_TIME + " INTEGER, " +
                        LOAD_SEND_FILE_PERCENT + " INTEGER, " +
                        FILE_TRANSFER_STATUS + " INTEGER, " +
                        MESSAGE_MEDIA_FILE + " TEXT, " +
                        MEDIA_TYPE + " INTEGER, " +
                        SEND_GET_TIME + " INTEGER, " +
                        DELIVERY + " INTEGER, " +
                        FILE_URL + " TEXT, " +
                        MESSAGE_REPLY_ID + " INTEGER, " +
                        MESSAGE_REPLY_SESSION_ID + " INTEGER, " +
                        USER_NAME_FORWARD + " TEXT, " +
                        ID_MESSAGE_PROTO + " INTEGER, " +
                        SESSION_ID + " INTEGER, " +
                        METADATA + " TEXT, " +
                        STANZA_ID + " TEXT, " +
                        FILENAME + " TEXT, " +
                        FILE_EXTENSION + " TEXT, " +
                        VIDEO_DURATION + " INTEGER, " +
                        FILE_SIZE + " INTEGER, " +
                        FILE_IS_PLAYED + " INTEGER ," +
                        IS_MISSED_VIDEO_CALL + " INTEGER ," +
                        MSG_EXTRA_INFO + " TEXT ," +
                        MESSAGE_ATTRIBUTE + " INTEGER )";
    }

    /**
     * Defines the structure of the CrypViserDatabase's IncomingContact table
     */
    public static final class IncomingContactEntry {
        /**
         * Table for contact requests arriving from other users, keyed by their login.
         */
        public static final String TABLE_NAME = "incoming_contact";
        public static final String CRYPVISER_LOGIN = "cryptViserLogin";
        public static final String USER_NAME = "userName";
        public static final String TIME_OF_REQUEST = "timeOfRequest";
        public static final String BODY = "body";
        public static final String ABC_STATUS = "abcStatus";
        public static final String STANZA_ID = "stanzaId";
        public static final String ACC_KEY = "accKey";
        public static final String ABC_RESTART = "abcRestart";
        public static final String CRYPVISER_AVATAR = "cryptViserAvatar";
        /**
         * Together with HALF_PUBLIC_KEY_Y, NONCE_X and NONCE_Y, declared BLOB, so these values are
         * stored as raw bytes rather than text, unlike every other column in this table.
         */
        public static final String HALF_PUBLIC_KEY_X = "halfPubKeyX";
        public static final String HALF_PUBLIC_KEY_Y = "halfPubKeyY";
        public static final String NONCE_X = "nonceX";
        public static final String NONCE_Y = "nonceY";

        /**
         * The login key carries ON CONFLICT REPLACE. An insert whose login already exists deletes
         * the old row and stores the new one, so two requests from the same login leave only the
         * later row. Values from the earlier row are not merged in.
         */
        public static final String SQL_CREATE_INCOMING_CONTACT =
                "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
                        CRYPVISER_LOGIN + " TEXT NOT NULL PRIMARY KEY ON CONFLICT REPLACE, " +
                        USER_NAME + " TEXT, " +
                        TIME_OF_REQUEST + " INTEGER, " +
                        BODY + " TEXT, " +
                        ABC_STATUS + " TEXT, " +
                        STANZA_ID + " TEXT, " +
                        ACC_KEY + " TEXT, " +
                        ABC_RESTART + " TEXT, " +
                        CRYPVISER_AVATAR + " TEXT, " +
                        HALF_PUBLIC_KEY_X + " BLOB, " +
                        HALF_PUBLIC_KEY_Y + " BLOB, " +
                        NONCE_X + " BLOB, " +
                        NONCE_Y + " BLOB )";
    }

    /**
     * Defines the structure of the CrypViserDatabase's OutgoingContact table
     */
    public static final class OutgoingContactEntry {
        /**
         * Table for contact requests this user sends, keyed by the login of the user asked.
         */
        public static final String TABLE_NAME = "outgoing_contact";
        public static final String CRYPVISER_LOGIN = "cryptViserLogin";
        public static final String USER_NAME = "userName";
        public static final String TIME_OF_REQUEST = "timeOfRequest";
        public static final String ABC_STATUS = "abcStatus";
        public static final String STANZA_ID = "stanzaId";
        /**
         * Present only in the outgoing table. Incoming requests record just STANZA_ID.
         */
        public static final String AUTH_STANZA_ID = "authStanzaId";
        public static final String ACC_KEY = "accKey";
        public static final String ABC_RESTART = "abcRestart";
        public static final String BODY = "body";
        public static final String CRYPVISER_AVATAR = "cryptViserAvatar";


        /**
         * Unlike the other create statements, this one lacks IF NOT EXISTS, so executing it while
         * outgoing_contact exists raises an error. It must run only when the table is absent. The
         * key has no ON CONFLICT clause, so inserting a login that is already stored fails rather
         * than replacing the row.
         */
        public static final String SQL_CREATE_OUTGOING_CONTACT =
                "CREATE TABLE " + TABLE_NAME + " (" +
                        CRYPVISER_LOGIN + " TEXT NOT NULL PRIMARY KEY, " +
                        USER_NAME + " TEXT, " +
                        TIME_OF_REQUEST + " INTEGER, " +
                        ABC_STATUS + " TEXT, " +
                        STANZA_ID + " TEXT, " +
                        AUTH_STANZA_ID + " TEXT, " +
                        ACC_KEY + " TEXT, " +
                        ABC_RESTART + " TEXT, " +
                        BODY + " TEXT, " +
                        CRYPVISER_AVATAR + " TEXT )";
    }

    /**
     * Defines the structure of the CrypViserDatabase's DownloadFileInfo table
     */
    public static final class DownloadFileInfoEntry {
        /**
         * Table recording file downloads, one row per id.
         */
        public static final String TABLE_NAME = "download_fileInfo";
        public static final String ID = "id";
        public static final String FILEPATH = "filePath";
        public static final String INTENT_ACTION = "intentAction";
        public static final String MESSAGE_ID = "messageID";
        public static final String CORRESPONDENT_ID = "correspondentID";
        /**
         * Only the download table has a task column. The upload table otherwise mirrors these
         * columns.
         */
        public static final String TASK_ID = "taskID";
        public static final String MEDIA_TYPE = "mediaType";

        /**
         * Keyed by id with ON CONFLICT REPLACE, so recording the same id again overwrites the
         * earlier row's path, action and other values instead of failing.
         */
        public static final String SQL_CREATE_DOWNLOAD_FILE_INF0 =
                "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
                        ID + " TEXT NOT NULL PRIMARY KEY " +
                        "ON CONFLICT REPLACE, " +
                        FILEPATH + " TEXT, " +
                        INTENT_ACTION + " TEXT, " +
                        MESSAGE_ID + " TEXT, " +
                        CORRESPONDENT_ID + " TEXT, " +
                        TASK_ID + " TEXT, " +
                        MEDIA_TYPE + " INTEGER )";
    }

    /**
     * Defines the structure of the CrypViserDatabase's UploadFileInfo table
     */
    public static final class UploadFileInfoEntry {
        /**
         * Table recording file uploads, laid out like the download table without TASK_ID.
         */
        public static final String TABLE_NAME = "upload_fileInfo";
        public static final String ID = "id";
        public static final String FILEPATH = "filePath";
        public static final String INTENT_ACTION = "intentAction";
        public static final String MESSAGE_ID = "messageID";
        public static final String CORRESPONDENT_ID = "correspondentID";
        public static final String MEDIA_TYPE = "mediaType";

        /**
         * Same replace-on-conflict key as the download table: a second insert with an existing id
         * wholly replaces the first row.
         */
        public static final String SQL_CREATE_UPLOAD_FILE_INF0 =
                "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
                        ID + " TEXT NOT NULL PRIMARY KEY " +
                        "ON CONFLICT REPLACE, " +
                        FILEPATH + " TEXT, " +
                        INTENT_ACTION + " TEXT, " +
                        MESSAGE_ID + " TEXT, " +
                        CORRESPONDENT_ID + " TEXT, " +
                        MEDIA_TYPE + " INTEGER )";
    }

    /**
     * Defines the structure of the CrypViserDatabase's SIP call history table
     */
    public static final class SipCallEntry {
        /**
         * Table of SIP call history entries.
         */
        public static final String TABLE_NAME = "sip_call";
        public static final String ID = "id";
        public static final String CALL_ID = "callID";
        public static final String DISPLAY_NAME = "displayName";
        public static final String FIRST_NAME = "firstName";
        public static final String SECOND_NAME = "secondName";
        public static final String CALL_FROM = "callFrom";
        public static final String CALL_TO = "callTo";
        public static final String CALL_MODE = "callMode";
        public static final String CALL_TYPE = "callType";
        public static final String IS_VIDEO_CALL = "isVideoCall";
        public static final String CALL_DIRECTION = "callDirection";
        public static final String CALL_START_DATE = "callStartDate";
        public static final String CALL_TIMESTAMP = "callTimeStamp";
        public static final String CALL_DURATION = "callDuration";
        /**
         * The stored column name is "correspondentID". Callers must use this constant as it stands
         * to reach that column.
         */
        public static final String CORRESPONDEBT_ID = "correspondentID";
        public static final String AVATAR = "avatar";
        public static final String IS_UNREAD = "isUnread";

        /**
         * Creates the call table with isUnread already included, so a freshly created table does
         * not need DATABASE_ALTER_ADD_IS_READ.
         */
        public static final String SQL_CREATE_SIP_CALL =
                "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
                        ID + " TEXT NOT NULL PRIMARY KEY, " +
                        CALL_ID + " TEXT, " +
                        DISPLAY_NAME + " TEXT, " +
                        FIRST_NAME + " TEXT, " +
                        SECOND_NAME + " TEXT, " +
                        CALL_FROM + " TEXT,  " +
                        CALL_TO + " TEXT, " +
                        CALL_MODE + " TEXT, " +
                        CALL_TYPE + " INTEGER, " +
                        IS_VIDEO_CALL + " INTEGER, " +
                        CALL_DIRECTION + " INTEGER, " +
                        CALL_START_DATE + " TEXT, " +
                        CALL_TIMESTAMP + " INTEGER, " +
                        CALL_DURATION + " INTEGER, " +
                        CORRESPONDEBT_ID + " TEXT, " +
                        AVATAR + " TEXT, " +
                        IS_UNREAD + " INTEGER ) ";

        /**
         * Adds the isUnread column to an older sip_call table. On a table made from
         * SQL_CREATE_SIP_CALL the column already exists, and SQLite would reject this with a
         * duplicate column error.
         */
        public static final String DATABASE_ALTER_ADD_IS_READ =
                "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + IS_UNREAD + " INTEGER;";
    }

    /**
     * Defines the structure of the CrypViserDatabase's table of messages that failed to send
     */
    public static final class SendingFailMessageEntry {
        /**
         * Table holding messages whose sending failed, one row per id.
         */
        public static final String TABLE_NAME = "sending_fail_message";
        public static final String ID = "id";
        public static final String TOUSER = "toUser";
        public static final String ENCODED_MESSAGE = "encodedMessage";
        public static final String TIMESTAMP = "timestamp";

        /**
         * The id key has no conflict clause, so storing the same id twice fails. The INTEGER
         * timestamp lets rows be ordered numerically.
         */
        public static final String SQL_CREATE_SENDING_FAIL_MESSAGE =
                "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
                        ID + " TEXT NOT NULL PRIMARY KEY, " +
                        TOUSER + " TEXT, " +
                        ENCODED_MESSAGE + " TEXT, " +
                        TIMESTAMP + " INTEGER )";
    }

    /**
     * Defines the structure of the CrypViserDatabase's Request History Contact table
     */
    public static final class RequestHistoryContactEntry {
        /**
         * Table of past contact requests, keyed by its own id rather than the login.
         */
        public static final String TABLE_NAME = "request_history_contact";
        public static final String ID = "id";
        public static final String USER_LOGIN = "userLogin";
        public static final String USER_NAME = "userName";
        public static final String TIME_OF_REQUEST = "timeOfRequest";
        public static final String STATUS = "status";
        public static final String AVATAR = "avatar";
        public static final String TRYING = "trying";

        /**
         * Keyed by id, not USER_LOGIN, so the same login can appear in many rows. STATUS and
         * TRYING are stored as integers.
         */
        public static final String SQL_CREATE_REQUEST_HISTORY_CONTACT =
                "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
                        ID + " TEXT NOT NULL PRIMARY KEY, " +
                        USER_LOGIN + " TEXT, " +
                        USER_NAME + " TEXT, " +
                        TIME_OF_REQUEST + " INTEGER, " +
                        STATUS + " INTEGER, " +
                        AVATAR + " TEXT, " +
                        TRYING + " INTEGER ) ";
    }

    /**
     * Defines the structure of the CrypViserDatabase's pending_acceptance_message
     */
    public static final class PendingAcceptanceMessageEntry {
        /**
         * Table of messages waiting for acceptance, tied to an account.
         */
        public static final String TABLE_NAME = "pending_acceptance_message";
        public static final String ACCOUNT = "account";
        public static final String MESSAGE_ID = "messageID";
        public static final String MESSAGE_BODY = "messageBody";

        /**
         * The primary key is MESSAGE_ID, not ACCOUNT. One account can have many pending rows,
         * while inserting an already stored message id fails, since there is no conflict clause.
         */
        public static final String SQL_CREATE_PENDING_ACCEPTANCE_MESSAGE =
                "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
                        MESSAGE_ID + " TEXT NOT NULL PRIMARY KEY, " +
                        ACCOUNT + " TEXT, " +
                        MESSAGE_BODY + " TEXT )";
    }
}
