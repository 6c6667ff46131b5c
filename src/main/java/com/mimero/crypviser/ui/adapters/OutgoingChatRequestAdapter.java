/*
 * Fills a RecyclerView with outgoing chat requests that are loaded asynchronously from the
 * database, and keeps each row in step with events from the default EventBus. The constructor
 * registers with the bus and requests all contacts. The resulting list event replaces the list and
 * redraws every row, and a refresh event repeats the load after 200 ms. A full bind reposts the
 * contact's stored status, which comes back through the status subscriber as a payload update that
 * only restyles the status line and disables resend. viewHolderMap links logins to holders so that
 * avatar events reach the right row, and close() undoes the bus registration.
 */
package com.mimero.crypviser.ui.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.mimero.crypviser.R;
import com.mimero.crypviser.Utils.CustomTextView;
import com.mimero.crypviser.Utils.UIUtils;
import com.mimero.crypviser.Utils.Utils;
import com.mimero.crypviser.cvcore.abc.ABCProtocol;
import com.mimero.crypviser.cvcore.eventbus.Events;
import com.mimero.crypviser.cvcore.vcard.AvatarClass;
import com.mimero.crypviser.cvcore.xmpp.XMPPChatManager;
import com.mimero.crypviser.database.model.OutgoingContact;
import com.mimero.crypviser.database.wrapper.DBOutgoingUtils;
import com.mimero.crypviser.database.wrapper.DBRequestHistoryContactUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

public class OutgoingChatRequestAdapter extends RecyclerView.Adapter<OutgoingChatRequestAdapter.ViewHolder> {

    /**
     * Maps a contact login to the holder currently showing it. ViewHolder.bind keeps it current,
     * and avatar events use it to find the row to redraw.
     */
    private Map<String, ViewHolder> viewHolderMap = new LinkedHashMap<>();
    private Context context;

    /**
     * Stays null until the first list event arrives; until then getItemCount reports 0 and binds
     * return early.
     */
    private List<OutgoingContact> contacts;

    public OutgoingChatRequestAdapter(Context context) {
        this.context = context;

        // Registers before requesting the load, so the async result event has a subscriber when it
        // is posted.
        EventBus.getDefault().register(this);
        Timber.i("comingRefresh : outcoming : create +++");
        DBOutgoingUtils.getAllContactsAsync();
    }

