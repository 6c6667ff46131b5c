/*
 * Shows a one-line notice that the chat contact took a screenshot, with the time it happened and
 * an optional date header. bind builds the text from the contact's first name, a string resource
 * and the message timestamp. It then sets the date's visibility and the top padding that depends
 * on it.
 */
package com.mimero.crypviser.ui.adapters.viewHolder;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;

import com.mimero.crypviser.R;
import com.mimero.crypviser.Utils.CustomTextView;
import com.mimero.crypviser.Utils.TimeUtils;
import com.mimero.crypviser.database.model.Contact;
import com.mimero.crypviser.database.model.Message;
import com.mimero.crypviser.ui.adapters.ChatAdapterFaster;
import com.mimero.crypviser.ui.listener.OnChatItemClickListener;

public class ScreenshotViewHolder extends BaseViewHolder {

    @Bind(R.id.tv_contact_chat_date) TextView tvDate;
    @Bind(R.id.rlScreenshotTook) RelativeLayout rlScreenshotTook;
    @Bind(R.id.tvScreenshotText) CustomTextView tvScreenshotText;
    @Bind(R.id.mainLayout) LinearLayout mainLayout;

    public ScreenshotViewHolder(View itemView, Context context, Contact contact, OnChatItemClickListener listener, boolean inGroup) {
        super(itemView, context, contact, listener, inGroup);
    }

    @Override
    public void bind(int position, Message chatMessage, ChatAdapterFaster adapterV2, boolean isShowDate) {
        // The first name is wrapped in <b> tags and the whole string is passed through
        // Html.fromHtml, so the name shows in bold ahead of the resource text and the time.
        String message = "<b>" + getContact().getCryptViserFirstName() + "</b> " + getContext().getResources().getString(R.string.did_screenshot_msg_his) + " " + TimeUtils.getTimestamp(chatMessage.getTimestamp());
        tvScreenshotText.setText(Html.fromHtml(message));

        if (isShowDate) {
            tvDate.setVisibility(View.VISIBLE);

            String messageDate = TimeUtils.getShortDate(chatMessage.getTimestamp());
            tvDate.setText(messageDate);
        } else {
            tvDate.setVisibility(View.GONE);
        }

        // A 45 px top padding applies only when the date is visible and the row is at position 0.
        // For example, a dated row at position 3 and any undated row both get 0, which also resets
        // padding left over from a recycled row.
        if (tvDate.getVisibility() == View.VISIBLE){
            if (position == 0){
                mainLayout.setPadding(0,45,0,0);
            } else {
                mainLayout.setPadding(0,0,0,0);
            }
        } else {
            mainLayout.setPadding(0,0,0,0);
        }
    }
}
