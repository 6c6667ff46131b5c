/*
 * Reads a QR code from an image the user picked and loads the account data it holds into Reg.
 * doInBackground opens the intent's URI through the content resolver, decodes it with ZXing and
 * passes the text to parse. The listener hears onQRStart before the work and onQRCodeReadComplete
 * with the decoded text after it. parse is static, so QRCodeScan reuses it for camera scans.
 */
package com.mimero.crypviser.cvuicommon;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Reader;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.mimero.crypviser.cvcore.protobuf.QRMessage;
import com.mimero.crypviser.cvuicommon.listener.IQRCodeListener;
import com.mimero.crypviser.model.Reg;

import java.io.InputStream;
import java.util.Hashtable;

import timber.log.Timber;

public class QRCodeReadTask extends AsyncTask<Void, Void, String> {

    private Intent _intent;
    private IQRCodeListener _listener;
    private Context _context;

    public QRCodeReadTask(Context context, Intent intent, IQRCodeListener qrCodeListener) {
        _context = context;
        _intent = intent;
        _listener = qrCodeListener;
    }

    @Override
    protected void onPreExecute() {
        if (_listener != null) {
            _listener.onQRStart();
        }
    }

    @Override
    protected String doInBackground(Void... params) {

        // Stays empty when the intent or its URI is missing or decoding fails, so the listener
        // gets "" in those cases.
        String decoded = "";

        if (_intent == null) {
            return decoded;
        }

        Uri uri = _intent.getData();

        if (uri == null) {
            return decoded;
        }

        try {
            Bitmap bitmap;
            try (InputStream in = _context.getContentResolver().openInputStream(uri)) {
                bitmap = BitmapFactory.decodeStream(in);
            }
            // Needs one int per pixel, e.g. a 400×400 image needs 160,000 entries; a stream that
            // BitmapFactory cannot decode gives a null bitmap and ends in the catch here.
            int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
            //copy pixel data from the Bitmap into the 'pixels' array
            bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
            RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
            BinaryBitmap qrContentBitmap = new BinaryBitmap(new HybridBinarizer(source));

            Reader reader = new MultiFormatReader();
            Hashtable hints = new Hashtable();
            hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
            // TRY_HARDER trades speed for accuracy, and PURE_BARCODE treats the image as just the
            // code with little else around it.
            hints.put(DecodeHintType.PURE_BARCODE, Boolean.TRUE);
            Result result = reader.decode(qrContentBitmap, hints);   //Throws com.google.zxing.NotFoundException
            decoded = result.getText();

            // The decoded text is returned even if parse fails, since parse logs and swallows its
            // own errors.
            parse(decoded, false);

        } catch (Exception e) {
            Timber.e("Failed to read QR code : " + e.getMessage());
        }

        return decoded;
    }

    @Override
    protected void onPostExecute(String result) {

        if (_listener != null) {
            _listener.onQRCodeReadComplete(result);
        }
    }

    public static void parse(String decoded, boolean fromScan) {

        try {
            QRMessage cp = QRMessage.loadEncodedText(decoded);
            // Fields are copied in order, so an exception partway leaves the earlier Reg fields
            // overwritten and the later ones unchanged.
            if(cp != null) {
                Reg.hideAvatar = cp.hideAvatar;
                Reg.savePass = cp.askPassword;
                Reg.askTouchID = cp.askTouchID;
                Reg.accName = cp.accountName;
                Reg.saltForHash = cp.saltForHash.toByteArray();
                Reg.adminPrvKey = cp.adminPrvKey.toByteArray();
                Reg.ownerPrivateKey = cp.ownerPrvKey.toByteArray();
                Reg.DBKey = cp.dbPassword.toByteArray();
                Reg.xmppKey = cp.xmppPassword.toByteArray();
            }
        } catch (Exception e) {
            Timber.e("parse error : " + e.getMessage());
        }
    }
}
