/*
 * Stores messages in sending_fail_message, each with an id, recipient, encoded payload and
 * timestamp, so they can be read back later and removed one by one. Rows are added with
 * replace-on-conflict and listed either for one recipient or for all, through one shared cursor
 * mapper. They are deleted by id or all at once.
 */
package com.mimero.crypviser.database.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mimero.crypviser.database.model.SendingFailMessage;
import com.mimero.crypviser.sqlite.CVSQLiteHelper;

import java.util.ArrayList;
import java.util.List;

public class CVSendingFailMessageDao {

    private CVSQLiteHelper cvsqLiteHelper;

    public CVSendingFailMessageDao(CVSQLiteHelper CVSQLiteHelper) {
        cvsqLiteHelper = CVSQLiteHelper;
    }

    /**
     * A row that clashes with a unique constraint of the table replaces the stored one instead of
     * failing, taking the new payload and timestamp; the insert's result is not checked.
     */
    public void addMessage(SendingFailMessage message) {
        SQLiteDatabase db = cvsqLiteHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("id", message.getId());
        values.put("toUser", message.getToUser());
        values.put("encodedMessage", message.getEncodedMessage());
        values.put("timestamp", message.getTimestamp());

        db.insertWithOnConflict(
                "sending_fail_message",
                null,
                values,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Lists rows whose toUser equals the argument. No ORDER BY is given, so the timestamp column
     * does not order the result, and a caller needing chronological order has to sort.
     */
    public List<SendingFailMessage> getAllMessages(String messageTo) {
        List<SendingFailMessage> messageList = new ArrayList<>();
        SQLiteDatabase db = cvsqLiteHelper.getReadableDatabase();

        String selection = "toUser = ? ";
        String[] selectionArgs = {messageTo};

        Cursor cursor = db.query(
                "sending_fail_message",
                null,
                selection,
                selectionArgs,
                null,
                null, null);

        if (cursor != null && cursor.moveToFirst()) {
            do {
                SendingFailMessage message = getSendingFailMsgFromCursor(cursor);
                messageList.add(message);
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }

        return messageList;
    }

    /**
     * Expects a cursor on a row with all four columns; timestamp is read as a long.
     */
    private SendingFailMessage getSendingFailMsgFromCursor(Cursor cursor) {
        SendingFailMessage message = new SendingFailMessage();

        message.setId(cursor.getString(cursor.getColumnIndex("id")));
        message.setToUser(cursor.getString(cursor.getColumnIndex("toUser")));
        message.setEncodedMessage(cursor.getString(cursor.getColumnIndex("encodedMessage")));
        message.setTimestamp(cursor.getLong(cursor.getColumnIndex("timestamp")));

        return message;
    }


    /**
     * Same as the filtered overload but across every recipient; an empty table gives an empty
     * list.
     */
    public List<SendingFailMessage> getAllMessages() {
        List<SendingFailMessage> messageList = new ArrayList<>();
        SQLiteDatabase db = cvsqLiteHelper.getReadableDatabase();

        Cursor cursor = db.query(
                "sending_fail_message",
                null,
                null,
                null,
                null,
                null, null);

        if (cursor != null && cursor.moveToFirst()) {
            do {
                SendingFailMessage message = getSendingFailMsgFromCursor(cursor);
                messageList.add(message);
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }

        return messageList;
    }

    /**
     * Deletes by id; an unknown id removes nothing.
     */
    public void deleteMessage(String messageId) {
        SQLiteDatabase db = cvsqLiteHelper.getWritableDatabase();
        String whereClause = "id = ? ";
        String[] whereArgs = {messageId};
        db.delete("sending_fail_message", whereClause, whereArgs);
    }


    /**
     * A null where clause removes every row for every recipient.
     */
    public void deleteAllMessages() {
        SQLiteDatabase db = cvsqLiteHelper.getWritableDatabase();
        db.delete("sending_fail_message", null, null);
    }

}
