// Stand-in for Yalantis uCrop (com.github.yalantis:ucrop), not served here. There is no crop
// screen: start(activity) copies the source image unchanged to the destination Uri and then
// asks for the result as uCrop does, with activity.startActivityForResult(intent, REQUEST_CROP).
// That intent names no activity; it is itself the crop result: it carries the destination under
// EXTRA_OUTPUT_URI (or, when the copy failed, the IOException under EXTRA_ERROR), so handing it
// back as the result data (under Robolectric: shadowOf(activity).receiveResult(intent,
// Activity.RESULT_OK, intent)) lets getOutput/getError read it. Aspect ratio, maximum size and
// options are kept in the intent but not applied.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Builds a bundle of crop options and, on start, copies the source image unchanged to the
 * destination on the calling thread, then sends the options intent as the crop request; uCrop
 * instead opens its own crop activity, which scales, crops and writes the image.
 */
public class UCrop {
    public static final int REQUEST_CROP = 69;
    public static final int RESULT_ERROR = 96;

    private static final String EXTRA_PREFIX = "com.yalantis.ucrop";
    public static final String EXTRA_INPUT_URI = EXTRA_PREFIX + ".InputUri";
    public static final String EXTRA_OUTPUT_URI = EXTRA_PREFIX + ".OutputUri";
    public static final String EXTRA_ERROR = EXTRA_PREFIX + ".Error";
    public static final String EXTRA_ASPECT_RATIO_X = EXTRA_PREFIX + ".AspectRatioX";
    public static final String EXTRA_ASPECT_RATIO_Y = EXTRA_PREFIX + ".AspectRatioY";
    public static final String EXTRA_MAX_SIZE_X = EXTRA_PREFIX + ".MaxSizeX";
    public static final String EXTRA_MAX_SIZE_Y = EXTRA_PREFIX + ".MaxSizeY";

    private final Bundle cropOptionsBundle = new Bundle();

    private UCrop(Uri source, Uri destination) {
        cropOptionsBundle.putParcelable(EXTRA_INPUT_URI, source);
        cropOptionsBundle.putParcelable(EXTRA_OUTPUT_URI, destination);
    }

    public static UCrop of(Uri source, Uri destination) {
        return new UCrop(source, destination);
    }

    public UCrop withAspectRatio(float x, float y) {
        cropOptionsBundle.putFloat(EXTRA_ASPECT_RATIO_X, x);
        cropOptionsBundle.putFloat(EXTRA_ASPECT_RATIO_Y, y);
        return this;
    }

    public UCrop withMaxResultSize(int width, int height) {
        cropOptionsBundle.putInt(EXTRA_MAX_SIZE_X, width);
        cropOptionsBundle.putInt(EXTRA_MAX_SIZE_Y, height);
        return this;
    }

    public UCrop withOptions(Options options) {
        cropOptionsBundle.putAll(options.optionBundle);
        return this;
    }

    public void start(Activity activity) {
        Intent intent = new Intent().putExtras(cropOptionsBundle);
        Uri source = cropOptionsBundle.getParcelable(EXTRA_INPUT_URI);
        Uri destination = cropOptionsBundle.getParcelable(EXTRA_OUTPUT_URI);
        try {
            copy(activity, source, destination);
        } catch (IOException e) {
            intent.removeExtra(EXTRA_OUTPUT_URI);
            // This stub sets no result code; uCrop reports a failed crop with RESULT_ERROR as the
            // result code, so callers that branch on that code see it only if it is handed back
            // with the intent.
            intent.putExtra(EXTRA_ERROR, e);
        }
        activity.startActivityForResult(intent, REQUEST_CROP);
    }

    private static void copy(Context context, Uri source, Uri destination) throws IOException {
        InputStream in = "file".equals(source.getScheme()) ? new FileInputStream(new File(source.getPath()))
                : context.getContentResolver().openInputStream(source);
        if (in == null) {
            throw new FileNotFoundException("No image at " + source);
        }
        try {
            OutputStream out = "file".equals(destination.getScheme()) ? new FileOutputStream(new File(destination.getPath()))
                    : context.getContentResolver().openOutputStream(destination);
            if (out == null) {
                throw new FileNotFoundException("Cannot write " + destination);
            }
            try {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    public static Uri getOutput(Intent intent) {
        return intent.getParcelableExtra(EXTRA_OUTPUT_URI);
    }

    public static Throwable getError(Intent result) {
        return (Throwable) result.getSerializableExtra(EXTRA_ERROR);
    }

    public static class Options {
        public static final String EXTRA_COMPRESSION_FORMAT_NAME = EXTRA_PREFIX + ".CompressionFormatName";
        public static final String EXTRA_COMPRESSION_QUALITY = EXTRA_PREFIX + ".CompressionQuality";
        public static final String EXTRA_TOOL_BAR_COLOR = EXTRA_PREFIX + ".ToolbarColor";
        public static final String EXTRA_STATUS_BAR_COLOR = EXTRA_PREFIX + ".StatusBarColor";

        private final Bundle optionBundle = new Bundle();

        public void setCompressionFormat(Bitmap.CompressFormat format) {
            optionBundle.putString(EXTRA_COMPRESSION_FORMAT_NAME, format.name());
        }

        public void setCompressionQuality(int compressQuality) {
            optionBundle.putInt(EXTRA_COMPRESSION_QUALITY, compressQuality);
        }

        public void setToolbarColor(int color) {
            optionBundle.putInt(EXTRA_TOOL_BAR_COLOR, color);
        }

        public void setStatusBarColor(int color) {
            optionBundle.putInt(EXTRA_STATUS_BAR_COLOR, color);
        }
    }
}
