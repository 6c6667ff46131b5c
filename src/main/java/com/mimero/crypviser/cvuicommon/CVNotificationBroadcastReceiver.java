/*
 * Broadcast receiver that forwards every received intent, with its context, to the shared
 * CVNotificationCenter instance for handling.
 */
package com.mimero.crypviser.cvuicommon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CVNotificationBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        CVNotificationCenter.getInstance().onReceive(context, intent);
    }
}
