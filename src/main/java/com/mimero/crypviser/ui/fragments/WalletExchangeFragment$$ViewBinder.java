/*
 * Attaches the exchange screen's views to a WalletExchangeFragment and releases them. bind lets
 * the parent binder attach the shared views first, then looks up the six ids here and casts each
 * to its field type. unbind clears the parent's fields first and then nulls these six, so the
 * fragment stops referencing the views.
 */
package com.mimero.crypviser.ui.fragments;

import android.view.View;
import android.widget.Button;

import butterknife.ButterKnife;

import com.mimero.crypviser.R;
import com.mimero.crypviser.Utils.CustomTextInputEditText;
import com.mimero.crypviser.Utils.CustomTextView;

public class WalletExchangeFragment$$ViewBinder<T extends WalletExchangeFragment> extends WalletExchangeTransactionFragment$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    // A missing id or a view of another class fails here with the quoted field description, not
    // later as a null field.
    view = finder.findRequiredView(source, R.id.mEtPrice1, "field 'mEtPrice1'");
    target.mEtPrice1 = finder.castView(view, R.id.mEtPrice1, "field 'mEtPrice1'");
    view = finder.findRequiredView(source, R.id.mEtBitsharesAccount, "field 'mEtBitsharesAccount'");
    target.mEtBitsharesAccount = finder.castView(view, R.id.mEtBitsharesAccount, "field 'mEtBitsharesAccount'");
    view = finder.findRequiredView(source, R.id.mTvSelectedType, "field 'mTvSelectedType'");
    target.mTvSelectedType = finder.castView(view, R.id.mTvSelectedType, "field 'mTvSelectedType'");
    view = finder.findRequiredView(source, R.id.mIvSend, "field 'mIvSend'");
    target.mIvSend = finder.castView(view, R.id.mIvSend, "field 'mIvSend'");
    view = finder.findRequiredView(source, R.id.mTvCvtCoins, "field 'mTvCvtCoins'");
    target.mTvCvtCoins = finder.castView(view, R.id.mTvCvtCoins, "field 'mTvCvtCoins'");
    view = finder.findRequiredView(source, R.id.mTvSelectedType1, "field 'mTvSelectedType1'");
    target.mTvSelectedType1 = finder.castView(view, R.id.mTvSelectedType1, "field 'mTvSelectedType1'");
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    target.mEtPrice1 = null;
    target.mEtBitsharesAccount = null;
    target.mTvSelectedType = null;
    target.mIvSend = null;
    target.mTvCvtCoins = null;
    target.mTvSelectedType1 = null;
  }
}
