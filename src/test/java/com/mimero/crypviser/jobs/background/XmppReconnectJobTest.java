/*
 * Logs in and keeps the active Wi-Fi NetworkInfo. It then installs a disconnected one, kills the
 * XMPP socket and broadcasts CONNECTIVITY_ACTION, and the connection must stay down. Restoring the
 * saved info and broadcasting again must make XmppConnectionManager's connectivity receiver log
 * in.
 */
package com.mimero.crypviser.jobs.background;

import static com.mimero.crypviser.jobs.JobSupport.*;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.mimero.crypviser.cvcore.xmpp.XmppConnectionManager;
import com.mimero.crypviser.ui.activity.RootActivity;

import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Background job: the XMPP connection drops with the network (the socket dies); when the network
 * comes back, the connectivity receiver of XmppConnectionManager logs in again.
 */
@RunWith(RobolectricTestRunner.class)
public class XmppReconnectJobTest {

    @Test
    public void reconnectsWhenTheNetworkReturns() {
        RootActivity activity = launch();
        createAccount(activity);
        XmppConnectionManager xmpp = XmppConnectionManager.getInstance();
        waitFor("connected", xmpp::isConnected);

        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The original connected info is kept so the very same network can be put back later.
        NetworkInfo wifi = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        ((XMPPTCPConnection) xmpp.getmXmppConnection()).instantShutdown();
        // Changing the shadow sends no broadcast by itself, so the receiver learns of the change
        // only through this explicit one.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        // The broadcast reported no network, so after idling nothing may have reconnected.
        assertFalse(xmpp.isConnected());

        // With the saved connected info back, the second broadcast should trigger the login that
        // waitFor expects.
        shadowOf(network).setActiveNetworkInfo(wifi);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor("connected again", xmpp::isConnected);
    }
}
