package com.mimero.crypviser.jobs;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.ActionMode;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mimero.crypviser.R;
import com.mimero.crypviser.ui.activity.RootActivity;
import com.mimero.crypviser.ui.fragments.OneChatFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

/**
 * Two users of the app for the job tests, each a run of the program in its own process against
 * the local servers. The test (user A) calls {@link #startPeer} with a peer class (a nested
 * Robolectric test class, e.g. {@code SomeJobTest.Peer}: surefire skips nested classes); that
 * class runs in a child JVM with this JVM's class path and flags, as user B, and gets its handle
 * with {@link #peer()}. The two sides tell each other values ({@link #put}/{@link #await}) through
 * files in a shared folder. {@link #befriend()} (both sides) signs both up, activates their trials
 * and makes them contacts. In each process the static part plays the phone on top of JobSupport:
 * it runs the main looper with the clock following real time and launches the activities the app
 * starts. Run with -Dtwousers.log to see both apps' logs (B's in its folder's peer.log).
 */
public final class TwoUsers {
    /** Bound of every wait, seconds. */
    public static final int WAIT = 120;
    private static final String DIR = "twousers.dir";

    private final File dir;
    private final Process process;
    private final File log;

    private TwoUsers(File dir, Process process, File log) {
        this.dir = dir;
        this.process = process;
        this.log = log;
    }

    // ---- the two processes ----

