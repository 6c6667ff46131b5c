/*
 * Binds the seven view fields of a ChatLongPressedAdapter.ViewHolder: the select checkbox, rounded
 * avatar, name, message, time, date and row layout. bind fetches each id from the source with
 * findRequiredView, which fails when the id is absent, and castView converts the view to the
 * field's type. unbind sets all seven back to null so the views can be released.
 */
package com.mimero.crypviser.ui.adapters.adapters;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.mimero.crypviser.R;
import com.mimero.crypviser.Utils.CustomTextView;
import com.mimero.crypviser.framework.widgets.RoundedImageView;

public class ChatLongPressedAdapter$ViewHolder$$ViewBinder<T extends ChatLongPressedAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * The order of lookups has no effect on the result, because each field is set independently from
   * its own id.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.mRBSelect, "field 'mRBSelect'");
    target.mRBSelect = finder.castView(view, R.id.mRBSelect, "field 'mRBSelect'");
    view = finder.findRequiredView(source, R.id.mIvUserImage, "field 'mIvUserImage'");
    target.mIvUserImage = finder.castView(view, R.id.mIvUserImage, "field 'mIvUserImage'");
    view = finder.findRequiredView(source, R.id.mTvName, "field 'mTvName'");
    target.mTvName = finder.castView(view, R.id.mTvName, "field 'mTvName'");
    view = finder.findRequiredView(source, R.id.mTvMessage, "field 'mTvMessage'");
    target.mTvMessage = finder.castView(view, R.id.mTvMessage, "field 'mTvMessage'");
    view = finder.findRequiredView(source, R.id.mTvTime, "field 'mTvTime'");
    target.mTvTime = finder.castView(view, R.id.mTvTime, "field 'mTvTime'");
    view = finder.findRequiredView(source, R.id.mTvDate, "field 'mTvDate'");
    target.mTvDate = finder.castView(view, R.id.mTvDate, "field 'mTvDate'");
    view = finder.findRequiredView(source, R.id.mLlMain, "field 'mLlMain'");
    target.mLlMain = finder.castView(view, R.id.mLlMain, "field 'mLlMain'");
  }

  /**
   * Call only after bind; reading a field afterwards yields null.
   */
  @Override public void unbind(T target) {
    target.mRBSelect = null;
    target.mIvUserImage = null;
    target.mTvName = null;
    target.mTvMessage = null;
    target.mTvTime = null;
    target.mTvDate = null;
    target.mLlMain = null;
  }
}
