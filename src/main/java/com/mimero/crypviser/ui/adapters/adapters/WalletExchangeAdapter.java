/*
 * Shows a list of WalletExchangeModel entries in a RecyclerView, one wallet_exchange_item row per
 * entry. The adapter keeps the list reference it is given, so getItemCount and onBindViewHolder
 * read whatever that list holds when RecyclerView asks. onCreateViewHolder inflates a row and
 * caches its views in a ViewHolder, and onBindViewHolder fills those views for one position.
 */
package com.mimero.crypviser.ui.adapters.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mimero.crypviser.R;
import com.mimero.crypviser.Utils.CustomTextView;
import com.mimero.crypviser.data.WalletExchangeModel;

import java.util.List;

public class WalletExchangeAdapter extends RecyclerView.Adapter<WalletExchangeAdapter.ViewHolder> {
    private List<WalletExchangeModel> _walletTransactionList = null;
    private Context _context = null;

    /**
     * Looks up the row's text and image views once per inflated row, so rebinding a recycled row
     * does not search the view tree again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        CustomTextView mTvName, mTvAmount, mTvCoinDesc;
        ImageView mIvImage;

        public ViewHolder(View view) {
            super(view);
            mTvAmount = (CustomTextView) view.findViewById(R.id.txtAmount);
            mTvCoinDesc = (CustomTextView) view.findViewById(R.id.mTvCoinDesc);
            mIvImage = (ImageView) view.findViewById(R.id.mIvImage);
            mTvName = (CustomTextView) view.findViewById(R.id.mTvName);
        }
    }

    public WalletExchangeAdapter(List<WalletExchangeModel> walletTransactionList, Context context) {
        _walletTransactionList = walletTransactionList;
        _context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false lets the row's layout parameters resolve
        // against the RecyclerView while leaving the attaching to RecyclerView itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.wallet_exchange_item, parent, false);

        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        WalletExchangeModel walletModel = _walletTransactionList.get(position);
        holder.mTvName.setText(walletModel.getCoinName());
        holder.mTvCoinDesc.setText(walletModel.getCoinDesc());
        holder.mTvAmount.setText(walletModel.getAmount());
        // The icon depends on a case-sensitive substring match on the coin name: "CVT Token" gets
        // cvt_green, while "Bitcoin" or "cvt" falls through to cvn.
        if (walletModel.getCoinName().contains("CVT"))
            holder.mIvImage.setImageResource(R.drawable.cvt_green);
        else
            holder.mIvImage.setImageResource(R.drawable.cvn);

    }

    @Override
    public int getItemCount() {
        return _walletTransactionList.size();
    }
}
