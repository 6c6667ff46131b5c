/*
 * Protects short strings with an AES key held in the Android keystore and keeps the results in
 * cryptoPreference. storeInKeyStore looks up or creates the key under the given alias, then
 * encrypts the text with AES/CBC/PKCS7. It saves the Base64 IV under alias + "_iv" and the Base64
 * ciphertext under the alias itself. getFromKeyStore reads both entries back with the same alias
 * and decrypts them. The key spec in createKeys and the transformation in getCipher must agree on
 * mode and padding for either call to work.
 */
package com.mimero.crypviser.cvcore.keystore;

import android.content.Context;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import com.mimero.crypviser.cvcore.crypto.cryptoPreference;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.spec.ECGenParameterSpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

import timber.log.Timber;

/**
 * Each public call reopens the keystore, so the instance holds no key material between calls.
 */
public class CVKeyStore {
    private static CVKeyStore instance;

    /**
     * Lazily creates the single instance; synchronized so that concurrent first calls cannot
     * create two.
     */
    public synchronized static CVKeyStore getInstance() {
        if (instance == null) {
            instance = new CVKeyStore();
        }
        return instance;
    }

    public static final String KEYSTORE_PROVIDER_ANDROID_KEYSTORE = "AndroidKeyStore";
    /**
     * Alias for the account password, used both as the keystore entry name and as the preference
     * key stem.
     */
    public static final String ALIAS_ACCOUNT_PASSWORD = "user_account_password";

    /**
     * Generates a new AES key inside the keystore under keyAlias. Any setup failure becomes a
     * RuntimeException, so callers see a single unchecked error type.
     */
    private void createKeys(String keyAlias) {
        try {
            KeyStore keyStore = KeyStore.getInstance(KEYSTORE_PROVIDER_ANDROID_KEYSTORE);
            // load(null) initialises the Android keystore, which takes no stream or password; it
            // must come before any key lookup.
            keyStore.load(null);

            KeyGenerator keyGenerator;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, KEYSTORE_PROVIDER_ANDROID_KEYSTORE);
                // CBC with PKCS7 padding and both purposes must match getCipher's transformation,
                // or cipher init with this key fails. No user authentication is required, so the
                // key works without a lock-screen check.
                KeyGenParameterSpec keyGenSpec = new KeyGenParameterSpec.Builder(keyAlias, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT).setBlockModes(KeyProperties.BLOCK_MODE_CBC).setUserAuthenticationRequired(false).setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7).build();
                keyGenerator.init(keyGenSpec);
            } else {
                keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, KEYSTORE_PROVIDER_ANDROID_KEYSTORE);
                keyGenerator.init(new ECGenParameterSpec("secp521r1"));
            }

            keyGenerator.generateKey();
        } catch (NoSuchAlgorithmException | NoSuchProviderException
                | InvalidAlgorithmParameterException | KeyStoreException
                | CertificateException | IOException exception) {
            throw new RuntimeException("Failed to create a symmetric key", exception);
        }
    }

    /**
     * Overwrites any earlier value for the alias: both preference entries are rewritten with a
     * fresh IV and ciphertext.
     */
    public void storeInKeyStore(Context context, String keyAlias, String alisText) throws RuntimeException {
        try {
            KeyStore keyStore = KeyStore.getInstance(KEYSTORE_PROVIDER_ANDROID_KEYSTORE);
            keyStore.load(null);
            SecretKey key = (SecretKey) keyStore.getKey(keyAlias, null);

            if (key == null) {
                createKeys(keyAlias);
                // The key is fetched again after creation because generateKey stored it in the
                // keystore rather than handing it to this method.
                key = (SecretKey) keyStore.getKey(keyAlias, null);
            }

            Cipher c = getCipher();
            // Encrypt mode is initialised without an IV, so the cipher chooses one. That IV must
            // be saved, because decryption cannot proceed without it.
            c.init(Cipher.ENCRYPT_MODE, key);

            String ivKeyAlisText = Base64.encodeToString(c.getIV(), Base64.DEFAULT);
            cryptoPreference.getInstance(context).setStringPrefNoCrypt(keyAlias + "_iv", ivKeyAlisText);

            // getBytes here and new String in getFromKeyStore both use the platform default
            // charset, so the round trip returns the same text.
            String keyAliasValue = Base64.encodeToString(c.doFinal(alisText.getBytes()), Base64.DEFAULT);
            cryptoPreference.getInstance(context).setStringPrefNoCrypt(keyAlias, keyAliasValue);

        } catch (BadPaddingException
                | IllegalBlockSizeException | KeyStoreException
                | CertificateException | UnrecoverableKeyException | IOException | NoSuchPaddingException
                | NoSuchAlgorithmException | InvalidKeyException exception) {
            throw new RuntimeException(exception);
        }
    }

    /**
     * Both API branches build the same AES/CBC/PKCS7 transformation string.
     */
    private Cipher getCipher() throws NoSuchAlgorithmException, NoSuchPaddingException {
        String transformation;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            transformation = KeyProperties.KEY_ALGORITHM_AES + "/"
                    + KeyProperties.BLOCK_MODE_CBC + "/"
                    + KeyProperties.ENCRYPTION_PADDING_PKCS7;
        } else {
            transformation = KeyProperties.KEY_ALGORITHM_AES + "/"
                    + KeyProperties.BLOCK_MODE_CBC + "/"
                    + KeyProperties.ENCRYPTION_PADDING_PKCS7;
        }
        return Cipher.getInstance(transformation);
    }

    /**
     * Returns the decrypted text, or "" when the alias has no keystore key or when decryption
     * fails on IV, padding or block size. Other keystore and cipher errors are rethrown unchecked.
     */
    public String getFromKeyStore(Context context, String keyAlias) {
        try {
            KeyStore keyStore = KeyStore.getInstance(CVKeyStore.KEYSTORE_PROVIDER_ANDROID_KEYSTORE);
            keyStore.load(null);
            SecretKey key = (SecretKey) keyStore.getKey(keyAlias, null);
            if (key != null) {
                Cipher c = getCipher();
                String iv = cryptoPreference.getInstance(context).getStringPrefNoCrypt(keyAlias + "_iv", "");
                byte[] ivArray = Base64.decode(iv, Base64.DEFAULT);

                // The IV saved by storeInKeyStore is required here; CBC decryption with any other
                // IV would not reproduce the stored text.
                c.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(ivArray));
                String values = cryptoPreference.getInstance(context).getStringPrefNoCrypt(keyAlias, "");
                byte[] decodedValues = Base64.decode(values, Base64.DEFAULT);

                byte[] decrypted = c.doFinal(decodedValues);
                return new String(decrypted);
            } else {
                Timber.e("No entry in KeyStore found for : " + keyAlias);
            }
        } catch (KeyStoreException | CertificateException
                | UnrecoverableKeyException | IOException | NoSuchPaddingException
                | NoSuchAlgorithmException | InvalidKeyException exception) {
            throw new RuntimeException(exception);
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        }
        return "";
    }
}
