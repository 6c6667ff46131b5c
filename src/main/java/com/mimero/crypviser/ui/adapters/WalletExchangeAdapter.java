/*
 * Lists WalletExchangeModel entries, one row per item, showing the coin name, its description and
 * the amount. Rows whose coin name contains "CVT" get the cvt drawable, and every other name gets
 * the CVN drawable. The adapter stores the list it is given and reads it by position, so the list
 * must be non-null. Every row inflates the same wallet item layout.
 */
package com.mimero.crypviser.ui.adapters;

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

    public WalletExchangeAdapter(List<WalletExchangeModel> transactions, Context context) {

        _walletTransactionList = transactions;
        _context = context;
    }


    @Override
    public WalletExchangeAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // The parent's context is used for inflation; _context plays no part here.
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.wallet_exchange_item, parent, false);

        return new WalletExchangeAdapter.ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // Position indexes the list directly, so it must stay in step with getItemCount.
        WalletExchangeModel t = _walletTransactionList.get(position);

        holder.mTvName.setText(t.getCoinName());
        holder.mTvCoinDesc.setText(t.getCoinDesc());
        holder.mTvAmount.setText(t.getAmount());
        // The match is case sensitive and anywhere in the name, e.g. "CVT Token" gets the cvt
        // icon, while a null name throws.
        if (t.getCoinName().contains("CVT")) {
            holder.mIvImage.setImageResource(R.drawable.cvt);
        } else {
            holder.mIvImage.setImageResource(R.drawable.cvn);
        }
    }

    @Override
    public int getItemCount() {
        return _walletTransactionList.size();
    }


    /**
     * Caches the row's four views when the row is first inflated.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        CustomTextView mTvName;
        CustomTextView mTvCoinDesc;
        CustomTextView mTvAmount;
        ImageView mIvImage;

        public ViewHolder(View view) {
            super(view);

            // Each id must exist in wallet_exchange_item, otherwise the field stays null and
            // binding throws.
            mTvAmount = (CustomTextView) view.findViewById(R.id.txtAmount);
            mTvCoinDesc = (CustomTextView) view.findViewById(R.id.mTvCoinDesc);
            mIvImage = (ImageView) view.findViewById(R.id.mIvImage);
            mTvName = (CustomTextView) view.findViewById(R.id.mTvName);

        }
    }
}
