/*
 * Holds compile-time constants: a debug flag, the app version and platform label, charset and
 * digest algorithm names, a form field name, the TLS protocol name and two fixed identifiers, BOT
 * and BOT2.
 */
package com.mimero.crypviser.cvcore.app;

public class AppBuildParams {

    public static final boolean debug = true;
    public static final String Version = "2.1.0";

    public static final String Platform = "android_phone";
    public static final String UTF8 = "UTF-8";

    /**
     * These three names are standard Java MessageDigest algorithm names.
     */
    public static final String SHA512 = "SHA-512";
    public static final String SHA384 = "SHA-384";
    public static final String SHA256 = "SHA-256";

    public static final String FORM_FILE = "file";
    public static final String TLS = "TLS";


    public static final String BOT = "crypviser0000001";
    public static final String BOT2 = "crypviser0000004";
}
