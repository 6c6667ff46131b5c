/*
 * Checks sending a video through the gallery with two cooperating tests. A stores clip() as an mp4
 * in the media store, picks it, waits until the preview's VideoView has that file's path, sends it
 * and puts sent. B opens the chat on the message and waits for the media image to show with no
 * download button. It then taps the message, finds the ChatMediaGallery fragment and checks that
 * its VideoView plays a file whose bytes equal clip().
 */
package com.mimero.crypviser.jobs.media;

import static com.mimero.crypviser.jobs.media.MediaJobs.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.VideoView;

import com.mimero.crypviser.R;
import com.mimero.crypviser.chat.ChatMediaGallery;
import com.mimero.crypviser.chat.MediaGalleryNew;
import com.mimero.crypviser.jobs.TwoUsers;
import com.mimero.crypviser.ui.fragments.OneChatFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/**
 * Media: A picks a video from the phone's gallery, sees it in the preview and sends it; B's chat
 * shows the video message, B taps it and the chat's gallery plays the decrypted clip.
 */
@RunWith(RobolectricTestRunner.class)
public class GalleryVideoJobTest {

    @Test
    public void videoFromGalleryPlaysInPeersChat() throws Exception {
        phoneMedia();
        File video = phoneFile("DCIM/Camera", "VID_0001.mp4");
        Files.write(video.toPath(), clip());
        PhoneMediaStore.add(RuntimeEnvironment.getApplication(), MediaStore.Video.Media.EXTERNAL_CONTENT_URI, video, 3000);
        TwoUsers b = TwoUsers.startPeer(Peer.class);
        b.befriend();
        OneChatFragment chat = openChat(b);
        Result<MediaGalleryNew> gallery = pickFromGallery(b, chat);
        VideoView preview = gallery.screen.findViewById(R.id.mVvPreview);
        // Compares paths rather than contents: the preview is expected to play the picked file
        // where it lies.
        TwoUsers.waitFor("the clip in the preview", () -> video.getPath().equals(shadowOf(preview).getVideoPath()));
        sendFromPreview(gallery);
        b.put("sent", "video");
        b.await("played");
        b.finish();
    }

    /** User B. */
    @RunWith(RobolectricTestRunner.class)
    public static class Peer {
        @Test
        public void b() throws Exception {
            TwoUsers a = TwoUsers.peer();
            a.befriend();
            a.await("sent");
            OneChatFragment chat = openChatOnMessage(a);
            // The image view being present is not enough: the download button must also be gone
            // before the message is tapped.
            TwoUsers.waitFor("the downloaded video in the chat", () -> {
                View download = find(TwoUsers.messages(chat), R.id.iv_chat_media_image);
                return download != null && find(TwoUsers.messages(chat), R.id.mediaDownload) == null;
            });
            TwoUsers.click(TwoUsers.messages(chat), R.id.slItemView);
            ChatMediaGallery gallery = (ChatMediaGallery) ((FragmentActivity) a.root).getSupportFragmentManager()
                    .findFragmentByTag("ChatMediaGallery");
            // The fragment is looked up right after the tap without any wait, so the tap must
            // already have added it.
            assertTrue("no gallery", gallery != null);
            // The player is found by class because it has no id. The length check lets the wait
            // end only once a file of the clip's size is set, and the full byte comparison
            // follows.
            TwoUsers.waitFor("the clip playing", () -> {
                VideoView player = find(gallery.getView(), View.NO_ID, VideoView.class);
                String path = player == null ? null : shadowOf(player).getVideoPath();
                return path != null && new File(path).length() == clip().length;
            });
            VideoView player = find(gallery.getView(), View.NO_ID, VideoView.class);
            // Equal bytes mean that the gallery plays the decrypted clip.
            assertArrayEquals(clip(), Files.readAllBytes(new File(shadowOf(player).getVideoPath()).toPath()));
            a.put("played", "video");
        }
    }
}
