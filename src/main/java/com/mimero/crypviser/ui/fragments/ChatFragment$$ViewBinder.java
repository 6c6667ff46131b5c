/*
 * Connects ChatFragment's view fields and click handlers to the inflated layout. bind looks up
 * each view by id through the finder, casts it to the field's type and assigns it to the target;
 * the quoted strings name the field or method and go into the failure message when a view is
 * missing or has the wrong type. Three views get debounced click listeners that call addingButton,
 * inviteButton and bannerClick on the target. unbind clears only the four view fields, so the
 * click listeners stay attached to their views.
 */
package com.mimero.crypviser.ui.fragments;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.mimero.crypviser.R;

public class ChatFragment$$ViewBinder<T extends ChatFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each field takes two steps: findRequiredView fails if the id is absent from the layout, then
    // castView checks that the view matches the declared field type.
    view = finder.findRequiredView(source, R.id.swipeRefreshContactLayout, "field '_swipeRefreshContactLayout'");
    target._swipeRefreshContactLayout = (SwipeRefreshLayout) finder.castView(view, R.id.swipeRefreshContactLayout, "field '_swipeRefreshContactLayout'");
    view = finder.findRequiredView(source, R.id.rv_chats_list, "field 'mRecyclerView'");
    target.mRecyclerView = (RecyclerView) finder.castView(view, R.id.rv_chats_list, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, R.id.tv_empty_message, "field 'mEmptyMessage'");
    target.mEmptyMessage = (TextView) finder.castView(view, R.id.tv_empty_message, "field 'mEmptyMessage'");
    view = finder.findRequiredView(source, R.id.mLlEmpty, "field 'mLlEmpty'");
    target.mLlEmpty = (RelativeLayout) finder.castView(view, R.id.mLlEmpty, "field 'mLlEmpty'");
    view = finder.findRequiredView(source, R.id.addingButton, "method 'addingButton'");
    // The debouncing listener drops repeated clicks that arrive in quick succession, so a double
    // tap starts the target action only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addingButton();
      }
    });
    view = finder.findRequiredView(source, R.id.inviteButton, "method 'inviteButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.inviteButton();
      }
    });
    view = finder.findRequiredView(source, R.id.banner_id, "method 'bannerClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.bannerClick();
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Setting these to null lets the fragment outlive its view without holding on to the old view
    // tree.
    target._swipeRefreshContactLayout = null;
    target.mRecyclerView = null;
    target.mEmptyMessage = null;
    target.mLlEmpty = null;
  }
}
