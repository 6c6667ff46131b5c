package com.mimero.crypviser.jobs.account;

import static com.mimero.crypviser.jobs.JobSupport.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.mimero.crypviser.R;
import com.mimero.crypviser.Utils.CryptoCore;
import com.mimero.crypviser.cvcore.xmpp.XmppConnectionManager;
import com.mimero.crypviser.jobs.JobSupport;
import com.mimero.crypviser.model.Reg;
import com.mimero.crypviser.ui.activity.RootActivity;
import com.mimero.crypviser.ui.fragments.ContactFragment;
import com.mimero.crypviser.ui.fragments.ExistingAccountLoadScanQRCodeFragment;
import com.mimero.crypviser.ui.fragments.ExistingAccountPasswordEntryFragment;
import com.mimero.crypviser.ui.fragments.LoginFragment;
import com.mimero.crypviser.ui.fragments.UserAccountFragment;

import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.Map;

/**
 * Job: log in with an account's backup QR and its password. The account is made and logged out
 * first, leaving only its saved QR image. The image is picked from the gallery; the scan button
 * opens the scanner, whose result (what the camera reads off the image) leads to the password
 * screen too. A wrong password is refused, also when the user leaves during its check; the right
 * one logs in, also at a second try after XMPP refused the first.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoginFromQrJobTest {

    @Test
    public void loginFromQr() throws Exception {
        RootActivity activity = launch();
        JobSupport.Account account = createAccount(activity);
        activationDialog(activity).getDialog().cancel();
        click(activity, R.id.tab_account);
        clickToolbarItem(waitForTop(activity, UserAccountFragment.class), R.id.action_logout);
        waitForTop(activity, LoginFragment.class);
        File qr = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), account.name + ".jpeg");

        click(activity, R.id.txtLoginExstingAccount);
        waitForTop(activity, ExistingAccountLoadScanQRCodeFragment.class);
        click(activity, R.id.btnLoadQRCode);
        allowPermissions(activity);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(qr)));
        waitForTop(activity, ExistingAccountPasswordEntryFragment.class);
        assertEquals(account.name, Reg.accName);
        // the user leaves while the password is being checked
        type(activity, R.id.edtPassword, account.password + "x");
        click(activity, R.id.btnLogin);
        activity.onBackPressed();
        waitForTop(activity, ExistingAccountLoadScanQRCodeFragment.class);
        Thread.sleep(3000);
        idle();

        click(activity, R.id.btnScanQRCode);
        allowPermissions(activity);
        Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", read(qr)).putExtra("SCAN_RESULT_FORMAT", "QR_CODE"));
        waitForTop(activity, ExistingAccountPasswordEntryFragment.class);

        EditText password = activity.findViewById(R.id.edtPassword);
        type(activity, R.id.edtPassword, account.password + "x");
        click(activity, R.id.btnLogin);
        waitFor("wrong password refused", () -> password.getError() != null);
        assertTrue(topFragment(activity) instanceof ExistingAccountPasswordEntryFragment);

        // the right password, but XMPP refuses this login (its key is wrong); the next one goes through
        byte[] xmppKey = Reg.xmppKey;
        Reg.xmppKey = CryptoCore.encAes(new byte[16], CryptoCore.makeKeyFromPass(account.password, Reg.saltForHash));
        type(activity, R.id.edtPassword, account.password);
        click(activity, R.id.btnLogin);
        waitFor("XMPP refused", () -> "err".contentEquals(String.valueOf(password.getError())));
        byte[] ownerKey = Reg.ownerPrivateKey;
        Reg.xmppKey = xmppKey;
        ((XMPPTCPConnection) XmppConnectionManager.getInstance().getmXmppConnection()).instantShutdown();
        click(activity, R.id.btnLogin);
        waitForTop(activity, ContactFragment.class);
        assertTrue(XmppConnectionManager.getInstance().isConnected());
        assertArrayEquals("the owner key decrypted twice", ownerKey, Reg.ownerPrivateKey);
    }

    /** What a camera held over the QR image reads. */
    private static String read(File image) throws Exception {
        byte[] jpeg = java.nio.file.Files.readAllBytes(image.toPath());
        Bitmap bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels))),
                Map.of(DecodeHintType.TRY_HARDER, Boolean.TRUE, DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
    }
}
