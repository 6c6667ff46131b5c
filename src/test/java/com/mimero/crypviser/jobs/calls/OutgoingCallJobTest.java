package com.mimero.crypviser.jobs.calls;

import static com.mimero.crypviser.jobs.TwoUsers.click;
import static com.mimero.crypviser.jobs.TwoUsers.clickInContact;
import static com.mimero.crypviser.jobs.TwoUsers.menu;
import static com.mimero.crypviser.jobs.TwoUsers.row;
import static com.mimero.crypviser.jobs.TwoUsers.started;
import static com.mimero.crypviser.jobs.TwoUsers.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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
 * Calls: A calls B by voice and by video from the contact list, B's profile and the chat; each
 * time the call screen shows B (and A's camera preview for a video call), B's phone rings as a
 * voice or a video call, and A hangs up. A's call history then lists the six calls; B, who never
 * answered, has six missed calls in its history and as call messages in its chat with A, and a
 * missed-call notification.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class OutgoingCallJobTest {
    static final int CALLS = 6;

    @Test
    public void voiceAndVideoCallsFromListProfileAndChat() throws Exception {
        TwoUsers b = TwoUsers.startPeer(Peer.class);
        Activity root = b.befriend();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        Calls.awaitRegistered(b.me);
        Calls.awaitRegistered(b.other);

        clickInContact(root, b.other, R.id.btnSecureCall);
        talk(b, false);
        clickInContact(root, b.other, R.id.btnVideoCall);
        talk(b, true);

        click(row(root.findViewById(R.id.rv_list_contacts), b.other), R.id.rl_contact_name);
        click(root.getWindow().getDecorView(), R.id.mFloatingCall);
        talk(b, false);
        click(root.getWindow().getDecorView(), R.id.mFloatingVideo);
        talk(b, true);

        b.openChat();
        menu(root, R.id.start_call);
        talk(b, false);
        menu(root, R.id.start_video_call);
        talk(b, true);

        root.onBackPressed();
        click(root.getWindow().getDecorView(), R.id.tab_calls);
        waitFor("six calls in the history", () -> Calls.rows(root.findViewById(R.id.rv_call_list), b.other) == CALLS);
        b.finish();
    }

    private static int calls;

    /**
     * The call screen A's tap opened: it shows B, and A's camera preview for a video call; B's
     * phone rings; A hangs up; B's phone stops.
     */
    static void talk(TwoUsers b, boolean video) throws Exception {
        ExternalCallActivity screen = started(b.root, ExternalCallActivity.class);
        Calls.assertShows(screen, b.other, R.string.outgoing);
        assertEquals(video, screen.findViewById(R.id.call_video_preview).isShown());
        Calls.awaitState(Call.State.OutgoingRinging);
        Calls.hangUp(screen);
        b.await("ended" + ++calls);
    }

    /** User B, who does not answer: each call rings as a voice or a video call, then is missed. */
    @RunWith(RobolectricTestRunner.class)
    @Config(qualifiers = "h1600dp")
    public static class Peer {
        @Test
        public void b() throws Exception {
            TwoUsers a = TwoUsers.peer();
            Activity root = a.befriend();
            for (int i = 1; i <= CALLS; i++) {
                String ringing = root.getString(R.string.incoming) + " " + root.getString(i % 2 == 0 ? R.string.video_call : R.string.voice_call);
                waitFor("call " + i, () -> Calls.callNotification() != null);
                assertEquals(ringing, String.valueOf(Calls.callNotification().getNotification().extras.get(Notification.EXTRA_TEXT)));
                Calls.awaitEnded();
                a.put("ended" + i, "");
            }
            waitFor("the missed-call notification", () -> Calls.notified(root.getString(R.string.missedUn) + " " + root.getString(R.string.by) + " " + a.other));
            View chat = a.openChat().getView();
            String message = root.getString(R.string.missed_call_at, "");
            waitFor("six call messages in the chat", () -> count(chat, message) == CALLS);
            root.onBackPressed();
            click(root.getWindow().getDecorView(), R.id.tab_calls);
            waitFor("six missed calls in the history", () -> Calls.rows(root.findViewById(R.id.rv_call_list), root.getString(R.string.missed)) == CALLS);
        }
    }

    /** Shown text views whose text starts with {@code prefix}. */
    static int count(View view, String prefix) {
        if (!view.isShown()) return 0;
        if (view instanceof TextView) return ((TextView) view).getText().toString().startsWith(prefix) ? 1 : 0;
        int n = 0;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) n += count(((ViewGroup) view).getChildAt(i), prefix);
        }
        return n;
    }
}
