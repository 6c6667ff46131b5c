/*
 * Stores and reads pending upload records in the "upload_fileInfo" table of the database reached
 * through the helper given to the constructor. addFileInfo writes the six fields of an
 * UploadFileInfo as columns, getAllFiles reads every row back through getUploadFileInfoFromCursor,
 * and deleteFileInfoByPath removes rows by file path. Column names appear as string literals in
 * both the write path and the read path, so renaming or adding a column means changing both. Each
 * call asks the helper for a database handle, and no method here closes it.
 */
package com.mimero.crypviser.database.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mimero.crypviser.database.model.UploadFileInfo;
import com.mimero.crypviser.sqlite.CVSQLiteHelper;

import java.util.ArrayList;
import java.util.List;

public class CVUploadFileInfoDao {

    private CVSQLiteHelper cvsqLiteHelper;

    public CVUploadFileInfoDao(CVSQLiteHelper cvsqLiteHelper) {
        this.cvsqLiteHelper = cvsqLiteHelper;
    }

    /**
     * With CONFLICT_REPLACE, a row that clashes with an existing one on a unique or primary key
     * constraint of the table replaces that row instead of making the insert fail, so storing the
     * same key twice leaves one row holding the newer values.
     */
    public void addFileInfo(UploadFileInfo uploadFileInfo) {
        SQLiteDatabase db = cvsqLiteHelper.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("id", uploadFileInfo.getId());
        contentValues.put("filePath", uploadFileInfo.getFilePath());
        contentValues.put("intentAction", uploadFileInfo.getIntentAction());
        contentValues.put("messageID", uploadFileInfo.getMessageID());
        contentValues.put("correspondentID", uploadFileInfo.getCorrespondentID());
        contentValues.put("mediaType", uploadFileInfo.getMediaType());
        db.insertWithOnConflict("upload_fileInfo", null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public List<UploadFileInfo> getAllFiles() {
        List<UploadFileInfo> result = new ArrayList<>();
        SQLiteDatabase db = cvsqLiteHelper.getReadableDatabase();
        // Passing null for columns, selection, grouping and order selects every column of every
        // row, in whatever order SQLite returns them.
        Cursor cursor = db.query("upload_fileInfo", null, null, null, null, null, null);
        if (cursor != null) {
            // moveToFirst returns false on an empty table, so the loop is skipped and an empty
            // list is returned rather than null.
            if (cursor.moveToFirst()) {
                do {
                    result.add(getUploadFileInfoFromCursor(cursor));
                } while (cursor.moveToNext());
            }
            // The cursor is closed only after every row has been turned into an object, so the
            // returned list does not depend on it.
            cursor.close();
        }
        return result;
    }

    /**
     * Reads only the row the cursor is on, so the caller must position the cursor first. Columns
     * are looked up by name, so their order in the table does not matter.
     */
    private UploadFileInfo getUploadFileInfoFromCursor(Cursor cursor) {
        UploadFileInfo uploadFileInfo = new UploadFileInfo();
        uploadFileInfo.setId(cursor.getString(cursor.getColumnIndex("id")));
        uploadFileInfo.setFilePath(cursor.getString(cursor.getColumnIndex("filePath")));
        uploadFileInfo.setIntentAction(cursor.getString(cursor.getColumnIndex("intentAction")));
        uploadFileInfo.setMessageID(cursor.getString(cursor.getColumnIndex("messageID")));
        uploadFileInfo.setCorrespondentID(cursor.getString(cursor.getColumnIndex("correspondentID")));
        uploadFileInfo.setMediaType(cursor.getInt(cursor.getColumnIndex("mediaType")));
        return uploadFileInfo;
    }

    public void deleteFileInfoByPath(String filePath){
        SQLiteDatabase db = cvsqLiteHelper.getWritableDatabase();
        // The path is bound as a ? argument rather than pasted into the SQL, so quotes in it need
        // no escaping. Every row whose path is exactly equal is deleted, and a path with no match
        // deletes nothing.
        db.delete("upload_fileInfo","filePath = ? ", new String[]{filePath});
    }
}
