/*
 * Finds the item TextView by id inside a DateHolder's item view, casts it, and stores it in the
 * holder's textView field; unbind sets that field back to null.
 */
package com.mimero.crypviser.ui.Views;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.mimero.crypviser.R;

public class MyTimePicker$DateHolder$$ViewBinder<T extends MyTimePicker.DateHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_my_time_picker_item, "field 'textView'");
    target.textView = (TextView) finder.castView(view, R.id.tv_my_time_picker_item, "field 'textView'");
  }

  @Override public void unbind(T target) {
    target.textView = null;
  }
}
