/*
 * Updates the recording counter as mm:ss from the time since startTime plus timeSwapBuff, then
 * reposts itself with no delay, so it runs repeatedly on customHandler until its callbacks are
 * removed.
 */
package com.mimero.crypviser.ui.Views;

import android.os.SystemClock;

class TimerRunnable implements Runnable {
    final CameraPreviewActivity activity;

    TimerRunnable(CameraPreviewActivity activity) {
        this.activity = activity;
    }

    public void run() {

        activity.timeInMilliseconds = SystemClock.uptimeMillis() - activity.startTime;

        activity.updatedTime = activity.timeSwapBuff + activity.timeInMilliseconds;

        // For example, 125400 ms gives 125 s, that is 2 min and 5 s, shown as 02:05.
        int secs = (int) (activity.updatedTime / 1000);
        int mins = secs / 60;
        secs = secs % 60;

        activity.videoTimerCounter.setText("" + String.format("%02d", mins) + ":"
                + String.format("%02d", secs));

        activity.customHandler.postDelayed(this, 0);

    }
}
