package com.mimero.crypviser.compatibility;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * Detects two-finger pinch gestures from the touch events it is given and passes each scale step
 * to a CompatibilityScaleGestureListener, built on the platform's ScaleGestureDetector.
 */
public class CompatibilityScaleGestureDetector {

    private final ScaleGestureDetector detector;

    public CompatibilityScaleGestureDetector(Context context, final CompatibilityScaleGestureListener listener) {
        detector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector platformDetector) {
                // True tells the platform detector the step was used, so the next factor is
                // measured from here.
                return listener.onScale(CompatibilityScaleGestureDetector.this);
            }
        });
    }

    /**
     * Feed every touch event of the view here. Returns true when the event was used.
     */
    public boolean onTouchEvent(MotionEvent event) {
        return detector.onTouchEvent(event);
    }

    /**
     * The scale factor of the current step, e.g. 1.1 when the fingers moved 10% apart.
     */
    public float getScaleFactor() {
        return detector.getScaleFactor();
    }
}
