/*
 * Checks CVImageCache's memory and disk levels through its public calls. Each test builds a cache
 * from ImageCacheParams, adds 100 x 100 images that differ in one pixel, and asks one level or the
 * other for them by key. The disk tests size the disk budget from the length of one real PNG, so a
 * known count of files fits and the next add must evict. Files are found by the name
 * hashKeyForDisk gives, so eviction is seen on disk directly and not only through a lookup.
 */
package com.mimero.crypviser.Utils.imagecache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * CVImageCache's two levels: memory hits and least-recently-used eviction by size, disk hits
 * that decode the stored image, and disk eviction whose use order survives a close and reopen.
 * Robolectric's default graphics mode writes and reads real PNG, so pixels can be compared.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CVImageCacheTest {

    /**
     * A fresh folder per test, which JUnit deletes afterwards, so one test's disk entries never
     * meet another's.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** 100 x 100 ARGB: 39 KB in memory; one marked pixel tells the images apart. */
    private static BitmapDrawable image(int color) {
        // ARGB_8888 takes 4 bytes a pixel: 100 x 100 x 4 = 40,000 bytes, about 39 KB, the size the
        // memory test's budget is measured against.
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        // Pixel (5, 5) is the one the disk tests read back to tell which image was decoded.
        bitmap.setPixel(5, 5, color);
        return new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(), bitmap);
    }

    private CVImageCache diskCache(File dir, int filesThatFit) {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        image(Color.RED).getBitmap().compress(Bitmap.CompressFormat.PNG, 100, png);
        CVImageCache.ImageCacheParams params = new CVImageCache.ImageCacheParams(dir);
        // The budget is filesThatFit files plus half a file. With 2, two files fit and a third
        // overflows, and the half file leaves slack for small size differences between the
        // colours' PNGs.
        params.diskCacheSize = png.size() * filesThatFit + png.size() / 2;
        CVImageCache cache = CVImageCache.getInstance(params);
        // The disk level is opened here, after the params are set, and opened again by the
        // eviction test after close.
        cache.initDiskCache();
        return cache;
    }

    private static boolean onDisk(File dir, String key) {
        return new File(dir, CVImageCache.hashKeyForDisk(key)).exists();
    }

    @Test
    public void memoryHitsAndEvictsTheLeastRecentlyUsed() {
        CVImageCache.ImageCacheParams params = new CVImageCache.ImageCacheParams(null);
        // Two images take about 78 KB and fit in 100 KB; three take about 117 KB and do not.
        params.memCacheSize = 100; // KB: two images fit, three do not
        CVImageCache cache = CVImageCache.getInstance(params);
        BitmapDrawable a = image(Color.RED), b = image(Color.GREEN), c = image(Color.BLUE);

        cache.addBitmapToCache("a", a);
        cache.addBitmapToCache("b", b);
        // Reading a before c is added makes b the least recently used, so adding c evicts b and
        // not a.
        assertSame(a, cache.getBitmapFromMemCache("a"));
        cache.addBitmapToCache("c", c);

        assertNull(cache.getBitmapFromMemCache("b"));
        assertSame(a, cache.getBitmapFromMemCache("a"));
        assertSame(c, cache.getBitmapFromMemCache("c"));
        assertNull(cache.getBitmapFromDiskCache("a")); // memory only: no disk, no waiting
    }

    @Test
    public void diskHitDecodesTheStoredImageAfterMemoryForgotIt() throws Exception {
        File dir = tmp.newFolder("cache");
        CVImageCache cache = diskCache(dir, 4);
        cache.addBitmapToCache("/chat/photo.jpg", image(Color.RED));
        // addBitmapToCache also wrote the image to disk; dropping only the memory entry makes the
        // next read go to the disk.
        cache.removeBitmapFromMemCache("/chat/photo.jpg");

        assertNull(cache.getBitmapFromMemCache("/chat/photo.jpg"));
        Bitmap fromDisk = cache.getBitmapFromDiskCache("/chat/photo.jpg");
        assertNotNull(fromDisk);
        assertEquals(100, fromDisk.getWidth());
        // Red at (5, 5) shows the decoded pixels are the stored image's and not just any bitmap of
        // that size.
        assertEquals(Color.RED, fromDisk.getPixel(5, 5));
        assertNull(cache.getBitmapFromDiskCache("/chat/other.jpg"));

        cache.removeBitmapFromDiskCache("/chat/photo.jpg");
        assertFalse(onDisk(dir, "/chat/photo.jpg"));
        assertNull(cache.getBitmapFromDiskCache("/chat/photo.jpg"));
    }

    @Test
    public void diskEvictsTheLeastRecentlyUsedAlsoAfterReopening() throws Exception {
        File dir = tmp.newFolder("cache");
        CVImageCache cache = diskCache(dir, 2);
        cache.addBitmapToCache("a", image(Color.RED));
        cache.addBitmapToCache("b", image(Color.GREEN));
        // This disk read makes a newer than b, so the third add overflows the two-file budget and
        // removes b.
        assertNotNull(cache.getBitmapFromDiskCache("a"));
        cache.addBitmapToCache("c", image(Color.BLUE));

        assertFalse(onDisk(dir, "b"));
        assertNull(cache.getBitmapFromDiskCache("b"));
        assertTrue(onDisk(dir, "a") && onDisk(dir, "c"));

        cache.close();
        assertNull(cache.getBitmapFromDiskCache("a")); // closed: disk lookups miss
        // The reopened cache holds a and c, with c used last. Adding d overflows again and a is
        // removed, which holds only if the use order from before the close was kept.
        cache.initDiskCache();
        cache.addBitmapToCache("d", image(Color.BLACK));
        assertFalse(onDisk(dir, "a"));
        assertEquals(Color.BLUE, cache.getBitmapFromDiskCache("c").getPixel(5, 5));
        assertTrue(onDisk(dir, "d"));
    }
}
