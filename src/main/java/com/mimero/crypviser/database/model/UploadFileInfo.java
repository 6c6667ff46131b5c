/*
 * Carries the details of one file upload as a mutable record with no constructor logic: ids
 * linking it to a message and a correspondent, the local file path, an intent action and a media
 * type. Every field starts null and changes only through its setter.
 */
package com.mimero.crypviser.database.model;

public class UploadFileInfo {
    private String id;
    private String messageID;
    private String correspondentID;
    private String filePath;
    private String intentAction;
    /**
     * This is a boxed Integer, so an unset media type reads back as null, and unboxing it to int
     * would throw.
     */
    private Integer mediaType;

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setIntentAction(String intentAction) {
        this.intentAction = intentAction;
    }

    public String getIntentAction() {
        return intentAction;
    }

    public void setMessageID(String messageID) {
        this.messageID = messageID;
    }

    public String getMessageID() {
        return messageID;
    }

    public void setCorrespondentID(String correspondentID) {
        this.correspondentID = correspondentID;
    }

    public String getCorrespondentID() {
        return correspondentID;
    }

    public void setMediaType(Integer mediaType) {
        this.mediaType = mediaType;
    }

    public Integer getMediaType() {
        return mediaType;
    }
}
