/*
 * Opens the account tab of a new account and checks that the support row starts a view of the
 * support address from the string resources.
 */
package com.mimero.crypviser.jobs.settings;

import static com.mimero.crypviser.jobs.JobSupport.*;
import static org.junit.Assert.assertEquals;

import com.mimero.crypviser.R;
import com.mimero.crypviser.ui.activity.RootActivity;
import com.mimero.crypviser.ui.fragments.UserAccountFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job: the support link of the account page opens the support site in the browser. */
@RunWith(RobolectricTestRunner.class)
public class SupportJobTest {

    @Test
    public void supportOpensTheSupportSite() {
        RootActivity activity = launch();
        createAccount(activity);
        click(activity, R.id.tab_account);
        waitForTop(activity, UserAccountFragment.class);
        // Only the data string of the intent that opens() returns for the click is compared with
        // support_url.
        assertEquals(activity.getString(R.string.support_url), AboutJobTest.opens(activity, R.id.mTvSupport).getDataString());
    }
}
