// Stand-in for the Linphone SDK's Event (the SDK is not served here). The app only receives it
// through CoreListener callbacks it leaves empty; this SIP stand-in without media, chat or presence
// never creates one.
package org.linphone.core;

public class Event {
    private Event() {
    }
}
