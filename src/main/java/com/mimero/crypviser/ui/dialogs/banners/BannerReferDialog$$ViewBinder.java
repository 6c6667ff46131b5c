/*
 * Attaches click handlers to a BannerReferDialog's layout: the bg view calls open and the close
 * view calls close. Each goes through a debouncing listener, which ignores repeat clicks in quick
 * succession. Both views are required. unbind is empty because no fields are assigned.
 */
package com.mimero.crypviser.ui.dialogs.banners;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.mimero.crypviser.R;

public class BannerReferDialog$$ViewBinder<T extends com.mimero.crypviser.ui.dialogs.banners.BannerReferDialog> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.bg, "method 'open'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.open();
      }
    });
    view = finder.findRequiredView(source, R.id.close, "method 'close'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.close();
      }
    });
  }

  @Override public void unbind(T target) {
  }
}
