/*
 * Runs a two-user voice-message scenario under Robolectric, with the outer test acting as sender A
 * and the nested Peer test as receiver B, each driving its own app through TwoUsers. A presses the
 * mic, writes the fixed voice() bytes into the newest recording file, waits and sends. B waits for
 * the message's play control, taps it, and checks that some MediaPlayer is playing. The sides stay
 * in step through named signals: A puts "sent" and blocks on "played", while B blocks on "sent"
 * and later puts "played".
 */
package com.mimero.crypviser.jobs.media;

import static com.mimero.crypviser.jobs.media.MediaJobs.*;

import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.mimero.crypviser.R;
import com.mimero.crypviser.Utils.CVConstants;
import com.mimero.crypviser.jobs.TwoUsers;
import com.mimero.crypviser.ui.fragments.OneChatFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Media: A holds the mic button, speaks (the phone's microphone fills the recording) and sends the
 * voice message; B's app downloads it, B presses play and the phone plays the decrypted recording.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceMessageJobTest {

    @Test
    public void recordedVoiceMessagePlaysOnPeersPhone() throws Exception {
        phoneMedia();
        TwoUsers b = TwoUsers.startPeer(Peer.class);
        b.befriend();
        OneChatFragment chat = openChat(b);
        View mic = chat.getView().findViewById(R.id.imb_record_message);
        // Only a press (ACTION_DOWN at 5,5) is dispatched, and no release follows before the send
        // tap below.
        mic.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, 5, 0));
        // Idling first lets the permission request raised by the press be pending before it is
        // granted.
        TwoUsers.idle();
        allowPermissions(b.root);
        TwoUsers.waitFor("recording", () -> chat.getView().findViewById(R.id.mRlVoiceRecording).isShown());
        // The newest recording is taken as the last entry, so the folder must hold at least one
        // file; an empty array or a null from listFiles throws here.
        File[] recordings = new File(RuntimeEnvironment.getApplication().getFilesDir(), CVConstants.AUDIO_RECORD_PATH).listFiles();
        Files.write(recordings[recordings.length - 1].toPath(), voice());   // what the microphone heard
        // Wall-clock polling for 1.5 s, the same duration B's player reports for the recording.
        long end = System.currentTimeMillis() + 1500;
        TwoUsers.waitFor("1.5 s of speech", () -> System.currentTimeMillis() > end);
        TwoUsers.click(chat.getView(), R.id.mIvSendVideo);
        // Tells B the message is out, then blocks until B reports playback; finish runs only after
        // that.
        b.put("sent", "voice");
        b.await("played");
        b.finish();
    }

    /** User B. */
    @RunWith(RobolectricTestRunner.class)
    public static class Peer {
        /**
         * B's player knows only a decrypted file whose bytes equal voice(), so playback shows the
         * recording came through intact.
         */
        @Test
        public void b() throws Exception {
            // The phone's player: it plays a file that holds the recording, and nothing else.
            File decrypted = new File(RuntimeEnvironment.getApplication().getFilesDir(), CVConstants.CACHE_PATH_DECRYPTED);
            // Robolectric asks this provider about each data source set on a player; a MediaInfo
            // (1500 ms, no preparation delay) makes the source playable, and null leaves it
            // unknown.
            ShadowMediaPlayer.setMediaInfoProvider(source -> {
                File[] files = decrypted.listFiles();
                // listFiles gives null while the folder does not exist yet, and the empty array
                // then makes the provider return null.
                for (File file : files == null ? new File[0] : files) {
                    try {
                        if (DataSource.toDataSource(file.getPath()).equals(source) && Arrays.equals(voice(), Files.readAllBytes(file.toPath()))) {
                            return new ShadowMediaPlayer.MediaInfo(1500, 0);
                        }
                    } catch (java.io.IOException e) {
                        // A read failure fails the test instead of counting the file as not
                        // matching.
                        throw new AssertionError(e);
                    }
                }
                return null;
            });
            List<MediaPlayer> players = new ArrayList<>();
            // Every created player is kept so the playing check can look at all of them, however
            // many the chat creates.
            ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
            TwoUsers a = TwoUsers.peer();
            a.befriend();
            // B opens the chat only after A has signalled that the message was sent.
            a.await("sent");
            OneChatFragment chat = openChatOnMessage(a);
            TwoUsers.waitFor("the downloaded voice message", () -> find(TwoUsers.messages(chat), R.id.audioPlayPause) != null);
            TwoUsers.click(TwoUsers.messages(chat), R.id.audioPlayPause);
            // anyMatch is used because it is not known which of the recorded players plays the
            // message.
            TwoUsers.waitFor("the recording playing", () -> players.stream().anyMatch(MediaPlayer::isPlaying));
            a.put("played", "voice");
        }
    }
}
