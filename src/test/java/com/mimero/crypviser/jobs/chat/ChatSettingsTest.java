/*
 * Runs three chat-menu actions one after another on A's open chat with B, each finished before the
 * next starts. Each check polls the view state, because the dialog, the background list and the
 * menu title all update later than the tap.
 */
package com.mimero.crypviser.jobs.chat;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.TextView;

import com.mimero.crypviser.R;
import com.mimero.crypviser.jobs.TwoUsers;
import com.mimero.crypviser.ui.fragments.OneChatFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The chat menu's settings: A looks up B's key on the blockchain (block, witness and time show),
 * picks a chat background (the chat shows it), and mutes the chat (the menu then offers Unmute).
 */
@RunWith(RobolectricTestRunner.class)
public class ChatSettingsTest {

    @Test
    public void keyInfoBackgroundAndMute() throws Exception {
        TwoUsers b = TwoUsers.startPeer(Peer.class);
        Activity root = b.befriend();
        OneChatFragment chat = b.openChat();

        TwoUsers.menu(root, R.id.blockchainTransaction);
        // Checks for null first, so the wait keeps polling instead of throwing while the dialog
        // lacks the witness view.
        TwoUsers.waitFor("the key info", () -> TwoUsers.dialog().findViewById(R.id.mTvWitness) != null
                && TwoUsers.dialog().findViewById(R.id.mTvWitness).isShown());
        String block = ((TextView) TwoUsers.dialog().findViewById(R.id.mTvBlockId)).getText().toString();
        // Strips every non-digit and prefixes "0" so that an empty result parses as 0; digits
        // "123" give Long.parseLong("0123") = 123. The text must then equal block_id formatted
        // with that same number.
        assertEquals(root.getString(R.string.block_id, Long.parseLong("0" + block.replaceAll("\\D", ""))), block);
        TwoUsers.click(TwoUsers.dialog(), R.id.btnAlertClose);

        TwoUsers.menu(root, R.id.mChatBackground);
        android.view.ViewGroup images = root.findViewById(R.id.backgroundImageRecycler);
        // Needs more than three children so that index 3 exists.
        TwoUsers.waitFor("the backgrounds", () -> images.getChildCount() > 3);
        images.getChildAt(3).performClick();
        TwoUsers.menu(root, R.id.save_backgroundimage);
        ImageView background = chat.getView().findViewById(R.id.backgroundImage);
        // Compares ConstantState, so two separate Drawable instances of bg_bubble_grid still
        // match; the fourth background must be that drawable.
        TwoUsers.waitFor("the new background", () -> background.isShown() && background.getDrawable().getConstantState()
                .equals(root.getDrawable(R.drawable.bg_bubble_grid).getConstantState()));

        TwoUsers.menu(root, R.id.mTvSilence);
        // After muting, the same menu item's title turns to Unmute.
        TwoUsers.waitFor("Unmute", () -> root.getString(R.string.Unmute).contentEquals(TwoUsers.menuItem(root, R.id.mTvSilence).getTitle()));
        b.finish();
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
