/*
 * Describes one file download as mutable fields: the same id, filePath, intentAction, messageID,
 * correspondentID and mediaType fields that the upload DAO stores for an UploadFileInfo, plus a
 * taskID.
 */
package com.mimero.crypviser.database.model;

public class DownloadFileInfo {

    private String id;
    /**
     * The only field that the upload records written by CVUploadFileInfoDao do not have.
     */
    private String taskID;
    private String filePath;
    private String intentAction;
    private String messageID;
    private String correspondentID;
    /**
     * Declared as Integer, not int, so it can be null; unboxing it into an int while it is null
     * throws a NullPointerException.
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

    public void setTaskID(String taskID) {
        this.taskID = taskID;
    }

    public String getTaskID() {
        return taskID;
    }

    public void setMediaType(Integer mediaType) {
        this.mediaType = mediaType;
    }

    public Integer getMediaType() {
        return mediaType;
    }
}
