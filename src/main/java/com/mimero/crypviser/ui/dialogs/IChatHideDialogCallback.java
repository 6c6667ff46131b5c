/*
 * Callback taking the hide flag, the selected items as bits, and a password.
 */
package com.mimero.crypviser.ui.dialogs;

import java.util.BitSet;

public interface IChatHideDialogCallback {

    void onChatHide(boolean hide, BitSet bsSelectedItems, String password);
}
