/*
 * Stores app settings in a private SharedPreferences file as AES-CBC encrypted hex strings, and
 * keeps a second, plain file that holds legacy values and unencrypted entries. Each typed setter
 * turns its value into bytes (decimal or true/false text, or Gson JSON for contacts), runs them
 * through encrypt and commits the hex; getters reverse the steps and return the caller's default
 * on any miss. The key comes from the static Reg.pass and Reg.saltForHash, which must be set
 * before encrypted access, or writes are dropped and reads give defaults. Most getters that find
 * no encrypted entry look in the plain file and copy a found value into the encrypted one. The
 * account password uses a key built from the salt alone, so getEncryptPassword can recover it
 * before Reg.pass is known.
 */
package com.mimero.crypviser.cvcore.crypto;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.mimero.crypviser.Utils.CryptoCore;
import com.mimero.crypviser.Utils.Utils;
import com.mimero.crypviser.cvcore.app.CVCoreCryptViserApp;
import com.mimero.crypviser.cvcore.keystore.CVKeyStore;
import com.mimero.crypviser.database.model.Contact;
import com.mimero.crypviser.model.Reg;

import okio.ByteString;

import timber.log.Timber;

/**
 * Process-wide singleton reached through getInstance; the static encrypt and decrypt work without
 * an instance, but every typed getter and setter goes through the instance's two preference files.
 */
public class cryptoPreference {
    /**
     * Key names for entries; which file a key lands in depends on the method used (encrypted
     * setters or the NoCrypt pair), not on the constant.
     */
    public static final String ASK_PASSWORD = "ask_password";
    public static final String SAVE_LOGIN = "save_login";
    public static final String AVATAR_URL = "avatar_url";
    public static final String AVATAR_PATH = "avatar_path";
    public static final String ASK_TOUCH_ID = "ask_touch_id";
    public static final String HIDE_AVATAR = "hide_avatar";
    public static final String ACTIVE_PLAN_ID = "active_plan_Id";
    public static final String ACCOUNT_NAME = "user_account_name";
    public static final String ACCOUNT_PASSWORD = "user_account_password";
    public static final String SUBS_TOKEN = "subs_token";
    public static final String FIRST_BALANCE_CHECK = "first_balance_check";
    public static final String CLEAR_CACHE_NEEDED = "clear_cache_needed";
    public static final String SERVER_IP_PORT = "server_ip_port";
    public static final String ALLOW_TAKE_SCREENSHOTS = "allow_take_screenshots";
    public static final String PLAN_ID = "planId";
    public static final String DATE_KEY_EXPIRATION = "date_key_expiration";
    public static final String BLOCKCHAIN_TIME = "blockchain_time";
    public static final String WALLET_BALANCE = "wallet_balance";
    public static final String GET_ACTIVATION_PAYSUM = "get_activation";
    public static final String GET_ACTIVATION_SUCCESS = "get_activation_success";
    public static final String REQUEST_INPROGRESS = "request_inprogress";
    public static final String RECHARGE_VIA_CVT = "recharge_viaCVT";
    public static final String RECHARGE_VIA_IAP = "recharge_viaIAP";
    public static final String COUNT_REQUEST_HISTORY = "count_request_history";
    public static final String RENEW_TIME_IAP = "renew_time_iap";

    public static final String GLOBAL_ID = "global_id";
    public static final String SIP_IP_PORT = "sip_ip_port";
    public static final String SIP_PASSWORD = "sip_password";
    public static final String SIP_DELTAX = "sip_deltax";
    public static final String SIP_DELTAY = "sip_deltay";
    public static final String FCM_TOKEN = "fcm_token";
    /**
     * ACCOUNT_PASSWORD is the fixed key for setEncryptPassword and getEncryptPassword, and
     * SALT_FOR_HASH is the alias getEncryptPassword reads from CVKeyStore.
     */
    public static final String OWNER_PRV_KEY = "owner_prv_key";
    public static final String ADMIN_PRV_KEY = "admin_prv_key";
    public static final String ADMIN_PUB_KEY = "admin_pub_key";
    public static final String XMPP_KEY = "xmpp_key";
    public static final String DB_KEY = "db_key";
    public static final String SALT_FOR_HASH = "salt_for_hash";
    /**
     * Shared instance, created lazily by getInstance and never replaced afterwards.
     */
    private static cryptoPreference crPreference;
    /**
     * Plain file: source of legacy values for the migrating getters and storage for the NoCrypt
     * methods.
     */
    private SharedPreferences sharedPreferences;
    /**
     * Encrypted file: every value is a hex string produced by encrypt, or by setEncryptPassword
     * for ACCOUNT_PASSWORD.
     */
    private SharedPreferences sharedPreferencesEnc;

