/*
 * Connects a TextViewHolder to the views of one chat row through ButterKnife. bind looks up each
 * view by resource id in source, casts it to the field's type and stores it on the target. It also
 * hooks four views to the holder's click and long-click handlers. A required lookup throws an
 * error naming the quoted field or method when its id is absent, while the three optional lookups
 * may leave their field null. unbind clears the stored references again, so bind must run before
 * any handler or field is used.
 */
package com.mimero.crypviser.ui.adapters.viewHolder;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.mimero.crypviser.R;

/**
 * The type parameter lets the same binder fill any subclass of TextViewHolder, because every field
 * and handler it touches is declared on TextViewHolder.
 */
public class TextViewHolder$$ViewBinder<T extends TextViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * Lookups run top to bottom. If a required view is missing, the method stops there, leaving the
   * fields before it set and the rest null. The listeners capture target, so each tap reaches
   * whatever message the holder last bound.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The message text view is both stored as a field and given listeners, so the description
    // names both handlers for the error a missing id would raise.
    view = finder.findRequiredView(source, R.id.tv_chat_message, "method 'textClick' and method 'textLongClick'");
    target.tvChatMessage = finder.castView(view, R.id.tv_chat_message, "field 'tvChatMessage'");
    // DebouncingOnClickListener drops a click that arrives right after another one, so a quick
    // double tap calls textClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.textClick();
      }
    });
    // The boolean is handed back to Android. The holder's long-click handlers return true, which
    // consumes the press so no ordinary click follows it.
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View p0) {
        return target.textLongClick();
      }
    });
    // Stored as swipeLayout, which the holder checks in clickIfSwipeIsNotOpen to decide whether a
    // tap on any of these views is delivered.
    view = finder.findRequiredView(source, R.id.slItemView, "field 'SwipeLayout', method 'swipeReplyClick', and method 'swipeReplyLongClick'");
    target.swipeLayout = finder.castView(view, R.id.slItemView, "field 'SwipeLayout'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.swipeReplyClick();
      }
    });
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View p0) {
        return target.swipeReplyLongClick();
      }
    });
    // This is an optional lookup: when the layout has no such id, the field ends up null instead
    // of an error being thrown.
    view = finder.findOptionalView(source, R.id.relplyLayout, null);
    target.relplyLayout = finder.castView(view, R.id.relplyLayout, "field 'relplyLayout'");
    view = finder.findRequiredView(source, R.id.mTvReplyChatMessage, "field 'mTvReplyChatMessage'");
    target.mTvReplyChatMessage = finder.castView(view, R.id.mTvReplyChatMessage, "field 'mTvReplyChatMessage'");
    // Plain View fields take the found view directly, with no cast.
    view = finder.findRequiredView(source, R.id.view_selected_contact_chat_parent, "field 'viewSelectedItem'");
    target.viewSelectedItem = view;
    view = finder.findRequiredView(source, R.id.tv_chat_time, "field 'tvChatTime'");
    target.tvChatTime = finder.castView(view, R.id.tv_chat_time, "field 'tvChatTime'");
    view = finder.findRequiredView(source, R.id.mTvAudioTime, "field 'mTvAudioTime'");
    target.mTvAudioTime = finder.castView(view, R.id.mTvAudioTime, "field 'mTvAudioTime'");
    view = finder.findRequiredView(source, R.id.mTvSeftDescTime, "field 'mTvSelfDescTime'");
    target.mTvSelfDescTime = finder.castView(view, R.id.mTvSeftDescTime, "field 'mTvSelfDescTime'");
    view = finder.findRequiredView(source, R.id.mTvReplyContactName, "field 'mTvReplyContactName'");
    target.mTvReplyContactName = finder.castView(view, R.id.mTvReplyContactName, "field 'mTvReplyContactName'");
    view = finder.findRequiredView(source, R.id.view_reply_contact_chat_parent, "field 'mViewReplyParentLayout'");
    target.mViewReplyParentLayout = view;
    view = finder.findRequiredView(source, R.id.mCvReply, "field 'mCvReply'");
    target.mCvReply = finder.castView(view, R.id.mCvReply, "field 'mCvReply'");
    view = finder.findRequiredView(source, R.id.mIvReply, "field 'mIvReply'");
    target.mIvReply = finder.castView(view, R.id.mIvReply, "field 'mIvReply'");
    view = finder.findRequiredView(source, R.id.mIvReplyPlay, "field 'mIvReplyPlay'");
    target.mIvReplyPlay = finder.castView(view, R.id.mIvReplyPlay, "field 'mIvReplyPlay'");
    view = finder.findRequiredView(source, R.id.iv_reply_chat_media_image, "field 'mIvReplyChatMediaImage'");
    target.mIvReplyChatMediaImage = finder.castView(view, R.id.iv_reply_chat_media_image, "field 'mIvReplyChatMediaImage'");
    view = finder.findRequiredView(source, R.id.webUrlCardView, "field 'webUrlCardView'");
    target.webUrlCardView = finder.castView(view, R.id.webUrlCardView, "field 'webUrlCardView'");
    view = finder.findRequiredView(source, R.id.webUrlRoundedImageView, "field 'webUrlRoundedImageView'");
    target.webUrlRoundedImageView = finder.castView(view, R.id.webUrlRoundedImageView, "field 'webUrlRoundedImageView'");
    view = finder.findRequiredView(source, R.id.webUrlTextPreview, "field 'webUrlTextPreview'");
    target.webUrlTextPreview = finder.castView(view, R.id.webUrlTextPreview, "field 'webUrlTextPreview'");
    view = finder.findRequiredView(source, R.id.webUrlTextWebsite, "field 'webUrlTextWebsite'");
    target.webUrlTextWebsite = finder.castView(view, R.id.webUrlTextWebsite, "field 'webUrlTextWebsite'");
    // A plain tap on the reply preview container goes to parentReplyClick, which the holder
    // reports with type 3 rather than 1.
    view = finder.findRequiredView(source, R.id.ll_reply_contact_chat_parent, "field 'mLlReplyParentLayout', method 'parentReplyClick', and method 'parentReplyLongClick'");
    target.mLlReplyParentLayout = finder.castView(view, R.id.ll_reply_contact_chat_parent, "field 'mLlReplyParentLayout'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.parentReplyClick();
      }
    });
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View p0) {
        return target.parentReplyLongClick();
      }
    });
    // llChatView and mainLayout are optional like relplyLayout, so either may be null after
    // binding.
    view = finder.findOptionalView(source, R.id.llChatView, null);
    target.llChatView = finder.castView(view, R.id.llChatView, "field 'llChatView'");
    view = finder.findOptionalView(source, R.id.mainLayout, null);
    target.mainLayout = finder.castView(view, R.id.mainLayout, "field 'mainLayout'");
    view = finder.findRequiredView(source, R.id.tv_contact_chat_date, "field 'tvDate'");
    target.tvDate = finder.castView(view, R.id.tv_contact_chat_date, "field 'tvDate'");
    view = finder.findRequiredView(source, R.id.mTvEditMsg, "field 'mTvEditMsg'");
    target.mTvEditMsg = finder.castView(view, R.id.mTvEditMsg, "field 'mTvEditMsg'");
    // Only listeners are attached to this container and no field is set from it; the holder's
    // constructor fetches the same id into mLlParentLayout itself.
    view = finder.findRequiredView(source, R.id.ll_contact_chat_parent, "method 'parentClick' and method 'parentLongClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.parentClick();
      }
    });
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View p0) {
        return target.parentLongClick();
      }
    });
  }

  /**
   * Nulls each of the 23 view fields that bind assigned. The listeners stay attached to the views,
   * and mLlParentLayout is left alone because bind never set it.
   */
  @Override public void unbind(T target) {
    target.tvChatMessage = null;
    target.swipeLayout = null;
    target.relplyLayout = null;
    target.mTvReplyChatMessage = null;
    target.viewSelectedItem = null;
    target.tvChatTime = null;
    target.mTvAudioTime = null;
    target.mTvSelfDescTime = null;
    target.mTvReplyContactName = null;
    target.mViewReplyParentLayout = null;
    target.mCvReply = null;
    target.mIvReply = null;
    target.mIvReplyPlay = null;
    target.mIvReplyChatMediaImage = null;
    target.webUrlCardView = null;
    target.webUrlRoundedImageView = null;
    target.webUrlTextPreview = null;
    target.webUrlTextWebsite = null;
    target.mLlReplyParentLayout = null;
    target.llChatView = null;
    target.mainLayout = null;
    target.tvDate = null;
    target.mTvEditMsg = null;
  }
}
