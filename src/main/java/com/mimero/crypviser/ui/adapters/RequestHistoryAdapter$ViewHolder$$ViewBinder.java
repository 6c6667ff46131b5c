/*
 * Wires the seven views of a request-history row into the matching fields of a
 * RequestHistoryAdapter.ViewHolder. bind looks each view up by its resource id in the source and
 * casts it to the field's type. unbind sets the same fields back to null so the holder no longer
 * references those views.
 */
package com.mimero.crypviser.ui.adapters;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.mimero.crypviser.R;
import com.mimero.crypviser.Utils.CustomTextView;

public class RequestHistoryAdapter$ViewHolder$$ViewBinder<T extends RequestHistoryAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup passes the field name as a description, which ButterKnife puts in its error
    // message if the id is absent or the view has the wrong type.
    view = finder.findRequiredView(source, R.id.rh_user_name, "field 'rh_user_name'");
    target.rh_user_name = (CustomTextView) finder.castView(view, R.id.rh_user_name, "field 'rh_user_name'");
    view = finder.findRequiredView(source, R.id.rh_date, "field 'rh_date'");
    target.rh_date = (CustomTextView) finder.castView(view, R.id.rh_date, "field 'rh_date'");
    view = finder.findRequiredView(source, R.id.rh_time, "field 'rh_time'");
    target.rh_time = (CustomTextView) finder.castView(view, R.id.rh_time, "field 'rh_time'");
    view = finder.findRequiredView(source, R.id.rh_user_avatar, "field 'rh_user_avatar'");
    target.rh_user_avatar = (ImageView) finder.castView(view, R.id.rh_user_avatar, "field 'rh_user_avatar'");
    view = finder.findRequiredView(source, R.id.rh_status_text, "field 'rh_status_text'");
    target.rh_status_text = (CustomTextView) finder.castView(view, R.id.rh_status_text, "field 'rh_status_text'");
    view = finder.findRequiredView(source, R.id.rh_status, "field 'rh_status'");
    target.rh_status = (ImageView) finder.castView(view, R.id.rh_status, "field 'rh_status'");
    view = finder.findRequiredView(source, R.id.rh_trying, "field 'rh_trying'");
    target.rh_trying = (CustomTextView) finder.castView(view, R.id.rh_trying, "field 'rh_trying'");
  }

  @Override
  public void unbind(T target) {
    // Clears exactly the fields that bind assigns. A field added to bind but not here would keep
    // its view referenced after unbind.
    target.rh_user_name = null;
    target.rh_date = null;
    target.rh_time = null;
    target.rh_user_avatar = null;
    target.rh_status_text = null;
    target.rh_status = null;
    target.rh_trying = null;
  }
}
