/*
 * Connects a chat list row's views to the ChatListAdapter.ViewHolder fields and releases them
 * again. bind looks up each of the seventeen view IDs inside the row and stores the cast view in
 * the matching holder field, and unbind sets the same fields back to null. bind has to run before
 * any field is read, and the holder's constructor does this by calling ButterKnife.bind.
 */
package com.mimero.crypviser.ui.adapters.adapters;

import android.view.View;

import butterknife.ButterKnife;

import com.mimero.crypviser.R;

public class ChatListAdapter$ViewHolder$$ViewBinder<T extends ChatListAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * source is the row view given to ButterKnife.bind, and finder searches inside it.
   * findRequiredView fails with an error quoting the given field text when the ID is absent, so a
   * layout that drops one of these IDs breaks holder creation instead of leaving a null field.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup. Each result is needed only until it is cast into its
    // field.
    View view;
    view = finder.findRequiredView(source, R.id.mRlOptions, "field 'mRlOptions'");
    // castView casts to the field's declared type (for example RoundedImageView for mIvUserImage)
    // and reports the same field text if the layout's view has another type.
    target.mRlOptions = finder.castView(view, R.id.mRlOptions, "field 'mRlOptions'");
    view = finder.findRequiredView(source, R.id.mIvDelete, "field 'mIvDelete'");
    target.mIvDelete = finder.castView(view, R.id.mIvDelete, "field 'mIvDelete'");
    view = finder.findRequiredView(source, R.id.mIvLockUnlock, "field 'mIvLockUnlock'");
    target.mIvLockUnlock = finder.castView(view, R.id.mIvLockUnlock, "field 'mIvLockUnlock'");
    view = finder.findRequiredView(source, R.id.mIvHide, "field 'mIvHide'");
    target.mIvHide = finder.castView(view, R.id.mIvHide, "field 'mIvHide'");
    view = finder.findRequiredView(source, R.id.mIvClose, "field 'mIvClose'");
    target.mIvClose = finder.castView(view, R.id.mIvClose, "field 'mIvClose'");
    view = finder.findRequiredView(source, R.id.mIvUserImage, "field 'mIvUserImage'");
    target.mIvUserImage = finder.castView(view, R.id.mIvUserImage, "field 'mIvUserImage'");
    view = finder.findRequiredView(source, R.id.mTvName, "field 'mTvName'");
    target.mTvName = finder.castView(view, R.id.mTvName, "field 'mTvName'");
    view = finder.findRequiredView(source, R.id.mTvMessage, "field 'mTvMessage'");
    target.mTvMessage = finder.castView(view, R.id.mTvMessage, "field 'mTvMessage'");
    view = finder.findRequiredView(source, R.id.mTvTypingStatus, "field 'mTvTypingStatus'");
    target.mTvTypingStatus = finder.castView(view, R.id.mTvTypingStatus, "field 'mTvTypingStatus'");
    view = finder.findRequiredView(source, R.id.mTvTime, "field 'mTvTime'");
    target.mTvTime = finder.castView(view, R.id.mTvTime, "field 'mTvTime'");
    view = finder.findRequiredView(source, R.id.mTvDate, "field 'mTvDate'");
    target.mTvDate = finder.castView(view, R.id.mTvDate, "field 'mTvDate'");
    view = finder.findRequiredView(source, R.id.mLlMain, "field 'mLlMain'");
    target.mLlMain = finder.castView(view, R.id.mLlMain, "field 'mLlMain'");
    view = finder.findRequiredView(source, R.id.mTvMessageCount, "field 'mTvMessageCount'");
    target.mTvMessageCount = finder.castView(view, R.id.mTvMessageCount, "field 'mTvMessageCount'");
    view = finder.findRequiredView(source, R.id.mTvSilent, "field 'mTvSilent'");
    target.mTvSilent = finder.castView(view, R.id.mTvSilent, "field 'mTvSilent'");
    view = finder.findRequiredView(source, R.id.mIvUnHide, "field 'mIvUnHide'");
    target.mIvUnHide = finder.castView(view, R.id.mIvUnHide, "field 'mIvUnHide'");
    view = finder.findRequiredView(source, R.id.mTvMessageDeliveryStatus, "field 'mTvMessageDeliveryStatus'");
    target.mTvMessageDeliveryStatus = finder.castView(view, R.id.mTvMessageDeliveryStatus, "field 'mTvMessageDeliveryStatus'");
    view = finder.findRequiredView(source, R.id.user_status, "field 'user_status'");
    target.user_status = finder.castView(view, R.id.user_status, "field 'user_status'");
  }

  /**
   * Any adapter code that touches these fields after unbind throws NullPointerException.
   */
  @Override public void unbind(T target) {
    target.mRlOptions = null;
    target.mIvDelete = null;
    target.mIvLockUnlock = null;
    target.mIvHide = null;
    target.mIvClose = null;
    target.mIvUserImage = null;
    target.mTvName = null;
    target.mTvMessage = null;
    target.mTvTypingStatus = null;
    target.mTvTime = null;
    target.mTvDate = null;
    target.mLlMain = null;
    target.mTvMessageCount = null;
    target.mTvSilent = null;
    target.mIvUnHide = null;
    target.mTvMessageDeliveryStatus = null;
    target.user_status = null;
  }
}
