// Stand-in for uCrop's BitmapLoadUtils (com.github.yalantis:ucrop).
package com.yalantis.ucrop.util;

import android.graphics.BitmapFactory;

public class BitmapLoadUtils {

    /**
     * The smallest power of two that, as inSampleSize, brings the image measured in options
     * (outWidth x outHeight) within reqWidth x reqHeight; 1 when it already fits.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        while (options.outHeight / inSampleSize > reqHeight || options.outWidth / inSampleSize > reqWidth) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }
}
