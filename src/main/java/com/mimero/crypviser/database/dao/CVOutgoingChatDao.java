/*
 * Stores outgoing contact rows in the outgoing_contact table and rebuilds them as OutgoingContact
 * objects. addContact writes a full row with replace-on-conflict. The single-column update methods
 * then patch one field of rows matched by cryptViserLogin, so they only take effect on rows
 * already added. Reads go by login, stanzaId or authStanzaId, or fetch every row, and all full-row
 * reads share one cursor mapper. No state is kept beyond the helper; each method fetches the
 * database, runs one statement and closes any cursor it opened before returning.
 */
package com.mimero.crypviser.database.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mimero.crypviser.database.model.OutgoingContact;
import com.mimero.crypviser.sqlite.CVSQLiteHelper;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class CVOutgoingChatDao {

    /**
     * Supplied by the caller; every method asks it for the database on each call instead of
     * caching a handle.
     */
    private CVSQLiteHelper cvsqLiteHelper;

    public CVOutgoingChatDao(CVSQLiteHelper CVSQLiteHelper) {
        cvsqLiteHelper = CVSQLiteHelper;
    }

    /**
     * Copies all ten fields into one row. With CONFLICT_REPLACE, when the insert clashes with a
     * unique constraint of the table, the clashing row is deleted and this one stored. Every
     * column then takes the passed object's values, including columns an update method set
     * earlier.
     */
    public void addContact(OutgoingContact outgoingContact) {
        SQLiteDatabase db = cvsqLiteHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("cryptViserLogin", outgoingContact.getCryptViserLogin());
        values.put("userName", outgoingContact.getUserName());
        values.put("timeOfRequest", outgoingContact.getTimeOfRequest());
        values.put("abcStatus", outgoingContact.getAbcStatus());
        values.put("stanzaId", outgoingContact.getStanzaId());
        values.put("authStanzaId", outgoingContact.getAuthStanzaId());
        values.put("accKey", outgoingContact.getAccKey());
        values.put("abcRestart", outgoingContact.getAbcRestart());
        values.put("body", outgoingContact.getBody());
        values.put("cryptViserAvatar", outgoingContact.getCryptViserAvatar());

        long id = db.insertWithOnConflict(
                "outgoing_contact",
                null,
                values,
                SQLiteDatabase.CONFLICT_REPLACE);

        // insertWithOnConflict returns the new row id, or -1 when the insert did not happen; the
        // result is only logged, so the caller cannot tell the two apart.
        Timber.d("Outgoing Table is inserted " + id);
    }

    /**
     * Removes every row whose cryptViserLogin equals the argument; a login with no row changes
     * nothing.
     */
    public void deleteContactByCrypviserName(String cryptViserName) {
        SQLiteDatabase db = cvsqLiteHelper.getWritableDatabase();
        String whereClause = "cryptViserLogin = ? ";
        String[] args = {cryptViserName};
        db.delete("outgoing_contact", whereClause, args);
    }


    /**
     * No selection or ORDER BY is given, so every row comes back in whatever order SQLite yields.
     * An empty table or a null cursor gives an empty list, never null.
     */
    public List<OutgoingContact> getAllContacts() {
        List<OutgoingContact> contactList = new ArrayList<>();

        SQLiteDatabase db = cvsqLiteHelper.getReadableDatabase();
        Cursor cursor = db.query(
                "outgoing_contact",
                null,
                null,
                null,
                null,
                null, null);

        // moveToFirst is false on an empty result, so the do-while, which maps a row before
        // advancing, only runs when there is at least one row.
        if (cursor != null && cursor.moveToFirst()) {
            do {
                OutgoingContact contact = getOutgoingContactFromCursor(cursor);
                contactList.add(contact);
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }

        return contactList;
    }

    /**
     * Expects a cursor positioned on a row that includes every column, as the all-columns queries
     * here supply. The three constructor fields are read first, and the other seven are set on the
     * new object afterwards.
     */
    private OutgoingContact getOutgoingContactFromCursor(Cursor cursor) {
        String cryptViserUserName = cursor.getString(cursor.getColumnIndex("cryptViserLogin"));
        String userName = cursor.getString(cursor.getColumnIndex("userName"));
        long timeOfRequest = cursor.getLong(cursor.getColumnIndex("timeOfRequest"));
        OutgoingContact outgoingContact = new OutgoingContact(cryptViserUserName, userName, timeOfRequest);
        outgoingContact.setAbcStatus(cursor.getString(cursor.getColumnIndex("abcStatus")));
        outgoingContact.setStanzaId(cursor.getString(cursor.getColumnIndex("stanzaId")));
        outgoingContact.setAuthStanzaId(cursor.getString(cursor.getColumnIndex("authStanzaId")));
        outgoingContact.setAccKey(cursor.getString(cursor.getColumnIndex("accKey")));
        outgoingContact.setAbcRestart(cursor.getString(cursor.getColumnIndex("abcRestart")));
        outgoingContact.setBody(cursor.getString(cursor.getColumnIndex("body")));
        outgoingContact.setCryptViserAvatar(cursor.getString(cursor.getColumnIndex("cryptViserAvatar")));
        return outgoingContact;
    }

    /**
     * Returns the first row the query yields for this login, or null when none matches.
     */
    public OutgoingContact getContactByCrypviserName(String cryptViserName) {
        OutgoingContact contact = null;

        SQLiteDatabase db = cvsqLiteHelper.getReadableDatabase();

        String selection = "cryptViserLogin = ? ";
        String[] selectionArgs = {cryptViserName};

        Cursor cursor = db.query(
                "outgoing_contact",
                null,
                selection,
                selectionArgs,
                null,
                null, null);

        if (cursor != null && cursor.moveToFirst()) {
            contact = getOutgoingContactFromCursor(cursor);
        }
        if (cursor != null) {
            cursor.close();
        }

        return contact;
    }

    /**
     * Finds a contact only once addContact or updateStanzaId has stored this stanzaId on its row;
     * returns the first hit or null.
     */
    public OutgoingContact getContactByStanzaId(String stanzaId) {
        OutgoingContact contact = null;

        SQLiteDatabase db = cvsqLiteHelper.getReadableDatabase();

        String selection = "stanzaId = ? ";
        String[] selectionArgs = {stanzaId};

        Cursor cursor = db.query(
                "outgoing_contact",
                null,
                selection,
                selectionArgs,
                null,
                null, null);

        if (cursor != null && cursor.moveToFirst()) {
            contact = getOutgoingContactFromCursor(cursor);
        }
        if (cursor != null) {
            cursor.close();
        }

        return contact;
    }

    /**
     * Like every update here it never inserts: if no row carries the login, the call changes
     * nothing and reports nothing.
     */
    public void updateAbcStatus(String abcStatus, String cryptViserLogin) {
        SQLiteDatabase db = cvsqLiteHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("abcStatus", abcStatus);

        String selection = "cryptViserLogin = ? ";
        String[] selectionArgs = {cryptViserLogin};

        db.update("outgoing_contact", values, selection, selectionArgs);
    }

    public void updateStanzaId(String stanzaId, String cryptViserLogin) {
        SQLiteDatabase db = cvsqLiteHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("stanzaId", stanzaId);

        String selection = "cryptViserLogin = ? ";
        String[] selectionArgs = {cryptViserLogin};

        db.update("outgoing_contact", values, selection, selectionArgs);
    }


    /**
     * Filters on the authStanzaId column, the value written by addContact or updateAuthStanzaId;
     * returns the first hit or null.
     */
    public OutgoingContact getContactAuthByStanzaId(String authStanzaId) {
        OutgoingContact contact = null;

        SQLiteDatabase db = cvsqLiteHelper.getReadableDatabase();

        String selection = "authStanzaId = ? ";
        String[] selectionArgs = {authStanzaId};

        Cursor cursor = db.query(
                "outgoing_contact",
                null,
                selection,
                selectionArgs,
                null,
                null, null);

        if (cursor != null && cursor.moveToFirst()) {
            contact = getOutgoingContactFromCursor(cursor);
        }
        if (cursor != null) {
            cursor.close();
        }

        return contact;
    }

    public void updateAuthStanzaId(String authStanzaId, String cryptViserLogin) {
        SQLiteDatabase db = cvsqLiteHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("authStanzaId", authStanzaId);

        String selection = "cryptViserLogin = ? ";
        String[] selectionArgs = {cryptViserLogin};

        db.update("outgoing_contact", values, selection, selectionArgs);
    }

    public void updateAccKey(String accKey, String cryptViserLogin) {
        SQLiteDatabase db = cvsqLiteHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("accKey", accKey);

        String selection = "cryptViserLogin = ? ";
        String[] selectionArgs = {cryptViserLogin};

        db.update("outgoing_contact", values, selection, selectionArgs);
    }

    public void updateAbcRestart(String abcRestart, String cryptViserLogin) {
        SQLiteDatabase db = cvsqLiteHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("abcRestart", abcRestart);

        String selection = "cryptViserLogin = ? ";
        String[] selectionArgs = {cryptViserLogin};

        db.update("outgoing_contact", values, selection, selectionArgs);
    }

    public void updateBody(String body, String cryptViserLogin) {
        SQLiteDatabase db = cvsqLiteHelper.getWritableDatabase();

        String selection = "cryptViserLogin = ? ";
        String[] selectionArgs = {cryptViserLogin};

        ContentValues values = new ContentValues();
        values.put("body", body);
        db.update("outgoing_contact", values, selection, selectionArgs);
    }


    public void updateAvatar(String avatar, String cryptViserLogin) {
        SQLiteDatabase db = cvsqLiteHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("cryptViserAvatar", avatar);

        String selection = "cryptViserLogin = ? ";
        String[] selectionArgs = {cryptViserLogin};

        db.update("outgoing_contact", values, selection, selectionArgs);
    }

    /**
     * Reads only the cryptViserAvatar column, so the full-row mapper cannot be used. Null comes
     * back both when no row matches and when the stored avatar is NULL, and callers cannot tell
     * those cases apart.
     */
    public String getAvatar(String cryptViserLogin) {
        SQLiteDatabase db = cvsqLiteHelper.getReadableDatabase();
        String selection = "cryptViserLogin = ? ";
        String[] selectionArgs = {cryptViserLogin};

        String[] projection = {"cryptViserAvatar"};

        Cursor cursor = db.query(
                "outgoing_contact",
                projection,
                selection,
                selectionArgs,
                null,
                null, null);

        String avatar = null;
        // Here one null check covers both the read and the close, unlike the other readers' two
        // separate checks.
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                avatar = cursor.getString(cursor.getColumnIndex("cryptViserAvatar"));
            }
            cursor.close();
        }
        return avatar;
    }

}
