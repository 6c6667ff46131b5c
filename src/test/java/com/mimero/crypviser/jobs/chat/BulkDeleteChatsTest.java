/*
 * Drives A's side while the nested Peer only befriends A. Every step waits on view state rather
 * than sleeping, except the last check. An absence cannot be awaited, because a waitFor on a
 * missing message would pass before the reopened chat had loaded anything.
 */
package com.mimero.crypviser.jobs.chat;

import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.View;

import com.mimero.crypviser.R;
import com.mimero.crypviser.chat.ChatLongPressActivity;
import com.mimero.crypviser.jobs.TwoUsers;
import com.mimero.crypviser.ui.fragments.OneChatFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Bulk chat actions: A long-presses the chat with B in the chat list, selects it on the screen that
 * opens and deletes it; the chat list then no longer shows the chat, and the chat opened again from
 * the contacts no longer shows its message.
 */
@RunWith(RobolectricTestRunner.class)
public class BulkDeleteChatsTest {
    /**
     * Sent once and then searched for in the reopened chat, so both steps must use this same text.
     */
    static final String TEXT = "to be deleted";

    @Test
    public void selectAndDeleteChats() throws Exception {
        TwoUsers b = TwoUsers.startPeer(Peer.class);
        Activity root = b.befriend();
        TwoUsers.say(b.openChat(), TEXT);
        root.onBackPressed();
        TwoUsers.click(root.getWindow().getDecorView(), R.id.tab_chats);
        View list = root.findViewById(R.id.rv_chats_list);
        TwoUsers.waitFor("the chat in the list", () -> TwoUsers.shows(list, b.other));

        // The long press goes to the row's mLlMain child, not to the row itself.
        TwoUsers.row(list, b.other).findViewById(R.id.mLlMain).performLongClick();
        Activity select = TwoUsers.started(root, ChatLongPressActivity.class);
        // The selection screen's list uses the id rv_call_list.
        View chats = select.findViewById(R.id.rv_call_list);
        TwoUsers.waitFor("the chat to select", () -> TwoUsers.shows(chats, b.other));
        TwoUsers.click(TwoUsers.row(chats, b.other), R.id.mRBSelect);
        TwoUsers.click(select.getWindow().getDecorView(), R.id.mIvDelete);
        // Confirms the delete in the dialog that mIvDelete opens.
        TwoUsers.click(TwoUsers.dialog(), R.id.btnAlertDelete);
        TwoUsers.waitFor("the chat gone from the selection", () -> !TwoUsers.shows(chats, b.other));
        TwoUsers.click(select.getWindow().getDecorView(), R.id.mIvBack);

        TwoUsers.waitFor("the chat gone from the list", () -> !TwoUsers.shows(list, b.other));
        TwoUsers.click(root.getWindow().getDecorView(), R.id.tab_contacts);
        OneChatFragment chat = b.openChat();
        // Waits a fixed two seconds, then asserts once, so the reopened chat has had time to load
        // before its messages are checked for TEXT.
        long loaded = System.currentTimeMillis() + 2000;
        TwoUsers.waitFor("the chat's messages to load", () -> System.currentTimeMillis() > loaded);
        assertFalse("the deleted message shows", TwoUsers.shows(TwoUsers.messages(chat), TEXT));
        b.finish();
    }

    /** User B. */
    @RunWith(RobolectricTestRunner.class)
    public static class Peer {
        @Test
        public void b() throws Exception {
            // B only has to accept the friendship.
            TwoUsers.peer().befriend();
        }
    }
}
