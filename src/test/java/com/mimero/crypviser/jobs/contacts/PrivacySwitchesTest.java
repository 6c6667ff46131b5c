/*
 * A and B run as paired tests. A sends TEXT and signals "sent"; B selects the text, checks that
 * the action menu offers copy and forward, and signals "offered". A then flips both switches on
 * the privacy page and signals "private". B keeps selecting until neither item is offered, then
 * signals "withdrawn", which A waits for before finishing.
 */
package com.mimero.crypviser.jobs.contacts;

import static org.junit.Assert.assertTrue;

import android.view.ActionMode;
import android.view.Menu;
import android.view.View;

import com.mimero.crypviser.R;
import com.mimero.crypviser.jobs.TwoUsers;
import com.mimero.crypviser.ui.fragments.OneChatFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Contact privacy: A turns off "allow copy" and "allow forward" for B in the chat's privacy page;
 * B's app learns it, and B's message actions on A's text stop offering copy and forward.
 */
@RunWith(RobolectricTestRunner.class)
public class PrivacySwitchesTest {
    static final String TEXT = "Keep this between us";

    @Test
    public void switchesReachTheOtherSide() throws Exception {
        TwoUsers b = TwoUsers.startPeer(Peer.class);
        b.befriend();
        OneChatFragment chat = b.openChat();
        TwoUsers.say(chat, TEXT);
        b.put("sent", TEXT);
        b.await("offered");
        TwoUsers.menu(b.root, R.id.mTvPrivacy);
        View screen = b.root.getWindow().getDecorView();
        TwoUsers.click(screen, R.id.mToggleAllowCopy);
        TwoUsers.click(screen, R.id.mToggleAllowForward);
        b.put("private", "");
        b.await("withdrawn");   // this app runs on while B looks
        b.finish();
    }

    /**
     * An item counts as offered when it is visible in the selection menu; findItem must find the
     * id, because a null result would throw here.
     */
    static boolean offers(Menu menu, int id) {
        return menu.findItem(id).isVisible();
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
            TwoUsers.waitFor("A's message", () -> TwoUsers.shows(TwoUsers.messages(chat), TEXT));
            ActionMode mode = TwoUsers.select(chat, TEXT);
            assertTrue(offers(mode.getMenu(), R.id.copy) && offers(mode.getMenu(), R.id.action_forward));
            // Closing the selection lets B select the same message again after the switches
            // change.
            mode.finish();
            a.put("offered", "");
            a.await("private");
            TwoUsers.waitFor("copy and forward withdrawn", () -> {
                // Any exception from selecting is rethrown as an AssertionError. Each attempt
                // opens a fresh selection and closes it before returning its result.
                try {
                    ActionMode again = TwoUsers.select(chat, TEXT);
                    boolean withdrawn = !offers(again.getMenu(), R.id.copy) && !offers(again.getMenu(), R.id.action_forward);
                    again.finish();
                    return withdrawn;
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            });
            a.put("withdrawn", "");
        }
    }
}
