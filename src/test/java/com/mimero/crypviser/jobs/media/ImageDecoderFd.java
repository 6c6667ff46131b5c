package com.mimero.crypviser.jobs.media;

import android.graphics.ImageDecoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowImageDecoder;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Robolectric's legacy ImageDecoder shadow lacks the file-descriptor entry of SDK 35
 * (nCreate(fd, length, ...)), so ImageView.setImageURI(file) gets a null decoder. This adds it:
 * the file's bytes go to the shadow's byte-array decoder.
 */
@Implements(value = ImageDecoder.class, isInAndroidSdk = false)
public class ImageDecoderFd extends ShadowImageDecoder {
    @Implementation(minSdk = 35)
    protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation, ImageDecoder.Source src)
            throws IOException {
        byte[] data = new FileInputStream(fd).readAllBytes();   // left open: the caller closes fd
        return ShadowImageDecoder.nCreate(data, 0, data.length, preferAnimation, src);
    }
}
