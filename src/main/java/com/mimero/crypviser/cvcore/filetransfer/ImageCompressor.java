/*
 * Produces a smaller JPEG from an image file. decodeFile reads only the bounds first, picks a
 * power-of-two sample size so the longer side ends at or below 1024 pixels, and decodes at that
 * size. It then rotates by the angle from Utils.getImageOrientationAngle and writes a quality-100
 * JPEG, returning true only when that write completes. compressImage is a separate path that
 * re-encodes the full-size image at quality 50 and ends silently on any error.
 */
package com.mimero.crypviser.cvcore.filetransfer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.mimero.crypviser.Utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageCompressor
{
    public static final String TAG = "ImageCompressor";

    public static void compressImage(String strFilePath, File outputFile)
    {
        try
        {
            FileInputStream fis = null;
            FileOutputStream fosOut = null;
            Bitmap bmp = null;
            try
            {

                fis = new FileInputStream(strFilePath);
                bmp = BitmapFactory.decodeStream(fis);

                int quality = 50;
                fosOut = new FileOutputStream(outputFile);
                // An undecodable file leaves bmp null, and the resulting exception is swallowed,
                // leaving no usable output.
                bmp.compress(Bitmap.CompressFormat.JPEG, quality, fosOut);
                fosOut.close();
                fis.close();
            }
            catch (Exception e)
            {

            }
            finally
            {
                // The streams are closed again here, so they are also released when an exception
                // skipped the closes above.
                if (fosOut != null) try { fosOut.close(); } catch (IOException ignored) {}
                if (fis != null) try { fis.close(); } catch (IOException ignored) {}
            }
        }
        catch (Exception e)
        {
        }
    }



    public static boolean decodeFile(File f, File outputFile) {
        boolean isReallyCompressed = false;

        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        try {
            FileInputStream fis = new FileInputStream(f);
            BitmapFactory.decodeStream(fis , null, o);
            fis.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        int IMAGE_MAX_SIZE = 1024;
        int scale = 1;
        if (o.outHeight > IMAGE_MAX_SIZE ||
                o.outWidth > IMAGE_MAX_SIZE) {

            // The scale is 2 raised to the ceiling of log2(longer side / 1024). For 4000x3000,
            // 4000/1024 is about 3.9, log2 is about 1.97, the ceiling is 2 and the scale is 4,
            // which decodes to about 1000x750.
            scale = (int)Math.pow(2, (int) Math.ceil(Math.log(IMAGE_MAX_SIZE /
                    (double) Math.max(o.outHeight, o.outWidth)) / Math.log(0.5)));
        }
        BitmapFactory.Options o2 = new BitmapFactory.Options();
        o2.inSampleSize = scale;

        try {
            FileInputStream fis = new FileInputStream(f);
            Bitmap b= BitmapFactory.decodeStream(fis, null, o2);
            // A false result makes FileUploadTask upload the original file instead of outputFile.
            isReallyCompressed = checkingOrientationAndCompressing(f, b, outputFile);
            fis.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return isReallyCompressed;
    }

    private static boolean checkingOrientationAndCompressing(File f, Bitmap b, File outputFile) throws IOException {
        String imagePath = String.valueOf(f);
        int orientation = Utils.getImageOrientationAngle(imagePath);
        boolean isReallyCompressed=false;
        // An angle of 0 means the bitmap is written as decoded; any other angle is applied first.
        if (orientation != 0) {
            b = rotateImage(b, orientation);
            isReallyCompressed= writeBitmapToOutputFile(b,outputFile);
        } else {
            isReallyCompressed= writeBitmapToOutputFile(b,outputFile);
        }
        return isReallyCompressed;
    }


    private static boolean writeBitmapToOutputFile(Bitmap b,File outputFile){
        FileOutputStream fosOut = null;
        boolean isReallyCompressed=false;
        try {
            fosOut = new FileOutputStream(outputFile);
            // The size saving comes from the sample size chosen in decodeFile, not from JPEG
            // quality.
            int quality = 100;
            b.compress(Bitmap.CompressFormat.JPEG, quality, fosOut);
            isReallyCompressed=true;
        }catch (Exception e){
            e.printStackTrace();
        } finally {
            if (fosOut != null) {
                try { fosOut.close(); } catch (IOException e) { e.printStackTrace(); }
            }
        }
        return isReallyCompressed;
    }



    /**
     * Returns null when the rotated copy does not fit in memory; writeBitmapToOutputFile then
     * fails on the null bitmap and returns false.
     */
    private static Bitmap rotateImage(Bitmap bitmap, int degree) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        Bitmap newBitmap = null;
        try {
            newBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        return newBitmap;
    }
}
