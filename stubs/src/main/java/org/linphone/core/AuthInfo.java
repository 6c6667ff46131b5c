// Stand-in for the Linphone SDK's AuthInfo (the SDK is not served here): the credentials
// Factory.createAuthInfo records, which the Core stand-in matches against a proxy config's identity.
package org.linphone.core;

public class AuthInfo {
    private final String username;
    private final String userid;
    private final String password;
    private final String ha1;
    private final String realm;
    private final String domain;

    AuthInfo(String username, String userid, String password, String ha1, String realm, String domain) {
        this.username = username;
        this.userid = userid;
        this.password = password;
        this.ha1 = ha1;
        this.realm = realm;
        this.domain = domain;
    }

    public String getUsername() {
        return username;
    }

    public String getDomain() {
        return domain;
    }

    /** True when these credentials can answer for the identity: same user, domain if one is set, and a secret. */
    boolean matches(Address identity) {
        return username != null && username.equals(identity.getUsername())
                && (domain == null || domain.equals(identity.getDomain()))
                && (password != null || ha1 != null);
    }
}
