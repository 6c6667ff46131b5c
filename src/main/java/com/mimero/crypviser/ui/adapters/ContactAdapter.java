/*
 * Fills a RecyclerView with one row per contact and runs the actions on each row. A full bind
 * shows the name, avatar, online dot and subscription state, and records the holder under the
 * contact's message ID. The adapter registers on the default EventBus when it is built. A
 * UserStatusRefresh event triggers a partial rebind that refreshes only the online dot. A
 * MessageStatusEvent finds the recorded holder and toggles its unread marker. Each bind gives the
 * row's buttons a CustomOnclickListener, and calls through it first pass the subscription check in
 * showSubscriptionDialog. close() must be called to unregister the adapter.
 */
package com.mimero.crypviser.ui.adapters;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.mimero.crypviser.R;
import com.mimero.crypviser.Utils.ContactHelper;
import com.mimero.crypviser.Utils.UIUtils;
import com.mimero.crypviser.Utils.Utils;
import com.mimero.crypviser.cvcore.analytics.helper.FlurryHelper;
import com.mimero.crypviser.cvcore.eventbus.Events;
import com.mimero.crypviser.cvcore.protobuf.csmpMsgConnectionProto;
import com.mimero.crypviser.cvcore.sip.LinphoneManager;
import com.mimero.crypviser.cvcore.xmpp.XMPPChatManager;
import com.mimero.crypviser.cvcore.xmpp.XmppConnectionManager;
import com.mimero.crypviser.database.model.Contact;
import com.mimero.crypviser.database.wrapper.DBContactUtils;
import com.mimero.crypviser.database.wrapper.DBMessageUtils;
import com.mimero.crypviser.database.wrapper.DBRequestHistoryContactUtils;
import com.mimero.crypviser.framework.widgets.RoundedImageView;
import com.mimero.crypviser.ui.activity.ExternalCallActivity;
import com.mimero.crypviser.ui.activity.MyBaseActivity;
import com.mimero.crypviser.ui.activity.SubscriptionActivity;
import com.mimero.crypviser.ui.dialogs.IUnhideChatDialogCallback;
import com.mimero.crypviser.ui.listener.ICustomAlertDialogListener;
import com.mimero.crypviser.ui.listener.OnCustomItemClickListener;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

/**
 * Adapter class for viewing contacts in recycler view.
 */
public class ContactAdapter extends RecyclerView.Adapter<ContactAdapter.ViewHolder> {

    /**
     * The caller's list, read by position on every bind and event. Adapter positions are indexes
     * into it, so changes to it must be followed by a notify call.
     */
    private List<Contact> contacts;
    private MyBaseActivity parentActivity;
    private OnCustomItemClickListener listener;
    private Dialog subscriptionAlertDialog;
    /**
     * Maps a contact's message ID to the holder last bound for that contact. It lets a
     * MessageStatusEvent reach a visible row without searching the list.
     */
    private Map<String, ViewHolder> viewHolderMap = new LinkedHashMap<>();
    private IUnhideChatDialogCallback unhideChatDialogCallback;
    private Context mContext;



    /**
     * Registering here means events reach the adapter from construction until close(). The
     * subscription dialog is built once and reused for every row.
     */
    public ContactAdapter(List<Contact> contacts, MyBaseActivity parentActivity, OnCustomItemClickListener listener,Context mContext) {
        this.parentActivity = parentActivity;
        this.contacts = contacts;
        this.listener = listener;
        this.mContext=parentActivity;
        EventBus.getDefault().register(this);
        createSubscriptionDialog();
    }
    /**
     * Must be paired with the constructor's register call. Without it, the default EventBus keeps
     * the adapter and its activity reachable and keeps delivering events to it.
     */
    public void close()
    {
        EventBus.getDefault().unregister(this);
    }

