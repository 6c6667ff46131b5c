/*
 * Shows the list of ringtones for one contact and lets the user save a choice. The contact comes
 * from the fragment arguments; onCreateView registers with EventBus, loads the ringtone data and
 * shows a progress dialog, and the posted ChatRingtoneListEventNew later closes the dialog and
 * fills the RecyclerView. Saving reads the adapter's selected position, stops playback, and
 * reports that position both as the activity result and to mListener before going back. The bus
 * registration lasts until onDestroy.
 */
package com.mimero.crypviser.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.mimero.crypviser.R;
import com.mimero.crypviser.Utils.ContactHelper;
import com.mimero.crypviser.data.ChatRingtoneData;
import com.mimero.crypviser.database.model.Contact;
import com.mimero.crypviser.ui.adapters.ChatRingtoneSelectAdapter;
import com.mimero.crypviser.ui.dialogs.ProgressView;
import com.mimero.crypviser.ui.toolbar.FragmentToolbar;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

public class ChatRingtoneSelectFragment extends MyBaseFragment {

    public static final String TAG = "ChatRingtoneSelectFragment";

    private ChatRingtoneSelectAdapter adapter;
    private Contact                   contact;

    @Bind(R.id.msgRingtoneRecycler)
    RecyclerView msgRingtonerecyclerView;
    private LinearLayoutManager msgRingtoneManager;

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private ProgressView mProgressView;

    private String mParam1;
    private String mParam2;

    public ChatRingtoneSelectFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
            // Left null when the fragment has no arguments; it is passed to the adapter and to
            // onChatRingtoneSave as is.
            contact = (Contact) getArguments().getSerializable(ContactHelper.INTENT_CONTACT_OBJECT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Timber.d("onCreateView");
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_chat_ringtone_select, container, false);
        ButterKnife.bind(this, view);
        // onCreateView can run again while the fragment lives, and unregistering only happens in
        // onDestroy; EventBus rejects registering the same subscriber twice, so the check is
        // needed.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
        initProgressView();
        // run is called directly, so loading happens on this thread and the event is posted before
        // the dialog is shown; MAIN_ORDERED delivery queues it, so the handler runs after
        // showProgressView and can close the dialog.
        new ReteriveRingtoneDataNew(getContext()).run();
        showProgressView("Loading");
        return view;
    }

    @Override
    protected FragmentToolbar menuBuilder() {
        @SuppressWarnings("UnnecessaryLocalVariable")
        final FragmentToolbar
                fragmentToolbar =
                new FragmentToolbar.Builder().setTitle(getString(R.string.ringtone))
                        .setToolbarResourceId(R.id.toolbar)
                        .setToolbarMenuId(R.menu.toolbar_chat_ringtone_select_menu)
                        .setHomeAsUpIndicator(R.drawable.back_btn_white)
                        .setNavigationOnClickListener(this)
                        .setMenuItemClickListener(this)
                        .setSearchViewInterface(null)
                        .setQueryTextChangeListener(null)
                        .build();
        Timber.d("ChatRingtoneSelectFragmentmenuBuilder: " + fragmentToolbar);
        return fragmentToolbar;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        Timber.d("ChatRingtoneSelectFragment onMenuItemClick");
        switch (item.getItemId()) {
            case android.R.id.home:
                Timber.d("onMenuItemClick, home");
                getActivity().onBackPressed();
                break;
            case R.id.save_ringtone:
                Timber.d("onMenuItemClick save");
                saveRingtone();
                break;
            default:
                break;
        }
        // Returns false for every item, including the ones handled above.
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyProgressView();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void on(ChatRingtoneListEventNew event) {
        Timber.d("ChatRingtoneListEventNew: " + event.ringtoneList.size());
        destroyProgressView();
        ArrayList<ChatRingtoneData> ringtoneList = event.ringtoneList;
        // A new adapter is built for each list event, carrying the contact so it can mark that
        // contact's current ringtone.
        adapter = new ChatRingtoneSelectAdapter(getContext(), ringtoneList, contact);
        msgRingtonerecyclerView.setAdapter(adapter);
        msgRingtoneManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        msgRingtonerecyclerView.setLayoutManager(msgRingtoneManager);
    }

    private void saveRingtone() {
        // A position of -1 means nothing is selected, and then saving does nothing and the screen
        // stays open.
        final int selectedPosition = adapter.getSelectedPosition();
        if (selectedPosition != -1) {
            // Playback is stopped before leaving, so the preview does not keep playing after the
            // screen closes.
            adapter.stopMsgRingtone();
            final Intent intent = new Intent();
            // The position goes back under the "currentPosition" key; the listener gets the same
            // value along with the contact.
            intent.putExtra("currentPosition", selectedPosition);
            getActivity().setResult(Activity.RESULT_OK, intent);
            if (mListener != null) mListener.onChatRingtoneSave(contact,  selectedPosition);
            getActivity().onBackPressed();
        }
    }

    private void onBack() {
        adapter.stopMsgRingtone();
    }

    private void initProgressView() {
        mProgressView = new ProgressView(getContext());
        mProgressView.setCancelable(false);
        mProgressView.setTheme(ProgressView.DIALOG_THEME_LIGHT);
    }

    private void showProgressView(String msg) {
        if (mProgressView != null) {
            mProgressView.setText(msg);
            mProgressView.show();
        }
    }

    /**
     * Called from both the list handler and onDestroy; the null check covers a destroy that comes
     * before initProgressView has run.
     */
    private void destroyProgressView() {
        if (mProgressView != null) {
            mProgressView.destroy();
        }
    }

    /**
     * The bus matches subscribers by event class, so only the handler in this fragment that takes
     * this type receives it.
     */
    class ChatRingtoneListEventNew {
        ArrayList<ChatRingtoneData> ringtoneList;

        public ChatRingtoneListEventNew(ArrayList<ChatRingtoneData> ringtoneList) {
            this.ringtoneList = ringtoneList;
        }
    }

    class ReteriveRingtoneDataNew implements Runnable {
        ArrayList<ChatRingtoneData> ringtoneList;
        private Context mContext;

        /**
         * onCreateView passes getContext(), so this is the fragment's host context rather than
         * necessarily the application context.
         */
        public ReteriveRingtoneDataNew(Context applicationContext) {
            this.mContext = applicationContext;
        }

        /**
         * Posts an event even when loading throws, so the progress view is still dismissed. In
         * that case the list is empty.
         */
        @Override
        public void run() {
            ChatRingtoneListEventNew event;
            try {
                ringtoneList = ChatRingtoneData.getRingtoneData(mContext);
                event = new ChatRingtoneListEventNew(ringtoneList);
            } catch (Exception e) {
                Timber.e(e, "getRingtoneData failed");
                event = new ChatRingtoneListEventNew(new ArrayList<ChatRingtoneData>());
            }
            EventBus.getDefault().post(event);
        }
    }
}
