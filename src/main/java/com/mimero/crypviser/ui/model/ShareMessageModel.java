/*
 * Serializable carrier for content being shared as a message. It holds a sharing type plus one of
 * these: text with correspondent and message ids, a single Uri, a list of Uris, or file details
 * such as path, size, thumbnail type and duration. Each constructor fills one of these
 * combinations and leaves the other fields at null or zero. android.net.Uri is not Serializable,
 * so the Uri fields are transient and writeObject/readObject store them as strings, which must be
 * written and read in the same order.
 */
package com.mimero.crypviser.ui.model;

import android.net.Uri;

import com.mimero.crypviser.Utils.CVConstants;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

public class ShareMessageModel implements Serializable {
    private int sharingType;
    /**
     * Transient fields are skipped by defaultWriteObject and are carried as strings by writeObject
     * instead.
     */
    private transient Uri fileUri;
    transient ArrayList<Uri> fileUris;
    private int mediaType;
    private String text;
    private String fileName;
    private String filePath;
    private int mediaSize;
    private CVConstants.ThumbnailType thumbnailType;
    private String encryptionScheme;
    private String msgId;
    private String correspondentId;
    private int fileDuration;

    /**
     * Text form that carries the correspondent and message ids; every file field stays null or
     * zero.
     */
    public ShareMessageModel(String correspondentId, String msgId, int sharingType, String text, String encryptionScheme) {
        super();
        this.sharingType = sharingType;
        this.text = text;
        this.encryptionScheme = encryptionScheme;
        this.msgId = msgId;
        this.correspondentId = correspondentId;
    }

    public ShareMessageModel(int sharingType, Uri fileUri) {
        super();
        this.sharingType = sharingType;
        this.fileUri = fileUri;
    }

    public ShareMessageModel(int sharingType, int mediaType, String text, String fileName, String filePath, int mediaSize,
                             CVConstants.ThumbnailType thumbnailType, String encryptionScheme, int fileDuration) {
        super();
        this.sharingType = sharingType;
        this.mediaType = mediaType;
        this.text = text;
        this.fileName = fileName;
        this.filePath = filePath;
        this.mediaSize = mediaSize;
        this.thumbnailType = thumbnailType;
        this.encryptionScheme = encryptionScheme;
        this.fileDuration = fileDuration;
    }

    public ShareMessageModel(int sharingType, ArrayList<Uri> fileUris) {
        super();
        this.sharingType = sharingType;
        this.fileUris = fileUris;
    }

    /**
     * mediaType is unboxed into the int field, so passing null throws NullPointerException.
     */
    public ShareMessageModel(int sharingType, Integer mediaType, String text, String filePath) {
        super();
        this.sharingType = sharingType;
        this.mediaType = mediaType;
        this.text = text;
        this.filePath = filePath;
    }

    public int getSharingType() {
        return sharingType;
    }

    public int getMediaType() {
        return mediaType;
    }

    public String getText() {
        return text;
    }

    public String getFileName() {
        return fileName;
    }

    public int getMediaSize() {
        return mediaSize;
    }

    public CVConstants.ThumbnailType getThumbnailType() {
        return thumbnailType;
    }

    public String getFilePath() {
        return filePath;
    }

    public ArrayList<Uri> getFileUris() {
        return fileUris;
    }

    public String getEncryptionScheme() {
        return encryptionScheme;
    }

    public String getMsgId() {
        return msgId;
    }

    public String getCorrespondentId() {
        return correspondentId;
    }

    public int getFileDuration() {
        return fileDuration;
    }

    /**
     * Writes the default fields first, then fileUri as one String or null, then fileUris as an
     * ArrayList of Strings. A null list stays null and null entries stay null; for example, two
     * Uris followed by a null become a three-element list whose last entry is null.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        out.writeObject(fileUri != null ? fileUri.toString() : null);
        ArrayList<String> uris = null;
        if (fileUris != null) {
            uris = new ArrayList<>();
            for (Uri u : fileUris) {
                uris.add(u != null ? u.toString() : null);
            }
        }
        out.writeObject(uris);
    }

    @SuppressWarnings("unchecked")
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        String uri = (String) in.readObject();
        fileUri = uri != null ? Uri.parse(uri) : null;
        ArrayList<String> uris = (ArrayList<String>) in.readObject();
        if (uris != null) {
            fileUris = new ArrayList<>();
            for (String s : uris) {
                fileUris.add(s != null ? Uri.parse(s) : null);
            }
        }
    }
}
