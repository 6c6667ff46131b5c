/*
 * Finds the eight views of a call row: the selection checkbox, avatar, name, call type icon,
 * message, time, date and the row's layout. Each is assigned by resource id to the holder field of
 * the same name, and unbind clears all eight. castView casts to each field's declared type, so
 * each view must match that type (mRBSelect must be a CheckBox, for example) or binding fails.
 */
package com.mimero.crypviser.ui.adapters.adapters;

import butterknife.ButterKnife;

import com.mimero.crypviser.R;

public class CallLongPressedAdapter$ViewHolder$$ViewBinder<T extends CallLongPressedAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    target.mRBSelect = finder.castView(finder.findRequiredView(source, R.id.mRBSelect, "field 'mRBSelect'"), R.id.mRBSelect, "field 'mRBSelect'");
    target.mIvUserImage = finder.castView(finder.findRequiredView(source, R.id.mIvUserImage, "field 'mIvUserImage'"), R.id.mIvUserImage, "field 'mIvUserImage'");
    target.mTvName = finder.castView(finder.findRequiredView(source, R.id.mTvName, "field 'mTvName'"), R.id.mTvName, "field 'mTvName'");
    target.ivCallType = finder.castView(finder.findRequiredView(source, R.id.ivCallType, "field 'ivCallType'"), R.id.ivCallType, "field 'ivCallType'");
    target.mTvMessage = finder.castView(finder.findRequiredView(source, R.id.mTvMessage, "field 'mTvMessage'"), R.id.mTvMessage, "field 'mTvMessage'");
    target.mTvTime = finder.castView(finder.findRequiredView(source, R.id.mTvTime, "field 'mTvTime'"), R.id.mTvTime, "field 'mTvTime'");
    target.mTvDate = finder.castView(finder.findRequiredView(source, R.id.mTvDate, "field 'mTvDate'"), R.id.mTvDate, "field 'mTvDate'");
    target.mLlMain = finder.castView(finder.findRequiredView(source, R.id.mLlMain, "field 'mLlMain'"), R.id.mLlMain, "field 'mLlMain'");
  }

  /**
   * Once these are null the holder must not be used to update its row until ButterKnife binds it
   * again.
   */
  @Override public void unbind(T target) {
    target.mRBSelect = null;
    target.mIvUserImage = null;
    target.mTvName = null;
    target.ivCallType = null;
    target.mTvMessage = null;
    target.mTvTime = null;
    target.mTvDate = null;
    target.mLlMain = null;
  }
}
