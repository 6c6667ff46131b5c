/*
 * Runs a two-user call test in which this class acts as A and the nested Peer acts as B, with each
 * started through TwoUsers. The two sides stay in step through named signals: one side puts a key
 * such as "call1" and the other awaits it. Each of B's three calls therefore starts only after A
 * is ready, and each of A's rounds ends only after B reports "ended". The Calls.StartActivities
 * shadow in the Config lets started() see call screens that the application opens, not only those
 * an Activity opens.
 */
package com.mimero.crypviser.jobs.calls;

import static com.mimero.crypviser.jobs.TwoUsers.click;
import static com.mimero.crypviser.jobs.TwoUsers.clickInContact;
import static com.mimero.crypviser.jobs.TwoUsers.shows;
import static com.mimero.crypviser.jobs.TwoUsers.started;
import static com.mimero.crypviser.jobs.TwoUsers.waitFor;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import com.mimero.crypviser.R;
import com.mimero.crypviser.jobs.TwoUsers;
import com.mimero.crypviser.ui.activity.ExternalCallActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.core.Call;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Calls: B calls A three times. A's phone rings (call screen and a notification with Accept and
 * Decline). Accepting from the notification connects both and opens the call screen, and A's
 * hang-up ends both; declining ends B's call; the call B gives up becomes a missed call with its
 * notification and a missed entry in A's history.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Calls.StartActivities.class)
public class IncomingCallJobTest {

    @Test
    public void acceptDeclineAndMissed() throws Exception {
        // Launches B's side from Peer; b carries both user names (me, other) and the signal calls.
        TwoUsers b = TwoUsers.startPeer(Peer.class);
        Activity root = b.befriend();
        // Waits until both accounts are registered, so that B dials a registered callee in every
        // round.
        Calls.awaitRegistered(b.me);
        Calls.awaitRegistered(b.other);

        // B's Peer.b awaits this key before it taps the call button.
        b.put("call1", "");
        ExternalCallActivity ringing = started(root, ExternalCallActivity.class);
        Calls.assertShows(ringing, b.other, R.string.incoming);
        assertTrue(ringing.findViewById(R.id.call_accept).isShown());
        // Accepts from the notification, not from the screen, so a second ExternalCallActivity
        // start, the ongoing screen, is expected next.
        Calls.notificationAction("Accept");
        ExternalCallActivity call = started(root, ExternalCallActivity.class);
        Calls.assertShows(call, b.other, R.string.ongoing);
        // B posts "connected" only after its own side reaches StreamsRunning, so both ends are
        // connected before A hangs up.
        Calls.awaitState(Call.State.StreamsRunning);
        b.await("connected");
        Calls.hangUp(call);
        b.await("ended1");

        b.put("call2", "");
        ringing = started(root, ExternalCallActivity.class);
        // Declining opens no ongoing screen; awaitEnded checks that the call and its ongoing
        // notification are both gone.
        Calls.notificationAction("Decline");
        Calls.awaitEnded();
        assertTrue(ringing.isFinishing());
        b.await("ended2");

        b.put("call3", "");
        ringing = started(root, ExternalCallActivity.class);
        // Tells B that A's phone is ringing, so B hangs up while A has not answered and the call
        // becomes a missed one on A.
        b.put("ringing3", "");
        b.await("ended3");
        Calls.awaitEnded();
        assertTrue(ringing.isFinishing());
        // notified() matches titles by prefix, so extra text after B's name still counts.
        waitFor("the missed-call notification", () -> Calls.notified(root.getString(R.string.missedUn) + " " + root.getString(R.string.by) + " " + b.other));
        click(root.getWindow().getDecorView(), R.id.tab_calls);
        waitFor("the missed call in the history", () -> shows(root.findViewById(R.id.rv_call_list), root.getString(R.string.missed)));
        b.finish();
    }

    /** User B, who calls from the contact list. */
    @RunWith(RobolectricTestRunner.class)
    public static class Peer {
        @Test
        public void b() throws Exception {
            // B joins the session that A started.
            TwoUsers a = TwoUsers.peer();
            Activity root = a.befriend();
            // Grants the microphone permission on B, the side that dials in every round.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
            Calls.awaitRegistered(a.me);
            Calls.awaitRegistered(a.other);

            a.await("call1");
            clickInContact(root, a.other, R.id.btnSecureCall);
            ExternalCallActivity screen = started(root, ExternalCallActivity.class);
            // In round one B reaches StreamsRunning only once A accepts from its notification.
            Calls.awaitState(Call.State.StreamsRunning);
            Calls.assertShows(screen, a.other, R.string.ongoing);
            a.put("connected", "");
            Calls.awaitEnded();
            assertTrue(screen.isFinishing());
            a.put("ended1", "");

            a.await("call2");
            clickInContact(root, a.other, R.id.btnSecureCall);
            screen = started(root, ExternalCallActivity.class);
            // B does not hang up in round two; this returns when A's decline ends the call.
            Calls.awaitEnded();
            assertTrue(screen.isFinishing());
            a.put("ended2", "");

            a.await("call3");
            clickInContact(root, a.other, R.id.btnSecureCall);
            screen = started(root, ExternalCallActivity.class);
            a.await("ringing3");
            // hangUp taps call_hang_up and waits until the call and its notification are gone.
            Calls.hangUp(screen);
            a.put("ended3", "");
        }
    }
}
