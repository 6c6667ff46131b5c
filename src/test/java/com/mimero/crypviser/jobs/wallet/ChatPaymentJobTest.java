/*
 * Runs user A here and user B in the nested Peer class started by TwoUsers.startPeer; both
 * befriend each other first. A funds 50 CVT, opens the transaction page from the chat menu and
 * sends 35 CVT with MEMO. Only after the success alert does A pass the memo under "paid"; B blocks
 * on that key and then checks its history, so B never looks before the transfer has succeeded.
 */
package com.mimero.crypviser.jobs.wallet;

import static com.mimero.crypviser.jobs.wallet.Wallet.*;
import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.mimero.crypviser.R;
import com.mimero.crypviser.jobs.JobSupport;
import com.mimero.crypviser.jobs.TwoUsers;
import com.mimero.crypviser.ui.activity.RootActivity;
import com.mimero.crypviser.ui.fragments.OneChatFragment;
import com.mimero.crypviser.ui.fragments.WalletFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job: pay a contact from the chat. A's chat menu (+, then CVT) opens the wallet's transaction
 * page with B filled in; A sends CVT with a message; B's wallet history shows it from A with the
 * message.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatPaymentJobTest {
    /**
     * A types this text and also hands it to B, so B waits for exactly what was sent.
     */
    static final String MEMO = "dinner and taxi";

    @Test
    public void payContactFromChat() throws Exception {
        TwoUsers b = TwoUsers.startPeer(Peer.class);
        RootActivity root = (RootActivity) b.befriend();
        // 50 CVT covers the 35 sent below and is the balance the page must show first.
        fund(b.me, "50", "");
        OneChatFragment chat = b.openChat();
        TwoUsers.click(chat.getView(), R.id.imb_chat_add);
        TwoUsers.click(chat.getView(), R.id.mLlCvn);

        // Page index 2 of the wallet is the transaction page; the contact field must already hold
        // B's name.
        View page = walletPage(JobSupport.waitForTop(root, WalletFragment.class), 2);
        assertEquals(b.other, ((TextView) page.findViewById(R.id.mEdtContact)).getText().toString());
        // Waiting for the funded balance ensures the 50 CVT has arrived before the transfer is
        // attempted.
        TwoUsers.waitFor("balance", () -> shows(page, "CVT 50.0000"));
        type(page, R.id.mEtPrice1, "35");
        type(page, R.id.mEdtMemo, MEMO);
        TwoUsers.click(page, R.id.mIvSend);
        TwoUsers.waitFor("transfer", () -> alertShows(R.string.transfer_success));
        // Sent only after the success alert, so B's await cannot return before the transfer is
        // done.
        b.put("paid", MEMO);
        b.finish();
    }

    /** User B. */
    @RunWith(RobolectricTestRunner.class)
    public static class Peer {
        @Test
        public void b() throws Exception {
            TwoUsers a = TwoUsers.peer();
            RootActivity root = (RootActivity) a.befriend();
            String memo = a.await("paid");
            View page = openWallet(root).getView();
            // The memo can reach the history later than the transfer, so it is waited for rather
            // than asserted at once.
            TwoUsers.waitFor("A's payment", () -> shows(page, memo));
            RecyclerView history = page.findViewById(R.id.rvWalletHistory);
            assertEquals(a.other, text(history, 0, R.id.accountName));
            // Row 0 must be A's payment, with the amount written to four decimals.
            assertEquals("35.0000 CVT", text(history, 0, R.id.txtAmount));
        }
    }
}
