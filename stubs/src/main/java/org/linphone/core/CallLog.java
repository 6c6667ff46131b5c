// Stand-in for the Linphone SDK's CallLog (the SDK is not served here): the record of one call of
// the Core stand-in, completed when the call ends and then listed by Core.getCallLogs().
package org.linphone.core;

public class CallLog {
    /** The SIP Call-ID, the same on both sides of the call. */
    private final String callId;
    private final Call.Dir dir;
    private final Address fromAddress;
    private final Address toAddress;
    /** Seconds since the epoch, as the SDK gives it. */
    private final long startDate = System.currentTimeMillis() / 1000;
    private Call.Status status = Call.Status.Success;
    private int duration;

    CallLog(String callId, Call.Dir dir, Address fromAddress, Address toAddress) {
        this.callId = callId;
        this.dir = dir;
        this.fromAddress = fromAddress;
        this.toAddress = toAddress;
    }

    void complete(Call.Status status, int duration) {
        this.status = status;
        this.duration = duration;
    }

    public String getCallId() {
        return callId;
    }

    public Call.Dir getDir() {
        return dir;
    }

    public Address getFromAddress() {
        return fromAddress;
    }

    public Address getToAddress() {
        return toAddress;
    }

    public long getStartDate() {
        return startDate;
    }

    public Call.Status getStatus() {
        return status;
    }

    /** Seconds the call was connected. */
    public int getDuration() {
        return duration;
    }
}
