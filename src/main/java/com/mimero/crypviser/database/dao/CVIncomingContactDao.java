/*
 * Keeps incoming contact requests in the incoming_contact table. addContact writes a full row,
 * replacing on conflict, and the other methods read or change the row found by cryptViserLogin, or
 * by stanzaId for one lookup. Whole-row reads go through one cursor-mapping helper, while
 * single-field getters project one column and single-field updates write one. Key halves and
 * nonces are stored as blobs, the request time as a long, and the rest as strings.
 */
package com.mimero.crypviser.database.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.mimero.crypviser.database.model.IncomingContact;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class CVIncomingContactDao
{
    /**
     * Only SQLiteOpenHelper methods are used, so any helper whose database has an incoming_contact
     * table fits.
     */
    private SQLiteOpenHelper cvsqLiteHelper;

    public CVIncomingContactDao(SQLiteOpenHelper cvsqLiteHelper)
    {
        this.cvsqLiteHelper = cvsqLiteHelper;
    }

    public void addContact(IncomingContact contact)
    {
        SQLiteDatabase db = cvsqLiteHelper.getWritableDatabase();

        ContentValues values = new ContentValues();

        // Every field is put, nulls included, so a replacing insert stores exactly this contact's
        // values.
        values.put("cryptViserLogin", contact.getCryptViserLogin());
        values.put("userName", contact.getUserName());
        // The request time is stored as given and read back with getLong.
        values.put("timeOfRequest", contact.getTimeOfRequest());
        values.put("body", contact.getBody());
        values.put("abcStatus", contact.getAbcStatus());
        values.put("stanzaId", contact.getStanzaId());
        values.put("accKey", contact.getAccKey());
        values.put("abcRestart", contact.getAbcRestart());
        values.put("cryptViserAvatar", contact.getCryptViserAvatar());
        values.put("halfPubKeyX", contact.getHalfPubKeyX());
        values.put("halfPubKeyY", contact.getHalfPubKeyY());
        values.put("nonceX", contact.getNonceX());
        values.put("nonceY", contact.getNonceY());
        // CONFLICT_REPLACE drops any row that clashes on a unique column before inserting, so a
        // repeat request overwrites the old row whole rather than merging fields. The returned row
        // id, or -1 on error, is only logged.
        long result = db.insertWithOnConflict("incoming_contact", null, values, SQLiteDatabase.CONFLICT_REPLACE);

        Timber.d("Incoming contact table " + result);
    }

    public void deleteContactByCrypviserName(String cryptViserName)
    {
        SQLiteDatabase db = cvsqLiteHelper.getWritableDatabase();
        // Deletes every row with this login. If none match, nothing changes and nothing is
        // reported.
        db.delete("incoming_contact",
                "cryptViserLogin = ? ",
                new String[]{cryptViserName});
    }

    // Get All Contacts
    public List<IncomingContact> getAllContacts()
    {
        List<IncomingContact> contacts = new ArrayList<>();
        SQLiteDatabase db = cvsqLiteHelper.getReadableDatabase();
        // Null selection and projection read every column of every row, in whatever order SQLite
        // returns them.
        Cursor c = db.query("incoming_contact", null, null, null, null, null, null);

        // An empty table skips the loop and returns an empty list, never null.
        if (c != null && c.moveToFirst())
        {
            do
            {
                contacts.add(getIncomingContactFromCursor(c));
            } while (c.moveToNext());
        }
        if (c != null)
        {
            c.close();
        }
        return contacts;
    }

    private IncomingContact getIncomingContactFromCursor(Cursor cursor)
    {
        // Login, name and request time go to the constructor and the rest through setters. Key
        // halves and nonces are read with getBlob, the others as strings.
        String login = cursor.getString(cursor.getColumnIndex("cryptViserLogin"));
        String userName = cursor.getString(cursor.getColumnIndex("userName"));
        long timestamp = cursor.getLong(cursor.getColumnIndex("timeOfRequest"));
        IncomingContact incomingContact = new IncomingContact(login, userName, timestamp);
        incomingContact.setBody(cursor.getString(cursor.getColumnIndex("body")));
        incomingContact.setAbcStatus(cursor.getString(cursor.getColumnIndex("abcStatus")));
        incomingContact.setAccKey(cursor.getString(cursor.getColumnIndex("accKey")));
        incomingContact.setStanzaId(cursor.getString(cursor.getColumnIndex("stanzaId")));
        incomingContact.setAbcRestart(cursor.getString(cursor.getColumnIndex("abcRestart")));
        incomingContact.setCryptViserAvatar(cursor.getString(cursor.getColumnIndex("cryptViserAvatar")));
        incomingContact.setHalfPubKeyX(cursor.getBlob(cursor.getColumnIndex("halfPubKeyX")));
        incomingContact.setHalfPubKeyY(cursor.getBlob(cursor.getColumnIndex("halfPubKeyY")));
        incomingContact.setNonceX(cursor.getBlob(cursor.getColumnIndex("nonceX")));
        incomingContact.setNonceY(cursor.getBlob(cursor.getColumnIndex("nonceY")));
        return incomingContact;
    }

    /**
     * Counts rows in incoming_contact, that is stored requests, not messages. Three stored
     * requests give 3, and an empty table leaves count at 0 because moveToFirst fails.
     */
    public long getCountAllMessages()
    {
        SQLiteDatabase db = cvsqLiteHelper.getReadableDatabase();
        Cursor c = db.query("incoming_contact", null, null, null, null, null, null);
        long count = 0;
        if (c != null)
        {
            if (c.moveToFirst())
            {
                count = c.getCount();
            }
            // The cursor is closed whenever it is not null, whether or not it had rows.
            c.close();
        }
        return count;
    }

    public IncomingContact getContactByCrypviserName(String crypViserName)
    {
        IncomingContact contact = null;
        SQLiteDatabase db = cvsqLiteHelper.getReadableDatabase();
        // The login is bound as a selection argument, so it is matched as a literal value.
        Cursor c = db.query("incoming_contact",
                null,
                "cryptViserLogin = ? ",
                new String[]{crypViserName},
                null, null, null);

        if (c != null)
        {
            // Only the first matching row is mapped. With no match the method returns null.
            if (c.moveToFirst())
            {
                contact = getIncomingContactFromCursor(c);
            }
            c.close();
        }
        return contact;
    }

    public IncomingContact getContactByStanzaId(String stanzaId)
    {
        // Same as the login lookup but keyed on stanzaId, the value stored by addContact or
        // updateStanzaId.
        IncomingContact contact = null;
        SQLiteDatabase db = cvsqLiteHelper.getReadableDatabase();
        Cursor c = db.query("incoming_contact",
                null,
                "stanzaId = ? ",
                new String[]{stanzaId},
                null, null, null);

        if (c != null)
        {
            if (c.moveToFirst())
            {
                contact = getIncomingContactFromCursor(c);
            }
            c.close();
        }
        return contact;
    }

    public void updateAbcStatus(String newStatus, String crypViserName)
    {
        // Each update method writes one column on every row with this login. An unknown login
        // changes nothing, and the affected-row count is discarded, so callers cannot tell.
        SQLiteDatabase db = cvsqLiteHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("abcStatus", newStatus);
        String where = "cryptViserLogin = ? ";
        String[] whereArgs = new String[]{crypViserName};
        db.update("incoming_contact", values, where, whereArgs);
    }

    public void updateStanzaId(String stanzaId, String crypViserName)
    {
        // After this, getContactByStanzaId finds the row by the new stanzaId.
        SQLiteDatabase db = cvsqLiteHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("stanzaId", stanzaId);
        String where = "cryptViserLogin = ? ";
        String[] whereArgs = new String[]{crypViserName};
        db.update("incoming_contact", values, where, whereArgs);
    }

    public void updateAccKey(String accKey, String crypViserName)
    {
        // Stores the accKey that getAccKey and whole-row reads return later.
        SQLiteDatabase db = cvsqLiteHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("accKey", accKey);
        String where = "cryptViserLogin = ? ";
        String[] whereArgs = new String[]{crypViserName};
        db.update("incoming_contact", values, where, whereArgs);
    }

    public void updateAbcRestart(String abcRestart, String crypViserName)
    {
        // abcRestart is kept as a string, like abcStatus, and is replaced whole.
        SQLiteDatabase db = cvsqLiteHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("abcRestart", abcRestart);
        String where = "cryptViserLogin = ? ";
        String[] whereArgs = new String[]{crypViserName};
        db.update("incoming_contact", values, where, whereArgs);
    }

    public void updateAvatar(String avatar, String crypViserName)
    {
        // Changes the avatar that getAvatar and whole-row reads return.
        SQLiteDatabase db = cvsqLiteHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("cryptViserAvatar", avatar);
        String where = "cryptViserLogin = ? ";
        String[] whereArgs = new String[]{crypViserName};
        db.update("incoming_contact", values, where, whereArgs);
    }

    public String getAvatar(String crypViserName)
    {
        String avatar = null;
        SQLiteDatabase db = cvsqLiteHelper.getReadableDatabase();
        String where = "cryptViserLogin = ? ";
        String[] whereArgs = new String[]{crypViserName};
        // Projects only the avatar column. A null result means either no matching row or a NULL
        // value, and callers cannot tell which.
        Cursor c = db.query("incoming_contact",
                new String[]{"cryptViserAvatar"},
                where,
                whereArgs, null, null, null);
        if (c != null)
        {
            if (c.moveToFirst())
            {
                avatar = c.getString(c.getColumnIndex("cryptViserAvatar"));
            }
            c.close();
        }
        return avatar;
    }

    public String getAccKey(String crypViserName)
    {
        String accKey = null;
        SQLiteDatabase db = cvsqLiteHelper.getReadableDatabase();
        String where = "cryptViserLogin = ? ";
        String[] whereArgs = new String[]{crypViserName};
        // Same single-column pattern as getAvatar, for accKey.
        Cursor c = db.query("incoming_contact",
                new String[]{"accKey"},
                where,
                whereArgs, null, null, null);
        if (c != null)
        {
            if (c.moveToFirst())
            {
                accKey = c.getString(c.getColumnIndex("accKey"));
            }
            c.close();
        }
        return accKey;
    }

    public byte[] getHalfPubKeyX(String crypViserName)
    {
        byte[] halfPubKeyX = null;
        SQLiteDatabase db = cvsqLiteHelper.getReadableDatabase();
        String where = "cryptViserLogin = ? ";
        String[] whereArgs = new String[]{crypViserName};
        // Returns getBlob's bytes from the first matching row, or null when there is no row or the
        // column is NULL.
        Cursor c = db.query("incoming_contact",
                new String[]{"halfPubKeyX"},
                where,
                whereArgs, null, null, null);
        if (c != null)
        {
            if (c.moveToFirst())
            {
                halfPubKeyX = c.getBlob(c.getColumnIndex("halfPubKeyX"));
            }
            c.close();
        }
        return halfPubKeyX;
    }

    public byte[] getHalfPubKeyY(String crypViserName)
    {
        byte[] halfPubKeyY = null;
        SQLiteDatabase db = cvsqLiteHelper.getReadableDatabase();
        String where = "cryptViserLogin = ? ";
        String[] whereArgs = new String[]{crypViserName};
        // Mirror of getHalfPubKeyX for the Y half.
        Cursor c = db.query("incoming_contact",
                new String[]{"halfPubKeyY"},
                where,
                whereArgs, null, null, null);
        if (c != null)
        {
            if (c.moveToFirst())
            {
                halfPubKeyY = c.getBlob(c.getColumnIndex("halfPubKeyY"));
            }
            c.close();
        }
        return halfPubKeyY;
    }

    public void updateHalfPubKeyX(byte[] halfPubKeyX, String crypViserName)
    {
        // Writes only the X half. The Y half is a separate update, so each half changes
        // independently.
        SQLiteDatabase db = cvsqLiteHelper.getWritableDatabase();
        String where = "cryptViserLogin = ? ";
        String[] whereArgs = new String[]{crypViserName};
        ContentValues values = new ContentValues();
        // Passing null stores NULL, which getHalfPubKeyX then reports as null.
        values.put("halfPubKeyX", halfPubKeyX);
        db.update("incoming_contact", values, where, whereArgs);
    }

    public void updateHalfPubKeyY(byte[] halfPubKeyY, String crypViserName)
    {
        // Writes only the Y half and leaves X as stored.
        SQLiteDatabase db = cvsqLiteHelper.getWritableDatabase();
        String where = "cryptViserLogin = ? ";
        String[] whereArgs = new String[]{crypViserName};
        ContentValues values = new ContentValues();
        values.put("halfPubKeyY", halfPubKeyY);
        db.update("incoming_contact", values, where, whereArgs);
    }

    public byte[] getNonceX(String crypViserName)
    {
        byte[] nonceX = null;
        SQLiteDatabase db = cvsqLiteHelper.getReadableDatabase();
        String where = "cryptViserLogin = ? ";
        String[] whereArgs = new String[]{crypViserName};
        // Nonce getters follow the key getters: they return the first matching row's blob, or
        // null.
        Cursor c = db.query("incoming_contact",
                new String[]{"nonceX"},
                where,
                whereArgs, null, null, null);
        if (c != null)
        {
            if (c.moveToFirst())
            {
                nonceX = c.getBlob(c.getColumnIndex("nonceX"));
            }
            c.close();
        }
        return nonceX;
    }

    public byte[] getNonceY(String crypViserName)
    {
        byte[] nonceY = null;
        SQLiteDatabase db = cvsqLiteHelper.getReadableDatabase();
        String where = "cryptViserLogin = ? ";
        String[] whereArgs = new String[]{crypViserName};
        Cursor c = db.query("incoming_contact",
                new String[]{"nonceY"},
                where,
                whereArgs, null, null, null);
        if (c != null)
        {
            if (c.moveToFirst())
            {
                nonceY = c.getBlob(c.getColumnIndex("nonceY"));
            }
            c.close();
        }
        return nonceY;
    }

    /**
     * Like the key halves, each nonce half is written by its own update.
     */
    public void updateNonceX(byte[] nonceX, String crypViserName)
    {
        SQLiteDatabase db = cvsqLiteHelper.getWritableDatabase();
        String where = "cryptViserLogin = ? ";
        String[] whereArgs = new String[]{crypViserName};
        ContentValues values = new ContentValues();
        values.put("nonceX", nonceX);
        db.update("incoming_contact", values, where, whereArgs);
    }

    public void updateNonceY(byte[] nonceY, String crypViserName)
    {
        SQLiteDatabase db = cvsqLiteHelper.getWritableDatabase();
        String where = "cryptViserLogin = ? ";
        String[] whereArgs = new String[]{crypViserName};
        ContentValues values = new ContentValues();
        values.put("nonceY", nonceY);
        db.update("incoming_contact", values, where, whereArgs);
    }

    public void updateBody(String body, String crypViserName)
    {
        // Replaces only the body. addContact also writes the body as part of a full row.
        SQLiteDatabase db = cvsqLiteHelper.getWritableDatabase();
        String where = "cryptViserLogin = ? ";
        String[] whereArgs = new String[]{crypViserName};
        ContentValues values = new ContentValues();
        values.put("body", body);
        db.update("incoming_contact", values, where, whereArgs);
    }
}
