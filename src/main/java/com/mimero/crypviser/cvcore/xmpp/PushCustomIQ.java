/*
 * Smack extension element that writes one key/value pair as an empty x element in the
 * p1:push:custom namespace.
 */
package com.mimero.crypviser.cvcore.xmpp;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.util.XmlStringBuilder;

import timber.log.Timber;

public class PushCustomIQ implements ExtensionElement {
    private String ELEMENT = "x";
    private String NAMESPACE = "p1:push:custom";

    private String key;
    private String value;
    /**
     * Written in place of value when value is null or empty. The int constructor leaves value
     * null, and the string constructor leaves intValue at 0.
     */
    private int intValue;

    public PushCustomIQ(String key, int value) {
        this.key = key;
        this.intValue = value;
    }

    public PushCustomIQ(String key, String value) {
        this.key = key;
        this.value = value;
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

        // A non-empty string value takes priority. Otherwise intValue is written, so new
        // PushCustomIQ("k", "") produces value 0 and new PushCustomIQ("k", 5) produces value 5.
        if(value != null && !value.isEmpty()) {
            xml.attribute("key", key);
            xml.attribute("value", value);
        }
        else {
            xml.attribute("key", key);
            xml.attribute("value", intValue);
        }
        xml.closeEmptyElement();

        Timber.d("CVF xml = " + xml.toString());

        return xml;
    }
}
