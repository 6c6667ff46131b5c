package com.mimero.crypviser.ui.listener;

import android.support.v7.widget.RecyclerView;

import com.mimero.crypviser.database.model.Message;

/**
 * A tap on a chat message, plus a swipe-right on its row.
 */
public interface OnChatItemClickListener {
    void onItemClickListener(Message message, int position);

    void onSwipeRightCall(RecyclerView.ViewHolder viewHolder);
}
