// Stand-in for the Linphone SDK's MediastreamerAndroidContext (the SDK is not served here): holds
// the Android context the Factory stand-in is given when it creates a core.
package org.linphone.mediastream;

import android.content.Context;

public class MediastreamerAndroidContext {
    private static Context context;

    private MediastreamerAndroidContext() {
    }

    public static void setContext(Object context) {
        MediastreamerAndroidContext.context = (Context) context;
    }

    /** Null until a core has been created. */
    public static Context getContext() {
        return context;
    }
}
