/*
 * Holds one outgoing contact request as a plain mutable record. The requested login, display name
 * and request time are set on construction. Avatar, status, stanza ids, key, restart value and
 * body start as null and are filled in later through setters. DBOutgoingUtils passes these objects
 * to and from the outgoing-chat DAO and reads the login to key status updates found by stanza id.
 */
package com.mimero.crypviser.database.model;

import android.support.annotation.NonNull;

public class OutgoingContact {
    private String cryptViserLogin;
    private String userName;
    private long timeOfRequest;
    private String cryptViserAvatar;

    /**
     * These fields are filled only by setters and get no default or check, so each stays null
     * until set.
     */
    private String abcStatus;
    private String stanzaId;
    private String authStanzaId;
    private String accKey;
    private String abcRestart;
    private String body;

    /**
     * The time argument is stored as given in timeOfRequest; no unit or range is enforced here.
     */
    public OutgoingContact(String cryptViserLogin, String userName,
                           long time) {
        this.cryptViserLogin = cryptViserLogin;
        this.userName = userName;
        this.timeOfRequest = time;
    }

    @NonNull
    public String getCryptViserLogin() {
        return cryptViserLogin;
    }

    public void setCryptViserLogin(@NonNull String cryptViserLogin) {
        this.cryptViserLogin = cryptViserLogin;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public long getTimeOfRequest() {
        return timeOfRequest;
    }

    public void setTimeOfRequest(long timeOfRequest) {
        this.timeOfRequest = timeOfRequest;
    }

    public void setAbcStatus(String abcStatus) {
        this.abcStatus = abcStatus;
    }

    public String getAbcStatus() {
        return this.abcStatus;
    }

    public void setStanzaId(String stanzaId) {
        this.stanzaId = stanzaId;
    }

    public String getStanzaId() {
        return this.stanzaId;
    }

    public void setAuthStanzaId(String authStanzaId) {
        this.authStanzaId = authStanzaId;
    }

    public String getAuthStanzaId() {
        return this.authStanzaId;
    }

    public void setAccKey(String accKey) {
        this.accKey = accKey;
    }

    public String getAccKey() {
        return this.accKey;
    }

    public void setAbcRestart(String abcRestart) {
        this.abcRestart = abcRestart;
    }

    public String getAbcRestart() {
        return abcRestart;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getBody() {
        return body;
    }

    public String getCryptViserAvatar() {
        return cryptViserAvatar;
    }

    public void setCryptViserAvatar(String cryptViserAvatar) {
        this.cryptViserAvatar = cryptViserAvatar;
    }
}
