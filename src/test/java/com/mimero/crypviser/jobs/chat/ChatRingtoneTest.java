package com.mimero.crypviser.jobs.chat;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.provider.MediaStore;
import android.view.View;

import com.mimero.crypviser.R;
import com.mimero.crypviser.jobs.JobSupport;
import com.mimero.crypviser.jobs.TwoUsers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Per-chat message ringtone: in the chat with B, A opens "ringtone" from the chat menu, picks one
 * of the phone's notification sounds and saves; after the app is started again, the ringtone screen
 * of that chat shows the saved sound as the chosen one.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatRingtoneTest {

    @Test
    public void savedRingtoneIsShownAsChosen() throws Exception {
        for (String title : new String[] {"Chime", "Bell"}) {
            ContentValues sound = new ContentValues();
            sound.put(MediaStore.Audio.Media.TITLE, title);
            sound.put(MediaStore.Audio.Media.TITLE_KEY, title.toLowerCase());
            sound.put(MediaStore.Audio.Media.IS_NOTIFICATION, 1);
            RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, sound);
        }
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        TwoUsers b = TwoUsers.startPeer(Peer.class);
        b.befriend();
        b.openChat();
        View sounds = openRingtones(b);
        TwoUsers.row(sounds, "Bell").performClick();
        TwoUsers.idle();
        TwoUsers.menu(b.root, R.id.save_ringtone);

        b.root = JobSupport.relaunch();
        b.openChat();
        View again = openRingtones(b);
        assertTrue("saved sound not chosen", TwoUsers.row(again, "Bell").findViewById(R.id.current_ringtone_set).isShown());
        assertFalse("other sound chosen", TwoUsers.row(again, "Chime").findViewById(R.id.current_ringtone_set).isShown());
        b.finish();
    }

    /** Opens the ringtone screen from the open chat's menu; returns its list once filled. */
    static View openRingtones(TwoUsers b) {
        TwoUsers.menu(b.root, R.id.mChatSound);
        View list = b.root.findViewById(R.id.msgRingtoneRecycler);
        TwoUsers.waitFor("the sounds", () -> TwoUsers.shows(list, "Bell") && TwoUsers.shows(list, "Chime"));
        return list;
    }

    /** User B. */
    @RunWith(RobolectricTestRunner.class)
    public static class Peer {
        @Test
        public void b() throws Exception {
            TwoUsers.peer().befriend();
        }
    }
}
