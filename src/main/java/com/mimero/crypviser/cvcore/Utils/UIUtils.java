/*
 * Static helpers for views and images: a background colour animation, saving bitmaps or raw bytes
 * to the app's private "imageDir" directory and returning file URIs, loading images back from a
 * URI or path, blurring, and opening a store listing. The save helpers name each file with a
 * 23-character string from Utils.generateString. I/O errors are printed or logged rather than
 * thrown, and the target file's URI is returned either way.
 */
package com.mimero.crypviser.cvcore.Utils;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;

import com.mimero.crypviser.Utils.FastBlur;
import com.mimero.crypviser.Utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;

import timber.log.Timber;

public class UIUtils {

    private static final String TAG = "UIUtils";

    /**
     * Interpolates each ARGB channel, alpha included, from colorFrom to colorTo. A negative
     * duration leaves the animator's default duration. The animator is returned already started,
     * so the caller can cancel it.
     */
    public static ValueAnimator animateBetweenColors(final View viewToAnimateItBackground, final int colorFrom, final int colorTo, int duration) {
        ValueAnimator rv = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
        rv.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            // One drawable is reused for every frame: it is recoloured and set again as the
            // background.
            ColorDrawable colorDrawable = new ColorDrawable(colorFrom);
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                colorDrawable.setColor((Integer) animator.getAnimatedValue());
                viewToAnimateItBackground.setBackgroundDrawable(colorDrawable);
            }
        });

        if (duration >= 0)
            rv.setDuration(duration);
        rv.start();
        return rv;
    }

    /**
     * Has an empty body, so calling it does nothing.
     */
    public static void counterView(Context context, int count, Activity activity){}

    public static Uri getImageUri(@NonNull Context context, @NonNull Bitmap inImage) {
        ContextWrapper cw = new ContextWrapper(context);
        // getDir creates the directory in the app's private storage if it does not exist yet.
        File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);
        if (directory == null) {
            Log.e(TAG, "dir null");
        }

        String fileName = Utils.generateString(23) + ".jpg";

        File f=new File(directory,fileName);
        FileOutputStream fos = null;
        try {

            fos = new FileOutputStream(f);
            // Use the compress method on the BitMap object to write image to the OutputStream
            inImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (java.io.IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (java.io.IOException e) {
                e.printStackTrace();
            }
        }
        // Returned whether or not compression and writing succeeded.
        return Uri.fromFile(f);
    }

    public static Drawable getImageFromUri(@NonNull Context context, @NonNull Uri uri){
        Drawable drawable = null;
        InputStream bitmap = null;
        try {
            bitmap = context.getContentResolver().openInputStream(uri);
            // Any exception from opening or decoding is swallowed, and null is returned.
            drawable = Drawable.createFromStream(bitmap, uri.toString());
        } catch (Exception e){

        } finally {
            if (bitmap != null) {
                try {
                    bitmap.close();
                } catch (java.io.IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return drawable;
    }

    /**
     * Writes the bytes unchanged, so the file keeps whatever format the caller encoded them in.
     */
    public static Uri saveImage(@NonNull Context context, @NonNull byte[] data) {
        ContextWrapper cw = new ContextWrapper(context);
        File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);
        if (directory == null) {
            Log.e(TAG, "dir null");
        }

        String fileName = Utils.generateString(23) + ".jpg";

        File f=new File(directory,fileName);
        FileOutputStream fos = null;
        try {

            fos = new FileOutputStream(f);
            fos.write(data);
            fos.close();
        } catch (java.io.IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (java.io.IOException e) {
                e.printStackTrace();
            }
        }
        return Uri.fromFile(f);
    }

    /**
     * Replaces any existing file at path; write failures are only printed.
     */
    public static void saveImage(@NonNull byte[] data, String path) {
        File f=new File(path);
        FileOutputStream fos = null;
        try {

            fos = new FileOutputStream(f);
            fos.write(data);
            fos.close();
        } catch (java.io.IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (java.io.IOException e) {
                e.printStackTrace();
            }
        }
    }
    public static Bitmap getFromFile(String path){
        BitmapFactory.Options options=new BitmapFactory.Options();
        // Asks the decoder for 16-bit ARGB_4444 pixels to lower memory use; decodeFile returns
        // null when the file cannot be decoded.
        options.inPreferredConfig = Bitmap.Config.ARGB_4444;
        Bitmap bitmap = BitmapFactory.decodeFile(path,options);

        return bitmap;
    }

    public static Bitmap blur(Bitmap image) {
        // Passes the same fixed arguments to FastBlur for every image.
        return FastBlur.doBlur(image,50, false);
    }

    public static void launchAppStore(Context context, String appPackageName){

        // Starts with the market URI. It switches to the alternate store scheme when the device
        // manufacturer matches, or when the package's installer is that store and the market
        // intent can be resolved.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
        if(Build.MANUFACTURER.equalsIgnoreCase("Amazon")) {
            intent = new Intent(Intent.ACTION_VIEW, Uri
                    .parse("amzn://apps/android?p=" + appPackageName));
        }
        else {
            PackageManager pm = context.getPackageManager();
            try {
                String vendor = pm.getInstallerPackageName(appPackageName);
                if (vendor != null && vendor.equals("com.amazon.venezia")) {
                    if (isIntentAvailable(context, intent)) {
                        intent = new Intent(Intent.ACTION_VIEW, Uri
                                .parse("amzn://apps/android?p=" + appPackageName));
                    }
                }
            } catch (Exception ex){
                // If the installer lookup fails, for example because the package is not installed,
                // the error is logged and the market intent is kept.
                Timber.e(ex);
            }
        }

        context.startActivity(intent);
    }

    /**
     * Queries activities that can handle the intent in the default category, and returns true when
     * at least one is found.
     */
    public static boolean isIntentAvailable(Context context, Intent intent) {
        final PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> list =
                packageManager.queryIntentActivities(intent,
                        PackageManager.MATCH_DEFAULT_ONLY);
        if (list == null) {
            return false;
        }
        return list.size() > 0;
    }
}