    /**
     * When no inflater is available, the dialog field stays null. showSubscriptionDialog then
     * returns true and lets paid actions go ahead.
     */
    private void createSubscriptionDialog()
    {
        final LayoutInflater inflater = (LayoutInflater)
                parentActivity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        if (inflater == null) return;

        subscriptionAlertDialog = new Dialog(parentActivity);
        subscriptionAlertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        subscriptionAlertDialog.setCancelable(true);
        subscriptionAlertDialog.setCanceledOnTouchOutside(true);
        View v = inflater.inflate(R.layout.dialog_subscription_alert, null, false);
        subscriptionAlertDialog.setContentView(v);
        // A transparent window background lets only the inflated layout's own shape show.
        Objects.requireNonNull(subscriptionAlertDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        Button bnGoToPlans = subscriptionAlertDialog.findViewById(R.id.go_to_plans);
        // Opens the plans screen and closes the dialog, so returning to the list shows it without
        // the alert.
        bnGoToPlans.setOnClickListener(clickedView -> {
            Intent i = new Intent(parentActivity, SubscriptionActivity.class);
            parentActivity.startActivity(i);

            subscriptionAlertDialog.dismiss();
        });
    }

    /**
     * The return value is inverted from what the name suggests. true means the caller may go on,
     * and false means the dialog was shown and the action must stop. Example: an expired account
     * with a visible activity shows the dialog and returns false, so a call button does nothing
     * more. A non-expired account returns true without showing anything.
     */
    private boolean showSubscriptionDialog()
    {
        // If the activity's window is not on screen, or the dialog was never built, the action
        // goes ahead rather than being blocked.
        if (parentActivity.getWindow() == null ||
                !parentActivity.getWindow().getDecorView().isShown() ||
                subscriptionAlertDialog == null) {
            Timber.e("subscriptionAlertDialog cannot show dialog..is your Activity running?");
            return true;
        }

        if (!com.mimero.crypviser.Utils.Utils.isAccountExpired()) {
            Timber.e("subscriptionAlertDialog cannot show dialog..is your Activity running?");
            return true;
        }

        subscriptionAlertDialog.show();

        return false;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.contacts_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Records pos, the contact and the map entry before the views are filled, so events that
        // arrive later can find this holder.
        holder.bind(position);
        View converView = holder.itemView;

        final Contact contact = contacts.get(position);

        // Tapping the name area or the avatar reports action code 1 for the position captured at
        // this bind.
        View.OnClickListener onClickListener = view -> listener.onItemClickListener(position,1);

        // A marquee TextView only scrolls while it is selected.
        if (UIUtils.isMarqueedTextView(holder.tv_contact_name)) {
            holder.tv_contact_name.setSelected(true);
        }

        // One listener object serves all five buttons and tells them apart by view id in onClick.
        CustomOnclickListener customOnclickListener = new CustomOnclickListener(contact, position);

        holder.rl_contact_name.setOnClickListener(onClickListener);
        holder.iv_contact_avatar.setOnClickListener(onClickListener);

        holder.imb_Expand.setOnClickListener(customOnclickListener);
        // The tag carries this row's expandable panel, so the click handler can toggle it without
        // reaching the holder.
        holder.imb_Expand.setTag(holder.expandedLayout);

        holder.imb_secure_call.setOnClickListener(customOnclickListener);
        holder.imb_secure_chat.setOnClickListener(customOnclickListener);
        holder.imb_video_call.setOnClickListener(customOnclickListener);
        holder.imb_cvcoin.setOnClickListener(customOnclickListener);
        holder.imb_delete.setOnClickListener(customOnclickListener);


        // Example: first name "Ann" and last name "Lee" give "Ann Lee". Only a last name "Lee"
        // gives " Lee". With both empty, the user name is shown instead.
        String userNameWhole = "";
        if (!TextUtils.isEmpty(contact.getCryptViserFirstName())){
            userNameWhole = contact.getCryptViserFirstName();
        }
        if (!TextUtils.isEmpty(contact.getCryptViserLastName())){
            userNameWhole += " " + contact.getCryptViserLastName();
        }
        if (TextUtils.isEmpty(userNameWhole)){
            userNameWhole = contact.getCryptViserUserName();
        }

        holder.tv_contact_name.setText(userNameWhole);

        // The placeholder is used both while the image loads and on error. The else branch sets it
        // explicitly so a recycled row does not keep the previous contact's avatar.
        if (Utils.isString(contact.getCryptViserAvatar())) {
            Picasso.with(converView.getContext()).load(contact.getCryptViserAvatar())
                    .placeholder(R.drawable.placeholder_40).error(R.drawable.placeholder_40).into(holder.iv_contact_avatar);
        } else {
            holder.iv_contact_avatar.setImageResource(R.drawable.placeholder_40);
        }

        boolean statusEnabled = (contact.getEnableOnlineStatus() ==
                csmpMsgConnectionProto.StatusRequest.EnableOnline.toInt());

        setUserState(contact.isOnline(), holder.user_status, statusEnabled);

        // In the normal case the face is derived with Typeface.create. Passing NORMAL to
        // setTypeface on an already bold face would leave a recycled row bold.
        if (contacts.get(position).getUnreadMessages() > 0) {
            holder.tv_contact_name.setTypeface(holder.tv_contact_name.getTypeface(), Typeface.BOLD);
        } else {
            holder.tv_contact_name.setTypeface(Typeface.create(holder.tv_contact_name.getTypeface(), Typeface.NORMAL));
        }

        //XMPP Subscription status on contact list.
        Boolean isSubscribed = contacts.get(position).getPresence().equals(XmppConnectionManager.USER_INVITATIONS_STATUS.Subscribed.toString());

        // The four checks cover every combination of new-contact and subscribed. Any unsubscribed
        // contact shows the red lost-connection text and hides its call buttons. A subscribed new
        // contact shows the new-contact text in bold. A subscribed old contact hides the info
        // line. Every branch sets visibility, so recycled rows never keep a stale state.
        if (contacts.get(position).isAddedNewContact() && isSubscribed) {
            holder.tv_contact_info.setVisibility(View.VISIBLE);
            holder.tv_contact_info.setText(R.string.contact_new_added);
            // Restores the layout's original color after a red lost-connection row is recycled.
            holder.tv_contact_info.setTextColor(holder.defaultInfoColors);
            // Overrides the unread-count typeface chosen above, so a new contact is always bold.
            holder.tv_contact_name.setTypeface(null, Typeface.BOLD);
            setControlBtnEnabled(holder, true);
        }
        if (contacts.get(position).isAddedNewContact() && !isSubscribed) {
            holder.tv_contact_info.setVisibility(View.VISIBLE);
            holder.tv_contact_info.setText(R.string.contact_secure_connection_lost);
            holder.tv_contact_info.setTextColor(ContextCompat.getColor(parentActivity, R.color.dark_red));
            setControlBtnEnabled(holder, false);
        }
        if (!contacts.get(position).isAddedNewContact() && !isSubscribed) {
            holder.tv_contact_info.setVisibility(View.VISIBLE);
            holder.tv_contact_info.setText(R.string.contact_secure_connection_lost);
            holder.tv_contact_info.setTextColor(ContextCompat.getColor(parentActivity, R.color.dark_red));
            setControlBtnEnabled(holder, false);
        }
        if (!contacts.get(position).isAddedNewContact() && isSubscribed) {
            holder.tv_contact_info.setVisibility(View.GONE);
            setControlBtnEnabled(holder, true);
        }
    }

    /**
     * Covers only call, video and coin. Chat and delete stay visible and enabled in every state.
     */
    private void setControlBtnEnabled(ViewHolder holder, boolean isEnabled) {
        holder.imb_secure_call.setEnabled(isEnabled);
        holder.imb_video_call.setEnabled(isEnabled);
        holder.imb_cvcoin.setEnabled(isEnabled);

        holder.imb_secure_call.setVisibility(isEnabled ? View.VISIBLE : View.GONE);
        holder.imb_video_call.setVisibility(isEnabled ? View.VISIBLE : View.GONE);
        holder.imb_cvcoin.setVisibility(isEnabled ? View.VISIBLE : View.GONE);
    }


    /**
     * An empty payload list means a full rebind through super, which calls the two-argument
     * overload. Otherwise the only change expected is the one sent by the UserStatusRefresh
     * handler: a list whose first element is the online flag. Only the status dot is updated, and
     * the rest of the row stays as last bound.
     */
    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int position, @NonNull List<Object> payloads) {
        if (payloads.isEmpty()) {
            super.onBindViewHolder(viewHolder, position,payloads);
        } else {
            List payload = (List) payloads.get(0);
            boolean isOnline = (payload.get(0) == (Boolean) true);
            // Uses the contact stored by the holder's last full bind, not a fresh read from the
            // list.
            boolean statusEnabled = viewHolder.contact.getEnableOnlineStatus() == csmpMsgConnectionProto.StatusRequest.EnableOnline.toInt();
            setUserState(isOnline, viewHolder.user_status, statusEnabled);
        }
    }

