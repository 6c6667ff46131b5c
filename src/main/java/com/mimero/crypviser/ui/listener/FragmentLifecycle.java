/*
 * Callbacks for a fragment being paused or resumed; resume carries a boolean flag.
 */
package com.mimero.crypviser.ui.listener;

public interface FragmentLifecycle {

    void onPauseFragment();

    void onResumeFragment(boolean justReceive);
}
