/*
 * Callback asked to unhide the chat of the given contact.
 */
package com.mimero.crypviser.ui.dialogs;

import com.mimero.crypviser.database.model.Contact;

public interface IUnhideChatDialogCallback {

    void unhideChatDialog(Contact contact);
}
