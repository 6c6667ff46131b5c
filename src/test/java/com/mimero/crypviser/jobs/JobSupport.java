package com.mimero.crypviser.jobs;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.mimero.crypviser.R;
import com.mimero.crypviser.model.Reg;
import com.mimero.crypviser.ui.activity.RootActivity;
import com.mimero.crypviser.ui.fragments.AccountActivationDialogFragment;
import com.mimero.crypviser.ui.fragments.ContactFragment;
import com.mimero.crypviser.ui.fragments.CreateAccountStepQRFragment;
import com.mimero.crypviser.ui.fragments.LoginFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.function.BooleanSupplier;

/**
 * Shared steps of the job tests: the app as a user runs it, from the launcher intent, against the
 * local servers of stubs/. Every wait is bounded and runs the main looper meanwhile.
 */
public final class JobSupport {

    public static final long TIMEOUT_MS = 60_000;

    /** An account made through the sign-up screens. */
    public static final class Account {
        public final String name, password;

        Account(String name, String password) {
            this.name = name;
            this.password = password;
        }
    }

    private static ActivityController<RootActivity> current;
    private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private static int startId;
    private static boolean providersCreated;

    private JobSupport() {}

    /** Starts the launcher activity of the manifest (RootActivity) as the home screen does. */
    public static RootActivity launch() {
        Application app = RuntimeEnvironment.getApplication();
        createProviders(app);
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        current = Robolectric.buildActivity(RootActivity.class, launcher).setup();
        idle();
        return current.get();
    }

    /** The launched activity's controller, to take it through its lifecycle as the system does. */
    public static ActivityController<RootActivity> launched() {
        return current;
    }

