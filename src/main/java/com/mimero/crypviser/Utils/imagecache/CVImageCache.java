package com.mimero.crypviser.Utils.imagecache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.LruCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

/**
 * Two-level bitmap cache used by CVImageProcessor: a memory LRU of BitmapDrawables sized in
 * kilobytes, and an optional disk LRU of compressed bitmaps, one file per key, in
 * ImageCacheParams.diskCacheDir. The least recently used entries are evicted first on both levels.
 * On disk, the use order lives in the files' modification times: flush writes it, and
 * initDiskCache reads it back.
 */
public class CVImageCache {

    private static final String TAG = "CVImageCache";

    /**
     * One cache per disk directory (or per params object without one), shared by every processor
     * that asks for it.
     */
    private static final Map<Object, CVImageCache> instances = new HashMap<>();

    private final ImageCacheParams _params;
    private LruCache<String, BitmapDrawable> _memoryCache;

    /**
     * Disk entries in use order, eldest first: file name to file size. Null until initDiskCache
     * has run, and again after close.
     */
    private LinkedHashMap<String, Long> _diskEntries;
    private long _diskSize;
    private final Object _diskCacheLock = new Object();
    private boolean _diskCacheStarting = true;

    public static synchronized CVImageCache getInstance(ImageCacheParams cacheParams) {
        Object key = cacheParams.diskCacheDir != null ? cacheParams.diskCacheDir.getAbsolutePath() : cacheParams;
        CVImageCache cache = instances.get(key);
        if (cache == null) {
            cache = new CVImageCache(cacheParams);
            instances.put(key, cache);
        }
        return cache;
    }

    private CVImageCache(ImageCacheParams cacheParams) {
        _params = cacheParams;
        if (_params.memoryCacheEnabled) {
            _memoryCache = new LruCache<String, BitmapDrawable>(_params.memCacheSize) {
                @Override
                protected int sizeOf(String key, BitmapDrawable value) {
                    // Kilobytes, at least 1 so that every entry counts.
                    Bitmap bitmap = value.getBitmap();
                    int kb = bitmap == null ? 0 : bitmap.getByteCount() / 1024;
                    return kb == 0 ? 1 : kb;
                }
            };
        }
        // Without a disk cache, disk lookups must not wait for an initDiskCache that never comes.
        if (!_params.diskCacheEnabled || _params.diskCacheDir == null) {
            _diskCacheStarting = false;
        }
    }

    /**
     * Opens the disk cache: creates the directory and reads the entries already there, oldest
     * modification time first. Runs on a background thread (CVImageProcessor queues it); disk reads
     * and writes wait until it is done.
     */
    public void initDiskCache() {
        synchronized (_diskCacheLock) {
            if (_diskEntries == null && _params.diskCacheEnabled && _params.diskCacheDir != null) {
                File dir = _params.diskCacheDir;
                if (dir.isDirectory() || dir.mkdirs()) {
                    _diskEntries = new LinkedHashMap<>(16, 0.75f, true);
                    _diskSize = 0;
                    File[] files = dir.listFiles();
                    if (files != null) {
                        Arrays.sort(files, new Comparator<File>() {
                            @Override
                            public int compare(File a, File b) {
                                return Long.compare(a.lastModified(), b.lastModified());
                            }
                        });
                        for (File file : files) {
                            if (file.isFile()) {
                                _diskEntries.put(file.getName(), file.length());
                                _diskSize += file.length();
                            }
                        }
                    }
                    trimDiskCache();
                } else {
                    Timber.e(TAG + " initDiskCache: cannot create " + dir);
                }
            }
            _diskCacheStarting = false;
            _diskCacheLock.notifyAll();
        }
    }

    /**
     * Puts the drawable in the memory cache and, when the disk cache is open and holds no such key
     * yet, writes its bitmap there too. Null key or value is ignored.
     */
    public void addBitmapToCache(String data, BitmapDrawable value) {
        if (data == null || value == null) {
            return;
        }
        if (_memoryCache != null) {
            _memoryCache.put(data, value);
        }

        Bitmap bitmap = value.getBitmap();
        if (bitmap == null) {
            return;
        }
        synchronized (_diskCacheLock) {
            waitForDiskCache();
            if (_diskEntries == null) {
                return;
            }
            String name = hashKeyForDisk(data);
            if (_diskEntries.containsKey(name)) {
                return;
            }
            File file = new File(_params.diskCacheDir, name);
            OutputStream out = null;
            try {
                out = new FileOutputStream(file);
                if (bitmap.compress(_params.compressFormat, _params.compressQuality, out)) {
                    out.close();
                    out = null;
                    _diskEntries.put(name, file.length());
                    _diskSize += file.length();
                    trimDiskCache();
                } else {
                    file.delete();
                }
            } catch (IOException e) {
                Timber.e(e, TAG + " addBitmapToCache");
                file.delete();
            } finally {
                closeQuietly(out);
            }
        }
    }

    /**
     * Returns the cached drawable, or null when the memory cache is off or lacks the key.
     */
    public BitmapDrawable getBitmapFromMemCache(String data) {
        if (_memoryCache == null || data == null) {
            return null;
        }
        return _memoryCache.get(data);
    }

