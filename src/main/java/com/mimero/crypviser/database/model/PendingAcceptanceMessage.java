package com.mimero.crypviser.database.model;

/**
 * Row model for one entry of the "pending_acceptance_message" table: a message body kept under its
 * message id for an account.
 */
public class PendingAcceptanceMessage {
    private String messageID;
    private String account;
    private String messageBody;

    public String getMessageID() {
        return messageID;
    }

    public void setMessageID(String messageID) {
        this.messageID = messageID;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getMessageBody() {
        return messageBody;
    }

    public void setMessageBody(String messageBody) {
        this.messageBody = messageBody;
    }
}
