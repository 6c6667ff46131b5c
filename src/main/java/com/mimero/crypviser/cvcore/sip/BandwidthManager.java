package com.mimero.crypviser.cvcore.sip;

import com.mimero.crypviser.receivers.ConnectivityReceiver;

import org.linphone.core.CallParams;
import org.linphone.core.Core;

/**
 * Applies the bandwidth profile to a call's parameters before an invite or an update. Video is
 * offered only when the core supports it and has it enabled, and not on a 2G connection; on 2G
 * the low-bandwidth mode is switched on instead.
 */
public class BandwidthManager {

    private static BandwidthManager _instance;

    public static synchronized BandwidthManager getInstance() {
        if (_instance == null) {
            _instance = new BandwidthManager();
        }
        return _instance;
    }

    private BandwidthManager() {
    }

    /**
     * Sets video on or off in params by the profile (the callers then read params.videoEnabled()),
     * and low bandwidth on for a 2G connection. A null params is left alone.
     */
    public void updateWithProfileSettings(Core core, CallParams params) {
        if (params == null) {
            return;
        }
        boolean lowBandwidth = isLowBandwidthConnection();
        if (lowBandwidth) {
            params.enableLowBandwidth(true);
        }
        boolean video = !lowBandwidth && core != null && core.videoSupported() && core.videoEnabled();
        params.enableVideo(video);
    }

    /**
     * True on 2G. An unknown connection, or none known yet, counts as not low.
     */
    private boolean isLowBandwidthConnection() {
        ConnectivityReceiver receiver = ConnectivityReceiver.getInstance(null);
        return receiver != null
                && receiver.getCurrentConnectivityStatus() == ConnectivityReceiver.Connectivity.Connectivity2G;
    }
}
