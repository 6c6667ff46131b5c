/*
 * Owns a ScreenshotContentObserver that runs on its own HandlerThread and ties the observer's
 * registration to onStart and onStop, so screenshot detection is active only between those calls.
 */
package com.mimero.crypviser.cvcore.screenshot;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.MediaStore;

import timber.log.Timber;

public class ScreenshotDetect {
    private ContentResolver contentResolver;

    private ScreenshotContentObserver screenshotContentObserver;

    public ScreenshotDetect(Context context, ContentResolver contentResolver, ScreenshotListener listener) {
        this.contentResolver = contentResolver;

        // A dedicated looper keeps the observer's media store queries off the caller's thread.
        HandlerThread handlerThread = new HandlerThread("screenshot_content_observer");
        handlerThread.start();

        Handler handler = new Handler(handlerThread.getLooper());

        screenshotContentObserver = new ScreenshotContentObserver(handler, context);
        screenshotContentObserver.setListener(listener);
    }

    public void onStart() {
        if (contentResolver != null){
            // Descendant notifications are on, so changes to single image URIs below the external
            // images URI also reach the observer.
            contentResolver.registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, screenshotContentObserver);
        }
    }

    public void onStop() {
        if (contentResolver != null) {
            try {
                contentResolver.unregisterContentObserver(screenshotContentObserver);
            } catch (Exception e) {
                Timber.e(e);
            }
        }
    }
}
