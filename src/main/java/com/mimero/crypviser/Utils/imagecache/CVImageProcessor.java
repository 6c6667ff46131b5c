package com.mimero.crypviser.Utils.imagecache;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Handler;
import android.widget.ImageView;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Abstract image loader. Subclasses supply processImage, which runs on this processor's pool
 * threads. Each result is posted back through _uIHandler and applied only if its ImageView still
 * points at the same task.
 */
public abstract class CVImageProcessor {

	private static final String TAG = "CVImageProcessor";
	private static final int FADE_IN_TIME = 200;

	protected Resources _resources;

	// These params should be set from outside
	// Image to display while it was not loaded
	private Bitmap _loadingBitmap;
	private boolean _fadeInBitmap = true;
	private boolean _exitTasksEarly = false;

	private CVImageCache _imageCache;
	private CVImageCache.ImageCacheParams _imageCacheParams;

	// Run all the tasks in our own thread pool
	private static final int NUMBER_OF_THREADS_IN_POOL = 5;
	private PausableThreadPoolExecutor _executorService;

	/**
	 * Threads are numbered from 1 by this counter. The AtomicInteger keeps the names distinct when
	 * several threads are created at once.
	 */
	private static final ThreadFactory _threadFactory = new ThreadFactory() {
		private final AtomicInteger mCount = new AtomicInteger(1);

		@Override
		public Thread newThread(Runnable runnable) {
			return new Thread(runnable, "AsyncTask #" + mCount.getAndIncrement());
		}
	};

	public static final Executor THREAD_EXECUTOR = Executors.newFixedThreadPool(NUMBER_OF_THREADS_IN_POOL, _threadFactory);

	/**
	 * A Handler built with no Looper binds to the constructing thread's Looper. Construct the
	 * processor on the UI thread, or results will be applied on some other thread.
	 */
	private Handler _uIHandler = new Handler();

	protected CVImageProcessor(Context context) {
		_resources = context.getResources();
		init();
	}

	private void init() {
		if (_executorService == null) {
			// Core and maximum are both 5 and the queue is unbounded, so the pool never grows past
			// 5 threads. Extra tasks wait in the queue, and the 60000 ms keep-alive never applies
			// to core threads.
			_executorService = new PausableThreadPoolExecutor(NUMBER_OF_THREADS_IN_POOL,
																NUMBER_OF_THREADS_IN_POOL,
																60000, TimeUnit.MILLISECONDS,
																new LinkedBlockingQueue<Runnable>());

			// prestart thread
			_executorService.prestartAllCoreThreads();
		}
	}

	/**
	 * Asynchronously download original image and process it
	 * Load and display only when image is ready
	 * Else display default resource if provided
	 * In case when image data was already cached before, image will be displayed immediately
	 */
	public void loadImage(boolean isEncrypted, boolean isBuggyEncryption, String imageUrl, ImageView imageView, Bitmap pProcessedAnalog,
							boolean bShouldCache, IImageLoadedListener imgListener, Object... processObject) {
		if (imageUrl == null) {
			return;
		}
		else {
			// Backslashes are stripped so the cache key matches the one removeFromCache builds.
			// For example, "a\/b.png" becomes "a/b.png".
			imageUrl = imageUrl.replace("\\", "");
		}

		BitmapDrawable value = null;

		if (_imageCache != null) {
			value = _imageCache.getBitmapFromMemCache(imageUrl);
		}

		// If bitmap was already cached and processed, set it at once
		// Additionally do nothing if it was already desired
		if (value != null) {
			// set ready loaded image
			if (imgListener != null) {
				// On a memory-cache hit the listener hears true before the drawable is set, on the
				// caller's thread, and no fade is applied.
				imgListener.imageLoadedNotify(true);
			}
			setImageViewScaleType(imageView, value);
			imageView.setImageDrawable(value);
		}
		else if (cancelPotentialWork(imageUrl, imageView)) {
			// else continue to process
			Bitmap _workinBitmap = _loadingBitmap;
			final BitmapWorkerTask task = new BitmapWorkerTask(imageView, imageUrl, isEncrypted, isBuggyEncryption, imgListener);
			Bitmap bmp = (pProcessedAnalog != null) ? pProcessedAnalog : _workinBitmap;

			// The AsyncDrawable must be on the view before the task is queued. The task checks,
			// through getAttachedImageView, that the view's drawable still refers to it, and skips
			// processing if not.
			final AsyncDrawable asyncDrawable = new AsyncDrawable(_resources, getBitmap(bmp, processObject), task);

			imageView.setImageDrawable(asyncDrawable);
			_executorService.execute(task);
		}
	}

