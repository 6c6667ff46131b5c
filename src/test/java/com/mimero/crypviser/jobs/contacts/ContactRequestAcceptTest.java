package com.mimero.crypviser.jobs.contacts;

import com.mimero.crypviser.cvcore.BuildConfig;
import com.mimero.crypviser.cvcore.xmpp.XmppConnectionManager;
import com.mimero.crypviser.jobs.TwoUsers;

import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.roster.packet.RosterPacket;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jxmpp.jid.BareJid;
import org.jxmpp.jid.impl.JidCreate;
import org.robolectric.RobolectricTestRunner;

/**
 * Contacts: A searches B's name and sends a request; B sees it as incoming and accepts; the ABC
 * key exchange runs, both rosters subscribe and both contact lists show the other.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactRequestAcceptTest {

    @Test
    public void acceptedRequestMakesBothContacts() throws Exception {
        TwoUsers b = TwoUsers.startPeer(Peer.class);
        b.befriend();
        assertSubscribed(b.other);
        b.finish();
    }

    static void assertSubscribed(String other) throws Exception {
        Roster roster = Roster.getInstanceFor(XmppConnectionManager.getInstance().getmXmppConnection());
        BareJid jid = JidCreate.bareFrom(other + "@" + BuildConfig.XMPP_Domain);
        TwoUsers.waitFor("a mutual subscription", () ->
                roster.getEntry(jid) != null && roster.getEntry(jid).getType() == RosterPacket.ItemType.both);
    }

    /** User B. */
    @RunWith(RobolectricTestRunner.class)
    public static class Peer {
        @Test
        public void b() throws Exception {
            TwoUsers a = TwoUsers.peer();
            a.befriend();
            assertSubscribed(a.other);
        }
    }
}
