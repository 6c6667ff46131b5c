/*
 * Stores message rows (id, account, body) in pending_acceptance_message and serves them back
 * grouped by the account column. Messages are added one at a time, then counted or listed for one
 * account, and cleared either per account or for the whole table. Both reading paths run the same
 * account filter, and the list path maps rows through one private mapper.
 */
package com.mimero.crypviser.database.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mimero.crypviser.database.model.PendingAcceptanceMessage;
import com.mimero.crypviser.sqlite.CVSQLiteHelper;

import java.util.ArrayList;
import java.util.List;

public class CVPendingAcceptanceMessageDao {

    private CVSQLiteHelper cvsqLiteHelper;

    public CVPendingAcceptanceMessageDao(CVSQLiteHelper CVSQLiteHelper) {
        cvsqLiteHelper = CVSQLiteHelper;
    }

    /**
     * When the row clashes with a unique constraint of the table, the old row is deleted and this
     * one stored instead of the insert failing; the insert's return value is discarded.
     */
    public void addMessage(PendingAcceptanceMessage message) {
        SQLiteDatabase db = cvsqLiteHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("messageID", message.getMessageID());
        values.put("account", message.getAccount());
        values.put("messageBody", message.getMessageBody());

        db.insertWithOnConflict(
                "pending_acceptance_message",
                null,
                values,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Fetches every matching row and returns the cursor's row count. For three stored messages
     * from one account the cursor holds three rows and 3 is returned; with no match moveToFirst
     * fails and the result stays 0.
     */
    public long getCountAllMessages(String messageFrom) {
        SQLiteDatabase db = cvsqLiteHelper.getReadableDatabase();
        String whereClause = "account = ? ";
        String[] whereArgs = {messageFrom};
        Cursor cursor = db.query("pending_acceptance_message",
                null,
                whereClause,
                whereArgs,
                null,
                null, null);

        long count = 0;

        if (cursor != null && cursor.moveToFirst()) {
            count = cursor.getCount();
        }
        if (cursor != null) {
            cursor.close();
        }
        return count;
    }

    /**
     * Returns a new list, empty when nothing matches; no ORDER BY is given, so order is whatever
     * SQLite yields.
     */
    public List<PendingAcceptanceMessage> getAllMessages(String messageFrom) {
        List<PendingAcceptanceMessage> messageList = new ArrayList<>();
        SQLiteDatabase db = cvsqLiteHelper.getReadableDatabase();

        String selection = "account = ? ";
        String[] selectionArgs = {messageFrom};

        Cursor cursor = db.query(
                "pending_acceptance_message",
                null,
                selection,
                selectionArgs,
                null,
                null, null);

        if (cursor != null && cursor.moveToFirst()) {
            do {
                PendingAcceptanceMessage message = getPendingAcceptanceMsgFromCursor(cursor);
                messageList.add(message);
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        return messageList;
    }

    private PendingAcceptanceMessage getPendingAcceptanceMsgFromCursor(Cursor cursor) {
        PendingAcceptanceMessage message = new PendingAcceptanceMessage();

        message.setMessageID(cursor.getString(cursor.getColumnIndex("messageID")));
        message.setAccount(cursor.getString(cursor.getColumnIndex("account")));
        message.setMessageBody(cursor.getString(cursor.getColumnIndex("messageBody")));

        return message;
    }

    /**
     * Deletes only rows whose account equals the argument, the same filter the readers use.
     */
    public void deleteAllMessages(String messageFrom) {
        SQLiteDatabase db = cvsqLiteHelper.getWritableDatabase();
        String whereClause = "account = ? ";
        String[] whereArgs = {messageFrom};
        db.delete("pending_acceptance_message", whereClause, whereArgs);
    }

    /**
     * A null where clause deletes every row in the table, across all accounts.
     */
    public void deleteAllMessages() {
        SQLiteDatabase db = cvsqLiteHelper.getWritableDatabase();

        db.delete("pending_acceptance_message",
                null,
                null);
    }

}