	/**
	 * Asynchronously download original image and process it
	 * Load and display only when image is ready
	 * Else display default resource if provided
	 * In case when image data was already cached before, image will be displayed immediately
	 */
	public void loadImage(String imageUrl, ImageView imageView, Bitmap pProcessedAnalog, boolean bShouldCache, Object... processObject) {
		if (imageUrl == null) {
			return;
		}
		else {
			imageUrl = imageUrl.replace("\\", "");
		}

		BitmapDrawable value = null;

		if (_imageCache != null) {
			value = _imageCache.getBitmapFromMemCache(imageUrl);
		}

		// If bitmap was already cached and processed, set it at once
		// Additionally do nothing if it was already desired
		if (value != null) {
			setImageViewScaleType(imageView, value);
			imageView.setImageDrawable(value);
		}
		else if (cancelPotentialWork(imageUrl, imageView)) {
			// else continue to process
			Bitmap _workinBitmap = _loadingBitmap;
			// This overload always passes a null listener, so nobody is notified of success or
			// failure.
			final BitmapWorkerTask task = new BitmapWorkerTask(imageView, imageUrl, false, bShouldCache, null);
			Bitmap bmp = (pProcessedAnalog != null) ? pProcessedAnalog : _workinBitmap;

			final AsyncDrawable asyncDrawable = new AsyncDrawable(_resources, getBitmap(bmp, processObject), task);

			imageView.setImageDrawable(asyncDrawable);
			_executorService.execute(task);
		}
	}

	/**
	 * Set placeholder bitmap that shows when the the background thread is running.
	 *
	 * @param bitmap
	 */
	public void setLoadingImage(Bitmap bitmap) {
		_loadingBitmap = bitmap;
	}

	/**
	 * Removes image from cache
	 *
	 * @param imageUrl original image url
	 */
	public void removeFromCache(String imageUrl) {
		if (_imageCache != null) {
			// imageUrl must not be null once a cache has been added.
			imageUrl = imageUrl.replace("\\", "");

			_imageCache.removeBitmapFromMemCache(imageUrl);
			_imageCache.removeBitmapFromDiskCache(imageUrl);
		}
	}

	public void recycleLoadingImage() {
		if (_loadingBitmap != null) {
			// !!! bitmap recycle is not allowed here
			// Exception on drawing: Canvas: trying to use a recycled bitmap
			_loadingBitmap = null;
		}
	}

	/**
	 * Set placeholder bitmap that shows when the the background thread is running.
	 *
	 * @param resId
	 */
	public void setLoadingImage(int resId) {
		// Decodes the resource at full size on the calling thread.
		_loadingBitmap = BitmapFactory.decodeResource(_resources, resId);
	}

	/**
	 * Adds an image cache
	 *
	 */
	public void addImageCache(CVImageCache.ImageCacheParams cacheParams) {
		_imageCacheParams = cacheParams;
		// Disk-cache setup is queued on the loading pool, so it runs asynchronously and may
		// overlap with load tasks already queued.
		_imageCache = CVImageCache.getInstance(_imageCacheParams);
		if (_executorService != null) {
			_executorService.execute(new CacheRunnableTask(MESSAGE_INIT_DISK_CACHE));
		}
	}

	public void setImageFadeIn(boolean fadeIn) {
		_fadeInBitmap = fadeIn;
	}

	public void setExitTasksEarly(boolean exitTasksEarly) {
		_exitTasksEarly = exitTasksEarly;
	}

	/**
	 * Adds bitmap to specified cache (exp. memory cache)
	 *
	 */
	public void addBitmapToCache(String data, Bitmap bitmap) {
		// Any exception, including the one raised when no cache has been added, is swallowed, and
		// the bitmap is simply not cached.
		try {
			BitmapDrawable drawable = new BitmapDrawable(_resources, bitmap);
			_imageCache.addBitmapToCache(data, drawable);
		}
		catch (Exception e) {
		}
	}

	protected CVImageCache getImageCache() {
		return _imageCache;
	}

	/**
	 * Cancels any pending work attached to the provided ImageView.
	 *
	 * @param imageView
	 */
	public static void cancelWork(ImageView imageView) {
		final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);

