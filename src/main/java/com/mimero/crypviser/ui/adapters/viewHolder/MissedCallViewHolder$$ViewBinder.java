/*
 * Wires the views of one missed-call chat row into a MissedCallViewHolder and releases them again.
 * bind looks up each view by id in the source and casts it to the type of the target's field. For
 * the missed-call text and its parent frame, it also attaches a debounced click listener and a
 * long-click listener that forward to the holder's methods. unbind clears every field that bind
 * set, so the holder stops referencing the views.
 */
package com.mimero.crypviser.ui.adapters.viewHolder;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.mimero.crypviser.R;
import com.mimero.crypviser.Utils.CustomTextView;

public class MissedCallViewHolder$$ViewBinder<T extends MissedCallViewHolder> implements ButterKnife.ViewBinder<T> {

  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws an exception naming the quoted field and methods if the id is
    // absent, so a layout without this view cannot be bound.
    view = finder.findRequiredView(source, R.id.mTvMissedCall, "field 'mTvMissedCall', method 'missedCall', and method 'missedCallLongClick'");
    target.mTvMissedCall = finder.castView(view, R.id.mTvMissedCall, "field 'mTvMissedCall'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.missedCall();
      }
    });
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override public boolean onLongClick(View p0) {
        // The holder's boolean is returned as is; true marks the long press as consumed, so no
        // click follows it.
        return target.missedCallLongClick();}
    });
    view = finder.findRequiredView(source, R.id.mFlMissedCallParent, "field 'mFlMissedCallLayout', method 'missedCallParent', and method 'missedCallParentLongClick'");
    target.mFlMissedCallLayout = finder.castView(view, R.id.mFlMissedCallParent, "field 'mFlMissedCallLayout'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.missedCallParent();
      }
    });
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override public boolean onLongClick(View p0) {
        return target.missedCallParentLongClick();}
    });
    view = finder.findRequiredView(source, R.id.tv_contact_chat_date, "field 'tvDate'");
    target.tvDate = finder.castView(view, R.id.tv_contact_chat_date, "field 'tvDate'");
    // mainLayout is optional: when the layout has no such id, the lookup yields null and the field
    // stays null.
    view = finder.findOptionalView(source, R.id.mainLayout, null);
    target.mainLayout = finder.castView(view, R.id.mainLayout, "field 'mainLayout'");
    view = finder.findRequiredView(source, R.id.view_selected_contact_chat_parent, "field 'viewSelectedItem'");
    target.viewSelectedItem = view;
  }

  @Override public void unbind(T target) {
    target.mTvMissedCall = null;
    target.mFlMissedCallLayout = null;
    target.tvDate = null;
    target.mainLayout = null;
    target.viewSelectedItem = null;
  }
}
