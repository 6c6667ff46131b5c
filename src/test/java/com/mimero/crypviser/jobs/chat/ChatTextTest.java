package com.mimero.crypviser.jobs.chat;

import static org.junit.Assert.assertTrue;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.mimero.crypviser.R;
import com.mimero.crypviser.jobs.TwoUsers;
import com.mimero.crypviser.ui.fragments.OneChatFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Chat: A sends a text; B's app receives it, decrypts it and confirms delivery (A's tick turns to
 * received); B opens the chat and sees the text (its text view has a width), which tells A it was
 * read (A's tick turns to read).
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTextTest {
    static final String TEXT = "Hello Bob, lunch at noon?";

    @Test
    public void sentTextArrivesDecryptedWithDeliveryAndReadTicks() throws Exception {
        TwoUsers b = TwoUsers.startPeer(Peer.class);
        b.befriend();
        OneChatFragment chat = b.openChat();
        TwoUsers.say(chat, TEXT);
        TwoUsers.waitFor("the received tick", () -> hasTick(chat, TEXT, R.drawable.received));
        b.put("delivered", TEXT);
        TwoUsers.waitFor("the read tick", () -> hasTick(chat, TEXT, R.drawable.read));
        b.put("read", TEXT);
        b.finish();
    }

    /** Whether the message {@code text} of the open chat shows the delivery icon {@code tick}. */
    static boolean hasTick(OneChatFragment chat, String text, int tick) {
        TextView time = TwoUsers.row(TwoUsers.messages(chat), text).findViewById(R.id.tv_chat_time);
        Drawable shown = time.getCompoundDrawables()[2];
        return shown != null && shown.getConstantState().equals(
                RuntimeEnvironment.getApplication().getDrawable(tick).getConstantState());
    }

    /** User B. */
    @RunWith(RobolectricTestRunner.class)
    public static class Peer {
        @Test
        public void b() throws Exception {
            TwoUsers a = TwoUsers.peer();
            a.befriend();
            a.await("delivered");
            OneChatFragment chat = a.openChat();
            TwoUsers.waitFor("A's message", () -> TwoUsers.shows(TwoUsers.messages(chat), TEXT));
            View text = TwoUsers.row(TwoUsers.messages(chat), TEXT).findViewById(R.id.tv_chat_message);
            assertTrue("the text is drawn " + text.getWidth() + " px wide", text.getWidth() > 0);
            a.await("read");
        }
    }
}
