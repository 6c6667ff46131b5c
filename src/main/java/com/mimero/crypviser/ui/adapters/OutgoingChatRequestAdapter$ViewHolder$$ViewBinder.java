/*
 * Binds the six row views of an OutgoingChatRequestAdapter.ViewHolder. bind looks up each required
 * view by resource id in the source and casts it to the type of the matching target field. unbind
 * clears the same six fields so the holder drops its view references. The quoted field name passed
 * with each lookup is what the failure message shows when a view is missing from the layout.
 */
package com.mimero.crypviser.ui.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.mimero.crypviser.R;
import com.mimero.crypviser.Utils.CustomTextView;

public class OutgoingChatRequestAdapter$ViewHolder$$ViewBinder<T extends OutgoingChatRequestAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.send_username, "field 'tvContactName'");
    target.tvContactName = finder.castView(view, R.id.send_username, "field 'tvContactName'");
    view = finder.findRequiredView(source, R.id.abcError_out, "field 'abcErrorView'");
    target.abcErrorView = finder.castView(view, R.id.abcError_out, "field 'abcErrorView'");
    view = finder.findRequiredView(source, R.id.send_user_imageview, "field 'requesteduser_imageview'");
    target.requesteduser_imageview = finder.castView(view, R.id.send_user_imageview, "field 'requesteduser_imageview'");
    view = finder.findRequiredView(source, R.id.btnWithdraw, "field 'btnWithdraw'");
    target.btnWithdraw = finder.castView(view, R.id.btnWithdraw, "field 'btnWithdraw'");
    view = finder.findRequiredView(source, R.id.btnResend, "field 'btnResend'");
    target.btnResend = finder.castView(view, R.id.btnResend, "field 'btnResend'");
    view = finder.findRequiredView(source, R.id.item_line, "field 'item_line'");
    // item_line is declared as a plain View, so the found view is assigned without a cast.
    target.item_line = view;
  }

  @Override public void unbind(T target) {
    target.tvContactName = null;
    target.abcErrorView = null;
    target.requesteduser_imageview = null;
    target.btnWithdraw = null;
    target.btnResend = null;
    target.item_line = null;
  }
}
