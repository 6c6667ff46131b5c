/*
 * Models a custom XMPP message extension: an empty on-sender-server element in the
 * urn:xmpp:receipts namespace that carries an optional id. toXML writes it out, and the nested
 * Provider turns a parsed element back into an instance. from, and its deprecated alias getFrom,
 * find it on a received Message and return null when the message has none.
 */
package com.mimero.crypviser.cvcore.delivery;

import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.provider.EmbeddedExtensionProvider;
import org.jivesoftware.smack.util.XmlStringBuilder;

public class DeliveryOnServer implements ExtensionElement {

    public static final String ELEMENT = "on-sender-server";

    private final String id;

    public DeliveryOnServer(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    @Override
    public String getElementName() {
        return ELEMENT;
    }

    @Override
    public String getNamespace() {
        return "urn:xmpp:receipts";
    }

    @Override
    public XmlStringBuilder toXML(String enclosingNamespace) {
        XmlStringBuilder builder = new XmlStringBuilder(this);
        // optAttribute leaves the attribute out when id is null, so new DeliveryOnServer(null)
        // serialises as a bare <on-sender-server xmlns='urn:xmpp:receipts'/>.
        builder.optAttribute("id", id);
        builder.closeEmptyElement();
        return builder;
    }

    /**
     * get Delivery Extension from a stanza.
     * @param message
     * @return DeliveryOnServer
     */
    @Deprecated
    public static DeliveryOnServer getFrom(Message message) {
        return from(message);
    }

    /**
     * get Delivery Extension from a stanza.
     * @param message
     * @return DeliveryOnServer
     */
    public static DeliveryOnServer from(Message message) {
        return (DeliveryOnServer) message.getExtension(ELEMENT, "urn:xmpp:receipts");
    }

    public static class Provider extends EmbeddedExtensionProvider<DeliveryOnServer> {

        @Override
        protected DeliveryOnServer createReturnExtension(String currentElement, String currentNamespace,
                                                         Map<String, String> attributeMap, List<? extends ExtensionElement> content) {

            // A missing id attribute gives null here, which toXML then omits when the element is
            // written again.
            return new DeliveryOnServer(attributeMap.get("id"));
        }
    }
}
