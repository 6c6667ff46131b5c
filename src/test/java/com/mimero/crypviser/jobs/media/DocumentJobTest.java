/*
 * Checks that a PDF sent from A's phone files opens on B's phone as the same bytes. A writes DOC
 * to the phone's Documents folder, registers it in the media store, sends it and puts sent. B
 * waits for that key, opens the chat and waits for the download marker. It then taps the message
 * and checks the viewer intent's type and the bytes of the file it points at.
 */
package com.mimero.crypviser.jobs.media;

import static com.mimero.crypviser.jobs.media.MediaJobs.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.provider.MediaStore;

import com.mimero.crypviser.R;
import com.mimero.crypviser.jobs.TwoUsers;
import com.mimero.crypviser.ui.fragments.OneChatFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Media: A picks a document from the phone's files (ChatMediaActivity's file list) and sends it;
 * B's app downloads it and keeps it encrypted; B taps it, the app decrypts it and hands it to the
 * phone's viewer app, which reads the original document.
 */
@RunWith(RobolectricTestRunner.class)
public class DocumentJobTest {
    /**
     * Fixed bytes shared with ChatMediaGalleryJobTest; both tests compare the file the viewer
     * receives against them.
     */
    static final byte[] DOC = "%PDF-1.4\n1 0 obj << /Type /Catalog >> endobj\ntrailer << /Root 1 0 R >>\n%%EOF\n"
            .getBytes(StandardCharsets.US_ASCII);

    @Test
    public void documentSentOpensDecryptedOnPeersPhone() throws Exception {
        phoneMedia();
        java.io.File doc = phoneFile("Documents", "minutes.pdf");
        Files.write(doc.toPath(), DOC);
        PhoneMediaStore.add(RuntimeEnvironment.getApplication(), MediaStore.Files.getContentUri("external"), doc, 0);
        TwoUsers b = TwoUsers.startPeer(Peer.class);
        b.befriend();
        OneChatFragment chat = openChat(b);
        sendDocument(b, chat, "minutes.pdf");
        b.put("sent", "minutes.pdf");
        b.await("opened");
        b.finish();
    }

    /** User B. */
    @RunWith(RobolectricTestRunner.class)
    public static class Peer {
        @Test
        public void b() throws Exception {
            // viewerApp is given the PDF type before the chat opens, since the tap later expects
            // viewStarted to find a view intent.
            viewerApp("application/pdf");
            TwoUsers a = TwoUsers.peer();
            a.befriend();
            a.await("sent");
            OneChatFragment chat = openChatOnMessage(a);
            // The tap waits until the download success marker is shown.
            TwoUsers.waitFor("the downloaded document", () -> find(TwoUsers.messages(chat), R.id.fileDownloadSuccess) != null);
            TwoUsers.click(TwoUsers.messages(chat), R.id.fl_contact_chat_parent);
            Intent view = viewStarted(a.root);
            assertEquals("application/pdf", view.getType());
            // Equal bytes mean that the viewer got the decrypted original, not the copy the app
            // keeps encrypted.
            assertArrayEquals(DOC, Files.readAllBytes(viewedFile(view).toPath()));
            a.put("opened", "minutes.pdf");
        }
    }
}
