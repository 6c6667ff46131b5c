package com.mimero.crypviser.jobs.media;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

/**
 * Stands in for the phone's camera hardware on top of Robolectric's camera: focusing succeeds at
 * once, and a picture taken is {@link #scene}, a JPEG (Robolectric's own camera hands over no
 * bytes).
 */
@Implements(Camera.class)
public class PhoneCamera extends ShadowCamera {
    /** The JPEG the camera sees. */
    static byte[] scene;

    /** The phone's two cameras: 0 at the back, 1 at the front, mounted as on most phones. */
    static void install(byte[] jpeg) {
        scene = jpeg;
        int[][] cams = {{Camera.CameraInfo.CAMERA_FACING_BACK, 90}, {Camera.CameraInfo.CAMERA_FACING_FRONT, 270}};
        for (int id = 0; id < cams.length; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = cams[id][0];
            info.orientation = cams[id][1];
            ShadowCamera.addCameraInfo(id, info);
        }
    }

    @RealObject
    private Camera camera;

    @Implementation
    @Override
    protected void autoFocus(Camera.AutoFocusCallback callback) {
        super.autoFocus(callback);
        callback.onAutoFocus(true, camera);
    }

    @Implementation
    @Override
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        if (shutter != null) shutter.onShutter();
        if (jpeg != null) jpeg.onPictureTaken(scene.clone(), camera);
    }
}
