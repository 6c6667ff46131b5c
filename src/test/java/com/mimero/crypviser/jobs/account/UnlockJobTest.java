/*
 * Creates an account that asks for its password, then relaunches to reach the password step. It
 * first submits the real password with an extra "x" and expects an error on the field and the same
 * fragment still on top. It then submits the real password and expects ContactFragment.
 */
package com.mimero.crypviser.jobs.account;

import static com.mimero.crypviser.jobs.JobSupport.*;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.mimero.crypviser.R;
import com.mimero.crypviser.jobs.JobSupport;
import com.mimero.crypviser.ui.activity.RootActivity;
import com.mimero.crypviser.ui.fragments.ContactFragment;
import com.mimero.crypviser.ui.fragments.ExistingLoginStep1Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job: unlock a stored account that asks for its password at start. A wrong password is refused
 * on the screen; the right one opens the main tabs.
 */
@RunWith(RobolectricTestRunner.class)
public class UnlockJobTest {

    @Test
    public void unlock() {
        RootActivity activity = launch();
        // The returned Account keeps the password, so both tries below are built from the value
        // actually stored.
        JobSupport.Account account = createAccount(activity, true);
        activationDialog(activity).getDialog().cancel();

        activity = relaunch();
        waitForTop(activity, ExistingLoginStep1Fragment.class);
        // The field is looked up once, so its error can be read after the failed start.
        EditText password = activity.findViewById(R.id.edtPassword);
        type(activity, R.id.edtPassword, account.password + "x");
        click(activity, R.id.btnStart);
        assertNotNull(password.getError());
        // The refused try must not move on, so the password step has to remain the top fragment.
        assertTrue(topFragment(activity) instanceof ExistingLoginStep1Fragment);

        type(activity, R.id.edtPassword, account.password);
        click(activity, R.id.btnStart);
        waitForTop(activity, ContactFragment.class);
    }
}
