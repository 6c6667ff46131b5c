/*
 * Binds the three views of a CustomDialog's layout by id to its message, positiveButton and
 * negativeButton fields, and clears them again on unbind. Each lookup is required, so bind must
 * run after the layout is set.
 */
package com.mimero.crypviser.ui.dialogs;

import android.view.View;

import butterknife.ButterKnife;

import com.mimero.crypviser.R;

public class CustomDialog$$ViewBinder<T extends CustomDialog> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.dialog_message121, "field 'message'");
    target.message = finder.castView(view, R.id.dialog_message121, "field 'message'");
    view = finder.findRequiredView(source, R.id.positive_btn, "field 'positiveButton'");
    target.positiveButton = finder.castView(view, R.id.positive_btn, "field 'positiveButton'");
    view = finder.findRequiredView(source, R.id.negative_btn, "field 'negativeButton'");
    target.negativeButton = finder.castView(view, R.id.negative_btn, "field 'negativeButton'");
  }

  /**
   * Only the three view fields are cleared; the click listeners that CustomDialog attaches to the
   * buttons stay on the views.
   */
  @Override public void unbind(T target) {
    target.message = null;
    target.positiveButton = null;
    target.negativeButton = null;
  }
}
