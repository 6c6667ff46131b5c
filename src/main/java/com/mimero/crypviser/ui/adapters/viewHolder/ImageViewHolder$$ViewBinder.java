/*
 * Connects an ImageViewHolder to the views of its row layout through ButterKnife's Finder. bind
 * looks each view up by resource id in the given source, casts it to the field's declared type and
 * stores it on the target. It also attaches click and long-click listeners that forward to the
 * holder's handler methods. unbind sets every field that bind assigned back to null. bind must run
 * before the holder reads any of these fields.
 */
package com.mimero.crypviser.ui.adapters.viewHolder;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.mimero.crypviser.R;

public class ImageViewHolder$$ViewBinder<T extends ImageViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * Views fetched with findRequiredView must exist in the layout, or binding fails with an error
   * naming the field. Views fetched with findOptionalView may be absent and leave the field null.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description string names the field in the error raised when the id is missing or the
    // view has the wrong type.
    target.tvChatTime = finder.castView((View) finder.findRequiredView(source, R.id.tv_chat_time, "field 'tvChatTime'"), R.id.tv_chat_time, "field 'tvChatTime'");
    target.mTvSelfDescTime = finder.castView((View) finder.findRequiredView(source, R.id.mTvSeftDescTime, "field 'mTvSelfDescTime'"), R.id.mTvSeftDescTime, "field 'mTvSelfDescTime'");
    target.ivMediaImage = finder.castView((View) finder.findRequiredView(source, R.id.iv_chat_media_image, "field 'ivMediaImage'"), R.id.iv_chat_media_image, "field 'ivMediaImage'");
    target.bottom_wrapper = finder.castView((View) finder.findRequiredView(source, R.id.bottom_wrapper, "field 'bottom_wrapper'"), R.id.bottom_wrapper, "field 'bottom_wrapper'");
    // A single lookup of slItemView feeds one field and two listeners, so the description lists
    // all three uses.
    view = (View) finder.findRequiredView(source, R.id.slItemView, "field 'SwipeLayout', method 'parentMainClick', and method 'swipeLongClick'");
    target.SwipeLayout = finder.castView(view, R.id.slItemView, "field 'SwipeLayout'");
    // DebouncingOnClickListener ignores repeat clicks until the main thread has handled the first
    // one, so a double tap reaches parentMainClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.parentMainClick();
      }
    });
    // Returning the handler's result tells Android whether the long press was consumed. A true
    // result stops a plain click from also firing.
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View view) {
        return target.swipeLongClick();
      }
    });
    // Optional lookup: when the layout has no tv_chat_message, null passes through castView and
    // the field stays null.
    target.tvChatMessage = finder.castView((View) finder.findOptionalView(source, R.id.tv_chat_message, null), R.id.tv_chat_message, "field 'tvChatMessage'");
    target.rlMediaContainer = finder.castView((View) finder.findRequiredView(source, R.id.rl_chat_media_container, "field 'rlMediaContainer'"), R.id.rl_chat_media_container, "field 'rlMediaContainer'");
    target.progressBarLoading = finder.castView((View) finder.findRequiredView(source, R.id.pb_chat_media_loading, "field 'progressBarLoading'"), R.id.pb_chat_media_loading, "field 'progressBarLoading'");
    // The media download icon is both a field and the trigger for onMediaClick.
    view = (View) finder.findRequiredView(source, R.id.mediaDownload, "field 'mediaDownload' and method 'onMediaClick'");
    target.mediaDownload = finder.castView(view, R.id.mediaDownload, "field 'mediaDownload'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onMediaClick();
      }
    });
    // The size button is stored and also clickable. Its handler, fileSizeClick, reports the same
    // action as the download icon.
    view = (View) finder.findRequiredView(source, R.id.file_size_media, "field 'fileSizeMedia' and method 'fileSizeClick'");
    target.fileSizeMedia = finder.castView(view, R.id.file_size_media, "field 'fileSizeMedia'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.fileSizeClick();
      }
    });
    // Stored as a plain View, so no cast is needed.
    target.view_selected_contact_chat_parent = (View) finder.findRequiredView(source, R.id.view_selected_contact_chat_parent, "field 'view_selected_contact_chat_parent'");
    target.mIvPlay = finder.castView((View) finder.findOptionalView(source, R.id.mIvPlay, null), R.id.mIvPlay, "field 'mIvPlay'");
    target.mRlOverlay = finder.castView((View) finder.findOptionalView(source, R.id.mRlOverlay, null), R.id.mRlOverlay, "field 'mRlOverlay'");
    target.tvDate = finder.castView((View) finder.findRequiredView(source, R.id.tv_contact_chat_date, "field 'tvDate'"), R.id.tv_contact_chat_date, "field 'tvDate'");
    target.mainLayout = finder.castView((View) finder.findOptionalView(source, R.id.mainLayout, null), R.id.mainLayout, "field 'mainLayout'");
    target.mTvEditMsg = finder.castView((View) finder.findRequiredView(source, R.id.mTvEditMsg, "field 'mTvEditMsg'"), R.id.mTvEditMsg, "field 'mTvEditMsg'");
    // ll_contact_chat_parent gets listeners but no field. The holder looks this view up itself in
    // its constructor.
    view = (View) finder.findRequiredView(source, R.id.ll_contact_chat_parent, "method 'parentClick' and method 'parentLongClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.parentClick();
      }
    });
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View view) {
        return target.parentLongClick();
      }
    });
  }

  /**
   * Clears only the fields set in bind, so the holder stops referencing the row's views.
   */
  @Override public void unbind(T target) {
    target.tvChatTime = null;
    target.mTvSelfDescTime = null;
    target.ivMediaImage = null;
    target.bottom_wrapper = null;
    target.SwipeLayout = null;
    target.tvChatMessage = null;
    target.rlMediaContainer = null;
    target.progressBarLoading = null;
    target.mediaDownload = null;
    target.fileSizeMedia = null;
    target.view_selected_contact_chat_parent = null;
    target.mIvPlay = null;
    target.mRlOverlay = null;
    target.tvDate = null;
    target.mainLayout = null;
    target.mTvEditMsg = null;
  }
}
