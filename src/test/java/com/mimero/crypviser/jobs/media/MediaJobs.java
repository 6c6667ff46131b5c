package com.mimero.crypviser.jobs.media;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;

import com.mimero.crypviser.R;
import com.mimero.crypviser.Utils.CVConstants;
import com.mimero.crypviser.chat.ChatMediaActivity;
import com.mimero.crypviser.chat.MediaGalleryNew;
import com.mimero.crypviser.database.wrapper.DBContactUtils;
import com.mimero.crypviser.database.wrapper.DBMessageUtils;
import com.mimero.crypviser.jobs.JobSupport;
import com.mimero.crypviser.jobs.TwoUsers;
import com.mimero.crypviser.ui.fragments.OneChatFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.Predicate;

/** What the media jobs share: the phone's files and media store, permissions, screens' results. */
final class MediaJobs {
    private MediaJobs() {}

    /** The phone's media store, with the MIME types the phone knows. */
    static void phoneMedia() {
        PhoneMediaStore.install();
        MimeTypeMap types = MimeTypeMap.getSingleton();
        String office = "application/vnd.openxmlformats-officedocument.";
        String[][] known = {{"jpg", "image/jpeg"}, {"gif", "image/gif"}, {"mp4", "video/mp4"}, {"mp3", "audio/mpeg"},
                {"pdf", "application/pdf"}, {"txt", "text/plain"}, {"doc", "application/msword"},
                {"docx", office + "wordprocessingml.document"}, {"ppt", "application/vnd.ms-powerpoint"},
                {"pptx", office + "presentationml.presentation"}, {"xls", "application/vnd.ms-excel"},
                {"xlsx", office + "spreadsheetml.sheet"}};
        for (String[] k : known) shadowOf(types).addExtensionMimeTypeMapping(k[0], k[1]);
    }

