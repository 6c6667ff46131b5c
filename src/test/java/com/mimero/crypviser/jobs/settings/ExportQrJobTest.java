/*
 * Opens the export-QR screen from the account page, reads the shown QR bitmap back with ZXing, and
 * checks it decodes to a QRMessage for the created account. It then taps save and expects a
 * non-empty JPEG named after the account in the public pictures folder, with the account page back
 * on top. Any such file is deleted first, so one left from an earlier run cannot pass the check.
 */
package com.mimero.crypviser.jobs.settings;

import static com.mimero.crypviser.jobs.JobSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.mimero.crypviser.R;
import com.mimero.crypviser.cvcore.protobuf.QRMessage;
import com.mimero.crypviser.ui.activity.RootActivity;
import com.mimero.crypviser.ui.fragments.UserAccountFragment;
import com.mimero.crypviser.ui.settings.ExportQRCodeFragment;

import org.jivesoftware.smack.util.stringencoder.Base64;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * Job: export the account QR (backup) from the account page: the code shows the account, "save"
 * writes it to the pictures folder and closes the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ExportQrJobTest {

    @Test
    public void exportedQrHoldsTheAccountAndIsSaved() throws Exception {
        RootActivity activity = launch();
        Account account = createAccount(activity);
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), account.name + ".jpeg");
        saved.delete();
        click(activity, R.id.tab_account);
        waitForTop(activity, UserAccountFragment.class);
        click(activity, R.id.mTvQRCode);

        waitFor("the QR screen", () -> activity.getSupportFragmentManager().findFragmentById(R.id.settingsContainer) instanceof ExportQRCodeFragment);
        View screen = activity.getSupportFragmentManager().findFragmentById(R.id.settingsContainer).getView();
        // The save button turning enabled is taken as the sign that the code has been drawn.
        waitFor("the QR", () -> screen.findViewById(R.id.btnQRSave).isEnabled());
        Bitmap qr = ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.imgQRCode)).getDrawable()).getBitmap();
        // getPixels fills the array row by row with ARGB ints, using the width as the stride, so a
        // 300x300 code needs 90000 entries.
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        // HybridBinarizer turns luminance into black and white; decode throws when no QR is found,
        // which fails the test.
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
        // The QR text is Base64 of the protobuf-encoded QRMessage.
        QRMessage message = QRMessage.ADAPTER.decode(Base64.decode(text));
        assertEquals(account.name, message.accountName);

        click(screen.findViewById(R.id.btnQRSave));
        // length() is 0 for a missing file, so this catches both no file and an empty one; it is
        // checked right after the click, without waiting.
        assertTrue("not saved: " + saved, saved.length() > 0);
        waitForTop(activity, UserAccountFragment.class);
    }
}
