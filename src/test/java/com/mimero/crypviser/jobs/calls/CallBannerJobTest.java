/*
 * Plays user A here and user B in the nested Peer test, which take turns through the TwoUsers keys
 * "answered" and "ended". A calls from the chat menu and backs out of the call screen. A then sees
 * the go-back-to-call banner on the root and on a newly opened adding-contact screen, and taps it
 * to return and hang up. B accepts on its incoming screen, then waits for the end and checks its
 * screen is finishing.
 */
package com.mimero.crypviser.jobs.calls;

import static com.mimero.crypviser.jobs.TwoUsers.click;
import static com.mimero.crypviser.jobs.TwoUsers.menu;
import static com.mimero.crypviser.jobs.TwoUsers.started;
import static com.mimero.crypviser.jobs.TwoUsers.waitFor;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.view.View;

import com.mimero.crypviser.R;
import com.mimero.crypviser.jobs.TwoUsers;
import com.mimero.crypviser.ui.activity.ExternalCallActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.core.Call;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Calls: A calls B from the chat and B accepts on its call screen. A leaves the call screen: the
 * screen below, and a screen opened after, show the banner of the ongoing call; tapping it
 * returns to the call, and A's hang-up ends it for both.
 */
@RunWith(RobolectricTestRunner.class)
public class CallBannerJobTest {

    @Test
    public void bannerReturnsToOngoingCall() throws Exception {
        TwoUsers b = TwoUsers.startPeer(Peer.class);
        Activity root = b.befriend();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Both names must be registered before the call is placed, or the call could start before
        // either side is reachable.
        Calls.awaitRegistered(b.me);
        Calls.awaitRegistered(b.other);

        b.openChat();
        menu(root, R.id.start_call);
        ExternalCallActivity call = started(root, ExternalCallActivity.class);
        b.await("answered");
        // "answered" arrives only after B's streams run, so A's screen must already show the call
        // as ongoing.
        Calls.assertShows(call, b.other, R.string.ongoing);

        // Backing out leaves the call running; the banner text is go_back_to_call_with formatted
        // with B's name.
        call.onBackPressed();
        String banner = root.getString(R.string.go_back_to_call_with, b.other);
        waitFor("the banner", () -> shows(root, banner));
        root.onBackPressed();
        Activity adding = TwoUsers.openAddingContact(root);
        // A screen created after the call screen closed must also show the banner, not only the
        // one that was beneath it.
        waitFor("the banner on a new screen", () -> shows(adding, banner));
        click(adding.getWindow().getDecorView(), R.id.mLlCallView);
        call = started(root, ExternalCallActivity.class);
        Calls.assertShows(call, b.other, R.string.ongoing);
        // Reaching StreamsRunning before the hang-up confirms that the banner led back to the same
        // connected call.
        Calls.awaitState(Call.State.StreamsRunning);
        Calls.hangUp(call);
        b.await("ended");
        b.finish();
    }

    static boolean shows(Activity activity, String text) {
        View banner = activity.findViewById(R.id.mLlCallView);
        // A screen with no banner view gives null here, so the check yields false instead of
        // throwing.
        return banner != null && TwoUsers.shows(banner, text);
    }

    /** User B, who answers on the call screen. */
    @RunWith(RobolectricTestRunner.class)
    public static class Peer {
        @Test
        public void b() throws Exception {
            TwoUsers a = TwoUsers.peer();
            Activity root = a.befriend();
            Calls.awaitRegistered(a.me);
            ExternalCallActivity screen = started(root, ExternalCallActivity.class);
            Calls.assertShows(screen, a.other, R.string.incoming);
            click(screen.getWindow().getDecorView(), R.id.call_accept);
            // Accepting must switch the screen from incoming to ongoing before B reports the call
            // answered.
            Calls.assertShows(screen, a.other, R.string.ongoing);
            Calls.awaitState(Call.State.StreamsRunning);
            a.put("answered", "");
            Calls.awaitEnded();
            // A's hang-up ends the call, and B's call screen must then be finishing on its own.
            assertTrue(screen.isFinishing());
            a.put("ended", "");
        }
    }
}
