/*
 * Builds the vcard-temp vCard IQ payload holding one PHOTO, whose BINVAL is the avatar in base64
 * with type image/jpeg; a null avatar writes an empty BINVAL, which removeAvatar relies on.
 */
package com.mimero.crypviser.cvcore.vcard;

import okio.ByteString;

import org.jivesoftware.smack.packet.IQ;

public class VCardIQ extends IQ {

    private byte[] avatar;
    protected VCardIQ(byte[] avatar) {
        super("vCard", "vcard-temp");
        this.avatar = avatar;
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        String avatarContent = avatar == null ? "" : ByteString.of(avatar).base64();
        // Closes the opening vCard tag before the child elements are appended.
        xml.rightAngleBracket();
        xml.openElement("PHOTO");
        xml.escapedElement("BINVAL", avatarContent);
        xml.element("TYPE","image/jpeg");
        xml.closeElement("PHOTO");
        return xml;
    }
}
