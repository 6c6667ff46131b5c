/*
 * Represents a read marker as an empty read element in the urn:xmpp:receipts namespace with an
 * optional id, attached to XMPP messages. toXML serialises it, and the nested Provider builds an
 * instance from the parsed id attribute. from retrieves it from a Message, returning null when the
 * message has none; the deprecated getFrom only delegates to from.
 */
package com.mimero.crypviser.cvcore.delivery;

import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.provider.EmbeddedExtensionProvider;
import org.jivesoftware.smack.util.XmlStringBuilder;

public class DeliveryRead implements ExtensionElement {

    public static final String ELEMENT = "read";

    private final String id;

    public DeliveryRead(String id) {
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
        // An id of null drops the attribute, so the output is just <read
        // xmlns='urn:xmpp:receipts'/>.
        builder.optAttribute("id", id);
        builder.closeEmptyElement();
        return builder;
    }

    /**
     * get Delivery Extension from a stanza.
     * @param message
     * @return DeliveryRead
     */
    @Deprecated
    public static DeliveryRead getFrom(Message message) {
        return from(message);
    }

    /**
     * get Delivery Extension from a stanza.
     * @param message
     * @return DeliveryRead
     */
    public static DeliveryRead from(Message message) {
        // The cast holds only when the stored extension is a DeliveryRead, as Provider produces;
        // any other object stored under this name and namespace would throw ClassCastException
        // here.
        return (DeliveryRead) message.getExtension(ELEMENT, "urn:xmpp:receipts");
    }

    public static class Provider extends EmbeddedExtensionProvider<DeliveryRead> {

        @Override
        protected DeliveryRead createReturnExtension(String currentElement, String currentNamespace,
                                                     Map<String, String> attributeMap, List<? extends ExtensionElement> content) {

            return new DeliveryRead(attributeMap.get("id"));
        }
    }
}
