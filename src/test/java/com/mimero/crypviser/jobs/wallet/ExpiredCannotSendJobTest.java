/*
 * Moves the blockchain clock one day past A's subscription end, waits until the app shows the
 * expiry badge, then tries to send a chat message. The send must be refused with the subscription
 * notice, the text must not enter the chat, and the notice's button must open the plans screen
 * showing the expired error. The clock is moved back in finally even if a check fails; only after
 * that is "done" passed to B, whose Peer side just befriends and waits for it.
 */
package com.mimero.crypviser.jobs.wallet;

import static com.mimero.crypviser.jobs.wallet.Wallet.*;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v7.widget.Toolbar;

import com.mimero.crypviser.R;
import com.mimero.crypviser.jobs.JobSupport;
import com.mimero.crypviser.jobs.TwoUsers;
import com.mimero.crypviser.ui.activity.RootActivity;
import com.mimero.crypviser.ui.activity.SubscriptionActivity;
import com.mimero.crypviser.ui.fragments.ContactFragment;
import com.mimero.crypviser.ui.fragments.OneChatFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Job: once the blockchain's clock passes the end of A's subscription, A's chat does not send: it
 * shows the subscription notice, whose button opens the plans screen marked expired.
 */
@RunWith(RobolectricTestRunner.class)
public class ExpiredCannotSendJobTest {
    static final String TEXT = "are you there?";

    @Test
    public void expiredAccountCannotSend() throws Exception {
        TwoUsers b = TwoUsers.startPeer(Peer.class);
        RootActivity root = (RootActivity) b.befriend();
        long[] expiryAndNow = expiryAndNow(b.me);
        // Both values in seconds: with expiry 1000 s ahead of the chain's now, moved = 1000 +
        // 86400, putting the clock one day past the end.
        long moved = expiryAndNow[0] - expiryAndNow[1] + 86400;
        advanceChainTime(moved);
        try {
            // the app reads the chain's time as it polls; the contacts screen checks when it opens
            long[] lastVisit = {0};
            TwoUsers.waitFor("expiry badge", () -> {
                // Switching tabs at most every 3 s reopens the contacts screen, whose opening runs
                // the expiry check, without flooding the UI.
                if (System.currentTimeMillis() - lastVisit[0] > 3000) {
                    lastVisit[0] = System.currentTimeMillis();
                    JobSupport.click(root, R.id.tab_chats);
                    JobSupport.click(root, R.id.tab_contacts);
                }
                Toolbar toolbar = JobSupport.waitForTop(root, ContactFragment.class).getView().findViewById(R.id.toolbar);
                return toolbar.getMenu().findItem(R.id.action_notification_badge).isVisible();
            });

            OneChatFragment chat = b.openChat();
            TwoUsers.type(chat.getView(), R.id.ed_message, TEXT);
            TwoUsers.click(chat.getView(), R.id.imb_send_message);
            // The dialog shown most recently is the one the send tap raised.
            Dialog notice = ShadowDialog.getLatestDialog();
            assertTrue("no subscription notice", notice.isShowing() && notice.findViewById(R.id.go_to_plans) != null);
            // The refused text must not appear among the chat messages.
            assertFalse(TwoUsers.shows(TwoUsers.messages(chat), TEXT));
            TwoUsers.click(notice.getWindow().getDecorView(), R.id.go_to_plans);
            SubscriptionActivity plans = TwoUsers.started(root, SubscriptionActivity.class);
            TwoUsers.waitFor("expired plans", () -> plans.findViewById(R.id.llExpireError).isShown());
        } finally {
            // Undoes the exact shift, so later tests see the original chain time.
            advanceChainTime(-moved);
        }
        b.put("done", TEXT);
        b.finish();
    }

    /** User B. */
    @RunWith(RobolectricTestRunner.class)
    public static class Peer {
        @Test
        public void b() throws Exception {
            TwoUsers a = TwoUsers.peer();
            a.befriend();
            a.await("done");
        }
    }
}
