// Stand-in for the Linphone SDK's CallParams (the SDK is not served here): the video and
// low-bandwidth choices of a call.
package org.linphone.core;

public class CallParams {
    private boolean videoEnabled;
    private boolean lowBandwidthEnabled;

    CallParams(boolean videoEnabled) {
        this.videoEnabled = videoEnabled;
    }

    CallParams copy() {
        CallParams copy = new CallParams(videoEnabled);
        copy.lowBandwidthEnabled = lowBandwidthEnabled;
        return copy;
    }

    public void enableVideo(boolean enabled) {
        videoEnabled = enabled;
    }

    public boolean videoEnabled() {
        return videoEnabled;
    }

    public void enableLowBandwidth(boolean enabled) {
        lowBandwidthEnabled = enabled;
    }

    public boolean lowBandwidthEnabled() {
        return lowBandwidthEnabled;
    }
}
