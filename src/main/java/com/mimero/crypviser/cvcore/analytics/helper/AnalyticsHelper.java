/*
 * Forwards a bare event name to both the Flurry and AppsFlyer helpers, Flurry first.
 */
package com.mimero.crypviser.cvcore.analytics.helper;

import android.content.Context;

public class AnalyticsHelper {

    public static void logEvent(Context ctx, String eventName) {
        FlurryHelper.logEvent(eventName);
        AppsFlyerHelper.logEvent(ctx,eventName);
    }


}
