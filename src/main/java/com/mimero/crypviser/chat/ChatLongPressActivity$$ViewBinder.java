/*
 * Binds the five views of a ChatLongPressActivity layout to that activity's fields through a
 * ButterKnife Finder, and clears the same fields again on unbind.
 */
package com.mimero.crypviser.chat;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.mimero.crypviser.R;

public class ChatLongPressActivity$$ViewBinder<T extends com.mimero.crypviser.chat.ChatLongPressActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup is required, and the quoted field name is what the Finder reports if the id is
    // not found; castView then casts the view to the field's declared type.
    view = finder.findRequiredView(source, R.id.rv_call_list, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.rv_call_list, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, R.id.mIvBack, "field 'mIvBack'");
    target.mIvBack = finder.castView(view, R.id.mIvBack, "field 'mIvBack'");
    view = finder.findRequiredView(source, R.id.mIvDelete, "field 'mIvDelete'");
    target.mIvDelete = finder.castView(view, R.id.mIvDelete, "field 'mIvDelete'");
    view = finder.findRequiredView(source, R.id.mIvMute, "field 'mIvMute'");
    target.mIvMute = finder.castView(view, R.id.mIvMute, "field 'mIvMute'");
    view = finder.findRequiredView(source, R.id.mIvUnhide, "field 'mIvUnhide'");
    target.mIvUnhide = finder.castView(view, R.id.mIvUnhide, "field 'mIvUnhide'");
  }

  @Override
  public void unbind(T target) {
    target.mRecyclerView = null;
    target.mIvBack = null;
    target.mIvDelete = null;
    target.mIvMute = null;
    target.mIvUnhide = null;
  }
}
