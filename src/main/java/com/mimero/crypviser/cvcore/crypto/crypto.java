/*
 * Byte-level encryption helpers: a Base58 encoder, raw AES-CBC and HMAC-SHA256 primitives, and
 * framed formats built on them. enc, dec, decBytes and decContainer split a server key
 * (Reg.serverKey, or passed in) into a 32-byte AES key and an HMAC key, and add or check an
 * HMAC-SHA256 tag over IV plus ciphertext before decrypting. encMsg and decMsg build a 16-byte
 * chat key from two pass strings and go through encAesCbc/decAesCbc, which add and strip a
 * one-byte fill count and zero fill; the result is carried as Base64. getMediaCipher derives an
 * AES-CTR key and IV from the user pass and a file path, so encrypt and decrypt ciphers for the
 * same path and pass match. enc, dec, decBytes, decContainer and the two public media getters
 * print or log failures and return null.
 */
package com.mimero.crypviser.cvcore.crypto;

import android.text.TextUtils;

import com.mimero.crypviser.Utils.CryptoCore;
import com.mimero.crypviser.Utils.Utils;
import com.mimero.crypviser.model.Reg;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import okio.ByteString;

import timber.log.Timber;

public class crypto {
    private static final String SYMBOLS = "123456789ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz";
    private static final BigInteger BASE58    = BigInteger.valueOf(58);

    /**
     * Treats input as an unsigned big-endian number and emits base-58 digits. Example {1, 0} is
     * 256: 256 mod 58 = 24 gives 'R', (256 - 24) / 58 = 4 gives '5', result "5R". Empty input
     * gives "1".
     */
    public static String encodeBase58(byte[] input) {
        // count zero bytes
        int zeroCount = -1;
        // zeroCount ends as the number of leading zero bytes minus one, so -1 when the first byte
        // is non-zero.
        for (byte b : input) {
            if (b == 0) {
                zeroCount++;
            } else {
                break;
            }
        }

        StringBuffer result = new StringBuffer();
        BigInteger n = new BigInteger(1, input);
        BigInteger remainder;
        // Each pass takes the lowest base-58 digit and prepends it, so digits end up most
        // significant first.
        while (n.compareTo(BASE58) >= 0) {
            remainder = n.mod(BASE58);
            result.insert(0, SYMBOLS.charAt(remainder.intValue()));
            n = n.subtract(remainder).divide(BASE58);
        }
        // The last quotient is below 58 and is always written, even when zero.
        result.insert(0, SYMBOLS.charAt(n.intValue()));

        // One '1' is prepended per leading zero byte, and the substring then drops zeroCount + 1
        // leading characters. Example {0, 0, 5}: "6" becomes "116", then substring(2) gives "6".
        for (byte b : input) {
            if (b != 0) {
                break;
            }
            result.insert(0, SYMBOLS.charAt(0));
        }
        // strip out 'zeroCount + 1' leading symbols
        return result.substring(zeroCount+1);
    }

