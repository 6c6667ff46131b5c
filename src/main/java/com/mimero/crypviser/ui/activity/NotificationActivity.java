package com.mimero.crypviser.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.WindowManager;

/**
 * Started by CVFirebaseMessagingService when a push arrives while the screen is off: its window
 * turns the screen on (also over the lock screen) so the push's reconnect can run, then it closes.
 */
public class NotificationActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
    }

    /**
     * The screen turns on once the window is attached, so the activity can go.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        finish();
    }
}
