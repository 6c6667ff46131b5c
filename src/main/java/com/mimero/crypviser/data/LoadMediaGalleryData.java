/*
 * Builds a sectioned media gallery: an all-media section of images and videos, an all-videos
 * section, then one section per media folder. loadData starts a background run only while none is
 * active, tracked by the volatile isInProgress flag, and that run fills the working list
 * allMediaDataList through MediaGalleryController. A copy is handed to the main thread only on a
 * first-time load or after setMediaFileChange(true). The main thread then refills the published
 * list in place and posts an AllMediaGalleryDataList event on EventBus. The published list is only
 * changed on the main thread.
 */
package com.mimero.crypviser.data;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;

import com.mimero.crypviser.R;
import com.mimero.crypviser.Utils.CVConstants;
import com.mimero.crypviser.Utils.MediaGalleryController;
import com.mimero.crypviser.Utils.MediaInfo;
import com.mimero.crypviser.cvcore.protobuf.structMessageProto;
import com.mimero.crypviser.model.MediaModel;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

public class LoadMediaGalleryData {
    private static LoadMediaGalleryData loadMediaGalleryData;
    /**
     * Held weakly, so a Context passed to loadData is not kept from being collected; each section
     * builder calls get() on it, so it must still be live during a run.
     */
    private WeakReference<Context> context;
    /**
     * Set by callers when device media changed; the next run that publishes resets it to false.
     */
    private boolean isMediaFileChange = false;
    private volatile boolean isInProgress = false;
    /**
     * True once a run started with isFirstTime has finished, whether or not its section builders
     * succeeded.
     */
    private boolean isDataFetched = false;
    private boolean isFirstTime;
    /**
     * Published list that callers read; it is refilled, on the main thread, only when a load publishes.
     */
    private static ArrayList<MediaGalleryModel> allMediaGalleryDataList = new ArrayList<>();

    private LoadMediaGalleryData() {
    }

    /**
     * Working list filled by the background thread; it is created in getInstance, so the instance
     * must be obtained before any run.
     */
    private static ArrayList<MediaGalleryModel> allMediaDataList;

    public static synchronized LoadMediaGalleryData getInstance() {
        if (loadMediaGalleryData == null) {
            loadMediaGalleryData = new LoadMediaGalleryData();
            allMediaDataList = new ArrayList<>();
        }
        return loadMediaGalleryData;
    }

    public boolean isInProgress() {
        return isInProgress;
    }

    /**
     * Returns false and does nothing while a run is active; the Context and isFirstTime of that
     * request are dropped, not queued.
     */
    public boolean loadData(Context context, boolean isFirstTime) {
        if (!isInProgress) {
            this.context = new WeakReference<>(context);
            isInProgress = true;
            this.isFirstTime = isFirstTime;
            new Thread(new LoadGalleryDataAsync()).start();
            return true;
        }
        return false;
    }

    class LoadGalleryDataAsync implements Runnable {
        private MediaGalleryController controller;

        LoadGalleryDataAsync() {
            // The controller is created on the caller's thread when loadData constructs this
            // runnable, using the weak reference just stored.
            controller = new MediaGalleryController(context);
        }

        @Override
        public void run() {
            // Each run starts from an empty working list, and the builders append in fixed order,
            // so all media is index 0 and all videos index 1 when both succeed.
            allMediaDataList.clear();
            try {
                setAllMediaFolderData(controller);

                setAllVideoFolderData(controller);

                setOtherFolderData(controller);
            } catch (Exception e) {
                Timber.v("Unable to load data ");
            }

            if (isMediaFileChange || isFirstTime) {
                // A snapshot is posted, so the next run can clear allMediaDataList without
                // changing what the main thread copies in.
                ArrayList<MediaGalleryModel> loadedList = new ArrayList<>(allMediaDataList);
                isMediaFileChange = false;
                // MediaFolderAdapter holds this list itself, so it is refilled in place, on the
                // main thread that reads it.
                new Handler(Looper.getMainLooper()).post(() -> {
                    allMediaGalleryDataList.clear();
                    allMediaGalleryDataList.addAll(loadedList);
                    EventBus.getDefault().post(new AllMediaGalleryDataList());
                });
            }

            // Cleared once the publish is queued, so loadData can start another run.
            isInProgress = false;
            if (isFirstTime) {
                isDataFetched = true;
            }
        }
    }

