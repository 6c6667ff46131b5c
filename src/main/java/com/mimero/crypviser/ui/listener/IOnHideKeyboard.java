/*
 * Callback for keyboard hiding that returns a boolean result to its caller.
 */
package com.mimero.crypviser.ui.listener;

public interface IOnHideKeyboard {
    boolean onHideKeyboard();
}
