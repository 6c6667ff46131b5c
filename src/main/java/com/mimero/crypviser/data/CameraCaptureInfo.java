/*
 * Holder for a captured file's path, caption text and type string, all set once by the constructor
 * with no setters to change them.
 */
package com.mimero.crypviser.data;

public class CameraCaptureInfo {
    private String filePath;
    private String captionMessage;
    private String type;

    public CameraCaptureInfo(String filePath, String captionMessage, String type) {
        this.filePath = filePath;
        this.captionMessage = captionMessage;
        this.type = type;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getCaptionMessage() {
        return captionMessage;
    }

    public String getType() {
        return type;
    }
}
