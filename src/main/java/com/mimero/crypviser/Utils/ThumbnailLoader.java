/*
 * Loads thumbnails into ImageViews on a pool of five threads, then posts each result to the thread
 * that created the loader. Each request sets an AsyncDrawable placeholder on the view that points
 * weakly at its worker task, so the view's current drawable shows which task owns it. When a view
 * is asked for a different ID, its old task is cancelled. A finished task sets its bitmap only if
 * it is still uncancelled and still owns the view. Images and videos come from MediaStore
 * thumbnails, and other types use bundled icons.
 */
package com.mimero.crypviser.Utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.mimero.crypviser.cvcore.R;

import java.lang.ref.WeakReference;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class ThumbnailLoader {
    public static final String TAG = "ThumbnailLoader";
    /**
     * Used as both core and maximum size, so the pool stays at five threads; the queue is
     * unbounded, so extra requests wait.
     */
    private static final int NUMBER_OF_THREADS_IN_POOL = 5;
    private PausableThreadPoolExecutor _executorService;
    /**
     * A Handler built with no argument binds to the constructing thread's Looper, so the loader
     * must be created on a Looper thread (normally the UI thread) for the view updates to run
     * there.
     */
    private Handler _uIHandler = new Handler();
    private Context _ctxAppContext = null;
    private Resources _resources = null;
    /**
     * Placeholder used when loadThumbnail gets no default bitmap; it stays null until initLoader
     * is called.
     */
    private Bitmap _loadingBitmap = null;

    public ThumbnailLoader(Context ctxIncoming) {
        _ctxAppContext = ctxIncoming;
        _resources = _ctxAppContext.getResources();
        init();
    }

    public void initLoader(Bitmap bmpIncoming) {
        _loadingBitmap = bmpIncoming;
    }

    private void init() {
        if (_executorService == null) {
            ExecutorThreadFactory threadFactory = new ExecutorThreadFactory(TAG);
            _executorService = new PausableThreadPoolExecutor(NUMBER_OF_THREADS_IN_POOL, NUMBER_OF_THREADS_IN_POOL, 60000, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(), null, threadFactory);
            // Starts all five threads up front, so the first requests do not wait for threads to
            // be created.
            _executorService.prestartAllCoreThreads();
        }
    }

    /**
     * shutdownNow interrupts running fetches and drops queued ones. init runs only from the
     * constructor, so a stopped loader is never given a new pool.
     */
    public void stop() {
        if (_executorService != null)
            _executorService.shutdownNow();
    }

    /**
     * A repeat call for the same ID on a view whose task is still attached does nothing. Otherwise
     * the placeholder goes on the view first, and then the task is queued.
     */
    public void loadThumbnail(ImageView imgView, long lImageResourceId, CVConstants.ThumbnailType ThumbnailType, Bitmap defaultDrawable, boolean isFullScreen) {
        if (cancelPotentialWork(lImageResourceId, imgView)) {
            if (defaultDrawable == null) {
                defaultDrawable = _loadingBitmap;
            }

            final ThumbnailWorkerTask thumbnailWorkerTask = new ThumbnailWorkerTask(imgView, lImageResourceId, ThumbnailType, isFullScreen);
            final AsyncDrawable asyncDrawable = new AsyncDrawable(_resources, defaultDrawable, thumbnailWorkerTask);
            // The placeholder is set before execute, so the view already points at this task
            // before the task can finish and check ownership in getAttachedImageView.
            imgView.setImageDrawable(asyncDrawable);
            _executorService.execute(thumbnailWorkerTask);
        }
    }

    /**
     * Returns null for a null view, for a view showing anything other than an AsyncDrawable (such
     * as a loaded thumbnail), or when the weakly held task has been collected.
     */
    private static ThumbnailWorkerTask getThumbnailWorkerTask(ImageView imageView) {
        if (imageView != null) {
            final Drawable drawable = imageView.getDrawable();

            if (drawable instanceof AsyncDrawable) {
                final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
                return asyncDrawable.getThumbnailWorkerTask();
            }
        }
        return null;
    }

    public void pauseLoading() {
        _executorService.pause();
    }

    public void resumeLoading() {
        _executorService.resume();
    }

    /**
     * Returns false only when the view's current task already loads the same ID. Otherwise it
     * cancels any old task and returns true.
     */
    public boolean cancelPotentialWork(long lImageResourceId, ImageView imageView) {
        ThumbnailWorkerTask bitmapThumbnailWorkerTask = getThumbnailWorkerTask(imageView);

        if (bitmapThumbnailWorkerTask != null) {
            final long lOldImgResId = bitmapThumbnailWorkerTask._lThumbnailID;
            // A requested ID of -1 never counts as a match, so asking for -1 always restarts the
            // load.
            if (lOldImgResId != -1 && lOldImgResId == lImageResourceId) {
                return false;
            } else {
                // Cancelling only sets a flag: the fetch still runs, but updateImageView drops its
                // result.
                bitmapThumbnailWorkerTask.cancel();
            }
        }
        return true;
    }

    /**
     * Holds the view weakly, so a queued or running task does not keep a discarded view alive.
     */
    private class ThumbnailWorkerTask implements Runnable {
        private final WeakReference<ImageView> _imageViewReference;
        private long _lThumbnailID = -1;
        private boolean _isCanceled = false;
        private CVConstants.ThumbnailType _thumbnailType = CVConstants.ThumbnailType.NONE;
        private boolean bIsFullScreen;

        public ThumbnailWorkerTask(ImageView imageView, long imageResourceId, CVConstants.ThumbnailType type, boolean isFullScreen) {
            _lThumbnailID = imageResourceId;
            _imageViewReference = new WeakReference<ImageView>(imageView);
            _thumbnailType = type;
            bIsFullScreen = isFullScreen;
        }

        @Override
        public void run() {
            // The fetch runs on a pool thread, and only the view update is posted to the handler
            // thread, where views may be touched.
            final BitmapDrawable bitmapThumbnailDrawable = fetchThumbnail();
            _uIHandler.post(new Runnable() {
                @Override
                public void run() {
                    updateImageView(bitmapThumbnailDrawable);
                }
            });
        }

        private BitmapDrawable fetchThumbnail() {
            Bitmap rsThumbnailBitmap = null;
            final ContentResolver cr = _ctxAppContext.getContentResolver();
            if (CVConstants.ThumbnailType.IMAGE == _thumbnailType) {
                // fetch an image
                rsThumbnailBitmap = MediaStore.Images.Thumbnails.getThumbnail(cr, _lThumbnailID, MediaStore.Images.Thumbnails.MICRO_KIND, null);
            } else if (CVConstants.ThumbnailType.VIDEO == _thumbnailType) {
                // fetch a video thumbnail
                if (!bIsFullScreen) {
                    // The small MICRO_KIND thumbnail is used for list items, and the larger
                    // MINI_KIND when bIsFullScreen is set.
                    rsThumbnailBitmap = MediaStore.Video.Thumbnails.getThumbnail(cr, _lThumbnailID,
                            MediaStore.Video.Thumbnails.MICRO_KIND, null);
                } else {
                    rsThumbnailBitmap = MediaStore.Video.Thumbnails.getThumbnail(cr, _lThumbnailID,
                            MediaStore.Video.Thumbnails.MINI_KIND, null);
                }

            } else if (CVConstants.ThumbnailType.PDF == _thumbnailType) {
                rsThumbnailBitmap = BitmapFactory.decodeResource(_ctxAppContext.getResources(), R.drawable.thumb_pdf);
            } else if (CVConstants.ThumbnailType.DOC == _thumbnailType) {
                rsThumbnailBitmap = BitmapFactory.decodeResource(_ctxAppContext.getResources(), R.drawable.thumb_doc);
            } else if (CVConstants.ThumbnailType.FILE == _thumbnailType) {
                rsThumbnailBitmap = BitmapFactory.decodeResource(_ctxAppContext.getResources(), R.drawable.thumb_folder);
            } else {
                // Any other type, including NONE, gets the same folder icon as FILE.
                rsThumbnailBitmap = BitmapFactory.decodeResource(_ctxAppContext.getResources(), R.drawable.thumb_folder);
            }

            BitmapDrawable bitmapDrawable = null;
            // When no bitmap comes back, no drawable is made and the view keeps its placeholder.
            if (rsThumbnailBitmap != null) {
                bitmapDrawable = new BitmapDrawable(_resources, rsThumbnailBitmap);
            }

            return bitmapDrawable;
        }

        private void updateImageView(BitmapDrawable bitmapDrawable) {
            if (isCancelled()) { // if the task is already cancelled, there is no need of updating ui
                bitmapDrawable = null;
            }

            final ImageView attachedImgView = getAttachedImageView();
            if (bitmapDrawable != null && attachedImgView != null) {
                attachedImgView.setImageDrawable(bitmapDrawable);
            }
        }

        /**
         * Synchronized so that a flag set by cancel() on the requesting thread is seen by the
         * handler thread running updateImageView.
         */
        public synchronized boolean isCancelled() {
            return _isCanceled;
        }

        public synchronized void cancel() {
            _isCanceled = true;
        }

        /**
         * Returns the view only while it still exists and its drawable still points at this task;
         * a view that has been reused for another ID yields null.
         */
        private ImageView getAttachedImageView() {
            final ImageView imageView = _imageViewReference.get();
            final ThumbnailWorkerTask bitmapThumbnailWorkerTask = getThumbnailWorkerTask(imageView);

            if (this == bitmapThumbnailWorkerTask) {
                return imageView;
            }

            return null;
        }
    }

    /**
     * Shows the placeholder bitmap while keeping only a weak link to its task, so the drawable
     * does not keep a finished task alive.
     */
    private class AsyncDrawable extends BitmapDrawable {
        private final WeakReference<ThumbnailWorkerTask> _thumbnailWorkerTaskReference;

        public AsyncDrawable(Resources res, Bitmap bitmap, ThumbnailWorkerTask bitmapThumbnailWorkerTask) {
            super(res, bitmap);
            _thumbnailWorkerTaskReference = new WeakReference<ThumbnailWorkerTask>(bitmapThumbnailWorkerTask);
        }

        public ThumbnailWorkerTask getThumbnailWorkerTask() {
            return _thumbnailWorkerTaskReference.get();
        }
    }
}