    private cryptoPreference(Context context) {
        if (sharedPreferences == null) {
            sharedPreferences = context.getSharedPreferences("CV_Android", Context.MODE_PRIVATE);
        }
        if (sharedPreferencesEnc == null) {
            sharedPreferencesEnc = context.getSharedPreferences("CV_Encrypted_Android", Context.MODE_PRIVATE);
        }
    }

    /**
     * Turns raw bytes into lowercase hex ciphertext, or null when the salt or password is unset,
     * the input is null or a crypto step fails. The key is rebuilt from Reg.pass on each call, so
     * entries written under one password or salt cannot be read with another.
     */
    public static String encrypt(byte[] b) {
        if (Reg.saltForHash == null || !Utils.isString(Reg.pass)) {
            Timber.i("cryptoPreference : encrypt : saltForHash or pass : null");
            return null;
        }
        Timber.i("cryptoPreference : encrypt : ++");
        if (b == null) {
            Timber.e("cryptoPreference : encrypt : bytes set : null");
            return null;
        }
        // The first 16 bytes of the salt serve as the IV
        byte[] saltOffset = new byte[16];
        // Reg.saltForHash must hold at least 16 bytes; a shorter array makes arraycopy throw
        // ArrayIndexOutOfBoundsException, which is not caught here.
        System.arraycopy(Reg.saltForHash, 0, saltOffset, 0, 16);
        byte[] passHash = CryptoCore.makeKeyFromPass(Reg.pass, Reg.saltForHash);
        if (passHash == null) {
            Timber.e("cryptoPreference : encrypt : passHash : null");
            return null;

        }
        byte[] b1 = crypto.encAesCbc(b, saltOffset, passHash);

        if (b1 != null) {
            // Each ciphertext byte becomes two hex characters, e.g. byte 0x0F gives "0f", so 32
            // ciphertext bytes are stored as a 64-character string.
            return ByteString.of(b1).hex();
        }
        Timber.e("cryptoPreference : encrypt : encAes : null");
        return null;
    }

    /**
     * Inverse of encrypt: hex text in, plaintext bytes out, or null on unset salt or password,
     * empty input or a failed decryption; getters treat null as a reason to keep their default.
     */
    public static byte[] decrypt(String s) {
        if (Reg.saltForHash == null || !Utils.isString(Reg.pass)) {
            Timber.i("cryptoPreference : decrypt : saltForHash or pass : null");
            return null;
        }
        Timber.i("cryptoPreference : decrypt : ++");
        if (!Utils.isString(s)) {
            Timber.e("cryptoPreference : decrypt : set encrypt text : null");
            return null;
        }
        // decodeHex throws IllegalArgumentException on odd-length or non-hex text; nothing here
        // catches it, so it reaches whichever getter called decrypt.
        byte[] encryptedPref = ByteString.decodeHex(s).toByteArray();

        // IV and key must be derived exactly as in encrypt, or stored entries will not decrypt.
        byte[] saltOffset = new byte[16];
        System.arraycopy(Reg.saltForHash, 0, saltOffset, 0, 16);
        byte[] passHash = CryptoCore.makeKeyFromPass(Reg.pass, Reg.saltForHash);
        if (passHash == null) {
            Timber.e("cryptoPreference : decrypt : passHash : null");
            return null;

        }
        byte[] decrypted = crypto.decAesCbc(encryptedPref, saltOffset, passHash);
        if (decrypted != null) {
            return decrypted;
        }
        Timber.e("cryptoPreference : decrypt : decAes : null");
        return null;
    }

