/*
 * Runs a full-screen camera screen that takes a photo on a tap or records a video while the
 * capture button is held, using the android.hardware.Camera and MediaRecorder APIs. The preview
 * starts when the surface holder reports surfaceCreated, which opens the camera chosen by cameraId
 * and applies preview, picture and focus settings; refreshCamera reapplies flash and restarts the
 * preview after changes. An orientation listener keeps mPhotoAngle and orientationHint current,
 * and these set the rotation of saved photos and recorded video. Photos are decoded, scaled,
 * rotated and written by SavePicTask. Videos are stopped by SaveVideoTask, given a thumbnail and
 * streamed through a cipher by EncryptVideoPath before the preview screen opens.
 */
package com.mimero.crypviser.ui.Views;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnLongClick;

import com.mimero.crypviser.R;
import com.mimero.crypviser.Utils.UIUtils;
import com.mimero.crypviser.cvcore.crypto.crypto;
import com.mimero.crypviser.cvcore.eventbus.Events;
import com.mimero.crypviser.cvcore.sip.LinphoneManager;
import com.mimero.crypviser.ui.activity.MyBaseActivity;
import com.mimero.crypviser.ui.activity.PhotoVideoPreview;
import com.mimero.crypviser.ui.dialogs.ProgressView;
import com.mimero.crypviser.ui.fragments.UserAccountFragment;
import com.yalantis.ucrop.util.BitmapLoadUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

/**
 * Several members are package-private because TimerRunnable and VideoTouchListener read or write
 * them directly: the timer fields, customHandler, hintTextView, imgCapture, videoTimerCounter and
 * saveVideoTask.
 */
public class CameraPreviewActivity extends MyBaseActivity implements SurfaceHolder.Callback {

    private SurfaceHolder mSurfaceHolder;
    @Bind(R.id.textCounter)
    TextView videoTimerCounter;
    @Bind(R.id.imgChangeCamera)
    ImageView switchCamera;
    @Bind(R.id.imgFlashOnOff)
    ImageView imgFlashOnOff;
    @Bind(R.id.hintTextView)
    TextView hintTextView;
    @Bind(R.id.imgSurface)
    CameraSurfaceView imgSurface;
    @Bind(R.id.container)
    FrameLayout container;
    @Bind(R.id.imgCapture)
    ImageView imgCapture;
    /**
     * Index passed to Camera.open, 0 or 1; it starts at 1 when the caller is UserAccountFragment
     * and is flipped by switchCamera.
     */
    int cameraId = 0;
    /**
     * Last 90-degree step taken from the orientation table; orientationHint changes only when this
     * step changes.
     */
    int lastOrientationStep = 0;
    /**
     * Rotation handed to MediaRecorder.setOrientationHint in prepareMediaRecorder, before the
     * front-camera adjustments made there.
     */
    int orientationHint = 90;
    private Camera mCamera;
    private MediaRecorder mediaRecorder;

    SaveVideoTask saveVideoTask;

    long timeInMilliseconds = 0L;
    /**
     * Reset again right before recording starts; TimerRunnable measures elapsed time from it.
     */
    long startTime = SystemClock.uptimeMillis();
    long updatedTime = 0L;
    long timeSwapBuff = 0L;
    private String videoFilePath;
    /**
     * Flash setting cycled by flashToggle: 1 is auto, 2 is on (torch when supported) and 3 is off.
     */
    private double flashType = 1;
    /**
     * Device angle snapped to 0, 90, 180 or 270 by normalize; getPhotoRotation combines it with
     * the sensor orientation at capture time.
     */
    private int mPhotoAngle = 90;
    private Intent mIntent;
    /**
     * Class sent by the caller in the "classID" extra; UserAccountFragment selects the front
     * camera and makes SavePicTask post an event instead of opening the preview screen.
     */
    private Class<?> mChatActivityClassID;
    private SavePicTask savePicTask;

    Handler customHandler = new Handler();
    private Context mContext;
    OrientationEventListener myOrientationEventListener;


    private Camera.PictureCallback jpegCallback;
    /**
     * Posted when recording begins and removed through customHandler.removeCallbacksAndMessages
     * when recording stops or the activity pauses.
     */
    private Runnable updateTimerThread = new TimerRunnable(this);