    /** The phone's shared storage: 4 GB, half of it free. */
    static void phoneStorage() {
        org.robolectric.shadows.ShadowStatFs.registerStats(android.os.Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
    }

    /** A file in the phone's shared storage (e.g. "DCIM/Camera"). */
    static File phoneFile(String folder, String name) {
        File dir = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), folder);
        dir.mkdirs();
        return new File(dir, name);
    }

    /** A small JPEG photo of the given size. */
    static File photo(File file, int width, int height) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** A small GIF picture of the given size. */
    static File gif(File file, int width, int height) throws IOException {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(width, height, java.awt.image.BufferedImage.TYPE_BYTE_INDEXED);
        javax.imageio.ImageIO.write(image, "gif", file);
        return file;
    }

    /** An app of the phone that views files of {@code mimeType} (ACTION_VIEW of content: URIs). */
    static void viewerApp(String mimeType) throws Exception {
        ComponentName viewer = new ComponentName("org.example.viewer", "org.example.viewer.ViewActivity");
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.addActivityIfNotPresent(viewer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("content");
        filter.addDataType(mimeType);
        pm.addIntentFilterForActivity(viewer, filter);
    }

    /** The ACTION_VIEW the app starts from {@code from} (another app opens a file), once it does. */
    static Intent viewStarted(Activity from) {
        return next(from, "a file opened in another app", intent -> Intent.ACTION_VIEW.equals(intent.getAction()));
    }

    /**
     * The file the viewer app is given: the app's decrypted copy behind the content: URI of
     * {@code view} (read here as a file, not through the provider's descriptor).
     */
    static File viewedFile(Intent view) {
        File[] copies = new File(RuntimeEnvironment.getApplication().getFilesDir(), CVConstants.CACHE_PATH_DECRYPTED).listFiles();
        for (File copy : copies == null ? new File[0] : copies) {
            if (FileProvider.getUriForFile(RuntimeEnvironment.getApplication(), view.getData().getAuthority(), copy).equals(view.getData())) {
                return copy;
            }
        }
        throw new AssertionError("no decrypted copy behind " + view.getData());
    }

    /** The next screen {@code from} starts that matches, once it does; other screens are passed over. */
    private static Intent next(Activity from, String what, Predicate<Intent> matches) {
        Intent[] found = new Intent[1];
        TwoUsers.waitFor(what, () -> {
            for (Intent next; found[0] == null && (next = shadowOf(from).getNextStartedActivity()) != null; ) {
                if (matches.test(next)) found[0] = next;
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static boolean is(Intent intent, Class<?> type) {
        return intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName());
    }

    /** The chat with the other user, opened from the contact list; the screens shown before are done with. */
    static OneChatFragment openChat(TwoUsers user) {
        OneChatFragment chat = user.openChat();
        while (shadowOf(user.root).getNextStartedActivityForResult() != null) ;
        return chat;
    }

    /** Opens the chat once the other user's message has reached this app, as from its notification. */
    static OneChatFragment openChatOnMessage(TwoUsers user) {
        TwoUsers.waitFor("the other user's message", () -> DBContactUtils.getAllContacts().stream()
                .anyMatch(contact -> DBMessageUtils.getLastMessage(contact.getId()) != null));
        return openChat(user);
    }

    /** Answers the system's permission screen with "Allow", once the app asks. */
    static void allowPermissions(Activity activity) {
        TwoUsers.waitFor("a permission request", () -> asked(activity));
        JobSupport.allowPermissions(activity);
        TwoUsers.idle();
    }

    /** The same when the app has just asked; nothing when it holds the permissions already. */
    static void allowIfAsked(Activity activity) {
        if (asked(activity)) JobSupport.allowPermissions(activity);
        TwoUsers.idle();
    }

    private static boolean asked(Activity activity) {
        ShadowActivity.IntentForResult next = shadowOf(activity).peekNextStartedActivityForResult();
        return next != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(next.intent.getAction());
    }

    /** The screen of type {@code type} that {@code from} starts, launched as the phone does, once it does. */
    static <T extends Activity> T started(Activity from, Class<T> type) {
        T screen = Robolectric.buildActivity(type, next(from, type.getSimpleName() + " started", intent -> is(intent, type))).setup().get();
        TwoUsers.idle();
        return screen;
    }

    /** The screen started for a result from {@code from}: launched, with its request kept. */
    static <T extends Activity> Result<T> startedForResult(Activity from, Class<T> type) {
        Intent request;
        do {   // skips older requests of screens already handled
            ShadowActivity.IntentForResult next = shadowOf(from).getNextStartedActivityForResult();
            assertNotNull("no " + type.getSimpleName() + " started", next);
            request = next.intent;
        } while (!is(request, type));
        return new Result<>(from, request, started(from, type));
    }

    static final class Result<T extends Activity> {
        final Activity from;
        final Intent request;
        final T screen;

        Result(Activity from, Intent request, T screen) {
            this.from = from;
            this.request = request;
            this.screen = screen;
        }

        /** Once the screen finished, hands its result to the screen that asked, as Android does. */
        void deliver() {
            assertNotNull("not finished: " + screen, screen.isFinishing() ? screen : null);
            shadowOf(from).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
            TwoUsers.idle();
        }
    }

    /** The item {@code index} shown in a list, once the list shows it. */
    static View item(View list, int index) {
        RecyclerView recycler = (RecyclerView) list;
        TwoUsers.waitFor("item " + index + " of " + list, () -> recycler.getChildCount() > index);
        return recycler.getChildAt(index);
    }

    /** The first view with id {@code id} inside {@code root} that shows, or null. */
    @SuppressWarnings("unchecked")
    static <V extends View> V find(View root, int id) {
        return (V) find(root, id, View.class);
    }

    /**
     * In the open chat: the gallery from the attachment sheet (storage permission allowed), its
     * first folder (all media) and that folder's first item, which opens the preview.
     */
    static Result<MediaGalleryNew> pickFromGallery(TwoUsers user, OneChatFragment chat) {
        attach(chat, R.id.mLlGallery);
        allowIfAsked(user.root);
        Result<MediaGalleryNew> gallery = startedForResult(user.root, MediaGalleryNew.class);
        TwoUsers.click(item(gallery.screen.findViewById(R.id.chatMediaGalleryRv), 0), R.id.folderMediaIv);
        item(gallery.screen.findViewById(R.id.mediaGalleyList), 0).performClick();
        TwoUsers.idle();
        return gallery;
    }

    /** Presses send in the gallery's preview and hands the pick to the chat. */
    static void sendFromPreview(Result<MediaGalleryNew> gallery) {
        TwoUsers.click(gallery.screen.getWindow().getDecorView(), R.id.sendBtn);
        gallery.deliver();
    }

    /** In the open chat: the phone's files from the attachment sheet, the one named {@code name}, send. */
    static void sendDocument(TwoUsers user, OneChatFragment chat, String name) {
        attach(chat, R.id.mLlSendFiles);
        allowIfAsked(user.root);
        Result<ChatMediaActivity> files = startedForResult(user.root, ChatMediaActivity.class);
        View list = files.screen.findViewById(R.id.rv_file_list);
        item(list, 0);
        TwoUsers.click(TwoUsers.row(list, name), R.id.ll_file_parent);
        TwoUsers.click(files.screen.getWindow().getDecorView(), R.id.mIvSend);
        files.deliver();
    }

    /** The bytes of a short video clip (an MP4 box header, then data), the same in both processes. */
    static byte[] clip() {
        return mp4("isom", 48 * 1024);
    }

    /** The bytes of a short voice recording (AAC in MP4), the same in both processes. */
    static byte[] voice() {
        return mp4("M4A ", 12 * 1024);
    }

    private static byte[] mp4(String brand, int size) {
        byte[] bytes = new byte[size];
        byte[] head = {0, 0, 0, 24, 'f', 't', 'y', 'p', (byte) brand.charAt(0), (byte) brand.charAt(1), (byte) brand.charAt(2), (byte) brand.charAt(3)};
        for (int i = 0; i < bytes.length; i++) bytes[i] = i < head.length ? head[i] : (byte) (i * 31 + i / 255 + size);
        return bytes;
    }

    /** The first view of type {@code type} with id {@code id} inside {@code root} that shows, or null. */
    static <V extends View> V find(View root, int id, Class<V> type) {
        if (root.getId() == id && type.isInstance(root) && root.isShown()) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                V found = find(((ViewGroup) root).getChildAt(i), id, type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Opens the attachment sheet of the chat and picks {@code id} in it (gallery, files, ...). */
    static void attach(OneChatFragment chat, int id) {
        TwoUsers.click(chat.getView(), R.id.imb_chat_add);
        TwoUsers.click(chat.getView(), id);
    }

    /** The picture an image view shows (the last bitmap layer of a fade-in), or null. */
    static Bitmap shownBitmap(ImageView view) {
        Drawable drawable = view == null ? null : view.getDrawable();
        if (drawable instanceof LayerDrawable) {
            LayerDrawable layers = (LayerDrawable) drawable;
            drawable = layers.getDrawable(layers.getNumberOfLayers() - 1);
        }
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
    }
}