		if (bitmapWorkerTask != null) {
			bitmapWorkerTask.cancel();

			final String bitmapData = bitmapWorkerTask._imageUrl;
		}
	}

	/**
	 * Returns true if the current download has been canceled or if there was no download in
	 * progress on this image view.
	 * Returns false if the download in progress deals with the same url. The download is not
	 * stopped in that case.
	 */
	public static boolean cancelPotentialWork(String imageUrl, ImageView imageView) {
		final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);

		if (bitmapWorkerTask != null) {
			final String bitmapData = bitmapWorkerTask._imageUrl;

			// A task for another url is attached to this view - cancel it
			if (bitmapData == null || !bitmapData.equals(imageUrl)) {
				bitmapWorkerTask.cancel();
			}
			else {
				// The same work is already in progress.
				return false;
			}
		}
		// No task associated with the ImageView, or an existing task was
		// cancelled.
		return true;
	}

	/**
	 * @param imageView Any imageView
	 * @return Retrieve the currently active work task (if any) associated with this imageView.
	 * null if there is no such task.
	 */
	private static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
		if (imageView != null) {
			final Drawable drawable = imageView.getDrawable();
			// Only an AsyncDrawable carries a task. Once the final drawable replaces it, the view
			// reports no work, so a later load goes ahead.
			if (drawable instanceof AsyncDrawable) {
				final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
				return asyncDrawable.getBitmapWorkerTask();
			}
		}

		return null;
	}

	private void setImageDrawable(ImageView imageView, Drawable drawable) {
		if (_fadeInBitmap) {
			// Create a new TransitionDrawable with the transparent drawable and the final drawable
			final TransitionDrawable td =
					new TransitionDrawable(new Drawable[]{
							new ColorDrawable(Color.TRANSPARENT),
							drawable
					});

			// The scale type is chosen from the final drawable before any drawable is swapped in.
			setImageViewScaleType(imageView, drawable);

			// Set background to loading bitmap
			imageView.setImageDrawable(new BitmapDrawable(_resources, _loadingBitmap));

			imageView.setImageDrawable(td);
			td.startTransition(FADE_IN_TIME);
		}
		else {
			imageView.setImageDrawable(drawable);
		}
	}

	/**
	 * Acts only when the view's tag text contains "scale". "scale_fit_center" always gives
	 * FIT_CENTER. "scale_center", or any bitmap shorter than MINIMUM_LOGO_HEIGHT, gives CENTER;
	 * otherwise FIT_CENTER. For example, tag "scale" with height 64 gives CENTER, and with height
	 * 120 gives FIT_CENTER. Without "scale" in the tag, the scale type is left unchanged.
	 */
	protected void setImageViewScaleType(ImageView imageView, Drawable drawable) {
		// check for scale flag
		Object objFlag = imageView.getTag();
		String strFlag = (objFlag != null) ? objFlag.toString() : null;

		// scale image if it was taken from storage
		if (strFlag != null && strFlag.contains("scale") && drawable instanceof BitmapDrawable) {
			Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
			if ((bitmap != null && MINIMUM_LOGO_HEIGHT > bitmap.getHeight()) || strFlag.equals("scale_center") || strFlag.equals("scale_fit_center")) {

				if (strFlag.equals("scale_fit_center")) {
					imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				}
				else {
					imageView.setScaleType(ImageView.ScaleType.CENTER);
				}
			}
			else {
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			}
		}
	}

	/**
	 * The actual task that will asynchronously process the image
	 *
	 */
	private class BitmapWorkerTask implements Runnable {
		private String _imageUrl;
		private WeakReference<IImageLoadedListener> _imgLoadedUpdReference = null;
		private boolean _isCanceled = false;
		private Bitmap _bitmap = null;
		private Object _waitObject = new Object();
		private final WeakReference<ImageView> imageViewReference;
		private int _iUniqueKey = 0;
		private boolean bIsEncrypted = false;
		private boolean _isBuggyEncryption = false;

		public BitmapWorkerTask(ImageView imageView, String imageUrl, boolean isEncrypted, boolean isBuggyEncryption, IImageLoadedListener imgListener) {
			imageViewReference = new WeakReference<ImageView>(imageView);
			_imageUrl = imageUrl;
			bIsEncrypted = isEncrypted;
			_isBuggyEncryption = isBuggyEncryption;

			if (imgListener != null) {
				_imgLoadedUpdReference = new WeakReference<IImageLoadedListener>(imgListener);
			}
		}

		@Override
		public void run() {
			// Processing runs on the pool thread and the result is applied on the handler's
			// thread. Cancellation is checked again there, because it can change in between.
			final BitmapDrawable drawable = doInBackground(bIsEncrypted);

			// notify UI thread
			_uIHandler.post(new Runnable() {
				@Override
				public void run() {
					onPostExecute(drawable);
				}
			});
		}

		/**
		 * The main process method, called in the background thread
		 *
		 * @param bIsEncr whether the image is encrypted
		 * @return processed drawable
		 */
		private BitmapDrawable doInBackground(boolean bIsEncr) {
			final String dataString = _imageUrl;
			final boolean isEncrypted = bIsEncr;

			Bitmap bitmap = null;
			BitmapDrawable drawable = null;

			// Skip processing if the task was cancelled, the view was reused
			// or all tasks were marked to exit early
			if (!isCancelled() && getAttachedImageView() != null && !_exitTasksEarly) {
				bitmap = processImage(dataString, isEncrypted, _isBuggyEncryption);
			}

			if (bitmap != null) {
				// check bitmap at first
				drawable = new BitmapDrawable(_resources, bitmap);

				// Urls containing "null" or "NULL" are never cached, so such images are processed
				// again on every load.
				final CVImageCache imageCache = _imageCache;
				if (imageCache != null && true == isValidUrl(dataString)) {
					imageCache.addBitmapToCache(dataString, drawable);
				}
			}

			return drawable;
		}

		public void addBitmapToCache(String data, Bitmap bitmap) {
			try {
				BitmapDrawable drawable = new BitmapDrawable(_resources, bitmap);
				_imageCache.addBitmapToCache(data, drawable);
			}
			catch (Exception e) {
			}
		}

		private Bitmap getBitmapFromCache(String data) {

			// The disk cache is tried first; the memory cache only when the disk has nothing.
			Bitmap bmp = _imageCache.getBitmapFromDiskCache(data);

			if (bmp == null) {
				//try to find in already procceed
				BitmapDrawable bd = _imageCache.getBitmapFromMemCache(data);
				if (bd != null)
					bmp = bd.getBitmap();
			}

			return bmp;
		}

		private boolean isValidUrl(String urlstring) {
			return urlstring != null && true != urlstring.contains("null") && true != urlstring.contains("NULL");
		}

		/**
		 * Once the image is processed, associates it to the imageView
		 *
		 * @param value processed drawable or null
		 */
		private void onPostExecute(BitmapDrawable value) {
			BitmapDrawable postValue = null;
			boolean bIsFailed = false;
			// After a cancel or exit-early, nothing is set on the view and the listener is not
			// called at all.
			if (isCancelled() || _exitTasksEarly) {
				bIsFailed = true;
			}
			else {
				postValue = value;
			}


			if (!bIsFailed) {
				final ImageView imageView = getAttachedImageView();
				IImageLoadedListener imageLoadListener = null;
				if (_imgLoadedUpdReference != null) {
					imageLoadListener = _imgLoadedUpdReference.get();
				}

				// A null result, or a view now bound to another task, reports false to the
				// listener.
				if (postValue != null && imageView != null) {
					setImageDrawable(imageView, postValue);

					if (imageLoadListener != null) {
						imageLoadListener.imageLoadedNotify(true);
					}

				}
				else if (imageLoadListener != null) {
					imageLoadListener.imageLoadedNotify(false);
				}
			}
		}

		/**
		 * Synchronized together with cancel so the flag written on one thread is seen on the
		 * others.
		 */
		public synchronized boolean isCancelled() {
			return _isCanceled;
		}

		/**
		 * Cancel this task. _isCanceled will be set to true and worker will be finished its
		 * execution.
		 */
		public synchronized void cancel() {
			// remove task from execution queue
			if (_executorService != null) {
				// remove only succeeds while the task is still queued. A task that has already
				// started runs on and relies on the isCancelled checks.
				_executorService.remove(this);
				_executorService.purge();
			}

			if (_waitObject != null) {
				synchronized (_waitObject) {
					// Wakes any thread waiting on _waitObject so it can observe the cancellation.
					_waitObject.notifyAll();
				}
			}

			_isCanceled = true;
		}

		/**
		 * Returns the ImageView associated with this task, as long as
		 * the ImageView has not been bound to another task since this
		 * worker was started.
		 *
		 * @return null if the view was reused
		 */
		private ImageView getAttachedImageView() {
			final ImageView imageView = imageViewReference.get();
			// Identity check: a view recycled for another url now holds a different task, so this
			// one returns null.
			if (this == getBitmapWorkerTask(imageView)) {
				return imageView;
			}
			return null;
		}
	}

	/**
	 * A custom Drawable that will be attached to the imageView in the time of processing an image.
	 *
	 */
	private static class AsyncDrawable extends BitmapDrawable {
		/**
		 * The executor holds the task strongly while it is queued or running. After that the
		 * reference may clear, and the view then reports no pending work.
		 */
		private final WeakReference<BitmapWorkerTask> bitmapWorkerTaskReference;

		public AsyncDrawable(Resources res, Bitmap bitmap, BitmapWorkerTask bitmapWorkerTask) {
			super(res, bitmap);
			bitmapWorkerTaskReference = new WeakReference<BitmapWorkerTask>(bitmapWorkerTask);
		}

		/**
		 * @return the BitmapWorkerTask associated with this drawable
		 */
		public BitmapWorkerTask getBitmapWorkerTask() {
			return bitmapWorkerTaskReference.get();
		}
	}

	/**
	 * Called in worker thread to process original image
	 *
	 * @return Bitmap processed data
	 */
	protected abstract Bitmap processImage(Object pProcessObject, boolean isEncrypted, boolean isBuggyEncryption);

	/**
	 * Called to manually copy some bitmap properties to new one
	 * Called before publishing
	 * Can be useful when you want to prevent recycling of already loaded drawables
	 */
	private Bitmap getBitmap(Bitmap pProcessObject, Object[] processObject) {
		return null;
	}

	/**
	 * Codes for CacheRunnableTask. Any other value makes the task do nothing.
	 */
	private static final int MESSAGE_CLEAR = 0;
	private static final int MESSAGE_INIT_DISK_CACHE = 1;
	private static final int MESSAGE_FLUSH = 2;
	private static final int MESSAGE_CLOSE = 3;

	protected void initDiskCacheInternal() {
		if (_imageCache != null) {
			_imageCache.initDiskCache();
		}
	}

	protected void clearCacheInternal() {
		if (_imageCache != null) {
			_imageCache.clearCache();
		}
	}

	protected void flushCacheInternal() {
		if (_imageCache != null) {
			_imageCache.flush();
		}
	}

	protected void closeCacheInternal() {
		if (_imageCache != null) {
			_imageCache.close();
			// Setting the field to null makes later loads skip caching, and later cache operations
			// do nothing.
			_imageCache = null;
		}
	}

	/**
	 * Cache operations share the 5-thread loading pool. A clear, flush and close queued back to
	 * back may run concurrently rather than in order.
	 */
	public void clearCache() {
		if (_executorService != null) {
			_executorService.execute(new CacheRunnableTask(MESSAGE_CLEAR));
		}
	}

	public void flushCache() {
		if (_executorService != null) {
			_executorService.execute(new CacheRunnableTask(MESSAGE_FLUSH));
		}
	}

	public void closeCache() {
		if (_executorService != null) {
			_executorService.execute(new CacheRunnableTask(MESSAGE_CLOSE));
		}
	}

	protected class CacheRunnableTask implements Runnable {
		private int _taskType = -1;

		public CacheRunnableTask(int taskType) {
			_taskType = taskType;
		}

		@Override
		public void run() {
			doInBackground(_taskType);
		}

		private void doInBackground(int taskType) {
			switch (taskType) {
				case MESSAGE_CLEAR:
					clearCacheInternal();
					break;
				case MESSAGE_INIT_DISK_CACHE:
					initDiskCacheInternal();
					break;
				case MESSAGE_FLUSH:
					flushCacheInternal();
					break;
				case MESSAGE_CLOSE:
					closeCacheInternal();
					break;
			}
		}
	}

	/**
	 * Pause any ongoing background work. This can be used as a temporary
	 * measure to improve performance. For example background work could
	 * be paused when a ListView or GridView is being scrolled using a
	 * {@link android.widget.AbsListView.OnScrollListener} to keep
	 * scrolling smooth.
	 * <p/>
	 * If work is paused, be sure resumeLoading() is called again
	 * before your fragment or activity is destroyed (for example during
	 * {@link android.app.Activity#onPause()}), or there is a risk the
	 * background thread will never finish.
	 */
	protected void pauseLoading() {
		// Only tasks that have not yet started are held back, including queued cache operations.
		// Running tasks finish.
		_executorService.pause();
	}

	protected void resumeLoading() {
		_executorService.resume();
	}

	public static interface IImageLoadedListener {
		public void imageLoadedNotify(boolean bLoaded);
	}

	public Bitmap getImageBitmap(String data) {
		Bitmap bmp = null;
		BitmapDrawable d = null;
		if (data != null && _imageCache != null)
			d = _imageCache.getBitmapFromMemCache(data);
		if (d != null)
			bmp = d.getBitmap();
		return bmp;
	}

	public final static int CHANNEL_LOGO_WIDTH = 90;
	public final static int CHANNEL_LOGO_HEIGHT = 90;

	/**
	 * In pixels. Scale-flagged images shorter than this are centred, not fitted.
	 */
	public final static int MINIMUM_LOGO_HEIGHT = 80;
}
