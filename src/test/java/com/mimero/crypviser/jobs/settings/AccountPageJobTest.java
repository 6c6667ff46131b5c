/*
 * Checks the own account page after sign-up and trial activation: the toolbar title is the account
 * name, the plan label reads free trial, the days-left text matches Utils.totalDaysLeft(), and
 * each menu row is visible. The activity is built from the launcher intent after the lifecycle
 * provider is set up. It is then paused, stopped and restarted, so the app passes through
 * background and foreground before the page is opened.
 */
package com.mimero.crypviser.jobs.settings;

import static com.mimero.crypviser.jobs.JobSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.arch.lifecycle.ProcessLifecycleOwnerInitializer;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.mimero.crypviser.R;
import com.mimero.crypviser.Utils.Utils;
import com.mimero.crypviser.ui.activity.RootActivity;
import com.mimero.crypviser.ui.fragments.UserAccountFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** Job: the own account page after sign-up and the free trial: name, plan, days left, menu. */
@RunWith(RobolectricTestRunner.class)
public class AccountPageJobTest {

    @Test
    public void accountPageShowsNamePlanAndDaysLeft() {
        Application app = RuntimeEnvironment.getApplication();
        // As the system does at the process start: the manifest's provider starts ProcessLifecycleOwner.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class, app.getPackageName() + ".lifecycle-trojan");
        ActivityController<RootActivity> root = Robolectric.buildActivity(RootActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        RootActivity activity = root.get();
        Account account = createAccount(activity);
        activateTrial(activity);

        // Home and back: the plan is read from the blockchain when the app comes to the foreground.
        root.pause().stop();
        // Advances the main looper's clock by one second while the activity is stopped, running
        // tasks posted with delays up to then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        root.restart().resume();
        click(activity, R.id.tab_account);
        // The page is opened only after the restart, so it shows the state loaded on returning to
        // the foreground.
        UserAccountFragment page = waitForTop(activity, UserAccountFragment.class);
        assertEquals(account.name, ((Toolbar) page.getView().findViewById(R.id.toolbar)).getTitle().toString());
        TextView plan = page.getView().findViewById(R.id.tv_subscription_plan);
        // The plan view can appear later than the page, so it is polled rather than checked at
        // once.
        waitFor("plan shown", plan::isShown);
        assertEquals(activity.getString(R.string.free_trial), plan.getText().toString());
        int days = Utils.totalDaysLeft();
        // More than one day keeps the expected text in the plural form built below; for example 14
        // gives "14 days left".
        assertTrue("days left " + days, days > 1);
        assertEquals(days + " days left", ((TextView) page.getView().findViewById(R.id.tv_subscription_days_lest)).getText().toString());
        // Each listed row, including the renew button, must be shown.
        for (int id : new int[]{R.id.mTvUserSetting, R.id.mTvQRCode, R.id.mTvAppRate, R.id.mTvUserAbout, R.id.mTvSupport, R.id.btnRenew}) {
            assertTrue(page.getView().findViewById(id).isShown());
        }
    }
}
