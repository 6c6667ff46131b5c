package com.mimero.crypviser.jobs.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.mimero.crypviser.R;
import com.mimero.crypviser.chat.AddingContactRequest;
import com.mimero.crypviser.cvcore.BuildConfig;
import com.mimero.crypviser.database.model.Contact;
import com.mimero.crypviser.database.wrapper.DBContactUtils;
import com.mimero.crypviser.jobs.TwoUsers;
import com.mimero.crypviser.sqlite.CVSQLiteHelper;
import com.mimero.crypviser.ui.fragments.OneChatFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Background job: notifications and the screens they open through RootActivity's intent_type. A
 * asks B for contact: B is notified (contact request, opens the requests); B accepts: A is notified
 * (new contact, opens the chat with B); A writes there: B is notified (message, opens the chat).
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationsJobTest {
    static final String TEXT = "Are you there?";

    @Test
    public void notificationsOpenTheirScreens() throws Exception {
        TwoUsers b = TwoUsers.startPeer(Peer.class);
        Activity root = b.join();
        b.requestContact().finish();
        String added = root.getString(R.string.abc_added_new_contact);
        TwoUsers.waitFor("'new contact added'", () -> notification(added) != null);
        b.awaitContact();
        assertEquals(1, tap(root, notification(added)));
        b.await("no ringtone");
        TwoUsers.say(openedChat(root), TEXT);
        b.finish();
    }

    /** The notification shown with this title, or null. */
    static Notification notification(String title) {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            if (title.contentEquals(n.extras.getCharSequence(Notification.EXTRA_TITLE))) return n;
        }
        return null;
    }

    /**
     * Taps the notification: its intent reaches the running RootActivity (singleTop). Returns the
     * intent_type it carried.
     */
    static int tap(Activity root, Notification notification) {
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        int type = intent.getIntExtra("intent_type", 0);
        ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation().callActivityOnNewIntent(root, intent);
        TwoUsers.idle();
        return type;
    }

    /** The chat that the tap opened over the tabs. */
    static OneChatFragment openedChat(Activity root) {
        OneChatFragment chat = (OneChatFragment) ((FragmentActivity) root).getSupportFragmentManager().findFragmentByTag(OneChatFragment.TAG);
        assertTrue("no chat opened", chat != null);
        TwoUsers.waitFor("the chat", () -> chat.getView() != null && chat.getView().isShown());
        return chat;
    }

    /** User B. */
    @RunWith(RobolectricTestRunner.class)
    public static class Peer {
        @Test
        public void b() throws Exception {
            TwoUsers a = TwoUsers.peer();
            Activity root = a.join();
            a.await("request");
            String request = root.getString(R.string.invite_to_chat);
            TwoUsers.waitFor("'contact request'", () -> notification(request) != null);
            assertEquals(2, tap(root, notification(request)));
            TwoUsers.started(root, AddingContactRequest.class).finish();
            a.answerRequest(R.id.btnAccept).finish();
            a.awaitContact();
            // A contact with no message ringtone stored gets the default one when A writes.
            Contact contact = DBContactUtils.getContactByAccountName(a.other + "@" + BuildConfig.XMPP_Domain);
            CVSQLiteHelper.getContactsDao().updateMessageRingtone(null, null, contact.getId());
            a.put("no ringtone", "");

            String message = root.getString(R.string.message) + " " + root.getString(R.string.by) + " " + a.other;
            TwoUsers.waitFor("'message by A'", () -> notification(message) != null);
            assertEquals(1, tap(root, notification(message)));
            OneChatFragment chat = openedChat(root);
            TwoUsers.waitFor("A's message", () -> TwoUsers.shows(TwoUsers.messages(chat), TEXT));
        }
    }
}
