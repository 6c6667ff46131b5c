// Stand-in for the Linphone SDK's Hacks (the SDK is not served here): device quirks. Only devices of
// the first Samsung Galaxy S family need the call volume set in software.
package org.linphone.mediastream.video.capture.hwconf;

import android.os.Build;

public class Hacks {
    private static final String[] SOFT_VOLUME_DEVICES = {"GT-I9000", "GT-P1000", "SC-02B", "SGH-T959", "SGH-I897", "SCH-I500"};

    private Hacks() {
    }

    public static boolean needSoftvolume() {
        for (String device : SOFT_VOLUME_DEVICES) {
            if (Build.DEVICE != null && Build.DEVICE.startsWith(device)) {
                return true;
            }
        }
        return false;
    }
}