    /**
     * Builds the all-media section. Its count sums per-folder counts from the false fetches, while
     * its items come from the true fetches, so the count is not derived from the item list.
     * Example: image folders of 10 and 5 plus one video folder of 3 give a count of 18.
     */
    private void setAllMediaFolderData(MediaGalleryController controller) {
        ArrayList<MediaInfo> allImageFolders = controller.fetchAllImages(false);
        ArrayList<MediaInfo> allVideoFolders = controller.fetchAllVideos(false);
        MediaGalleryModel allMediaHeaderTitle = new MediaGalleryModel();
        allMediaHeaderTitle.setHeaderTitle(context.get().getString(R.string.all_media));
        int count = 0;
        for (int i = 0; i < allImageFolders.size(); i++) {
            count += allImageFolders.get(i).getMediaCount();
        }
        for (int i = 0; i < allVideoFolders.size(); i++) {
            count += allVideoFolders.get(i).getMediaCount();
        }
        allMediaHeaderTitle.setMediaCount(count);

        ArrayList<MediaInfo> allImagesToShow = controller.fetchAllImages(true);
        MediaModel imagesMediaModel;
        ArrayList<MediaModel> allModelForAllMediaFolder = new ArrayList<>();
        for (MediaInfo mediaInfo : allImagesToShow) {
            imagesMediaModel = new MediaModel();
            imagesMediaModel.setFolderName(context.get().getString(R.string.Images));
            // A path containing .gif anywhere, not only as its extension, is typed IMAGEGIF; every
            // other image is IMAGE.
            if (mediaInfo.getMediaPath().contains(".gif"))
                imagesMediaModel.setMediaType(structMessageProto.typeMessage.IMAGEGIF.toInt());
            else
                imagesMediaModel.setMediaType(structMessageProto.typeMessage.IMAGE.toInt());
            imagesMediaModel.setThumbnailType(CVConstants.ThumbnailType.IMAGE);

            setMediaModel(imagesMediaModel, mediaInfo);
            allModelForAllMediaFolder.add(imagesMediaModel);
        }

        ArrayList<MediaInfo> allVideosToShow = controller.fetchAllVideos(true);
        MediaModel videoMediaModel;
        for (MediaInfo mediaInfo : allVideosToShow) {
            videoMediaModel = new MediaModel();
            videoMediaModel.setFolderName(context.get().getString(R.string.Videos));
            videoMediaModel.setMediaType(structMessageProto.typeMessage.VIDEO.toInt());
            videoMediaModel.setThumbnailType(CVConstants.ThumbnailType.VIDEO);

            setMediaModel(videoMediaModel, mediaInfo);
            allModelForAllMediaFolder.add(videoMediaModel);
        }
        allMediaHeaderTitle.setAllItemsInSection(allModelForAllMediaFolder);
        allMediaDataList.add(allMediaHeaderTitle);
    }

    /**
     * Copies the shared fields from a MediaInfo and clears selection; callers set folder name,
     * media type and thumbnail type themselves.
     */
    private void setMediaModel(MediaModel mediaModel, MediaInfo mediaInfo) {
        mediaModel.setVideoDuration(mediaInfo.getVideoDuration());
        mediaModel.setSelected(false);
        mediaModel.setMediaPath(mediaInfo.getMediaPath());
        mediaModel.setMediaTitle(mediaInfo.getMediaTitle());
        mediaModel.setDisplayName(mediaInfo.getDisplayName());
        mediaModel.setMediaID(mediaInfo.getMediaID());
        mediaModel.setMediaSize(mediaInfo.getMediaSize());
        mediaModel.setMediaDateCreated(mediaInfo.getMediaDateCreated());
    }

