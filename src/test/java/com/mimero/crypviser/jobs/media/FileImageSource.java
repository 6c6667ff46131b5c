package com.mimero.crypviser.jobs.media;

import android.content.ContentResolver;
import android.graphics.ImageDecoder;
import android.net.Uri;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;

/**
 * ImageView.setImageURI(file) under Robolectric's legacy graphics: the platform opens the image
 * as a file descriptor, which the legacy ImageDecoder shadow cannot decode on SDK 35 (and whose
 * closing trips Robolectric's descriptor interceptor on JDK 17). This reads the image's bytes and
 * decodes them as the shadow does for byte buffers.
 */
@Implements(className = "android.graphics.ImageDecoder$ContentResolverSource", isInAndroidSdk = false)
public class FileImageSource {
    @RealObject
    private Object source;

    @Implementation
    protected ImageDecoder createImageDecoder(boolean preferAnimation) throws IOException {
        Uri uri = ReflectionHelpers.getField(source, "mUri");
        byte[] data;
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            data = Files.readAllBytes(new File(uri.getPath()).toPath());
        } else {
            try (InputStream in = ReflectionHelpers.<ContentResolver>getField(source, "mResolver").openInputStream(uri)) {
                data = in.readAllBytes();
            }
        }
        return ReflectionHelpers.callInstanceMethod(ImageDecoder.createSource(ByteBuffer.wrap(data)), "createImageDecoder",
                ClassParameter.from(boolean.class, preferAnimation));
    }
}
