/*
 * Runs user A's side of a transfer test, with the Peer test below as user B, controlling uploads
 * through XmppService intents. big.pdf is a named pipe, so its upload blocks on reading. The test
 * pauses that upload, cancels second.pdf from its chat row, then fills the pipe and checks that
 * the upload stays paused until it is resumed. A local broadcast receiver records each upload's
 * message id and statuses by file name; status 3 is awaited as done and 4 as cancelled. A and B
 * coordinate through the keys "sent" and "received".
 */
package com.mimero.crypviser.jobs.media;

import static com.mimero.crypviser.jobs.media.MediaJobs.*;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;

import com.mimero.crypviser.R;
import com.mimero.crypviser.Utils.ContactHelper;
import com.mimero.crypviser.cvcore.servises.XmppService;
import com.mimero.crypviser.database.model.Contact;
import com.mimero.crypviser.jobs.TwoUsers;
import com.mimero.crypviser.ui.fragments.OneChatFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Media: A sends a document that is still being written to the phone (a pipe the test fills) and
 * pauses its upload (XmppService's pause action); a second document waits behind it and A cancels
 * that one from the chat. Once the first document is written its upload stays paused; A resumes,
 * it reaches B, the cancelled one never does.
 */
@RunWith(RobolectricTestRunner.class)
public class TransferControlJobTest {
    /**
     * Bytes written into the pipe for big.pdf: 256 << 10 = 262144 zeros.
     */
    static final int SIZE = 256 << 10;

    @Test
    public void uploadPausesResumesAndCancels() throws Exception {
        phoneMedia();
        File big = phoneFile("Documents", "big.pdf");
        // mkfifo makes big.pdf a named pipe, so reading it waits for the writer thread below. It
        // needs mkfifo on the path, and a non-zero exit fails the test.
        assertTrue(new ProcessBuilder("mkfifo", big.getPath()).inheritIO().start().waitFor() == 0);
        File other = phoneFile("Documents", "second.pdf");
        Files.write(other.toPath(), DocumentJobTest.DOC);
        for (File doc : new File[]{big, other}) {
            // Both documents go into the media store's file collection; 0 means no duration is
            // stored.
            PhoneMediaStore.add(RuntimeEnvironment.getApplication(), MediaStore.Files.getContentUri("external"), doc, 0);
        }
        // B must be started and befriended before openChat can show the chat with B.
        TwoUsers b = TwoUsers.startPeer(Peer.class);
        b.befriend();
        OneChatFragment chat = openChat(b);
        // the upload statuses the chat gets, by file: message id and the statuses so far
        Map<String, String> ids = new ConcurrentHashMap<>();
        Map<String, List<Integer>> statuses = new ConcurrentHashMap<>();
        // The receiver's action is the contact's full name plus "_upload", so only uploads to B
        // are recorded.
        Contact peer = (Contact) chat.getArguments().getSerializable(ContactHelper.INTENT_CONTACT_OBJECT);
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Keyed by bare file name, so the two documents need distinct names; the latest
                // message id for a file wins.
                String file = new File(intent.getStringExtra("upload_file_name")).getName();
                ids.put(file, intent.getStringExtra("upload_message_id"));
                // -1 stands for an intent that has no status extra.
                statuses.computeIfAbsent(file, f -> Collections.synchronizedList(new ArrayList<>())).add(intent.getIntExtra("upload_file_status", -1));
            }
        }, new IntentFilter(peer.getCryptViserFullName() + "_upload"));

        sendDocument(b, chat, "big.pdf");   // its upload starts, waiting for the document's bytes
        TwoUsers.waitFor("the upload started", () -> ids.containsKey("big.pdf"));
        // Paused once the first status arrives, while nothing has been written into the pipe yet.
        control(XmppService.ACTION_UPLOAD_FILE_PAUSE, ids.get("big.pdf"));

        sendDocument(b, chat, "second.pdf");
        // Waits for a status, the message row and its fileDownload view; on this sending row that
        // view is clicked to cancel.
        TwoUsers.waitFor("the second upload waiting", () -> statuses.containsKey("second.pdf")
                && TwoUsers.shows(TwoUsers.messages(chat), "second.pdf") && find(TwoUsers.row(TwoUsers.messages(chat), "second.pdf"), R.id.fileDownload) != null);
        TwoUsers.click(TwoUsers.row(TwoUsers.messages(chat), "second.pdf"), R.id.fileDownload);
        TwoUsers.waitFor("the second upload cancelled", () -> statuses.get("second.pdf").contains(4));

        // Writing to a pipe blocks until a reader takes the bytes, so it runs on its own thread;
        // an IOException ends only that thread.
        Thread writer = new Thread(() -> {
            try {
                Files.write(big.toPath(), new byte[SIZE]);
            } catch (java.io.IOException e) {
                throw new java.io.UncheckedIOException(e);
            }
        });
        writer.start();
        // Waits at most TwoUsers.WAIT seconds, and the writer may still be blocked when join
        // returns.
        writer.join(TwoUsers.WAIT * 1000L);
        long paused = System.currentTimeMillis() + 2000;
        // Gives the paused upload two seconds in which it could finish; a status 3 in that time
        // fails the assertion below.
        TwoUsers.waitFor("2 s paused", () -> System.currentTimeMillis() > paused);
        assertFalse("the paused upload went on: " + statuses, statuses.get("big.pdf").contains(3));

        // Resuming with the same message id must carry the upload on to status 3.
        control(XmppService.ACTION_UPLOAD_FILE_RESUME, ids.get("big.pdf"));
        TwoUsers.waitFor("the resumed upload done", () -> statuses.get("big.pdf").contains(3));
        // B waits in await("sent") until now, and answers "received" only once big.pdf has
        // downloaded.
        b.put("sent", "big.pdf");
        b.await("received");
        // Checked after B's download, so a late upload of the cancelled document has had time to
        // report.
        assertFalse("the cancelled upload went on: " + statuses, statuses.get("second.pdf").contains(3));
        b.finish();
    }

    /** Tells the app's transfer service {@code action} for the message {@code id}. */
    static void control(String action, String id) {
        // A null id means no status broadcast named this upload.
        assertTrue("no upload", id != null);
        // The service takes a list of message ids under FILE_PATH_LIST; here it holds one id.
        ArrayList<String> list = new ArrayList<>(Collections.singletonList(id));
        RuntimeEnvironment.getApplication().startService(new Intent(RuntimeEnvironment.getApplication(), XmppService.class)
                .setAction(action).putExtra(XmppService.FILE_PATH_LIST, list));
        TwoUsers.idle();
    }

    /** User B. */
    @RunWith(RobolectricTestRunner.class)
    public static class Peer {
        @Test
        public void b() throws Exception {
            // B opens its chat only after A's "sent", which A sends once the resumed upload is
            // done.
            TwoUsers a = TwoUsers.peer();
            a.befriend();
            a.await("sent");
            OneChatFragment chat = openChatOnMessage(a);
            // A download counts as done when big.pdf's row shows its fileDownloadSuccess view.
            TwoUsers.waitFor("the large document downloaded", () -> TwoUsers.shows(TwoUsers.messages(chat), "big.pdf")
                    && find(TwoUsers.row(TwoUsers.messages(chat), "big.pdf"), R.id.fileDownloadSuccess) != null);
            // Checked only after big.pdf arrived, because both documents went to the same chat.
            assertFalse("the cancelled document arrived", TwoUsers.shows(TwoUsers.messages(chat), "second.pdf"));
            a.put("received", "big.pdf");
        }
    }
}