    /**
     * Same pattern as the all-media section but for videos only; the count builds up through the
     * model's own getter and setter, starting from the int default of 0.
     */
    private void setAllVideoFolderData(MediaGalleryController controller) {
        MediaGalleryModel allVideoHeaderTitle = new MediaGalleryModel();
        allVideoHeaderTitle.setHeaderTitle(context.get().getString(R.string.all_video));
        ArrayList<MediaInfo> allVideoFolders = controller.fetchAllVideos(false);
        for (int i = 0; i < allVideoFolders.size(); i++) {
            allVideoHeaderTitle.setMediaCount(allVideoHeaderTitle.getMediaCount() + allVideoFolders.get(i).getMediaCount());
        }

        ArrayList<MediaInfo> allVideosToShow = controller.fetchAllVideos(true);
        MediaModel videoMediaModel;
        ArrayList<MediaModel> allModelForAllVideoFolder = new ArrayList<>();
        for (MediaInfo mediaInfo : allVideosToShow) {
            videoMediaModel = new MediaModel();
            videoMediaModel.setFolderName(context.get().getString(R.string.Videos));
            videoMediaModel.setMediaType(structMessageProto.typeMessage.VIDEO.toInt());
            videoMediaModel.setThumbnailType(CVConstants.ThumbnailType.VIDEO);

            setMediaModel(videoMediaModel, mediaInfo);
            allModelForAllVideoFolder.add(videoMediaModel);
        }
        allVideoHeaderTitle.setAllItemsInSection(allModelForAllVideoFolder);

        allMediaDataList.add(allVideoHeaderTitle);
    }

    private void setOtherFolderData(MediaGalleryController controller) {
        // Folder cursors are read into MediaInfo entries and closed before the loop opens new
        // ones; each entry becomes one section titled by its bucket name.
        ArrayList<Cursor> cursor = controller.getMediaFolderCursorList();
        List<MediaInfo> mediaInfoList = controller.getMediaData(true, cursor);
        for (Cursor c : cursor)
            c.close();
        MediaGalleryModel mediaGalleryModel;
        MediaModel otherModel;
        ArrayList<MediaModel> mediaModelArrayList;
        for (MediaInfo mediaInfo : mediaInfoList) {
            mediaGalleryModel = new MediaGalleryModel();
            mediaGalleryModel.setHeaderTitle(mediaInfo.getMediaBucket());
            String mediaFolderID = mediaInfo.getBucketID();
            // The section count comes from a separate count query keyed by bucket ID, not from the
            // items loaded below.
            mediaGalleryModel.setMediaCount(controller.getMediaFolderCount(mediaFolderID));

            ArrayList<Cursor> selectedCursor = controller.getSelectedMediaCursor(mediaFolderID);
            List<MediaInfo> imageInfoList = controller.getMediaData(false, selectedCursor);
            for (Cursor c : selectedCursor)
                c.close();

            mediaModelArrayList = new ArrayList<>();
            for (MediaInfo info : imageInfoList) {
                // Media type 0 is handled as an image; any other value is handled as a video.
                if (info.getMediaType() == 0) {
                    otherModel = new MediaModel();
                    otherModel.setFolderName(context.get().getString(R.string.Images));
                    if (info.getMediaPath().contains(".gif"))
                        otherModel.setMediaType(structMessageProto.typeMessage.IMAGEGIF.toInt());
                    else
                        otherModel.setMediaType(structMessageProto.typeMessage.IMAGE.toInt());
                    otherModel.setThumbnailType(CVConstants.ThumbnailType.IMAGE);
                } else {
                    otherModel = new MediaModel();
                    otherModel.setFolderName(context.get().getString(R.string.Videos));
                    otherModel.setMediaType(structMessageProto.typeMessage.VIDEO.toInt());
                    otherModel.setThumbnailType(CVConstants.ThumbnailType.VIDEO);
                }
                setMediaModel(otherModel, info);
                mediaModelArrayList.add(otherModel);
            }
            mediaGalleryModel.setAllItemsInSection(mediaModelArrayList);
            allMediaDataList.add(mediaGalleryModel);
        }
    }

    /**
     * Returns the live published list, not a copy; it changes in place whenever a load publishes.
     */
    public ArrayList<MediaGalleryModel> getAllMediaDataList() {
        return allMediaGalleryDataList;
    }

    public void setMediaFileChange(boolean mediaFileChange) {
        isMediaFileChange = mediaFileChange;
    }

    /**
     * True when there are no sections or when every section's item list is empty.
     */
    public boolean isListEmpty() {
        boolean isEmptyList = true;
        for (int i = 0; i < allMediaGalleryDataList.size(); i++) {
            if (allMediaGalleryDataList.get(i).getAllItemsInSection().size() > 0) {
                isEmptyList = false;
                break;
            }
        }
        return isEmptyList;
    }

    /**
     * Marker event posted after the published list is refilled; it carries no data, so receivers
     * read the list through getAllMediaDataList.
     */
    public class AllMediaGalleryDataList {

    }

    public boolean isDataFetched() {
        return isDataFetched;
    }
}
