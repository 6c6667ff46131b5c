/*
 * Single-method callback that hands a password string back to its caller.
 */
package com.mimero.crypviser.ui.listener;

public interface IDialogHiddenChatCallback {
    void onHiddenDialog(String password);
}
