/*
 * Watches the media store for image changes and reports those whose file path contains a
 * screenshots folder name to a ScreenshotListener. On each change the URI is resolved to a file
 * path through a content query, and the path is tested case-insensitively. The listener, if one is
 * set, is then called on the thread of the handler given to the constructor.
 */
package com.mimero.crypviser.cvcore.screenshot;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.MediaStore;

public class ScreenshotContentObserver extends ContentObserver {
    private Context context;

    private ScreenshotListener listener;

    public ScreenshotContentObserver(Handler handler, Context context) {
        super(handler);
        this.context = context;
    }

    public void setListener(ScreenshotListener listener) {
        this.listener = listener;
    }

    /**
     * Returns the DATA column of the first row for the URI, or null when the query gives no cursor
     * or no rows, or throws IllegalStateException.
     */
    private String getPath(final Context context, final Uri uri) {
        String result = null;
        String[] proj = {MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATA};
        try {
            Cursor cursor = context.getContentResolver().query(uri, proj, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    result = cursor.getString(columnIndex);
                }
                cursor.close();
            }
        } catch (IllegalStateException e) {
            result = null;
        }
        return result;
    }

    private boolean isPath(String path) {
        // For example "/storage/emulated/0/Pictures/Screenshots/a.png" lowercases to a path
        // containing "screenshots" and passes; a null path never does.
        return path != null && path.toLowerCase().contains("screenshots");
    }

    @Override
    public boolean deliverSelfNotifications() {
        return super.deliverSelfNotifications();
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void onChange(boolean selfChange, Uri uri) {
        super.onChange(selfChange, uri);

        String path = getPath(context, uri);

        if (isPath(path) && listener != null) {
            listener.onScreenshotDetected(path);
        }
    }
}
