/*
 * Callback for keyboard showing that returns a boolean result to its caller.
 */
package com.mimero.crypviser.ui.listener;

public interface IOnShowKeyboard {
    boolean onShowKeyboard();
}
