/*
 * Process-wide registry of the signed-in user's account details, key material, server endpoints
 * and preferences, held entirely in public static fields that any code can read or overwrite. The
 * values live only in memory, because nothing here saves them. reset() returns most fields to
 * their defaults.
 */
package com.mimero.crypviser.model;

public class Reg
{
    public static boolean CALLING = false;
    /**
     * Like every field here, this starts with its declared default and changes only by direct
     * assignment or through reset().
     */
    public static byte[] DBKey = null;
    public static String accName = null;
    public static String pass = null;
    public static boolean savePass=true;
    public static String avatarPath = null;
    public static String pass_gen = null;
    public static boolean _bKeysGenerated = false;
    public static byte[] ownerPublicKey = null;
    public static byte[] ownerPrivateKey = null;

    /**
     * adminPublicKey and adminPrivateKey are strings, and adminPrvKey is a separate byte array;
     * reset clears the two strings but leaves adminPrvKey as it is.
     */
    public static String adminPublicKey = null;
    public static byte[] adminPrvKey = null;
    public static String adminPrivateKey = null;
    public static byte[] saltForHash = null;
    public static byte[] serverKey = null;
    public static String globalID = null;
    public static String blockchainTime = null;
    public static String serverIPPort = null;
    public static String sipIPPort = null;
    public static String sipPwd = null;
    public static String keyExpiration = null;
    public static String renewTimeIAP = null;
    public static boolean isAbcConfirmEnc = false;
    public static byte[] xmppKey = null;
    public static boolean hideAvatar = false;
    public static boolean askTouchID = false;
    public static boolean isAbcRestart = true;

    public static byte[] seed = null;

    /**
     * reset will remove the local user data...
     */
    public static void reset()
    {
        accName = null;
        pass = null;
        savePass=true;
        avatarPath = null;
        pass_gen = null;
        _bKeysGenerated = false;
        ownerPublicKey = null;
        ownerPrivateKey = null;
        adminPublicKey = null;
        adminPrivateKey = null;

        saltForHash = null;
        serverKey = null;
        globalID = null;
        serverIPPort = null;
        sipIPPort = null;
        sipPwd = null;
        isAbcConfirmEnc = false;
        xmppKey = null;
        DBKey = null;
        hideAvatar = false;
        askTouchID = false;
        seed = null;
    }
}
