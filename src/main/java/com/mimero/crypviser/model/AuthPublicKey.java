/*
 * Splits a 98-byte public key blob into X and Y coordinates and derives two Base64 strings from
 * them: one from the last 24 bytes of each coordinate, one from the leading bytes. Byte 0 gives
 * X's length, with X starting at byte 1; byte 49 gives Y's length, with Y starting at byte 50. The
 * constructor does all the parsing, and the getters return its results, which keep their defaults
 * if parsing fails.
 */
package com.mimero.crypviser.model;

import com.mimero.crypviser.Utils.Utils;

import java.util.Arrays;

import okio.ByteString;

import timber.log.Timber;

public class AuthPublicKey {
    private String pubKeyForBlockchain;
    private String pubKeyForBOT;

    private byte[] halfPubKeyXSender;
    private byte[] halfPubKeyYSender;
    private byte[] halfPubKeySender;
    private byte[] pubX;
    private byte[] pubY;

    public AuthPublicKey(byte[] pubKey) {
        pubKeyForBlockchain = "";
        pubKeyForBOT = "";
        parseKeys(pubKey);
    }

    private void parseKeys(byte[] pubKey) {
        Timber.d("parseKeys ++");

        // Any other length skips both derivations, leaving both strings empty and every array
        // field null.
        if (pubKey == null || pubKey.length != 98)
            Timber.e("parseKeys publicKey is either null of not length is not 98");
        else {
            generateForBlockchain(pubKey);
            generateForBOT(pubKey);
        }

        Timber.d("parseKeys --");
    }

    private void generateForBlockchain(byte[] pubKey) {
        try {
            byte first = pubKey[0];
            byte second = pubKey[49];
            Timber.d("xLen = " + first + ", yLen = " + second);
            byte[] publicKeyXBytes = Arrays.copyOfRange(pubKey, 1, first + 1);
            byte[] publicKeyYBytes = Arrays.copyOfRange(pubKey, 50, second + 50);
            // With both lengths 48, X is bytes 1 to 48 and Y is bytes 50 to 97, so the result is
            // X[24..47] followed by Y[24..47]: 48 bytes, or 64 Base64 characters.
            byte[] last24 = Utils.concat(Arrays.copyOfRange(publicKeyXBytes, first - 24, first), Arrays.copyOfRange(publicKeyYBytes, second - 24, second));
            pubKeyForBlockchain = ByteString.of(last24).base64();
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    private void generateForBOT(byte[] pubKey) {
        try {
            byte first = pubKey[0];
            byte second = pubKey[49];
            Timber.d("xLen = " + first + ", yLen = " + second);
            byte[] publicKeyXBytes = Arrays.copyOfRange(pubKey, 1, first + 1);
            // Y runs to the end of the array instead of stopping at second + 50; with second = 48,
            // both end at 98.
            byte[] publicKeyYBytes = Arrays.copyOfRange(pubKey, 50, pubKey.length);
            // Keeps the first (length minus 24) bytes of each coordinate; with 48-byte
            // coordinates, that is 24 bytes from X followed by 24 from Y.
            byte[] publicKeyXHalf = Arrays.copyOfRange(publicKeyXBytes, 0, first - 24);
            byte[] publicKeyYHalf = Arrays.copyOfRange(publicKeyYBytes, 0, second - 24);
            byte[] publicKeyHalfKey = Utils.concat(publicKeyXHalf, publicKeyYHalf);
            pubKeyForBOT = ByteString.of(publicKeyHalfKey).base64();
            halfPubKeyXSender = publicKeyXHalf;
            halfPubKeyYSender = publicKeyYHalf;
            halfPubKeySender = publicKeyHalfKey;
            pubX = publicKeyXBytes;
            pubY = publicKeyYBytes;
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    public String getPubKeyForBlockchain() {
        return pubKeyForBlockchain;
    }

    public String getPubKeyForBOT() {
        return pubKeyForBOT;
    }

    public byte[] getHalfPubKeyXSender() {
        return halfPubKeyXSender;
    }

    public byte[] getHalfPubKeyYSender() {
        return halfPubKeyYSender;
    }

    public byte[] getHalfPubKeySender() {
        return halfPubKeySender;
    }

    public byte[] getPubX() {
        return pubX;
    }

    public byte[] getPubY() {
        return pubY;
    }
}
