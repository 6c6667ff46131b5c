/*
 * A single user launches the app, creates an account, activates a trial and, on the chats tab,
 * presses the empty panel's invite button. The test then checks the intent the activity started:
 * ACTION_SEND, a "text/plain" type, and the invitation string formatted with the new account's
 * name.
 */
package com.mimero.crypviser.jobs.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.mimero.crypviser.R;
import com.mimero.crypviser.jobs.JobSupport;
import com.mimero.crypviser.ui.activity.RootActivity;
import com.mimero.crypviser.ui.fragments.ChatFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Invite a friend: a new user without contacts opens the chat tab, whose empty panel offers
 * "Invite"; the app starts the system share (ACTION_SEND) with the invitation naming the account.
 */
@RunWith(RobolectricTestRunner.class)
public class InviteFriendTest {

    @Test
    public void inviteSharesTheAccountName() {
        RootActivity root = JobSupport.launch();
        JobSupport.Account account = JobSupport.createAccount(root);
        JobSupport.activateTrial(root);
        JobSupport.click(root, R.id.tab_chats);
        View invite = JobSupport.waitForTop(root, ChatFragment.class).getView().findViewById(R.id.inviteButton);
        JobSupport.waitFor("the invite button", invite::isShown);
        // Drains every start already recorded, so the next started activity read after the click
        // is the one the invite button started.
        while (shadowOf(root).getNextStartedActivity() != null) { }
        JobSupport.click(invite);

        Intent share = shadowOf(root).getNextStartedActivity();
        assertNotNull("nothing started", share);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals(root.getString(R.string.invite_friends_message, account.name), share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