    /**
     * Only the Context given on the first call opens the files; later calls return the same
     * instance and ignore their argument. Creation is not synchronized.
     */
    public static cryptoPreference getInstance(Context context) {
        if (crPreference == null) {
            crPreference = new cryptoPreference(context);
        }
        return crPreference;
    }

    /**
     * Empties only the encrypted file. Plain entries survive, so after clear a getter with a
     * fallback, e.g. getIntPref on a key still present in the plain file, reads that value and
     * writes it back into the encrypted file.
     */
    public void clear() {
        if (sharedPreferencesEnc != null) {
            SharedPreferences.Editor editor = sharedPreferencesEnc.edit();
            if (editor != null) {
                editor.clear();
                // commit writes synchronously and returns false on failure; the result is only
                // logged, callers are never told.
                boolean res = editor.commit();
                if (res) {
                    Timber.i("cryptoPreference : editor : clear success");
                } else {
                    Timber.e("cryptoPreference : editor : clear failure");
                }
            }
        }
    }

    /**
     * Stores the text "true" or "false" encrypted; on encryption failure nothing is written and
     * any earlier value stays.
     */
    public void setBoolPref(String key, boolean value) {
        if (sharedPreferencesEnc != null) {
            SharedPreferences.Editor editor = sharedPreferencesEnc.edit();
            if (editor != null) {
                String enc = encrypt(String.valueOf(value).getBytes());
                if (enc == null) {
                    Timber.e("setBoolPref failed as encrypt returned null for : " + key);
                    return;
                }
                editor.putString(key, enc);
                boolean res = editor.commit();
                if (res) {
                    Timber.i("cryptoPreference : editor : setBoolPref success");
                } else {
                    Timber.e("cryptoPreference : editor : setBoolPref failure");
                }
            }
        }
    }

    /**
     * Looks up the encrypted entry first; only when it is absent or empty does it consult the
     * plain file. A present entry that fails to decrypt returns defValue without any fallback.
     */
    public boolean getBoolPref(String key, boolean defValue) {
        boolean result = defValue;
        if (sharedPreferencesEnc != null) {
            String boolString = sharedPreferencesEnc.getString(key, null);
            if (Utils.isString(boolString)) {
                byte[] decryptedPref = decrypt(boolString);
                if (decryptedPref != null) {
                    // parseBoolean yields true only for "true" in any case, so decrypted text of
                    // any other form reads as false, not as defValue.
                    result = Boolean.parseBoolean(new String(decryptedPref));
                }
            } else {
                if (sharedPreferences != null) {
                    Timber.i("getBoolPref : searching for older Non encrypted pref " + key);
                    // Legacy booleans were stored with putBoolean, hence getBoolean; because
                    // getBoolean returns defValue for a missing key, contains is needed to tell a
                    // real legacy value from absence.
                    boolString = String.valueOf(sharedPreferences.getBoolean(key, defValue));
                    if (sharedPreferences.contains(key)) {
                        result = Boolean.parseBoolean(boolString);
                        // Migrates the legacy value into the encrypted file; the plain entry is
                        // left as is, and the next call finds the encrypted copy instead.
                        setBoolPref(key, result);
                        Timber.i("cryptoPreference : encrypt : result " + boolString);
                    }
                }
            }

        }
        return result;
    }

    /**
     * Serializes the contact to JSON with Gson and stores it encrypted; a null contact is written
     * as the text "null", which getContactPref turns back into null.
     */
    public void setContactPref(String key, Contact contact) {
        if (sharedPreferencesEnc != null) {
            Gson gson = new Gson();
            String strObject = gson.toJson(contact);
            SharedPreferences.Editor editor = sharedPreferencesEnc.edit();
            if (editor != null) {
                String encText = encrypt(strObject.getBytes());
                Timber.i("cryptoPreference : encrypt : setContactPref " + encText);

                // On encryption failure it returns without writing or logging an error, so an
                // earlier stored contact remains.
                if (encText == null) {
                    return;
                }
                editor.putString(key, encText);
                boolean res = editor.commit();
                if (res) {
                    Timber.i("cryptoPreference : editor : setContactPref success");
                } else {
                    Timber.e("cryptoPreference : editor : setContactPref failure");
                }
            }
        }
    }

