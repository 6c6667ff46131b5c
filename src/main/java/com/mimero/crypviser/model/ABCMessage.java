/*
 * Holds one encrypted message: a context byte array, the ciphertext, its stated length and a
 * 16-bit key index, all fixed at construction.
 */
package com.mimero.crypviser.model;

public class ABCMessage
{
    private byte[] abcContext;
    private byte[] cipherText;
    private int cipherTextLen;
    private short lsb16KeyIndex;

    /**
     * The key index comes before the length here, unlike the field order; cipherTextLen is stored
     * as given, not taken from cipherText.length.
     */
    public ABCMessage(byte[] abcContext, byte[] cipherText, short lsb16KeyIndex, int cipherTextLen)
    {
        this.abcContext=abcContext;
        this.cipherText=cipherText;
        this.lsb16KeyIndex=lsb16KeyIndex;
        this.cipherTextLen=cipherTextLen;
    }

    public byte[] getAbcContext()
    {
        return abcContext;
    }

    public byte[] getCipherText()
    {
        return cipherText;
    }

    public short getLsb16KeyIndex()
    {
        return lsb16KeyIndex;
    }

    public int getCipherTextLen()
    {
        return cipherTextLen;
    }
}
