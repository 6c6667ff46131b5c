// Stand-in for the Linphone SDK's AndroidCameraConfiguration (the SDK is not served here): lists the
// device's cameras through android.hardware.Camera.
package org.linphone.mediastream.video.capture.hwconf;

import android.hardware.Camera;

/**
 * Cameras here carry only an id and front-facing flag, unlike the SDK's, which also give
 * orientation and resolutions.
 */
public class AndroidCameraConfiguration {
    public static class AndroidCamera {
        public final int id;
        public final boolean frontFacing;

        AndroidCamera(int id, boolean frontFacing) {
            this.id = id;
            this.frontFacing = frontFacing;
        }
    }

    private AndroidCameraConfiguration() {
    }

    @SuppressWarnings("deprecation")
    public static AndroidCamera[] retrieveCameras() {
        AndroidCamera[] cameras = new AndroidCamera[Camera.getNumberOfCameras()];
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < cameras.length; id++) {
            Camera.getCameraInfo(id, info);
            cameras[id] = new AndroidCamera(id, info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT);
        }
        return cameras;
    }
}
