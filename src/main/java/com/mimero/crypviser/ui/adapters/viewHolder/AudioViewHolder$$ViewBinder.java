/*
 * Connects the view fields of AudioViewHolder to the views of an inflated chat row through
 * ButterKnife's Finder. bind looks up each id in the source view and casts it to the field's type,
 * and unbind clears the same fields. bind must run before the holder touches any of these fields,
 * and after unbind each of them is null again.
 */
package com.mimero.crypviser.ui.adapters.viewHolder;

import butterknife.ButterKnife;

import com.mimero.crypviser.R;

public class AudioViewHolder$$ViewBinder<T extends AudioViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, T target, Object source) {
    // findRequiredView fails with an error naming the field when the id is absent, so every id
    // bound this way must exist in each layout this holder is used with.
    target.audioPlayPause = finder.castView(finder.findRequiredView(source, R.id.audioPlayPause, "field 'audioPlayPause'"), R.id.audioPlayPause, "field 'audioPlayPause'");
    target.audioSeekBar = finder.castView(finder.findRequiredView(source, R.id.audioSeekBar, "field 'audioSeekBar'"), R.id.audioSeekBar, "field 'audioSeekBar'");
    target.SwipeLayout = finder.castView(finder.findRequiredView(source, R.id.slItemView, "field 'SwipeLayout'"), R.id.slItemView, "field 'SwipeLayout'");
    target.tvChatTime = finder.castView(finder.findRequiredView(source, R.id.tv_chat_time, "field 'tvChatTime'"), R.id.tv_chat_time, "field 'tvChatTime'");
    target.llAudioContainer = finder.castView(finder.findRequiredView(source, R.id.ll_chat_audio_message, "field 'llAudioContainer'"), R.id.ll_chat_audio_message, "field 'llAudioContainer'");
    target.mPBAudio = finder.castView(finder.findRequiredView(source, R.id.mPBAudio, "field 'mPBAudio'"), R.id.mPBAudio, "field 'mPBAudio'");
    target.audioDownload = finder.castView(finder.findRequiredView(source, R.id.audioDownload, "field 'audioDownload'"), R.id.audioDownload, "field 'audioDownload'");
    target.mTvAudioTime = finder.castView(finder.findRequiredView(source, R.id.mTvAudioTime, "field 'mTvAudioTime'"), R.id.mTvAudioTime, "field 'mTvAudioTime'");
    target.mTvSelfDescTime = finder.castView(finder.findRequiredView(source, R.id.mTvSeftDescTime, "field 'mTvSelfDescTime'"), R.id.mTvSeftDescTime, "field 'mTvSelfDescTime'");
    target.mFlParentLayout = finder.castView(finder.findRequiredView(source, R.id.fl_contact_chat_parent, "field 'mFlParentLayout'"), R.id.fl_contact_chat_parent, "field 'mFlParentLayout'");
    target.tvDate = finder.castView(finder.findRequiredView(source, R.id.tv_contact_chat_date, "field 'tvDate'"), R.id.tv_contact_chat_date, "field 'tvDate'");
    // mainLayout is the one optional lookup: a layout without this id leaves the field null
    // instead of failing, which matches its @Nullable declaration.
    target.mainLayout = finder.castView(finder.findOptionalView(source, R.id.mainLayout, null), R.id.mainLayout, "field 'mainLayout'");
  }

  /**
   * Clearing each bound field drops the holder's references to the row's views, so those views can
   * be released even while the holder object itself is still referenced.
   */
  @Override public void unbind(T target) {
    target.audioPlayPause = null;
    target.audioSeekBar = null;
    target.SwipeLayout = null;
    target.tvChatTime = null;
    target.llAudioContainer = null;
    target.mPBAudio = null;
    target.audioDownload = null;
    target.mTvAudioTime = null;
    target.mTvSelfDescTime = null;
    target.mFlParentLayout = null;
    target.tvDate = null;
    target.mainLayout = null;
  }
}