    /**
     * Without this the default bus keeps a reference to the adapter and keeps delivering events to
     * it.
     */
    public void close() {
        EventBus.getDefault().unregister(this);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_sent_request, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int i) {
        if (contacts == null) return;

        // Runs before the null check on the contact, so viewHolderMap is updated even for a null
        // entry.
        holder.bind(i);

        OutgoingContact contact = contacts.get(i);
        if (contact == null) return;

        // Only the last row hides its divider. With 3 items, row 2 hides it and rows 0 and 1 show
        // it. Both branches set visibility because holders are reused.
        if (i == getItemCount() - 1) {
            holder.item_line.setVisibility(View.GONE);
        } else {
            holder.item_line.setVisibility(View.VISIBLE);
        }

        if (Utils.isString(contact.getCryptViserAvatar())) {
            Picasso.with(context).load(contact.getCryptViserAvatar()).placeholder(R.drawable.placeholder_40).error(R.drawable.placeholder_40).into(holder.requesteduser_imageview);
        } else {
            // Cancels any pending load on the reused image view, so an earlier row's avatar cannot
            // arrive after the placeholder is set.
            Picasso.with(context).cancelRequest(holder.requesteduser_imageview);
            holder.requesteduser_imageview.setImageResource(R.drawable.placeholder_40);
        }
        holder.tvContactName.setText(ABCProtocol.getUser(contact.getCryptViserLogin()));
        // By default the status line shows the request date in the colours captured at
        // construction, which undoes the red left by an Error payload.
        holder.abcErrorView.setText(UIUtils.getDateFromTimestamp(contact.getTimeOfRequest()));
        holder.abcErrorView.setTextColor(holder.defaultTextColors);
        // The normal variant of the current typeface clears the italic a status payload may have
        // left on a recycled holder.
        holder.abcErrorView.setTypeface(Typeface.create(holder.abcErrorView.getTypeface(), Typeface.NORMAL));

        // Status payloads disable resend on a holder, so a full bind re-enables it.
        holder.btnResend.setEnabled(true);
        holder.btnWithdraw.setEnabled(true);

        holder.btnResend.setOnClickListener(view -> {
            // The boolean from abcAuthorization picks the toast. The listener captures the contact
            // of this bind.
            if (ABCProtocol.abcAuthorization(contact.getCryptViserLogin())) {
                Toast.makeText(context, "Invitation sent", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(context, "An error occurred while sending request", Toast.LENGTH_SHORT).show();
            }
        });
        // The handler reads the holder's current adapter position at click time and ignores a row
        // that is already being removed. Server-side and session state is cleared before the
        // database row and the list entry are removed.
        holder.btnWithdraw.setOnClickListener(view -> {
            int pos = holder.getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) return;
            XMPPChatManager.getInstance().declineChat(contacts.get(pos).getCryptViserLogin());
            XMPPChatManager.getInstance().removeABCProto(contacts.get(pos).getCryptViserLogin());
            XMPPChatManager.getInstance().addRequestHistory(contacts.get(pos).getCryptViserLogin(), DBRequestHistoryContactUtils.RequestHistoryStatus.Denied);
            ABCProtocol.removeTempSession(contacts.get(pos).getCryptViserLogin());
            DBOutgoingUtils.deleteContactByCrypviserName(contacts.get(pos).getCryptViserLogin());
            removeAt(pos);
        });

        // Posting the stored status loops back through on(Events.abcStatus), which sends a payload
        // update for this row, so the status text replaces the date shortly after the full bind.
        if (Utils.isString(contact.getAbcStatus()))
            EventBus.getDefault().post(new Events.abcStatus(contact.getAbcStatus(), contact.getCryptViserLogin()));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position, @NonNull List<Object> payloads) {
        // Only the first payload is read. It must be a list whose first item is the status string,
        // as built in on(Events.abcStatus). A status that matches none of the five values leaves
        // the row unchanged.
        if (!payloads.isEmpty()) {
            List<Object> ob = (List<Object>) payloads.get(0);
            if (ob.get(0) instanceof String) {
                String status = (String) ob.get(0);
                if (status.equals(ABCProtocol.ABCStatus.Responce.toString())) {
                    holder.btnResend.setEnabled(false);
                    holder.abcErrorView.setText(context.getResources().getString(R.string.abc_initialization_responce));
                    holder.abcErrorView.setTextColor(holder.defaultTextColors);
                    // The style overload keeps the current typeface family and adds italic; the
                    // next full bind reverts it.
                    holder.abcErrorView.setTypeface(holder.abcErrorView.getTypeface(), Typeface.ITALIC);
                }
                if (status.equals(ABCProtocol.ABCStatus.Offline.toString())) {
                    holder.btnResend.setEnabled(false);
                    holder.abcErrorView.setText(context.getResources().getString(R.string.abc_initialization_offline));
                    holder.abcErrorView.setTextColor(holder.defaultTextColors);
                    holder.abcErrorView.setTypeface(holder.abcErrorView.getTypeface(), Typeface.ITALIC);
                }
                if (status.equals(ABCProtocol.ABCStatus.Initialization.toString())) {
                    holder.btnResend.setEnabled(false);
                    holder.abcErrorView.setText(context.getResources().getString(R.string.abc_initialization_wait));
                    holder.abcErrorView.setTextColor(holder.defaultTextColors);
                    holder.abcErrorView.setTypeface(holder.abcErrorView.getTypeface(), Typeface.ITALIC);
                }
                if (status.equals(ABCProtocol.ABCStatus.Error.toString())) {
                    holder.btnResend.setEnabled(false);
                    holder.abcErrorView.setText(context.getResources().getString(R.string.abc_initialization_failed));
                    // Error is the only status shown in red; the others keep the default colours.
                    holder.abcErrorView.setTextColor(context.getResources().getColor(R.color.colorRed));
                    holder.abcErrorView.setTypeface(holder.abcErrorView.getTypeface(), Typeface.ITALIC);
                }
                if (status.equals(ABCProtocol.ABCStatus.Wait.toString())) {
                    holder.btnResend.setEnabled(false);
                    holder.abcErrorView.setText(context.getResources().getString(R.string.abc_initialization));
                    holder.abcErrorView.setTextColor(holder.defaultTextColors);
                    holder.abcErrorView.setTypeface(holder.abcErrorView.getTypeface(), Typeface.ITALIC);
                }
            }
        } else {
            // With no payloads, the default implementation falls back to the two-argument full
            // bind.
            super.onBindViewHolder(holder, position, payloads);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void on(Events.abcStatus event) {

        // Matches the row whose user equals the normalised user, and only the first matching row is
        // updated.
        if (contacts == null) return;
        for (int i = 0; i < contacts.size(); i++) {
            if (ABCProtocol.getUser(contacts.get(i).getCryptViserLogin()).equals(ABCProtocol.getUser(event.user))) {
                // The status is wrapped in a list because the payload bind casts the first payload
                // to a List and reads its first item.
                List<String> abc = new ArrayList<>();
                abc.add(event.abcStatus);
                notifyItemChanged(i, abc);
                break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void on(Events.OutcomingRefresh event) {
        // The Handler runs on the main looper, since MAIN_ORDERED delivers here on the main
        // thread. After 200 ms it reloads, and the result arrives as OutgoingContactGetAllEvent.
        new Handler().postDelayed(() -> {
            Timber.i("comingRefresh : outcoming : sync");
            DBOutgoingUtils.getAllContactsAsync();
        }, 200);
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void on(DBOutgoingUtils.OutgoingContactGetAllEvent event) {
        // Replaces the whole list and reports whether it is empty before redrawing. Each row's
        // full rebind then reposts its stored status.
        contacts = event.list;
        EventBus.getDefault().post(new Events.isEmptyOutcoming(contacts.isEmpty()));
        notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void on(Events.AvatarComing event) {
        // Handles only events whose login and avatar pass Utils.isString and whose type is
        // OUTGOING.
        if (!(Utils.isString(event.login) && Utils.isString(event.ava) && event.type.equals(AvatarClass.AvatarComingType.OUTGOING)))
            return;

        // A login with no mapped holder is ignored.
        ViewHolder holder = viewHolderMap.get(event.login);
        if (holder != null) {
            Picasso.with(context).load(event.ava).placeholder(R.drawable.placeholder_40).error(R.drawable.placeholder_40).into(holder.requesteduser_imageview);
        }
    }

    @Override
    public int getItemCount() {
        return contacts == null ? 0 : contacts.size();
    }

    private void removeAt(int position) {

        // An out-of-range position skips the removal, but the empty state is still posted.
        if (position < contacts.size() && position > -1) {
            contacts.remove(position);
            notifyItemRemoved(position);
            // Rows from the removed position onward are marked changed so they rebind. For
            // example, the row that becomes last then hides its divider.
            notifyItemRangeChanged(position, contacts.size());
        }

        EventBus.getDefault().post(new Events.isEmptyOutcoming(contacts.isEmpty()));
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.send_username)
        CustomTextView tvContactName;

        @Bind(R.id.abcError_out)
        CustomTextView abcErrorView;

        @Bind(R.id.send_user_imageview)
        ImageView requesteduser_imageview;

        @Bind(R.id.btnWithdraw)
        RelativeLayout btnWithdraw;

        @Bind(R.id.btnResend)
        RelativeLayout btnResend;

        @Bind(R.id.item_line)
        View item_line;

        /**
         * Set from the index given to the last bind and not updated when rows shift; the withdraw
         * listener uses getAdapterPosition instead.
         */
        public int pos;
        private OutgoingContact contact;
        private final ColorStateList defaultTextColors;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // Read once from the layout, so status styling can restore the original colours after
            // an Error payload turned them red.
            defaultTextColors = abcErrorView.getTextColors();
        }

        public void bind(int position) {
            try {
                pos = position;
                // Removes the previous login's entry only if it still points at this holder,
                // because another holder may now show that login.
                if (contact != null && viewHolderMap.get(contact.getCryptViserLogin()) == this)
                    viewHolderMap.remove(contact.getCryptViserLogin());
                // Failures here, such as a bad index, are logged by the catch. The old mapping is
                // then already removed and no new one is added.
                contact = contacts.get(pos);
                viewHolderMap.put(contact.getCryptViserLogin(), this);
            } catch (Exception e) {
                Timber.e(e);
            }
        }
    }

    /**
     * Returns the adapter's own list object. Changes made through it are not followed by any
     * notify call.
     */
    public List<OutgoingContact> getList() {
        return contacts;
    }
}
