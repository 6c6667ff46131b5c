// Stand-in for the Crashlytics SDK's Crashlytics kit (the SDK is not served here): a kit handed to
// Fabric.with that reports nothing.
package com.crashlytics.android;

public class Crashlytics {
    public Crashlytics() {
    }
}
