/*
 * Builds a QR code holding the account's keys in the background: settings and secrets from Reg go
 * into a QRMessage protobuf, which is Base64-encoded and drawn as a black-and-white bitmap of the
 * requested size. onPostExecute passes the success flag and the bitmap to the
 * IQRCodeGenerateListener.
 */
package com.mimero.crypviser.cvuicommon;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.mimero.crypviser.Utils.CryptoCore;
import com.mimero.crypviser.cvcore.abc.ABCProtocol;
import com.mimero.crypviser.cvcore.app.CVCoreCryptViserApp;
import com.mimero.crypviser.cvcore.crypto.cryptoPreference;
import com.mimero.crypviser.cvcore.protobuf.QRMessage;
import com.mimero.crypviser.cvuicommon.listener.IQRCodeGenerateListener;
import com.mimero.crypviser.model.Reg;

import okio.ByteString;

import org.jivesoftware.smack.util.stringencoder.Base64;

import timber.log.Timber;

public class QRCodeGenerateTask extends AsyncTask<Void, Void, Boolean> {

    private Bitmap _bmpQRCode = null;
    private int _qrCodeWidth, _qrCodeHeight;
    private IQRCodeGenerateListener _listener;

    public QRCodeGenerateTask(int qrCodeWidth, int qrCodeHeight, IQRCodeGenerateListener listener) {
        _qrCodeWidth = qrCodeWidth;
        _qrCodeHeight = qrCodeHeight;
        _listener = listener;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean result = false;
        QRCodeWriter writer = new QRCodeWriter();
        try {
            // One key derived from the password and salt encrypts each secret, so the private keys
            // and the DB key never enter the QR in plain form; the admin key is Base58-decoded to
            // raw bytes first.
            byte[] xCompressedKey = CryptoCore.makeKeyFromPass(Reg.pass, Reg.saltForHash);
            byte[] encDBPassword;
            byte[] encrypt_adminPrivateKey = CryptoCore.encAes(CryptoCore.base58decoding(Reg.adminPrivateKey), xCompressedKey);
            byte[] encrypt_privateKey = CryptoCore.encAes(Reg.ownerPrivateKey, xCompressedKey);

            // A missing DB key is generated as 64 bytes from Reg.seed and kept in Reg, so later
            // runs reuse it; if Reg.seed is also null this throws and the task reports false.
            if(Reg.DBKey == null) {
                Reg.DBKey = CryptoCore.getRandom2(64, Reg.seed, Reg.seed.length);
            }

            encDBPassword = CryptoCore.encAes(Reg.DBKey, xCompressedKey);

            QRMessage cp = new QRMessage.Builder()
                    .hideAvatar(Reg.hideAvatar)
                    .askPassword(Reg.savePass)
                    .askTouchID(Reg.askTouchID)
                    .saltForHash(ByteString.of(Reg.saltForHash))
                    .adminPrvKey(ByteString.of(encrypt_adminPrivateKey))
                    .ownerPubKey(null)
                    .ownerPrvKey(ByteString.of(encrypt_privateKey))
                    .accountName(ABCProtocol.getUser(Reg.accName))
                    .dbPassword(ByteString.of(encDBPassword))
                    .xmppPassword(ByteString.of(Reg.xmppKey))
                    .build();

            String qrCodeData = Base64.encodeToString(QRMessage.ADAPTER.encode(cp));
            BitMatrix bitMatrix = writer.encode(qrCodeData, BarcodeFormat.QR_CODE, _qrCodeWidth, _qrCodeHeight);
            _bmpQRCode = Bitmap.createBitmap(_qrCodeWidth, _qrCodeHeight, Bitmap.Config.ARGB_8888);

            // Copies each matrix cell to one pixel, black for set and white for unset, e.g. a
            // 300×300 request writes 90,000 pixels.
            for (int i = 0; i < _qrCodeWidth; i++) {
                for (int j = 0; j < _qrCodeHeight; j++) {
                    _bmpQRCode.setPixel(i, j, bitMatrix.get(i, j) ? Color.BLACK : Color.WHITE);
                }
            }

            if(_bmpQRCode != null) {
                result = true;
            } else {
                result = false;
            }

            // Runs only after the bitmap is built; an exception earlier skips it and leaves result
            // false.
            cryptoPreference.getInstance(CVCoreCryptViserApp.getInstance().getApplicationContext()).setEncryptPassword();

        } catch (Exception e) {
            Timber.e(e, e.getMessage());
        }

        return result;
    }

    @Override
    protected void onPostExecute(Boolean result) {

        // After an exception the bitmap is null or only partly drawn, so the flag decides whether
        // it is usable.
        if (_listener != null) {
            _listener.onResponse(result, _bmpQRCode);
        }
    }
}
