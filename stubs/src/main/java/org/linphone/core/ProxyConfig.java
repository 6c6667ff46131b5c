// Stand-in for the Linphone SDK's ProxyConfig (the SDK is not served here): a SIP account of the Core
// stand-in. Once added to the core (or after done()), the next Core.iterate() registers it: Ok when
// it has an identity and the core holds matching credentials, Failed otherwise; Cleared once
// registering is turned off.
package org.linphone.core;

public class ProxyConfig {
    private final Core core;
    private Address identityAddress;
    private String serverAddr;
    private String route;
    private String contactParameters;
    private String contactUriParameters;
    private int expires;
    private boolean registerEnabled;
    private boolean editing;
    /** Set when the registration must be (re)done by the next iterate(). */
    private boolean pending;
    private RegistrationState state = RegistrationState.None;
    private String message = "";

    ProxyConfig(Core core) {
        this.core = core;
    }

    public void edit() {
        editing = true;
    }

    public void done() {
        editing = false;
        pending = true;
    }

    public void setIdentityAddress(Address identityAddress) {
        this.identityAddress = identityAddress;
    }

    public Address getIdentityAddress() {
        return identityAddress;
    }

    public void setServerAddr(String serverAddr) {
        this.serverAddr = serverAddr;
    }

    public String getServerAddr() {
        return serverAddr;
    }

    public void setRoute(String route) {
        this.route = route;
    }

    public String getRoute() {
        return route;
    }

    public void setContactParameters(String contactParameters) {
        this.contactParameters = contactParameters;
    }

    public void setContactUriParameters(String contactUriParameters) {
        this.contactUriParameters = contactUriParameters;
    }

    public String getContactUriParameters() {
        return contactUriParameters;
    }

    public void setExpires(int expires) {
        this.expires = expires;
    }

    public int getExpires() {
        return expires;
    }

    public void enableRegister(boolean enabled) {
        registerEnabled = enabled;
    }

    public boolean registerEnabled() {
        return registerEnabled;
    }

    public RegistrationState getState() {
        return state;
    }

    void markPending() {
        pending = true;
    }

    String getMessage() {
        return message;
    }

    /** Run by Core.iterate(): the new registration state to report, or null when there is none. */
    RegistrationState update() {
        if (!pending || editing) {
            return null;
        }
        pending = false;
        if (registerEnabled) {
            if (identityAddress == null) {
                state = RegistrationState.Failed;
                message = "No identity";
            } else if (core.findAuthInfo(identityAddress) == null) {
                state = RegistrationState.Failed;
                message = "Unauthorized";
            } else {
                state = RegistrationState.Ok;
                message = "Registration successful";
            }
        } else if (state == RegistrationState.Ok) {
            state = RegistrationState.Cleared;
            message = "Unregistration done";
        } else {
            return null;
        }
        return state;
    }
}
