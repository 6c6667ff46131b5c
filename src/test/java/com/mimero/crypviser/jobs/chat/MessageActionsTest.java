/*
 * A and B run as paired tests on a tall screen. A sends four texts, signals "said", and waits for
 * B's "seen", which B sends once all four show, so every later change hits messages B already
 * holds. A then edits FIRST, replies to SECOND, copies SECOND, deletes THIRD with the dialog
 * checkbox ticked and FOURTH without it, and signals "changed". B then checks for the edit, the
 * quoted reply, THIRD gone and FOURTH still there. The put calls pass an empty value, and only the
 * key pairs with the peer's await.
 */
package com.mimero.crypviser.jobs.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;

import com.mimero.crypviser.R;
import com.mimero.crypviser.jobs.TwoUsers;
import com.mimero.crypviser.ui.fragments.OneChatFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Message actions in a chat: A edits a sent text, replies to one, copies one, deletes one for
 * everyone and one for itself only. B sees the edit, the reply with its quote, and the message
 * deleted for everyone go; the one A deleted for itself stays with B. (A tall screen keeps all the
 * messages in view.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class MessageActionsTest {
    static final String FIRST = "first", EDITED = "first, edited", SECOND = "second", THIRD = "third",
            FOURTH = "fourth", REPLY = "a reply";

    @Test
    public void editReplyCopyDelete() throws Exception {
        TwoUsers b = TwoUsers.startPeer(Peer.class);
        b.befriend();
        OneChatFragment chat = b.openChat();
        for (String text : new String[] {FIRST, SECOND, THIRD, FOURTH}) TwoUsers.say(chat, text);
        b.put("said", "");
        // Waiting here keeps A from editing or deleting before B has all four messages, which B's
        // later checks depend on.
        b.await("seen");
        View messages = TwoUsers.messages(chat);

        TwoUsers.act(TwoUsers.select(chat, FIRST), R.id.action_edit);
        // The edit bar must be showing before EDITED is typed, since the same input field and send
        // button serve both sending and editing.
        assertTrue(chat.getView().findViewById(R.id.editLayout).isShown());
        TwoUsers.type(chat.getView(), R.id.ed_message, EDITED);
        TwoUsers.click(chat.getView(), R.id.imb_send_message);
        TwoUsers.waitFor("the edit", () -> TwoUsers.shows(messages, EDITED) && !TwoUsers.shows(messages, FIRST));

        TwoUsers.act(TwoUsers.select(chat, SECOND), R.id.action_reply);
        TwoUsers.say(chat, REPLY);
        // The reply's own row must also show SECOND, the message it quotes.
        TwoUsers.waitFor("the quote", () -> TwoUsers.shows(TwoUsers.row(messages, REPLY), SECOND));

        TwoUsers.act(TwoUsers.select(chat, SECOND), R.id.copy);
        ClipboardManager clipboard = (ClipboardManager) chat.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(SECOND, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        TwoUsers.act(TwoUsers.select(chat, THIRD), R.id.action_delete);
        // THIRD is deleted with this checkbox ticked and FOURTH without it; B's side expects THIRD
        // to vanish and FOURTH to stay.
        TwoUsers.click(TwoUsers.dialog(), R.id.mIvCheckboxSel);
        TwoUsers.click(TwoUsers.dialog(), R.id.btnAlertDelete);
        TwoUsers.act(TwoUsers.select(chat, FOURTH), R.id.action_delete);
        TwoUsers.click(TwoUsers.dialog(), R.id.btnAlertDelete);
        TwoUsers.waitFor("the deletions", () -> !TwoUsers.shows(messages, THIRD) && !TwoUsers.shows(messages, FOURTH));
        b.put("changed", "");
        b.finish();
    }

    /** User B. */
    @RunWith(RobolectricTestRunner.class)
    @Config(qualifiers = "h1200dp")
    public static class Peer {
        @Test
        public void b() throws Exception {
            TwoUsers a = TwoUsers.peer();
            a.befriend();
            a.await("said");
            OneChatFragment chat = a.openChat();
            View messages = TwoUsers.messages(chat);
            TwoUsers.waitFor("A's messages", () -> TwoUsers.shows(messages, FIRST) && TwoUsers.shows(messages, SECOND)
                    && TwoUsers.shows(messages, THIRD) && TwoUsers.shows(messages, FOURTH));
            a.put("seen", "");
            a.await("changed");
            TwoUsers.waitFor("the edit", () -> TwoUsers.shows(messages, EDITED) && !TwoUsers.shows(messages, FIRST));
            TwoUsers.waitFor("the reply", () -> TwoUsers.shows(messages, REPLY) && TwoUsers.shows(TwoUsers.row(messages, REPLY), SECOND));
            TwoUsers.waitFor("the deletion", () -> !TwoUsers.shows(messages, THIRD));
            // Asserted once rather than waited for, after THIRD has gone, because FOURTH is
            // expected to remain.
            assertTrue("deleted for A only", TwoUsers.shows(messages, FOURTH));
        }
    }
}