    /**
     * Decodes the key's file from the disk cache, or returns null when the disk cache is off, lacks
     * the key or the file cannot be decoded. Waits while the disk cache is still being opened.
     */
    public Bitmap getBitmapFromDiskCache(String data) {
        if (data == null) {
            return null;
        }
        synchronized (_diskCacheLock) {
            waitForDiskCache();
            if (_diskEntries == null) {
                return null;
            }
            String name = hashKeyForDisk(data);
            // get() moves the entry to the most recently used end.
            if (_diskEntries.get(name) == null) {
                return null;
            }
            File file = new File(_params.diskCacheDir, name);
            Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            if (bitmap == null) {
                // Gone or damaged: forget it.
                removeDiskEntry(name);
            }
            return bitmap;
        }
    }

    public void removeBitmapFromMemCache(String data) {
        if (_memoryCache != null && data != null) {
            _memoryCache.remove(data);
        }
    }

    public void removeBitmapFromDiskCache(String data) {
        if (data == null) {
            return;
        }
        synchronized (_diskCacheLock) {
            waitForDiskCache();
            if (_diskEntries != null) {
                removeDiskEntry(hashKeyForDisk(data));
            }
        }
    }

    /**
     * Empties both levels. The disk directory is emptied and reopened empty.
     */
    public void clearCache() {
        if (_memoryCache != null) {
            _memoryCache.evictAll();
        }
        synchronized (_diskCacheLock) {
            _diskCacheStarting = true;
            if (_params.diskCacheDir != null) {
                File[] files = _params.diskCacheDir.listFiles();
                if (files != null) {
                    for (File file : files) {
                        file.delete();
                    }
                }
            }
            _diskEntries = null;
            _diskSize = 0;
        }
        initDiskCache();
    }

    /**
     * Writes the disk use order to the files' modification times, oldest first, so that a later
     * initDiskCache evicts in the same order.
     */
    public void flush() {
        synchronized (_diskCacheLock) {
            if (_diskEntries == null) {
                return;
            }
            // Whole seconds apart, because some file systems keep no finer times.
            long time = System.currentTimeMillis() - _diskEntries.size() * 1000L;
            for (String name : new ArrayList<>(_diskEntries.keySet())) {
                new File(_params.diskCacheDir, name).setLastModified(time);
                time += 1000L;
            }
        }
    }

    /**
     * Flushes and closes the disk cache; its files stay for the next initDiskCache, and until then
     * disk lookups miss. The memory cache stays usable.
     */
    public void close() {
        flush();
        synchronized (_diskCacheLock) {
            _diskEntries = null;
            _diskSize = 0;
            _diskCacheStarting = false;
            _diskCacheLock.notifyAll();
        }
    }

    /**
     * Caller holds _diskCacheLock.
     */
    private void waitForDiskCache() {
        while (_diskCacheStarting) {
            try {
                _diskCacheLock.wait();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /**
     * Caller holds _diskCacheLock. Drops eldest entries until the total fits diskCacheSize.
     */
    private void trimDiskCache() {
        Iterator<Map.Entry<String, Long>> it = _diskEntries.entrySet().iterator();
        List<String> evicted = new ArrayList<>();
        long size = _diskSize;
        while (size > _params.diskCacheSize && it.hasNext()) {
            Map.Entry<String, Long> eldest = it.next();
            size -= eldest.getValue();
            evicted.add(eldest.getKey());
        }
        for (String name : evicted) {
            removeDiskEntry(name);
        }
    }

    /**
     * Caller holds _diskCacheLock.
     */
    private void removeDiskEntry(String name) {
        Long size = _diskEntries.remove(name);
        if (size != null) {
            _diskSize -= size;
        }
        new File(_params.diskCacheDir, name).delete();
    }

    /**
     * File name for a key: the hex MD5 of the key, so any url or path gives a safe name.
     */
    static String hashKeyForDisk(String key) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return String.valueOf(key.hashCode());
        }
    }

    private static void closeQuietly(OutputStream out) {
        if (out != null) {
            try {
                out.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Settings of one cache. Sizes: memCacheSize in kilobytes, diskCacheSize in bytes.
     */
    public static class ImageCacheParams {
        public int memCacheSize = DEFAULT_MEM_CACHE_SIZE;
        public long diskCacheSize = DEFAULT_DISK_CACHE_SIZE;
        public File diskCacheDir;
        public Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.PNG;
        public int compressQuality = 100;
        public boolean memoryCacheEnabled = true;
        public boolean diskCacheEnabled = true;

        private static final int DEFAULT_MEM_CACHE_SIZE = 1024 * 5; // 5 MB
        private static final long DEFAULT_DISK_CACHE_SIZE = 1024 * 1024 * 10; // 10 MB

        /**
         * diskCacheDir may be null for a memory-only cache.
         */
        public ImageCacheParams(File diskCacheDir) {
            this.diskCacheDir = diskCacheDir;
            this.diskCacheEnabled = diskCacheDir != null;
        }

        /**
         * Sets memCacheSize to this share (0.01 to 0.8) of the VM's maximum heap.
         */
        public void setMemCacheSizePercent(float percent) {
            if (percent < 0.01f || percent > 0.8f) {
                throw new IllegalArgumentException("setMemCacheSizePercent - percent must be between 0.01 and 0.8 (inclusive)");
            }
            memCacheSize = Math.round(percent * Runtime.getRuntime().maxMemory() / 1024);
        }
    }
}
