/*
 * Looks up four required views in the source: the swipe-refresh layout, the history list, the
 * no-connection text and the empty-message text. Each one is cast to its field's type and assigned
 * to the target fragment. findRequiredView is given a description naming the field, so a missing
 * view is reported against that field. Unbind sets the same four fields back to null, so the
 * fragment stops referencing the inflated layout.
 */
package com.mimero.crypviser.ui.fragments;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.mimero.crypviser.R;
import com.mimero.crypviser.Utils.CustomTextView;

public class WalletHistoryFragment$$ViewBinder<T extends WalletHistoryFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.swipeRefreshContactLayout, "field '_swipeRefreshContactLayout'");
    target._swipeRefreshContactLayout = finder.castView(view, R.id.swipeRefreshContactLayout, "field '_swipeRefreshContactLayout'");
    view = finder.findRequiredView(source, R.id.rvWalletHistory, "field '_rvWalletHistory'");
    target._rvWalletHistory = finder.castView(view, R.id.rvWalletHistory, "field '_rvWalletHistory'");
    view = finder.findRequiredView(source, R.id.mTvNoInternetConnection, "field 'mTvNoInternetConnection'");
    target.mTvNoInternetConnection = finder.castView(view, R.id.mTvNoInternetConnection, "field 'mTvNoInternetConnection'");
    view = finder.findRequiredView(source, R.id.txtEmptyMessage, "field '_txtEmptyMessage'");
    target._txtEmptyMessage = finder.castView(view, R.id.txtEmptyMessage, "field '_txtEmptyMessage'");
  }

  @Override public void unbind(T target) {
    target._swipeRefreshContactLayout = null;
    target._rvWalletHistory = null;
    target.mTvNoInternetConnection = null;
    target._txtEmptyMessage = null;
  }
}
