/*
 * Binds the call icon and the message, time and date text views of a call detail row to the
 * ViewHolder's fields by resource id, and nulls them on unbind. ButterKnife.bind in the holder
 * constructor reaches this binder, and a missing id in the row layout makes findRequiredView fail.
 */
package com.mimero.crypviser.ui.adapters.adapters;

import butterknife.ButterKnife;

import com.mimero.crypviser.R;

public class CallDetailListAdapter$ViewHolder$$ViewBinder<T extends CallDetailListAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    target.mIvCall = finder.castView(finder.findRequiredView(source, R.id.mIvCall, "field 'mIvCall'"), R.id.mIvCall, "field 'mIvCall'");
    target.mTvMessage = finder.castView(finder.findRequiredView(source, R.id.mTvMessage, "field 'mTvMessage'"), R.id.mTvMessage, "field 'mTvMessage'");
    target.mTvTime = finder.castView(finder.findRequiredView(source, R.id.mTvTime, "field 'mTvTime'"), R.id.mTvTime, "field 'mTvTime'");
    target.mTvDate = finder.castView(finder.findRequiredView(source, R.id.mTvDate, "field 'mTvDate'"), R.id.mTvDate, "field 'mTvDate'");
  }

  @Override public void unbind(T target) {
    target.mIvCall = null;
    target.mTvMessage = null;
    target.mTvTime = null;
    target.mTvDate = null;
  }
}
