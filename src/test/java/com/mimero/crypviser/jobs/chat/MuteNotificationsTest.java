package com.mimero.crypviser.jobs.chat;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.mimero.crypviser.R;
import com.mimero.crypviser.jobs.TwoUsers;
import com.mimero.crypviser.ui.fragments.OneChatFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Mute's effect: B's message makes A's phone notify with a sound; A then mutes the chat with B
 * (chat menu), leaves it, and B's next message is notified without any sound.
 */
@RunWith(RobolectricTestRunner.class)
public class MuteNotificationsTest {

    @Test
    public void mutedChatNotifiesSilently() throws Exception {
        TwoUsers b = TwoUsers.startPeer(Peer.class);
        Activity root = b.befriend();
        NotificationManager manager = (NotificationManager) root.getSystemService(Context.NOTIFICATION_SERVICE);
        String title = root.getString(R.string.message) + " " + root.getString(R.string.by) + " " + b.other;
        b.put("listening", "");
        TwoUsers.waitFor("B's first message notified", () -> notification(manager, title) != null);
        assertNotNull("no sound before muting", sound(manager, notification(manager, title)));

        b.openChat();
        TwoUsers.menu(root, R.id.mTvSilence);
        root.onBackPressed();
        TwoUsers.idle();
        manager.cancelAll();
        b.put("muted", "");
        TwoUsers.waitFor("B's second message notified", () -> notification(manager, title) != null);
        assertNull("a sound after muting", sound(manager, notification(manager, title)));
        b.put("seen", "");
        b.finish();
    }

    /** The notification shown with this title, or null. */
    static Notification notification(NotificationManager manager, String title) {
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            if (title.contentEquals(n.extras.getCharSequence(Notification.EXTRA_TITLE))) return n;
        }
        return null;
    }

    /** The sound the phone plays for it: its channel's (Android 8+), else its own. */
    static Object sound(NotificationManager manager, Notification n) {
        return n.getChannelId() != null ? manager.getNotificationChannel(n.getChannelId()).getSound() : n.sound;
    }

    /** User B. */
    @RunWith(RobolectricTestRunner.class)
    public static class Peer {
        @Test
        public void b() throws Exception {
            TwoUsers a = TwoUsers.peer();
            a.befriend();
            a.await("listening");
            OneChatFragment chat = a.openChat();
            TwoUsers.say(chat, "first");
            a.await("muted");
            TwoUsers.say(chat, "second");
            a.await("seen");
        }
    }
}
