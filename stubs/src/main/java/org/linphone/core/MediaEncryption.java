// Stand-in for the Linphone SDK's MediaEncryption enum (the SDK is not served here): the values the
// app and the Core stand-in use.
package org.linphone.core;

public enum MediaEncryption {
    None,
    ZRTP
}
