/*
 * Streams a live preview from the device's front camera into an AutoFitTextureView through the
 * camera2 API. initialize stores the view, then either opens the camera at once if the surface is
 * ready or waits for the surface listener. After that it starts a background HandlerThread.
 * Opening picks a camera id and a preview size, and the device's onOpened callback calls
 * startPreview. startPreview builds a capture session whose onConfigured callback starts a
 * repeating preview request in updatePreview. The device, session, request builder, preview size
 * and thread are fields shared across these callbacks, and closeCamera tears them down.
 */
package com.mimero.crypviser.cvuicommon.camera;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.annotation.RequiresApi;
import android.util.Size;
import android.view.Surface;
import android.view.TextureView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import timber.log.Timber;

/**
 * Functions to display front camera preview
 */
@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class FrontCameraPreview {
    public static final int CAPTURE_RESOLUTION_426 = 426;
    public static final int CAPTURE_RESOLUTION_480 = 480;
    public static final int CAPTURE_RESOLUTION_854 = 854;
    public static final int CAPTURE_RESOLUTION_720 = 720;
    public static final int CAPTURE_RESOLUTION_1280 = 1280;
    public static final int CAPTURE_RESOLUTION_1080 = 1080;
    public static final int CAPTURE_RESOLUTION_240 = 240;
    public static final int CAPTURE_RESOLUTION_1920 = 1920;

    public static final float CAPTURE_ASPECT_RATIO_WIDTH = (float) 16.0;
    public static final float CAPTURE_ASPECT_RATIO_HEIGHT =(float) 9.0;
    /**
     * Evaluates to 16f/9f, about 1.7777778; chooseOptimalSize compares each size's ratio to it
     * with exact float equality.
     */
    public static final float CAPTURE_ASPECT_RATIO  = (CAPTURE_ASPECT_RATIO_WIDTH/CAPTURE_ASPECT_RATIO_HEIGHT);

    /**
     * Upper bounds for the preview size; of the resolution constants, only 1920 and 1080 are used
     * within this class.
     */
    public static final int CAPTURE_MAX_RESOLUTION_WIDTH = CAPTURE_RESOLUTION_1920;
    public static final int CAPTURE_MAX_RESOLUTION_HEIGHT = CAPTURE_RESOLUTION_1080;
    /**
     * Set by openCamera and read by startPreview to size the texture buffer; startPreview does
     * nothing while it is null.
     */
    private Size _previewSize;
    private AutoFitTextureView _autoFitTextureView;
    private CameraDevice _cameraDevice;
    private Handler _backgroundHandler;
    private HandlerThread _backgroundHandlerThread;
    private CameraCaptureSession _previewSession;
    private CaptureRequest.Builder _previewBuilder;
    private Context applicationContext;


    /**
     * Used only when the view's surface is not yet available at initialize; the camera then opens
     * once the texture appears, at the size the listener reports.
     */
    private TextureView.SurfaceTextureListener _surfaceTextureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
            openCamera(width, height);
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {

        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
            // Returning true lets the TextureView release the SurfaceTexture itself once it is
            // destroyed.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

        }
    };

    /**
     * Device lifecycle callbacks, delivered according to the handler passed to
     * CameraManager.openCamera.
     */
    private CameraDevice.StateCallback _stateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(CameraDevice cameraDevice) {
            Timber.v("onOpened Camera  ++ ");

            // The device must be stored before startPreview, which returns early while
            // _cameraDevice is null.
            _cameraDevice = cameraDevice;
            startPreview();
        }

        @Override
        public void onDisconnected(CameraDevice cameraDevice) {
            Timber.v("onDisconnected  ++ ");
            if (cameraDevice != null) {
                cameraDevice.close();
            }
            // Clearing the field after closing lets closeCamera and updatePreview skip a device
            // that is already gone.
            _cameraDevice = null;
            Timber.v("onDisconnected  -- ");
        }

        @Override
        public void onError(CameraDevice cameraDevice, int error) {
            Timber.v("onError : error code :  " + error);

            if (cameraDevice != null) {
                cameraDevice.close();
            }
            _cameraDevice = null;
            Timber.v("onError -- ");
        }

        @Override
        public void onClosed(CameraDevice camera) {
            Timber.v("onClosed ++ ");
            super.onClosed(camera);
            Timber.v("onClosed -- ");
        }
    };

    /**
     * The context is kept only to look up the camera system service in openCamera.
     */
    public FrontCameraPreview(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    /**
     * Expects a non-null view. If its surface already exists, the camera opens right away at the
     * view's current width and height; otherwise opening waits for the surface listener. In both
     * cases the background thread is started last.
     */
    public void initialize(AutoFitTextureView autoFitTextureView) {

        _autoFitTextureView = autoFitTextureView;

        if (autoFitTextureView != null ? autoFitTextureView.isAvailable() : false) {
            openCamera(_autoFitTextureView.getWidth(), _autoFitTextureView.getHeight());
        } else {
            autoFitTextureView.setSurfaceTextureListener(_surfaceTextureListener);
        }
        startBackgroundThread();
    }


    /**
     * Creates a thread with its own looper; its Handler receives the capture-session callbacks and
     * the repeating-request work.
     */
    private void startBackgroundThread()  {
        Timber.v("startBackgroundThread ++");
        _backgroundHandlerThread = new HandlerThread("CameraBackground");
        _backgroundHandlerThread.start();
        _backgroundHandler = new Handler(_backgroundHandlerThread.getLooper());
        Timber.v("startBackgroundThread --");
    }

    private void stopBackgroundThread() {
        Timber.v("stopBackgroundThread ++");
        if (_backgroundHandlerThread != null) {
            // quitSafely lets messages already queued run before the looper stops; the nulled
            // field then makes startPreview return early.
            _backgroundHandlerThread.quitSafely();
            _backgroundHandlerThread = null;
        }
        Timber.v("stopBackgroundThread --");
    }

    private void startPreview() {
        Timber.v("startPreview ++");

        // All three must be ready: the device from onOpened, the size from openCamera and the
        // thread from initialize. Otherwise no capture session is created.
        if (_cameraDevice == null || _previewSize == null || _backgroundHandlerThread == null) {
            Timber.e("startPreview() - Received NULL argument");
            return;
        }


        try {
            // Sizes the texture's buffer to the chosen preview size before a Surface over it is
            // handed to the camera.
            setDefaultBufferSize(_autoFitTextureView, _previewSize.getWidth(), _previewSize.getHeight());
            _previewBuilder = _cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);

            List<Surface> surfaces = new ArrayList<Surface>();

            Surface previewSurface = getSurface();

            // The same Surface is both a session output and the request target; camera2 accepts
            // only request targets that were configured as session outputs.
            surfaces.add(previewSurface);

            _previewBuilder.addTarget(previewSurface);

            _cameraDevice.createCaptureSession(surfaces, new CameraCaptureSession.StateCallback() {

                @Override
                public void onConfigured(CameraCaptureSession session) {
                    Timber.v("onConfigured Camera  ++ ");
                    _previewSession = session;
                    updatePreview();
                    Timber.v("onConfigured Camera  -- ");
                }

                @Override
                public void onConfigureFailed(CameraCaptureSession session) {
                    Timber.v("onConfigureFailed Camera  ++ ");
                    Timber.v("onConfigureFailed Camera  -- ");
                }
            }, _backgroundHandler);

        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
        Timber.v("startPreview --");
    }

    /**
     * Requires the view's SurfaceTexture to exist, which holds once its surface is available.
     */
    public void setDefaultBufferSize(AutoFitTextureView w, int width, int height) {
        Timber.v("setDefaultBufferSize ++");
        w.getSurfaceTexture().setDefaultBufferSize(width, height);
        Timber.v("setDefaultBufferSize - width " + width + " height " + height);
    }


    /**
     * Runs from onConfigured, after _previewSession and _previewBuilder have both been set.
     */
    private void updatePreview() {
        Timber.v("updatePreview Camera  ++ ");

        if (null == _cameraDevice) {
            Timber.e("_cameraDevice is null");
            return;
        }

        try {
            setUpCaptureRequestBuilder(_previewBuilder);

            // The repeating request keeps streaming frames into the texture until the session is
            // closed; no capture listener is attached.
            _previewSession.setRepeatingRequest(_previewBuilder.build(), null, _backgroundHandler);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
        Timber.v("updatePreview Camera  -- ");
    }

    private void setUpCaptureRequestBuilder(CaptureRequest.Builder builder) {
        builder.set(CaptureRequest.CONTROL_MODE, CameraMetadata.CONTROL_MODE_AUTO);
    }

    /**
     * Looks up the front camera, picks a preview size from its SurfaceTexture output sizes and
     * then requests the device. Because the handler is null, the state callbacks run on the
     * calling thread's looper. A CameraAccessException, or a NullPointerException such as one from
     * a missing configuration map, is printed and the camera stays closed.
     */
    private void openCamera(int width, int height) {
        Timber.v("openCamera ++");
        CameraManager cameraManager = (CameraManager) applicationContext.getSystemService(Context.CAMERA_SERVICE);
        try {
            String cameraId = getFrontCameraID(cameraManager);
            CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(cameraId);
            StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            _previewSize  = chooseOptimalSize(map.getOutputSizes(SurfaceTexture.class), width, height);
            cameraManager.openCamera(cameraId, _stateCallback, null);

        } catch (CameraAccessException e) {
            e.printStackTrace();
        }catch (NullPointerException e) {
            e.printStackTrace();
        }
        Timber.v("openCamera --");
    }

    /**
     * Closes the session before the device, then stops the background thread. Each field is nulled
     * after it is closed, so a repeated call skips what is already closed, and any exception is
     * only printed.
     */
    public void closeCamera() {
        Timber.v("closeCamera ++");
        try {
            if (_previewSession != null) {
                _previewSession.close();
                _previewSession = null;
            }
            if (_cameraDevice != null) {
                _cameraDevice.close();
                _cameraDevice = null;
            }
            stopBackgroundThread();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        Timber.v("closeCamera --");
    }

    /**
     * Keeps sizes no larger than 1920x1080 whose width/height ratio equals 16:9 exactly, and
     * returns the one with the largest area. For example, 1920x1080 and 1280x720 both pass and
     * 1920x1080 wins, while 854x480 gives 1.7791667 and is dropped. With no match it falls back to
     * the first listed size, and an empty array throws.
     */
    private static Size chooseOptimalSize(Size[] choices, int width, int height) {
        List<Size> bigEnough = new ArrayList<Size>();
        for (Size option : choices) {
            if (option.getWidth() <= CAPTURE_MAX_RESOLUTION_WIDTH && option.getHeight() <= CAPTURE_MAX_RESOLUTION_HEIGHT &&
                    (((float) option.getWidth() / (float) option.getHeight()) == CAPTURE_ASPECT_RATIO)) {
                bigEnough.add(option);
            }
        }
        if (bigEnough.size() > 0) {
            return Collections.max(bigEnough, new CompareSizesByArea());
        } else {
            Timber.e("Couldn't find any suitable preview size, taking this size: " + choices[0]);
            return choices[0];
        }
    }

    /**
     * A lone camera is returned whichever way it faces; otherwise the first id reporting
     * LENS_FACING_FRONT is returned, or an empty string when none does.
     */
    private String getFrontCameraID(CameraManager cameraManager) throws CameraAccessException {

        Timber.v("getFrontCameraID ++ ");

        String[] cameraIDs = cameraManager.getCameraIdList();

        if (1 == cameraIDs.length) {
            Timber.v("getCameraID returning " + cameraIDs[0]);
            return cameraIDs[0];
        }

        for (String id : cameraIDs) {
            CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(id);
            int facing = characteristics.get(CameraCharacteristics.LENS_FACING);
            if (facing == CameraCharacteristics.LENS_FACING_FRONT) {
                Timber.v("getCameraID returning FRONT " + id);
                return id;
            }
        }
        Timber.v("Could not find a front camera --");
        return "";
    }

    /**
     * Each call wraps the view's current SurfaceTexture in a new Surface.
     */
    public Surface getSurface() {
        SurfaceTexture surfaceTexture = _autoFitTextureView.getSurfaceTexture();
        Surface surface = new Surface(surfaceTexture);
        return surface ;
    }

    /**
     * Orders sizes by pixel count, and Long.signum reduces the difference to -1, 0 or 1. For
     * example, 1920x1080 = 2,073,600 against 1280x720 = 921,600 gives 1.
     */
    static class CompareSizesByArea implements Comparator<Size> {

        @Override
        public int compare(Size lhs, Size rhs) {
            // We cast here to ensure the multiplications won't overflow
            return Long.signum((long) lhs.getWidth() * lhs.getHeight() -
                    (long) rhs.getWidth() * rhs.getHeight());
        }
    }
}
