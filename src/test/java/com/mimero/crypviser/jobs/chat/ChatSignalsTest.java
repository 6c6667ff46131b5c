/*
 * Runs two open chats side by side and checks that two signals from A reach B. B posts "open" once
 * its chat is up, and A starts typing only after that, so B's typing status view already exists. A
 * keeps typing until B posts "typing". A then fires a media-store change that the fake provider
 * answers with a Screenshots image, and B waits for the matching notice row.
 */
package com.mimero.crypviser.jobs.chat;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.TextView;

import com.mimero.crypviser.R;
import com.mimero.crypviser.jobs.TwoUsers;
import com.mimero.crypviser.ui.fragments.OneChatFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Signals between two open chats: while A types, B's chat shows "typing…"; when A takes a
 * screenshot of the chat (the phone's media store reports a new image in Screenshots), B's chat
 * gets the notice that A took one.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatSignalsTest {

    @Test
    public void typingAndScreenshotReachTheOtherSide() throws Exception {
        TwoUsers b = TwoUsers.startPeer(Peer.class);
        b.befriend();
        // Registers the fake provider under MediaStore.AUTHORITY before the chat opens, so the
        // chat's media queries reach it.
        Robolectric.setupContentProvider(MediaStoreWithScreenshot.class, MediaStore.AUTHORITY);
        OneChatFragment chat = b.openChat();
        b.await("open");
        // Counter that makes each typed text differ ("typing 0", "typing 1", …), so every poll is
        // a fresh edit.
        int[] keys = {0};
        TwoUsers.waitFor("B to see typing", () -> {
            TwoUsers.type(chat.getView(), R.id.ed_message, "typing " + keys[0]++);
            return b.has("typing");
        });
        // Reports a new image with id 1; the provider's query answers with the row whose path is
        // under Screenshots.
        chat.getContext().getContentResolver().notifyChange(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"), null);
        b.finish();
    }

    /** The phone's media store, holding one screenshot. */
    public static class MediaStoreWithScreenshot extends ContentProvider {
        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Returns this same single row for any uri, projection or selection.
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[] {"Screenshot_1.png", "/storage/emulated/0/Pictures/Screenshots/Screenshot_1.png"});
            return cursor;
        }

        @Override public String getType(Uri uri) { return "image/png"; }
        /**
         * The insert, delete and update methods change nothing.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** User B. */
    @RunWith(RobolectricTestRunner.class)
    public static class Peer {
        @Test
        public void b() throws Exception {
            TwoUsers a = TwoUsers.peer();
            a.befriend();
            OneChatFragment chat = a.openChat();
            // Releases A, which waits on "open" before it types.
            a.put("open", "");
            TextView status = chat.getView().findViewById(R.id.mTvTypingStatus);
            String typing = chat.getString(R.string.typing);
            TwoUsers.waitFor("typing", () -> status.isShown() && typing.contentEquals(status.getText()));
            a.put("typing", "");
            // The notice is B's view of A's name followed by did_screenshot_msg_his, matched by
            // prefix.
            String notice = a.other + " " + chat.getString(R.string.did_screenshot_msg_his);
            TwoUsers.waitFor("the screenshot notice", () -> {
                // Only some row types have tvScreenshotText, hence the null check on each shown
                // row.
                android.view.ViewGroup list = (android.view.ViewGroup) TwoUsers.messages(chat);
                for (int i = 0; i < list.getChildCount(); i++) {
                    TextView text = list.getChildAt(i).findViewById(R.id.tvScreenshotText);
                    if (text != null && text.isShown() && text.getText().toString().startsWith(notice)) return true;
                }
                return false;
            });
        }
    }
}
