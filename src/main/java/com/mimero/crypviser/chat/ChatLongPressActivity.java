/*
 * Shows the visible chat contacts as checkable rows and lets the user mute, hide or delete the
 * checked chats. Loading is asynchronous: fetchChatList asks DBContactUtils for the contacts, and
 * the result comes back as an EventBus event on the main thread, which replaces chatList and
 * refreshes the adapter. Message insert and message delete events trigger the same reload. The
 * adapter's checked BitSet is indexed by position in chatList, so every action reads contacts by
 * those indices. Delete and hide open dialogs, and the database work runs in this activity's
 * dialog callbacks.
 */
package com.mimero.crypviser.chat;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.mimero.crypviser.R;
import com.mimero.crypviser.Utils.ContactHelper;
import com.mimero.crypviser.Utils.UIUtils;
import com.mimero.crypviser.database.model.Contact;
import com.mimero.crypviser.database.wrapper.DBContactUtils;
import com.mimero.crypviser.database.wrapper.DBMessageUtils;
import com.mimero.crypviser.ui.activity.MyBaseActivity;
import com.mimero.crypviser.ui.adapters.adapters.ChatLongPressedAdapter;
import com.mimero.crypviser.ui.dialogs.IChatHideDialogCallback;
import com.mimero.crypviser.ui.listener.ICustomAlertDialogListener;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

public class ChatLongPressActivity extends MyBaseActivity implements ICustomAlertDialogListener, IChatHideDialogCallback {

    private Context context;

    @Bind(R.id.rv_call_list)
    RecyclerView mRecyclerView;
    @Bind(R.id.mIvBack)
    ImageView mIvBack;
    @Bind(R.id.mIvDelete)
    ImageView mIvDelete;
    @Bind(R.id.mIvMute)
    ImageView mIvMute;
    @Bind(R.id.mIvUnhide)
    ImageView mIvUnhide;

    private ChatLongPressedAdapter adapter;

    /**
     * Indices here match the bits of the adapter's checked BitSet. The load handler replaces this
     * object rather than filling it, so the adapter only sees new data through refreshList.
     */
    private List<Contact> chatList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_long_press_detail);

        // Registering before fetchChatList ensures the load event is received; onDestroy
        // unregisters.
        EventBus.getDefault().register(this);
        ButterKnife.bind(this);
        context = this;
        initViews();
        // Must come after initViews, because the load event handler uses the adapter.
        fetchChatList();
        setListener();
    }

    private void refreshList() {
        // The adapter must be handed the list again, since the event handler swaps in a new list
        // object.
        adapter.setChatList(chatList);
        adapter.notifyDataSetChanged();
        if (!chatList.isEmpty())
            mRecyclerView.setVisibility(View.VISIBLE);
        else
            mRecyclerView.setVisibility(View.GONE);
    }

    private void initViews() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        adapter = new ChatLongPressedAdapter(context, chatList);
        mRecyclerView.setAdapter(adapter);
    }

    private void setListener() {
        mIvBack.setOnClickListener(view -> finish());
        mIvUnhide.setOnClickListener(view -> {
            BitSet bitSet = adapter.getCheckedBitSet();
            // A cardinality of zero means no row is checked, so a toast is shown instead of the
            // dialog.
            if (bitSet.cardinality() > 0) {
                showHideChatDialog(bitSet);
            } else {
                Toast.makeText(context, "HIDE: Please select at least one contact", Toast.LENGTH_SHORT).show();
            }
        });
        mIvMute.setOnClickListener(view -> {
            BitSet bitSet = adapter.getCheckedBitSet();
            if (bitSet.cardinality() > 0) {
                // bitSet.length() is the highest set index plus one; with rows 0 and 2 checked it
                // is 3, so the loop visits 0 to 2 and acts on 0 and 2.
                for (int i = 0; i < bitSet.length(); i++) {
                    if (bitSet.get(i)) {
                        Timber.d("bIsChecked = " + bitSet.get(i) + ", index = " + i);
                        Contact contact = chatList.get(i);
                        // Each contact's own flag is flipped, so a mixed selection mutes some
                        // contacts and unmutes others.
                        DBContactUtils.setSilent(!contact.isSilent(), contact.getId());
                    }
                }
                fetchChatList();
                Toast.makeText(context, "Chat Muted and if it is already muted than it will unmute chat.", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, "MUTE: Please select at least one contact", Toast.LENGTH_SHORT).show();
            }
        });
        mIvDelete.setOnClickListener(view -> {
            BitSet bitSet = adapter.getCheckedBitSet();
            if (bitSet.cardinality() > 0) {
                // This only asks for confirmation; the deletion runs in onClickOk.
                deleteChat();
            } else {
                Toast.makeText(context, "DELETE: Please select at least one contact", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void deleteChat() {
        String message = context.getString(R.string.delete_chats);
        // The activity is passed as the ICustomAlertDialogListener, and its onClickOk performs the
        // deletion.
        UIUtils.showCustomAlertWithDelete(context, null, this, message, false);
    }

    private void showHideChatDialog(BitSet bitSet) {
        // The checked BitSet travels with the dialog and comes back in onChatHide.
        UIUtils.showHideChatDialog(null, this, false, this, bitSet);
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void on(DBContactUtils.ChatContactGetAllEvent event) {
        chatList = new ArrayList<>();
        chatList.addAll(event.list);
        refreshList();
    }

    private void fetchChatList() {
        DBContactUtils.getAllChatContactsWithLastMessageAsync(ContactHelper.VISIBLE_CHAT_CONTACT, "");
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void on(DBMessageUtils.MessageInsertEvent event) {
        // Reloads the list so it reflects the newly inserted message.
        DBContactUtils.getAllChatContactsWithLastMessageAsync(ContactHelper.VISIBLE_CHAT_CONTACT, "");
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void on(DBMessageUtils.CorrespondentMessageDeleteEvent event) {
        Timber.e("message Deleted" + event.result.getValue());
        DBContactUtils.getAllChatContactsWithLastMessageAsync(ContactHelper.VISIBLE_CHAT_CONTACT, "");
    }

    @Override
    public void onClickOk(Contact contact) {
        BitSet bitSet = adapter.getCheckedBitSet();
        // The contact argument is not used; the chats to delete come from the checked rows.
        for (int i = 0; i < bitSet.length(); i++) {
            if (bitSet.get(i)) {
                DBMessageUtils.deleteCorrespondentMessages(chatList.get(i).getId(), chatList.get(i).getCryptViserUserName(), true);
            }
        }
    }

    @Override
    public void onChatHide(boolean b, BitSet bitSet, String hashData) {
        // The same hash is saved for every checked contact, and then the list is reloaded.
        for (int i = 0; i < bitSet.length(); i++) {
            if (bitSet.get(i)) {
                DBContactUtils.saveHideHash(hashData, chatList.get(i));
            }
        }
        fetchChatList();
    }
}
