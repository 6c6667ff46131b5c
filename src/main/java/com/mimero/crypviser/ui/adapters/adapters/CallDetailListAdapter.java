/*
 * Adapter that inflates a call_detail_item row for each Contact in the list given to the
 * constructor and reports that list's size as its item count. Each ViewHolder gets its call icon
 * and three text views through ButterKnife when it is created.
 */
package com.mimero.crypviser.ui.adapters.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.mimero.crypviser.R;
import com.mimero.crypviser.Utils.CustomTextView;
import com.mimero.crypviser.database.model.Contact;

import java.util.List;

public class CallDetailListAdapter extends RecyclerView.Adapter<CallDetailListAdapter.ViewHolder> {
    /**
     * Held by reference, not copied; a null list makes getItemCount throw.
     */
    private List<Contact> chatList;
    private Context _context;

    public CallDetailListAdapter(List<Contact> list, Context context) {
        this.chatList = list;
        this._context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.call_detail_item, parent, false);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Contact contact = chatList.get(position);


    }

    @Override
    public int getItemCount() {
        return chatList.size();
    }


    /**
     * Static, so a holder keeps no reference to the adapter and holds only the views found in its
     * own row.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.mIvCall)
        ImageView mIvCall;
        @Bind(R.id.mTvMessage)
        CustomTextView mTvMessage;
        @Bind(R.id.mTvTime)
        CustomTextView mTvTime;
        @Bind(R.id.mTvDate)
        CustomTextView mTvDate;


        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
