// Stand-in for the Linphone SDK's VideoActivationPolicy (the SDK is not served here): whether video
// is offered and accepted without being asked for.
package org.linphone.core;

public class VideoActivationPolicy {
    private boolean automaticallyInitiate;
    private boolean automaticallyAccept;

    VideoActivationPolicy() {
    }

    public boolean getAutomaticallyInitiate() {
        return automaticallyInitiate;
    }

    public void setAutomaticallyInitiate(boolean enabled) {
        automaticallyInitiate = enabled;
    }

    public boolean getAutomaticallyAccept() {
        return automaticallyAccept;
    }

    public void setAutomaticallyAccept(boolean enabled) {
        automaticallyAccept = enabled;
    }
}
