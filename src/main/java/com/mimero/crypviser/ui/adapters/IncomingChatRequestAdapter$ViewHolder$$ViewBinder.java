/*
 * Butter Knife binder that looks up the name, status text, avatar, accept and decline buttons and
 * divider of an incoming-request row and stores them in the holder. Each lookup is required, so a
 * layout missing any id fails, naming the field. The status text is looked up by the id abcError
 * and stored in abcErrorView.
 */
package com.mimero.crypviser.ui.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.mimero.crypviser.R;

// Generated code from Butter Knife. Do not modify!
public class IncomingChatRequestAdapter$ViewHolder$$ViewBinder<T extends IncomingChatRequestAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tvContactName, "field 'tvContactName'");
    target.tvContactName = finder.castView(view, R.id.tvContactName, "field 'tvContactName'");
    view = finder.findRequiredView(source, R.id.abcError, "field 'abcErrorView'");
    target.abcErrorView = finder.castView(view, R.id.abcError, "field 'abcErrorView'");
    view = finder.findRequiredView(source, R.id.requesteduser_imageview, "field 'requesteduser_imageview'");
    target.requesteduser_imageview = finder.castView(view, R.id.requesteduser_imageview, "field 'requesteduser_imageview'");
    view = finder.findRequiredView(source, R.id.btnAccept, "field 'btnAccept'");
    target.btnAccept = finder.castView(view, R.id.btnAccept, "field 'btnAccept'");
    view = finder.findRequiredView(source, R.id.btnDecline, "field 'btnDecline'");
    target.btnDecline = finder.castView(view, R.id.btnDecline, "field 'btnDecline'");
    view = finder.findRequiredView(source, R.id.item_line, "field 'item_line'");
    // item_line is declared as a plain View, so it is stored without castView.
    target.item_line = view;
  }

  /**
   * Nulls all six view fields so the holder drops its references to the row's views.
   */
  @Override public void unbind(T target) {
    target.tvContactName = null;
    target.abcErrorView = null;
    target.requesteduser_imageview = null;
    target.btnAccept = null;
    target.btnDecline = null;
    target.item_line = null;
  }
}
