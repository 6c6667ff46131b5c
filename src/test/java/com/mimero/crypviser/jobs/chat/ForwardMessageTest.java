/*
 * Runs two paired Robolectric tests as users A and B. A starts Peer as B, befriends it, sends TEXT
 * and signals "sent". B then opens the chat, selects the text, forwards it through the contact
 * picker back to A, and waits for "got". Each key passed to put on one side matches an await of
 * the same key on the other, which keeps the two sides' steps in order. A waits until two rows of
 * its message list show TEXT, then signals "got" and finishes.
 */
package com.mimero.crypviser.jobs.chat;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.mimero.crypviser.R;
import com.mimero.crypviser.jobs.TwoUsers;
import com.mimero.crypviser.ui.activity.SelectShareContactActivity;
import com.mimero.crypviser.ui.fragments.OneChatFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Forward: B forwards A's text through the contact picker (SelectShareContactActivity) to A, whose
 * chat then holds the text twice, once as sent and once as received.
 */
@RunWith(RobolectricTestRunner.class)
public class ForwardMessageTest {
    static final String TEXT = "Meeting moved to 3 pm";

    @Test
    public void forwardedTextArrives() throws Exception {
        TwoUsers b = TwoUsers.startPeer(Peer.class);
        b.befriend();
        OneChatFragment chat = b.openChat();
        TwoUsers.say(chat, TEXT);
        b.put("sent", TEXT);
        // The count must reach two: the sent original and the forwarded copy both show TEXT, so it
        // stays at one until the forward arrives.
        TwoUsers.waitFor("the forwarded copy", () -> rowsShowing(TwoUsers.messages(chat), TEXT) == 2);
        b.put("got", TEXT);
        b.finish();
    }

    /**
     * Counts only the list's current child views that show the text; the cast requires list to be
     * a ViewGroup.
     */
    static int rowsShowing(View list, String text) {
        int n = 0;
        for (int i = 0; i < ((ViewGroup) list).getChildCount(); i++) {
            if (TwoUsers.shows(((ViewGroup) list).getChildAt(i), text)) n++;
        }
        return n;
    }

    /** User B. */
    @RunWith(RobolectricTestRunner.class)
    public static class Peer {
        @Test
        public void b() throws Exception {
            TwoUsers a = TwoUsers.peer();
            a.befriend();
            // B opens the chat only after A has sent, so the wait that follows has a message to
            // find.
            a.await("sent");
            OneChatFragment chat = a.openChat();
            TwoUsers.waitFor("A's message", () -> TwoUsers.shows(TwoUsers.messages(chat), TEXT));
            TwoUsers.act(TwoUsers.select(chat, TEXT), R.id.action_forward);
            Activity picker = TwoUsers.started(a.root, SelectShareContactActivity.class);
            TwoUsers.waitFor("A in the picker", () -> TwoUsers.shows(picker.findViewById(R.id.rv_list_contacts), a.other));
            TwoUsers.click(TwoUsers.row(picker.findViewById(R.id.rv_list_contacts), a.other), R.id.chSelectContact);
            TwoUsers.menu(picker, R.id.action_send);
            a.await("got");
        }
    }
}
