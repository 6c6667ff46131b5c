/*
 * Keeps contact-request history rows in request_history_contact: id, user login and name, request
 * time, an int status, avatar and an int counter named trying. Every insert posts a
 * RequestHistoryRefresh event on the default EventBus; the avatar and trying updates, addressed by
 * id, post nothing. Reads either search by user name, newest first, or fetch one row or just its
 * trying value by id. Full rows are rebuilt through a shared cursor mapper.
 */
package com.mimero.crypviser.database.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mimero.crypviser.cvcore.eventbus.Events;
import com.mimero.crypviser.database.model.RequestHistoryContact;
import com.mimero.crypviser.sqlite.CVSQLiteHelper;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class CVRequestHistoryContactDao {

    private CVSQLiteHelper cvsqLiteHelper;

    public CVRequestHistoryContactDao(CVSQLiteHelper CVSQLiteHelper) {
        cvsqLiteHelper = CVSQLiteHelper;
    }

    /**
     * Writes all seven fields with replace-on-conflict, so an insert that clashes with a unique
     * constraint replaces the old row wholesale, trying counter included.
     */
    public void addRequestHistory(RequestHistoryContact requestHistoryContact) {
        SQLiteDatabase db = cvsqLiteHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("id", requestHistoryContact.getId());
        values.put("userLogin", requestHistoryContact.getUserLogin());
        values.put("userName", requestHistoryContact.getUserName());
        values.put("timeOfRequest", requestHistoryContact.getTimeOfRequest());
        values.put("status", requestHistoryContact.getStatus());
        values.put("avatar", requestHistoryContact.getAvatar());
        values.put("trying", requestHistoryContact.getTrying());

        db.insertWithOnConflict(
                "request_history_contact",
                null,
                values,
                SQLiteDatabase.CONFLICT_REPLACE);
        // Posted whatever the insert's outcome, since its return value is not checked.
        EventBus.getDefault().post(new Events.RequestHistoryRefresh());
    }

    /**
     * Requires a cursor on a row holding all seven columns; status and trying are read as ints and
     * timeOfRequest as a long.
     */
    private RequestHistoryContact getRequestHistoryContactFromCursor(Cursor cursor) {
        RequestHistoryContact requestHistoryContact = new RequestHistoryContact();
        requestHistoryContact.setId(cursor.getString(cursor.getColumnIndex("id")));
        requestHistoryContact.setUserLogin(cursor.getString(cursor.getColumnIndex("userLogin")));
        requestHistoryContact.setUserName(cursor.getString(cursor.getColumnIndex("userName")));
        requestHistoryContact.setTimeOfRequest(cursor.getLong(cursor.getColumnIndex("timeOfRequest")));
        requestHistoryContact.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
        requestHistoryContact.setAvatar(cursor.getString(cursor.getColumnIndex("avatar")));
        requestHistoryContact.setTrying(cursor.getInt(cursor.getColumnIndex("trying")));
        return requestHistoryContact;
    }

    /**
     * Substring search: the name is wrapped as %name%, so "ann" matches "Joanna", and an empty
     * string matches every non-NULL userName. SQLite's LIKE ignores ASCII case by default, and a %
     * or _ in the argument acts as a wildcard. Rows come back with the largest timeOfRequest
     * first.
     */
    public List<RequestHistoryContact> getRequestHistory(String userName) {
        List<RequestHistoryContact> requestHistoryContacts = new ArrayList<>();

        SQLiteDatabase db = cvsqLiteHelper.getReadableDatabase();

        String whereClause = "((userName LIKE ? ))";
        String[] whereArgs = {"%" + userName + "%"};
        Cursor cursor = db.query(
                "request_history_contact",
                null,
                whereClause,
                whereArgs,
                null,
                null,
                "timeOfRequest DESC");

        if (cursor != null && cursor.moveToFirst()) {
            do {
                RequestHistoryContact contact = getRequestHistoryContactFromCursor(cursor);
                requestHistoryContacts.add(contact);
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        return requestHistoryContacts;
    }

    public void updateAvatar(String avatar, String id) {
        SQLiteDatabase db = cvsqLiteHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("avatar", avatar);

        String selection = "id = ? ";
        String[] selectionArgs = {id};

        db.update("request_history_contact", values, selection, selectionArgs);
    }

    /**
     * Overwrites the counter with the given value and does no arithmetic itself. To count one more
     * attempt, a caller reads 2 with getTryingCount and writes 3.
     */
    public void updateTryingById(int trying, String id) {
        SQLiteDatabase db = cvsqLiteHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("trying", trying);

        String selection = "id = ? ";
        String[] selectionArgs = {id};

        db.update("request_history_contact", values, selection, selectionArgs);
    }

    /**
     * Returns the stored trying value for the id, or 0 when no row matches, so a missing row and a
     * counter of 0 look the same.
     */
    public int getTryingCount(String id) {
        int trying = 0;  // if cursor is null then counter will be 0;
        SQLiteDatabase db = cvsqLiteHelper.getReadableDatabase();
        String selection = "id = ? ";
        String[] selectionArgs = {id};

        String[] projection = {"trying"};

        Cursor cursor = db.query(
                "request_history_contact",
                projection,
                selection,
                selectionArgs,
                null,
                null, null);

        // This branch closes the cursor before its early return, so the later close runs only when
        // no row was found.
        if (cursor != null && cursor.moveToFirst()) {
            trying = cursor.getInt(cursor.getColumnIndex("trying"));
            cursor.close();
            return trying;
        }
        if (cursor != null) {
            cursor.close();
        }
        return trying;
    }

    /**
     * Returns the first row with this id, or null when there is none.
     */
    public RequestHistoryContact getContactById(String id) {
        RequestHistoryContact requestHistoryContact = null;

        SQLiteDatabase db = cvsqLiteHelper.getReadableDatabase();

        String selection = "id = ? ";
        String[] selectionArgs = {id};

        Cursor cursor = db.query(
                "request_history_contact",
                null,
                selection,
                selectionArgs,
                null,
                null, null);

        if (cursor != null && cursor.moveToFirst()) {
            requestHistoryContact = getRequestHistoryContactFromCursor(cursor);
        }
        if (cursor != null) {
            cursor.close();
        }

        return requestHistoryContact;
    }

}
