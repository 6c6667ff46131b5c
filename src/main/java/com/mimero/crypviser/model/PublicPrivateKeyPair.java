package com.mimero.crypviser.model;

/**
 * An EC key pair made by the native csmp-lib (CryptoCore.generationPubPrivKey and
 * generationPubPrivKeyNoSeen), which calls the (byte[], byte[]) constructor. The public key is the
 * 98-byte encoding that AuthPublicKey parses (length of X at 0, X from 1, length of Y at 49, Y
 * from 50). The arrays are kept by reference.
 */
public class PublicPrivateKeyPair
{
    private final byte[] publicKey;
    private final byte[] privateKey;

    public PublicPrivateKeyPair(byte[] publicKey, byte[] privateKey)
    {
        this.publicKey = publicKey;
        this.privateKey = privateKey;
    }

    public byte[] getPublicKey()
    {
        return publicKey;
    }

    public byte[] getPrivateKey()
    {
        return privateKey;
    }
}
