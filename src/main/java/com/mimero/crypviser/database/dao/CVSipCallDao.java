/*
 * Stores call-log rows in sip_call: participants, names, mode, type, direction, times, duration,
 * avatar, and flags for video and unread. Rows are written with replace-on-conflict and read back
 * through one cursor mapper. Reads filter by a displayName substring, and optionally a call type,
 * newest callTimeStamp first. Separate methods count the unread missed-type rows and clear their
 * unread flag. The remaining methods rename or delete rows matched by displayName or id.
 */
package com.mimero.crypviser.database.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.mimero.crypviser.Utils.CVConstants;
import com.mimero.crypviser.database.model.SipCall;
import com.mimero.crypviser.sqlite.CVSQLiteHelper;

import java.util.ArrayList;
import java.util.List;

public class CVSipCallDao {

    private CVSQLiteHelper cvsqLiteHelper;

    public CVSipCallDao(CVSQLiteHelper CVSQLiteHelper) {
        cvsqLiteHelper = CVSQLiteHelper;
    }

    /**
     * isVideoCall is written explicitly as 1 or 0, while isUnread is put as the model returns it
     * and read back by comparing with 1. A row clashing with a unique constraint of the table is
     * replaced whole.
     */
    public void addCall(SipCall call) {
        SQLiteDatabase db = cvsqLiteHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("id", call.getId());
        values.put("callID", call.getCallID());
        values.put("displayName", call.getDisplayName());
        values.put("firstName", call.getFirstName());
        values.put("secondName", call.getSecondName());
        values.put("callFrom", call.getCallFrom())  ;
        values.put("callTo", call.getCallTo());
        values.put("callMode", call.getCallMode());
        values.put("callType", call.getCallType());
        values.put("isVideoCall", call.isVideoCall() ? 1 : 0);
        values.put("callDirection", call.getCallDirection());
        values.put("callStartDate", call.getCallStartDate());
        values.put("callTimeStamp", call.getCallTimeStamp());
        values.put("callDuration", call.getCallDuration());
        values.put("correspondentID", call.getCorrespondentID());
        values.put("avatar", call.getAvatar());
        values.put("isUnread", call.isUnread());

        db.insertWithOnConflict(
                "sip_call",
                null,
                values,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * The filter is wrapped as %filter%, so an empty string returns every call with a non-NULL
     * displayName, and % or _ in the filter act as LIKE wildcards.
     */
    public List<SipCall> getAllCalls(String nameFilter) {
        List<SipCall> sipCalls = new ArrayList<>();

        SQLiteDatabase db = cvsqLiteHelper.getReadableDatabase();

        String whereClause = "displayName LIKE ? ";
        String[] whereArgs = {"%" + nameFilter + "%"};
        Cursor cursor = db.query(
                "sip_call",
                null,
                whereClause,
                whereArgs,
                null,
                null,
                "callTimeStamp DESC");

        if (cursor != null && cursor.moveToFirst()) {
            do {
                SipCall call = getSipCallFromCursor(cursor);
                sipCalls.add(call);
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }

        return sipCalls;
    }

    /**
     * Needs a cursor on a row with all seventeen columns. isVideoCall counts any positive value as
     * true, but isUnread is true only for exactly 1.
     */
    private SipCall getSipCallFromCursor(Cursor cursor) {
        SipCall call = new SipCall();

        call.setId(cursor.getString(cursor.getColumnIndex("id")));
        call.setCallID(cursor.getString(cursor.getColumnIndex("callID")));
        call.setDisplayName(cursor.getString(cursor.getColumnIndex("displayName")));
        call.setFirstName(cursor.getString(cursor.getColumnIndex("firstName")));
        call.setSecondName(cursor.getString(cursor.getColumnIndex("secondName")));
        call.setCallFrom(cursor.getString(cursor.getColumnIndex("callFrom")));
        call.setCallTo(cursor.getString(cursor.getColumnIndex("callTo")));
        call.setCallMode(cursor.getInt(cursor.getColumnIndex("callMode")));
        call.setCallType(cursor.getInt(cursor.getColumnIndex("callType")));
        call.setVideoCall(cursor.getInt(cursor.getColumnIndex("isVideoCall")) > 0);
        call.setCallDirection(cursor.getInt(cursor.getColumnIndex("callDirection")));
        call.setCallStartDate(cursor.getString(cursor.getColumnIndex("callStartDate")));
        call.setCallTimeStamp(cursor.getLong(cursor.getColumnIndex("callTimeStamp")));
        call.setCallDuration(cursor.getInt(cursor.getColumnIndex("callDuration")));
        call.setCorrespondentID(cursor.getString(cursor.getColumnIndex("correspondentID")));
        call.setAvatar(cursor.getString(cursor.getColumnIndex("avatar")));
        call.setUnread(cursor.getInt(cursor.getColumnIndex("isUnread")) == 1);

        return call;
    }

    /**
     * Adds an exact callType match to the same substring filter; the int is bound as its decimal
     * text, so 2 becomes "2".
     */
    public List<SipCall> getAllCallsByType(int callType, String nameFilter) {
        List<SipCall> sipCalls = new ArrayList<>();
        SQLiteDatabase db = cvsqLiteHelper.getReadableDatabase();
        String whereClause = "callType = ? AND displayName LIKE ? ";
        String[] whereArgs = {String.valueOf(callType), "%" + nameFilter + "%"};
        Cursor cursor = db.query("sip_call",
                null,
                whereClause,
                whereArgs,
                null,
                null,
                "callTimeStamp DESC");


        if (cursor != null && cursor.moveToFirst()) {
            do {
                SipCall call = getSipCallFromCursor(cursor);
                sipCalls.add(call);
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }

        return sipCalls;
    }

    /**
     * queryNumEntries runs a count(*) query and loads no rows. The clause matches the one
     * updateMissedCallsAsRead clears, so right after that method runs this returns 0 until new
     * unread missed calls are added.
     */
    public long getAllUnreadMissedCallsCount() {
        SQLiteDatabase db = cvsqLiteHelper.getReadableDatabase();
        // The missed-call type value comes from CVConstants.SipCallType, so stored callType values
        // must use the same numbering for this filter to match.
        String whereClause = "callType = " + CVConstants.SipCallType.CallTypeMissed.getValue() + " AND isUnread = 1";
        return DatabaseUtils.queryNumEntries(db, "sip_call", whereClause);
    }

    /**
     * Selects the unread missed calls first, then updates each by id while the cursor is still
     * open, reusing one ContentValues that sets isUnread to 0. With no match nothing is written.
     */
    public void updateMissedCallsAsRead() {
        SQLiteDatabase db = cvsqLiteHelper.getWritableDatabase();
        String whereClause = "callType = " + CVConstants.SipCallType.CallTypeMissed.getValue() + " AND isUnread = 1";
        Cursor cursor = db.query("sip_call",
                null,
                whereClause,
                null,
                null,
                null,
                null);

        if (cursor != null && cursor.moveToFirst()) {
            ContentValues values = new ContentValues();
            values.put("isUnread", 0);
            do {
                String selection = "id = ? ";
                String[] selectionArgs = {cursor.getString(cursor.getColumnIndex("id"))};
                db.update("sip_call", values, selection, selectionArgs);
            }
            while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Sets firstName and secondName on every call whose displayName equals the argument exactly,
     * so all such calls change together; displayName itself stays as it was.
     */
    public void updateNames(String displayName, String firstName, String secondName) {
        SQLiteDatabase db = cvsqLiteHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("firstName", firstName);
        values.put("secondName", secondName);

        String selection = "displayName = ? ";
        String[] selectionArgs = {displayName};

        db.update("sip_call", values, selection, selectionArgs);
    }

    /**
     * Issues one DELETE per id in list order. Ids with no row are skipped, and an empty list
     * deletes nothing. No transaction wraps the loop, so each delete commits on its own.
     */
    public void deleteCallsById(List<String> callsIds) {
        SQLiteDatabase db = cvsqLiteHelper.getWritableDatabase();
        for (int i = 0; i < callsIds.size(); i++) {
            String whereClause = "id = ? ";
            String[] whereArgs = {callsIds.get(i)};
            db.delete("sip_call", whereClause, whereArgs);
        }
    }

    /**
     * Matches displayName exactly, not callFrom, callTo or correspondentID, and removes every call
     * carrying that display name.
     */
    public void deleteCallsByCrypviserName(String cryptviserName) {
        SQLiteDatabase db = cvsqLiteHelper.getWritableDatabase();
        String whereClause = "displayName = ? ";
        String[] whereArgs = {cryptviserName};
        db.delete("sip_call", whereClause, whereArgs);
    }

}
