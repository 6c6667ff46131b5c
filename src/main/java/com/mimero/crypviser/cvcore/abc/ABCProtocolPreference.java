/*
 * Keeps per-contact protocol data in the private "SP_Android" shared preferences, encrypting each
 * value before it is stored and decrypting it on read. The context is stored under the bare
 * contact name, and two temporary session values under that name with the suffixes "_t1" and
 * "_t2". encAbc and decAbc build the IV and key from Reg.saltForHash and Reg.pass on every call,
 * with nothing cached. The single instance is bound to the Context of the first getInstance call.
 */
package com.mimero.crypviser.cvcore.abc;

import android.content.Context;
import android.content.SharedPreferences;

import com.mimero.crypviser.Utils.CryptoCore;
import com.mimero.crypviser.Utils.Utils;
import com.mimero.crypviser.cvcore.crypto.crypto;
import com.mimero.crypviser.logger.DeployGateLogger;
import com.mimero.crypviser.model.Reg;

import okio.ByteString;

import timber.log.Timber;

public class ABCProtocolPreference {

    private static ABCProtocolPreference abcProtocolPreference;

    private SharedPreferences sharedPreferences;

    public static ABCProtocolPreference getInstance(Context context) {
        if (abcProtocolPreference == null) {
            abcProtocolPreference = new ABCProtocolPreference(context);
        }
        return abcProtocolPreference;
    }

    private ABCProtocolPreference(Context context) {
        sharedPreferences = context.getSharedPreferences("SP_Android", Context.MODE_PRIVATE);
    }

    public void saveAbcContext(String contactName, byte[] abcContext) {
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                // Context entries share one file with the temporary-session entries, so a bare
                // contact name must not equal another contact's name plus "_t1" or "_t2".
                editor.putString(contactName, encAbc(abcContext));
                if (editor.commit()) {
                    Timber.i("ABCProtocolPreference : AbcContext saved : " + contactName);
                }
            }
        }
    }

    public byte[] getAbcContext(String contactName) {
        String res = null;
        if (sharedPreferences != null) {
            res = sharedPreferences.getString(contactName, null);
            // Only a value that passes Utils.isString is decrypted; otherwise null is returned.
            if (Utils.isString(res)) {
                return decAbc(res);
            }
        }
        return null;
    }

    /**
     * Checks only that a stored string passes Utils.isString, without decoding or decrypting it.
     */
    public boolean isAbcContext(String contactName) {
        if (sharedPreferences != null) {
            String res = sharedPreferences.getString(contactName, null);
            return Utils.isString(res);
        }
        return false;
    }

    public void removeAbcContext(String contactName) {
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.remove(contactName);
                if (editor.commit()) {
                    DeployGateLogger.getInstance().i("ABCProtocolPreference : AbcContext removed : " + contactName);
                }
            }
        }
    }

    // AES-CBC with the first 16 bytes of the hash salt as IV, encoded as base64
    private String encAbc(byte[] abcContext) {
        final byte[] IV = new byte[16];
        // Throws IndexOutOfBoundsException if Reg.saltForHash is shorter than 16 bytes. The IV
        // depends only on the salt, so every value written while the salt is unchanged gets the
        // same IV.
        System.arraycopy(Reg.saltForHash, 0, IV, 0, IV.length);
        // The ciphertext from encAesCbc is wrapped in an okio ByteString only to produce its
        // base64 text for storage as a string.
        return ByteString.of(crypto.encAesCbc(abcContext, IV, CryptoCore.makeKeyFromPass(Reg.pass, Reg.saltForHash))).base64();
    }

    private byte[] decAbc(String abcContext) {
        final byte[] IV = new byte[16];
        System.arraycopy(Reg.saltForHash, 0, IV, 0, IV.length);
        ByteString byteString = ByteString.decodeBase64(abcContext);
        // decodeBase64 returns null for text that is not valid base64; in that case decAbc returns
        // null without decrypting.
        if (byteString != null) {
            return crypto.decAesCbc(byteString.toByteArray(), IV, CryptoCore.makeKeyFromPass(Reg.pass, Reg.saltForHash));
        }
        return null;
    }

    public void saveTempSessionPub(String contactName, byte[] abcContext) {
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                String key = encAbc(abcContext);
                // The "_t1" suffix holds the public part; getTempSessionPub and removeTempSession
                // use the same suffix.
                editor.putString(contactName + "_t1", key);
                if (editor.commit()) {
                    DeployGateLogger.getInstance().i("ABCProtocolPreference : temp public DH saved : " + contactName);
                }
            }
        }
    }

    public void saveTempSessionPrv(String contactName, byte[] abcContext) {
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                // Stored under the "_t2" suffix, which getTempSessionPrv reads back and decrypts
                // with the same key and IV.
                editor.putString(contactName + "_t2", encAbc(abcContext));
                if (editor.commit()) {
                    DeployGateLogger.getInstance().i("ABCProtocolPreference : temp private DH saved : " + contactName);
                }
            }
        }
    }

    public byte[] getTempSessionPub(String contactName) {
        String res = null;
        if (sharedPreferences != null) {
            res = sharedPreferences.getString(contactName + "_t1", null);
            if (Utils.isString(res)) {
                return decAbc(res);
            }
        }
        return null;
    }

    public byte[] getTempSessionPrv(String contactName) {
        String res = null;
        if (sharedPreferences != null) {
            res = sharedPreferences.getString(contactName + "_t2", null);
            if (Utils.isString(res)) {
                return decAbc(res);
            }
        }
        return null;
    }

    public void removeTempSession(String contactName) {
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                // The two entries are removed by separate commits on one editor, and each is
                // logged only when its own commit succeeds. If the first commit fails, the second
                // removal is still tried.
                editor.remove(contactName + "_t1");
                if (editor.commit()) {
                    DeployGateLogger.getInstance().i("ABCProtocolPreference : temp session removed [1]: " + contactName);
                }

                editor.remove(contactName + "_t2");
                if (editor.commit()) {
                    DeployGateLogger.getInstance().i("ABCProtocolPreference : temp session removed [2]: " + contactName);
                }
            }
        }
    }

}
