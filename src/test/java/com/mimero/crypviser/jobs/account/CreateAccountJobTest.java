/*
 * Runs the sign-up flow through the screens in one fixed order, with each step relying on the
 * state left by the one before. It first checks the password strength text and that Next stays
 * disabled for names the screen rejects. It then registers a name on the blockchain directly,
 * outside the app, so the screen has to refuse that name. Last, it signs up with a fresh name and
 * checks the stored name, the XMPP connection, the saved QR image, the login preference and the
 * trial offer.
 */
package com.mimero.crypviser.jobs.account;

import static com.mimero.crypviser.jobs.JobSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.mimero.crypviser.R;
import com.mimero.crypviser.cvcore.blockchain.BlockchainClient;
import com.mimero.crypviser.cvcore.crypto.cryptoPreference;
import com.mimero.crypviser.cvcore.xmpp.XmppConnectionManager;
import com.mimero.crypviser.jobs.JobSupport;
import com.mimero.crypviser.model.Reg;
import com.mimero.crypviser.ui.activity.RootActivity;
import com.mimero.crypviser.ui.fragments.CreateAccountStepAccountFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * Job: create a new account. Landing screen, name and password as the screen checks them, a name
 * that another user already holds on the blockchain is refused, XMPP registration, backup QR
 * shown and saved, login, main tabs with the trial offer.
 */
@RunWith(RobolectricTestRunner.class)
public class CreateAccountJobTest {

    @Test
    public void createAccount() {
        RootActivity activity = launch();
        click(activity, R.id.btnCreateAccount);
        waitForTop(activity, CreateAccountStepAccountFragment.class);
        View next = activity.findViewById(R.id.bt_next_step);
        TextView strength = activity.findViewById(R.id.tv_create_acc4_pass_indicator);

        type(activity, R.id.createPassword, "abc");
        assertEquals(activity.getString(R.string.password_puny), strength.getText().toString());
        type(activity, R.id.createPassword, "Quiet-river-falls-at-9!");
        assertEquals(activity.getString(R.string.password_tough), strength.getText().toString());
        type(activity, R.id.confirmPassword, "Quiet-river-falls-at-9!");
        // only one digit, then too few letters: Next stays off
        type(activity, R.id.accountName, "alicee1");
        assertFalse(next.isEnabled());
        type(activity, R.id.accountName, "bob12");
        assertFalse(next.isEnabled());

        // another user holds this name already
        String taken = uniqueName();
        String adminKey = BlockchainClient.getInstance().getSuggestedBrainKey().accountBrainKeys.getPublicKey();
        // The admin key only supplies a public key for the direct registration; the reply must
        // hold "result", or the name was never taken and the refusal check below would prove
        // nothing.
        assertTrue(blockchainRpc("cv_register_account", "[\"" + taken + "\",\"" + adminKey + "\"]").contains("result"));
        type(activity, R.id.accountName, taken);
        click(next);
        // After Next, a dialog has to be confirmed before the name check goes on.
        clickInDialog(R.id.btnAlertOk);
        View busy = activity.findViewById(R.id.accNameBusy);
        waitFor("name refused", busy::isShown);
        assertFalse(next.isEnabled());
        // The refusal keeps the user on the account step: no later step has been pushed.
        assertTrue(topFragment(activity) instanceof CreateAccountStepAccountFragment);

        // A second call to uniqueName gives a name that no one holds yet.
        JobSupport.Account account = signUp(activity, uniqueName(), false);
        assertEquals(account.name, Reg.accName);
        assertTrue(XmppConnectionManager.getInstance().isConnected());
        // File.length is 0 for a missing file, so this one check covers both that the QR image
        // exists and that it is not empty.
        assertTrue(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), account.name + ".jpeg").length() > 0);
        assertTrue(cryptoPreference.getInstance(activity).getBoolPref("save_login", false));
        // The trial offer appears some time after login, so the test waits for it rather than
        // asserting at once.
        waitFor("trial offer", () -> activationDialog(activity) != null);
    }
}
