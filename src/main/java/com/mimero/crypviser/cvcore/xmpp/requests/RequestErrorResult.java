/*
 * Outcomes of the server health check, each carrying a fixed int code from 0 to 5 that toInt
 * returns.
 */
package com.mimero.crypviser.cvcore.xmpp.requests;

public enum RequestErrorResult {

    Success(0),
    UnKnownError(1),
    BlockchainMaintenance(2),
    XMPPMaintenance(3),
    SIPMaintenance(4),
    RegistrationTemporaryDisabled(5);

    private int value;

    RequestErrorResult(int value) {
        this.value = value;
    }

    public int toInt() {
        return value;
    }
}
