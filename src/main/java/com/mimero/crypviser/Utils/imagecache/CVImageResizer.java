/*
 * Decodes Android drawable resources into bitmaps for the asynchronous loader in CVImageProcessor.
 * The worker thread passes each load key to processImage, which reads it as a decimal resource id
 * and decodes that resource through BitmapFactory. The static helpers decode from a resource,
 * file, descriptor or stream; all but the stream helper first read the image bounds, then the
 * pixels at full resolution.
 */
package com.mimero.crypviser.Utils.imagecache;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileDescriptor;
import java.io.InputStream;

public class CVImageResizer extends CVImageProcessor {

	private static final String TAG = "CVImageResizer";

	protected int mImageHeight;
	protected int mImageWidth;

	public CVImageResizer(Context context, int imageWidth, int imageHeight) {
		super(context);
		setImageSize(imageWidth, imageHeight);
	}

	public CVImageResizer(Context context, int imageSize) {
		super(context);
		setImageSize(imageSize);
	}

	public void setImageSize(int width, int height) {
		mImageWidth = width;
		mImageHeight = height;
	}

	/**
	 * A single size gives a square target, so 90 becomes 90 by 90.
	 */
	public void setImageSize(int size) {
		setImageSize(size, size);
	}

	private Bitmap processBitmap(int resId, boolean isEncrypted) {
		return decodeSampledBitmapFromResource(_resources, resId, mImageWidth, mImageHeight, getImageCache());
	}

	@Override
	protected Bitmap processImage(Object pProcessObject, boolean isEncrypted, boolean isBuggyEncryption) {
		// The key is the backslash-stripped string given to loadImage, so it must be a decimal
		// integer: "42" yields resource id 42, while a non-numeric key throws
		// NumberFormatException on the worker thread.
		return processBitmap(Integer.parseInt(String.valueOf(pProcessObject)), isEncrypted);
	}

    public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId,
            int reqWidth, int reqHeight, CVImageCache cache) {

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, this decode allocates no pixels and only fills outWidth and
        // outHeight in the options.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);

        // No downsampling
	    options.inSampleSize = 1;

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        // A sample size of 1 keeps every pixel, so a 200 by 100 resource yields a 200 by 100
        // bitmap; null comes back when the resource can't be decoded.
        return BitmapFactory.decodeResource(res, resId, options);
    }

    public static Bitmap decodeSampledBitmapFromFile(String filename,
            int reqWidth, int reqHeight, CVImageCache cache) {

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filename, options);

        // No downsampling
        options.inSampleSize = 1;

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(filename, options);
    }

    public static Bitmap decodeSampledBitmapFromDescriptor(
            FileDescriptor fileDescriptor, int reqWidth, int reqHeight, CVImageCache cache) {

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);

        // No downsampling
        options.inSampleSize = 1;

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
    }

    public static Bitmap decodeSampledBitmapFromStream(InputStream in) {
        // One full-resolution pass; null comes back when the stream holds no decodable image.
        return BitmapFactory.decodeStream(in);
    }
}
