/*
 * Builds the set-type IQ that registers the device for server push. It holds a push child in the
 * p1:push namespace with fixed keepalive, session, body, status and offline settings, plus the FCM
 * token as the gcm notification id and the application id.
 */
package com.mimero.crypviser.cvcore.xmpp;

import org.jivesoftware.smack.packet.IQ;

import timber.log.Timber;

public class PushIQ extends IQ {
    private static final String childElementName = "push";
    private static final String childElementNamespace = "p1:push";

    private String strFCMToken;
    private String strApplicationID;

    public PushIQ(String strFCMToken, String strApplicationID) {
        super(childElementName, childElementNamespace);

        this.strFCMToken = strFCMToken;
        this.strApplicationID = strApplicationID;

        setType(IQ.Type.set);
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQ.IQChildElementXmlStringBuilder xml) {
        // Closes the opening push tag so the children appended below nest inside it.
        xml.rightAngleBracket();
        // The token and application id go into the markup verbatim through String.format, with no
        // XML escaping, so both are expected to be plain tokens.
        xml.append(String.format("<keepalive max=\"30\"/>\n" +
                "   <session duration=\"60\"/>\n" +
                "   <body send=\"all\" groupchat=\"false\" from=\"none\"/>\n" +
                "   <status type=\"xa\">Text Message when in push mode</status>\n" +
                "   <offline>true</offline>\n" +
                "   <notification>\n" +
                "       <type>gcm</type>\n" +
                "       <id>%s</id>\n" +
                "   </notification>\n" +
                "   <appid>%s</appid>", strFCMToken, strApplicationID));

        Timber.d("IQChildElementXmlStringBuilder, xml: " + xml);
        return xml;
    }
}
