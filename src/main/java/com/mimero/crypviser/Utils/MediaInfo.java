/*
 * Holds the fields of one image, video or document row as a plain value object that can go through
 * Java serialization. The gallery controller fills it through the bucket-aware constructor. The
 * list controller uses the path, id and duration constructor and then sets the type, size, date
 * and names afterwards.
 */
package com.mimero.crypviser.Utils;

import java.io.Serializable;

public class MediaInfo implements Serializable {
    /**
     * Most strings default to empty, but mediaBucket and bucketID stay null unless the
     * five-argument constructor sets them.
     */
    private String mediaBucket, _mediaPath = "", _mediaTitle = "", _displayName = "", _mimeType = "", mediaDateCreated = "", bucketID;
    private long _mediaID = -1;
    /**
     * The -1 defaults mean not set. The controllers use a type of 0 for images and 1 for videos,
     * and a duration of -1 for images and 0 for documents.
     */
    private int _videoDuration = -1, mediaType = -1, mediaSize = 0, mediaCount = 0;

    /**
     * Leaves mediaType at -1 and both bucket fields null, so callers must set the type themselves.
     */
    public MediaInfo(String _mediaPath, long _mediaID, int _videoDuration) {
        this._mediaPath = _mediaPath;
        this._mediaID = _mediaID;
        this._videoDuration = _videoDuration;
    }

    /**
     * The mediaName argument becomes the display name, and the title stays empty.
     */
    public MediaInfo(int mediaType, String bucketID, String mediaBucket, String mediaPath, String mediaName) {
        this.mediaType = mediaType;
        this.bucketID = bucketID;
        this.mediaBucket = mediaBucket;
        _mediaPath = mediaPath;
        this._displayName = mediaName;
    }

    public String getMediaPath() {
        return _mediaPath;
    }

    public long getMediaID() {
        return _mediaID;
    }

    public int getVideoDuration() {
        return _videoDuration;
    }

    public void setMediaTitle(String _mediaTitle) {
        this._mediaTitle = _mediaTitle;
    }

    public String getMediaTitle() {
        return _mediaTitle;
    }

    public void setDisplayName(String _displayName) {
        this._displayName = _displayName;
    }

    public String getDisplayName() {
        return _displayName;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public int getMediaType() {
        return mediaType;
    }


    public void setMimeType(String _mimeType) {
        this._mimeType = _mimeType;
    }

    public String getMimeType() {
        return _mimeType;
    }

    public int getMediaSize() {
        return mediaSize;
    }

    public void setMediaSize(int mediaSize) {
        this.mediaSize = mediaSize;
    }

    public String getMediaDateCreated() {
        return mediaDateCreated;
    }

    public void setMediaDateCreated(String mediaDateCreated) {
        this.mediaDateCreated = mediaDateCreated;
    }

    public String getBucketID() {
        return bucketID;
    }

    public String getMediaBucket() {
        return mediaBucket;
    }

    public void setMediaID(long mMediaID) {
        _mediaID = mMediaID;
    }

    public void setVideoDuration(int mVideoDuration) {
        _videoDuration = mVideoDuration;
    }

    public int getMediaCount() {
        return mediaCount;
    }

    public void setMediaCount(int mediaCount) {
        this.mediaCount = mediaCount;
    }
}
