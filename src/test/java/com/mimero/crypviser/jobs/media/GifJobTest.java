package com.mimero.crypviser.jobs.media;

import static com.mimero.crypviser.jobs.media.MediaJobs.*;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.Drawable;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.mimero.crypviser.R;
import com.mimero.crypviser.chat.MediaGalleryNew;
import com.mimero.crypviser.jobs.TwoUsers;
import com.mimero.crypviser.ui.fragments.OneChatFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pl.droidsonroids.gif.GifDrawable;

/**
 * Media: A picks a GIF from the phone's gallery (sent as a GIF, not a photo) and sends it; B's app
 * downloads and decrypts it and B's chat shows it as a GIF.
 */
@RunWith(RobolectricTestRunner.class)
public class GifJobTest {

    @Test
    public void gifFromGalleryShowsAsGifInPeersChat() throws Exception {
        phoneMedia();
        PhoneMediaStore.add(RuntimeEnvironment.getApplication(), MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                gif(phoneFile("Download", "wave.gif"), 24, 18), 0);
        TwoUsers b = TwoUsers.startPeer(Peer.class);
        b.befriend();
        OneChatFragment chat = openChat(b);
        Result<MediaGalleryNew> gallery = pickFromGallery(b, chat);
        assertTrue("the preview shows no GIF", isGif(gallery.screen.findViewById(R.id.mIvPreview)));
        sendFromPreview(gallery);
        b.put("sent", "gif");
        b.await("shown");
        b.finish();
    }

    /** Whether the view shows a 24x18 GIF. */
    static boolean isGif(ImageView view) {
        Drawable shown = view == null ? null : view.getDrawable();
        return shown instanceof GifDrawable && shown.getIntrinsicWidth() == 24 && shown.getIntrinsicHeight() == 18;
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
            TwoUsers.waitFor("the GIF in the chat", () -> isGif(find(TwoUsers.messages(chat), R.id.iv_chat_media_image)));
            a.put("shown", "gif");
        }
    }
}
