/*
 * A click listener that captures ten values from UIUtils's unlock-chat dialog code: an EditText, a
 * Context, a Contact, a position, three callback objects, two flags and the AlertDialog. On each
 * click it forwards all of them, plus the clicked View, to the static
 * UIUtils._lambda$showUnlockChatDialog$9, where the handling is done. The fields are final, so
 * every click uses the values that were current when the listener was built.
 */
package com.mimero.crypviser.Utils;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.mimero.crypviser.database.model.Contact;
import com.mimero.crypviser.ui.dialogs.IUnlockChatDialogCallback;
import com.mimero.crypviser.ui.fragments.IFragmentInteractionListener;
import com.mimero.crypviser.ui.listener.OnCustomItemClickListener;

public final class _$$Lambda$UIUtils$mAb9JRjyRqBUaDhqHelXeAaEOeM implements View.OnClickListener {
   private final EditText f$0;
   private final Context f$1;
   private final Contact f$2;
   private final int f$3;
   private final OnCustomItemClickListener f$4;
   private final IUnlockChatDialogCallback f$5;
   private final IFragmentInteractionListener f$6;
   private final boolean f$7;
   private final boolean f$8;
   private final AlertDialog f$9;

   /**
    * The fields are forwarded by position, so the argument order here must match the target
    * method's parameter order; swapping the two booleans would still compile but would change the
    * behavior.
    */
   public _$$Lambda$UIUtils$mAb9JRjyRqBUaDhqHelXeAaEOeM(EditText editText, Context context, Contact contact, int position, OnCustomItemClickListener itemClickListener, IUnlockChatDialogCallback unlockCallback, IFragmentInteractionListener interactionListener, boolean firstFlag, boolean secondFlag, AlertDialog dialog) {
      this.f$0 = editText;
      this.f$1 = context;
      this.f$2 = contact;
      this.f$3 = position;
      this.f$4 = itemClickListener;
      this.f$5 = unlockCallback;
      this.f$6 = interactionListener;
      this.f$7 = firstFlag;
      this.f$8 = secondFlag;
      this.f$9 = dialog;
   }

   @Override
   public final void onClick(View view) {
      UIUtils._lambda$showUnlockChatDialog$9(this.f$0, this.f$1, this.f$2, this.f$3, this.f$4, this.f$5, this.f$6, this.f$7, this.f$8, this.f$9, view);
   }
}
