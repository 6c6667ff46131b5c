/*
 * Binds the contact screen's views and click handlers onto a ContactFragment. bind looks up each
 * view by resource id in the source and stores it in the fragment's fields. The swipe layout, the
 * list and the empty-state layout are looked up as optional. The empty message view and the three
 * click targets are required, so ButterKnife fails the bind if any is missing. unbind only clears
 * the four view fields.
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

public class ContactFragment$$ViewBinder<T extends ContactFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findOptionalView(source, R.id.swipeRefreshContactLayout, null);
    target._swipeRefreshContactLayout = finder.castView(view, R.id.swipeRefreshContactLayout, "field '_swipeRefreshContactLayout'");
    view = finder.findOptionalView(source, R.id.rv_list_contacts, null);
    target.rvContact = finder.castView(view, R.id.rv_list_contacts, "field 'rvContact'");
    view = finder.findOptionalView(source, R.id.mLlEmpty, null);
    target.mLlEmpty = finder.castView(view, R.id.mLlEmpty, "field 'mLlEmpty'");
    view = finder.findRequiredView(source, R.id.tv_empty_message, "field 'mTvEmptyMessage'");
    target.mTvEmptyMessage = finder.castView(view, R.id.tv_empty_message, "field 'mTvEmptyMessage'");
    // DebouncingOnClickListener drops clicks that arrive in quick succession, so a double tap
    // starts the target activity only once.
    view = finder.findRequiredView(source, R.id.addingButton, "method 'addingButton'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View clicked
        ) {
          target.addingButton();
        }
      });
    view = finder.findRequiredView(source, R.id.inviteButton, "method 'inviteButton'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View clicked
        ) {
          target.inviteButton();
        }
      });
    view = finder.findRequiredView(source, R.id.banner_id, "method 'bannerClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View clicked
        ) {
          target.bannerClick();
        }
      });
  }

  /**
   * The click listeners set in bind stay on their views; only the field references are dropped
   * here.
   */
  @Override public void unbind(T target) {
    target._swipeRefreshContactLayout = null;
    target.rvContact = null;
    target.mLlEmpty = null;
    target.mTvEmptyMessage = null;
  }
}