    /** Test side: starts user B's process, which runs JUnitCore on {@code peerClass}. */
    public static TwoUsers startPeer(Class<?> peerClass) throws Exception {
        File dir = Files.createTempDirectory("twousers").toFile();
        List<String> cmd = new ArrayList<>();
        cmd.add(new File(System.getProperty("java.home"), "bin/java").getPath());
        cmd.addAll(ManagementFactory.getRuntimeMXBean().getInputArguments());
        cmd.add("-D" + DIR + "=" + dir);
        for (String key : System.getProperties().stringPropertyNames()) {
            if (key.startsWith("twousers.") && !key.equals(DIR)) cmd.add("-D" + key + "=" + System.getProperty(key));
        }
        cmd.add("-cp");
        cmd.add(System.getProperty("java.class.path"));
        cmd.add("org.junit.runner.JUnitCore");
        cmd.add(peerClass.getName());
        File log = new File(dir, "peer.log");
        Process process = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(log).start();
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroyForcibly));
        return new TwoUsers(dir, process, log);
    }

    /** Peer side: the handle on the folder the test made. */
    public static TwoUsers peer() {
        return new TwoUsers(new File(System.getProperty(DIR)), null, null);
    }

    /** Tells the other side {@code key}. */
    public void put(String key, String value) throws Exception {
        File tmp = new File(dir, key + ".tmp");
        Files.write(tmp.toPath(), value.getBytes(StandardCharsets.UTF_8));
        Files.move(tmp.toPath(), new File(dir, key).toPath(), StandardCopyOption.ATOMIC_MOVE);
    }

    /** Whether the other side has told {@code key} yet. */
    public boolean has(String key) {
        return new File(dir, key).exists();
    }

    /** Waits (running this app meanwhile) until the other side has told {@code key}. */
    public String await(String key) throws Exception {
        File file = new File(dir, key);
        try {
            waitFor("the other user's " + key, () -> file.exists() || (process != null && !process.isAlive()));
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + (process != null ? ":\n" + peerOutput() : ""));
        }
        if (!file.exists()) fail("user B ended before " + key + ":\n" + peerOutput());
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /** Test side: waits for user B's process to end and fails with its output if its test failed. */
    public void finish() throws Exception {
        if (!process.waitFor(WAIT + 30, TimeUnit.SECONDS)) {
            process.destroyForcibly();
            fail("user B did not end:\n" + peerOutput());
        }
        if (process.exitValue() != 0) fail("user B failed:\n" + peerOutput());
        for (File file : dir.listFiles()) file.delete();
        dir.delete();
    }

    private String peerOutput() throws Exception {
        String out = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
        int from = out.indexOf("There w");   // JUnitCore's failure summary, else the tail
        return out.substring(from >= 0 ? from : Math.max(0, out.length() - 6000));
    }

    // ---- the phone in this process (the rest is JobSupport's) ----

    private static long lastIdle;

    /**
     * Runs what is due on the main looper with its clock following real time (so delayed posts
     * and timers run as on a phone), then JobSupport.idle (started services).
     */
    public static void idle() {
        long now = System.currentTimeMillis();
        if (lastIdle == 0) lastIdle = now;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - lastIdle));
        lastIdle = now;
        JobSupport.idle();
    }

    /** Runs the app until {@code condition} holds, at most {@link #WAIT} seconds. */
    public static void waitFor(String what, Supplier<Boolean> condition) {
        long end = System.currentTimeMillis() + WAIT * 1000L;
        while (true) {
            idle();
            if (Boolean.TRUE.equals(condition.get())) return;
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what + " (last toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast() + ")");
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Waits until {@code from} starts an activity of {@code type} (starts of other activities are
     * passed over) and launches it as the phone would.
     */
    public static <T extends Activity> T started(Activity from, Class<T> type) {
        Intent[] wanted = new Intent[1];
        waitFor(type.getSimpleName() + " to start", () -> {
            Intent intent;
            while (wanted[0] == null && (intent = shadowOf(from).getNextStartedActivity()) != null) {
                if (intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName())) wanted[0] = intent;
            }
            return wanted[0] != null;
        });
        T activity = Robolectric.buildActivity(type, wanted[0]).setup().get();
        idle();
        return activity;
    }

    /** Clicks the view {@code id} of {@code root}, which must be shown. */
    public static void click(View root, int id) {
        View view = root.findViewById(id);
        assertNotNull("no view " + id, view);
        if (!view.isShown()) fail("not shown: " + RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id));
        view.performClick();
        idle();
    }

    /** Types {@code text} into the text field {@code id} of {@code root}. */
    public static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
        idle();
    }

    /** The window of the dialog shown last. */
    public static View dialog() {
        Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        return dialog.getWindow().getDecorView();
    }

    /** Whether {@code root} shows a text view with exactly {@code text}. */
    public static boolean shows(View root, String text) {
        if (!root.isShown()) return false;
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return true;
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (shows(group.getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    // ---- contacts ----

    /** The name this process signed up with, and the other user's. */
    public String me, other;
    /** This user's RootActivity, once joined. */
    public Activity root;

    private boolean isPeer() {
        return process == null;
    }

    /**
     * Launches the app, signs up and activates the trial (JobSupport), and learns the other user's
     * name. Returns this user's RootActivity.
     */
    public Activity join() throws Exception {
        if (System.getProperty("twousers.log") != null) {
            timber.log.Timber.plant(new timber.log.Timber.DebugTree());
            org.robolectric.shadows.ShadowLog.stream = System.out;
        }
        RootActivity activity = JobSupport.launch();
        me = JobSupport.createAccount(activity).name;
        JobSupport.activateTrial(activity);
        root = activity;
        put(isPeer() ? "b.name" : "a.name", me);
        other = await(isPeer() ? "a.name" : "b.name");
        return root;
    }

    /**
     * Sends the other user a contact request from the adding screen (search, then send), sees it
     * among the outgoing requests and tells the other side. Returns the adding screen.
     */
    public Activity requestContact() throws Exception {
        Activity adding = openAddingContact(root);
        View screen = adding.getWindow().getDecorView();
        type(screen, R.id.mTvUserAccountName, other);
        click(screen, R.id.btn_search);
        waitFor("the search result", () -> adding.findViewById(R.id.mRlUserInfo).isShown()
                && other.contentEquals(((TextView) adding.findViewById(R.id.tvContactName)).getText()));
        click(screen, R.id.btn_done);
        waitFor("the outgoing request", () -> shows(adding.findViewById(R.id.rv_sent_chat_request_list), other));
        put("request", me);
        return adding;
    }

    /**
     * Waits for the other user's request on the adding screen and presses {@code button} on it
     * (R.id.btnAccept or R.id.btnDecline). Returns the adding screen.
     */
    public Activity answerRequest(int button) throws Exception {
        await("request");
        Activity adding = openAddingContact(root);
        waitFor("the incoming request", () -> shows(adding.findViewById(R.id.rv_incoming_chat_request_list), other));
        click(row(adding.findViewById(R.id.rv_incoming_chat_request_list), other), button);
        return adding;
    }

    /** Waits until the contact list shows the other user, and until the other side sees it too. */
    public void awaitContact() throws Exception {
        waitFor("the contact " + other, () -> shows(root.findViewById(R.id.rv_list_contacts), other));
        put(isPeer() ? "b.contact" : "a.contact", me);
        await(isPeer() ? "a.contact" : "b.contact");
    }

    /**
     * Both users: join, A requests, B accepts, and both wait until each has the other among its
     * contacts. Returns this user's RootActivity, showing the contact tab.
     */
    public Activity befriend() throws Exception {
        join();
        (isPeer() ? answerRequest(R.id.btnAccept) : requestContact()).finish();
        awaitContact();
        return root;
    }

    // ---- chat ----

    /**
     * Opens the chat with the other user from the contact list (expand the row, then its chat
     * button) and returns it once shown.
     */
    public OneChatFragment openChat() {
        clickInContact(root, other, R.id.btnSecureChat);
        OneChatFragment chat = (OneChatFragment) ((FragmentActivity) root).getSupportFragmentManager()
                .findFragmentByTag(OneChatFragment.TAG);
        assertNotNull("no chat", chat);
        waitFor("the chat", () -> chat.getView() != null && chat.getView().isShown());
        return chat;
    }

    /** Types {@code text} into the open chat and sends it; waits until it shows. */
    public static void say(OneChatFragment chat, String text) {
        type(chat.getView(), R.id.ed_message, text);
        click(chat.getView(), R.id.imb_send_message);
        waitFor("the sent message", () -> shows(messages(chat), text));
    }

    /** The message list of the open chat. */
    public static View messages(OneChatFragment chat) {
        return chat.getView().findViewById(R.id.rv_msg_list);
    }

    /**
     * Long-presses the message {@code text} in the open chat and returns the message action mode
     * that opens (its menu offers copy, reply, edit, forward, delete).
     */
    public static ActionMode select(OneChatFragment chat, String text) throws Exception {
        View message = row(messages(chat), text).findViewById(R.id.tv_chat_message);
        message.performLongClick();
        idle();
        java.lang.reflect.Field mode = OneChatFragment.class.getDeclaredField("actionMode");
        mode.setAccessible(true);
        assertNotNull("no action mode", mode.get(chat));
        return (ActionMode) mode.get(chat);
    }

    /** Chooses {@code id} in the message action mode {@code mode}. */
    public static void act(ActionMode mode, int id) {
        mode.getMenu().performIdentifierAction(id, 0);
        idle();
    }

    /**
     * Clicks the button {@code id} of the contact list row showing {@code name}, opening the row's
     * buttons first (btnExpand). Tries again when the list was rebuilt meanwhile.
     */
    public static void clickInContact(Activity root, String name, int id) {
        waitFor("the button " + id + " of " + name, () -> {
            View list = root.findViewById(R.id.rv_list_contacts);
            if (!shows(list, name)) return false;
            View row = row(list, name);
            if (!row.findViewById(id).isShown()) row.findViewById(R.id.btnExpand).performClick();
            return row.findViewById(id).isShown() && row.findViewById(id).performClick();
        });
        idle();
    }

    /** Opens the adding screen (AddingContactRequest) from the contact tab's toolbar. */
    public static Activity openAddingContact(Activity root) {
        menu(root, R.id.action_invite_contact);
        return started(root, com.mimero.crypviser.chat.AddingContactRequest.class);
    }

    /**
     * Opens the request history from the adding screen {@code adding} and waits until it lists
     * {@code name} with the status text {@code status} (R.string.rh_status_...).
     */
    public static void awaitHistory(Activity adding, String name, int status) {
        menu(adding, R.id.history);
        Activity history = started(adding, com.mimero.crypviser.chat.AddingContactRequestHistory.class);
        View list = history.findViewById(R.id.rh_recycler_view);
        waitFor(name + " in the history", () -> shows(list, name) && shows(row(list, name), history.getString(status)));
        history.finish();
    }

    /** Selects the toolbar menu item {@code id} shown in {@code activity}. */
    public static void menu(Activity activity, int id) {
        android.support.v7.widget.Toolbar toolbar = toolbarWith(activity.getWindow().getDecorView(), id);
        assertNotNull("no toolbar item " + id, toolbar);
        toolbar.getMenu().performIdentifierAction(id, 0);
        idle();
    }

    /** The toolbar menu item {@code id} shown in {@code activity}. */
    public static MenuItem menuItem(Activity activity, int id) {
        android.support.v7.widget.Toolbar toolbar = toolbarWith(activity.getWindow().getDecorView(), id);
        assertNotNull("no toolbar item " + id, toolbar);
        return toolbar.getMenu().findItem(id);
    }

    private static android.support.v7.widget.Toolbar toolbarWith(View view, int id) {
        if (!view.isShown()) return null;
        if (view instanceof android.support.v7.widget.Toolbar
                && ((android.support.v7.widget.Toolbar) view).getMenu().findItem(id) != null) {
            return (android.support.v7.widget.Toolbar) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
                android.support.v7.widget.Toolbar found = toolbarWith(((ViewGroup) view).getChildAt(i), id);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The row of the list {@code list} that shows {@code text}. */
    public static View row(View list, String text) {
        ViewGroup group = (ViewGroup) list;
        for (int i = 0; i < group.getChildCount(); i++) {
            if (shows(group.getChildAt(i), text)) return group.getChildAt(i);
        }
        throw new AssertionError("no row " + text);
    }
}
