// Stand-in for the Linphone SDK's Friend (the SDK is not served here). The app only receives it
// through CoreListener callbacks it leaves empty; this SIP stand-in without media, chat or presence
// never creates one.
package org.linphone.core;

public class Friend {
    private Friend() {
    }
}
