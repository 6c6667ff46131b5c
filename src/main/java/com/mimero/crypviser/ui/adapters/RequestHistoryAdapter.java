/*
 * A RecyclerView adapter that lists contact requests with their status and, for denied or deleted
 * requests, a resend link. The constructor registers on the EventBus and starts an asynchronous
 * history query. on(RequestHistoryEvent) stores the list, redraws it and starts AllContactTask.
 * That task loads contacts, incoming requests and outgoing requests and posts them as an
 * AllContactEvent. Its handler decides which resend links are active, reports whether the history
 * is empty and redraws again. Avatars that arrive later through AvatarComing events are loaded
 * into holders found by contact id, and close must be called to unregister from the bus.
 */
package com.mimero.crypviser.ui.adapters;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.mimero.crypviser.R;
import com.mimero.crypviser.Utils.CustomTextView;
import com.mimero.crypviser.Utils.TimeUtils;
import com.mimero.crypviser.Utils.UIUtils;
import com.mimero.crypviser.Utils.Utils;
import com.mimero.crypviser.cvcore.crypto.cryptoPreference;
import com.mimero.crypviser.cvcore.eventbus.Events;
import com.mimero.crypviser.cvcore.vcard.AvatarClass;
import com.mimero.crypviser.cvcore.xmpp.XMPPChatManager;
import com.mimero.crypviser.cvcore.xmpp.XmppConnectionManager;
import com.mimero.crypviser.database.DBBaseTask;
import com.mimero.crypviser.database.model.Contact;
import com.mimero.crypviser.database.model.IncomingContact;
import com.mimero.crypviser.database.model.OutgoingContact;
import com.mimero.crypviser.database.model.RequestHistoryContact;
import com.mimero.crypviser.database.wrapper.DBRequestHistoryContactUtils;
import com.mimero.crypviser.sqlite.CVSQLiteHelper;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

public class RequestHistoryAdapter extends RecyclerView.Adapter<RequestHistoryAdapter.ViewHolder> {
    private Context                          context;
    private List<RequestHistoryContact>      historyList;
    /**
     * Keyed by history contact id, where true makes that row's resend link active. A missing key
     * or false is drawn as disabled, and the whole map is rebuilt by enabledButton after every
     * load.
     */
    private Map<String, Boolean>             enabledButtonList  = new LinkedHashMap<>();
    /**
     * Maps a contact id to the holder most recently bound to it. Recycled holders can stay under
     * several ids, so the avatar handler also checks the holder's current contact.
     */
    private Map<String, ViewHolder>          viewHolderMap = new LinkedHashMap<>();
    /**
     * Filter passed to every history query, including the delayed reload triggered by
     * RequestHistoryRefresh.
     */
    private String                           searchUser = "";

    public RequestHistoryAdapter(Context context) {
        this.context = context;
        // The bus keeps a reference to this adapter until close unregisters it.
        EventBus.getDefault().register(this);
        // The result arrives later through on(RequestHistoryEvent). Until then historyList is null
        // and getItemCount returns 0.
        DBRequestHistoryContactUtils.getRequestHistoryAsync(searchUser);
    }

    public void close() {
        EventBus.getDefault().unregister(this);
    }

