/*
 * Switches on the start-up password toggle in account settings and relaunches the app. The
 * relaunch must land on ExistingLoginStep1Fragment showing the created account's name. The toggle
 * is first asserted off, so the single click is known to switch it on.
 */
package com.mimero.crypviser.jobs.settings;

import static com.mimero.crypviser.jobs.JobSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.TextView;
import android.widget.ToggleButton;

import com.mimero.crypviser.R;
import com.mimero.crypviser.ui.activity.RootActivity;
import com.mimero.crypviser.ui.fragments.ExistingLoginStep1Fragment;
import com.mimero.crypviser.ui.fragments.UserAccountFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job: account settings, "ask for the password at start": switched on, the next start shows the
 * password screen (what it then accepts: account/UnlockJobTest).
 */
@RunWith(RobolectricTestRunner.class)
public class AskPasswordJobTest {

    @Test
    public void passwordAskedAtNextStart() {
        RootActivity activity = launch();
        Account account = createAccount(activity);
        click(activity, R.id.tab_account);
        waitForTop(activity, UserAccountFragment.class);
        click(activity, R.id.mTvUserSetting);
        click(activity, R.id.mTvAccountSettings);
        ToggleButton ask = activity.findViewById(R.id.mTogglePassword);
        assertFalse(ask.isChecked());
        click(ask);

        // relaunch gives a new activity; the variable is reassigned so the checks below look at it
        // and not the old one.
        activity = relaunch();
        waitForTop(activity, ExistingLoginStep1Fragment.class);
        assertEquals(account.name, ((TextView) activity.findViewById(R.id.userAccName)).getText().toString());
    }
}
