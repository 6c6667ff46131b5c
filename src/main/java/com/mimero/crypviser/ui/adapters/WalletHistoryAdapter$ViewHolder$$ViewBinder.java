/*
 * Looks up each of the five text views of a wallet history row by resource id and assigns it to
 * the matching ViewHolder field, and clears those fields again on unbind. ButterKnife.bind in the
 * holder's constructor reaches this binder. findRequiredView fails when an id is absent, so the
 * row layout must contain every id listed here.
 */
package com.mimero.crypviser.ui.adapters;

import butterknife.ButterKnife;

import com.mimero.crypviser.R;

public class WalletHistoryAdapter$ViewHolder$$ViewBinder<T extends WalletHistoryAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    target.blockId = finder.castView(finder.findRequiredView(source, R.id.block_id, "field 'blockId'"), R.id.block_id, "field 'blockId'");
    target.timestamp = finder.castView(finder.findRequiredView(source, R.id.txtTimeStamp, "field 'timestamp'"), R.id.txtTimeStamp, "field 'timestamp'");
    target.accountName = finder.castView(finder.findRequiredView(source, R.id.accountName, "field 'accountName'"), R.id.accountName, "field 'accountName'");
    target.message = finder.castView(finder.findRequiredView(source, R.id.message, "field 'message'"), R.id.message, "field 'message'");
    target.txtAmount = finder.castView(finder.findRequiredView(source, R.id.txtAmount, "field 'txtAmount'"), R.id.txtAmount, "field 'txtAmount'");
  }

  /**
   * After this the holder's view fields are null, so the holder must not update its row until it
   * is bound again.
   */
  @Override public void unbind(T target) {
    target.blockId = null;
    target.timestamp = null;
    target.accountName = null;
    target.message = null;
    target.txtAmount = null;
  }
}
