// Stand-in for the Linphone SDK's AndroidVideoWindowImpl (the SDK is not served here). The app only
// hands it on to Core.setNativeVideoWindowId and creates none; the Core stand-in renders no video.
package org.linphone.mediastream.video;

public class AndroidVideoWindowImpl {
    private AndroidVideoWindowImpl() {
    }
}