    @Override
    public int getItemCount() {
        return this.contacts.size();

    }

    /**
     * View fields are filled by ButterKnife in the constructor. contact and pos change on every
     * bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.rl_contact_name)
        LinearLayout rl_contact_name;

        @Bind(R.id.tv_contact_name)
        TextView tv_contact_name;

        @Bind(R.id.tv_contact_info)
        TextView tv_contact_info;

        @Bind(R.id.iv_contact_avatar)
        RoundedImageView iv_contact_avatar;

        @Bind(R.id.user_status)
        ImageView user_status;

        @Bind(R.id.layoutExpanded)
        LinearLayout expandedLayout;

        @Bind(R.id.btnExpand)
        ImageButton imb_Expand;

        @Bind(R.id.btnSecureCall)
        Button imb_secure_call;

        @Bind(R.id.btnSecureChat)
        ImageButton imb_secure_chat;

        @Bind(R.id.btnVideoCall)
        Button imb_video_call;

        @Bind(R.id.btnCVCoin)
        Button imb_cvcoin;

        @Bind(R.id.btnDelete)
        ImageButton imb_delete;

        @Bind(R.id.unreadMsg)
        ImageView unreadMsg;

        private Contact contact;
        public int pos;
        /**
         * Captured before any bind recolors the info text, so the red state can be undone later.
         */
        private ColorStateList defaultInfoColors;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            defaultInfoColors = tv_contact_info.getTextColors();
        }

        /**
         * pos is assigned before the list lookup. If the lookup throws, the holder keeps the new
         * pos with the old contact, and the failure is only logged.
         */
        public void bind(int pos) {
            try {
                this.pos = pos;
                this.contact = contacts.get(this.pos);
                viewHolderMap.put(contact.getMessageID(), this);
            } catch (Exception e) {
                Timber.e("Exception in ChatListAdapter ViewHolder : " + e.getLocalizedMessage());
            }
        }

    }

    /**
     * INVISIBLE keeps the dot's space, so the row layout does not shift when a contact goes
     * offline. The dot shows only when the contact is online and also allows its status to be
     * shown.
     */
    private void setUserState(boolean isOnline, ImageView user_status, boolean statusEnabled) {
        if (isOnline && statusEnabled) {
            user_status.setVisibility(View.VISIBLE);
            user_status.setImageResource(R.drawable.stat_online);
        } else {
            user_status.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * Delivered on the main thread in posting order. Only the first contact whose account matches
     * is updated. With no match, nothing is notified.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void on(Events.UserStatusRefresh event) {
        for (int numUser = 0; numUser < contacts.size(); numUser++) {
            if (contacts.get(numUser).getAccount().equals(event.contactLogin)) {
                List payload = new ArrayList();
                payload.add(event.isOnline);
                // The payload makes RecyclerView call the three-argument onBindViewHolder instead
                // of a full rebind.
                notifyItemChanged(numUser, payload);
                break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void on(DBMessageUtils.MessageStatusEvent event) {

        // Rows never bound for this message ID have no holder, so the event is ignored for them.
        ViewHolder holder = viewHolderMap.get(event.messageID);
        if (holder != null) {
            // Re-reads the contact at the holder's last bound position. The unread marker is set
            // only here and not in onBindViewHolder.
            Contact updatedContact = contacts.get(holder.pos);
            if (updatedContact != null) {
                if (updatedContact.getUnreadMessages() > 0) {
                    holder.unreadMsg.setVisibility(View.VISIBLE);
                } else {
                    holder.unreadMsg.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * A fresh instance is made on every bind and holds that row's contact and position. It is also
     * the confirmation listener for delete and the callback for the unhide-chat dialog.
     */
    public class CustomOnclickListener implements View.OnClickListener, ICustomAlertDialogListener , IUnhideChatDialogCallback{

        private Contact contact;
        int position;

        CustomOnclickListener(Contact contact, int position) {
            this.contact = contact;
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            Context context = view.getContext();
            switch (view.getId()) {
                case R.id.btnExpand: {
                    // The tag was set in onBindViewHolder to this row's expandable panel. Each tap
                    // flips the panel and swaps the arrow icon.
                    LinearLayout expandedLayout = (LinearLayout) view.getTag();

                    if (expandedLayout.getVisibility() == View.VISIBLE) {
                        ((ImageButton) view).setImageResource(R.drawable.open);
                        expandedLayout.setVisibility(View.GONE);
                    } else {
                        ((ImageButton) view).setImageResource(R.drawable.close);
                        expandedLayout.setVisibility(View.VISIBLE);
                    }
                    break;
                }

                case R.id.btnHide: {
                    Toast.makeText(context, "It will hide contact", Toast.LENGTH_SHORT).show();
                    break;
                }

                // On false the subscription dialog is already showing, so the call is skipped.
                // onSecureCall repeats the same check.
                case R.id.btnSecureCall: {
                    if (!showSubscriptionDialog())
                        break;
                    onSecureCall();
                    break;
                }

                case R.id.btnSecureChat:
                    startSecureChat();
                    break;

                case R.id.btnVideoCall:
                    if (!showSubscriptionDialog())
                        break;
                    onStartVideoCall(context);
                    break;

                // Action codes sent to the listener: 1 for the name or avatar, 2 for coin, 3 for
                // opening a chat.
                case R.id.btnCVCoin:
                    listener.onItemClickListener(position,2);
                    break;

                case R.id.btnDelete:
                    deleteContact(context);
                    break;

                default:
                    break;
            }
        }

        /**
         * Check RECORD_AUDIO app permission, so call can be performed
         */
        private void onSecureCall() {
            // Stops here when the subscription dialog was shown.
            if (!showSubscriptionDialog())
                return;

            final CustomOnclickListener clickListener = this;
            // Asks for microphone access with request code 4. The call starts only when the
            // permission is granted, otherwise a toast explains the need.
            parentActivity.checkAppPermission(
                    new String[]{android.Manifest.permission.RECORD_AUDIO}, 4,
                    (requestCode, granted) -> {
                        if (granted) {
                            clickListener.onStartCall(parentActivity);
                        } else {
                            Toast.makeText(parentActivity, R.string.permission_audio_record, Toast.LENGTH_SHORT).show();
                        }
                    });

        }

        /**
         * Start a voice call.
         */

        private void onStartCall(Context context) {
            // Without a LinphoneManager nothing starts and only a log line is written.
            LinphoneManager linPhoneManager = XMPPChatManager.getInstance().getLinPhoneManager();
            if (linPhoneManager != null) {
                final CustomOnclickListener clickListener = this;
                // The callback opens the call screen in audio mode and logs the analytics event
                // only when the call actually started. The final false argument requests a voice
                // call, where the video path passes true.
                linPhoneManager.call((started, reason) -> {
                    if (true == started) {
                        Intent intent = new Intent(context, ExternalCallActivity.class);
                        intent.putExtra("state", "audio");
                        intent.putExtra(ContactHelper.INTENT_CONTACT_OBJECT, clickListener.contact);
                        context.startActivity(intent);

                        FlurryHelper.logVoiceCallInitiatedEvent(clickListener.contact.getCryptViserUserName(), "crypviser_contacts");
                    }
                }, contact, contact.getCryptViserFullName(), false);
            } else
                Timber.e("Voice call... LinPhoneManager is null!");
        }

        /**
         * Start a video call.
         */
        private void onStartVideoCall(Context context) {
            if (!showSubscriptionDialog())
                return;

            LinphoneManager linPhoneManager = XMPPChatManager.getInstance().getLinPhoneManager();
            if (linPhoneManager != null) {
                final CustomOnclickListener clickListener = this;
                // Same flow as the voice call, but with the "video" state and true for video.
                linPhoneManager.call((started, reason) -> {
                    if (started) {
                        Intent intent = new Intent(context, ExternalCallActivity.class);
                        intent.putExtra("state", "video");
                        intent.putExtra(ContactHelper.INTENT_CONTACT_OBJECT, clickListener.contact);
                        context.startActivity(intent);

                        FlurryHelper.logVideoCallInitiatedEvent(clickListener.contact.getCryptViserUserName(), "crypviser_contacts");
                    }
                }, contact, contact.getCryptViserFullName(), true);
            } else
                Timber.e("Video call... LinPhoneManager is null!");

        }

        private void startSecureChat() {

            // Hidden is checked before locked. A chat that is both goes through the unhide dialog
            // first, and unhideChatDialog then sends it on to the unlock dialog.
            if (contact.isHiddenChat()) {
                showUnhideChatDialog(contact);
            } else if (contact.isLockingChat()) {
                showUnlockChatDialog(contact);
            } else {
                listener.onItemClickListener(position,3);
            }

        }

        private void showUnhideChatDialog(Contact contact) {
            // Passes this listener as the callback, so unhideChatDialog runs once the user
            // confirms.
            UIUtils.showUnhideChatDialog(contact, mContext, false, this);
        }

        private void showUnlockChatDialog(Contact contact) {

            UIUtils.showUnlockChatDialog(contact, mContext, listener,position, null, false, null, false, false);
        }

        @Override
        public void unhideChatDialog(Contact contact) {

            // A non-null lock hash means the chat is still locked after unhiding, so the unlock
            // dialog follows. Otherwise the chat opens with code 3.
            if (contact.getLockHash() != null) {
                showUnlockChatDialog(contact);
            } else {
                listener.onItemClickListener(this.position,3);
            }
            // Every row is rebound because the contact's hidden state has changed.
            notifyDataSetChanged();
        }

        private void deleteContact(Context context) {
            // The confirmation text names the contact by first name. Choosing OK calls onClickOk
            // on this listener.
            UIUtils.showCustomAlertWithDelete(context, null, this, String.format(context.getString(R.string.delete_confirm), contact.getCryptViserFirstName()), false);
        }

        @Override
        public void onClickOk(Contact contact) {

            // The contact is taken from this listener rather than the callback argument. The
            // account is copied to a final local for the delayed block.
            final String account = this.contact.getAccount();
            XMPPChatManager.getInstance().removeABCProto(this.contact.getAccount());
            // The contact is removed from the chat manager and the database at once.
            // Unsubscribing, removing it from the roster and recording a Deleted history entry
            // follow after 500 ms, on the looper of the thread handling the click.
            DBContactUtils.deleteContactById(this.contact.getId(), this.contact.getCryptViserUserName(), true);

            new Handler().postDelayed(() -> {
                XmppConnectionManager.getInstance().setUnsubscribe(account);
                XMPPChatManager.getInstance().deleteContact(account);
                XMPPChatManager.getInstance().addRequestHistory(account, DBRequestHistoryContactUtils.RequestHistoryStatus.Deleted);
            }, 500);
        }
    }
    /**
     * Puts both the contact's id and the contact object into the intent, under separate keys.
     */
    public void startSubActivity(Context context, Contact item,
                                 Class targetClass) {
        Intent newIntent = new Intent(context, targetClass);
        newIntent.putExtra(ContactHelper.INTENT_CONTACT, item.getId());
        newIntent.putExtra(ContactHelper.INTENT_CONTACT_OBJECT, item);
        context.startActivity(newIntent);
    }
}