    /**
     * Intent extra key whose value is one of the three constants below; it selects photo, video or
     * avatar behaviour and is forwarded to PhotoVideoPreview.
     */
    public static String CAMERA_OPEN_STATUS = "camera_open_status";
    public static String CAMERA_TAKE_VIDEO = "camera_take_video";
    public static String CAMERA_TAKE_PHOTO = "camera_take_photo";
    public static String CAMERA_TAKE_AVATAR = "camera_take_avatar";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_preview);
        mIntent = getIntent();

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // initControl binds the views with ButterKnife, so it must run before imgFlashOnOff or any
        // other bound view is touched below.
        initControl();
        if (mIntent != null) {
            mChatActivityClassID = (Class<?>) mIntent.getSerializableExtra("classID");
            // Callers from UserAccountFragment get the front camera and no flash button.
            if (mChatActivityClassID == UserAccountFragment.class) {
                cameraId = 1;
                imgFlashOnOff.setVisibility(View.GONE);
            }
        }

        // Only registers the surface callback; the camera itself is opened later, in
        // surfaceCreated.
        setSurfaceHolder();
        identifyOrientationEvents();
        setImageCallback();
        if (mCamera != null) {
            Camera.CameraInfo info = new Camera.CameraInfo();

            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                imgFlashOnOff.setVisibility(View.GONE);
            }
        }
        // In photo and avatar modes the hint is hidden, and makeVideo ignores long presses in
        // those modes.
        if (isStatusPhoto() || isStatusAvatar()) {
            hintTextView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Each of these three checks reads the CAMERA_OPEN_STATUS extra afresh and returns false when
     * it is absent, so an intent without a status counts as none of photo, video or avatar.
     */
    private boolean isStatusAvatar() {
        return mIntent.getStringExtra(CAMERA_OPEN_STATUS) != null && mIntent.getStringExtra(CAMERA_OPEN_STATUS).equals(CAMERA_TAKE_AVATAR);
    }

    private boolean isStatusPhoto() {
        return mIntent.getStringExtra(CAMERA_OPEN_STATUS) != null && mIntent.getStringExtra(CAMERA_OPEN_STATUS).equals(CAMERA_TAKE_PHOTO);
    }

    private boolean isStatusVideo() {
        return mIntent.getStringExtra(CAMERA_OPEN_STATUS) != null && mIntent.getStringExtra(CAMERA_OPEN_STATUS).equals(CAMERA_TAKE_VIDEO);
    }


    /**
     * Sensor angles, 0 to 359 or -1 when no orientation can be determined, drive two values: the
     * coarse step table sets orientationHint for video, and normalize sets mPhotoAngle for photos.
     */
    private void identifyOrientationEvents() {
        myOrientationEventListener = new OrientationEventListener(CameraPreviewActivity.this, SensorManager.SENSOR_DELAY_NORMAL) {

            @Override
            public void onOrientationChanged(int arg0) {
                // Device orientation step for each 15 degree sector of the sensor angle
                int[] degs = {0, 0, 0, 90, 90, 90, 90, 90, 90, 180, 180, 180, 180, 180, 180, 270, 270, 270, 270, 270, 270,
                        0, 0, 0};

                if (arg0 != -1) {
                    // arg0 is 0..359, so the index is 0..23; for example 100 gives index 6 and
                    // step 90.
                    int step = degs[arg0 / 15];
                    // Step to hint: 0 gives 90, 270 gives 0 and 90 gives 180; step 180 has no
                    // branch, so for example an angle of 200 (index 13, step 180) leaves the
                    // previous hint in place.
                    if (lastOrientationStep != step) {
                        lastOrientationStep = step;
                        if (lastOrientationStep == 0) {
                            orientationHint = 90;
                        } else if (lastOrientationStep == 270) {
                            orientationHint = 0;
                        } else if (lastOrientationStep == 90) {
                            orientationHint = 180;
                        }
                    }

                    // Updated on every known angle, unlike orientationHint; for example 100 gives
                    // 90 and 350 gives 0.
                    mPhotoAngle = normalize(arg0);
                }
            }
        };

        // The listener is enabled only when the device can report orientation; otherwise both
        // angles keep their initial value of 90.
        if (myOrientationEventListener.canDetectOrientation()) {
            myOrientationEventListener.enable();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Re-enables the listener that onPause disabled.
        try {
            if (myOrientationEventListener != null) {
                myOrientationEventListener.enable();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        // When the call manager reports a streaming video call in progress, the screen shows a
        // toast and closes; the callback is moved to the UI thread before it touches views.
        LinphoneManager.getInstance(this).checkIfVideoCall((isStreaming, inCall) -> runOnUiThread(() -> {
            if (isStreaming && (Boolean) inCall) {
                Toast.makeText(this, R.string.use_camera_while_calling, Toast.LENGTH_SHORT).show();
                finish();
            }
        }));
    }

    /**
     * Normalize a possible orientation change to 0, 90, 180 or 270 degrees
     */
    private int normalize(int orientation) {
        // The buckets are half-open so each angle maps to one value, with the 0 bucket wrapping
        // across 360: 316 to 359 and 0 to 45 give 0, 46 to 135 give 90, 136 to 225 give 180 and
        // 226 to 315 give 270.
        if (orientation > 315 || orientation <= 45) {
            return 0;
        }
        if (orientation > 45 && orientation <= 135) {
            return 90;
        }
        if (orientation > 135 && orientation <= 225) {
            return 180;
        }
        if (orientation > 225 && orientation <= 315) {
            return 270;
        }

        throw new RuntimeException("Error....");
    }


    /**
     * Builds the JPEG callback shared by the direct capture path and the auto-focus callback.
     */
    private void setImageCallback() {

        jpegCallback = new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                // Restarts the preview, which taking a picture leaves stopped, before the slower
                // save work begins.
                refreshCamera();
                cancelSavePicTaskIfNeed();
                // Rotation is computed now from the current mPhotoAngle, so later device movement
                // does not affect this photo; the serial executor runs saves one at a time.
                savePicTask = new SavePicTask(data, getPhotoRotation());
                savePicTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
            }
        };

    }

    /**
     * Only a task in the RUNNING state is cancelled; a pending or finished one is left alone.
     */
    private void cancelSavePicTaskIfNeed() {
        if (savePicTask != null && savePicTask.getStatus() == AsyncTask.Status.RUNNING) {
            savePicTask.cancel(true);
        }
    }


    private void initControl() {
        ButterKnife.bind(this);
        mContext = this;
        // A recorder exists from the start, so releaseMediaRecorder and onPause find a non-null
        // field before any recording.
        mediaRecorder = new MediaRecorder();
        videoTimerCounter.setVisibility(View.GONE);
    }


    private void setSurfaceHolder() {
        imgSurface.setActivity(this);
        mSurfaceHolder = imgSurface.getHolder();
        mSurfaceHolder.addCallback(this);
        mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        // If opening fails, openCamera only logs, and the first call on mCamera inside the try
        // throws into the catch below, leaving no preview.
        openCamera();
        try {
            Camera.Parameters params = mCamera.getParameters();
            List<Camera.Size> previewSizes = params.getSupportedPreviewSizes();


            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // Screen aspect is height over width times 1000, compared with each preview size's
            // width over height times 1000, both truncated by integer division; a 1080x1920 screen
            // gives 1777.
            long screenAr = metrics.heightPixels * 1000 / metrics.widthPixels;
            // Pick the preview size with the smallest aspect ratio above the screen's
            int optimalIndex = 0;
            // With a screen value of 1777, sizes 2160x1080 (2000) and 2400x1080 (2222) pick 2000;
            // if no size is strictly above the screen value, optimalIndex stays 0 and the first
            // listed size is used.
            long diff = Integer.MAX_VALUE;
            for (int i = 0; i < previewSizes.size(); i++) {
                long newDiff = previewSizes.get(i).width * 1000 / previewSizes.get(i).height;
                if ((newDiff > screenAr) && (newDiff < diff)) {
                    optimalIndex = i;
                    diff = newDiff;
                }
            }

            // The picture size is chosen from the preview-size list, taking the entry with the
            // greatest width; on equal widths the earlier entry is kept.
            Camera.Size pictureSize = previewSizes.get(0);
            for (int i = 0; i < previewSizes.size(); i++) {
                if (previewSizes.get(i).width > pictureSize.width) {
                    pictureSize = previewSizes.get(i);
                }
            }
            Camera.Size previewSize = previewSizes.get(optimalIndex);

            params.setPreviewSize(previewSize.width, previewSize.height);
            params.setPictureSize(pictureSize.width, pictureSize.height);
            params.setPictureFormat(ImageFormat.JPEG);

            params.setSceneMode(Camera.Parameters.SCENE_MODE_AUTO);
            params.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_AUTO);
            params.setExposureCompensation(0);

            params.setJpegQuality(100);
            params.setJpegThumbnailQuality(100);


            // Continuous-picture focus is used only when plain auto focus is also supported, since
            // getAutoFocus checks FOCUS_MODE_AUTO.
            if (getAutoFocus() && params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }
            mCamera.setParameters(params);

            // The value is passed as the camera index whose CameraInfo decides the display
            // rotation.
            int orientationDeg = 0;
            setCameraDisplayOrientation(orientationDeg);

            // The preview is attached to this holder's surface and started only after the
            // parameters above have been applied.
            mCamera.setPreviewDisplay(mSurfaceHolder);
            mCamera.startPreview();

            if (flashType == 1) {
                params.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
                imgFlashOnOff.setImageResource(R.drawable.flash_new); // auto
            } else if (flashType == 2) {

                params.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
                if (mCamera != null) {
                    Camera.Parameters p = mCamera.getParameters();
                    if (p != null) {
                        List<String> flashModes = p.getSupportedFlashModes();
                        if (flashModes != null) {
                            if (flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                                params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                            } else if (flashModes.contains(Camera.Parameters.FLASH_MODE_ON)) {
                                params.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
                            }
                        }
                    }
                }
                imgFlashOnOff.setImageResource(R.drawable.flash_new); // flash on

            } else if (flashType == 3) {
                params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                imgFlashOnOff.setImageResource(R.drawable.flash_new); // Off
            }


        } catch (Exception e) {

            e.printStackTrace();

        }

    }


    /**
     * A failure to open, for example when the camera is in use, is only logged and leaves mCamera
     * unchanged.
     */
    private void openCamera() {
        try {
            if (cameraId == 0) {
                mCamera = Camera.open(0);
            } else {
                mCamera = Camera.open(1);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i2, int i3) {

        // Every size or format change stops and restarts the preview with the current flash and
        // orientation.
        refreshCamera();

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {

        // The camera is released whenever the surface goes away, and mCamera is set to null so the
        // next surfaceCreated opens it again; exceptions, including a null camera after a failed
        // open, are only logged.
        try {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void refreshCamera() {

        // Without a surface there is nothing to preview into, so the camera is left untouched.
        if (mSurfaceHolder.getSurface() == null) {
            // preview surface does not exist
            return;
        }
        // stop preview before making changes
        try {
            mCamera.stopPreview();
            Camera.Parameters params = mCamera.getParameters();

            // Flash is set only for camera 0; for camera 1 the current parameters are reapplied
            // unchanged.
            if (cameraId == 0) {
                if (flashType == 1) {

                    params.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
                    imgFlashOnOff.setImageResource(R.drawable.flash_auto); // auto
                } else if (flashType == 2) {

                    // For the on setting, torch is chosen when the supported list includes it, so
                    // the light stays lit during preview and video; otherwise plain on is used,
                    // and if the list is null the FLASH_MODE_ON set just above stands.
                    params.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
                    if (mCamera != null) {
                        Camera.Parameters p = mCamera.getParameters();
                        if (p != null) {
                            List<String> flashModes = p.getSupportedFlashModes();
                            if (flashModes != null) {
                                if (flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                                    params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                                } else if (flashModes.contains(Camera.Parameters.FLASH_MODE_ON)) {
                                    params.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
                                }
                            }
                        }
                    }
                    imgFlashOnOff.setImageResource(R.drawable.flash_new); // flash on

                } else if (flashType == 3) {
                    params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    imgFlashOnOff.setImageResource(R.drawable.flash_off); // Off
                }
            }

            refreshCameraPreview(params);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Applies parameters, display rotation and surface, then starts the preview; any failure, such
     * as rejected parameters, is logged and leaves the preview stopped.
     */
    private void refreshCameraPreview(Camera.Parameters params) {
        try {
            mCamera.setParameters(params);
            int orientationDeg = 0;
            setCameraDisplayOrientation(orientationDeg);
            mCamera.setPreviewDisplay(mSurfaceHolder);
            // start preview with new settings
            mCamera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The parameter is the camera index for getCameraInfo, while the field this.cameraId is used
     * only in the device-model check below.
     */
    public void setCameraDisplayOrientation(int cameraId) {
        android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
        android.hardware.Camera.getCameraInfo(cameraId, info);

        int rotation = this.getWindowManager().getDefaultDisplay().getRotation();
        int degrees = 0;

        // For one device model using camera 1, the rotation is forced to 180 whatever the real
        // display rotation is.
        if (Build.MODEL.equalsIgnoreCase("Nexus 6") && this.cameraId == 1) {
            rotation = Surface.ROTATION_180;
        }

        switch (rotation) {
            case Surface.ROTATION_0:

                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }

        // Combines the display rotation with the sensor mounting angle, mirroring for front
        // cameras: a front sensor at 270 with rotation 0 gives 270, then (360 - 270) % 360 = 90; a
        // back sensor at 90 with rotation 90 gives (90 - 90 + 360) % 360 = 0.
        int result = 0;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (info.orientation + degrees) % 360;
            result = (360 - result) % 360; // compensate the mirror
        } else {
            result = (info.orientation - degrees + 360) % 360;
        }
        mCamera.setDisplayOrientation(result);

    }


    @OnClick(R.id.imgFlashOnOff)
    void flashToggle() {
        // Cycles auto, on, off and back to auto, then applies the change by restarting the
        // preview.
        if (flashType == 1) {
            flashType = 2;
        } else if (flashType == 2) {
            flashType = 3;
        } else if (flashType == 3) {
            flashType = 1;
        }
        refreshCamera();
    }


    @OnClick(R.id.imgCapture)
    void takePicture() {
        // In video mode taps are ignored and only the long press records.
        if (isStatusVideo()) {
            return;
        }
        // Needs the rounded free-space percentage to be at least 1, which, because it is rounded
        // down to a multiple of 5, means at least 5% free.
        if (isSpaceAvailable()) {
            captureImage();
        } else {
            Toast.makeText(this, "Memory is not available", Toast.LENGTH_SHORT).show();
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @OnLongClick(R.id.imgCapture)
    boolean makeVideo() {
        // Recording is refused while a call is streaming, and that branch closes the screen with a
        // toast; the check answers through a callback, so the work is moved to the UI thread.
        LinphoneManager.getInstance(this).isCallStreaming((isStreaming, inCall) -> runOnUiThread(() -> {
            if (!isStreaming) {
                // Photo and avatar modes ignore long presses.
                if (isStatusPhoto() || isStatusAvatar()) {
                    return;
                }

                hintTextView.setVisibility(View.INVISIBLE);
                try {
                    // Recording starts only after the recorder is prepared; the orientation
                    // listener is paused so orientationHint cannot change mid-recording, and
                    // SaveVideoTask enables it again.
                    if (prepareMediaRecorder()) {
                        imgCapture.setImageResource(R.drawable.trigger_pressed);
                        myOrientationEventListener.disable();
                        mediaRecorder.start();
                        // startTime is reset just before the first timer tick so the counter
                        // begins at 00:00.
                        startTime = SystemClock.uptimeMillis();
                        customHandler.postDelayed(updateTimerThread, 0);
                    } else {
                        return;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                videoTimerCounter.setVisibility(View.VISIBLE);
                switchCamera.setVisibility(View.GONE);
                imgFlashOnOff.setVisibility(View.GONE);

                // From here on, lifting the finger is what stops the recording, through
                // VideoTouchListener.
                imgCapture.setOnTouchListener(new VideoTouchListener(this));
            } else {
                Toast.makeText(CameraPreviewActivity.this, R.string.use_camera_while_calling, Toast.LENGTH_SHORT).show();
                finish();
            }
        }));
        // Returning true consumes the long click so the tap handler does not also fire when the
        // finger lifts.
        return true;
    }

    private void scaleUpAnimation() {
        ObjectAnimator scaleDownX = ObjectAnimator.ofFloat(imgCapture, "scaleX", 2f);
        ObjectAnimator scaleDownY = ObjectAnimator.ofFloat(imgCapture, "scaleY", 2f);
        scaleDownX.setDuration(100);
        scaleDownY.setDuration(100);

        AnimatorSet scaleDown = new AnimatorSet();
        scaleDown.play(scaleDownX).with(scaleDownY);
        scaleDownX.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ((View) imgCapture.getParent()).invalidate();
            }
        });
        scaleDown.start();
    }

    private void scaleDownAnimation() {
        ObjectAnimator scaleDownX = ObjectAnimator.ofFloat(imgCapture, "scaleX", 1f);
        ObjectAnimator scaleDownY = ObjectAnimator.ofFloat(imgCapture, "scaleY", 1f);
        scaleDownX.setDuration(100);
        scaleDownY.setDuration(100);

        AnimatorSet scaleDown = new AnimatorSet();
        scaleDown.play(scaleDownX).with(scaleDownY);
        scaleDownX.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ((View) imgCapture.getParent()).invalidate();
            }
        });
        scaleDown.start();
    }

    /**
     * Called by VideoTouchListener before it starts a new save, so a save still running is
     * cancelled first.
     */
    final void cancelSaveVideoTaskIfNeed() {
        if (saveVideoTask != null && saveVideoTask.getStatus() == AsyncTask.Status.RUNNING) {
            saveVideoTask.cancel(true);
        }
    }


    private void startEditFragment(final String fileName, String videoThumbnail) {

        // Opens PhotoVideoPreview with the encrypted video path, the thumbnail path and the
        // caller's open status, then finishes so back navigation skips the camera screen.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent;
                intent = new Intent(mContext, PhotoVideoPreview.class);
                intent.putExtra("uri_media", fileName);
                intent.putExtra("who", "video");
                intent.putExtra("videoThumbnail", videoThumbnail);
                intent.putExtra(CAMERA_OPEN_STATUS, mIntent.getStringExtra(CAMERA_OPEN_STATUS));
                startActivity(intent);
                finish();
            }
        });


    }

    private void releaseMediaRecorder() {
        if (mediaRecorder != null) {
            // reset returns the recorder to idle before release, and a new instance replaces it so
            // later calls on mediaRecorder never reach a released object.
            mediaRecorder.reset();
            mediaRecorder.release();
            mediaRecorder = new MediaRecorder();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            if (customHandler != null) {
                // Removing all handler messages stops TimerRunnable, which otherwise reposts
                // itself indefinitely; the listener is disabled while hidden and re-enabled in
                // onResume.
                customHandler.removeCallbacksAndMessages(null);
            }
            releaseMediaRecorder();
            if (myOrientationEventListener != null) {
                myOrientationEventListener.disable();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private boolean prepareMediaRecorder() {
        // A fresh recorder is made each time so settings from an earlier recording do not carry
        // over.
        if (mediaRecorder != null) {
            mediaRecorder.release();
        }
        mediaRecorder = new MediaRecorder();
        // The preview must be stopped and the camera unlocked before the recorder can take it over
        // through setCamera.
        mCamera.stopPreview();
        mCamera.unlock();
        mediaRecorder.setCamera(mCamera);

        // MediaRecorder requires the sources before setProfile, and the output file and preview
        // surface before prepare; reordering these calls makes it throw IllegalStateException.
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
        // The facing constants are 0 and 1, so the 480p profile is requested for the same camera
        // index as cameraId.
        if (cameraId == 1) {
            mediaRecorder.setProfile(CamcorderProfile.get(Camera.CameraInfo.CAMERA_FACING_FRONT, CamcorderProfile.QUALITY_480P));
        } else {
            mediaRecorder.setProfile(CamcorderProfile.get(Camera.CameraInfo.CAMERA_FACING_BACK, CamcorderProfile.QUALITY_480P));
        }

        mediaRecorder.setPreviewDisplay(imgSurface.getHolder().getSurface());
        // Base hint from the orientation listener; the branches below override it only for camera
        // 1.
        mediaRecorder.setOrientationHint(orientationHint);

        // For one device model's front camera, 90 is kept, 180 becomes 0 and any other value
        // becomes 180; on other devices the front camera turns 90 into 270 and keeps other values,
        // while camera 0 always keeps the base hint.
        if (Build.MODEL.equalsIgnoreCase("Nexus 6") && this.cameraId == 1) {
            if (orientationHint == 90) {
                mediaRecorder.setOrientationHint(orientationHint);
            } else if (orientationHint == 180) {
                mediaRecorder.setOrientationHint(0);
            } else {
                mediaRecorder.setOrientationHint(180);
            }
        } else {
            if (orientationHint == 90 && cameraId == 1) {
                mediaRecorder.setOrientationHint(270);
            } else if (cameraId == 1) {
                mediaRecorder.setOrientationHint(orientationHint);
            }
        }

        // New MPEG-4 file name from UIUtils; SaveVideoTask and EncryptVideoPath later read this
        // path.
        videoFilePath = UIUtils.createFullName(CameraPreviewActivity.this, UIUtils.FORMAT.MPEG_4).getAbsolutePath();
        mediaRecorder.setOutputFile(videoFilePath);
        try {
            // If prepare fails, the recorder is replaced and false is returned, so makeVideo
            // leaves the recording UI off.
            mediaRecorder.prepare();
        } catch (Exception e) {
            releaseMediaRecorder();
            e.printStackTrace();
            return false;
        }
        return true;

    }


    @OnClick(R.id.imgChangeCamera)
    void switchCamera() {
        // The current camera is released before the other one is opened into mCamera by
        // surfaceCreated.
        mCamera.stopPreview();
        mCamera.release();

        //swap the id of the camera to be used
        if (cameraId == 0) {
            // The flash button is hidden for camera 1 and shown for camera 0.
            imgFlashOnOff.setVisibility(View.GONE);
            cameraId = 1;
        } else {
            imgFlashOnOff.setVisibility(View.VISIBLE);
            cameraId = 0;
        }

        //reinitialize the camera
        surfaceCreated(mSurfaceHolder);


    }

    private void captureImage() {
        // When plain auto focus is supported, the shot waits for focus and is taken in
        // takenAutoFocusCallback; otherwise it fires at once.
        if (getAutoFocus()) {
            mCamera.autoFocus(takenAutoFocusCallback);
        } else {
            mCamera.takePicture(null, null, jpegCallback);
        }
        // The button is dimmed and its click listener removed so a second tap cannot start another
        // capture; the activity finishes after saving, so the listener is not restored.
        inActiveCameraCapture();
    }

    private void inActiveCameraCapture() {
        if (imgCapture != null) {
            imgCapture.setAlpha(0.5f);
            imgCapture.setOnClickListener(null);
        }
    }

    /**
     * Ignores the success flag: the picture is taken whether or not focus locked.
     */
    private Camera.AutoFocusCallback takenAutoFocusCallback = new Camera.AutoFocusCallback() {

        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            mCamera.takePicture(null, null, jpegCallback);
        }
    };


    private String saveToAppCache(byte[] bytes, int degrees) throws IOException {
        Bitmap realImage = null;
        String newFileName = "";
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();

            // The first decode reads only the bounds, so inSampleSize can be chosen from the image
            // size before any pixels are loaded.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);

            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);

            int maxWidth = metrics.widthPixels;
            int maxHeight = metrics.heightPixels;

            // The sample size is chosen by the uCrop helper from the image bounds and the screen's
            // width and height.
            options.inSampleSize = BitmapLoadUtils.calculateInSampleSize(options, maxWidth, maxHeight);
            options.inJustDecodeBounds = false;

            Bitmap bImage = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);

            if (degrees != 0) {
                Matrix m = new Matrix();
                m.postRotate(degrees);
                realImage = Bitmap.createBitmap(bImage, 0, 0, bImage.getWidth(),
                        bImage.getHeight(), m, true);
                // createBitmap can return the source itself when nothing changes, so the original
                // is recycled only when a new bitmap was made.
                if (bImage != realImage) {
                    bImage.recycle();
                }
                newFileName = getSavePhoto(realImage);
                if (realImage != null) {
                    realImage.recycle();
                }
            } else {
                newFileName = getSavePhoto(bImage);

                if (bImage != null) {
                    bImage.recycle();
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
        // On any exception the initial file name is returned, and SavePicTask passes it on as its
        // result.
        return newFileName;
    }


    private String getSavePhoto(Bitmap image) {
        // Each photo gets a new JPEG file named by UIUtils, and its path is returned for the
        // preview or the event.
        File newFile = UIUtils.createFullName(CameraPreviewActivity.this, UIUtils.FORMAT.JPEG);
        String newFileName = newFile.getAbsolutePath();
        UIUtils.saveImage(image, newFileName);
        return newFileName;
    }


    /**
     * Runs after SaveVideoTask: it takes the plain video path and the thumbnail path, writes an
     * encrypted copy to a new MPEG-4 file while a non-cancelable progress dialog shows, deletes
     * the plain file and opens the preview.
     */
    private class EncryptVideoPath extends AsyncTask<String, Void, File> {

        File newVideoPath = null;
        private ProgressView _progressView = null;
        String videoThumbnail = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            _progressView = new ProgressView(mContext);
            _progressView.setCancelable(false);
            _progressView.setTheme(ProgressView.DIALOG_THEME_LIGHT);
            _progressView.setText(getString(R.string.securing_media_file));
            _progressView.show();
            // The destination is created on the UI thread before the background work, so
            // doInBackground and onPostExecute share the same path.
            newVideoPath = UIUtils.createFullName(mContext, UIUtils.FORMAT.MPEG_4);

        }

        @Override
        protected File doInBackground(String... voids) {
            videoThumbnail = voids[1];
            try (FileInputStream fis = new FileInputStream(new File(voids[0])); FileOutputStream fos = new FileOutputStream(newVideoPath)) {

                // The cipher comes from the crypto helper, given the destination path and false;
                // key handling lives there.
                Cipher c = crypto.getMediaEncryptCipher(newVideoPath.getAbsolutePath(), false);

                CipherOutputStream cos = new CipherOutputStream(fos, c);

                @SuppressWarnings("SpellCheckingInspection")
                byte[] mb = new byte[4096];
                int i;
                while ((i = fis.read(mb)) != -1) {
                    cos.write(mb, 0, i);
                }
                // The plain file is deleted once fully read; closing the cipher stream afterwards
                // writes the cipher's final block.
                new File(voids[0]).delete();
                cos.flush();
                cos.close();

            } catch (FileNotFoundException e2) {
                e2.printStackTrace();
                // On failure null is returned, so onPostExecute dismisses the dialog but skips the
                // preview.
                return null;
            } catch (IOException e2) {
                e2.printStackTrace();
                return null;
            }
            return newVideoPath;
        }

        @Override
        protected void onPostExecute(File file) {
            super.onPostExecute(file);
            if (_progressView != null) {
                _progressView.hide();
                _progressView.destroy();
            }
            if (file != null) {
                startEditFragment(newVideoPath.getAbsolutePath(), videoThumbnail);
            }
        }
    }


    /**
     * Combines the snapped device angle with the sensor mounting angle: back cameras add them,
     * front cameras subtract, so a back sensor at 90 with angle 270 gives (90 + 270) % 360 = 0,
     * and a front sensor at 270 with angle 90 gives 180.
     */
    private int getPhotoRotation() {
        int degrees = mPhotoAngle;
        android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
        // The facing constants are 0 and 1, so they look up the same camera index as cameraId.
        if (cameraId == 0) {
            android.hardware.Camera.getCameraInfo(Camera.CameraInfo.CAMERA_FACING_BACK, info);
        } else {
            android.hardware.Camera.getCameraInfo(Camera.CameraInfo.CAMERA_FACING_FRONT, info);
        }
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (info.orientation - degrees + 360) % 360;
        } else {  // back-facing
            return (info.orientation + degrees) % 360;
        }
    }


    public boolean isSpaceAvailable() {
        return getFreeSpacePercantage() >= 1;
    }

    public int getFreeSpacePercantage() {
        // Free over total external storage as a whole percentage, rounded down to a multiple of 5:
        // 7.9% gives 7 and then 5, while 4.9% gives 4 and then 0.
        int freePercentage = (int) (freeMemory() * 100 / totalMemory());
        return (freePercentage - freePercentage % 5);
    }

    /**
     * Both sizes are doubles in GiB, so the unit cancels in the percentage.
     */
    public double totalMemory() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return (double) stat.getBlockCount() * stat.getBlockSize() / (1024 * 1024 * 1024);
    }

    public double freeMemory() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return (double) stat.getAvailableBlocks() * stat.getBlockSize() / (1024 * 1024 * 1024);
    }


    /**
     * Writes a full-screen frame of the video as a quality-100 JPEG into the given file and
     * returns that file; if no frame can be extracted or writing fails, the same file is returned
     * without that content.
     */
    private File generateVideoThumbnail(String videoPath, File videoThumbnail) {

        try {
            Bitmap bMap = ThumbnailUtils.createVideoThumbnail(videoPath,
                    MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
            if (bMap == null) {
                return videoThumbnail;
            }
            FileOutputStream fos = new FileOutputStream(videoThumbnail);
            // Extracting at the bitmap's own width and height keeps its dimensions.
            Bitmap bb = ThumbnailUtils.extractThumbnail(bMap, bMap.getWidth(),
                    bMap.getHeight());
            bb.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return videoThumbnail;
    }


    /**
     * Used by tap-to-focus: after a successful focus, cancelAutoFocus clears the focus lock.
     */
    private Camera.AutoFocusCallback cancelAutoFocusCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean b, Camera camera) {
            if (b) {
                mCamera.cancelAutoFocus();
            }
        }
    };

    public void focus(Rect rect) {
        try {
            List<Camera.Area> focusAreas = new ArrayList<>();
            // One area of weight 1000 serves for both focus and metering; errors such as
            // unsupported areas are logged with Timber.
            focusAreas.add(new Camera.Area(rect, 1000));
            Camera.Parameters parameters = mCamera.getParameters();

            parameters.setFocusAreas(focusAreas);

            parameters.setMeteringAreas(focusAreas);

            mCamera.setParameters(parameters);
            mCamera.autoFocus(cancelAutoFocusCallback);
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    /**
     * Turns a touch point into a 200-pixel square mapped into the -1000..1000 camera area space:
     * on a 1080-wide view, x 540 gives left 440*2000/1080 - 1000 = -186 and right 185, while x 0
     * gives -1185, clamped to -1000.
     */
    public Rect focusRect(int xOnScreen, int yOnScreen, int width, int height) {
        int touchOffset = 100;
        Rect rect = new Rect(xOnScreen - touchOffset, yOnScreen - touchOffset, xOnScreen + touchOffset, yOnScreen + touchOffset);
        Rect transformRect = new Rect();
        transformRect.left = Math.max(-1000, rect.left * 2000 / width - 1000);
        transformRect.top = Math.max(-1000, rect.top * 2000 / height - 1000);
        transformRect.right = Math.min(1000, rect.right * 2000 / width - 1000);
        transformRect.bottom = Math.min(1000, rect.bottom * 2000 / height - 1000);

        return transformRect;
    }

    @SuppressWarnings("SimplifiableIfStatement")
    private boolean getAutoFocus() {
        List<String> focusModes = mCamera.getParameters().getSupportedFocusModes();
        return focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO);
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The slide transition is applied after super has started finishing the activity.
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
    }

    /**
     * Started by VideoTouchListener when the finger lifts: it stops and releases the recorder,
     * then hands the file to EncryptVideoPath.
     */
    class SaveVideoTask extends AsyncTask<Void, Void, Void> {

        File videoThumbnail = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Detaching the touch listener keeps further lifts from starting another save; the
            // buttons hidden during recording are shown again.
            imgCapture.setOnTouchListener(null);
            videoTimerCounter.setVisibility(View.GONE);
            switchCamera.setVisibility(View.VISIBLE);
            imgFlashOnOff.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // Re-enables the listener paused in makeVideo and stops the timer before stopping
                // the recorder.
                myOrientationEventListener.enable();
                customHandler.removeCallbacksAndMessages(null);
                mediaRecorder.stop();
                releaseMediaRecorder();
                // The thumbnail file is created only after a successful stop; it stays null on
                // failure, which makes onPostExecute skip encryption.
                videoThumbnail = UIUtils.createFullName(mContext, UIUtils.FORMAT.JPEG);
            } catch (Exception e) {
                // A stop that throws, for example right after start with no data recorded, leaves
                // an unusable file, so it is deleted.
                try {
                    e.printStackTrace();
                    new File(videoFilePath).delete();
                    releaseMediaRecorder();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (videoThumbnail != null) {
                // Thumbnail generation runs here on the UI thread before encryption starts in the
                // background.
                File video_thumbnail = generateVideoThumbnail(videoFilePath, videoThumbnail);
                new EncryptVideoPath().execute(videoFilePath, video_thumbnail.getAbsolutePath());
            }
        }
    }


    /**
     * Holds the JPEG bytes and the capture-time rotation and saves them off the UI thread.
     */
    class SavePicTask extends AsyncTask<Void, Void, String> {

        private byte[] data;
        private int rotation = 0;

        public SavePicTask(byte[] data, int rotation) {
            this.data = data;
            this.rotation = rotation;
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                return saveToAppCache(data, rotation);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // An IOException yields null, which is still passed on to the preview or the event.
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            Intent intent;
            // Callers other than UserAccountFragment open PhotoVideoPreview; UserAccountFragment
            // instead gets a CaptureFilePathEvent with the path, "image" and the avatar flag, and
            // the camera screen finishes in either case.
            if (mChatActivityClassID != UserAccountFragment.class) {
                intent = new Intent(mContext, PhotoVideoPreview.class);
                intent.putExtra("uri_media", s);
                intent.putExtra("who", "image");
                intent.putExtra(CAMERA_OPEN_STATUS, mIntent.getStringExtra(CAMERA_OPEN_STATUS));
                startActivity(intent);
            } else {
                boolean isAvatar = isStatusAvatar();
                EventBus.getDefault().post(new Events.CaptureFilePathEvent(s, null, "image", isAvatar));
            }
            finish();
        }
    }

}
