package com.mimero.crypviser.Utils;

import android.graphics.Bitmap;

/**
 * Blurs a bitmap in Java with three box-blur passes in each direction, which together come close
 * to a Gaussian blur. Edges are extended, so the border does not darken.
 */
public class FastBlur {

    private static final int PASSES = 3;

    /**
     * Returns the blurred bitmap. With canReuseInBitmap and a mutable sentBitmap, sentBitmap itself
     * is blurred and returned; otherwise a mutable ARGB_8888 copy is. The radius is that of a
     * triangular (stack) kernel: three boxes of about 2/5 of it give about the same spread. A
     * radius below 1 returns the bitmap unblurred.
     */
    public static Bitmap doBlur(Bitmap sentBitmap, int radius, boolean canReuseInBitmap) {
        Bitmap bitmap;
        if (canReuseInBitmap && sentBitmap.isMutable()) {
            bitmap = sentBitmap;
        } else {
            bitmap = sentBitmap.copy(Bitmap.Config.ARGB_8888, true);
        }
        if (radius < 1) {
            return bitmap;
        }

        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        int[] buffer = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);

        int boxRadius = Math.max(1, radius * 2 / 5);
        for (int pass = 0; pass < PASSES; pass++) {
            // Rows from pixels into buffer, then columns from buffer back into pixels.
            boxBlur(pixels, buffer, w, h, boxRadius, 1, w);
            boxBlur(buffer, pixels, h, w, boxRadius, w, 1);
        }

        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * Blurs lines of length len along step (1 for rows, width for columns); lineStep moves from
     * one line to the next. Each output is the mean of the 2 * r + 1 inputs around it, indexes
     * clamped to the line.
     */
    private static void boxBlur(int[] in, int[] out, int len, int lines, int r, int step, int lineStep) {
        int window = 2 * r + 1;
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            int sumA = 0, sumR = 0, sumG = 0, sumB = 0;
            for (int i = -r; i <= r; i++) {
                int p = in[base + clamp(i, len) * step];
                sumA += (p >>> 24);
                sumR += (p >> 16) & 0xff;
                sumG += (p >> 8) & 0xff;
                sumB += p & 0xff;
            }
            for (int i = 0; i < len; i++) {
                out[base + i * step] = ((sumA / window) << 24) | ((sumR / window) << 16)
                        | ((sumG / window) << 8) | (sumB / window);

                // Slide the window one place: add the pixel entering, drop the one leaving.
                int pIn = in[base + clamp(i + r + 1, len) * step];
                int pOut = in[base + clamp(i - r, len) * step];
                sumA += (pIn >>> 24) - (pOut >>> 24);
                sumR += ((pIn >> 16) & 0xff) - ((pOut >> 16) & 0xff);
                sumG += ((pIn >> 8) & 0xff) - ((pOut >> 8) & 0xff);
                sumB += (pIn & 0xff) - (pOut & 0xff);
            }
        }
    }

    private static int clamp(int i, int len) {
        return i < 0 ? 0 : (i >= len ? len - 1 : i);
    }
}
