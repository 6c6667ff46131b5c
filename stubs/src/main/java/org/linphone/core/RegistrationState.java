// Stand-in for the Linphone SDK's RegistrationState enum (the SDK is not served here): the states a
// ProxyConfig of the Core stand-in goes through.
package org.linphone.core;

public enum RegistrationState {
    /** Not registered yet. */
    None,
    Ok,
    /** Unregistered after registering was turned off. */
    Cleared,
    Failed
}
