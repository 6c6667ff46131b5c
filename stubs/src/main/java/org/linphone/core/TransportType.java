// Stand-in for the Linphone SDK's TransportType enum (the SDK is not served here): the SIP
// transports an Address can name in its "transport" parameter.
package org.linphone.core;

public enum TransportType {
    Udp,
    Tcp,
    Tls,
    Dtls
}
