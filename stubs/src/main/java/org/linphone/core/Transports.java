// Stand-in for the Linphone SDK's Transports (the SDK is not served here): the local SIP ports per
// transport, 0 meaning the transport is off.
package org.linphone.core;

public class Transports {
    private int udpPort;
    private int tcpPort;
    private int tlsPort;
    private int dtlsPort;

    Transports(int udpPort, int tcpPort, int tlsPort, int dtlsPort) {
        this.udpPort = udpPort;
        this.tcpPort = tcpPort;
        this.tlsPort = tlsPort;
        this.dtlsPort = dtlsPort;
    }

    Transports copy() {
        return new Transports(udpPort, tcpPort, tlsPort, dtlsPort);
    }

    public int getUdpPort() {
        return udpPort;
    }

    public void setUdpPort(int port) {
        udpPort = port;
    }

    public int getTcpPort() {
        return tcpPort;
    }

    public void setTcpPort(int port) {
        tcpPort = port;
    }

    public int getTlsPort() {
        return tlsPort;
    }

    public void setTlsPort(int port) {
        tlsPort = port;
    }

    public int getDtlsPort() {
        return dtlsPort;
    }

    public void setDtlsPort(int port) {
        dtlsPort = port;
    }
}
