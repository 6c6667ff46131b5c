// Stand-in for the Linphone SDK's ChatRoom (the SDK is not served here). The app only receives it
// through CoreListener callbacks it leaves empty; this SIP stand-in has no chat, so none is created.
package org.linphone.core;

public class ChatRoom {
    /** The app names no value of it. */
    public enum State {
    }

    private ChatRoom() {
    }
}
