/*
 * Callback that receives a Contact when a dialog's OK action is chosen.
 */
package com.mimero.crypviser.ui.listener;

import com.mimero.crypviser.database.model.Contact;

public interface ICustomAlertDialogListener {
    void onClickOk(Contact contact);
}
