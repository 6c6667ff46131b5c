/*
 * Drives user A through locking, hiding, unhiding and unlocking the chat with B, checking after
 * each step whether the chat fragment opens from the chat list. Peer only befriends, so the
 * contact exists on both sides. setPassword fills the create and confirm fields, while
 * enterPassword fills the single field of an existing password. chat(root) reports whether the
 * chat fragment is attached. Order matters: the chat stays locked while it is hidden, so reopening
 * it from the hidden view still asks for LOCK, and unhiding and then unlocking each ask for their
 * own password.
 */
package com.mimero.crypviser.jobs.chat;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.mimero.crypviser.R;
import com.mimero.crypviser.cvcore.BuildConfig;
import com.mimero.crypviser.database.model.Contact;
import com.mimero.crypviser.database.wrapper.DBContactUtils;
import com.mimero.crypviser.jobs.TwoUsers;
import com.mimero.crypviser.ui.fragments.OneChatFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Locked and hidden chats: A locks the chat with B, then opens it from the chat list only with the
 * lock password; A hides it, and the chat list shows it only after "hidden chats" with the hide
 * password; A then unhides and unlocks it from the chat, and the list opens it directly again.
 */
@RunWith(RobolectricTestRunner.class)
public class HiddenLockedChatTest {
    static final String LOCK = "lock-2468", HIDE = "hide-1357";

    @Test
    public void lockHideUnhideUnlock() throws Exception {
        TwoUsers b = TwoUsers.startPeer(Peer.class);
        Activity root = b.befriend();
        TwoUsers.say(b.openChat(), "hello");

        TwoUsers.menu(root, R.id.mTvLock);
        setPassword(LOCK);
        TwoUsers.click(root.getWindow().getDecorView(), R.id.tab_chats);
        View list = root.findViewById(R.id.rv_chats_list);
        TwoUsers.waitFor("the chat in the list", () -> TwoUsers.shows(list, b.other));
        TwoUsers.click(TwoUsers.row(list, b.other), R.id.mLlMain);
        // Right after the row is tapped the fragment must still be absent, because a locked chat
        // asks for the password before it opens.
        assertTrue("opened without the password", chat(root) == null);
        enterPassword(LOCK);
        TwoUsers.waitFor("the unlocked chat", () -> chat(root) != null);

        TwoUsers.menu(root, R.id.mTvHide);
        setPassword(HIDE);
        // Hiding must both close the open chat and remove B's row from the list, and both
        // conditions are required together.
        TwoUsers.waitFor("the chat to hide", () -> chat(root) == null && !TwoUsers.shows(list, b.other));
        TwoUsers.menu(root, R.id.action_visible_chat);
        enterPassword(HIDE);
        TwoUsers.waitFor("the hidden chat", () -> TwoUsers.shows(list, b.other));
        TwoUsers.click(TwoUsers.row(list, b.other), R.id.mLlMain);
        enterPassword(LOCK);
        TwoUsers.waitFor("the chat", () -> chat(root) != null);
        // The contact is looked up by its full account name, the username joined to the XMPP
        // domain with "@". The assert requires both stored values to be set and to differ from the
        // plain passwords.
        Contact stored = DBContactUtils.getContactByAccountName(b.other + "@" + BuildConfig.XMPP_Domain);
        assertTrue("a password stored as it is", stored.getLockHash() != null && !LOCK.equals(stored.getLockHash())
                && stored.getHideHash() != null && !HIDE.equals(stored.getHideHash()));

        TwoUsers.menu(root, R.id.mTvHide);
        enterPassword(HIDE);
        TwoUsers.menu(root, R.id.mTvLock);
        enterPassword(LOCK);
        // After back and a tab switch, the chat list view is looked up again into "again" rather
        // than reusing the earlier view.
        root.onBackPressed();
        TwoUsers.click(root.getWindow().getDecorView(), R.id.tab_contacts);
        TwoUsers.click(root.getWindow().getDecorView(), R.id.tab_chats);
        View again = root.findViewById(R.id.rv_chats_list);
        TwoUsers.waitFor("the chat back in the list", () -> TwoUsers.shows(again, b.other));
        TwoUsers.click(TwoUsers.row(again, b.other), R.id.mLlMain);
        TwoUsers.waitFor("the chat opened directly", () -> chat(root) != null);
        b.finish();
    }

    /**
     * Returns null when no fragment with OneChatFragment.TAG is in the support fragment manager;
     * the cast requires root to be a FragmentActivity.
     */
    static OneChatFragment chat(Activity root) {
        return (OneChatFragment) ((FragmentActivity) root).getSupportFragmentManager().findFragmentByTag(OneChatFragment.TAG);
    }

    /**
     * The same password goes into both the create and confirm fields before the lock button is
     * pressed. Each step fetches the dialog anew through TwoUsers.dialog().
     */
    static void setPassword(String password) {
        TwoUsers.type(TwoUsers.dialog(), R.id.createPassword, password);
        TwoUsers.type(TwoUsers.dialog(), R.id.confirmPassword, password);
        TwoUsers.click(TwoUsers.dialog(), R.id.btnAlertLock);
    }

    /**
     * For a dialog that asks for an existing password: one field and its confirm button.
     */
    static void enterPassword(String password) {
        TwoUsers.type(TwoUsers.dialog(), R.id.mEtEnterPassword, password);
        TwoUsers.click(TwoUsers.dialog(), R.id.btnAlert);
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