    public void setSearchUser(String searchUser) {
        this.searchUser = searchUser;
        // Changing the filter only starts a new query; the visible list changes once the matching
        // event arrives.
        DBRequestHistoryContactUtils.getRequestHistoryAsync(searchUser);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.request_history_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        if(historyList == null) return;
        // Binding first records the position and registers the holder in viewHolderMap, so a later
        // AvatarComing event can find this row.
        holder.bind(position);
        RequestHistoryContact contact = historyList.get(position);
        if(contact == null) return;
        if(Utils.isString(contact.getAvatar())) {
            Picasso.with(context).load(contact.getAvatar())
                    .placeholder(R.drawable.placeholder_40).error(R.drawable.placeholder_40)
                    .into(holder.rh_user_avatar);
        } else {
            // Cancelling any pending Picasso load stops an image requested for an earlier row of
            // this recycled view from landing here. The sync then fetches the avatar, which comes
            // back as an AvatarComing event with type HISTORY.
            Picasso.with(context).cancelRequest(holder.rh_user_avatar);
            holder.rh_user_avatar.setImageResource(R.drawable.placeholder_40);
            AvatarClass.syncAvatarByRequestHistory(contact.getUserLogin(), context, contact.getId());
        }
        holder.rh_user_name.setText(contact.getUserName());
        holder.rh_date.setText(UIUtils.getDateFromTimestamp(contact.getTimeOfRequest()));
        holder.rh_time.setText(TimeUtils.getTimestamp(contact.getTimeOfRequest()));
        // Accepted rows hide the resend link, so its tag is not set for them.
        if(contact.getStatus() == DBRequestHistoryContactUtils.RequestHistoryStatus.Accepted.toInt()) {
            holder.rh_status.setImageResource(R.drawable.success_green);
            holder.rh_status_text.setText(R.string.rh_status_accepted);
            holder.rh_status_text.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
            holder.rh_trying.setVisibility(View.GONE);
        }
        if(contact.getStatus() == DBRequestHistoryContactUtils.RequestHistoryStatus.Denied.toInt()) {
            holder.rh_status.setImageResource(R.drawable.failure_red);
            holder.rh_status_text.setText(R.string.rh_status_denied);
            holder.rh_status_text.setTextColor(ContextCompat.getColor(context, R.color.myBombTimeColor));
            // Boolean.TRUE.equals treats a missing key like false, because the map may not be
            // filled yet when the first redraw happens. In the disabled state the tag is set to
            // false, and the click listener reads it.
            if(!Boolean.TRUE.equals(enabledButtonList.get(contact.getId()))) {
                holder.rh_trying.setVisibility(View.VISIBLE);
                holder.rh_trying.setTextColor(ContextCompat.getColor(context, R.color.colorBrandPressed));
                holder.rh_trying.setText(R.string.rh_resend_1);
                holder.rh_trying.setTag(false);
            } else {
                holder.deniedEnabled();
            }
        }
        if(contact.getStatus() == DBRequestHistoryContactUtils.RequestHistoryStatus.Deleted.toInt()) {
            holder.rh_status.setImageResource(R.drawable.failure_red);
            holder.rh_status_text.setText(R.string.rh_status_deleted);
            holder.rh_status_text.setTextColor(ContextCompat.getColor(context, R.color.myBombTimeColor));
            if(!Boolean.TRUE.equals(enabledButtonList.get(contact.getId()))) {
                holder.rh_trying.setVisibility(View.VISIBLE);
                holder.rh_trying.setTextColor(ContextCompat.getColor(context, R.color.colorBrandPressed));
                holder.rh_trying.setText(R.string.rh_resend_2);
                holder.rh_trying.setTag(false);
            } else {
                holder.deletedEnabled();
            }
        }
        // A false tag only shows a toast. A true tag sends an invitation addressed by the name
        // text shown in the row, then posts RequestHistoryRefresh, which reloads the list after
        // 200 ms.
        holder.rh_trying.setOnClickListener(view -> {
            if(!(boolean)view.getTag()) {
                Toast.makeText(context, R.string.rh_resend_disabled, Toast.LENGTH_SHORT).show();
                return;
            }
            XMPPChatManager.getInstance().inviteForChat(holder.rh_user_name.getText().toString(), null);
            EventBus.getDefault().post(new Events.RequestHistoryRefresh());
        });
    }

