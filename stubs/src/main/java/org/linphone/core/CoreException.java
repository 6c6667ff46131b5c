// Stand-in for the Linphone SDK's CoreException (the SDK is not served here).
package org.linphone.core;

public class CoreException extends Exception {
    public CoreException(String message) {
        super(message);
    }
}
