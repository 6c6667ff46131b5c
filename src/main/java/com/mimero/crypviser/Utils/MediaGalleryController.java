/*
 * Queries the device MediaStore for external images and videos and turns each row into a
 * MediaInfo. The methods that return cursors always build a two-element list with the image cursor
 * at index 0 and the video cursor at index 1, and getMediaData depends on that order. getMediaData
 * reads both cursors to the end, so a cursor pair yields its rows only once. Every query sorts
 * newest first by date added, and the selected-folder queries also filter on bucket id.
 */
package com.mimero.crypviser.Utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class MediaGalleryController {
    public static final Uri imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    public static final Uri videoUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    /**
     * Columns are read by array position elsewhere (0 id, 1 path, 2 bucket name, 3 bucket id, 4
     * display name, 5 size, 6 date added), so reordering this array changes which column each
     * lookup reads.
     */
    private final String imageProjection[] =
            {
                    MediaStore.Images.Media._ID,
                    MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                    MediaStore.Images.Media.BUCKET_ID,
                    MediaStore.Images.Media.DISPLAY_NAME,
                    MediaStore.Images.Media.SIZE,
                    MediaStore.Images.Media.DATE_ADDED
            };
    /**
     * The video layout differs from the image one after index 4: 5 is duration, 6 is size and 7 is
     * date added, so the image indexes cannot be reused here.
     */
    private final String videoProjection[] =
            {
                    MediaStore.Video.Media._ID,
                    MediaStore.Video.Media.DATA,
                    MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
                    MediaStore.Video.Media.BUCKET_ID,
                    MediaStore.Video.Media.DISPLAY_NAME,
                    MediaStore.Video.Media.DURATION,
                    MediaStore.Video.Media.SIZE,
                    MediaStore.Video.Media.DATE_ADDED,
            };
    /**
     * Taken from the weak reference once in the constructor and then kept in this ordinary field
     * for every query.
     */
    private Context mContext;

    public MediaGalleryController(WeakReference<Context> mContextWeakReference) {
        mContext = mContextWeakReference.get();
    }

    /**
     * Unfiltered image and video cursors over the whole external store, in the index order that
     * getMediaData expects.
     */
    public ArrayList<Cursor> getMediaFolderCursorList() {
        ArrayList<Cursor> mCursors = new ArrayList<>();
        mCursors.add(getFolderImageCursor());
        mCursors.add(getFolderVideoCursor());
        return mCursors;
    }

    /**
     * In folder view, only the first row seen for each bucket id is kept, and the bucket list is
     * shared by both loops. Because images are read first, a folder that holds both kinds is
     * represented by its newest image. For example, if bucket A has an image added at time 100 and
     * a video at 200, only the image is listed. Outside folder view, each row is added.
     */
    public List<MediaInfo> getMediaData(boolean isFolderView, ArrayList<Cursor> cursors) {
        List<MediaInfo> mediaList = new ArrayList<>();
        List<String> mediaBuckets = new ArrayList<>();
        List<String> mediaImages = new ArrayList<>();
        // index 0 holds the image cursor, index 1 the video cursor
        Cursor imageCursor = cursors.get(0);
        Cursor videoCursor = cursors.get(1);
        while (imageCursor.moveToNext()) {
            MediaInfo mediaInfo = setImageData(imageCursor);
            if (isFolderView) {
                if (!mediaBuckets.contains(mediaInfo.getBucketID())) {
                    mediaList.add(mediaInfo);
                    mediaBuckets.add(mediaInfo.getBucketID());
                }
            } else {
                if (!mediaImages.contains(mediaInfo.getMediaPath())) {
                    mediaList.add(mediaInfo);
                }
            }
        }
        // Videos are read second, so in folder view they only add buckets that no image has
        // already claimed.
        while (videoCursor.moveToNext()) {
            MediaInfo mediaInfo = setVideoData(videoCursor);
            if (isFolderView) {
                if (!mediaBuckets.contains(mediaInfo.getBucketID())) {
                    mediaList.add(mediaInfo);
                    mediaBuckets.add(mediaInfo.getBucketID());
                }
            } else {
                if (!mediaImages.contains(mediaInfo.getMediaPath())) {
                    mediaList.add(mediaInfo);
                }
            }
        }
        return mediaList;
    }

    /**
     * Same two-element layout as getMediaFolderCursorList, limited to one bucket id.
     */
    public ArrayList<Cursor> getSelectedMediaCursor(String bucketID) {
        ArrayList<Cursor> mCursors = new ArrayList<>();
        mCursors.add(getSelectedAllImageCursor(bucketID));
        mCursors.add(getSelectedAllVideoCursor(bucketID));
        return mCursors;
    }

    /**
     * The bucket id is passed as a bound argument for the single "?" placeholder, not spliced into
     * the selection text.
     */
    private Cursor getSelectedAllVideoCursor(String bucketID) {
        return mContext.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                videoProjection, videoProjection[3] + " = ?",
                new String[]{String.valueOf(bucketID)},
                videoProjection[7] + " DESC");
    }

    private Cursor getSelectedAllImageCursor(String bucketId) {
        return mContext.getContentResolver().query(imageUri,
                imageProjection, imageProjection[3] + " = ?",
                new String[]{String.valueOf(bucketId)}, imageProjection[6] + " DESC");

    }

    /**
     * Opens and closes one cursor per media type and uses only its row count. For example, 3
     * images and 2 videos in the bucket give 5, and a null image cursor counts as 0.
     */
    public Integer getMediaFolderCount(String bucketId) {
        Cursor tempCursor;
        int imageCount, videoCount;
        tempCursor = getSelectedAllImageCursor(bucketId);
        imageCount = tempCursor != null ? tempCursor.getCount() : 0;
        if (tempCursor != null) tempCursor.close();
        tempCursor = getSelectedAllVideoCursor(bucketId);
        videoCount = tempCursor != null ? tempCursor.getCount() : 0;
        if (tempCursor != null) tempCursor.close();
        return tempCursor != null ? imageCount + videoCount : 0;
    }

    /**
     * With firstFile true, this returns every image, newest first. With false, it returns a single
     * item, the newest image, with mediaCount set to the total number of image rows. For example,
     * 42 images give one item with a count of 42. An empty store gives an empty list.
     */
    public ArrayList<MediaInfo> fetchAllImages(boolean firstFile) {
        ArrayList<MediaInfo> mDocMap = new ArrayList<>();
        Cursor cursor = getFolderImageCursor();
        while (cursor.moveToNext()) {
            MediaInfo mMediaObj = setImageData(cursor);
            if (!firstFile) {
                mMediaObj.setMediaCount(cursor.getCount());
                mDocMap.add(mMediaObj);
                break;
            } else {
                mDocMap.add(mMediaObj);
            }
        }
        cursor.close();
        return mDocMap;
    }

    private Cursor getFolderImageCursor() {
        return mContext.getContentResolver().query(imageUri,
                imageProjection, null, null,
                imageProjection[6] + " DESC");
    }

    public ArrayList<MediaInfo> fetchAllVideos(boolean firstFile) {
        ArrayList<MediaInfo> mDocMap = new ArrayList<>();
        Cursor cursor = getFolderVideoCursor();
        while (cursor.moveToNext()) {
            MediaInfo mMediaObj = setVideoData(cursor);
            if (!firstFile) {
                mMediaObj.setMediaCount(cursor.getCount());
                mDocMap.add(mMediaObj);
                break;
            } else {
                mDocMap.add(mMediaObj);
            }
        }
        cursor.close();
        return mDocMap;
    }

    private Cursor getFolderVideoCursor() {
        return mContext.getContentResolver().query(videoUri, videoProjection, null, null,
                videoProjection[7] + " DESC");
    }

    /**
     * Builds an image item with type 0. The duration is set to -1 to mark it as not a video, the
     * date added is kept as the raw column string, and the size is narrowed to int.
     */
    private MediaInfo setImageData(Cursor cursor) {
        String mediaName = cursor.getString(cursor.getColumnIndex(imageProjection[4]));
        String mediaBucketName = cursor.getString(cursor.getColumnIndex(imageProjection[2]));
        String mediaBucketID = cursor.getString(cursor.getColumnIndex(imageProjection[3]));
        String path = cursor.getString(cursor.getColumnIndex(imageProjection[1]));
        long fileSize = cursor.getLong(cursor.getColumnIndex(imageProjection[5]));
        String mediaCreateDate = cursor.getString(cursor.getColumnIndex(imageProjection[6]));
        long mediaID = cursor.getLong(cursor.getColumnIndexOrThrow(imageProjection[0]));
        MediaInfo mMediaObj = new MediaInfo(0, mediaBucketID, mediaBucketName, path, mediaName);
        mMediaObj.setMediaID(mediaID);
        mMediaObj.setMediaDateCreated(mediaCreateDate);
        mMediaObj.setMediaSize((int) fileSize);
        mMediaObj.setVideoDuration(-1);
        return mMediaObj;
    }

    /**
     * Builds a video item with type 1. Duration and size come from the video-only column positions
     * 5 and 6, and both are narrowed to int.
     */
    private MediaInfo setVideoData(Cursor cursor) {
        String mediaName = cursor.getString(cursor.getColumnIndex(videoProjection[4]));
        String mediaBucketName = cursor.getString(cursor.getColumnIndex(videoProjection[2]));
        String mediaBucketID = cursor.getString(cursor.getColumnIndex(videoProjection[3]));
        String path = cursor.getString(cursor.getColumnIndex(videoProjection[1]));
        long fileSize = cursor.getLong(cursor.getColumnIndexOrThrow(videoProjection[6]));
        long mediaID = cursor.getLong(cursor.getColumnIndexOrThrow(videoProjection[0]));
        long mediaDuration = cursor.getLong(cursor.getColumnIndexOrThrow(videoProjection[5]));
        String mediaCreateDate = cursor.getString(cursor.getColumnIndexOrThrow(videoProjection[7]));
        MediaInfo mMediaObj = new MediaInfo(1, mediaBucketID, mediaBucketName, path, mediaName);
        mMediaObj.setVideoDuration((int) mediaDuration);
        mMediaObj.setMediaID(mediaID);
        mMediaObj.setMediaSize((int) fileSize);
        mMediaObj.setMediaDateCreated(mediaCreateDate);
        return mMediaObj;
    }
}
