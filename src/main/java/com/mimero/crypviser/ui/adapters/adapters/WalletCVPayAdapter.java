/*
 * Lists wallet exchange entries, each row showing a coin name, description and amount plus an
 * icon. Rows are built from the list passed to the constructor. The holder looks up its four views
 * by id once when it is created, so binding only sets the text and the image.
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

public class WalletCVPayAdapter extends RecyclerView.Adapter<WalletCVPayAdapter.ViewHolder>  {
    private List<WalletExchangeModel> _walletTransactionList = null;
    private Context _context = null;

    public WalletCVPayAdapter(List<WalletExchangeModel> walletTransactionList, Context context){
        _walletTransactionList = walletTransactionList;
        _context = context;
    }

    @Override
    public WalletCVPayAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.wallet_exchange_item, parent, false);
        return new WalletCVPayAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        WalletExchangeModel item = _walletTransactionList.get(position);
        viewHolder.mTvName.setText(item.getCoinName());
        viewHolder.mTvCoinDesc.setText(item.getCoinDesc());
        viewHolder.mTvAmount.setText(item.getAmount());
        // Any coin name containing CVT anywhere in the string gets the cvt_green icon; all others
        // get cvn. The coin name must not be null here.
        if(item.getCoinName().contains("CVT")){
            viewHolder.mIvImage.setImageResource(R.drawable.cvt_green);
        }else{
            viewHolder.mIvImage.setImageResource(R.drawable.cvn);
        }
    }

    @Override
    public int getItemCount() {
        // Reads the stored list's size on each call, so changes to that list appear once the
        // adapter is notified.
        return _walletTransactionList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        CustomTextView mTvAmount;
        ImageView mIvImage;
        CustomTextView mTvCoinDesc;
        CustomTextView mTvName;
        public ViewHolder(View itemView) {
            super(itemView);
            // Views are found once per holder and reused for every row it binds; the amount field
            // maps to the txtAmount id.
            mTvAmount = (CustomTextView) itemView.findViewById(R.id.txtAmount);
            mTvCoinDesc = (CustomTextView) itemView.findViewById(R.id.mTvCoinDesc);
            mIvImage = (ImageView) itemView.findViewById(R.id.mIvImage);
            mTvName = (CustomTextView) itemView.findViewById(R.id.mTvName);
        }
    }
}
