/*
 * Callback for registration: a success flag plus whether the failure was an IP block.
 */
package com.mimero.crypviser.cvcore.xmpp.script;

public interface ScriptRegistrationListener {

    void onScriptRegistrationResult(boolean scriptRegistrationResult, boolean blockingIp);

}
