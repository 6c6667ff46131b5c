package com.mimero.crypviser.jobs.background;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.mimero.crypviser.BlockchainImpl;
import com.mimero.crypviser.R;
import com.mimero.crypviser.cvcore.BuildConfig;
import com.mimero.crypviser.cvcore.abc.ABCProtocol;
import com.mimero.crypviser.cvcore.blockchain.BCBaseTask;
import com.mimero.crypviser.cvcore.servises.ABCJobService;
import com.mimero.crypviser.cvcore.xmpp.XmppConnectionManager;
import com.mimero.crypviser.database.model.OutgoingContact;
import com.mimero.crypviser.database.wrapper.DBOutgoingUtils;
import com.mimero.crypviser.jobs.TwoUsers;
import com.mimero.crypviser.model.Reg;

import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Arrays;

/**
 * Background job: A's request to B is stuck in the key exchange (B accepted while the blockchain
 * nodes were down for A, so A could not check B's key). When A's app starts again with the request
 * pending, the login schedules the ABC restart job (JobScheduler, unmetered network); the system
 * runs it, it takes up B's answer again, the exchange completes and the job is cancelled.
 */
@RunWith(RobolectricTestRunner.class)
public class AbcRestartJobTest {
    static final int JOB_ID = 12499812;

    @Test
    public void restartJobFinishesThePendingExchange() throws Exception {
        TwoUsers b = TwoUsers.startPeer(Peer.class);
        b.join();
        String[] nodes = BuildConfig.BLOCK_CHAIN_SERVER, up = nodes.clone();
        Arrays.fill(nodes, "ws://127.0.0.1:9");   // the blockchain nodes go down
        BlockchainImpl.setInitialPeers(nodes);
        b.requestContact().finish();
        b.await("accepted");
        String jid = b.other + "@" + BuildConfig.XMPP_Domain;
        TwoUsers.waitFor("B's answer taken", () -> {
            OutgoingContact request = DBOutgoingUtils.getContactByCrypviserName(jid);
            return request != null && ABCProtocol.ABCRestart.ResponceGetKey.toString().equals(request.getAbcRestart());
        });
        Thread.sleep(1000);
        BCBaseTask.executorService.submit(() -> {}).get();   // its lookup of B's key has failed
        System.arraycopy(up, 0, nodes, 0, nodes.length);      // the nodes are back
        assertFalse(TwoUsers.shows(b.root.findViewById(R.id.rv_list_contacts), b.other));

        // A's app starts again (the process-start flag), the network comes back on Wi-Fi, login
        Reg.isAbcRestart = true;
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
        ((XMPPTCPConnection) XmppConnectionManager.getInstance().getmXmppConnection()).instantShutdown();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        JobScheduler jobs = app.getSystemService(JobScheduler.class);
        TwoUsers.waitFor("the ABC restart job scheduled", () -> jobs.getPendingJob(JOB_ID) != null);

        JobInfo job = jobs.getPendingJob(JOB_ID);
        assertTrue(job.getNetworkType() == JobInfo.NETWORK_TYPE_UNMETERED && job.getService().getClassName().equals(ABCJobService.class.getName()));
        ABCJobService service = Robolectric.buildService(ABCJobService.class).create().get();
        assertTrue(service.onStartJob(new JobParameters(null, null, JOB_ID, job.getExtras(), job.getTransientExtras(),
                job.getClipData(), job.getClipGrantFlags(), false, false, false, null, null, null)));
        b.put("restarted", "job");
        b.awaitContact();
        TwoUsers.waitFor("the job cancelled", () -> jobs.getPendingJob(JOB_ID) == null);
        TwoUsers.waitFor("the job finished", () -> shadowOf(service).getIsJobFinished());
        b.finish();
    }

    /** User B. */
    @RunWith(RobolectricTestRunner.class)
    public static class Peer {
        @Test
        public void b() throws Exception {
            TwoUsers a = TwoUsers.peer();
            a.join();
            a.answerRequest(R.id.btnAccept).finish();
            a.put("accepted", "yes");
            a.await("restarted");
            a.awaitContact();
        }
    }
}
