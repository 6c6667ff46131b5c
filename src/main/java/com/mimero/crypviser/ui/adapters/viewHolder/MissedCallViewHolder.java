/*
 * Shows one missed-call entry in a chat list and reports taps on it. The adapter calls bind with
 * the row's message, which is stored for the click handlers. bind shows or hides the selection
 * marker based on the adapter's shared selectedMessagesList, shows the short date when asked and
 * sets the top padding. It then fills the text with an underlined "missed call at" time and a
 * voice-call or video-call icon. Clicks on the text or its frame send the stored message with code
 * 4 to the listener, and long presses send it with code 5.
 */
package com.mimero.crypviser.ui.adapters.viewHolder;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;
import butterknife.OnLongClick;

import com.mimero.crypviser.R;
import com.mimero.crypviser.Utils.CustomTextView;
import com.mimero.crypviser.Utils.TimeUtils;
import com.mimero.crypviser.database.model.Contact;
import com.mimero.crypviser.database.model.Message;
import com.mimero.crypviser.ui.adapters.ChatAdapterFaster;
import com.mimero.crypviser.ui.listener.OnChatItemClickListener;

import timber.log.Timber;

public class MissedCallViewHolder extends BaseViewHolder {
    @Bind(R.id.mainLayout) @Nullable LinearLayout mainLayout;
    @Bind(R.id.tv_contact_chat_date) TextView tvDate;
    @Bind(R.id.mTvMissedCall)
    CustomTextView mTvMissedCall;
    @Bind(R.id.view_selected_contact_chat_parent)
    View viewSelectedItem;
    @Bind(R.id.mFlMissedCallParent)
    FrameLayout mFlMissedCallLayout;
    Message message;

    public MissedCallViewHolder(View itemView, Context context, Contact contact, OnChatItemClickListener listener, boolean inGroup) {
        super(itemView, context, contact, listener, inGroup);
    }

    @Override
    public void bind(int position, Message chatMessage, ChatAdapterFaster adapterV2, boolean isShowDate) {
        // Click and long-click handlers read this field, so each one reports the message from the
        // latest bind.
        message = chatMessage;
        // A null message hides the row with INVISIBLE, which keeps its space in the list, and
        // returns before any text or icon is set.
        if (chatMessage == null) {
            getItemView().setVisibility(View.INVISIBLE);
            Timber.d("chatMessage===================null" + position);
            return;
        } else {
            adapterV2.handleUnreadMessage(chatMessage);
            setVisibilityForSelected(ChatAdapterFaster.selectedMessagesList.contains(chatMessage)?View.VISIBLE:View.INVISIBLE);
            getItemView().setVisibility(View.VISIBLE);
            // setVisibilityForSelected can only turn the marker on, so this branch also hides it
            // with GONE for unselected rows; this matters when a recycled row was selected before.
            if(ChatAdapterFaster.selectedMessagesList.contains(chatMessage)){
                viewSelectedItem.setVisibility(View.VISIBLE);
            } else {
                viewSelectedItem.setVisibility(View.GONE);
            }
            if (isShowDate) {
                tvDate.setVisibility(View.VISIBLE);
                String messageDate = TimeUtils.getShortDate(chatMessage.getTimestamp());
                tvDate.setText(messageDate);
            } else {
                tvDate.setVisibility(View.GONE);
            }
            // The 45 px top padding is set only on a dated row at position 0. Every other row
            // gets no top padding.
            if (tvDate.getVisibility() == View.VISIBLE && position == 0){
                mainLayout.setPadding(0,45,0,0);
            } else {
                mainLayout.setPadding(0,0,0,0);
            }
        }
        String text = getContext().getResources().getString(R.string.missed_call_at, TimeUtils.getTimestamp(chatMessage.getTimestamp()));
        SpannableString content = new SpannableString(text);
        // The span runs from index 0 to the full length, so the whole label is underlined,
        // including the inserted time.
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        mTvMissedCall.setText(content);
        if(chatMessage.isMissedVideoCall())
            mTvMissedCall.setCompoundDrawablesWithIntrinsicBounds(R.drawable.video_call_missed_list,0,0,0);
        else
            mTvMissedCall.setCompoundDrawablesWithIntrinsicBounds(R.drawable.call_missed_list,0,0,0);
    }

    @OnClick(R.id.mTvMissedCall)
    void missedCall(){
        getListener().onItemClickListener(message, 4);
    }
    @OnClick(R.id.mFlMissedCallParent)
    void missedCallParent(){
        getListener().onItemClickListener(message, 4);
    }

    @OnLongClick(R.id.mTvMissedCall)
    boolean missedCallLongClick() {
        getListener().onItemClickListener(message, 5);
        // Returning true consumes the long press, so the click handler does not fire as well.
        return true;
    }
    @OnLongClick(R.id.mFlMissedCallParent)
    boolean missedCallParentLongClick() {
        getListener().onItemClickListener(message, 5);
        return true;
    }

    /**
     * Acts only when given VISIBLE; any other value leaves the marker as it was.
     */
    private void setVisibilityForSelected(int visibility) {
        if (visibility == View.VISIBLE){
            viewSelectedItem.setVisibility(View.VISIBLE);
        }
    }

    @Nullable
    @Override
    public ViewGroup getParentLayout() {
        return null;
    }
}
