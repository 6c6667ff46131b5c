package com.mimero.crypviser.compatibility;

/**
 * Listener which notifies when given gesture is detected
 *
 */
public interface CompatibilityScaleGestureListener {
    /**
     * Called with the detector that recognised the scale gesture.
     */
    boolean onScale(CompatibilityScaleGestureDetector detector);
}