    /**
     * PKCS5 padding is added, so output length is the next multiple of 16 above the input length;
     * a 32-byte key selects AES-256.
     */
    public static byte[] aes_256_cbc_encrypt(byte[] array, byte[] key, byte[] iv) throws Exception {

        SecretKeySpec secretKey = new SecretKeySpec(key, "AES");
        AlgorithmParameterSpec algorithmParameterSpec = new IvParameterSpec(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

        cipher.init(Cipher.ENCRYPT_MODE, secretKey, algorithmParameterSpec);
        return cipher.doFinal(array);
    }

    public static byte[] hmac_256_encrypt(byte[] key, byte[] array) throws Exception {

        Mac sha256_HMAC = Mac.getInstance("HmacSHA256");
        SecretKeySpec secret_key = new SecretKeySpec(key, "HmacSHA256");
        sha256_HMAC.init(secret_key);

        return sha256_HMAC.doFinal(array);
    }

    /**
     * Without padding the ciphertext length must be a multiple of 16, and any fill bytes stay in
     * the output for the caller to strip.
     */
    public static byte[] aes_256_cbc_decrypt(byte[] cipher_text, byte[] key, byte[] iv) throws Exception {

        SecretKeySpec secretKey = new SecretKeySpec(key, "AES");
        AlgorithmParameterSpec algorithmParameterSpec = new IvParameterSpec(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/NOPADDING");

        cipher.init(Cipher.DECRYPT_MODE, secretKey, algorithmParameterSpec);
        return cipher.doFinal(cipher_text);
    }

    /**
     * Output layout is id || IV || ciphertext || 32-byte MAC, where id is Reg.globalID decoded
     * from hex.
     */
    public static byte[] enc(byte[] data) {
        if (Reg.serverKey == null) {
            Timber.e("Reg.serverKey : null => enc closed!");
            return null;
        }
        // The key's first 64 hex characters (32 bytes) are the AES key; everything after them is
        // the HMAC key.
        String serverKeyHex = ByteString.of(Reg.serverKey).hex();
        byte[] hmac_key = ByteString.decodeHex(serverKeyHex.substring(64, serverKeyHex.length())).toByteArray();
        byte[] enc_key = ByteString.decodeHex(serverKeyHex.substring(0, 64)).toByteArray();
        byte[] iv = null;
        try {
            // A fresh random 16-byte IV per call, which dec later reads back as the first block.
            SecureRandom sr = SecureRandom.getInstance("SHA1PRNG");
            iv = new byte[16];
            sr.nextBytes(iv);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        try {
            // The prefix value is 16 - (length + 1) % 16, passed to Utils.chr. Example length 20:
            // 21 % 16 = 5, so 11; when length + 1 is a multiple of 16 the value is 16.
            String append = "" + Utils.chr(16 - Math.round((data.length + 1) % 16));
            byte[] cipher_text = aes_256_cbc_encrypt(Utils.concat(append.getBytes(), data), enc_key, iv);
            // The MAC covers IV followed by ciphertext, the same span dec and decBytes verify.
            byte[] mac = hmac_256_encrypt(hmac_key, Utils.concat(iv, cipher_text));
            byte[] id = ByteString.decodeHex(Reg.globalID).toByteArray();

            return Utils.concat(Utils.concat(Utils.concat((id), iv), cipher_text), mac);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Expects IV (16 bytes) || ciphertext || MAC (32 bytes); data shorter than 48 bytes makes
     * copyOfRange throw, which ends in null.
     */
    public static String dec(byte[] data) {
        if (Reg.serverKey == null) {
            Timber.e("Reg.serverKey : null => dec closed!");
            return null;
        }
        String serverKeyHex = ByteString.of(Reg.serverKey).hex();
        byte[] hmac_key = ByteString.decodeHex(serverKeyHex.substring(64, serverKeyHex.length())).toByteArray();
        byte[] enc_key = ByteString.decodeHex(serverKeyHex.substring(0, 64)).toByteArray();
        byte[] newData = null;

        try {
            byte[] array = Arrays.copyOfRange(data, 0, data.length - 32);
            byte[] ciphertext = Arrays.copyOfRange(data, 16, array.length);
            byte[] mac_1 = Arrays.copyOfRange(data, 0, 16);
            byte[] mac_2 = Arrays.copyOfRange(data, data.length - 32, data.length);
            byte[] mac = hmac_256_encrypt(hmac_key, array);
            // MessageDigest.isEqual compares the tags in time independent of where they differ; on
            // mismatch newData stays null.
            if (MessageDigest.isEqual(mac, mac_2)) {
                byte[] block = aes_256_cbc_decrypt(ciphertext, enc_key, mac_1);
                String blockStr = new String(block);
                // Keeps text up to and including the first '}', dropping trailing fill bytes; with
                // no '}' indexOf is -1 and the result is an empty string.
                newData = new String(block).substring(0, blockStr.indexOf("}")+1).getBytes();
            }

        } catch (Exception e) {
            e.printStackTrace();
            Timber.e(e);
        }

        return newData == null ? null : new String(newData);
    }
    /**
     * Same framing and MAC check as dec, but returns the decrypted block with any fill bytes still
     * attached.
     */
    public static byte[] decBytes(byte[] data) {
        if (Reg.serverKey == null) {
            Timber.e("Reg.serverKey : null => dec closed!");
            return null;
        }
        String serverKeyHex = ByteString.of(Reg.serverKey).hex();
        byte[] hmac_key = ByteString.decodeHex(serverKeyHex.substring(64, serverKeyHex.length())).toByteArray();
        byte[] enc_key = ByteString.decodeHex(serverKeyHex.substring(0, 64)).toByteArray();

        try {
            byte[] array = Arrays.copyOfRange(data, 0, data.length - 32);
            byte[] ciphertext = Arrays.copyOfRange(data, 16, array.length);
            byte[] mac_1 = Arrays.copyOfRange(data, 0, 16);
            byte[] mac_2 = Arrays.copyOfRange(data, data.length - 32, data.length);
            byte[] mac = hmac_256_encrypt(hmac_key, array);
            if (MessageDigest.isEqual(mac, mac_2)) {
                return aes_256_cbc_decrypt(ciphertext, enc_key, mac_1);
            }

        } catch (Exception e) {
            e.printStackTrace();
            Timber.e(e);
        }

        return null;
    }

    /**
     * Layout is fill count (1 byte) || IV (16) || ciphertext || MAC (32), keyed by the given
     * serverKey rather than Reg.serverKey.
     */
    public static byte[] decContainer(byte[] data, byte[] serverKey) {
        if (serverKey == null) {
            Timber.e("Reg.serverKey : null => decContainer closed!");
            return null;
        }
        String serverKeyHex = ByteString.of(serverKey).hex();
        byte[] hmac_key = ByteString.decodeHex(serverKeyHex.substring(64, serverKeyHex.length())).toByteArray();
        byte[] enc_key = ByteString.decodeHex(serverKeyHex.substring(0, 64)).toByteArray();

        try {
            byte[] mac_1 = Arrays.copyOfRange(data, data.length - 32, data.length);
            byte[] array = Arrays.copyOfRange(data, 1, data.length - 32);
            byte[] mac_2 = Arrays.copyOfRange(array, 0, 16);
            byte[] ciphertext = Arrays.copyOfRange(array, 16, array.length);
            // The MAC covers IV plus ciphertext only, not the leading count byte.
            byte[] mac = hmac_256_encrypt(hmac_key, array);

            if (MessageDigest.isEqual(mac, mac_1)) {
                byte[] block = aes_256_cbc_decrypt(ciphertext, enc_key, mac_2);
                // Drops data[0] bytes from the end. Example: data[0] = 5 and a 48-byte block leave
                // 43 bytes.
                return Arrays.copyOfRange(block, 0, block.length - data[0]);
            }

        } catch (Exception e) {
            e.printStackTrace();
            Timber.e(e);
        }

        return null;
    }

    public static byte[] encAesCbc(byte[] data, byte[] key, byte[] iv){
        String str = "";
        byte[] array;
        // align is the number of zero bytes that makes 1 + length + align a multiple of 16.
        // Example length 20: 21 % 16 = 5, align 11, total 32; length 15 gives align 0.
        int offset = 0;

        // append
        int align = ((data.length + 1) % 16 == 0) ? 0 : 16 - ((data.length + 1) % 16);
        str += Utils.chr(align);
        array = new byte[align];
        for (byte b : array) {
            array[offset++] = 0;
        }

        // Plaintext is the align value as a prefix byte, then data, then align zero bytes.
        byte[] cipher_text = CryptoCore.encAesCbc(Utils.concat(Utils.concat(str.getBytes(), data), array), key, iv);

        return cipher_text;
    }

    /**
     * Reverses encAesCbc: block[0] holds the count of trailing zero bytes. Example: a 32-byte
     * block with block[0] = 11 yields bytes 1 to 20.
     */
    public static byte[] decAesCbc(byte[] data, byte[] key, byte[] iv){
        byte[] block = CryptoCore.decAesCbc(data, key, iv);

        // remove prepend
        if(block.length - block[0] > 0) {
            // A negative count byte leaves the block unchanged, prefix included.
            if(block[0] >= 0) {
                block = Arrays.copyOfRange(block, 1, block.length - block[0]);
            }
        } else {
            block = null;
        }

        return block;
    }

    /**
     * Derives a key from pass and key with makeKeyFromPass, decrypts data with it and returns the
     * plaintext as lowercase hex.
     */
    public static String xmppKey(byte[] key, String pass, byte[] data){
        String goDataKey = ByteString.of(CryptoCore.decAes(data, CryptoCore.makeKeyFromPass(pass, key))).hex();
        return goDataKey;
    }

    /**
     * Big-endian, the default ByteBuffer order: 1L becomes seven zero bytes then 0x01.
     */
    private static byte[] longToBytes(long x) {
        ByteBuffer buffer = ByteBuffer.allocate(8);
        buffer.putLong(x);
        return buffer.array();
    }

    /**
     * Encrypts msg with encAesCbc and returns Base64 text; empty or null msg gives null.
     */
    public static String encMsg(String chatPass1, String chatPass2, byte[] cryptoKey, String cryptoPass, String msg){
        if (TextUtils.isEmpty(msg)) {
            return null;
        }

        byte[] msgCoded = null;
        byte[] chatPass1Bt = chatPass1.getBytes();
        byte[] chatPass2Bt = chatPass2.getBytes();
        // copyOfRange pads chatPass1 with zero bytes if it is shorter than 8; a chatPass2 shorter
        // than 8 bytes makes the next copy throw.
        byte[] chatPass1Cut = Arrays.copyOfRange(chatPass1Bt, 0, 8);
        byte[] chatPass2Cut = Arrays.copyOfRange(chatPass2Bt, chatPass2Bt.length - 8, chatPass2Bt.length);
        // First 8 bytes of chatPass1 plus last 8 bytes of chatPass2 give a 16-byte AES key; decMsg
        // must build it the same way.
        byte[] chatKey = Utils.concat(chatPass1Cut, chatPass2Cut);
        if (chatKey.length == 16) {
            byte[] passKey = CryptoCore.makeKeyFromPass(cryptoPass, cryptoKey);
            // The pass-derived bytes serve as the IV, so the same message under the same inputs
            // always gives the same ciphertext.
            byte[] rz = encAesCbc(msg.getBytes(), chatKey, passKey);
            msgCoded = ByteString.of(rz).base64().getBytes();
        }

        return msgCoded == null? null : new String(msgCoded);
    }

    /**
     * Mirror of encMsg: same chat key and IV, Base64-decoded input, fill removed by decAesCbc.
     */
    public static String decMsg(String chatPass1, String chatPass2, byte[] cryptoKey, String cryptoPass, String msgCoded){
        if (TextUtils.isEmpty(msgCoded)) {
            return null;
        }

        byte[] decMsg = null;
        byte[] chatPass1Bt = chatPass1.getBytes();
        byte[] chatPass2Bt = chatPass2.getBytes();
        byte[] chatPass1Cut = Arrays.copyOfRange(chatPass1Bt, 0, 8);
        byte[] chatPass2Cut = Arrays.copyOfRange(chatPass2Bt, chatPass2Bt.length - 8, chatPass2Bt.length);
        byte[] chatKey = Utils.concat(chatPass1Cut, chatPass2Cut);

        if (chatKey.length == 16) {
            // decodeBase64 returns null for invalid Base64, which leads to a null result.
            ByteString decoded = ByteString.decodeBase64(msgCoded);
            byte[] someBlock = decoded == null ? null : decoded.toByteArray();
            if (someBlock != null) {
                decMsg = decAesCbc(someBlock, chatKey, CryptoCore.makeKeyFromPass(cryptoPass, cryptoKey));
            }
        }

        return decMsg == null? null : new String(decMsg);
    }

    /**
     * Returns null when getMediaCipher throws one of its four checked exceptions, or when it
     * returns null itself.
     */
    public static Cipher getMediaEncryptCipher(final String localPath, boolean forMediaCrypt) {
        try {
            return getMediaCipher(localPath, Cipher.ENCRYPT_MODE, forMediaCrypt);
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same as getMediaEncryptCipher but in decrypt mode; both must get the same path and flag to
     * match.
     */
    public static Cipher getMediaDecryptCipher(final String localPath, boolean forMediaCrypt) {
        try {
            return getMediaCipher(localPath, Cipher.DECRYPT_MODE, forMediaCrypt);
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Key and IV depend only on Reg.pass, Reg.saltForHash and localPath, so a file can be
     * re-opened without storing any per-file key.
     */
    private static Cipher getMediaCipher(final String localPath, final int encCode, boolean forMediaCrypt) throws NoSuchPaddingException, NoSuchAlgorithmException, InvalidAlgorithmParameterException, InvalidKeyException {

        byte[] passHash = CryptoCore.makeKeyFromPass(Reg.pass, Reg.saltForHash);
        if (passHash == null) {
            Timber.e("cryptoPreference : encrypt : passHash : null");
            return null;
        }

        final int AES_KEY_SIZE_BYTES = 256 / 8;
        byte[] localPathBytes = localPath.getBytes();
        // The path bytes mix into the hash, so each file path gets its own key.
        byte[] key48 = CryptoCore.generateHashForLocalFile(passHash, passHash.length, localPathBytes, localPathBytes.length);
        byte[] key = new byte[AES_KEY_SIZE_BYTES];
        // The first 32 bytes of the derived hash become the AES-256 key.
        System.arraycopy(key48, 0, key, 0, key.length);

        SecretKeySpec secretKey = new SecretKeySpec(key, "AES");

        Cipher cipher = Cipher.getInstance("AES/CTR/PKCS5Padding");
        byte[] ivByte;
        // With forMediaCrypt the IV is bytes 32 to 39 (8 bytes); otherwise bytes 24 to 39 (16
        // bytes), which overlap the last 8 key bytes.
        if (forMediaCrypt) {
            ivByte = Arrays.copyOfRange(key48, 32, 40);
        } else {
            ivByte = Arrays.copyOfRange(key48, 24, 40);
        }


        IvParameterSpec ivSpec = new IvParameterSpec(ivByte);

        cipher.init(encCode, secretKey, ivSpec);
        return cipher;
    }

}
