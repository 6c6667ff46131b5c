/*
 * Persists download records in the download_fileInfo table through the helper given to the
 * constructor, mapping rows to DownloadFileInfo by column name. Inserts replace a clashing row,
 * reads return every row, and deletes match on file path.
 */
package com.mimero.crypviser.database.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mimero.crypviser.database.model.DownloadFileInfo;
import com.mimero.crypviser.sqlite.CVSQLiteHelper;

import java.util.ArrayList;
import java.util.List;

public class CVDownloadFileInfoDao
{
    private CVSQLiteHelper cvsqLiteHelper;

    public CVDownloadFileInfoDao(CVSQLiteHelper cvsqLiteHelper)
    {
        this.cvsqLiteHelper = cvsqLiteHelper;
    }

    public void addFileInfo(DownloadFileInfo dfi)
    {
        SQLiteDatabase db = cvsqLiteHelper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("id", dfi.getId());
        values.put("filePath", dfi.getFilePath());
        values.put("intentAction", dfi.getIntentAction());
        values.put("messageID", dfi.getMessageID());
        values.put("correspondentID", dfi.getCorrespondentID());
        values.put("taskID", dfi.getTaskID());
        values.put("mediaType", dfi.getMediaType());

        // CONFLICT_REPLACE removes any row that clashes on a unique or primary key column before
        // inserting, so saving a record again leaves one row. Which columns clash is set by the
        // table schema.
        db.insertWithOnConflict("download_fileInfo", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    // Get all files
    public List<DownloadFileInfo> getAllFiles()
    {
        List<DownloadFileInfo> files = new ArrayList<>();
        SQLiteDatabase db = cvsqLiteHelper.getReadableDatabase();
        Cursor c = db.query("download_fileInfo", null, null, null, null, null, null);

        // The finally block closes the cursor even if mapping a row throws.
        try
        {
            // An empty table makes moveToFirst false, which gives an empty list, not null.
            if (c != null && c.moveToFirst())
            {
                do
                {
                    files.add(getDownloadFileInfoFromCursor(c));
                } while (c.moveToNext());
            }
        }
        finally
        {
            if (c != null)
            {
                c.close();
            }
        }
        return files;
    }

    private DownloadFileInfo getDownloadFileInfoFromCursor(Cursor cursor)
    {
        DownloadFileInfo dfi = new DownloadFileInfo();
        // getColumnIndex gives -1 for an unknown name, so each name here must match the schema
        // exactly.
        dfi.setId(cursor.getString(cursor.getColumnIndex("id")));
        dfi.setFilePath(cursor.getString(cursor.getColumnIndex("filePath")));
        dfi.setIntentAction(cursor.getString(cursor.getColumnIndex("intentAction")));
        dfi.setMessageID(cursor.getString(cursor.getColumnIndex("messageID")));
        dfi.setCorrespondentID(cursor.getString(cursor.getColumnIndex("correspondentID")));
        dfi.setTaskID(cursor.getString(cursor.getColumnIndex("taskID")));
        dfi.setMediaType(cursor.getInt(cursor.getColumnIndex("mediaType")));
        return dfi;
    }

    public void deleteFileInfoByPath(String filePath)
    {
        SQLiteDatabase db = cvsqLiteHelper.getWritableDatabase();
        // Removes every row with this exact path. Matching no row is not an error.
        db.delete("download_fileInfo",
                "filePath = ? ",
                new String[]{filePath});
    }
}
