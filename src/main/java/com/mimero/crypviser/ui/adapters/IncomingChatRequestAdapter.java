/*
 * Shows pending incoming chat requests as rows with name, request time, avatar and accept and
 * decline buttons, and keeps them in step with events on the default EventBus. The constructor
 * registers and asks DBIncomingUtils to load all contacts. The list arrives later as an
 * IncomingContactGetAllEvent, so until then contacts is null and no rows show. Status strings
 * arrive as abcStatus events and are applied through partial-bind payloads. Avatar events reach
 * rows through viewHolderMap. close() unregisters the adapter; until it is called, the bus keeps
 * the adapter registered.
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
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.mimero.crypviser.R;
import com.mimero.crypviser.Utils.UIUtils;
import com.mimero.crypviser.Utils.Utils;
import com.mimero.crypviser.cvcore.Executors.SingleThreadExecutor;
import com.mimero.crypviser.cvcore.abc.ABCProtocol;
import com.mimero.crypviser.cvcore.blockchain.BlockchainClient;
import com.mimero.crypviser.cvcore.eventbus.Events;
import com.mimero.crypviser.cvcore.protobuf.GenericMessage;
import com.mimero.crypviser.cvcore.vcard.AvatarClass;
import com.mimero.crypviser.cvcore.xmpp.XMPPChatManager;
import com.mimero.crypviser.database.model.IncomingContact;
import com.mimero.crypviser.database.wrapper.DBIncomingUtils;
import com.mimero.crypviser.database.wrapper.DBRequestHistoryContactUtils;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jivesoftware.smack.util.stringencoder.Base64;

import timber.log.Timber;

public class IncomingChatRequestAdapter extends RecyclerView.Adapter<IncomingChatRequestAdapter.ViewHolder> {

    /**
     * Null until the first IncomingContactGetAllEvent. Each such event replaces it outright, and
     * removeAt shrinks it.
     */
    private List<IncomingContact> contacts;
    private Context context;

    /**
     * Maps each login to the holder last bound for it, so an avatar event can update that row.
     * A holder's old entry is removed when that holder is bound again.
     */
    private Map<String, ViewHolder> viewHolderMap = new LinkedHashMap<>();


    public IncomingChatRequestAdapter(Context context) {
        this.context = context;

        // Registers before starting the async load, so the IncomingContactGetAllEvent that load
        // posts has a subscriber.
        EventBus.getDefault().register(this);

        Timber.i("comingRefresh : incoming : create +++");

        DBIncomingUtils.getAllContactsAsync();
    }

    /**
     * After this call, no status, refresh, list or avatar event reaches the adapter.
     */
    public void close() {
        EventBus.getDefault().unregister(this);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_received_request, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        final IncomingContact contact;

        if (contacts == null) {
            return;
        }

        // Registers this holder under its contact's login before any view work, so avatar events
        // can find the row.
        holder.bind(position);

        contact = contacts.get(position);

        if (contact == null) {
            return;
        }


        // Only the last row hides its divider. Other rows set it visible again because a recycled
        // holder may carry GONE from a former last position.
        if (position == getItemCount() - 1) {
            holder.item_line.setVisibility(View.GONE);
        } else {
            holder.item_line.setVisibility(View.VISIBLE);

        }

        // With no avatar URL, any pending Picasso load for this recycled ImageView is cancelled
        // before the placeholder is set, so a late image for a previous contact cannot replace it.
        if (Utils.isString(contact.getCryptViserAvatar())) {

            Picasso.with(context)
                    .load(contact.getCryptViserAvatar())
                    .placeholder(R.drawable.placeholder_40)
                    .error(R.drawable.placeholder_40)
                    .into(holder.requesteduser_imageview);

        } else {

            Picasso.with(context).cancelRequest(holder.requesteduser_imageview);
            holder.requesteduser_imageview.setImageResource(R.drawable.placeholder_40);

        }

        /***********************************Set the user name **********************/
        holder.tvContactName.setText(ABCProtocol.getUser(contact.getCryptViserLogin()));
        // abcErrorView shows both the request time and the status message. Its typeface and colour
        // are reset here to undo the italic and red that a payload bind may have left on a
        // recycled holder.
        holder.abcErrorView.setText(UIUtils.getDateFromTimestamp(contact.getTimeOfRequest()));
        holder.abcErrorView.setTypeface(Typeface.create(holder.abcErrorView.getTypeface(), Typeface.NORMAL));
        holder.abcErrorView.setTextColor(holder.abcErrorDefaultColors);

        // Re-enabled on every full bind, because the accept click and status payloads disable
        // them.
        holder.btnAccept.setEnabled(true);
        holder.btnDecline.setEnabled(true);

        // Disables accept at once so a second tap does nothing, then decodes the Base64 body into
        // a GenericMessage. The stored state is updated and the key request is sent only when
        // abcRequestPK is present. Otherwise, or on a decode IOException, the button simply stays
        // disabled.
        holder.btnAccept.setOnClickListener(v -> {

            holder.btnAccept.setEnabled(false);

            try {

                GenericMessage genericMessage = GenericMessage.ADAPTER
                        .decode(Base64.decode(contact.getBody()));

                if (genericMessage.abcRequestPK != null) {

                    // The two database updates run on the single-thread executor.
                    // abcAccountPublicKey is called right away on this thread, so the call is not
                    // ordered after those writes.
                    SingleThreadExecutor.getInstance().submit(() -> {

                        DBIncomingUtils.updateAbcRestart(ABCProtocol.ABCRestart.RequestGetKey.toString(), contact.getCryptViserLogin());
                        DBIncomingUtils.updateAbcStatus(ABCProtocol.ABCStatus.Wait.toString(), contact.getCryptViserLogin());

                    });

                        BlockchainClient.getInstance().abcAccountPublicKey(ABCProtocol.getUser(contact.getCryptViserLogin()),
                                ABCProtocol.ABCStart.Accept,
                                genericMessage, null);

                }

            } catch (IOException e) {
                e.printStackTrace();
            }

        });

        // Declines the chat, removes the protocol state and temporary session, records a Denied
        // history entry, deletes the stored request and drops the row. The position is read with
        // getAdapterPosition at click time because the bound position goes stale once earlier rows
        // are removed. removeAt skips the -1 returned for a detached holder.
        final View.OnClickListener declineClick = v -> {

            XMPPChatManager.getInstance().declineChat(contact.getCryptViserLogin());
            XMPPChatManager.getInstance().removeABCProto(contact.getCryptViserLogin());
            XMPPChatManager.getInstance().addRequestHistory(contact.getCryptViserLogin(), DBRequestHistoryContactUtils.RequestHistoryStatus.Denied);

            ABCProtocol.removeTempSession(contact.getCryptViserLogin());

            DBIncomingUtils.deleteContactByCrypviserName(contact.getCryptViserLogin());

            removeAt(holder.getAdapterPosition());

        };

        holder.btnDecline.setOnClickListener(declineClick);

        //получить статус
        if (Utils.isString(contact.getAbcStatus())) {

            // Reposting the stored status makes the abcStatus subscriber apply it as a payload
            // bind after this full bind, so a rebound row gets back its disabled button and
            // message.
            EventBus.getDefault().post(new Events.abcStatus(contact.getAbcStatus(), contact.getCryptViserLogin()));

        }

    }


    /**
     * Partial bind for payloads from on(Events.abcStatus). Only the first payload list is read,
     * and only when its first element is a String. Offline, Initialization and Wait disable accept
     * and show an italic message, and Error also turns the text red. Any other string leaves the
     * row as it is. With no payload, the base implementation runs the full bind.
     */
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position, @NonNull List<Object> payloads) {

        if (!payloads.isEmpty()) {

            List list = (List) payloads.get(0);

            if (list.get(0) instanceof String) {

                String abcStatus = (String) list.get(0);

                //кнопку не нажать
                if (abcStatus.equals(ABCProtocol.ABCStatus.Offline.toString())) {

                    holder.btnAccept.setEnabled(false);
                    holder.abcErrorView.setText(context.getResources().getString(R.string.abc_initialization_offline));
                    holder.abcErrorView.setTypeface(holder.abcErrorView.getTypeface(), Typeface.ITALIC);
                }

                //Идет процесс регистрации
                if (abcStatus.equals(ABCProtocol.ABCStatus.Initialization.toString())) {

                    holder.btnAccept.setEnabled(false);
                    holder.abcErrorView.setText(context.getResources().getString(R.string.abc_initialization_wait));
                    holder.abcErrorView.setTypeface(holder.abcErrorView.getTypeface(), Typeface.ITALIC);
                }

                //Ошибка регистрации
                if (abcStatus.equals(ABCProtocol.ABCStatus.Error.toString())) {

                    holder.btnAccept.setEnabled(false);
                    holder.abcErrorView.setText(context.getResources().getString(R.string.abc_initialization_failed));
                    holder.abcErrorView.setTextColor(context.getResources().getColor(R.color.colorRed));
                    holder.abcErrorView.setTypeface(holder.abcErrorView.getTypeface(), Typeface.ITALIC);
                }

                if (abcStatus.equals(ABCProtocol.ABCStatus.Wait.toString())) {

                    holder.btnAccept.setEnabled(false);
                    holder.abcErrorView.setText(context.getResources().getString(R.string.abc_initialization));
                    holder.abcErrorView.setTypeface(holder.abcErrorView.getTypeface(), Typeface.ITALIC);
                }


            }
        } else {
            super.onBindViewHolder(holder, position, payloads); //no special payload
        }

    }

    @Override
    public int getItemCount() {
        // Zero while the list has not been loaded yet.
        return contacts == null ? 0 : contacts.size();
    }


    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void on(Events.abcStatus event) {

        // Only the first contact whose user part equals the event's user part gets the status
        // payload.
        if (contacts == null) {
            return;
        }

        // Compares the getUser forms of both logins, not the raw strings. The status travels as a
        // one-element list, which sends it to the payload overload rather than a full rebind.
        for (int z = 0; z < contacts.size(); z++) {

            if (ABCProtocol.getUser(contacts.get(z).getCryptViserLogin()).equals(ABCProtocol.getUser(event.user))) {

                List list = new ArrayList();
                list.add(event.abcStatus);
                // Rows off screen get no bind from this. They pick up the stored status on their
                // next full bind, which reposts it.
                notifyItemChanged(z, list);
                break;

            }

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void on(Events.IncomingRefresh event) {

        // Reloads all contacts 200 ms later through a Handler on the main thread. Each refresh
        // event schedules its own reload, so a burst of events causes several loads.
        new Handler().postDelayed(() -> {

            Timber.i("comingRefresh : incoming : sync");
            DBIncomingUtils.getAllContactsAsync();

        }, 200);

    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void on(DBIncomingUtils.IncomingContactGetAllEvent event) {

        // Replaces the list, reports whether it is empty, then rebinds every row. isEmpty() here
        // requires event.list to be non-null.
        contacts = event.list;

        EventBus.getDefault().post(new Events.isEmptyIncoming(contacts.isEmpty()));

        notifyDataSetChanged();

    }

    /**
     * Subscribe to avatar
     * @param event incoming avatar event
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void on(Events.AvatarComing event) {

        // Only INCOMING avatar events with a non-empty login and URL apply. A login with no holder
        // in viewHolderMap is ignored, and that row shows the avatar on its next full bind, if the
        // contact stores one.
        if (Utils.isString(event.login) && Utils.isString(event.ava) && event.type.equals(AvatarClass.AvatarComingType.INCOMING)) {

            ViewHolder holder = viewHolderMap.get(event.login);

            if (holder != null) {

                Picasso.with(context)
                        .load(event.ava)
                        .placeholder(R.drawable.placeholder_40)
                        .error(R.drawable.placeholder_40)
                        .into(holder.requesteduser_imageview);

            }

        }

    }

    /**
     * Removes only when 0 <= position < size. For example, -1 from a detached holder is skipped.
     * notifyItemRangeChanged rebinds the following rows so their stored pos and last-row divider
     * update. The emptiness event is posted in every case.
     */
    private void removeAt(int position) {
        if (!(position >= contacts.size()) && !(position <= -1)) {
            contacts.remove(position);
            notifyItemRemoved(position);
            notifyItemRangeChanged(position, contacts.size());
        }

        EventBus.getDefault().post(new Events.isEmptyIncoming(contacts.isEmpty()));
    }

    /**
     * Returns the live list, not a copy, or null before the first load.
     */
    public List<IncomingContact> getList() {
        return contacts;
    }


    /**
     * An inner class rather than static, so bind can reach the adapter's contacts and
     * viewHolderMap.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.tvContactName)
        TextView tvContactName;

        @Bind(R.id.abcError)
        TextView abcErrorView;

        @Bind(R.id.requesteduser_imageview)
        ImageView requesteduser_imageview;

        @Bind(R.id.btnAccept)
        RelativeLayout btnAccept;

        @Bind(R.id.btnDecline)
        RelativeLayout btnDecline;

        @Bind(R.id.item_line)
        View item_line;

        public int pos;
        private IncomingContact contact;
        /**
         * Captured once at creation so the full bind can restore the normal colour after an Error
         * status turned the text red.
         */
        private final ColorStateList abcErrorDefaultColors;

        public ViewHolder(View itemView) {
            super(itemView);

            ButterKnife.bind(this, itemView);

            abcErrorDefaultColors = abcErrorView.getTextColors();

        }

        /**
         * Removes the entry for this holder's previous contact only while the map still points to
         * this holder, so another holder that has since claimed that login keeps its entry. It
         * then records the new contact's login. Any exception, such as an index out of range, is
         * logged, and the map is left as it was after the removal.
         */
        public void bind(int pos) {

            try {

                this.pos = pos;

                if (contact != null && viewHolderMap.get(contact.getCryptViserLogin()) == this) {
                    viewHolderMap.remove(contact.getCryptViserLogin());
                }

                contact = contacts.get(this.pos);

                viewHolderMap.put(contact.getCryptViserLogin(), this);


            } catch (Exception e) {
                Timber.e(e);
            }

        }


    }


}
