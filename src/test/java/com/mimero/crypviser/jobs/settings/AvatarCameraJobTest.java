/*
 * Takes an avatar photo through the camera path and checks it becomes the user's vCard avatar.
 * Setup registers two cameras, external storage stats and a small JPEG for the PhoneCamera shadow
 * to return. The test opens the account page's camera menu item, picks dialog item 1 and grants
 * permissions. It then builds CameraPreviewActivity from the started intent, fires the preview
 * surface callbacks by hand, captures, and answers the crop request with RESULT_OK. The saved
 * avatar file must be non-empty and must match, byte for byte, what AvatarClass reports for the
 * own address.
 */
package com.mimero.crypviser.jobs.settings;

import static com.mimero.crypviser.jobs.JobSupport.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.mimero.crypviser.R;
import com.mimero.crypviser.cvcore.BuildConfig;
import com.mimero.crypviser.cvcore.vcard.AvatarClass;
import com.mimero.crypviser.model.Reg;
import com.mimero.crypviser.ui.Views.CameraPreviewActivity;
import com.mimero.crypviser.ui.activity.RootActivity;
import com.mimero.crypviser.ui.fragments.UserAccountFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

/**
 * Job: a new avatar from the camera. The account page opens CameraPreviewActivity (front camera),
 * the photo is stored encrypted, handed back to the page, decrypted, cropped (uCrop stand-in) and
 * published in the vCard. The phone's camera delivers a JPEG (Robolectric's delivers none).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AvatarCameraJobTest.PhoneCamera.class)
public class AvatarCameraJobTest {

    @Test
    public void avatarFromCameraGoesToTheVCard() throws Exception {
        // Facing equals the id, so camera 1 is registered with facing 1 (CAMERA_FACING_FRONT); the
        // check that camera 1 was opened relies on this.
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id;
            ShadowCamera.addCameraInfo(id, info);
        }
        // StatFs queries on external storage then report 500 of 1000 blocks free and available
        // instead of nothing.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 500, 500);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // A blank 64x48 RGB image encoded as JPEG; these bytes are what takePicture hands to the
        // JPEG callback.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        PhoneCamera.photo = jpeg.toByteArray();

        RootActivity root = launch();
        Account account = createAccount(root);
        click(root, R.id.tab_account);
        UserAccountFragment page = waitForTop(root, UserAccountFragment.class);
        while (shadowOf(root).getNextStartedActivityForResult() != null) ;
        ((Toolbar) page.getView().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.mIvCamera, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        // Idling first lets the permission request raised by the menu choice be pending before it
        // is granted.
        idle();
        allowPermissions(root);

        Intent open = shadowOf(root).getNextStartedActivity();
        assertEquals(CameraPreviewActivity.class.getName(), open.getComponent().getClassName());
        CameraPreviewActivity camera = Robolectric.buildActivity(CameraPreviewActivity.class, open).setup().get();
        SurfaceView preview = camera.findViewById(R.id.imgSurface);
        SurfaceHolder holder = preview.getHolder();
        // Robolectric's fake holder never creates a surface, so each registered callback is told
        // by hand; the camera-open check below comes after it.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        click(camera, R.id.imgCapture);
        // The preview finishing is taken as the sign that the photo was handed back to the root
        // activity.
        waitFor("the photo handed back", camera::isFinishing);

        Intent[] crop = new Intent[1];
        // The one-element array lets the lambda keep the polled intent, because
        // getNextStartedActivityForResult removes it from the queue once read.
        waitFor("the crop", () -> (crop[0] = startedForResult(root)) != null);
        // The crop request's own intent is returned as its result data.
        shadowOf(root).receiveResult(crop[0], Activity.RESULT_OK, crop[0]);
        String me = account.name + "@" + BuildConfig.XMPP_Domain;
        // Reg.avatarPath holds a URI string, so it is parsed to get the file path.
        byte[] saved = Files.readAllBytes(new File(Uri.parse(Reg.avatarPath).getPath()).toPath());
        assertTrue(saved.length > 0);
        // Publishing to the vCard can lag behind the saved file, so the comparison is polled.
        waitFor("the avatar in my vCard", () -> java.util.Arrays.equals(saved, AvatarClass.getBytesUserAvatar(me)));
    }

    /**
     * Returns null when no start for a result is queued.
     */
    private static Intent startedForResult(Activity activity) {
        org.robolectric.shadows.ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
        return next == null ? null : next.intent;
    }

    /** The phone's camera: it focuses, and a picture is a JPEG. */
    @Implements(Camera.class)
    public static class PhoneCamera extends ShadowCamera {
        /**
         * Must be set before capture; whatever it holds, null included, is passed straight to the
         * JPEG callback.
         */
        static byte[] photo;
        @RealObject
        private Camera camera;

        @Implementation
        @Override
        protected void autoFocus(Camera.AutoFocusCallback callback) {
            // Reports a successful focus at once and on the calling thread, so code waiting on
            // focus goes on without delay.
            callback.onAutoFocus(true, camera);
        }

        @Implementation
        @Override
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            // Only the JPEG callback gets data; the shutter and raw callbacks are never called.
            if (jpeg != null) jpeg.onPictureTaken(photo, camera);
        }
    }
}
