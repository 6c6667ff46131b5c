/*
 * Sends a click on the required banner view to the target's bannerClick through ButterKnife's
 * debouncing listener, which drops rapid repeat clicks. Unbind has nothing to clear because no
 * field is stored on the target.
 */
package com.mimero.crypviser.ui.fragments;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.mimero.crypviser.R;

public class WalletFragment$$ViewBinder<T extends WalletFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.banner_id, "method 'bannerClick'");
    ((View) view).setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.bannerClick();
        }
      });
  }

  @Override public void unbind(T target) {
  }
}
