/*
 * A opens the timer panel, sets the self-destruct seek bar to 5, applies it, sends TEXT and
 * signals "sent". B opens the chat and waits until TEXT shows with its countdown view visible,
 * then until the text goes. Meanwhile A waits for TEXT to leave its own list.
 */
package com.mimero.crypviser.jobs.chat;

import android.view.View;
import android.widget.SeekBar;

import com.mimero.crypviser.R;
import com.mimero.crypviser.jobs.TwoUsers;
import com.mimero.crypviser.ui.fragments.OneChatFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Self-destructing message: A sets the chat's timer to 5 s and sends a text; B reads it, and the
 * text disappears from both chats after its time.
 */
@RunWith(RobolectricTestRunner.class)
public class SelfDestructTest {
    static final String TEXT = "This note burns in five seconds";

    @Test
    public void timedTextDisappearsOnBothSides() throws Exception {
        TwoUsers b = TwoUsers.startPeer(Peer.class);
        b.befriend();
        OneChatFragment chat = b.openChat();
        View screen = chat.getView();
        // The timer is chosen on the seek bar and confirmed with the set-timer button before the
        // text is sent, so TEXT goes out with the timer applied.
        TwoUsers.click(screen, R.id.mRlBomb);
        ((SeekBar) screen.findViewById(R.id.mSelfDescSeekBar)).setProgress(5);
        TwoUsers.click(screen, R.id.mTvSetTimer);
        TwoUsers.say(chat, TEXT);
        b.put("sent", TEXT);
        TwoUsers.waitFor("the text to go", () -> !TwoUsers.shows(TwoUsers.messages(chat), TEXT));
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
            OneChatFragment chat = a.openChat();
            // The row is looked up only after shows has found TEXT, so the countdown view is read
            // from a row that exists.
            TwoUsers.waitFor("A's text with its countdown", () -> TwoUsers.shows(TwoUsers.messages(chat), TEXT)
                    && TwoUsers.row(TwoUsers.messages(chat), TEXT).findViewById(R.id.mTvSeftDescTime).isShown());
            TwoUsers.waitFor("the text to go", () -> !TwoUsers.shows(TwoUsers.messages(chat), TEXT));
        }
    }
}
