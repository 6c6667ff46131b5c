/*
 * Runs A and B as paired tests in which B declines A's contact request. Both join; A sends a
 * request from the adding-contact screen, and B answers it with the decline button. A then waits
 * for three results: a notification titled with the declined string whose text is B's name, B's
 * name gone from the sent-request list, and a denied entry in the request history. B checks its
 * incoming list and its history the same way.
 */
package com.mimero.crypviser.jobs.contacts;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.mimero.crypviser.R;
import com.mimero.crypviser.jobs.TwoUsers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Contacts: B declines A's request. A is told (a notification naming B), the request leaves A's
 * outgoing list, and both request histories show it as denied.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactRequestDeclineTest {

    @Test
    public void declinedRequestIsToldToTheSender() throws Exception {
        TwoUsers b = TwoUsers.startPeer(Peer.class);
        b.join();
        Activity adding = b.requestContact();
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        String declined = adding.getString(R.string.invite_to_chat_declined);
        // Both title and text must match, so a notification with the same title but another name
        // does not count.
        TwoUsers.waitFor("the declined notice", () -> shadowOf(manager).getAllNotifications().stream().anyMatch(n ->
                declined.equals(n.extras.getString(Notification.EXTRA_TITLE)) && b.other.equals(n.extras.getString(Notification.EXTRA_TEXT))));
        TwoUsers.waitFor("the request to leave", () -> !TwoUsers.shows(adding.findViewById(R.id.rv_sent_chat_request_list), b.other));
        TwoUsers.awaitHistory(adding, b.other, R.string.rh_status_denied);
        b.finish();
    }

    /** User B. */
    @RunWith(RobolectricTestRunner.class)
    public static class Peer {
        @Test
        public void b() throws Exception {
            TwoUsers a = TwoUsers.peer();
            a.join();
            Activity adding = a.answerRequest(R.id.btnDecline);
            TwoUsers.waitFor("the request to leave", () -> !TwoUsers.shows(adding.findViewById(R.id.rv_incoming_chat_request_list), a.other));
            TwoUsers.awaitHistory(adding, a.other, R.string.rh_status_denied);
        }
    }
}
