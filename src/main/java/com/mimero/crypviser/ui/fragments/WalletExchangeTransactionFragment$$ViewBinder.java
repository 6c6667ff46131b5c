/*
 * Binds the required view with id mTvCvtValue into the target fragment's field, cast to the
 * field's type, and sets that field back to null on unbind so the fragment no longer holds the
 * view.
 */
package com.mimero.crypviser.ui.fragments;

import android.view.View;

import butterknife.ButterKnife;

import com.mimero.crypviser.R;
import com.mimero.crypviser.Utils.CustomTextView;

public class WalletExchangeTransactionFragment$$ViewBinder<T extends WalletExchangeTransactionFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.mTvCvtValue, "field 'mTvCvtValue'");
    target.mTvCvtValue = finder.castView(view, R.id.mTvCvtValue, "field 'mTvCvtValue'");
  }

  @Override public void unbind(T target) {
    target.mTvCvtValue = null;
  }
}
