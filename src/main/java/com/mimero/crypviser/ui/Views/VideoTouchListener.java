/*
 * Attached to the capture button once recording starts; lifting the finger restores the hint and
 * the button image, cancels any save still running and starts a SaveVideoTask on the serial
 * executor. Every event is consumed, so no other touch handling on the button runs while
 * recording.
 */
package com.mimero.crypviser.ui.Views;

import android.os.AsyncTask;
import android.view.MotionEvent;
import android.view.View;

import com.mimero.crypviser.R;

class VideoTouchListener implements View.OnTouchListener {
    final CameraPreviewActivity activity;

    VideoTouchListener(CameraPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == 11) {
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            activity.hintTextView.setVisibility(View.VISIBLE);
            activity.imgCapture.setImageResource(R.drawable.trigger_new);
            activity.cancelSaveVideoTaskIfNeed();
            activity.saveVideoTask = activity.new SaveVideoTask();
            activity.saveVideoTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        }
        return true;
    }
}
