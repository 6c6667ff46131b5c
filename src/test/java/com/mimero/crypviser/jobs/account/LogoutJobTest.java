/*
 * Drives logout end to end: it creates an account, cancels the activation dialog, opens the
 * account tab and taps the toolbar's logout. It then checks three things: the XMPP connection, the
 * save_login preference and Reg.accName. Finally it relaunches to see that the login screen comes
 * back.
 */
package com.mimero.crypviser.jobs.account;

import static com.mimero.crypviser.jobs.JobSupport.*;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.mimero.crypviser.R;
import com.mimero.crypviser.cvcore.crypto.cryptoPreference;
import com.mimero.crypviser.cvcore.xmpp.XmppConnectionManager;
import com.mimero.crypviser.model.Reg;
import com.mimero.crypviser.ui.activity.RootActivity;
import com.mimero.crypviser.ui.fragments.LoginFragment;
import com.mimero.crypviser.ui.fragments.UserAccountFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job: log out from the account page. The XMPP session ends, the stored login is gone, and the
 * landing screen shows, also on the next start.
 */
@RunWith(RobolectricTestRunner.class)
public class LogoutJobTest {

    @Test
    public void logout() {
        RootActivity activity = launch();
        createAccount(activity);
        activationDialog(activity).getDialog().cancel();
        click(activity, R.id.tab_account);
        UserAccountFragment page = waitForTop(activity, UserAccountFragment.class);

        clickToolbarItem(page, R.id.action_logout);
        waitForTop(activity, LoginFragment.class);
        assertFalse(XmppConnectionManager.getInstance().isConnected());
        // The false default lets a missing key pass too, so the check is only that no true value
        // is left stored.
        assertFalse(cryptoPreference.getInstance(activity).getBoolPref("save_login", false));
        assertNull(Reg.accName);

        // A relaunch that lands on LoginFragment again shows that logout held across a new start,
        // not just on the current screen.
        activity = relaunch();
        waitForTop(activity, LoginFragment.class);
    }
}
