/*
 * Wires the media-folder fragment's recycler view and send button to its fields. It routes
 * debounced send-button clicks to the fragment's onClick. unbind clears both fields but leaves the
 * click listener on the view.
 */
package com.mimero.crypviser.ui.fragments;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.mimero.crypviser.R;

public class MediaGalleryFolderFragment$$ViewBinder<T extends com.mimero.crypviser.ui.fragments.MediaGalleryFolderFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.chatMediaGalleryRv, "field 'chatMediaGalleryRv'");
    target.chatMediaGalleryRv = finder.castView(view, R.id.chatMediaGalleryRv, "field 'chatMediaGalleryRv'");
    // findRequiredView fails at bind time if the layout lacks this id, so the fragment can rely on
    // btnSend being present.
    view = finder.findRequiredView(source, R.id.btnSend, "field 'btnSend' and method 'onClick'");
    target.btnSend = finder.castView(view, R.id.btnSend, "field 'btnSend'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick();
      }
    });
  }

  @Override public void unbind(T target) {
    target.chatMediaGalleryRv = null;
    target.btnSend = null;
  }
}
