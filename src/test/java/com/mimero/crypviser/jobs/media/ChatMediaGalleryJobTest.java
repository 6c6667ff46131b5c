/*
 * Checks B's chat gallery and file list with two cooperating tests. The outer test, as A, puts a
 * 40x30 photo and a PDF into the phone's media store and sends both from the chat. It then puts
 * the photo's bytes, Base64-encoded, under the photo key so that B can compare the saved copy with
 * them. The nested Peer waits for both downloads and drives the gallery through view, rotate, save
 * and delete. It then opens the file list's first entry, checks that the viewer got the original
 * document bytes, and puts done, which A awaits before finishing.
 */
package com.mimero.crypviser.jobs.media;

import static com.mimero.crypviser.jobs.media.MediaJobs.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;

import com.mimero.crypviser.R;
import com.mimero.crypviser.jobs.JobSupport;
import com.mimero.crypviser.jobs.TwoUsers;
import com.mimero.crypviser.ui.fragments.OneChatFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

/**
 * Media: B's chat gallery and file list. A sends a photo and a document. B opens the chat's
 * gallery: the photo shows, turns by a quarter, is saved decrypted to the phone's pictures, and
 * is deleted (the gallery closes, the chat no longer has it); then the chat's file list, where the
 * document opens in the phone's viewer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FileImageSource.class)
public class ChatMediaGalleryJobTest {

    @Test
    public void galleryViewsRotatesSavesDeletesAndFileListOpens() throws Exception {
        phoneMedia();
        File photo = photo(phoneFile("DCIM/Camera", "IMG_0002.jpg"), 40, 30);
        PhoneMediaStore.add(RuntimeEnvironment.getApplication(), MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photo, 0);
        File doc = phoneFile("Documents", "minutes.pdf");
        // The document bytes come from DocumentJobTest, so both tests compare against the same
        // content.
        Files.write(doc.toPath(), DocumentJobTest.DOC);
        PhoneMediaStore.add(RuntimeEnvironment.getApplication(), MediaStore.Files.getContentUri("external"), doc, 0);
        TwoUsers b = TwoUsers.startPeer(Peer.class);
        b.befriend();
        OneChatFragment chat = openChat(b);
        sendFromPreview(pickFromGallery(b, chat));
        sendDocument(b, chat, "minutes.pdf");
        // put carries text, hence Base64. The peer decodes it and expects the saved picture to
        // equal these bytes exactly.
        b.put("photo", Base64.getEncoder().encodeToString(Files.readAllBytes(photo.toPath())));
        b.await("done");
        b.finish();
    }

    /** User B. */
    @RunWith(RobolectricTestRunner.class)
    @Config(shadows = FileImageSource.class)
    public static class Peer {
        @Test
        public void b() throws Exception {
            // viewerApp is called with the PDF type first because the file list step at the end
            // expects a view intent for the document.
            viewerApp("application/pdf");
            TwoUsers a = TwoUsers.peer();
            a.befriend();
            byte[] photo = Base64.getDecoder().decode(a.await("photo"));
            OneChatFragment chat = openChatOnMessage(a);
            // Waits for both messages together: the document's success marker, the photo's image
            // view, and no message still showing a download button.
            TwoUsers.waitFor("the photo and the document downloaded", () -> find(TwoUsers.messages(chat), R.id.fileDownloadSuccess) != null
                    && find(TwoUsers.messages(chat), R.id.iv_chat_media_image) != null
                    && find(TwoUsers.messages(chat), R.id.mediaDownload) == null);

            // the gallery: view
            JobSupport.clickToolbarItem(chat, R.id.mTvGallery);
            // overlay fails at once if no fragment has this tag, then waits until its view is on
            // screen.
            Fragment gallery = overlay(a, "ChatMediaGallery");
            TwoUsers.waitFor("the photo in the gallery", () -> {
                Bitmap shown = shownBitmap(find(gallery.getView(), R.id.imgDisplay));
                return shown != null && shown.getWidth() == 40 && shown.getHeight() == 30;
            });
            // Fetched after the bitmap has shown, so the rotation check reads the same view the
            // wait inspected.
            ImageView picture = find(gallery.getView(), R.id.imgDisplay);
            // rotate
            assertTrue(menu(gallery).findItem(R.id.action_rotate).isVisible());
            JobSupport.clickToolbarItem(gallery, R.id.action_rotate);
            // One rotate click must turn the view by exactly 90 degrees; the comparison allows no
            // tolerance.
            assertEquals(90f, picture.getRotation(), 0f);
            // download: a decrypted copy in the phone's pictures
            assertTrue(menu(gallery).findItem(R.id.action_media_download).isVisible());
            JobSupport.clickToolbarItem(gallery, R.id.action_media_download);
            // Confirms the save dialog; the copy is expected under the public Crypviser/Pictures
            // directory with the photo's original file name.
            TwoUsers.click(TwoUsers.dialog(), R.id.btnAlertOk);
            File saved = new File(Environment.getExternalStoragePublicDirectory("Crypviser/Pictures"), "IMG_0002.jpg");
            // The download item turning invisible serves as the sign that saving has happened, and
            // only then are the file's bytes read.
            TwoUsers.waitFor("the saved picture", () -> !menu(gallery).findItem(R.id.action_media_download).isVisible());
            // The saved copy must match A's original bytes, that is, the decrypted photo.
            assertArrayEquals(photo, Files.readAllBytes(saved.toPath()));
            // delete: the last picture, so the gallery closes and the chat no longer shows it
            JobSupport.clickToolbarItem(gallery, R.id.action_delete);
            TwoUsers.click(TwoUsers.dialog(), R.id.btnAlertOk);
            // The photo was the gallery's only picture, so deleting it has to remove the fragment,
            // and isAdded turns false.
            TwoUsers.waitFor("the gallery closed", () -> !gallery.isAdded());
            TwoUsers.waitFor("the photo gone from the chat", () -> find(TwoUsers.messages(chat), R.id.iv_chat_media_image) == null);

            // the file list
            JobSupport.clickToolbarItem(chat, R.id.mTvFiles);
            Fragment list = overlay(a, "ChatDocList");
            // Taps the first row of the list, which holds the only document sent in this chat.
            TwoUsers.click(item(list.getView().findViewById(R.id.rv_call_list), 0), R.id.mLlMain);
            Intent view = viewStarted(a.root);
            // The file that the view intent points at must hold the original document bytes.
            assertArrayEquals(DocumentJobTest.DOC, Files.readAllBytes(viewedFile(view).toPath()));
            a.put("done", "gallery");
        }

        /**
         * Looks the fragment up by tag once and fails fast if it is absent, then polls until its
         * view exists and is shown; callers keep using this same instance.
         */
        static Fragment overlay(TwoUsers user, String tag) {
            Fragment shown = ((FragmentActivity) user.root).getSupportFragmentManager().findFragmentByTag(tag);
            assertNotNull("no " + tag, shown);
            TwoUsers.waitFor(tag, () -> shown.getView() != null && shown.getView().isShown());
            return shown;
        }

        /**
         * Reads the toolbar menu on each call, so the visibility checks see each item's state
         * after the latest action.
         */
        static android.view.Menu menu(Fragment fragment) {
            return ((Toolbar) fragment.getView().findViewById(R.id.toolbar)).getMenu();
        }
    }
}
