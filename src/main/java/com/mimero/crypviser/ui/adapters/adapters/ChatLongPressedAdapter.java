/*
 * Lists contacts as selectable rows showing avatar, display name and a preview of the last message
 * with its time, date and a type icon. onBindViewHolder derives the name in setDisplayName, builds
 * a MessageWrapper for the preview text and type, and loads the avatar with Picasso. Selections
 * are stored in a BitSet keyed by row position. setChatList replaces the list and starts an empty
 * BitSet, so swapping data always clears the selection. Callers read the chosen rows through
 * getCheckedBitSet, whose indexes match positions in the current list.
 */
package com.mimero.crypviser.ui.adapters.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.mimero.crypviser.R;
import com.mimero.crypviser.Utils.CustomTextView;
import com.mimero.crypviser.Utils.TimeUtils;
import com.mimero.crypviser.Utils.UIUtils;
import com.mimero.crypviser.Utils.Utils;
import com.mimero.crypviser.cvcore.protobuf.structMessageProto;
import com.mimero.crypviser.database.model.Contact;
import com.mimero.crypviser.database.model.Message;
import com.mimero.crypviser.framework.widgets.RoundedImageView;
import com.mimero.crypviser.model.MessageWrapper;
import com.squareup.picasso.Picasso;

import java.util.BitSet;
import java.util.List;

public class ChatLongPressedAdapter extends RecyclerView.Adapter<ChatLongPressedAdapter.ViewHolder> {

    private List<Contact> chatList = null;
    private Context _context = null;
    /**
     * Bit i is set while row i is checked. setChatList replaces this BitSet rather than clearing
     * it, so a reference obtained earlier from getCheckedBitSet stops tracking the adapter.
     */
    private BitSet checkedBitSet = null;

    public ChatLongPressedAdapter(Context context, List<Contact> contactList) {
        chatList = contactList;
        _context = context;
        checkedBitSet = new BitSet(contactList.size());
    }

    /**
     * notifyDataSetChanged rebinds every visible row, which resets each checkbox from the new,
     * empty BitSet.
     */
    public void setChatList(List<Contact> contactList) {
        chatList = contactList;
        checkedBitSet = new BitSet(contactList.size());
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_long_pressed_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        Contact contact = chatList.get(position);

        // The click flips the stored bit, and the next line restores the checkbox from that bit,
        // so a recycled row shows its own position's state.
        holder.mRBSelect.setOnClickListener(view -> checkedBitSet.flip(position));

        holder.mRBSelect.setChecked(checkedBitSet.get(position));

        holder.mLlMain.setOnClickListener(view -> {

        });

        // apply marquee on long text view
        if (UIUtils.isMarqueedTextView(holder.mTvName)) {
            holder.mTvName.setSelected(true);
        }

        setDisplayName(contact, holder);
        Message lastMessage = contact.getLastMessage();
        // Every field and the message icon are written in both branches, so a recycled row never
        // keeps the previous contact's preview.
        if (lastMessage != null) {
            MessageWrapper messageWrapper = new MessageWrapper(lastMessage, contact);

            // setting message
            holder.mTvMessage.setText(messageWrapper.getText());
            holder.mTvTime.setText(TimeUtils.getTimestamp(lastMessage.getTimestamp()));
            holder.mTvDate.setText(TimeUtils.getDatestamp(lastMessage.getTimestamp()));

            // set icon
            if (contact.isLockingChat()) {
                // A locked chat keeps the preview text set above and only gets the lock icon.
                // Otherwise, image, video, audio and location messages replace the text with a
                // fixed label and small icon. Any other type shows the wrapper text with drawable
                // 0, which removes a leftover icon.
                holder.mTvMessage.setCompoundDrawablesWithIntrinsicBounds(R.drawable.swype_lock, 0, 0, 0);
            } else if (messageWrapper.getMessageType() == structMessageProto.typeMessage.IMAGE.toInt()) {
                setIconAndMessage("Image", R.drawable.tiny_img, holder);
            } else if (messageWrapper.getMessageType() == structMessageProto.typeMessage.VIDEO.toInt()) {
                setIconAndMessage("Video", R.drawable.tiny_video, holder);
            } else if (messageWrapper.getMessageType() == structMessageProto.typeMessage.AUDIO.toInt()) {
                setIconAndMessage("Voice message", R.drawable.tiny_voice, holder);
            } else if (messageWrapper.getMessageType() == structMessageProto.typeMessage.LOCATION.toInt()) {
                setIconAndMessage("Location", R.drawable.tiny_geo, holder);
            } else {
                setIconAndMessage(messageWrapper.getText(), 0, holder);
            }
        } else {
            holder.mTvMessage.setText("");
            holder.mTvTime.setText("");
            holder.mTvDate.setText("");
            holder.mTvMessage.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

        // setting image
        if (Utils.isString(contact.getCryptViserAvatar())) {
            Picasso.with(_context)
                    .load(contact.getCryptViserAvatar())
                    .placeholder(R.drawable.placeholder_40)
                    .error(R.drawable.placeholder_40)
                    .into(holder.mIvUserImage);
        } else {
            // Cancelling stops a pending load started for this view's previous contact from later
            // replacing the placeholder.
            Picasso.with(_context).cancelRequest(holder.mIvUserImage);
            holder.mIvUserImage.setImageResource(R.drawable.placeholder_40);
        }
    }

    /**
     * Joins first and last name with a space, so Ann and Lee give Ann Lee. A last name alone gives
     * that name after a leading space, and when both are empty the user name is shown instead.
     */
    private void setDisplayName(Contact contact, ChatLongPressedAdapter.ViewHolder holder) {
        String displayName = "";
        if (!TextUtils.isEmpty(contact.getCryptViserFirstName())) {
            displayName = contact.getCryptViserFirstName();
        }
        if (!TextUtils.isEmpty(contact.getCryptViserLastName())) {
            displayName += " " + contact.getCryptViserLastName();
        }
        displayName = TextUtils.isEmpty(displayName) ? contact.getCryptViserUserName() : displayName;
        holder.mTvName.setText(displayName);
    }

    private void setIconAndMessage(String message, int drawable, ViewHolder holder) {
        holder.mTvMessage.setText(message);
        holder.mTvMessage.setCompoundDrawablesWithIntrinsicBounds(drawable, 0, 0, 0);
    }


    @Override
    public int getItemCount() {

        return chatList.size();
    }

    public BitSet getCheckedBitSet() {
        return checkedBitSet;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.mLlMain)
        LinearLayout mLlMain;

        @Bind(R.id.mRBSelect)
        CheckBox mRBSelect;

        @Bind(R.id.mIvUserImage)
        RoundedImageView mIvUserImage;

        @Bind(R.id.mTvName)
        CustomTextView mTvName;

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
