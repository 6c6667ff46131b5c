package com.mimero.crypviser.Utils;

import com.mimero.crypviser.model.ABCMessage;
import com.mimero.crypviser.model.PublicPrivateKeyPair;

import java.nio.charset.Charset;

/**
 * JNI facade. Every method except base58encoding is implemented in the native library loaded
 * below.
 */
public class CryptoCore {

    static {
        // Runs once, on first use of the class. If the library cannot be loaded, the class fails
        // to initialise and none of its methods can be called.
        System.loadLibrary("csmp-lib");
    }

/*===============================================================================================*/

    //Initialise JNI initialization and Environment.
    public static native int csmpInitJni();

    /** Random number generation. */

    //Random number generator algorithm.
    public static native byte[] getRandom(int requestedSize);
    public static native byte[] getRandom2(int requestedSize, byte[] seed, int seedLength);

    //Generation of private-public keys.
    public static native PublicPrivateKeyPair generationPubPrivKey(int asym_keyAlgorithm, byte[] seed, int seedLen);
    public static native PublicPrivateKeyPair generationPubPrivKeyNoSeen(int asym_keyAlgorithm);

    public static native byte[] getPubKeyFromPrivate(byte[] privKey);

    /** Calculating the hash of the file. */
    public static native byte[] generateHashForLocalFile(byte[] inputData, int len, byte[] outData,
                                                                    int maxOutLen);

    /** Functions encryption / decryption data (AES). */
    public static native byte[] encAes(byte[] key, byte[] data);
    public static native byte[] decAes(byte[] key, byte[] encData);

    /** Functions encryption / decryption data (AES Mode - CBC). */
    public static native byte[] encAesCbc(byte[] key, byte[] iv, byte[] data);
    public static native byte[] decAesCbc(byte[] key, byte[] iv, byte[] encData);

/*===============================================================================================*/
    /** The function of generating a key from a password. */
    public static native byte[] makeKeyFromPass(String groupId, byte[] salt);
/*===============================================================================================*/

    /** Initializing key ABC Procotocol. */
    public static native byte[] abcCreateServerKey(
         byte[] secp256r1PubServer, byte[] secp256r1PrivServer,
         byte[] srvSeedABC
    );

    /** Function that creates the Confirmation Public key ABC Procotocol. */
    public static native byte[] abcGetConfirmPk(
         String xmppUserId, String xmppCompanyId,
         byte[] secp256r1PubServer, byte[] x25519PubServer,
         byte[] secp256r1PubUser, byte[] x25519PubUser,
         byte[] myNoncePubX, byte[] myNoncePubY, byte[] myNoncePrivate
    );

    /** Creating a public key Responce ABC Procotocol. */
    public static native byte[] abcGetResponcePk(
            String xmppUserId, String xmppCompanyId,
            byte[] secp256r1PubServer, byte[] x25519PubServer,
            byte[] secp256r1PubUser, byte[] x25519PubUser,
            byte[] myNoncePubX, byte[] myNoncePubY, byte[] myNoncePrivate
    );

    /**
     * The message signature.
     */
    public static native byte[] csmpSignData(
        byte[] data,
        int maxSize,
        byte[] privKey
    );

    /**
     * Verifying the message signature.
     */
    public static native int csmpSignVerify(
         byte[] data,
         int data_size,
         byte[] pub_key_ref,
         byte[] buf_c,
         byte[] buf_d,
         byte[] buf_e
    );

/*===============================================================================================*/
    //Encrypting message(ABC).
    public static  native ABCMessage abcMessageEncrypt(
            byte[] messageKey,
            byte[] data
    );

    //Decrypting message(ABC).
    public static native ABCMessage abcMsgDecrypt(
            byte[] messageKey,
            byte[] data,
            short act,
            int otr
    );

/*===============================================================================================*/

    //base58 encoding and decoding.
    public static native byte[] base58decoding(String base58Url);

    /**
     * Private, so callers get the encoded text as a String through base58encoding.
     */
    private static native byte[] base58encodingBytes(byte[] bidata);

    public static String base58encoding(byte[] bidata) {
        // The native side returns raw bytes, which are decoded here as UTF-8. Base58 characters
        // are all ASCII, so any ASCII-compatible charset gives the same text.
        return new String(base58encodingBytes(bidata), Charset.forName("UTF-8"));
    }
}
