/*
 * Attaches the pay screen's views to a WalletCVPayFragment and releases them again. bind first
 * lets the parent binder attach the shared transaction views. It then looks up each of this
 * screen's views by id and casts it to the field's type. unbind clears the parent's fields and
 * then nulls these seven, so each bind must be paired with an unbind.
 */
package com.mimero.crypviser.ui.fragments;

import android.view.View;
import android.widget.Button;

import butterknife.ButterKnife;

import com.mimero.crypviser.R;
import com.mimero.crypviser.Utils.CustomTextInputEditText;
import com.mimero.crypviser.Utils.CustomTextView;
import com.mimero.crypviser.framework.widgets.RoundedImageView;

public class WalletCVPayFragment$$ViewBinder<T extends WalletCVPayFragment> extends WalletExchangeTransactionFragment$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    // findRequiredView fails with the quoted field description when the layout lacks the id, and
    // castView does the same when the view's class does not match the field. A layout change
    // therefore shows up here at bind time rather than as a later null field.
    view = finder.findRequiredView(source, R.id.mEtPrice1, "field 'mEtPrice1'");
    target.mEtPrice1 = finder.castView(view, R.id.mEtPrice1, "field 'mEtPrice1'");
    view = finder.findRequiredView(source, R.id.mEdtMemo, "field 'mEdtMemo'");
    target.mEdtMemo = finder.castView(view, R.id.mEdtMemo, "field 'mEdtMemo'");
    view = finder.findRequiredView(source, R.id.mTvCvtCoins, "field 'mTvCvtCoins'");
    target.mTvCvtCoins = finder.castView(view, R.id.mTvCvtCoins, "field 'mTvCvtCoins'");
    view = finder.findRequiredView(source, R.id.mEdtContact, "field 'mEdtContact'");
    target.mEdtContact = finder.castView(view, R.id.mEdtContact, "field 'mEdtContact'");
    view = finder.findRequiredView(source, R.id.mTvSelectedType, "field 'mTvSelectedType'");
    target.mTvSelectedType = finder.castView(view, R.id.mTvSelectedType, "field 'mTvSelectedType'");
    view = finder.findRequiredView(source, R.id.mIvSend, "field 'mIvSend'");
    target.mIvSend = finder.castView(view, R.id.mIvSend, "field 'mIvSend'");
    view = finder.findRequiredView(source, R.id.mIvAddContact, "field 'mIvAddContact'");
    target.mIvAddContact = finder.castView(view, R.id.mIvAddContact, "field 'mIvAddContact'");
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    target.mEtPrice1 = null;
    target.mEdtMemo = null;
    target.mTvCvtCoins = null;
    target.mEdtContact = null;
    target.mTvSelectedType = null;
    target.mIvSend = null;
    target.mIvAddContact = null;
  }
}
