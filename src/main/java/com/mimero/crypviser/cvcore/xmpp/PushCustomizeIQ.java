/*
 * Smack extension element that wraps a push notification body in a customize element in the
 * p1:push:customize namespace. It adds mute="true" when the push should not be triggered.
 */
package com.mimero.crypviser.cvcore.xmpp;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.util.XmlStringBuilder;

import timber.log.Timber;

public class PushCustomizeIQ implements ExtensionElement {
    private String ELEMENT = "customize";
    private String NAMESPACE = "p1:push:customize";

    private String body;
    private boolean bTriggerPush;

    public PushCustomizeIQ(String body, boolean bTriggerPush) {
        this.body = body;
        this.bTriggerPush = bTriggerPush;
    }

    public String getBody() {
        return body;
    }

    @Override
    public String getNamespace() {
        return NAMESPACE;
    }

    @Override
    public String getElementName() {
        return ELEMENT;
    }

    @Override
    public CharSequence toXML(String enclosingNamespace) {
        XmlStringBuilder xml = new XmlStringBuilder(this);
        if(!bTriggerPush) {
            xml.attribute("mute", "true");
        }

        xml.rightAngleBracket();
        // optElement writes the body child only when body is non-null, so a null body gives an
        // empty customize element. Its closing tag is still written.
        xml.optElement("body", body);
        xml.closeElement(getElementName());
        Timber.d("CVF PushCustomizeIQ xml = " + xml.toString());

        return xml;
    }
}