    @Override
    public int getItemCount() {
        return historyList == null ? 0 : historyList.size();
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void on(DBRequestHistoryContactUtils.RequestHistoryEvent event) {
        // Redraws straight away with the old button map, then redraws a second time once
        // AllContactTask's result has decided which links are active.
        this.historyList = event.list;
        notifyDataSetChanged();
        new AllContactTask().execute();
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void on(Events.AllContactEvent event) {
        enabledButton(event.contactList, event.incomingContactList, event.outgoingContactList);
        // Posts whether the history is empty and resets the stored "count_request_history"
        // preference to 0 before redrawing.
        EventBus.getDefault().post(new Events.isEmptyRequestHistory(this.historyList.isEmpty()));

        cryptoPreference.getInstance(context).setIntPref("count_request_history", 0);
        notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void on(Events.AvatarComing ai) {
        // Only avatars of type HISTORY with a non-empty login and URL are handled.
        if(Utils.isString(ai.login) && Utils.isString(ai.ava) && ai.type.equals(AvatarClass.AvatarComingType.HISTORY)) {
            ViewHolder holder = viewHolderMap.get(ai.login);
            // The map is keyed by contact id, and the holder may since have been rebound to
            // another contact. Comparing the holder's current contact id ensures the image goes
            // into the row that still shows this login.
            if (holder != null && holder.requestHistoryContact != null && ai.login.equals(holder.requestHistoryContact.getId())) {
                Picasso.with(context).load(ai.ava)
                        .placeholder(R.drawable.placeholder_40).error(R.drawable.placeholder_40)
                        .into(holder.rh_user_avatar);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void on(Events.RequestHistoryRefresh ai) {
        // Creating the Handler inside a MAIN_ORDERED subscriber ties it to the main looper, so the
        // query runs there 200 ms later.
        new Handler().postDelayed(() -> {
            DBRequestHistoryContactUtils.getRequestHistoryAsync(searchUser);
        }, 200);
    }

    private boolean isList(List<RequestHistoryContact> list) {
        return list != null && !list.isEmpty();
    }

    /**
     * Returns true if the login appears in the incoming or outgoing request lists. Otherwise the
     * first entry in the contact list whose account matches decides: true only if its presence
     * equals Subscribed. For example, a contact with account "bob" and presence other than
     * Subscribed gives false. No match in any list also gives false.
     */
    private boolean isContact(List<Contact> contactList, List<IncomingContact> incomingContactList,
                              List<OutgoingContact> outgoingContactList, String item) {
        if(incomingContactList != null) {
            for (IncomingContact contact : incomingContactList) {
                if (contact.getCryptViserLogin().equals(item)) {
                    return true;
                }
            }
        }
        if(outgoingContactList != null) {
            for (OutgoingContact contact : outgoingContactList) {
                if (contact.getCryptViserLogin().equals(item)) {
                    return true;
                }
            }
        }
        if(contactList != null) {
            for (Contact contact : contactList) {
                if (contact.getAccount().equals(item)) {
                    return contact.getPresence().equals(XmppConnectionManager.USER_INVITATIONS_STATUS.Subscribed.toString());
                }
            }
        }
        return false;
    }

    /**
     * Resets every current row to disabled, then considers only the first denied and the first
     * deleted entry in list order. For history [A denied, B denied, C deleted], where A is not a
     * contact and C is subscribed, A becomes true while B and C stay false.
     */
    private void enabledButton(List<Contact> contactList, List<IncomingContact> incomingContactList, List<OutgoingContact> outgoingContactList) {
        List<RequestHistoryContact> deniedList = new ArrayList<>();
        List<RequestHistoryContact> deletedList = new ArrayList<>();
        for (RequestHistoryContact contact : this.historyList) {
            if(contact.getStatus() == DBRequestHistoryContactUtils.RequestHistoryStatus.Denied.toInt()) {
                deniedList.add(contact);
            }
            if(contact.getStatus() == DBRequestHistoryContactUtils.RequestHistoryStatus.Deleted.toInt()) {
                deletedList.add(contact);
            }
            enabledButtonList.put(contact.getId(), false);
        }
        if(isList(deniedList)) {
            Timber.i("RequestHistoryAdapter : deniedList ++");
            RequestHistoryContact contact = deniedList.get(0);
            boolean isContact = isContact(contactList, incomingContactList, outgoingContactList, contact.getUserLogin());
            enabledButtonList.put(contact.getId(), !isContact);
        }
        if(isList(deletedList)) {
            Timber.i("RequestHistoryAdapter : deletedList ++");
            RequestHistoryContact contact = deletedList.get(0);
            boolean isContact = isContact(contactList, incomingContactList, outgoingContactList, contact.getUserLogin());
            enabledButtonList.put(contact.getId(), !isContact);
        }
        deniedList.clear();
        deletedList.clear();
    }

    //region ViewHolder
    public class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * These fields are filled by ButterKnife.bind in the constructor, through the matching
         * view binder.
         */
        @Bind(R.id.rh_user_name)    CustomTextView rh_user_name;
        @Bind(R.id.rh_date)         CustomTextView rh_date;
        @Bind(R.id.rh_time)         CustomTextView rh_time;
        @Bind(R.id.rh_user_avatar)  ImageView rh_user_avatar;
        @Bind(R.id.rh_status_text)  CustomTextView rh_status_text;
        @Bind(R.id.rh_status)       ImageView rh_status;
        @Bind(R.id.rh_trying)       CustomTextView rh_trying;

        /**
         * The contact shown at the last bound position, which the AvatarComing handler reads.
         */
        private RequestHistoryContact requestHistoryContact;
        public int pos;

        /**
         * Any exception, such as an index beyond historyList or a null list, is logged and
         * swallowed, leaving the previous contact and position in place.
         */
        public void bind(final int pos) {
            try{
                this.pos = pos;
                requestHistoryContact = historyList.get(this.pos);
                viewHolderMap.put(requestHistoryContact.getId(), this);
            } catch (Exception e) {
                Timber.e(e);
            }
        }

        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        /**
         * The enabled state uses the accent colour and tag true, which lets the click listener
         * send the invitation.
         */
        void deniedEnabled() {
            rh_trying.setVisibility(View.VISIBLE);
            rh_trying.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
            rh_trying.setText(R.string.rh_resend_1);
            rh_trying.setTag(true);
        }

        void deletedEnabled() {
            rh_trying.setVisibility(View.VISIBLE);
            rh_trying.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
            rh_trying.setText(R.string.rh_resend_2);
            rh_trying.setTag(true);
        }
    }
    //endregion

    //region AllContactTask
    private static class AllContactTask extends DBBaseTask<Void> {

        /**
         * Loads all contacts with an empty filter, along with the incoming and outgoing request
         * lists, and posts them together. on(AllContactEvent) receives them on the main thread.
         */
        @Override public void run() {
            List<Contact> contactList = CVSQLiteHelper.getContactsDao().getAllContact("");
            List<IncomingContact> inContactList = CVSQLiteHelper.getIncomingContactDao().getAllContacts();
            List<OutgoingContact> outContactList = CVSQLiteHelper.getOutgoingChatDao().getAllContacts();
            EventBus.getDefault().post(new Events.AllContactEvent(contactList, inContactList, outContactList));
        }
    }
    //endregion
}
