/*
 * Binds the thirteen view fields of ContactAdapter.ViewHolder to the views of one contact row.
 * bind looks up each view by its layout id with findRequiredView, casts it to the field's declared
 * type with castView and assigns it to the holder. unbind sets the same thirteen fields back to
 * null. The quoted field description passed with each id is used only to name the field in
 * ButterKnife's error when a view is missing or has the wrong type.
 */
package com.mimero.crypviser.ui.adapters;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.mimero.crypviser.R;
import com.mimero.crypviser.framework.widgets.RoundedImageView;

public class ContactAdapter$ViewHolder$$ViewBinder<T extends ContactAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * Runs once per holder, from ButterKnife.bind in the ViewHolder constructor. Each lookup is
   * required, so the inflated row layout must contain every id below. If one is missing, binding
   * fails with an exception and no later field in the list is assigned.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.layoutExpanded, "field 'expandedLayout'");
    target.expandedLayout = finder.castView(view, R.id.layoutExpanded, "field 'expandedLayout'");
    view = finder.findRequiredView(source, R.id.rl_contact_name, "field 'rl_contact_name'");
    target.rl_contact_name = finder.castView(view, R.id.rl_contact_name, "field 'rl_contact_name'");
    view = finder.findRequiredView(source, R.id.tv_contact_name, "field 'tv_contact_name'");
    target.tv_contact_name = finder.castView(view, R.id.tv_contact_name, "field 'tv_contact_name'");
    view = finder.findRequiredView(source, R.id.tv_contact_info, "field 'tv_contact_info'");
    target.tv_contact_info = finder.castView(view, R.id.tv_contact_info, "field 'tv_contact_info'");
    // Layout ids and field names differ from here on, for example btnExpand fills imb_Expand. The
    // description string always names the field, not the id.
    view = finder.findRequiredView(source, R.id.btnExpand, "field 'imb_Expand'");
    target.imb_Expand = finder.castView(view, R.id.btnExpand, "field 'imb_Expand'");
    view = finder.findRequiredView(source, R.id.btnSecureCall, "field 'imb_secure_call'");
    target.imb_secure_call = finder.castView(view, R.id.btnSecureCall, "field 'imb_secure_call'");
    view = finder.findRequiredView(source, R.id.btnSecureChat, "field 'imb_secure_chat'");
    target.imb_secure_chat = finder.castView(view, R.id.btnSecureChat, "field 'imb_secure_chat'");
    view = finder.findRequiredView(source, R.id.btnVideoCall, "field 'imb_video_call'");
    target.imb_video_call = finder.castView(view, R.id.btnVideoCall, "field 'imb_video_call'");
    view = finder.findRequiredView(source, R.id.btnCVCoin, "field 'imb_cvcoin'");
    target.imb_cvcoin = finder.castView(view, R.id.btnCVCoin, "field 'imb_cvcoin'");
    view = finder.findRequiredView(source, R.id.btnDelete, "field 'imb_delete'");
    target.imb_delete = finder.castView(view, R.id.btnDelete, "field 'imb_delete'");
    view = finder.findRequiredView(source, R.id.iv_contact_avatar, "field 'iv_contact_avatar'");
    target.iv_contact_avatar = finder.castView(view, R.id.iv_contact_avatar, "field 'iv_contact_avatar'");
    view = finder.findRequiredView(source, R.id.user_status, "field 'user_status'");
    target.user_status = finder.castView(view, R.id.user_status, "field 'user_status'");
    view = finder.findRequiredView(source, R.id.unreadMsg, "field 'unreadMsg'");
    target.unreadMsg = finder.castView(view, R.id.unreadMsg, "field 'unreadMsg'");
  }

  /**
   * After this runs, any holder code that touches these fields throws a NullPointerException, so
   * it must follow the last use of the row's views.
   */
  @Override public void unbind(T target) {
    target.expandedLayout = null;
    target.rl_contact_name = null;
    target.tv_contact_name = null;
    target.tv_contact_info = null;
    target.imb_Expand = null;
    target.imb_secure_call = null;
    target.imb_secure_chat = null;
    target.imb_video_call = null;
    target.imb_cvcoin = null;
    target.imb_delete = null;
    target.iv_contact_avatar = null;
    target.user_status = null;
    target.unreadMsg = null;
  }
}
