/*
 * Callback that receives the file path of each detected screenshot.
 */
package com.mimero.crypviser.cvcore.screenshot;

public interface ScreenshotListener {
    void onScreenshotDetected(String path);
}
