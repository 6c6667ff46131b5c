/*
 * Checks that B's data usage settings decide whether received photos download. The outer test, as
 * A, sends the same gallery photo twice, each time only after B puts sendN, and answers with
 * sentN. B starts on mobile data and switches on manual download and pictures over Wi-Fi. It
 * expects the first photo to stay a download button for three seconds, then switches the shadowed
 * connectivity to Wi-Fi and expects the second photo to appear.
 */
package com.mimero.crypviser.jobs.media;

import static com.mimero.crypviser.jobs.media.MediaJobs.*;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mimero.crypviser.R;
import com.mimero.crypviser.jobs.TwoUsers;
import com.mimero.crypviser.ui.fragments.OneChatFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Settings, data usage: on mobile data with "Manual download" on, a photo A sends is not
 * downloaded (B's chat shows its download button); on Wi-Fi with pictures to download over Wi-Fi
 * on, the next photo is downloaded and shows in B's chat.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FileImageSource.class)
public class DataUsageJobTest {

    @Test
    public void photosDownloadAsTheDataUsageSettingsSay() throws Exception {
        phoneMedia();
        PhoneMediaStore.add(RuntimeEnvironment.getApplication(), MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                photo(phoneFile("DCIM/Camera", "IMG_0001.jpg"), 40, 30), 0);
        TwoUsers b = TwoUsers.startPeer(Peer.class);
        b.befriend();
        OneChatFragment chat = openChat(b);
        // The rounds run in order, and each one waits for B's send key, so B can change the
        // network between the two photos.
        for (String round : new String[]{"1", "2"}) {
            b.await("send" + round);
            sendFromPreview(pickFromGallery(b, chat));
            b.put("sent" + round, "photo");
        }
        // B puts shown only once the second photo has appeared, and A finishes after that.
        b.await("shown");
        b.finish();
    }

    /** User B, who receives the photos. */
    @RunWith(RobolectricTestRunner.class)
    @Config(shadows = FileImageSource.class)
    public static class Peer {
        @Test
        public void b() throws Exception {
            TwoUsers a = TwoUsers.peer();
            a.befriend();
            ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
            // The first round depends on starting on mobile data, so this is asserted before any
            // setting is changed.
            assertTrue("not on mobile data", network.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnected()
                    && !network.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected());
            // account, settings, data usage: manual download (mobile data), pictures over Wi-Fi
            View screen = a.root.getWindow().getDecorView();
            // Each click opens the screen that holds the next id, so every step waits for its view
            // to be shown before clicking. The last two clicks are on the manual download and
            // pictures-over-Wi-Fi options.
            for (int step : new int[]{R.id.tab_account, R.id.mTvUserSetting, R.id.mTvDataUsage, R.id.manualDownload, R.id.picWifi}) {
                TwoUsers.waitFor("the view " + step, () -> screen.findViewById(step) != null && screen.findViewById(step).isShown());
                TwoUsers.click(screen, step);
            }
            // Backs out of the settings screens so that the contacts tab can be clicked again.
            a.root.onBackPressed();
            a.root.onBackPressed();
            TwoUsers.click(screen, R.id.tab_contacts);

            // Only now may A send, so the first photo arrives with the settings already in place.
            a.put("send1", "photo");
            a.await("sent1");
            OneChatFragment chat = openChatOnMessage(a);
            View list = TwoUsers.messages(chat);
            TwoUsers.waitFor("the photo's download button", () -> find(list, R.id.mediaDownload) != null);
            // A fixed three-second window: if the photo still does not show after it, the test
            // tells "not downloaded" apart from "not downloaded yet".
            long later = System.currentTimeMillis() + 3000;
            TwoUsers.waitFor("3 s", () -> System.currentTimeMillis() > later);
            assertFalse("downloaded on mobile data", photoShown(list));

            // The same Wi-Fi info is set both for the Wi-Fi type and as the active network, and
            // mobile is marked disconnected, so lookups by type and of the active network both
            // read Wi-Fi.
            NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
            shadowOf(network).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
            shadowOf(network).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
            shadowOf(network).setActiveNetworkInfo(wifi);
            // A sends the second photo only after the switch, so it arrives on Wi-Fi.
            a.put("send2", "photo");
            TwoUsers.waitFor("the second photo downloaded on Wi-Fi", () -> photoShown(list));
            a.put("shown", "photo");
        }

        /** Whether a message of the list, scrolled to its end, shows A's photo (40 x 30). */
        static boolean photoShown(View list) {
            ((RecyclerView) list).scrollToPosition(((RecyclerView) list).getAdapter().getItemCount() - 1);
            // Only rows that are currently laid out are children, which is why the list was
            // scrolled to its last item, the newest message, first.
            for (int i = 0; i < ((ViewGroup) list).getChildCount(); i++) {
                Bitmap shown = shownBitmap(find(((ViewGroup) list).getChildAt(i), R.id.iv_chat_media_image, ImageView.class));
                // 40 x 30 is the size of the photo A put into the media store; a bitmap of any
                // other size does not count.
                if (shown != null && shown.getWidth() == 40 && shown.getHeight() == 30) return true;
            }
            return false;
        }
    }
}