    /**
     * Returns null when the key is missing or decryption fails; unlike most getters it has no
     * plain-file fallback. Gson can throw if the decrypted text is not valid JSON for Contact.
     */
    public Contact getContactPref(String key) {
        Contact obj = null;
        if (sharedPreferencesEnc != null) {
            Gson gson = new Gson();
            String prefText = sharedPreferencesEnc.getString(key, null);

            if (Utils.isString(prefText)) {
                Timber.i("sharedPreferencesEnc getContactPref");
                byte[] decryptedPref = decrypt(prefText);
                if (decryptedPref != null) {
                    obj = gson.fromJson(new String(decryptedPref), Contact.class);
                }
            }
        }
        return obj;
    }

    /**
     * A value that Utils.isString rejects (such as null) is not written, so the old value stays;
     * removePref is the method that deletes a key.
     */
    public void setStringPref(String key, String value) {
        if (sharedPreferencesEnc != null) {

            SharedPreferences.Editor editor = sharedPreferencesEnc.edit();
            if (editor != null) {
                if (Utils.isString(value)) {
                    String enc = encrypt(value.getBytes());
                    if (enc == null) {
                        Timber.e("setStringPref failed as encrypt returned null for : " + key);
                        return;
                    }
                    editor.putString(key, enc);
                    boolean res = editor.commit();
                    if (res) {
                        Timber.i("cryptoPreference : editor : setStringPref success");
                    } else {
                        Timber.e("cryptoPreference : editor : setStringPref failure");
                    }
                }
            }
        }
    }

