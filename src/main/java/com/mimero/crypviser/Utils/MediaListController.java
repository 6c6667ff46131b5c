/*
 * Lists images, videos and common office and text documents from the external MediaStore as flat
 * MediaInfo lists, newest first. Each fetch method runs one query, looks up its column indexes
 * once, walks the cursor and skips rows larger than _fileMaxSize. It closes the cursor in a
 * finally block, so the cursor is released even if a column lookup throws. Items are built with
 * the path, id and duration constructor, so their bucket fields stay null. Images get type 0,
 * videos type 1, and documents keep the default of -1.
 */
package com.mimero.crypviser.Utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.util.ArrayList;
import java.util.List;

public class MediaListController {
    private Uri _uriVideos = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    private Uri _uriImages = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    private ContentResolver _contentResolver = null;
    private List<String> fileList = new ArrayList<>();
    /**
     * Sizes above this limit are skipped. With the default of Integer.MAX_VALUE, every size that
     * survives the check fits the later cast to int.
     */
    private int _fileMaxSize = Integer.MAX_VALUE;

    /**
     * Only the resolver is kept, not the Context itself.
     */
    public MediaListController(Context pContext) {
        _contentResolver = pContext.getContentResolver();
    }

    // returns list of image MediaInfo
    public ArrayList<MediaInfo> fetchAllImages() {
        ArrayList<MediaInfo> mImageList = new ArrayList<>();
        final String[] columns = {MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID, MediaStore.Images.Media.SIZE, MediaStore.Images.Media.DATE_ADDED, MediaStore.Images.Media.DISPLAY_NAME};
        final String orderBy = MediaStore.Images.Media.DATE_ADDED + " DESC";
        //Stores all the images from the gallery in Cursor
        Cursor cursor = _contentResolver.query(_uriImages, columns, null, null, orderBy);
        try {
        // getColumnIndexOrThrow throws IllegalArgumentException for a missing column, and the
        // finally block below still closes the cursor in that case.
        int dataIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        int imgIDIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
        int imgSizeIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE);
        int imgDateAdded = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_ADDED);
        int imgDisplayName = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME);
        //Cursor moving to next position.
        while (cursor.moveToNext()) {
            //Reading properties of images
            long imgSize = cursor.getLong(imgSizeIndex);
            // Oversized rows are dropped before any other column is read.
            if (imgSize > _fileMaxSize) {
                continue;
            }

            String path = cursor.getString(dataIndex);
            long imageId = cursor.getLong(imgIDIndex);
            String imgDateCreated = cursor.getString(imgDateAdded);
            String displayName = cursor.getString(imgDisplayName);
            // A duration of -1 marks this item as an image, matching the gallery controller's
            // image items.
            MediaInfo mImgObj = new MediaInfo(path, imageId, -1);
            mImgObj.setMediaType(0);
            mImgObj.setMediaSize((int) imgSize);
            mImgObj.setMediaDateCreated(imgDateCreated);
            mImgObj.setDisplayName(displayName);
            //adding objects to the list.
            mImageList.add(mImgObj);
        }
        } finally {
            cursor.close();
        }
        return mImageList;
    }

    // returns list of video MediaInfo
    public ArrayList<MediaInfo> fetchAllVideos() {
        ArrayList<MediaInfo> mVideoList = new ArrayList<MediaInfo>();
        final String[] columns = {MediaStore.Video.Media.DATA, MediaStore.Video.Media._ID, MediaStore.Video.Media.DURATION, MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DATE_ADDED, MediaStore.Video.Media.DISPLAY_NAME};
        // The Images constant names the same date-added column as the video one, because both come
        // from the shared media columns.
        final String orderBy = MediaStore.Images.Media.DATE_ADDED + " DESC";
        //Stores all the videos from the gallery in Cursor
        Cursor cursor = _contentResolver.query(_uriVideos, columns, null, null, orderBy);
        try {
        int dataIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
        int videoIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID);
        int durationIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION);
        int videoSizeIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE);
        int videoDataAdded = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_ADDED);
        int videoDisplayName = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME);
        //Cursor moving to next position.
        while (cursor.moveToNext()) {
            //Reading properties of videos
            long videoSize = cursor.getLong(videoSizeIndex);
            if (videoSize > _fileMaxSize) {
                continue;
            }
            String path = cursor.getString(dataIndex);
            long videoId = cursor.getLong(videoIndex);
            // The duration column is read as a long and narrowed to int for MediaInfo.
            long duration = cursor.getLong(durationIndex);
            String videoDataCreated = cursor.getString(videoDataAdded);
            String displayName = cursor.getString(videoDisplayName);
            MediaInfo mVideoObj = new MediaInfo(path, videoId, (int) duration);
            mVideoObj.setMediaType(1);
            mVideoObj.setMediaSize((int) videoSize);
            mVideoObj.setMediaDateCreated(videoDataCreated);
            mVideoObj.setDisplayName(displayName);
            //adding objects to the list.
            mVideoList.add(mVideoObj);
        }
        } finally {
            cursor.close();
        }
        return mVideoList;
    }


    // returns list of document MediaInfo
    public ArrayList< MediaInfo > fetchAllDocs() {
        ArrayList< MediaInfo > mDocList = new ArrayList< MediaInfo >();
        // The Files table for the external volume covers every file type, so the mime-type filter
        // below is what narrows the result to documents.
        Uri uri = MediaStore.Files.getContentUri("external");
        final String[] columns = { MediaStore.Files.FileColumns.DATA,
                MediaStore.Files.FileColumns._ID,
                MediaStore.Files.FileColumns.TITLE,
                MediaStore.Files.FileColumns.DISPLAY_NAME,
                MediaStore.Files.FileColumns.MIME_TYPE,
                MediaStore.Files.FileColumns.SIZE,
                MediaStore.Files.FileColumns.DATE_ADDED,
                MediaStore.Files.FileColumns.DISPLAY_NAME};
        final String orderBy = MediaStore.Files.FileColumns.DATE_ADDED + " DESC";
        // These eight values bind in order to the eight "?" placeholders in the selection, so
        // adding an extension also requires adding another "mime_type=?" clause.
        final String[] docsRequired = {MimeTypeMap.getSingleton().getMimeTypeFromExtension("pdf"),
                MimeTypeMap.getSingleton().getMimeTypeFromExtension("doc"),
                MimeTypeMap.getSingleton().getMimeTypeFromExtension("txt"),
                MimeTypeMap.getSingleton().getMimeTypeFromExtension("docx"),
                MimeTypeMap.getSingleton().getMimeTypeFromExtension("ppt"),
                MimeTypeMap.getSingleton().getMimeTypeFromExtension("pptx"),
                MimeTypeMap.getSingleton().getMimeTypeFromExtension("xls"),
                MimeTypeMap.getSingleton().getMimeTypeFromExtension("xlsx")};
        //Stores all the documents from the smartPhone to the Cursor
        Cursor cursor = _contentResolver.query(uri, columns, "mime_type=? OR mime_type=? OR mime_type=? OR mime_type=? OR mime_type=? OR mime_type=? OR mime_type=? OR mime_type=?", docsRequired, orderBy);
        try {
        int dataIndex = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA);
        int docIDIndex = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID);
        int titleColumnIndex = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.TITLE);
        int docMimeTypeIndex = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.MIME_TYPE);
        int docSizeIndex = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.SIZE);
        int docDateAddedIndex = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATE_ADDED);
        int docDisplayName = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DISPLAY_NAME);

        //Cursor moving to the next position.
        while (cursor.moveToNext()) {
            //Reading various properties of document files
            long docSize = cursor.getLong(docSizeIndex);

            if (docSize > _fileMaxSize) {
                continue;
            }
            String absolutePathOfDocFile = cursor.getString(dataIndex);
            long docID = cursor.getLong(docIDIndex);
            String title = cursor.getString(titleColumnIndex);
            String mimeTypeOfDoc = cursor.getString(docMimeTypeIndex);
            String docDateCreated = cursor.getString(docDateAddedIndex);
            String displayName = cursor.getString(docDisplayName);
            // A duration of 0 marks a document here, and its type stays -1 because setMediaType is
            // never called.
            MediaInfo doc = new MediaInfo(absolutePathOfDocFile, docID, 0);
            doc.setMediaTitle(title);
            doc.setDisplayName(displayName);
            doc.setMimeType(mimeTypeOfDoc);
            doc.setMediaSize((int) docSize);
            doc.setMediaDateCreated(docDateCreated);
            mDocList.add(doc);
        }
        } finally {
            cursor.close();
        }
        return mDocList;
    }
}
