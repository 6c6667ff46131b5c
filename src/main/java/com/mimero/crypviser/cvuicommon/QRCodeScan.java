/*
 * Starts a camera scan through the ZXing IntentIntegrator and, when the activity result comes
 * back, parses the scanned text into Reg and reports it to the listener. The same instance has to
 * handle the result, since scanQRCode is what stores the listener.
 */
package com.mimero.crypviser.cvuicommon;

import android.app.Activity;
import android.content.Intent;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.mimero.crypviser.cvuicommon.listener.IQRCodeScanListener;

import timber.log.Timber;

public class QRCodeScan {
    public static final int QR_CODE_SCAN_REQUEST_CODE = 49374;
    private IQRCodeScanListener mIqrCodeScanListener;

    public void scanQRCode(Activity activity, IQRCodeScanListener iqrCodeScanListener) {
        mIqrCodeScanListener = iqrCodeScanListener;
        IntentIntegrator integrator = new IntentIntegrator(activity);
        integrator.setOrientationLocked(true);// lock the scanner orientation
        activity.startActivityForResult(integrator.createScanIntent(), QR_CODE_SCAN_REQUEST_CODE);
    }

    public void handleScanQRCodeResult(int requestCode, int resultCode, Intent data , boolean fromAppLoginActivity) {
        Timber.d("handleScanQRCodeResult" );
        String result = "";
        // A null IntentResult skips parsing, and the listener receives an empty string.
        IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (scanResult != null) {
            // getContents can be null for a cancelled scan, and that null reaches both parse and
            // the listener.
            result = scanResult.getContents();
            QRCodeReadTask.parse(result, fromAppLoginActivity);
        }
        if (mIqrCodeScanListener != null) mIqrCodeScanListener.onQRCodeScan(result);
    }
}
