/*
 * Drives a two-user camera scenario in Robolectric. The outer test plays A: it gives the
 * PhoneCamera shadow the bytes of a 64x48 photo, opens the camera from the chat, raises the
 * preview surface, captures, waits for the preview to show the picture and sends it. The nested
 * Peer plays B and checks that the chat opened on the new message shows a 64x48 image. The two
 * sides coordinate only through put and await: A puts sent and B answers with shown.
 */
package com.mimero.crypviser.jobs.media;

import static com.mimero.crypviser.jobs.media.MediaJobs.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.mimero.crypviser.R;
import com.mimero.crypviser.jobs.TwoUsers;
import com.mimero.crypviser.ui.Views.CameraPreviewActivity;
import com.mimero.crypviser.ui.activity.PhotoVideoPreview;
import com.mimero.crypviser.ui.fragments.OneChatFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSurfaceView;

import java.nio.file.Files;

/**
 * Media: A opens the camera from the chat, takes a photo (kept encrypted on the phone), sees it in
 * the preview and sends it; B's chat shows the photo.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PhoneCamera.class)
public class CameraPhotoJobTest {

    @Test
    public void photoTakenWithCameraShowsInPeersChat() throws Exception {
        phoneStorage();
        // The photo is first written to the phone's storage, and its bytes go to the camera
        // shadow; the size checks later expect the 64 by 48 given here.
        PhoneCamera.install(Files.readAllBytes(photo(phoneFile("scene", "scene.jpg"), 64, 48).toPath()));
        TwoUsers b = TwoUsers.startPeer(Peer.class);
        b.befriend();
        OneChatFragment chat = openChat(b);
        attach(chat, R.id.mLlCaptureImage);
        allowPermissions(b.root);
        CameraPreviewActivity camera = started(b.root, CameraPreviewActivity.class);
        ShadowSurfaceView.FakeSurfaceHolder surface = shadowOf((SurfaceView) camera.findViewById(R.id.imgSurface)).getFakeSurfaceHolder();
        // The fake surface holder does not call its callbacks itself, so each registered one is
        // told surfaceCreated here, before the capture button is pressed.
        for (SurfaceHolder.Callback callback : surface.getCallbacks()) callback.surfaceCreated(surface);
        TwoUsers.click(camera.getWindow().getDecorView(), R.id.imgCapture);
        PhotoVideoPreview preview = started(camera, PhotoVideoPreview.class);
        // is64x48 returns false for a missing bitmap, so an empty view only keeps the wait going.
        TwoUsers.waitFor("the photo in the preview", () -> is64x48(shownBitmap(preview.findViewById(R.id.iv_fragment_photo_edit_preview))));
        TwoUsers.click(preview.getWindow().getDecorView(), R.id.sendBtn);
        // B awaits this key before opening the chat, and the await that follows blocks until B
        // puts shown.
        b.put("sent", "photo");
        b.await("shown");
        b.finish();
    }

    /** The photo as taken: the scene turned upright (the back camera's 90 degrees plus the phone's). */
    static boolean is64x48(Bitmap shown) {
        // An exact size match: a bitmap of any other size, or none yet, counts as not shown.
        return shown != null && shown.getWidth() == 64 && shown.getHeight() == 48;
    }

    /** User B. */
    @RunWith(RobolectricTestRunner.class)
    public static class Peer {
        @Test
        public void b() throws Exception {
            TwoUsers a = TwoUsers.peer();
            a.befriend();
            // Blocks until A puts sent, so the chat opens only after the photo was sent.
            a.await("sent");
            OneChatFragment chat = openChatOnMessage(a);
            TwoUsers.waitFor("the photo in the chat", () -> is64x48(shownBitmap(find(TwoUsers.messages(chat), R.id.iv_chat_media_image))));
            // A is awaiting this key before it finishes.
            a.put("shown", "photo");
        }
    }
}
