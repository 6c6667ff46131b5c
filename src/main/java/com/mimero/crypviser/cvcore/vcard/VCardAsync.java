/*
 * Publishes the user's vCard photo off the main thread and then announces it in presence.
 * doInBackground sends a set IQ built by VCardIQ without waiting for a reply, and returns its
 * stanza id, or null if sending threw. onPostExecute runs on the main thread and, only when that
 * id is non-null, sends an available presence from jid with priority 30 and an update extension
 * built from the same bytes.
 */
package com.mimero.crypviser.cvcore.vcard;

import android.os.AsyncTask;

import com.mimero.crypviser.cvcore.xmpp.XmppConnectionManager;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.id.StanzaIdUtil;
import org.jxmpp.jid.EntityBareJid;

public class VCardAsync extends AsyncTask<Void, Void, String> {

    private EntityBareJid jid;
    private byte[] avatarBytes;

    public VCardAsync(EntityBareJid jid,byte[] bytes){
        this.jid = jid;
        this.avatarBytes = bytes;
    }

    @Override
    protected String doInBackground(Void... params) {
        VCardIQ vCardIQ = new VCardIQ(avatarBytes);
        vCardIQ.setType(IQ.Type.set);
        vCardIQ.setStanzaId(StanzaIdUtil.newStanzaId());

        try {
            // cancel() drops the reply collector right away, so the server's answer is never
            // awaited.
            XmppConnectionManager.getInstance().getmXmppConnection().createStanzaCollectorAndSend(vCardIQ).cancel();
            return vCardIQ.getStanzaId();
        } catch (Exception e) { e.printStackTrace(); }
        return null;
    }

    @Override
    protected void onPostExecute(String s) {
        if (s == null) return;
        Presence presence = new Presence(Presence.Type.available);
        presence.setFrom(jid);
        presence.setPriority(30);

        VCardTempXUpdate xUpdate = new VCardTempXUpdate(avatarBytes);
        presence.addExtension(xUpdate);

        try {
            XmppConnectionManager.getInstance().getmXmppConnection().sendStanza(presence);
        } catch (Exception e) { e.printStackTrace(); }
    }
}
