package com.mimero.crypviser.database.model;

/**
 * Row model for an encoded message that could not be sent, kept in "sending_fail_message" until
 * it is sent again.
 */
public class SendingFailMessage {
    private String id;
    private String toUser;
    private String encodedMessage;
    private long timestamp;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getToUser() {
        return toUser;
    }

    public void setToUser(String toUser) {
        this.toUser = toUser;
    }

    public String getEncodedMessage() {
        return encodedMessage;
    }

    public void setEncodedMessage(String encodedMessage) {
        this.encodedMessage = encodedMessage;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
