package com.mimero.crypviser.cvcore.vcard;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.util.SHA1;
import org.jivesoftware.smack.util.XmlStringBuilder;

/**
 * The vcard-temp:x:update presence element (XEP-0153) that tells contacts the avatar changed:
 * {@code <x xmlns='vcard-temp:x:update'><photo>sha1-hex</photo></x>}. The hash is the SHA-1 of the
 * avatar bytes published in the vCard (VCardIQ); no avatar gives an empty photo element.
 */
public class VCardTempXUpdate implements ExtensionElement {

    public static final String ELEMENT = "x";
    public static final String NAMESPACE = "vcard-temp:x:update";

    /**
     * Lower-case hex SHA-1 of the avatar, or "" without one.
     */
    private final String photoHash;

    public VCardTempXUpdate(byte[] avatar) {
        photoHash = (avatar == null || avatar.length == 0) ? "" : SHA1.hex(avatar);
    }

    @Override
    public String getElementName() {
        return ELEMENT;
    }

    @Override
    public String getNamespace() {
        return NAMESPACE;
    }

    @Override
    public XmlStringBuilder toXML(String enclosingNamespace) {
        XmlStringBuilder xml = new XmlStringBuilder(this);
        xml.rightAngleBracket();
        if (photoHash.isEmpty()) {
            xml.emptyElement("photo");
        } else {
            xml.element("photo", photoHash);
        }
        xml.closeElement(this);
        return xml;
    }
}
