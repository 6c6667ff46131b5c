/*
 * Registers a local receiver for "homekeypressed" before launching RootActivity. It then pauses
 * and stops the activity and advances the main looper by a second. It expects ApplicationOwner's
 * flag to be set and exactly one broadcast with ishomekeypressed true, and restarting the activity
 * must clear the flag.
 */
package com.mimero.crypviser.jobs.background;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.mimero.crypviser.cvcore.ProcessLifeCycle.ApplicationOwner;
import com.mimero.crypviser.jobs.JobSupport;
import com.mimero.crypviser.ui.activity.RootActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Background job: the home key. When the app leaves the screen, ApplicationOwner (the process
 * lifecycle, started by the manifest's ProcessLifecycleOwnerInitializer) tells the screens with the
 * local broadcast "homekeypressed"; coming back clears the flag.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeKeyJobTest {

    @Test
    public void leavingTheAppBroadcastsHomeKey() {
        Application app = RuntimeEnvironment.getApplication();
        List<Intent> received = new ArrayList<>();
        // Registering before launch means every broadcast of the run is collected, so the count of
        // one below covers start-up too.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter("homekeypressed"));
        JobSupport.launch();
        ActivityController<RootActivity> root = JobSupport.launched();

        root.pause().stop();
        // idleFor also runs main-thread tasks posted with a delay up to one second, which a plain
        // idle at the current time would leave pending.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(ApplicationOwner.getInstance().isHomeKeyPressed());
        // A missing extra reads as false and fails, so the single intent must carry
        // ishomekeypressed set to true.
        assertTrue(received.size() == 1 && received.get(0).getBooleanExtra("ishomekeypressed", false));

        root.restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ApplicationOwner.getInstance().isHomeKeyPressed());
    }
}
