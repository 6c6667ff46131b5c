// Stand-in for the Linphone SDK's Factory (the SDK is not served here): makes the Core stand-in,
// SIP addresses and credentials. With debug mode on, the core logs its registrations and call states.
package org.linphone.core;

import android.content.Context;
import android.util.Log;

import org.linphone.mediastream.MediastreamerAndroidContext;

public class Factory {
    private static Factory instance;
    private boolean debugMode;
    private String debugTag = "linphone";

    private Factory() {
    }

    public static synchronized Factory instance() {
        if (instance == null) {
            instance = new Factory();
        }
        return instance;
    }

    public void setDebugMode(boolean enabled, String tag) {
        debugMode = enabled;
        if (tag != null) {
            debugTag = tag;
        }
    }

    void log(String message) {
        if (debugMode) {
            Log.d(debugTag, message);
        }
    }

    /** The config files are kept by name only: the stand-in reads and writes no file. */
    public Core createCore(String configPath, String factoryConfigPath, Object systemContext) {
        if (systemContext instanceof Context) {
            MediastreamerAndroidContext.setContext(systemContext);
        }
        return new Core(configPath, factoryConfigPath);
    }

    /** Null when the text is not a SIP URI. */
    public Address createAddress(String address) {
        return Address.parse(address);
    }

    public AuthInfo createAuthInfo(String username, String userid, String passwd, String ha1, String realm, String domain) {
        return new AuthInfo(username, userid, passwd, ha1, realm, domain);
    }
}
