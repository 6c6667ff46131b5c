/*
 * Callback for a fragment restart that returns a boolean result to its caller.
 */
package com.mimero.crypviser.ui.listener;

public interface IOnRestartFragment {
    boolean onRestart();
}
