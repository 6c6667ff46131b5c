/*
 * Serializable value object that describes a media item, or a folder of media when flagged,
 * covering paths, names, type, size, date, caption, message and download details, encryption flags
 * and list positions. Nearly every field is a plain getter/setter pair. There are two exceptions:
 * the size setter also builds a human-readable size string, and the date setter turns a
 * Unix-seconds string into a formatted day. The constructor sets defaults that the getters return
 * until a setter overwrites them.
 */
package com.mimero.crypviser.model;

import com.mimero.crypviser.Utils.CVConstants;
import com.mimero.crypviser.cvcore.protobuf.structMessageProto;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MediaModel implements Serializable
{
    /**
     * Package-visible flags, read and written through isImageFolder/setImageFolder and
     * isSelected/setSelected.
     */
    boolean bIsImageFolder;
    boolean isSelected;
    private String mediaTitle;
    private String mediaBucket;
    private String folderName;
    private String mediaPath;
    private Integer mediaType;
    private String displayName;
    private String mediaDateCreated;
    /**
     * Derived from mediaSize. It is null until setMediaSize(int) is called, because the
     * constructor assigns mediaSize without deriving it.
     */
    private String mediaSizeReadable;
    /**
     * A text count kept apart from the int folderMediaCount; nothing keeps the two in agreement.
     */
    private String mediaCount;
    private String mediaCaption;
    private String messageID;
    private String correspondentId;
    private String fileDownloadUrl;
    /**
     * List positions that default to 0; they are only stored and are never checked against a list.
     */
    private int parentPos;
    private int mediaPos;
    private CVConstants.ThumbnailType thumbnailType;
    private CVConstants.MediaSource mediaSource;
    /**
     * Held by reference, so setAbcContext and getAbcContext share the caller's array.
     */
    private byte[] abcContext;

    private String fileUploadAction;
    private String fileDownloadAction;

    private boolean isEncrypted;
    private boolean isBuggyEncryption;

    private int folderMediaCount;
    private long mediaID;
    private int videoDuration;
    private int mediaSize;

    public MediaModel()
    {
        // Defaults are duration -1, size 0, no thumbnail and the IMAGE message type as its int
        // code; every other field starts as null, false or 0.
        videoDuration = -1;
        mediaSize = 0;
        thumbnailType = CVConstants.ThumbnailType.NONE;
        mediaType = structMessageProto.typeMessage.IMAGE.toInt();
    }

    public int getParentPos()
    {
        return parentPos;
    }

    public void setParentPos(int parentPos)
    {
        this.parentPos = parentPos;
    }

    public int getMediaPos()
    {
        return mediaPos;
    }

    public void setMediaPos(int mediaPos)
    {
        this.mediaPos = mediaPos;
    }

    public String getMediaBucket()
    {
        return this.mediaBucket;
    }

    public void setMediaBucket(String mediaBucket)
    {
        this.mediaBucket = mediaBucket;
    }

    public String getFolderName()
    {
        return this.folderName;
    }

    public void setFolderName(String folderName)
    {
        this.folderName = folderName;
    }

    public String getMediaCount()
    {
        return this.mediaCount;
    }

    public void setMediaCount(String mediaCount)
    {
        this.mediaCount = mediaCount;
    }

    public boolean isSelected()
    {
        return this.isSelected;
    }

    public void setSelected(boolean selected)
    {
        this.isSelected = selected;
    }

    public String getMediaPath()
    {
        return this.mediaPath;
    }

    public void setMediaPath(String mediaPath)
    {
        this.mediaPath = mediaPath;
    }

    public String getMediaTitle()
    {
        return this.mediaTitle;
    }

    public void setMediaTitle(String mediaTitle)
    {
        this.mediaTitle = mediaTitle;
    }

    public void setDisplayName(String displayName)
    {
        this.displayName = displayName;
    }

    public String getDisplayName()
    {
        return this.displayName;
    }

    public long getMediaID()
    {
        return mediaID;
    }

    public void setMediaID(long mediaID)
    {
        this.mediaID = mediaID;
    }

    public boolean isImageFolder()
    {
        return bIsImageFolder;
    }

    public void setImageFolder(boolean isImageFolder)
    {
        this.bIsImageFolder = isImageFolder;
    }

    public int getVideoDuration()
    {
        return videoDuration;
    }

    public void setVideoDuration(int videoDuration)
    {
        this.videoDuration = videoDuration;
    }

    public int getMediaSize()
    {
        return mediaSize;
    }

    public int getFolderMediaCount()
    {
        return folderMediaCount;
    }

    public void setFolderMediaCount(int algoCount)
    {
        this.folderMediaCount = algoCount;
    }

    /**
     * Private overload that rebuilds mediaSizeReadable from mediaSize in decimal units. For
     * example, 2500000 gives 2.5mb, 1500 gives 1.5kb and 999 gives 999bytes. The comparisons are
     * inclusive, so exactly 1000000 gives 1.0mb and exactly 1000 gives 1.0kb; negative sizes fall
     * through to the bytes branch.
     */
    private void setMediaSize()
    {
        if (this.mediaSize >= 1000000)
            this.mediaSizeReadable = this.mediaSize/1000000.0 + "mb";
        else if (this.mediaSize >= 1000)
            this.mediaSizeReadable = this.mediaSize/1000.0 + "kb";
        else
            this.mediaSizeReadable = this.mediaSize + "bytes";
    }

    public String getMediaSizeReadable()
    {
        return mediaSizeReadable;
    }

    public void setMediaSize(int mediaSize)
    {
        this.mediaSize = mediaSize;
        // Keeps the readable string in step with the new size; without this call the string would
        // be stale, or null.
        setMediaSize();
    }

    /**
     * Returns the dd.MM.yyyy string built by the setter, not the raw timestamp, or null if the
     * setter never received a non-empty value.
     */
    public String getMediaDateCreated()
    {
        return mediaDateCreated;
    }

    public void setMediaDateCreated(String mediaDateCreated)
    {
        // Null or empty input is ignored and the previous value is kept.
        if (mediaDateCreated != null && mediaDateCreated.length() > 0)
        {
            // The input is Unix seconds as decimal text, scaled here to milliseconds; a
            // non-numeric string throws NumberFormatException out of this setter.
            long unixMillis = Long.valueOf(mediaDateCreated)*1000L;
            // Uses the default time zone, so the same input can give different days on different
            // devices; 86400 seconds becomes 02.01.1970 under UTC.
            SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
            Date date = new Date(unixMillis);
            this.mediaDateCreated = sdf.format(date);
        }
    }

    /**
     * Get the given media type...
     */
    public Integer getMediaType()
    {
        return mediaType;
    }

    /**
     * Set the given media type.
     */
    public void setMediaType(Integer messageType)
    {
        this.mediaType = messageType;
    }

    /**
     * Set the given thumbnail type
     */
    public void setThumbnailType(CVConstants.ThumbnailType type)
    {
        this.thumbnailType = type;
    }

    /**
     * Get the given thumbnail type
     */
    public CVConstants.ThumbnailType getThumbnailType()
    {
        return thumbnailType;
    }

    public void setFileUploadAction(String fileUploadAction)
    {
        this.fileUploadAction = fileUploadAction;
    }

    public void setFileDownloadAction(String fileDownloadAction)
    {
        this.fileDownloadAction = fileDownloadAction;
    }

    public String getFileUploadAction()
    {
        return fileUploadAction;
    }

    public String getFileDownloadAction()
    {
        return fileDownloadAction;
    }

    public String getMediaCaption()
    {
        return mediaCaption;
    }

    public void setMediaCaption(String mediaCaption)
    {
        this.mediaCaption = mediaCaption;
    }

    public void setMessageID(String messageID)
    {
        this.messageID = messageID;
    }

    public String getMessageID()
    {
        return messageID;
    }

    public void setCorrespondentId(String correspondentId)
    {
        this.correspondentId = correspondentId;
    }

    public String getCorrespondentId()
    {
        return correspondentId;
    }

    public void setFileDownloadUrl(String fileDownloadUrl)
    {
        this.fileDownloadUrl = fileDownloadUrl;
    }

    public String getFileDownloadUrl()
    {
        return fileDownloadUrl;
    }

    public void setMediaSource(CVConstants.MediaSource source)
    {
        this.mediaSource = source;
    }

    public CVConstants.MediaSource getMediaSource()
    {
        return mediaSource;
    }

    public void setAbcContext(byte[] abcContext)
    {
        this.abcContext = abcContext;
    }

    public byte[] getAbcContext()
    {
        return abcContext;
    }

    public boolean isEncrypted()
    {
        return isEncrypted;
    }

    /**
     * Only stored here; nothing in this class reads it or the flag below.
     */
    public void setEncrypted(boolean isEncrypted)
    {
        this.isEncrypted = isEncrypted;
    }

    public boolean isBuggyEncryption()
    {
        return isBuggyEncryption;
    }

    public void setBuggyEncryption(boolean isBuggyEncryption)
    {
        this.isBuggyEncryption = isBuggyEncryption;
    }
}
