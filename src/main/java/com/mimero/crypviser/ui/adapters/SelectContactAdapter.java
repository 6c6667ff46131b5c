/*
 * A RecyclerView adapter for choosing a contact from a given list. Tapping the row, the name area
 * or the avatar reports the contact and its position to the IItemClick listener. The secure-chat
 * button makes the same report, while the secure-call button starts an audio call and opens
 * ExternalCallActivity. Both buttons are hidden when the adapter is built with isFromWallet. The
 * displayed name is built from the first and last names, falling back to the user name.
 */
package com.mimero.crypviser.ui.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mimero.crypviser.R;
import com.mimero.crypviser.Utils.ContactHelper;
import com.mimero.crypviser.Utils.UIUtils;
import com.mimero.crypviser.Utils.Utils;
import com.mimero.crypviser.cvcore.xmpp.XMPPChatManager;
import com.mimero.crypviser.database.model.Contact;
import com.mimero.crypviser.framework.widgets.RoundedImageView;
import com.mimero.crypviser.ui.activity.ExternalCallActivity;
import com.squareup.picasso.Picasso;

import java.util.List;

public class SelectContactAdapter extends RecyclerView.Adapter<SelectContactAdapter.ViewHolder> {
    private List<Contact> contacts;
    private IItemClick listener;
    /**
     * These fields are reassigned on every bind, so they only ever hold the buttons of the most
     * recently bound row.
     */
    private Button imb_secure_call,imb_secure_chat;
    private boolean isFromWallet;

    public SelectContactAdapter(List<Contact> contacts, IItemClick listener, boolean isFromWallet) {
        this.contacts = contacts;
        this.listener = listener;
        this.isFromWallet = isFromWallet;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.select_contact_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The holder keeps only the row's root view, so each child view is found again with
        // findViewById on every bind.
        View v = holder.itemContact;
        Contact contact = contacts.get(position);
        View.OnClickListener onClickListener=new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener!=null)
                    listener.onItemClick(contact,position);
            }
        };
        v.setOnClickListener(onClickListener);
        TextView tv_contact_name = (TextView) v.findViewById(R.id.tv_contact_name);
        // Selecting the view is what lets a marquee TextView scroll its text.
        if(UIUtils.isMarqueedTextView(tv_contact_name))
            tv_contact_name.setSelected(true);
        View rl_contact_name = v.findViewById(R.id.rl_contact_name);
        rl_contact_name.setOnClickListener(onClickListener);
        RoundedImageView iv_contact_avatar = (RoundedImageView) v.findViewById(R.id.iv_contact_avatar);
        iv_contact_avatar.setOnClickListener(onClickListener);

        // One listener per bind carries this row's contact to both buttons, and onClick tells the
        // buttons apart by view id.
        CustomOnclickListener customOnclickListener = new CustomOnclickListener(contact);
        imb_secure_call=(Button)v.findViewById(R.id.btnSecureCall);
        imb_secure_call.setOnClickListener(customOnclickListener);
        imb_secure_chat=(Button)v.findViewById(R.id.btnSecureChat);
        imb_secure_chat.setOnClickListener(customOnclickListener);

        // isFromWallet is fixed at construction, so the hide applies to every row of the adapter.
        if (isFromWallet) {
            imb_secure_call.setVisibility(View.GONE);
            imb_secure_chat.setVisibility(View.GONE);
        }

        // Examples: first "Ann" with last "Lee" gives "Ann Lee". An empty first name with last
        // "Lee" gives " Lee". Both empty falls back to getCryptViserUserName().
        String name = "";
        if(!TextUtils.isEmpty(contact.getCryptViserFirstName()))
            name = contact.getCryptViserFirstName();
        if(!TextUtils.isEmpty(contact.getCryptViserLastName()))
            name+= " " + contact.getCryptViserLastName();
        name = TextUtils.isEmpty(name) ? contact.getCryptViserUserName() : name;
        tv_contact_name.setText(name);

        if(Utils.isString(contact.getCryptViserAvatar())) {
            Picasso
                    .with(v.getContext())
                    .load (contact.getCryptViserAvatar())
                    .placeholder(R.drawable.placeholder_40)
                    .error(R.drawable.placeholder_40)
                    .into(iv_contact_avatar);
        } else {
            // Cancelling any pending load keeps an earlier row's image from arriving in this
            // recycled view.
            Picasso.with(v.getContext()).cancelRequest(iv_contact_avatar);
            iv_contact_avatar.setImageResource(R.drawable.placeholder_40);
        }
    }

    @Override
    public int getItemCount() {
        // contacts must be non-null; the list given to the constructor is used directly.
        return contacts.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private View itemContact;
        public ViewHolder(View v) {
            super(v);
            itemContact = v;
        }
    }

    /**
     * The btnExpand case expects the view's tag to be the LinearLayout it toggles, and flips the
     * icon between open and close. Within this adapter, only the call and chat buttons are given
     * this listener.
     */
    public class CustomOnclickListener implements View.OnClickListener {
        private Contact contact;

        public CustomOnclickListener(Contact contact) {
            this.contact = contact;
        }

        @Override
        public void onClick(View v) {
            final Context context = v.getContext();
            switch (v.getId()) {
                case R.id.btnExpand:
                    LinearLayout linearLayout = (LinearLayout)v.getTag();
                    if(linearLayout.getVisibility() == View.VISIBLE) {
                        ((ImageButton) v).setImageResource(R.drawable.open);
                        linearLayout.setVisibility(View.GONE);
                    } else {
                        ((ImageButton) v).setImageResource(R.drawable.close);
                        linearLayout.setVisibility(View.VISIBLE);
                    }
                    break;
                case R.id.btnSecureCall:
                    // Starts the call first, then opens ExternalCallActivity with state "audio"
                    // and the contact object.
                    XMPPChatManager.getInstance().getLinPhoneManager().call(null, contact, contact.getCryptViserFullName(), false);
                    Intent intent = new Intent(context, ExternalCallActivity.class);
                    intent.putExtra("state", "audio");
                    intent.putExtra(ContactHelper.INTENT_CONTACT_OBJECT, contact);
                    context.startActivity(intent);
                    break;
                case R.id.btnSecureChat:
                    // The position is recomputed with indexOf, which returns the first equal
                    // element or -1 if the contact is no longer in the list.
                    listener.onItemClick(contact, contacts.indexOf(contact));
                    break;
            }
        }
    }

    /**
     * Passes both the contact id and the contact object to the activity, then tells the listener
     * to finish once the activity has been started.
     */
    public void startSubActivity(final Context context, Contact contact, final Class activity) {
        Intent intent = new Intent(context, activity);
        intent.putExtra(ContactHelper.INTENT_CONTACT, contact.getId());
        intent.putExtra(ContactHelper.INTENT_CONTACT_OBJECT, contact);
        context.startActivity(intent);
        listener.onFinish();
    }
}
