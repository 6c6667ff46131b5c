/*
 * Plain mutable bean holding one call-log row, with a getter and setter per field and no
 * validation. Strings start as null, numbers as 0 and flags as false until set.
 */
package com.mimero.crypviser.database.model;

/**
 * Row model for one entry of the "sip_call" call log. callType, callDirection and callMode hold
 * the values of CVConstants.SipCallType, SipCallDirection and SipCallMode.
 */
public class SipCall {
    private String id;
    private String callID;
    private String displayName;
    private String firstName;
    private String secondName;
    private String callFrom;
    private String callTo;
    private int callMode;
    private int callType;
    /**
     * Stored apart from callType and callMode, and nothing here keeps the two consistent.
     */
    private boolean videoCall;
    private int callDirection;
    /**
     * The start is held twice, as text in callStartDate and as a number in callTimeStamp. The
     * setters do not check that the two agree.
     */
    private String callStartDate;
    private long callTimeStamp;
    /**
     * Stored exactly as given by setCallDuration, and stays 0 until it is set.
     */
    private int callDuration;
    /**
     * A string like id and callID, and it is not checked against either of them.
     */
    private String correspondentID;
    private String avatar;
    /**
     * A new object starts as read (false) until setUnread(true) is called.
     */
    private boolean unread;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCallID() {
        return callID;
    }

    public void setCallID(String callID) {
        this.callID = callID;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getSecondName() {
        return secondName;
    }

    public void setSecondName(String secondName) {
        this.secondName = secondName;
    }

    public String getCallFrom() {
        return callFrom;
    }

    public void setCallFrom(String callFrom) {
        this.callFrom = callFrom;
    }

    public String getCallTo() {
        return callTo;
    }

    public void setCallTo(String callTo) {
        this.callTo = callTo;
    }

    public int getCallMode() {
        return callMode;
    }

    public void setCallMode(int callMode) {
        this.callMode = callMode;
    }

    public int getCallType() {
        return callType;
    }

    public void setCallType(int callType) {
        this.callType = callType;
    }

    public boolean isVideoCall() {
        return videoCall;
    }

    public void setVideoCall(boolean videoCall) {
        this.videoCall = videoCall;
    }

    public int getCallDirection() {
        return callDirection;
    }

    public void setCallDirection(int callDirection) {
        this.callDirection = callDirection;
    }

    public String getCallStartDate() {
        return callStartDate;
    }

    public void setCallStartDate(String callStartDate) {
        this.callStartDate = callStartDate;
    }

    public long getCallTimeStamp() {
        return callTimeStamp;
    }

    public void setCallTimeStamp(long callTimeStamp) {
        this.callTimeStamp = callTimeStamp;
    }

    public int getCallDuration() {
        return callDuration;
    }

    public void setCallDuration(int callDuration) {
        this.callDuration = callDuration;
    }

    public String getCorrespondentID() {
        return correspondentID;
    }

    public void setCorrespondentID(String correspondentID) {
        this.correspondentID = correspondentID;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public boolean isUnread() {
        return unread;
    }

    public void setUnread(boolean unread) {
        this.unread = unread;
    }
}
