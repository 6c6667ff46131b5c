/*
 * Plain mutable bean with seven fields, getters and setters and no validation. Until a setter
 * runs, the strings are null and the numbers 0.
 */
package com.mimero.crypviser.database.model;

/**
 * Row model for one entry of the "request_history_contact" table. status holds a
 * DBRequestHistoryContactUtils.RequestHistoryStatus value; trying is the count that
 * DBRequestHistoryContactUtils.updateTryingById raises.
 */
public class RequestHistoryContact {
    private String id;
    private String userLogin;
    private String userName;
    private long timeOfRequest;
    private int status;
    private String avatar;
    /**
     * Starts at 0 on a new object, and setTrying stores any int unchecked, including negative
     * values.
     */
    private int trying;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserLogin() {
        return userLogin;
    }

    public void setUserLogin(String userLogin) {
        this.userLogin = userLogin;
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

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getTrying() {
        return trying;
    }

    public void setTrying(int trying) {
        this.trying = trying;
    }
}
