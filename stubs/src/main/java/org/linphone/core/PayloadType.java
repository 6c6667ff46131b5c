// Stand-in for the Linphone SDK's PayloadType (the SDK is not served here): a codec the Core
// stand-in lists, named by MIME type and clock rate.
package org.linphone.core;

public class PayloadType {
    private final String mimeType;
    private final int clockRate;
    private boolean enabled;

    PayloadType(String mimeType, int clockRate) {
        this.mimeType = mimeType;
        this.clockRate = clockRate;
    }

    public String getMimeType() {
        return mimeType;
    }

    public int getClockRate() {
        return clockRate;
    }

    public void enable(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean enabled() {
        return enabled;
    }
}
