// Stand-in for the Linphone SDK's Address (the SDK is not served here): a parsed SIP URI of the form
// sip:[user@]host[:port][;transport=x], as Factory.createAddress gives it.
package org.linphone.core;

import java.util.Locale;

/**
 * Parses SIP URI text by hand into scheme, user, host, port and transport, and asStringUriOnly
 * writes them back in that order, leaving out a zero port and the default UDP transport.
 */
public class Address {
    private final String scheme;
    private final String username;
    private final String domain;
    private int port;
    private TransportType transport;

    private Address(String scheme, String username, String domain, int port, TransportType transport) {
        this.scheme = scheme;
        this.username = username;
        this.domain = domain;
        this.port = port;
        this.transport = transport;
    }

    /** Parses a sip: or sips: URI; null when the text is not one. */
    static Address parse(String uri) {
        if (uri == null) {
            return null;
        }
        String text = uri.trim();
        int colon = text.indexOf(':');
        if (colon < 0) {
            return null;
        }
        String scheme = text.substring(0, colon).toLowerCase(Locale.ROOT);
        if (!scheme.equals("sip") && !scheme.equals("sips")) {
            return null;
        }
        String rest = text.substring(colon + 1);
        TransportType transport = TransportType.Udp;
        int semicolon = rest.indexOf(';');
        if (semicolon >= 0) {
            // Any parameter but transport is read past and dropped, so it is gone from
            // asStringUriOnly's output, unlike Linphone's Address, which keeps URI parameters
            // (getUriParam).
            for (String param : rest.substring(semicolon + 1).split(";")) {
                if (param.toLowerCase(Locale.ROOT).startsWith("transport=")) {
                    String name = param.substring("transport=".length());
                    for (TransportType type : TransportType.values()) {
                        if (type.name().equalsIgnoreCase(name)) {
                            transport = type;
                        }
                    }
                }
            }
            rest = rest.substring(0, semicolon);
        }
        int at = rest.lastIndexOf('@');
        String user = at > 0 ? rest.substring(0, at) : null;
        String host = rest.substring(at + 1);
        int port = 0;
        int portColon = host.lastIndexOf(':');
        if (portColon > host.lastIndexOf(']')) {
            try {
                port = Integer.parseInt(host.substring(portColon + 1));
            } catch (NumberFormatException e) {
                return null;
            }
            host = host.substring(0, portColon);
        }
        if (host.isEmpty()) {
            return null;
        }
        return new Address(scheme, user, host, port, transport);
    }

    public String getUsername() {
        return username;
    }

    public String getDomain() {
        return domain;
    }

    /** 0 when the URI names no port. */
    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public TransportType getTransport() {
        return transport;
    }

    public void setTransport(TransportType transport) {
        this.transport = transport;
    }

    public String asStringUriOnly() {
        StringBuilder uri = new StringBuilder(scheme).append(':');
        if (username != null) {
            uri.append(username).append('@');
        }
        uri.append(domain);
        if (port > 0) {
            uri.append(':').append(port);
        }
        if (transport != TransportType.Udp) {
            uri.append(";transport=").append(transport.name().toLowerCase(Locale.ROOT));
        }
        return uri.toString();
    }

    @Override
    public String toString() {
        return asStringUriOnly();
    }
}