    /**
     * As Android does at the process start: creates the content providers the manifest declares
     * (e.g. ProcessLifecycleOwnerInitializer, which drives ApplicationOwner), once a process.
     */
    public static void createProviders(Application app) {
        if (providersCreated) return;
        providersCreated = true;
        try {
            for (ProviderInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
                Robolectric.buildContentProvider(Class.forName(info.name).asSubclass(ContentProvider.class)).create(info);
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Closes the launched activity (back to the home screen) and launches it again. */
    public static RootActivity relaunch() {
        current.pause().stop().destroy();
        idle();
        return launch();
    }

    /**
     * Runs the main looper, and, as the system would, runs the services the app started (one
     * instance a service class; Robolectric only records startService).
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (intent.getComponent() == null) continue;
            ServiceController<? extends Service> service = services.get(intent.getComponent().getClassName());
            if (service == null) {
                try {
                    service = Robolectric.buildService(Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class), intent).create();
                } catch (ClassNotFoundException e) {
                    throw new AssertionError(e);
                }
                services.put(intent.getComponent().getClassName(), service);
                // A bindService to it then connects to this instance, as on a phone.
                shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                        new Intent().setComponent(intent.getComponent()), intent.getComponent(), service.get().onBind(intent));
            }
            service.withIntent(intent).startCommand(0, ++startId);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Runs the main looper until the condition holds; fails after timeoutMs. */
    public static void waitFor(String what, long timeoutMs, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static void waitFor(String what, BooleanSupplier condition) {
        waitFor(what, TIMEOUT_MS, condition);
    }

    /** The overlay or login screen in R.id.content_root, else the main tab shown. */
    public static Fragment topFragment(FragmentActivity activity) {
        Fragment top = activity.getSupportFragmentManager().findFragmentById(R.id.content_root);
        return top != null ? top : activity.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    public static <T> T waitForTop(FragmentActivity activity, Class<T> type) {
        waitFor(type.getSimpleName() + " (top is " + topFragment(activity) + ")", () -> type.isInstance(topFragment(activity)));
        return type.cast(topFragment(activity));
    }

    /** Taps a view, which must be shown and enabled. */
    public static void click(View view) {
        assertTrue("not shown: " + view, view.isShown());
        assertTrue("not enabled: " + view, view.isEnabled());
        view.performClick();
        idle();
    }

    public static void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
        idle();
    }

    /** Picks an item of a screen's own toolbar (R.id.toolbar), from the bar or its overflow menu. */
    public static void clickToolbarItem(Fragment fragment, int itemId) {
        Toolbar toolbar = fragment.getView().findViewById(R.id.toolbar);
        assertTrue("no such toolbar item", toolbar.getMenu().findItem(itemId) != null);
        toolbar.getMenu().performIdentifierAction(itemId, 0);
        idle();
    }

    /** Taps a view of the dialog shown last (alerts, progress). */
    public static void clickInDialog(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("no dialog shown", dialog != null && dialog.isShowing());
        click(dialog.findViewById(id));
    }

    /** Answers the system's permission screen, now on top, with "Allow", as the user does. */
    public static void allowPermissions(Activity activity) {
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertTrue("no permission request on screen", request != null
                && "android.content.pm.action.REQUEST_PERMISSIONS".equals(request.intent.getAction()));
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        shadowOf(activity.getApplication()).grantPermissions(asked);
        int[] results = new int[asked.length];
        Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
        idle();
    }

    /** A name the sign-up rule takes ([a-z], then a-z/0-9, at least 5 letters and 2 digits), new per call. */
    public static String uniqueName() {
        Random random = new Random();
        StringBuilder name = new StringBuilder("job");
        for (int i = 0; i < 4; i++) name.append((char) ('a' + random.nextInt(26)));
        return name.append(System.currentTimeMillis() % 1_000_000).toString();
    }

    /** Signs up from LoginFragment to the main tabs; the activation dialog then shows. */
    public static Account createAccount(RootActivity activity) {
        return createAccount(activity, false);
    }

    /**
     * From the landing screen: create, name and password (askPassword: the "ask for the password
     * at start" toggle), confirm, XMPP registration, save the backup QR, login, main tabs.
     */
    public static Account createAccount(RootActivity activity, boolean askPassword) {
        waitForTop(activity, LoginFragment.class);
        click(activity, R.id.btnCreateAccount);
        return signUp(activity, uniqueName(), askPassword);
    }

    /** The same from CreateAccountStepAccountFragment on, with the given name. */
    public static Account signUp(RootActivity activity, String name, boolean askPassword) {
        String password = "Quiet-river-" + name + "!";
        type(activity, R.id.accountName, name);
        type(activity, R.id.createPassword, password);
        type(activity, R.id.confirmPassword, password);
        if (askPassword) click(activity, R.id.togglePassword);
        click(activity, R.id.bt_next_step);
        clickInDialog(R.id.btnAlertOk);
        CreateAccountStepQRFragment qr = waitForTop(activity, CreateAccountStepQRFragment.class);
        View save = qr.getView().findViewById(R.id.btnQRSave);
        waitFor("backup QR", qr.getView().findViewById(R.id.imgQRCode)::isShown);
        click(save);
        if (activity.checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            allowPermissions(activity);
        }
        waitFor("main tabs after sign-up", () -> topFragment(activity) instanceof ContactFragment);
        return new Account(name, password);
    }

    /** The dialog shown after sign-up: past the intro, "free month", pay bot, key on the blockchain. */
    public static void activateTrial(RootActivity activity) {
        View free = askFreeMonth(activity);
        waitFor("activation answer", 90_000, () -> activationDialog(activity) == null || free.isEnabled());
        assertTrue("activation failed: " + ShadowToast.getTextOfLatestToast(), activationDialog(activity) == null);
        assertTrue("no key expiration after activation", Reg.keyExpiration != null && !Reg.keyExpiration.isEmpty());
    }

    /** Past the activation dialog's intro, taps "free month". Returns that button. */
    public static View askFreeMonth(RootActivity activity) {
        waitFor("activation dialog", () -> activationDialog(activity) != null && activationDialog(activity).getDialog() != null);
        Dialog dialog = activationDialog(activity).getDialog();
        View skip = dialog.findViewById(R.id.information_crypviser_skip);
        if (skip.isShown()) click(skip);
        View free = dialog.findViewById(R.id.btnFreeMonth);
        click(free);
        return free;
    }

    /**
     * Calls the local blockchain server (stubs/blockchain) directly, for the test-only set-up
     * methods (cv_advance_time, cv_fund, cv_register_account). paramsJson: a JSON array. Returns
     * the whole JSON answer.
     */
    public static String blockchainRpc(String method, String paramsJson) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("security.blockchain.rpc", "http://127.0.0.1:31010/rpc")).openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) {
                out.write(("{\"jsonrpc\":\"2.0\",\"id\":1,\"method\":\"" + method + "\",\"params\":" + paramsJson + "}").getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    public static DialogFragment activationDialog(FragmentActivity activity) {
        Fragment f = activity.getSupportFragmentManager().findFragmentByTag("AccountActivationDialogFragment");
        return f instanceof AccountActivationDialogFragment ? (DialogFragment) f : null;
    }
}
