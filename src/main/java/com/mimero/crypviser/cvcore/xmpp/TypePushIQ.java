/*
 * Lists push message kinds, each paired with a fixed integer code. The codes run from 0 to 16 in
 * declaration order, so each code equals the constant's ordinal.
 */
package com.mimero.crypviser.cvcore.xmpp;

public enum TypePushIQ {
    sMessageKeyUpdateError(0),
    sMessageIncomEncryptionKeyUpdate(1),
    sMessageIncomIcomingMessage(2),
    sMessageIncomIncomingVideo(3),
    sMessageIncomIncomingFoto(4),
    sMessageIncomIncomingAudio(5),
    sMessageIncomingChatAccepted(6),
    sMessageIncomingChatDeclined(7),
    sMessageIncomingChatAttack(8),
    sMessageIncomingChatHasRequest(9),
    sMessageIncomingNewChatAccepted(10),
    sMessageAddContact(11),
    sMessageIncomIncomingFile(12),
    sMessageMissingCall(13),
    sMessageDidScreenShot(14),
    sMessageKeyExpired(15),
    sMessageKeyUndenfined(16);

    private int value;

    private TypePushIQ(int val) {
        this.value = val;
    }

    /**
     * Returns the code given in the declaration, not computed from the ordinal, so reordering the
     * constants keeps each code unchanged.
     */
    public int toInt()
    {
        return value;
    }
}
