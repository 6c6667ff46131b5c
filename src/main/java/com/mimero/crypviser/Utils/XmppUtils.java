/*
 * Converts JID strings to jxmpp bare JID types through JidCreate. When an XmppStringprepException
 * occurs, each method logs it and returns null, hence @Nullable, so callers must check the result
 * before use.
 */
package com.mimero.crypviser.Utils;

import android.support.annotation.Nullable;

import org.jxmpp.jid.BareJid;
import org.jxmpp.jid.EntityBareJid;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.stringprep.XmppStringprepException;

import timber.log.Timber;

public final class XmppUtils {

    private static final String TAG = "XmppUtils";

    @Nullable
    public static EntityBareJid getEntityBareJid(String jid) {
        EntityBareJid toJid = null;
        try {
            toJid = JidCreate.entityBareFrom(jid);
        } catch (XmppStringprepException e) {
            Timber.tag(TAG).e("createChatRoom exception in XmppStringprepException ");
            e.printStackTrace();
        }
        return toJid;
    }

    /**
     * BareJid also covers domain-only addresses, while EntityBareJid always carries a local part.
     */
    @Nullable
    public static BareJid getBareJid(String jid) {
        BareJid mBareJid = null;
        try {
            mBareJid = JidCreate.bareFrom(jid);
        } catch (XmppStringprepException e) {
            Timber.tag(TAG).e("createChatRoom exception in XmppStringprepException ");
            e.printStackTrace();
        }
        return mBareJid;
    }
}
