/*
 * Lists contacts as rows with a name, an avatar and a check box, and records which rows are
 * checked in a bit set indexed by list position. onBindViewHolder reads the bit to set the box and
 * installs a click handler that toggles the same bit, so the check state survives row recycling.
 * Callers read the result through getCheckedBitSet.
 */
package com.mimero.crypviser.ui.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.mimero.crypviser.R;
import com.mimero.crypviser.Utils.UIUtils;
import com.mimero.crypviser.Utils.Utils;
import com.mimero.crypviser.database.model.Contact;
import com.mimero.crypviser.framework.widgets.RoundedImageView;
import com.squareup.picasso.Picasso;

import java.util.BitSet;
import java.util.List;

public class ShareContactAdapter extends RecyclerView.Adapter<ShareContactAdapter.ViewHolder> {

    private List<Contact> contacts;
    /**
     * Bit i is set when contacts.get(i) is checked; the constructor's size is only an initial
     * capacity, so every bit starts clear.
     */
    private BitSet checkedBitSet = null;

    public ShareContactAdapter(List<Contact> contacts, Context mContext) {
        this.contacts = contacts;
        this.checkedBitSet = new BitSet(contacts.size());
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.share_contacts_list_item, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        View rowView = holder.itemContact;
        Contact contactItem = contacts.get(position);
        TextView textView = (TextView) rowView.findViewById(R.id.tv_contact_name);
        // A marquee TextView scrolls only while it is selected.
        if (UIUtils.isMarqueedTextView(textView)) {
            textView.setSelected(true);
        }
        RoundedImageView avatar = (RoundedImageView) rowView.findViewById(R.id.iv_contact_avatar);
        textView.setText(contactItem.getCryptViserFullName());

        if (Utils.isString(contactItem.getCryptViserAvatar())) {
            Picasso.with(rowView.getContext()).load(contactItem.getCryptViserAvatar())
                    .placeholder(R.drawable.placeholder_40).error(R.drawable.placeholder_40).into(avatar);
        } else {
            // Cancelling any pending load stops an earlier request for this reused view from
            // replacing the placeholder later.
            Picasso.with(rowView.getContext()).cancelRequest(avatar);
            avatar.setImageResource(R.drawable.placeholder_40);
        }
        // The box state comes from the bit set, not the widget, because a reused holder still
        // carries the previous row's check.
        boolean isChecked = checkedBitSet.get(position);
        holder.chSelectContact.setChecked(isChecked);
        holder.chSelectContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each click toggles the box itself, so flipping the bit on every click keeps the
                // bit and the box equal.
                checkedBitSet.flip(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    public BitSet getCheckedBitSet() {
        return checkedBitSet;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.chSelectContact)
        CheckBox chSelectContact;
        private View itemContact;

        public ViewHolder(View itemContact) {
            super(itemContact);
            ButterKnife.bind(this, itemContact);
            this.itemContact = itemContact;
        }
    }
}
