/*
 * Callback for user interaction that returns a boolean result to its caller.
 */
package com.mimero.crypviser.ui.listener;

public interface IOnUserInteraction {
    boolean onUserInteraction();
}
