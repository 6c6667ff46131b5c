// Stand-in for the Linphone SDK's ConfiguringState enum (the SDK is not served here). The app only receives it
// through CoreListener callbacks it leaves empty and names none of its values, so none are listed.
package org.linphone.core;

public enum ConfiguringState {
}