    public String getStringPref(String key, String defValue) {
        String result = defValue;
        if (sharedPreferencesEnc != null) {
            // Reads with an empty default; missing and empty entries both go to the plain-file
            // branch.
            String prefText = sharedPreferencesEnc.getString(key, "");
            if (Utils.isString(prefText)) {
                byte[] decryptedPref = decrypt(prefText);
                if (decryptedPref != null) {
                    result = new String(decryptedPref);
                }
            } else {
                if (sharedPreferences != null) {
                    Timber.i("getStringPref : searching for older Non encrypted pref " + key);
                    // A legacy plain string is returned as is and copied encrypted, so later reads
                    // take the first branch.
                    prefText = sharedPreferences.getString(key, null);
                    if (Utils.isString(prefText)) {
                        result = prefText;
                        setStringPref(key, prefText);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Stores the float's decimal text, e.g. 1.5f is stored as "1.5" before encryption.
     */
    public void setFloatPref(String key, float value) {
        if (sharedPreferencesEnc != null) {
            SharedPreferences.Editor editor = sharedPreferencesEnc.edit();
            if (editor != null) {
                String enc = encrypt(String.valueOf(value).getBytes());
                if (enc == null) {
                    Timber.e("setFloatPref failed as encrypt returned null for : " + key);
                    return;
                }
                editor.putString(key, enc);
                boolean res = editor.commit();
                if (res) {
                    Timber.i("cryptoPreference : editor : setFloatPref success");
                } else {
                    Timber.e("cryptoPreference : editor : setFloatPref failure");
                }
            }
        }
    }

    public float getFloatPref(String key, float value) {
        float result = value;
        if (sharedPreferencesEnc != null) {
            String prefText = sharedPreferencesEnc.getString(key, null);
            if (Utils.isString(prefText)) {
                byte[] decryptedPref = decrypt(prefText);
                if (decryptedPref != null) {
                    // parseFloat throws NumberFormatException for non-numeric text; the exception
                    // is not caught and reaches the caller.
                    result = Float.parseFloat(new String(decryptedPref));
                }
            } else {
                if (sharedPreferences != null) {
                    Timber.i("getFloatPref : searching for older Non encrypted pref " + key);
                    // The legacy value is read with getString, so it must have been stored as a
                    // String; a non-String entry under this key makes getString throw
                    // ClassCastException.
                    prefText = sharedPreferences.getString(key, null);
                    if (Utils.isString(prefText)) {
                        result = Float.parseFloat(prefText);
                        setFloatPref(key, result);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Stores the decimal text, e.g. -42 becomes "-42".
     */
    public void setIntPref(String key, int value) {
        if (sharedPreferencesEnc != null) {
            SharedPreferences.Editor editor = sharedPreferencesEnc.edit();
            if (editor != null) {
                String enc = encrypt(String.valueOf(value).getBytes());
                if (enc == null) {
                    Timber.e("setIntPref failed as encrypt returned null for : " + key);
                    return;
                }
                editor.putString(key, enc);
                boolean res = editor.commit();
                if (res) {
                    Timber.i("cryptoPreference : editor : setIntPref success");
                } else {
                    Timber.e("cryptoPreference : editor : setIntPref failure");
                }
            }
        }
    }

    public int getIntPref(String key, int value) {
        int result = value;
        if (sharedPreferencesEnc != null) {
            String prefText = sharedPreferencesEnc.getString(key, null);
            if (Utils.isString(prefText)) {
                byte[] decryptedPref = decrypt(prefText);
                if (decryptedPref != null) {
                    // parseInt throws NumberFormatException for text outside the int range, such
                    // as "3000000000", or any non-numeric text.
                    result = Integer.parseInt(new String(decryptedPref));
                }
            } else {
                if (sharedPreferences != null) {
                    Timber.i("getIntPref : searching for older Non encrypted pref " + key);
                    prefText = sharedPreferences.getString(key, null);
                    if (Utils.isString(prefText)) {
                        // Same migration as getFloatPref: the legacy value must be a String
                        // holding decimal text, and it is rewritten encrypted through setIntPref.
                        result = Integer.parseInt(prefText);
                        setIntPref(key, result);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Same format as setIntPref with a long, e.g. 1700 is stored as "1700".
     */
    public void setLongPref(String key, long value) {
        if (sharedPreferencesEnc != null) {
            SharedPreferences.Editor editor = sharedPreferencesEnc.edit();
            if (editor != null) {
                String enc = encrypt(String.valueOf(value).getBytes());
                if (enc == null) {
                    Timber.e("setLongPref failed as encrypt returned null for : " + key);
                    return;
                }
                editor.putString(key, enc);
                boolean res = editor.commit();
                if (res) {
                    Timber.i("cryptoPreference : editor : setLongPref success");
                } else {
                    Timber.e("cryptoPreference : editor : setLongPref failure");
                }
            }
        }
    }

    /**
     * Reads only the encrypted file: a missing key, an unset salt or password, or a failed
     * decryption all return the given default, with no lookup in the plain file.
     */
    public long getLongPref(String key, long value) {
        long result = value;
        if (sharedPreferencesEnc != null) {
            String prefText = sharedPreferencesEnc.getString(key, null);
            if (Utils.isString(prefText)) {
                byte[] decryptedPref = decrypt(prefText);
                if (decryptedPref != null) {
                    result = Long.valueOf(new String(decryptedPref));
                }
            }
        }
        return result;
    }

    /**
     * Deletes the key only from the encrypted file; a plain entry under the same key survives and
     * a getter with a fallback can migrate it back.
     */
    public void removePref(String key) {
        if (sharedPreferencesEnc != null) {
            SharedPreferences.Editor editor = sharedPreferencesEnc.edit();
            if (editor != null) {
                editor.remove(key);
                boolean res = editor.commit();
                if (res) {
                    Timber.i("cryptoPreference : editor : removePref success");
                } else {
                    Timber.e("cryptoPreference : editor : removePref failure");
                }
            }
        }
    }

    /**
     * Encrypts the bytes as given; a null array makes encrypt return null, so nothing is written.
     */
    public void setBytesPref(String key, byte[] value) {
        if (sharedPreferencesEnc != null) {
            SharedPreferences.Editor editor = sharedPreferencesEnc.edit();
            if (editor != null) {
                String enc = encrypt(value);
                if (enc == null) {
                    Timber.e("setBytesPref failed as encrypt returned null for : " + key);
                    return;
                }
                editor.putString(key, enc);
                boolean res = editor.commit();
                if (res) {
                    Timber.i("cryptoPreference : editor : setBytesPref success");
                } else {
                    Timber.e("cryptoPreference : editor : setBytesPref failure");
                }
            }
        }
    }

    public byte[] getBytesPref(String keyString, byte[] defValue) {
        // When nothing is found, the caller's own defValue array is returned, not a copy.
        byte[] result = defValue;
        if (sharedPreferencesEnc != null) {
            String prefText = sharedPreferencesEnc.getString(keyString, null);
            if (Utils.isString(prefText)) {
                byte[] decryptedPref = decrypt(prefText);
                if (decryptedPref != null) {
                    result = decryptedPref;
                }
            } else {
                if (sharedPreferences != null) {
                    Timber.i("getBytesPref : searching for older Non encrypted pref " + keyString);
                    prefText = sharedPreferences.getString(keyString, null);
                    if (Utils.isString(prefText)) {
                        // Legacy text is turned into bytes with the platform charset, not decoded
                        // from hex or base58; that differs from getBytesAdminPrvKey.
                        result = prefText.getBytes();
                        setBytesPref(keyString, result);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Writes plain text to the unencrypted file; passing null as value removes the key there, as
     * Editor.putString does for null.
     */
    public void setStringPrefNoCrypt(String key, String value) {
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putString(key, value);
                boolean res = editor.commit();
                if (res) {
                    Timber.i("cryptoPreference : editor : setStringPrefNoCrypt success");
                } else {
                    Timber.e("cryptoPreference : editor : setStringPrefNoCrypt failure");
                }
            }
        }
    }

    /**
     * Returns defValue when the key is absent from the plain file; an empty stored string is
     * returned as is.
     */
    public String getStringPrefNoCrypt(String key, String defValue) {
        String prefString = null;
        if (sharedPreferences != null) {
            prefString = sharedPreferences.getString(key, null);
        }

        return (prefString != null) ? prefString : defValue;
    }

    /**
     * Writes exactly the same format as setBytesPref, so getBytesPref and getBytesAdminPrvKey can
     * each read entries made by either setter.
     */
    public void setBytesPrefAdminPrvKey(String key, byte[] value) {
        if (sharedPreferencesEnc != null) {
            SharedPreferences.Editor editor = sharedPreferencesEnc.edit();
            if (editor != null) {
                String enc = encrypt(value);
                if (enc == null) {
                    Timber.e("setBytesPrefAdminPrvKey failed as encrypt returned null for : " + key);
                    return;
                }
                editor.putString(key, enc);
                boolean res = editor.commit();
                if (res) {
                    Timber.i("cryptoPreference : editor : setBytesPref success");
                } else {
                    Timber.e("cryptoPreference : editor : setBytesPref failure");
                }
            }
        }
    }

    /**
     * Same lookup as getBytesPref, except that a legacy plain value is treated as base58 text and
     * decoded into bytes before being returned and migrated.
     */
    public byte[] getBytesAdminPrvKey(String keyString, byte[] defValue) {
        byte[] result = defValue;
        if (sharedPreferencesEnc != null) {
            String prefText = sharedPreferencesEnc.getString(keyString, null);
            if (Utils.isString(prefText)) {
                byte[] decryptedPref = decrypt(prefText);
                if (decryptedPref != null) {
                    result = decryptedPref;
                }
            } else {
                if (sharedPreferences != null) {
                    Timber.i("getBytesPref : searching for older Non encrypted pref " + keyString);
                    prefText = sharedPreferences.getString(keyString, null);
                    if (Utils.isString(prefText)) {
                        result = CryptoCore.base58decoding(prefText);
                        // Migration goes through setBytesPref, which produces the same encrypted
                        // format as setBytesPrefAdminPrvKey.
                        setBytesPref(keyString, result);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Encrypts Reg.pass under a key derived only from Reg.saltForHash and commits it under
     * ACCOUNT_PASSWORD, skipping encrypt, whose key would require Reg.pass itself.
     */
    public void setEncryptPassword() {
        if (sharedPreferencesEnc != null) {
            SharedPreferences.Editor editor = sharedPreferencesEnc.edit();
            if (editor != null) {
                byte[] saltOffset = new byte[16];
                // Reg.saltForHash must already be set: a null salt throws NullPointerException
                // here, before Reg.pass is even checked.
                System.arraycopy(Reg.saltForHash, 0, saltOffset, 0, 16);
                // The key is derived from the salt itself, not from the user's password
                byte[] key = CryptoCore.makeKeyFromPass(ByteString.of(Reg.saltForHash).hex().substring(8), Reg.saltForHash);
                if (Reg.pass == null) {
                    Timber.e("setEncryptPassword failed as encrypt returned null for : " + Reg.pass);
                    return;
                }
                // Password text becomes bytes with the platform charset; getEncryptPassword
                // rebuilds the string with the same default.
                byte[] encrypt = crypto.encAesCbc(Reg.pass.getBytes(), saltOffset, key);
                if (encrypt == null) {
                    Timber.e("setEncryptPassword failed as encrypt returned null for : " + encrypt);
                    return;
                }
                // Stored as plain hex of the ciphertext, so getStringPref on ACCOUNT_PASSWORD
                // would try the Reg.pass key; only getEncryptPassword reads this entry correctly.
                editor.putString(ACCOUNT_PASSWORD, ByteString.of(encrypt).hex());
                boolean res = editor.commit();
                if (res) {
                    Timber.i("setEncryptPassword : editor : setStringPref success");
                } else {
                    Timber.e("setEncryptPassword : editor : setStringPref failure");
                }
            }
        }
    }

    /**
     * Returns the stored account password, or passPref when no salt is in CVKeyStore, the entry
     * cannot be decrypted or nothing is stored. As a side effect it sets Reg.saltForHash from the
     * keystore, and later encrypt and decrypt calls then use that salt.
     */
    public String getEncryptPassword(String passPref) {
        String password = passPref;
        if (sharedPreferencesEnc != null){
            String toHex = CVKeyStore.getInstance().getFromKeyStore(CVCoreCryptViserApp.getInstance(), SALT_FOR_HASH);
            if (Utils.isString(toHex)) {
                byte keyStore[] = ByteString.decodeHex(toHex).toByteArray();
                // The keystore hex must decode to at least 16 bytes, or the arraycopy below
                // throws.
                Reg.saltForHash = keyStore;
                byte[] saltOffset = new byte[16];
                // Matches the key derivation in setEncryptPassword only if the keystore text is
                // the same lowercase hex that ByteString.hex produces; with other casing the
                // derived string, and so the key, differs.
                byte[] key = CryptoCore.makeKeyFromPass(toHex.substring(8), Reg.saltForHash);
                System.arraycopy(Reg.saltForHash, 0, saltOffset, 0, 16);
                String prefText = sharedPreferencesEnc.getString(ACCOUNT_PASSWORD, "");
                if (Utils.isString(prefText)) {
                    byte[] encryptedPref = ByteString.decodeHex(prefText).toByteArray();
                    if (encryptedPref != null) {
                        // A failed decryption leaves passPref as the result rather than returning
                        // null.
                        byte[] decryptedPass = crypto.decAesCbc(encryptedPref, saltOffset, key);
                        if (decryptedPass != null) {
                            password = new String(decryptedPass);
                        }
                    }
                } else {
                    if (sharedPreferences != null) {
                        Timber.i("getStringPref : searching for older Non encrypted pref " + ACCOUNT_PASSWORD);
                        // A legacy plain password found here is returned, and setEncryptPassword
                        // then stores the current Reg.pass encrypted under ACCOUNT_PASSWORD.
                        prefText = sharedPreferences.getString(ACCOUNT_PASSWORD, null);
                        if (Utils.isString(prefText)) {
                            password = prefText;
                            setEncryptPassword();
                        }
                    }
                }
            }
        }
        return password;
    }
}
