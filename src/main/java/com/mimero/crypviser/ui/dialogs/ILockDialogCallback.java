/*
 * Callback told the list position and contact of a successful lock click.
 */
package com.mimero.crypviser.ui.dialogs;

import com.mimero.crypviser.database.model.Contact;

public interface ILockDialogCallback {

    void onLockClickSuccess(int position, Contact contact);
}
