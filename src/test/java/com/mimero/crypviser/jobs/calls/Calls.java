package com.mimero.crypviser.jobs.calls;

import static com.mimero.crypviser.jobs.TwoUsers.click;
import static com.mimero.crypviser.jobs.TwoUsers.idle;
import static com.mimero.crypviser.jobs.TwoUsers.shows;
import static com.mimero.crypviser.jobs.TwoUsers.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mimero.crypviser.R;
import com.mimero.crypviser.cvcore.sip.LinphoneManager;
import com.mimero.crypviser.model.Reg;
import com.mimero.crypviser.ui.activity.ExternalCallActivity;

import org.linphone.core.Call;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInstrumentation;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Steps the call job tests share. */
final class Calls {
    private Calls() {}

    /**
     * Waits until the setup bot has given this app its SIP settings and {@code name} has
     * registered with the SIP server (the Linphone stand-in's registry in stubs/).
     */
    static void awaitRegistered(String name) {
        File dir = new File(System.getProperty("linphone.registry", new File(System.getProperty("java.io.tmpdir"), "linphone-registry").getPath()));
        waitFor("the SIP registration of " + name, () -> Reg.sipIPPort != null
                && new File(dir, URLEncoder.encode(name + "@" + Reg.sipIPPort, StandardCharsets.UTF_8)).exists());
    }

    /** The state of this app's current call, null when there is none. */
    static Call.State state() throws InterruptedException {
        Call.State[] state = new Call.State[1];
        CountDownLatch done = new CountDownLatch(1);
        LinphoneManager.getInstance(RuntimeEnvironment.getApplication()).getCallState((inCall, result) -> {
            state[0] = inCall ? (Call.State) result : null;
            done.countDown();
        });
        done.await(5, TimeUnit.SECONDS);
        return state[0];
    }

    static void awaitState(Call.State expected) {
        waitFor("the call " + expected, () -> {
            try {
                return state() == expected;
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
    }

    /** Taps the action {@code title} of the call notification. */
    static void notificationAction(String title) throws Exception {
        waitFor("the call notification", () -> callNotification() != null);
        for (Notification.Action action : callNotification().getNotification().actions) {
            if (title.contentEquals(action.title)) {
                action.actionIntent.send();
                idle();
                return;
            }
        }
        fail("no action " + title);
    }

    /** Whether a notification with a title starting with {@code title} shows. */
    static boolean notified(String title) {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        for (StatusBarNotification n : manager.getActiveNotifications()) {
            if (String.valueOf(n.getNotification().extras.get(Notification.EXTRA_TITLE)).startsWith(title)) return true;
        }
        return false;
    }

    /** The call screen shows {@code name} and the state text {@code stateText}. */
    static void assertShows(ExternalCallActivity screen, String name, int stateText) {
        assertEquals(name, ((TextView) screen.findViewById(R.id.call_contact_name)).getText().toString());
        waitFor("the call screen's state", () -> screen.getString(stateText).contentEquals(((TextView) screen.findViewById(R.id.call_state)).getText()));
    }

    /** Hangs up on the call screen and waits until the call is over and the screen closed. */
    static void hangUp(ExternalCallActivity screen) throws InterruptedException {
        click(screen.getWindow().getDecorView(), R.id.call_hang_up);
        awaitEnded();
        assertTrue(screen.isFinishing());
    }

    /**
     * Waits until this phone's call is over (no call, its notification gone), then until the SIP
     * engine has run the clean-up the app queued at its end (two round trips on its thread).
     */
    static void awaitEnded() throws InterruptedException {
        waitFor("the end of the call", () -> !Reg.CALLING && callNotification() == null);
        state();
        state();
    }

    /** The app's ongoing call notification, null when none shows. */
    static StatusBarNotification callNotification() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        for (StatusBarNotification n : manager.getActiveNotifications()) {
            if (n.getTag() == null && (n.getNotification().flags & Notification.FLAG_ONGOING_EVENT) != 0) return n;
        }
        return null;
    }

    /**
     * The phone's side of Context.startActivities (TaskStackBuilder, from the application):
     * Robolectric records the activities an Activity starts this way, but not those the
     * application starts; here both are recorded.
     */
    @Implements(Instrumentation.class)
    public static class StartActivities extends ShadowInstrumentation {
        @Implementation
        protected int execStartActivitiesAsUser(Context who, IBinder thread, IBinder token, Activity target, Intent[] intents, Bundle options, int user) {
            execStartActivities(who, thread, token, target, intents, options);
            return 0;
        }
    }

    /** Shown rows of the list that show {@code text} (any text when null). */
    static int rows(View list, String text) {
        int n = 0;
        for (int i = 0; list.isShown() && i < ((ViewGroup) list).getChildCount(); i++) {
            if (text == null || shows(((ViewGroup) list).getChildAt(i), text)) n++;
        }
        return n;
    }
}
