/*
 * Stores and reads chat messages in SQLite, keeping each correspondent's messages in a separate
 * table whose name comes from getMessageTableName. Writes go through getContentValues, which
 * replaces the message text with the output of crypto.encMsg before it reaches the database. Reads
 * go through getMessageFromCursor, which can pass the stored text through
 * MessageWrapper.getCryptoMessage before handing the Message back. Every public method resolves
 * the table name first and skips the database work when the correspondent id is null, returning
 * null, 0 or an empty list. Lookups that start from a login, and the scan over all tables, ask the
 * contacts DAO from CVSQLiteHelper for the correspondent id.
 */
package com.mimero.crypviser.database.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.mimero.crypviser.Utils.ContactHelper;
import com.mimero.crypviser.Utils.DS.CircularQueue;
import com.mimero.crypviser.Utils.TimeUtils;
import com.mimero.crypviser.cvcore.crypto.crypto;
import com.mimero.crypviser.database.model.Contact;
import com.mimero.crypviser.database.model.Message;
import com.mimero.crypviser.database.wrapper.DBContactUtils;
import com.mimero.crypviser.model.MessageWrapper;
import com.mimero.crypviser.model.Reg;
import com.mimero.crypviser.sqlite.CVSQLiteHelper;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class CVMessagesDao {

    /**
     * Every method takes a fresh readable or writable database from this helper per call; nothing
     * is cached in the DAO itself.
     */
    private CVSQLiteHelper cvsqLiteHelper;

    public CVMessagesDao(CVSQLiteHelper sqLiteHelper) {
        this.cvsqLiteHelper = sqLiteHelper;
    }

    /**
     * Returns the row id reported by insertWithOnConflict, which is -1 when SQLite reports an
     * error, or 0 when the correspondent id is null and no table could be named. With
     * CONFLICT_REPLACE, an insert that collides with a uniqueness constraint of the table deletes
     * the old row and writes this one, so re-adding a message acts as an overwrite rather than a
     * failure.
     */
    public long addMessage(Message message) {
        SQLiteDatabase db = cvsqLiteHelper.getWritableDatabase();
        ContentValues values = getContentValues(message);
        String tableName = getMessageTableName(message.getCorespondentId());
        if (tableName != null) {
            return db.insertWithOnConflict(tableName, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
        return 0;
    }

    // Each correspondent has its own message table.
    private String getMessageTableName(String corespondentId) {
        // Hyphens are stripped so the id can sit inside a bare table name. For example, "ab-12-cd"
        // becomes "message_ab12cd". A null id yields null, and every caller treats that as "no
        // table, do nothing".
        if (corespondentId != null) {
            return "message_" + corespondentId.replaceAll("-", "");
        }
        return null;
    }

    /**
     * Maps every Message field onto its column so that addMessage and updateMessage write full
     * rows. Booleans go in as Java booleans, which SQLite stores as 1 or 0. That is why
     * getMessageFromCursor compares the integers with 1.
     */
    @NonNull
    private ContentValues getContentValues(Message message) {
        ContentValues values = new ContentValues();
        values.put("id", message.getId());
        String text = message.getMessageText();
        // The text is run through crypto.encMsg with the correspondent id, the message id and two
        // values from Reg, and the returned string is what lands in the message column.
        // updateEditMessage repeats the same call for edited text.
        text = crypto.encMsg(message.getCorespondentId(), message.getId(), Reg.saltForHash, Reg.pass, text);
        values.put("message", text);
        values.put("timestamp", message.getTimestamp());
        values.put("deleteTime", message.getDeleteTime());
        values.put("currentSelfDescTime", message.getCurrentSelfDescTime());
        values.put("isRead", message.isRead());

        values.put("corespondentId", message.getCorespondentId());
        values.put("corespondentCrypviserUser", message.getCorespondentCrypviserUser());
        values.put("isMine", message.isMine());
        values.put("isCVTRecieved", message.isCVTRecieved());

        values.put("isSelfDescMessage", message.isSelfDescMessage());
        values.put("selfDescTime", message.getSelfDescTime());
        values.put("loadSendFilePercent", message.getLoadSendFilePercent());
        values.put("fileTransferStatus", message.getFileTransferStatus());
        values.put("messageMediaFile", message.getMessageMediaFile());
        values.put("mediaType", message.getMediaType());

        values.put("sendGetTime", message.getSendGetTime());
        values.put("delivery", message.getDelivery());
        values.put("fileUrl", message.getFileUrl());
        values.put("messageReplyId", message.getMessageReplyId());
        values.put("messageReplySessionId", message.getMessageReplySessionId());
        values.put("userNameForward", message.getUserNameForward());

        values.put("idMessageProto", message.getIdMessageProto());
        values.put("sessionId", message.getSessionId());
        values.put("metaData", message.getMetaData());
        values.put("stanzaId", message.getStanzaId());
        values.put("fileName", message.getFileName());
        values.put("fileExtension", message.getFileExtension());
        values.put("videoDuration", message.getVideoDuration());
        values.put("fileSize", message.getFileSize());
        values.put("fileIsPlayed", message.getFileIsPlayed());
        values.put("msgExtraInfo", message.getMessageExtraInfo());
        values.put("isMissedVideoCall", message.isMissedVideoCall());
        values.put("messageAttribute", message.getMessageAttribute());
        return values;
    }

    /**
     * Rewrites every column of the row whose id matches, re-encrypting the text through
     * getContentValues. If no row has that id, update changes nothing and no row is created,
     * unlike addMessage.
     */
    public void updateMessage(Message message) {
        SQLiteDatabase db = cvsqLiteHelper.getWritableDatabase();
        ContentValues values = getContentValues(message);
        String whereClause = "id = ? ";
        String[] whereArgs = new String[]{message.getId()};
        String tableName = getMessageTableName(message.getCorespondentId());
        if (tableName != null) {
            db.update(tableName, values, whereClause, whereArgs);
        }
    }

    /**
     * Changes only the text, which is encrypted the same way as in getContentValues, and the
     * attribute of an existing row. It returns the number of rows updated, or -1 when the
     * correspondent id is null and no table exists. The follow-up steps run only when at least one
     * row changed.
     */
    public int updateEditMessage(Message message) {
        SQLiteDatabase db = cvsqLiteHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        String msgText = message.getMessageText();
        msgText = crypto.encMsg(message.getCorespondentId(), message.getId(), Reg.saltForHash, Reg.pass, msgText);
        values.put("message", msgText);
        values.put("messageAttribute", message.getMessageAttribute());
        String whereClause = "id = ? ";
        String[] whereArgs = new String[]{message.getId()};
        int rowCount = -1;
        String tableName = getMessageTableName(message.getCorespondentId());
        if (tableName != null) {
            rowCount = db.update(tableName, values, whereClause, whereArgs);
        }
        // The edited message counts as the chat's newest when its timestamp equals that of the row
        // getLastMessage returns. Only then is the contact's last-message record rewritten and the
        // contact list reloaded, so the preview shows the edited text.
        if (rowCount > 0) {
            Message m = getLastMessage(message.getCorespondentId());
            if (m.getTimestamp() == message.getTimestamp()) {
                // The contact's last-message entry receives the current time in milliseconds from
                // TimeUtils, not the message's own timestamp.
                CVSQLiteHelper.getContactsDao().updateLastMessage(message.getCorespondentId(), TimeUtils.getTimeMillis(), message.getId(), message);
                DBContactUtils.getAllChatContactsWithLastMessageAsync(ContactHelper.VISIBLE_CHAT_CONTACT, "");
            } else {
                // When the edited message is not the newest, the caller's Message object is left
                // holding the encrypted string that was just written.
                message.setMessageText(msgText);
            }
        }
        return rowCount;
    }

    /**
     * Looks up one row by message id, with a LIMIT of "1", in the correspondent's table. The text
     * stays as stored because getMessageFromCursor is called with showDecryptMsg false. Returns
     * null when there is no table or no matching row.
     */
    public Message getMessageById(String idCorespondent, String id) {
        SQLiteDatabase db = cvsqLiteHelper.getReadableDatabase();
        String whereClause = "id = ? ";
        String[] whereArgs = new String[]{id};
        String tableName = getMessageTableName(idCorespondent);
        if (tableName != null) {
            Cursor cursor = db.query(tableName, null, whereClause, whereArgs, null, null, null, "1");
            if (cursor != null && cursor.moveToFirst()) {
                Message cvMessage = getMessageFromCursor(cursor, false);
                cursor.close();
                return cvMessage;
            }
            if (cursor != null) cursor.close();
        }
        return null;
    }

    /**
     * Works like the two-argument lookup, but when idCorespondent is null or empty it finds the
     * table through the contact whose account name equals login. It logs an error and returns null
     * when both are empty or no contact matches. TextUtils.isEmpty treats null and "" alike.
     */
    public Message getMessageById(String idCorespondent, String login, String id) {
        SQLiteDatabase db = cvsqLiteHelper.getReadableDatabase();
        String whereClause = "id = ? ";
        String[] whereArgs = new String[]{id};
        String tableName = null;
        Message cvMessage = null;
        if (TextUtils.isEmpty(idCorespondent)) {
            if (TextUtils.isEmpty(login)) {
                Timber.e("setMessageStatus: Status not set for message with ID: " + id);
            } else {

                Contact contact = CVSQLiteHelper.getContactsDao().getContactByAccountName(login);
                if (contact != null) {
                    tableName = getMessageTableName(contact.getId());
                } else {
                    Timber.e("setMessageStatus: Could not find contact. Status not set for message with ID: " + id);
                }
            }
        } else {
            tableName = getMessageTableName(idCorespondent);
        }
        if (tableName != null) {
            Cursor cursor = db.query(tableName, null, whereClause, whereArgs, null, null, null, "1");
            if (cursor != null && cursor.moveToFirst()) {
                cvMessage = getMessageFromCursor(cursor, false);
            }
            if (cursor != null) cursor.close();

        }
        return cvMessage;
    }

    /**
     * Builds a Message by reading each column by name. The cursor must therefore carry every
     * column listed here. Queries with a null projection or SELECT * over a message table do. For
     * a name the cursor lacks, getColumnIndex returns -1 and the read that follows fails.
     */
    private Message getMessageFromCursor(Cursor cursor, boolean showDecryptMsg) {
        Message message = new Message();
        String id = cursor.getString(cursor.getColumnIndex("id"));
        message.setId(id);
        String text = cursor.getString(cursor.getColumnIndex("message"));
        message.setMessageText(text);
        message.setTimestamp(cursor.getLong(cursor.getColumnIndex("timestamp")));
        message.setDeleteTime(cursor.getString(cursor.getColumnIndex("deleteTime")));
        message.setCurrentSelfDescTime(cursor.getString(cursor.getColumnIndex("currentSelfDescTime")));
        int intRead = cursor.getInt(cursor.getColumnIndex("isRead"));
        // Flags are stored as integers, so only the value 1 reads as true; 0, or a NULL that
        // getInt returns as 0, reads as false.
        message.setRead(1 == intRead);

        String corespondentId = cursor.getString(cursor.getColumnIndex("corespondentId"));
        message.setCorespondentId(corespondentId);
        String login = cursor.getString(cursor.getColumnIndex("corespondentCrypviserUser"));
        message.setCorespondentCrypviserUser(login);
        int isMine = cursor.getInt(cursor.getColumnIndex("isMine"));
        message.setMine(1 == isMine);
        int isCVTRecieved = cursor.getInt(cursor.getColumnIndex("isCVTRecieved"));
        message.setCVTRecieved(1 == isCVTRecieved);

        int isSelfDescMessage = cursor.getInt(cursor.getColumnIndex("isSelfDescMessage"));
        message.setSelfDescMessage(1 == isSelfDescMessage);
        message.setSelfDescTime(cursor.getInt(cursor.getColumnIndex("selfDescTime")));
        message.setLoadSendFilePercent(cursor.getInt(cursor.getColumnIndex("loadSendFilePercent")));
        message.setFileTransferStatus(cursor.getInt(cursor.getColumnIndex("fileTransferStatus")));
        message.setMessageMediaFile(cursor.getString(cursor.getColumnIndex("messageMediaFile")));
        message.setMediaType(cursor.getInt(cursor.getColumnIndex("mediaType")));
        message.setSendGetTime(cursor.getLong(cursor.getColumnIndex("sendGetTime")));
        message.setDelivery(cursor.getInt(cursor.getColumnIndex("delivery")));
        message.setFileUrl(cursor.getString(cursor.getColumnIndex("fileUrl")));
        message.setMessageReplyId(cursor.getLong(cursor.getColumnIndex("messageReplyId")));
        message.setMessageReplySessionId(cursor.getLong(cursor.getColumnIndex("messageReplySessionId")));
        message.setUserNameForward(cursor.getString(cursor.getColumnIndex("userNameForward")));
        message.setIdMessageProto(cursor.getLong(cursor.getColumnIndex("idMessageProto")));
        message.setSessionId(cursor.getLong(cursor.getColumnIndex("sessionId")));
        message.setMetaData(cursor.getString(cursor.getColumnIndex("metaData")));
        message.setStanzaId(cursor.getString(cursor.getColumnIndex("stanzaId")));
        message.setFileName(cursor.getString(cursor.getColumnIndex("fileName")));
        message.setFileExtension(cursor.getString(cursor.getColumnIndex("fileExtension")));
        message.setVideoDuration(cursor.getInt(cursor.getColumnIndex("videoDuration")));
        message.setFileSize(cursor.getInt(cursor.getColumnIndex("fileSize")));
        message.setFileIsPlayed(1 == cursor.getInt(cursor.getColumnIndex("fileIsPlayed")));
        message.setMessageExtraInfo(cursor.getString(cursor.getColumnIndex("msgExtraInfo")));
        message.setMissedVideoCall(1 == cursor.getInt(cursor.getColumnIndex("isMissedVideoCall")));
        message.setMessageAttribute(cursor.getInt(cursor.getColumnIndex(("messageAttribute"))));

        // With showDecryptMsg true, the text just read is replaced by what
        // MessageWrapper.getCryptoMessage returns for it. The correspondent id and message id
        // passed in are the ones read from this row, matching the arguments that crypto.encMsg
        // received on write.
        if (showDecryptMsg) {
            String cryptoMsg = MessageWrapper.getCryptoMessage(corespondentId, id, text);
            message.setMessageText(cryptoMsg);
        }
        return message;
    }

    /**
     * SELECT * in SQLite does not include rowid, so this helper only works on cursors whose query
     * names the "rowid" alias. getMessageWithRowId and getMessagesByPage add that alias
     * explicitly.
     */
    private Message getMessageRowIdFromCursor(Cursor cursor, Message message) {
        message.setRowId(cursor.getLong(cursor.getColumnIndex("rowid")));
        return message;
    }

    /**
     * Reads the aliased columns of the self-join from getMessagesByPage into a second Message and
     * attaches it as the original message being replied to. When the LEFT JOIN finds no match,
     * those columns are NULL. getLong then reads the row id as 0, so the check against 0 skips
     * attaching anything. The correspondent id is taken from the reply's own row, which is valid
     * because both sides of the join come from the same correspondent's table.
     */
    private Message getMessageExtraFromCursor(Cursor cursor, Message message, boolean decryptText) {
        message.setRowId(cursor.getLong(cursor.getColumnIndex("rowid")));
        long originalmessageRowId = cursor.getLong(cursor.getColumnIndex("originalmessageRowId"));
        if (originalmessageRowId > 0) {
            Message originalmessage = new Message();
            originalmessage.setRowId(originalmessageRowId);
            originalmessage.setTimestamp(cursor.getLong(cursor.getColumnIndex("originalmessageTimeStamp")));
            String text = cursor.getString(cursor.getColumnIndex("originalmessageText"));
            originalmessage.setMessageText(text);
            originalmessage.setMine(1 == cursor.getInt(cursor.getColumnIndex("originalmessageIsMine")));
            originalmessage.setMediaType(cursor.getInt(cursor.getColumnIndex("originalmessageMediaType")));
            originalmessage.setMessageMediaFile(cursor.getString(cursor.getColumnIndex("originalmessageMediaFile")));
            originalmessage.setFileName(cursor.getString(cursor.getColumnIndex("originalmessageFileName")));
            originalmessage.setFileExtension(cursor.getString(cursor.getColumnIndex("originalmessageFileExtension")));
            String corespondentId = cursor.getString(cursor.getColumnIndex("corespondentId"));
            originalmessage.setCorespondentId(corespondentId);
            String id = cursor.getString(cursor.getColumnIndex("originalmessageId"));
            originalmessage.setId(id);
            originalmessage.setMessageExtraInfo(cursor.getString(cursor.getColumnIndex("originalmessageExtraInfo")));

            // The original's text is stored encrypted like any other row, so it goes through the
            // same MessageWrapper call that getMessageFromCursor uses when decryptText is true.
            if (decryptText) {
                String cryptoMsg = MessageWrapper.getCryptoMessage(corespondentId, id, text);
                Timber.d("getMessageExtraFromCursor, original message id: " + id);
                originalmessage.setMessageText(cryptoMsg);
            }
            message.setOriginalMessage(originalmessage);
        }
        return message;
    }

    /**
     * Writes the joined original-message columns of the current row to the debug log. The cursor
     * must carry the aliases that getMessagesByPage produces.
     */
    private void test(Cursor cursor) {
        Timber.d("==========================rowid: " + cursor.getLong(cursor.getColumnIndex("originalmessageRowId"))
                + ", timeStamp: " + cursor.getLong(cursor.getColumnIndex("originalmessageTimeStamp"))
                + ", messageReplyId: " + cursor.getLong(cursor.getColumnIndex("messageReplyId"))
                + ", text: " + cursor.getString(cursor.getColumnIndex("originalmessageText"))
                + ", isMine: " + cursor.getInt(cursor.getColumnIndex("originalmessageIsMine"))
                + ", mediaType: " + cursor.getInt(cursor.getColumnIndex("originalmessageMediaType"))
                + ", medaiFile: " + cursor.getString(cursor.getColumnIndex("originalmessageMediaFile"))
                + ", fileName: " + cursor.getString(cursor.getColumnIndex("originalmessageFileName"))
                + ", fileExtension: " + cursor.getString(cursor.getColumnIndex("originalmessageFileExtension")));
    }


    /**
     * Returns the newest row by timestamp, with its text run through MessageWrapper. Rows must
     * also have their corespondentId column equal to the id, on top of living in that id's table.
     * Returns null when the table has no such row.
     */
    public Message getLastMessage(String idCorespondent) {
        SQLiteDatabase db = cvsqLiteHelper.getReadableDatabase();
        String whereClause = "corespondentId = ? ";
        String[] whereArgs = new String[]{idCorespondent};
        String tableName = getMessageTableName(idCorespondent);
        if (tableName != null) {
            Cursor cursor = db.query(tableName, null, whereClause, whereArgs, null, null, "timestamp DESC ", "1");
            if (cursor != null && cursor.moveToFirst()) {
                Message cvMessage = getMessageFromCursor(cursor, true);
                cursor.close();
                return cvMessage;
            }
            if (cursor != null) cursor.close();
        }
        return null;
    }

    /**
     * Matches on the protocol message id and takes the first row the cursor returns. Without an
     * ORDER BY or LIMIT, if several rows share that id, which one comes back depends on SQLite's
     * scan order.
     */
    public Message getMessage(String idCorespondent, Long idMessageProto) {
        SQLiteDatabase db = cvsqLiteHelper.getReadableDatabase();
        String whereClause = "corespondentId = ? AND idMessageProto = ? ";
        String[] whereArgs = new String[]{idCorespondent, String.valueOf(idMessageProto)};
        String tableName = getMessageTableName(idCorespondent);
        if (tableName != null) {
            Cursor cursor = db.query(tableName, null, whereClause, whereArgs, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                Message cvMessage = getMessageFromCursor(cursor, false);
                cursor.close();
                return cvMessage;
            }
            if (cursor != null) cursor.close();
        }
        return null;
    }

    /**
     * Same lookup as getMessage, but the text goes through MessageWrapper and the row's SQLite
     * rowid is attached. The id is built into the SQL text as a Long, and the rowid is aliased
     * explicitly because SELECT * leaves it out.
     */
    public Message getMessageWithRowId(String idCorespondent, Long idMessageProto) {
        SQLiteDatabase db = cvsqLiteHelper.getReadableDatabase();
        String tableName = getMessageTableName(idCorespondent);
        if (tableName != null) {
            String queryString = "SELECT *," + tableName + ".rowid AS rowid FROM " + tableName + " WHERE idMessageProto = " + idMessageProto;
            Cursor cursor = db.rawQuery(queryString, null);
            if (cursor != null && cursor.moveToFirst()) {
                Message message = getMessageFromCursor(cursor, true);
                message = getMessageRowIdFromCursor(cursor, message);
                cursor.close();
                return message;
            }
        }
        return null;
    }

    /**
     * Resolves the contact from the login, then returns every row in that contact's table whose
     * corespondentCrypviserUser column equals the same login. The text stays as stored and no
     * order is imposed. If no contact matches, the result is an empty list.
     */
    public List<Message> getAllMessagesByLogin(String login) {
        List<Message> messages = new ArrayList<>();
        SQLiteDatabase db = cvsqLiteHelper.getReadableDatabase();
        CVContactsDao dao = CVSQLiteHelper.getContactsDao();
        String whereClause = "corespondentCrypviserUser = ? ";
        String[] whereArgs = new String[]{login};
        Contact contact = dao.getContactByAccountName(login);
        if (contact != null) {
            String tableName = getMessageTableName(contact.getId());
            if (tableName != null) {
                Cursor cursor = db.query(tableName, null, whereClause, whereArgs, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    Message cvMessage;
                    do {
                        cvMessage = getMessageFromCursor(cursor, false);
                        messages.add(cvMessage);
                    } while (cursor.moveToNext());
                }
                if (cursor != null) cursor.close();
            }
        }
        return messages;
    }

    /**
     * Returns one page of the chat, oldest first, with each reply's original message attached. The
     * page starts pageOrder minus messsageOffset rows back from the newest message. For example,
     * pageOrder 40, messsageOffset 5 and messagesPerPage 20 give OFFSET 35 LIMIT 20, which is the
     * 36th to 55th newest rows.
     */
    public List<Message> getMessagesByPage(String idCorespondent, long pageOrder, long messagesPerPage, long messsageOffset) {
        List<Message> messages = new ArrayList<>();
        SQLiteDatabase db = cvsqLiteHelper.getReadableDatabase();
        String[] selectionArgs = new String[]{idCorespondent};
        String limitString = (pageOrder - messsageOffset) + "," + messagesPerPage;

        String tableName = getMessageTableName(idCorespondent);
        if (tableName != null) {
            // The table is joined with itself. Alias e is the message shown, and alias m is the
            // row whose idMessageProto equals e.messageReplyId. All of m's columns are renamed
            // with the "originalmessage" prefix so they do not collide with e's id, message and
            // timestamp columns that getMessageFromCursor reads.
            String queryString = "SELECT e.*, e.rowid AS 'rowid', m.rowid AS 'originalmessageRowId', m.id AS 'originalmessageId', m.message AS 'originalmessageText', m.timestamp AS 'originalmessageTimeStamp', "
                    + "m.isMine AS 'originalmessageIsMine', m.mediaType AS 'originalmessageMediaType', "
                    + "m.messageMediaFile AS 'originalmessageMediaFile', m.fileName AS 'originalmessageFileName', "
                    + "m.fileExtension AS 'originalmessageFileExtension', m.msgExtraInfo AS 'originalmessageExtraInfo' FROM "
                    + tableName + " e LEFT JOIN " + tableName
                    + " m ON m.idMessageProto = e.messageReplyId ORDER BY timestamp DESC LIMIT "
                    + messagesPerPage + " OFFSET " + (pageOrder - messsageOffset);
            Cursor cursor = db.rawQuery(queryString, null);
            // Rows come newest first; walk backwards to return them oldest first.
            if (cursor != null && cursor.moveToLast()) {
                do {
                    Message message = getMessageFromCursor(cursor, true);
                    // Only rows that carry a non-zero reply id read the joined columns. Plain
                    // messages get no original message attached.
                    if (message.getMessageReplyId() != 0) {
                        message = getMessageExtraFromCursor(cursor, message, true);
                    }
                    messages.add(message);
                } while (cursor.moveToPrevious());
            }
            if (cursor != null) cursor.close();
        }
        return messages;
    }

    /**
     * Counts rows whose timestamp is strictly less than the given one, that is, messages older
     * than it. For example, stored timestamps 100, 200 and 300 with timeStamp 250 give 2. The
     * ORDER BY does not change the count, and getCount walks the full result to produce it.
     */
    public int getNumberOfMessagesAbove(String idCorespondent, long timeStamp) {
        SQLiteDatabase db = cvsqLiteHelper.getReadableDatabase();
        String whereClause = "timestamp < ? ";
        String[] whereArgs = new String[]{"" + timeStamp};
        String orderString = "timestamp DESC ";
        int totalMessages = 0;
        String tableName = getMessageTableName(idCorespondent);
        if (tableName != null) {
            Cursor cursor = db.query(tableName, null, whereClause, whereArgs, null, null, orderString);
            if (cursor != null) {
                totalMessages = cursor.getCount();
                cursor.close();
            }
        }
        return totalMessages;
    }

    /**
     * Counts rows whose corespondentId column equals the id. getCountAllMessages, by contrast,
     * counts the whole table without that filter.
     */
    public int getNumberOfMessages(String idCorespondent) {
        SQLiteDatabase db = cvsqLiteHelper.getReadableDatabase();
        String whereClause = "corespondentId = ? ";
        String[] whereArgs = new String[]{idCorespondent};
        int totalMessages = 0;
        String tableName = getMessageTableName(idCorespondent);
        if (tableName != null) {
            Cursor cursor = db.query(tableName, null, whereClause, whereArgs, null, null, null);
            if (cursor != null) {
                totalMessages = cursor.getCount();
                cursor.close();
            }
        }
        return totalMessages;
    }

    /**
     * Returns every row in the correspondent's table in SQLite's natural order, with text left as
     * stored. The result is an empty list when the id is null or the table is empty.
     */
    public List<Message> getAllMessages(String idCorespondent) {
        List<Message> messages = new ArrayList<>();
        SQLiteDatabase db = cvsqLiteHelper.getReadableDatabase();
        String tableName = getMessageTableName(idCorespondent);
        if (tableName != null) {
            Cursor cursor = db.query(tableName, null, null, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                Message cvMessage;
                do {
                    cvMessage = getMessageFromCursor(cursor, false);
                    messages.add(cvMessage);
                } while (cursor.moveToNext());
            }
            if (cursor != null) cursor.close();
        }
        return messages;
    }

    /**
     * Selects rows whose delivery value differs from the one given and whose isMine flag matches.
     * The flag is passed as "1" or "0" because it is stored as an integer.
     */
    public List<Message> getAllUnViewedMessage(String idCorespondent, int delivery, boolean isMine) {
        SQLiteDatabase db = cvsqLiteHelper.getReadableDatabase();
        List<Message> result = new ArrayList<>();
        String whereClause = "delivery != ? AND isMine = ? ";
        String[] whereArgs = new String[]{String.valueOf(delivery), isMine ? "1" : "0"};
        String tableName = getMessageTableName(idCorespondent);
        if (tableName != null) {
            Cursor cursor = db.query(tableName, null, whereClause, whereArgs, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                Message cvMessage;
                do {
                    cvMessage = getMessageFromCursor(cursor, false);
                    result.add(cvMessage);
                } while (cursor.moveToNext());
            }
            if (cursor != null) cursor.close();
        }
        return result;
    }


    /**
     * Own messages of the four listed media types are always returned. Received ones of the same
     * types must also pass both transfer checks, so the two branches are joined with OR. Text is
     * left as stored and no order is applied.
     */
    public List<Message> getAllMediaMessages(String idCorespondent) {
        List<Message> messages = new ArrayList<>();
        SQLiteDatabase db = cvsqLiteHelper.getReadableDatabase();

        // Received media counts only once fully transferred; own media always counts.
        String received = "(mediaType = 3 OR mediaType = 4 OR mediaType = 10 OR mediaType = 5) AND "
                + "isMine = 0 AND "
                + "loadSendFilePercent = 100 AND "
                + "fileTransferStatus = 3";
        String whereClause = "((mediaType = 3 OR mediaType = 4 OR mediaType = 10 OR mediaType = 5) AND isMine = 1)"
                + " OR (" + received + ")";
        String tableName = getMessageTableName(idCorespondent);
        if (tableName != null) {
            Cursor cursor = db.query(tableName, null, whereClause, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                Message cvMessage;
                do {
                    cvMessage = getMessageFromCursor(cursor, false);
                    messages.add(cvMessage);
                } while (cursor.moveToNext());
                cursor.close();
            }
        }
        return messages;
    }

    /**
     * Type 12 rows must have a transfer status of 3 and a percentage of 100. No isMine check is
     * made, so own and received rows are filtered the same way.
     */
    public List<Message> getAllFileMessages(String idCorespondent) {
        List<Message> messages = new ArrayList<>();
        SQLiteDatabase db = cvsqLiteHelper.getReadableDatabase();
        String whereClause = "mediaType = 12 AND fileTransferStatus = 3 AND loadSendFilePercent = 100";
        String tableName = getMessageTableName(idCorespondent);
        if (tableName != null) {
            Cursor cursor = db.query(tableName, null, whereClause, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                Message cvMessage;
                do {
                    cvMessage = getMessageFromCursor(cursor, false);
                    messages.add(cvMessage);
                } while (cursor.moveToNext());
                cursor.close();
            }
        }
        return messages;
    }

    /**
     * Returns the rows whose isSelfDescMessage flag equals the argument. true selects the rows
     * stored with 1, and false selects those stored with 0.
     */
    public List<Message> getAllSelfDescMessage(String idCorespondent, boolean isSelfDescMsg) {
        List<Message> messages = new ArrayList<>();
        SQLiteDatabase db = cvsqLiteHelper.getReadableDatabase();
        String whereClause = "isSelfDescMessage = ? ";
        String[] whereArgs = new String[]{isSelfDescMsg ? "1" : "0"};

        String tableName = getMessageTableName(idCorespondent);
        if (tableName != null) {
            Cursor cursor = db.query(tableName, null, whereClause, whereArgs, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                Message cvMessage;
                do {
                    cvMessage = getMessageFromCursor(cursor, false);
                    messages.add(cvMessage);
                } while (cursor.moveToNext());
                cursor.close();
            }
        }
        return messages;
    }

    /**
     * Counts every row in the table regardless of its corespondentId column, by loading them and
     * reading getCount. The result is 0 only when the id is null or the table is empty.
     */
    public long getCountAllMessages(String idCorespondent) {
        SQLiteDatabase db = cvsqLiteHelper.getReadableDatabase();
        String tableName = getMessageTableName(idCorespondent);
        if (tableName != null) {
            Cursor cursor = db.query(tableName, null, null, null, null, null, null);
            long count = cursor.getCount();
            cursor.close();
            return count;
        }
        return 0L;
    }

    /**
     * Removes the rows with this message id from the correspondent's table. An unknown id deletes
     * nothing.
     */
    public void deleteMessageById(String idCorespondent, String id) {
        String whereClause = "id = ? ";
        String[] whereArgs = new String[]{id};
        String tableName = getMessageTableName(idCorespondent);
        if (tableName != null) {
            cvsqLiteHelper.getWritableDatabase().delete(tableName, whereClause, whereArgs);
        }
    }

    /**
     * A null where clause deletes every row of the correspondent's table. The table itself is
     * kept, so later inserts for this correspondent still work.
     */
    public void deleteMessagesWithUser(String idCorespondent) {
        SQLiteDatabase db = cvsqLiteHelper.getWritableDatabase();
        String tableName = getMessageTableName(idCorespondent);
        if (tableName != null) {
            db.delete(tableName, null, null);
        }
    }

    /**
     * Writes only the progress column of the matching row and leaves all other columns untouched.
     * Nothing changes if the id is unknown.
     */
    public void setLoadSendFilePercent(String idCorespondent, String messageId, int percent) {
        SQLiteDatabase db = cvsqLiteHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("loadSendFilePercent", percent);
        String whereClause = "id = ? ";
        String[] whereArgs = new String[]{messageId};
        String tableName = getMessageTableName(idCorespondent);
        if (tableName != null) {
            db.update(tableName, values, whereClause, whereArgs);
        }
    }

    /**
     * Writes only the transfer status of the matching row. getAllMediaMessages and
     * getAllFileMessages compare this column with 3.
     */
    public void setFileTransferStatus(String idCorespondent, String messageId, int status) {
        SQLiteDatabase db = cvsqLiteHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("fileTransferStatus", status);
        String whereClause = "id = ? ";
        String[] whereArgs = new String[]{messageId};
        String tableName = getMessageTableName(idCorespondent);
        if (tableName != null) {
            db.update(tableName, values, whereClause, whereArgs);
        }
    }

    /**
     * Replaces only msgExtraInfo. getMessageExtraFromCursor reads the same column under the alias
     * originalmessageExtraInfo when this row is the target of a reply.
     */
    public void setExtraInfo(String idCorespondent, String id, String extraInfo) {
        SQLiteDatabase db = cvsqLiteHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("msgExtraInfo", extraInfo);
        String whereClause = "id = ? ";
        String[] whereArgs = new String[]{id};
        String tableName = getMessageTableName(idCorespondent);
        if (tableName != null) {
            db.update(tableName, values, whereClause, whereArgs);
        }
    }

    /**
     * Sets the delivery value of one message. The table is resolved the same way as in the
     * three-argument getMessageById: the correspondent id is used when it is present, otherwise
     * the contact is found by login. The method only logs when neither path names a table.
     */
    public void setMessageStatus(String idCorespondent, String login, String id, int delivery) {
        SQLiteDatabase db = cvsqLiteHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("delivery", delivery);
        String whereClause = "id = ? ";
        String[] whereArgs = new String[]{id};
        String tableName = null;
        if (TextUtils.isEmpty(idCorespondent)) {
            if (TextUtils.isEmpty(login)) {
                Timber.e("setMessageStatus: Status not set for message with ID: " + id);
            } else {
                Contact contact = CVSQLiteHelper.getContactsDao().getContactByAccountName(login);
                if (contact != null) {
                    tableName = getMessageTableName(contact.getId());
                } else {
                    Timber.e("setMessageStatus: Could not find contact. Status not set for message with ID: " + id);
                }
            }

        } else {
            tableName = getMessageTableName(idCorespondent);
        }
        if (tableName != null) {
            db.update(tableName, values, whereClause, whereArgs);
        }
    }

    /**
     * Stores the file URL on the matching row only. getMessageFromCursor later returns it
     * unchanged.
     */
    public void saveFileUrl(String idCorespondent, String id, String fileUrl) {
        SQLiteDatabase db = cvsqLiteHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("fileUrl", fileUrl);
        String whereClause = "id = ? ";
        String[] whereArgs = new String[]{id};
        String tableName = getMessageTableName(idCorespondent);
        if (tableName != null) {
            db.update(tableName, values, whereClause, whereArgs);
        }
    }

    /**
     * Stores the timer string in currentSelfDescTime. Any value other than NULL, "" or "0" makes
     * the row show up in getAllScheduledBombMessages.
     */
    public void udpateBombScheduledTime(String idCorespondent, String id, String currentSelfdestroyTimer) {
        SQLiteDatabase db = cvsqLiteHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("currentSelfDescTime", currentSelfdestroyTimer);
        String whereClause = "id = ? ";
        String[] whereArgs = new String[]{id};
        String tableName = getMessageTableName(idCorespondent);
        if (tableName != null) {
            db.update(tableName, values, whereClause, whereArgs);
        }
    }

    /**
     * Scans the message table of every contact and collects the rows with a timer set in
     * currentSelfDescTime, meaning not NULL, not empty and not "0". It returns an empty list at
     * once when the contacts DAO gives null or no contacts. One query runs per contact, so the
     * cost grows with the number of contacts.
     */
    public List<Message> getAllScheduledBombMessages() {
        List<Message> result = new ArrayList<>();
        SQLiteDatabase db = cvsqLiteHelper.getReadableDatabase();
        CVContactsDao dao = CVSQLiteHelper.getContactsDao();
        List<Contact> contacts = dao.getAllContacts();
        if (contacts == null || contacts.size() <= 0) return result;
        for (Contact contact : contacts) {
            String tableName = getMessageTableName(contact.getId());
            if (tableName != null) {
                String whereClause = "currentSelfDescTime != '0'"
                        + " AND currentSelfDescTime IS NOT NULL"
                        + " AND currentSelfDescTime != ''";
                Cursor cursor = db.query(tableName, null, whereClause, null, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    Message cvMessage;
                    do {
                        cvMessage = getMessageFromCursor(cursor, false);
                        result.add(cvMessage);
                    } while (cursor.moveToNext());
                }
                if (cursor != null) cursor.close();
            }
        }
        return result;
    }

    /**
     * Finds the contact by account name, then the first row in that contact's table carrying the
     * stanza id. Returns null when either the contact or the row is missing.
     */
    public Message getMessageByStanzaId(String login, String stanzaId) {
        SQLiteDatabase db = cvsqLiteHelper.getReadableDatabase();
        CVContactsDao dao = CVSQLiteHelper.getContactsDao();
        Contact contact = dao.getContactByAccountName(login);

        if (contact != null) {
            String tableName = getMessageTableName(contact.getId());
            if (tableName != null) {
                String whereClause = "stanzaId = ? ";
                String[] whereArgs = new String[]{stanzaId};
                Cursor cursor = db.query(tableName, null, whereClause, whereArgs, null, null, null, "1");
                if (cursor != null && cursor.moveToFirst()) {
                    Message result = getMessageFromCursor(cursor, false);
                    cursor.close();
                    return result;
                }
            }
        }
        return null;
    }

    /**
     * The flag is written as 1 or 0 explicitly, matching the comparison with 1 in
     * getMessageFromCursor.
     */
    public void setMessageIsPlayed(String idCorespondent, String id, boolean isPlayed) {
        SQLiteDatabase db = cvsqLiteHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("fileIsPlayed", isPlayed ? 1 : 0);
        String whereClause = "id = ? ";
        String[] whereArgs = new String[]{id};
        String tableName = getMessageTableName(idCorespondent);
        if (tableName != null) {
            db.update(tableName, values, whereClause, whereArgs);
        }
    }

    /**
     * Issues one delete per id with no surrounding transaction, so each delete commits on its own.
     * A duplicate id simply deletes nothing the second time, and an empty list does nothing.
     */
    public void deleteMessageByIdList(String idCorespondent, List<String> ids) {
        SQLiteDatabase db = cvsqLiteHelper.getWritableDatabase();
        String tableName = getMessageTableName(idCorespondent);
        if (tableName != null) {
            for (int i = 0; i < ids.size(); i++) {
                String whereClause = "id = ? ";
                String[] whereArgs = new String[]{ids.get(i)};
                db.delete(tableName, whereClause, whereArgs);
            }
        }
    }

    /**
     * Returns rows of media type 11 in table order, with text left as stored.
     */
    public List<Message> getAllWebUrlMessages(String idCorespondent) {
        List<Message> messages = new ArrayList<>();
        SQLiteDatabase db = cvsqLiteHelper.getReadableDatabase();
        String whereClause = "mediaType = 11 ";
        String tableName = getMessageTableName(idCorespondent);
        if (tableName != null) {
            Cursor cursor = db.query(tableName, null, whereClause, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                Message cvMessage;
                do {
                    cvMessage = getMessageFromCursor(cursor, false);
                    messages.add(cvMessage);
                } while (cursor.moveToNext());
                cursor.close();
            }
        }
        return messages;
    }

    /**
     * The inner query keeps this user's numberOfRecentMessages newest messages, and the outer
     * query re-sorts them oldest first so the queue is filled in time order. For example, with N =
     * 3 and own timestamps 1 to 5, the inner query picks 5, 4 and 3, and they are enqueued as 3,
     * 4, 5. The queue's capacity is the same N, so every row the query returns fits.
     */
    public CircularQueue<Message> getMyRecentMessagesByCorrespondentID(String correspondentID, int numberOfRecentMessages) {
        CircularQueue<Message> result = new CircularQueue<>(numberOfRecentMessages);
        SQLiteDatabase db = cvsqLiteHelper.getReadableDatabase();
        String tableName = getMessageTableName(correspondentID);
        if (tableName != null) {
            String query = "SELECT * FROM " + tableName + " WHERE isMine = 1 ORDER BY timestamp DESC  LIMIT " + numberOfRecentMessages;
            String queryString = "SELECT * FROM ( " + query + " ) ORDER BY timestamp ASC ";
            Cursor cursor = db.rawQuery(queryString, null);
            Timber.i("queryString = " + queryString);
            if (cursor != null && cursor.moveToFirst()) {
                Message cvMessage;
                do {
                    cvMessage = getMessageFromCursor(cursor, false);
                    result.enqueue(cvMessage);
                } while (cursor.moveToNext());
                cursor.close();
            }
        }

        return result;
    }
}
