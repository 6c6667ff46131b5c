/*
 * Creates an account, waits for XMPP, kills the socket and marks the screen non-interactive. It
 * then starts CVFirebaseMessagingService with a MESSAGING_EVENT intent shaped like an FCM data
 * message. The test waits for XMPP to log in again, then checks notification 1067 and the
 * intent_type of its content intent. Last, it checks that the next started activity is
 * NotificationActivity.
 */
package com.mimero.crypviser.jobs.background;

import static com.mimero.crypviser.jobs.JobSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.mimero.crypviser.cvcore.xmpp.XmppConnectionManager;
import com.mimero.crypviser.firebase.CVFirebaseMessagingService;
import com.mimero.crypviser.ui.activity.NotificationActivity;
import com.mimero.crypviser.ui.activity.RootActivity;

import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Background job: with the XMPP connection gone and the screen off, an FCM push for a message
 * (delivered to CVFirebaseMessagingService as Google Play services does) shows "checking new
 * messages", wakes the screen and logs in to XMPP again.
 */
@RunWith(RobolectricTestRunner.class)
public class PushWakesXmppJobTest {

    @Test
    public void pushReconnectsXmpp() {
        RootActivity activity = launch();
        createAccount(activity);
        XmppConnectionManager xmpp = XmppConnectionManager.getInstance();
        waitFor("connected", xmpp::isConnected);
        ((XMPPTCPConnection) xmpp.getmXmppConnection()).instantShutdown();
        // instantShutdown drops the socket without a clean logout, so the state is a lost
        // connection, not a sign-out.
        assertFalse(xmpp.isConnected());

        Application app = RuntimeEnvironment.getApplication();
        // A non-interactive PowerManager makes the screen count as off for the code that handles
        // the push.
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
        while (shadowOf(app).getNextStartedActivity() != null) ;
        // The empty loop above pops every activity already recorded as started, so the one read at
        // the end can only come from this push. The extras give the sender, crypviser_source XMPP
        // and an aps JSON alert.
        app.startService(new Intent("com.google.firebase.MESSAGING_EVENT").setClass(app, CVFirebaseMessagingService.class)
                .putExtra("from", "sender").putExtra("crypviser_source", "XMPP").putExtra("aps", "{\"alert\":\"New message\"}"));
        waitFor("connected again", xmpp::isConnected);

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification checking = shadowOf(manager).getNotification(1067);
        assertNotNull("no 'checking new messages'", checking);
        // getSavedIntent returns the Intent wrapped by the notification's PendingIntent, whose
        // intent_type extra is compared here.
        assertEquals(6, shadowOf(checking.contentIntent).getSavedIntent().getIntExtra("intent_type", 0));
        Intent woken = shadowOf(app).getNextStartedActivity();
        assertEquals(NotificationActivity.class.getName(), woken.getComponent().getClassName());
    }
}
