/*
 * Binds CallFragment's list, loading layout, empty-message text and swipe-refresh layout from the
 * inflated view, and routes clicks on the banner to bannerClick. Each lookup uses
 * findRequiredView, so a layout that lacks one of these ids fails during binding rather than
 * leaving a field null. unbind clears the four view fields so the fragment stops holding those
 * views. It does not remove the banner's click listener.
 */
package com.mimero.crypviser.ui.fragments;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.mimero.crypviser.R;

public class CallFragment$$ViewBinder<T extends CallFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.rv_call_list, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.rv_call_list, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, R.id.lytLoading, "field 'mLytLoading'");
    target.mLytLoading = finder.castView(view, R.id.lytLoading, "field 'mLytLoading'");
    view = finder.findRequiredView(source, R.id.tv_empty_message, "field 'mTvEmptyMessage'");
    target.mTvEmptyMessage = finder.castView(view, R.id.tv_empty_message, "field 'mTvEmptyMessage'");
    view = finder.findRequiredView(source, R.id.swipeRefreshContactLayout, "field '_swipeRefreshContactLayout'");
    target._swipeRefreshContactLayout = finder.castView(view, R.id.swipeRefreshContactLayout, "field '_swipeRefreshContactLayout'");
    // The banner is looked up only to attach a listener, so no field keeps it. Clicks go through
    // ButterKnife's debouncing listener, which drops a second click that comes right after the
    // first.
    view = finder.findRequiredView(source, R.id.banner_id, "method 'bannerClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        android.view.View p0
      ) {
        target.bannerClick();
      }
    });
  }

  /**
   * This nulls only the fields filled in bind, and in the same order.
   */
  @Override
  public void unbind(T target) {
    target.mRecyclerView = null;
    target.mLytLoading = null;
    target.mTvEmptyMessage = null;
    target._swipeRefreshContactLayout = null;
  }
}
