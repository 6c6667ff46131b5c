/*
 * Walks a first launch under Robolectric. It checks that the running application is CVApplication
 * and that the package's launcher intent points at RootActivity. It then builds that activity from
 * the same intent and drains the main looper before each fragment lookup in content_root. It
 * expects a LoginFragment showing an enabled create button, and after a click it expects
 * CreateAccountStepAccountFragment with the account-name field.
 */
package com.mimero.crypviser.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

import com.mimero.crypviser.R;
import com.mimero.crypviser.app.CVApplication;
import com.mimero.crypviser.ui.fragments.CreateAccountStepAccountFragment;
import com.mimero.crypviser.ui.fragments.LoginFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/** The start: the manifest's application and its launcher activity, on a first launch with no account. */
@RunWith(RobolectricTestRunner.class)
public class RootActivityTest {

    @Test
    public void firstLaunchShowsLoginAndCreateLeadsToAccountCreation() {
        // Robolectric creates the application declared in the manifest, so this fails if the
        // manifest names another Application class.
        assertTrue(RuntimeEnvironment.getApplication() instanceof CVApplication);
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertNotNull("no launcher activity", launcher);
        // The activity is built from this resolved intent, so the test starts the same screen a
        // launcher would.
        assertEquals(RootActivity.class.getName(), launcher.getComponent().getClassName());

        RootActivity activity = Robolectric.buildActivity(RootActivity.class, launcher).setup().get();
        // Runs tasks queued on the main looper, such as pending fragment commits, so the container
        // is filled before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment top = activity.getSupportFragmentManager().findFragmentById(R.id.content_root);
        assertTrue("first screen is " + top, top instanceof LoginFragment);
        View create = activity.findViewById(R.id.btnCreateAccount);
        assertTrue(create.isShown() && create.isEnabled());
        assertTrue(activity.findViewById(R.id.txtLoginExstingAccount).isShown());

        create.performClick();
        // The click may only queue a fragment change, so the looper is drained again before
        // content_root is read.
        shadowOf(Looper.getMainLooper()).idle();
        top = activity.getSupportFragmentManager().findFragmentById(R.id.content_root);
        assertTrue("after create: " + top, top instanceof CreateAccountStepAccountFragment);
        assertTrue(activity.findViewById(R.id.accountName).isShown());
    }
}
