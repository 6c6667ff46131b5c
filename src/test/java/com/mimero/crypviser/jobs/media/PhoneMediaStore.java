package com.mimero.crypviser.jobs.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import org.robolectric.Robolectric;

import java.io.File;

/**
 * Stands in for the phone's media provider (authority "media", MediaStore) as the app (target SDK
 * 28, legacy storage) sees it: one SQLite table per collection (images, video, audio, file), and
 * inserts may name the file (_data), whose name, size, folder (bucket) and MIME type are filled in
 * as the media scanner does. Robolectric's own FakeMediaProvider refuses _data and keeps every
 * collection in one table without bucket ids or sizes.
 */
public class PhoneMediaStore extends ContentProvider {
    private SQLiteDatabase db;

    /** Installs the provider in this process and returns it. */
    public static PhoneMediaStore install() {
        return Robolectric.setupContentProvider(PhoneMediaStore.class, MediaStore.AUTHORITY);
    }

    /** Adds a file as the scanner would, to the images, video or file collection. */
    public static Uri add(android.content.Context context, Uri collection, File file, long durationMs) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
        if (durationMs > 0) values.put(MediaStore.Video.Media.DURATION, durationMs);
        return context.getContentResolver().insert(collection, values);
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        for (String table : new String[]{"images", "video", "audio", "file"}) {
            db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT, title TEXT,"
                    + " _size INTEGER, date_added INTEGER, mime_type TEXT, bucket_id TEXT, bucket_display_name TEXT, duration INTEGER)");
        }
        return true;
    }

    /** content://media/external/images/media -> images, .../file -> file. */
    private static String table(Uri uri) {
        return uri.getPathSegments().get(1);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        String data = values.getAsString(MediaStore.MediaColumns.DATA);
        if (data != null) {
            File file = new File(data);
            String ext = MimeTypeMap.getFileExtensionFromUrl(file.getName());
            if (!row.containsKey("_display_name")) row.put("_display_name", file.getName());
            if (!row.containsKey("title")) row.put("title", file.getName().replaceFirst("\\.[^.]*$", ""));
            if (!row.containsKey("_size")) row.put("_size", file.length());
            if (!row.containsKey("mime_type")) row.put("mime_type", MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext));
            row.put("bucket_id", String.valueOf(file.getParentFile().getAbsolutePath().toLowerCase().hashCode()));
            row.put("bucket_display_name", file.getParentFile().getName());
        }
        return ContentUris.withAppendedId(uri, db.insert(table(uri), null, row));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update(table(uri), values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete(table(uri), selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
