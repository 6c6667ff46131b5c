// Stand-in for the Linphone SDK's NatPolicy (the SDK is not served here): keeps the STUN/ICE
// choices; the Core stand-in has no media, so it makes no STUN requests.
package org.linphone.core;

public class NatPolicy {
    private String stunServer;
    private boolean stunEnabled;
    private boolean iceEnabled;

    NatPolicy() {
    }

    public void setStunServer(String stunServer) {
        this.stunServer = stunServer;
    }

    public String getStunServer() {
        return stunServer;
    }

    public void enableStun(boolean enabled) {
        stunEnabled = enabled;
    }

    public boolean stunEnabled() {
        return stunEnabled;
    }

    public void enableIce(boolean enabled) {
        iceEnabled = enabled;
    }

    public boolean iceEnabled() {
        return iceEnabled;
    }
}
