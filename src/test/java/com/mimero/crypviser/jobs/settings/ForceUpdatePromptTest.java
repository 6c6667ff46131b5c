/*
 * Writes getconfig.json into the run folder (SECURITY_RUN, or /tmp/security-servers when unset)
 * with the force-update flag on, then starts RootActivity from the launcher intent. It waits until
 * the flag is stored in preferences, and the finally block deletes the file as soon as that
 * happens or 30 s pass. It then polls up to 10 s for a CustomDialog, checks that its text is the
 * unique message, and taps update. The tap must give a market view intent and finish the activity.
 */
package com.mimero.crypviser.jobs.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.mimero.crypviser.R;
import com.mimero.crypviser.cvcore.server.CVConfig;
import com.mimero.crypviser.ui.activity.RootActivity;
import com.mimero.crypviser.ui.dialogs.CustomDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * The forced-update prompt: the remote config server (as its operator would) asks for an update;
 * the start fetches it, RootActivity shows CustomDialog with the server's message, and "update now"
 * opens the store and closes the app.
 */
@RunWith(RobolectricTestRunner.class)
public class ForceUpdatePromptTest {

    @Test
    public void remoteConfigAsksForUpdate() throws Exception {
        String run = System.getenv("SECURITY_RUN") != null ? System.getenv("SECURITY_RUN") : "/tmp/security-servers";
        Path config = Paths.get(run, "getconfig.json");
        // nanoTime makes the message unique per run, so a prompt left from another run cannot
        // match.
        String message = "Please update " + System.nanoTime();
        // Only the English message is filled in; the other languages are empty strings.
        Files.write(config, ("{\"forceUpdate\":{\"isForceUpdate\":true,\"message_en\":\"" + message
                + "\",\"message_de\":\"\",\"message_ru\":\"\"}}").getBytes(StandardCharsets.UTF_8));
        RootActivity activity;
        try {
            Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            activity = Robolectric.buildActivity(RootActivity.class, launcher).setup().get();
            // The server's answer is stored before the event: other runs see the file only that long.
            long end = System.currentTimeMillis() + 30000;
            // Polls the stored flag every 20 ms; on timeout the loop just ends and the dialog
            // check below fails instead.
            while (!CVConfig.getRemoteServerData().isForceUpdateFromPreference() && System.currentTimeMillis() < end) {
                Thread.sleep(20);
            }
        } finally {
            Files.deleteIfExists(config);
        }
        Dialog dialog = null;
        long end = System.currentTimeMillis() + 10000;
        // Each pass idles the main looper so posted dialog work runs; another dialog may be the
        // latest, so the loop waits for a CustomDialog in particular.
        while (!(dialog instanceof CustomDialog) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            dialog = ShadowDialog.getLatestDialog();
            Thread.sleep(20);
        }
        assertTrue("no update prompt: " + dialog, dialog instanceof CustomDialog && dialog.isShowing());
        assertEquals(message, ((TextView) dialog.findViewById(R.id.dialog_message121)).getText().toString());

        dialog.findViewById(R.id.positive_btn).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store address is built from the package name.
        assertEquals("market://details?id=" + activity.getPackageName(), store.getDataString());
        // The update tap also finishes the activity, closing the app.
        assertTrue(activity.isFinishing());
    }
}
