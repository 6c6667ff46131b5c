/*
 * Callback asked to unlock a contact's chat, with history, deletion and action-type options.
 */
package com.mimero.crypviser.ui.dialogs;

import com.mimero.crypviser.database.model.Contact;

public interface IUnlockChatDialogCallback {

    void unlockChat(Contact contact, boolean removeHistory, boolean deleteContact, int typeAction);
}
