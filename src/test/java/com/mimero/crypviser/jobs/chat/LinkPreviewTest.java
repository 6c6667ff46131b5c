package com.mimero.crypviser.jobs.chat;

import com.mimero.crypviser.jobs.TwoUsers;
import com.mimero.crypviser.ui.fragments.OneChatFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Link preview: a web page is put on the local file server (stubs/https, port 1443); A sends its
 * address in the chat with B, and A's chat shows the page's description under the link.
 */
@RunWith(RobolectricTestRunner.class)
public class LinkPreviewTest {
    static final String SERVER = "https://upload-node.example:1443/", DESCRIPTION = "Fresh bread every morning";

    @Test
    public void sentLinkShowsThePagePreview() throws Exception {
        String link = SERVER + put("<html><head><title>Corner Bakery</title><meta name=\"description\" content=\""
                + DESCRIPTION + "\"></head><body>Open 7-19</body></html>");
        TwoUsers b = TwoUsers.startPeer(Peer.class);
        b.befriend();
        OneChatFragment chat = b.openChat();
        TwoUsers.say(chat, link);
        TwoUsers.waitFor("the preview", () -> TwoUsers.shows(TwoUsers.row(TwoUsers.messages(chat), link), DESCRIPTION));
        b.finish();
    }

    /** Uploads the page as a file (multipart POST) and returns the reference it is served under. */
    static String put(String page) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(SERVER).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=page");
        try (OutputStream out = c.getOutputStream()) {
            out.write(("--page\r\nContent-Disposition: form-data; name=\"file\"; filename=\"page.html\"\r\n\r\n"
                    + page + "\r\n--page--\r\n").getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8).replaceAll(".*\"ref\":\"([0-9a-f]+)\".*", "$1").trim();
        }
    }

    /** User B. */
    @RunWith(RobolectricTestRunner.class)
    public static class Peer {
        @Test
        public void b() throws Exception {
            TwoUsers.peer().befriend();
        }
    }
}
