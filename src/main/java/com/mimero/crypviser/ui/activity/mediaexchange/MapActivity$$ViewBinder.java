/*
 * Binds the location screen's send button and message field to the target activity and routes send
 * clicks through a debounced listener to handleClick; unbind clears both fields again.
 */
package com.mimero.crypviser.ui.activity.mediaexchange;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.mimero.crypviser.R;

public class MapActivity$$ViewBinder<T extends com.mimero.crypviser.ui.activity.mediaexchange.MapActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.imb_send_message, "field 'btnSendMessage' and method 'handleClick'");
    target.btnSendMessage = finder.castView(view, R.id.imb_send_message, "field 'btnSendMessage'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.handleClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.ed_message, "field 'editText'");
    target.editText = finder.castView(view, R.id.ed_message, "field 'editText'");
  }

  @Override public void unbind(T target) {
    target.btnSendMessage = null;
    target.editText = null;
  }
}
