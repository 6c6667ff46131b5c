package com.mimero.crypviser.jobs.media;

import static com.mimero.crypviser.jobs.media.MediaJobs.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.View;

import com.mimero.crypviser.R;
import com.mimero.crypviser.chat.MediaGalleryNew;
import com.mimero.crypviser.jobs.TwoUsers;
import com.mimero.crypviser.ui.fragments.OneChatFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Media: A picks a photo from the phone's gallery (folders, the folder's list, the preview) and
 * sends it; it goes up encrypted to the upload server, B's app downloads and decrypts it, and B's
 * chat shows the picture. A photo saved afterwards is offered when the gallery opens again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FileImageSource.class)
public class GalleryImageJobTest {

    @Test
    public void photoFromGalleryShowsInPeersChat() throws Exception {
        phoneMedia();
        PhoneMediaStore.add(RuntimeEnvironment.getApplication(), MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                photo(phoneFile("DCIM/Camera", "IMG_0001.jpg"), 40, 30), 0);
        TwoUsers b = TwoUsers.startPeer(Peer.class);
        b.befriend();
        OneChatFragment chat = openChat(b);
        Result<MediaGalleryNew> gallery = pickFromGallery(b, chat);
        Bitmap preview = shownBitmap(gallery.screen.findViewById(R.id.mIvPreview));
        assertNotNull("no preview", preview);
        assertEquals(40, preview.getWidth());
        sendFromPreview(gallery);
        b.put("sent", "photo");
        b.await("shown");
        // a photo saved after the gallery was opened is offered when it opens again
        PhoneMediaStore.add(RuntimeEnvironment.getApplication(), MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                photo(phoneFile("DCIM/Camera", "IMG_0002.jpg"), 40, 30), 0);
        attach(chat, R.id.mLlGallery);
        View folders = startedForResult(b.root, MediaGalleryNew.class).screen.findViewById(R.id.chatMediaGalleryRv);
        TwoUsers.waitFor("2 photos in all media", () -> TwoUsers.shows(item(folders, 0), "2"));
        b.finish();
    }

    /** User B. */
    @RunWith(RobolectricTestRunner.class)
    @Config(shadows = FileImageSource.class)
    public static class Peer {
        @Test
        public void b() throws Exception {
            TwoUsers a = TwoUsers.peer();
            a.befriend();
            a.await("sent");
            OneChatFragment chat = openChatOnMessage(a);
            TwoUsers.waitFor("the photo in the chat", () -> {
                Bitmap shown = shownBitmap(find(TwoUsers.messages(chat), R.id.iv_chat_media_image));
                return shown != null && shown.getWidth() == 40 && shown.getHeight() == 30;
            });
            a.put("shown", "photo");
        }
    }
}
