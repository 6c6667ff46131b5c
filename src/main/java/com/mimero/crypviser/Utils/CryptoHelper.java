/*
 * Splits a signature buffer into two length-prefixed parts and hands them to the native verifier
 * in CryptoCore.
 */
package com.mimero.crypviser.Utils;

import java.util.Arrays;

import timber.log.Timber;

public class CryptoHelper {

    public final static int CSMP_PRVKEY_LEN = 48;
    public final static int CSMP_PUBKEY_LEN = 96;

    /**
     * Byte 0 gives the length of the first part, which starts at index 1, and byte 49 gives the
     * length of the second, which starts at index 50; data[0]=32 yields bytes 1 to 32. valToGet 0
     * joins both parts, 1 and 2 return one part each, 3 returns the whole buffer, anything else
     * returns null.
     */
    public static byte[] getSignHalf(byte[] data, int valToGet) {

        if (data == null) {
            Timber.e("getSignHalf invalid signData");
            return null;
        }

        byte[] signL = Arrays.copyOfRange(data, 1, data[0]+1);
        byte[] signR = Arrays.copyOfRange(data, 50, data[49]+50);

        switch (valToGet) {
            case 0:
                return Utils.concat(signL, signR);
            case 1:
                return signL;
            case 2:
                return signR;
            case 3:
                return data;
            default:
                return null;
        }
    }

    public static boolean getSignVerify(byte[] data, byte[] pK, byte[] buf_e, byte[] sign) {

        byte[] signC = Arrays.copyOfRange(sign, 1, sign[0]+1);
        byte[] signD = Arrays.copyOfRange(sign, 50, sign[49]+50);

        // The native result counts as verified only when it is positive.
        return CryptoCore.csmpSignVerify(data, data.length, pK, buf_e, signC, signD) > 0;

    }

}
