/*
 * Shows the user's chat list, with each contact's last message, and reloads it when contacts or
 * messages change. Loads are started through DBContactUtils and their results come back as
 * EventBus events, which this fragment receives from onCreateView until onDestroyView. A
 * DBContactUtils.ChatContactGetAllEvent stores the list in contactList, and displayData hands it
 * to the ChatListAdapter and switches between the list and the empty message. A separate
 * full-contacts load only toggles the mLlEmpty panel. Search, pull to refresh, the hidden-chat
 * dialog and the change events all end in another chat-list load.
 */
package com.mimero.crypviser.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.mimero.crypviser.R;
import com.mimero.crypviser.Utils.ContactHelper;
import com.mimero.crypviser.Utils.UIUtils;
import com.mimero.crypviser.chat.AddingContactRequest;
import com.mimero.crypviser.cvcore.eventbus.Events;
import com.mimero.crypviser.database.model.Contact;
import com.mimero.crypviser.database.wrapper.DBContactUtils;
import com.mimero.crypviser.database.wrapper.DBMessageUtils;
import com.mimero.crypviser.model.Reg;
import com.mimero.crypviser.ui.Views.MySearchView;
import com.mimero.crypviser.ui.activity.SelectContactActivity;
import com.mimero.crypviser.ui.adapters.adapters.ChatListAdapter;
import com.mimero.crypviser.ui.listener.OnCustomItemClickListener;
import com.mimero.crypviser.ui.toolbar.FragmentToolbar;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

/**
 * Serves as its own refresh listener, adapter callback and item click listener; menuBuilder also
 * hands this instance to the toolbar for menu clicks, the search view and query text.
 */
public class ChatFragment extends MyBaseFragment
		implements SwipeRefreshLayout.OnRefreshListener, ChatListAdapter.IChatAdapterInterface,
		OnCustomItemClickListener {

	private final String	TAG			= "ChatFragment";
	private static final String ARG_PARAM1 = "param1";
	private static final String ARG_PARAM2 = "param2";
	@Bind(R.id.swipeRefreshContactLayout)
	SwipeRefreshLayout		_swipeRefreshContactLayout;

	private ChatListAdapter chatListAdapter;

	@Bind(R.id.rv_chats_list)
	RecyclerView mRecyclerView;
	@Bind(R.id.tv_empty_message)
	TextView mEmptyMessage;
	@Bind(R.id.mLlEmpty)
	RelativeLayout mLlEmpty;
	/**
	 * Null until the first ChatContactGetAllEvent arrives; each such event replaces it, and
	 * onItemClickListener reads it by the adapter position.
	 */
	private List<Contact> contactList;
	/**
	 * Copied from the latest ChatContactGetAllEvent and reset to false by updateChatList once
	 * hidden chats are removed.
	 */
	private boolean isContainHiddenChat;
	private String				mStrQuerySearch			= "";
	private String mParam1;
	private String mParam2;
	private MySearchView	_searchView;

	public ChatFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Timber.d("onCreate");
		if (getArguments() != null) {
			mParam1 = getArguments().getString(ARG_PARAM1);
			mParam2 = getArguments().getString(ARG_PARAM2);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Timber.d("onCreateView");
		View view = inflater.inflate(R.layout.fragment_chat, container, false);
		// Must run before any @Bind field is used, because the fields stay null until the binder
		// assigns them.
		ButterKnife.bind(this, view);
		_swipeRefreshContactLayout.setOnRefreshListener(this);
		// Registration comes before the loads below are started, and it is undone in
		// onDestroyView, so each new view registers exactly once.
		EventBus.getDefault().register(this);
		// Loads all contacts, not just chats; the only use made of the result here is the
		// ContactGetAllEvent handler toggling mLlEmpty.
		DBContactUtils.getAllContactsAsync(0, "");

		UIUtils.setupUI(view);

		LinearLayoutManager layoutManager = new LinearLayoutManager(view.getContext());
		mRecyclerView.setLayoutManager(layoutManager);
		// The adapter gets mListener from the base fragment, plus this fragment twice, once as
		// IChatAdapterInterface and once as OnCustomItemClickListener.
		chatListAdapter = new ChatListAdapter(getContext(), mListener, this, this);
		mRecyclerView.setAdapter(chatListAdapter);
		// Only starts the load; the list is shown when the matching result event reaches the
		// handler further down.
		fetchChatList();
		return view;

	}

	@Override
	public void onResume() {
		super.onResume();
		Timber.d("onResume");
	}

	@Override
	public void onStart() {
		super.onStart();
		Timber.d("onStart");
	}

	@Override
	public void onPause() {
		super.onPause();
		Timber.d("onPause");
	}

	@Override
	public void onStop() {
		super.onStop();
		Timber.d("onStop");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Timber.d("onDestroy");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Timber.d("onDestroyView");
		// Without this, the bus would keep delivering events to a fragment whose bound views are
		// gone, and the next onCreateView would register a second time.
		EventBus.getDefault().unregister(this);
		chatListAdapter.quit();
	}

	@Override
	protected FragmentToolbar menuBuilder() {
		@SuppressWarnings("UnnecessaryLocalVariable") final FragmentToolbar fragmentToolbar =
			new FragmentToolbar.Builder()
				.setTitle(getString(R.string.chats))
				.setToolbarResourceId(R.id.toolbar)
				.setToolbarMenuId(R.menu.toolbar_conversations_menu)
				.setHomeAsUpIndicator(-1)
						.setNavigationOnClickListener(null)
						.setMenuItemClickListener(this)
						.setSearchViewInterface(this)
						.setQueryTextChangeListener(this)
						.build();
		Timber.d("ChatFragmentmenuBuilder: " + fragmentToolbar);
		return fragmentToolbar;
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {

			Timber.d("ChatFragmentonMenuItemClick");
		// The add action opens contact selection, and its result comes back through
		// onActivityResult; the visible-chat action opens the hidden-chat dialog with
		// fetchChatList as its callback.
		switch (item.getItemId()) {
			case R.id.action_add_contact:
				startActivityForResult(new Intent(getActivity(), SelectContactActivity.class), SelectContactActivity.REQUEST_SELECT_CONTACT);
				return true;
			case R.id.action_visible_chat:
				UIUtils.showDialogHiddenChat(getContext(), this::fetchChatList);
				return true;
			default:
				return false;
		}
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		Timber.d( "onQueryTextChange");
			Timber.d( "onQueryTextChange, isExpanded, newText: " + newText);
			// Each keystroke starts a fresh filtered load, for example typing "ab" reloads visible
			// chat contacts with query "ab"; returning false leaves default handling to the search
			// view.
			initSearchCalls(newText, !newText.isEmpty(), 0);
		return false;
	}

	@Override
	public void onActionViewExpanded() {
		Timber.d("onActionViewExpanded");
	}

	@Override
	public void onActionViewCollapsed() {
		Timber.d("onActionViewCollapsed");
		// Closing search reloads with an empty query, dropping whatever filter the last typed text
		// applied.
		fetchChatList();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Timber.d("onActivityResult");
		switch (requestCode) {
			case SelectContactActivity.REQUEST_SELECT_CONTACT:
				handleSelectedContacted(resultCode, data);
				break;
			default:
				break;
		}
	}

	@OnClick(R.id.addingButton)
	public void addingButton() {
		startActivity(new Intent(getActivity(), AddingContactRequest.class));
	}

	@OnClick(R.id.inviteButton)
	public void inviteButton() {
		Intent inviteButton = new Intent();
		inviteButton.setAction(Intent.ACTION_SEND);
		// The localized invite text is a format string filled with the account name from Reg, and
		// it is shared as plain text through the system chooser.
		inviteButton.putExtra(Intent.EXTRA_TEXT, String.format(getResources().getString(R.string.invite_friends_message), Reg.accName));
		inviteButton.setType("text/plain");
		startActivity(inviteButton);
	}


			@Override public void onRefresh() {
		_swipeRefreshContactLayout.setRefreshing(true);
		fetchChatList();
		_swipeRefreshContactLayout.setRefreshing(false);
	}

	@Override public void reload() {
		fetchChatList();
	}

	@Override public void onItemClickListener(int position, int actionId) {
		// Only action id 1 opens a chat; the position indexes contactList, which is the same list
		// displayData last handed to the adapter.
		if (actionId == 1) {
			if (!contactList.isEmpty() && getActivity() != null) {
				Contact clickContact = contactList.get(position);
				if (mListener != null) {
					mListener.onOneChatFragmentClick(clickContact);
				}
			}
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
	public void on(DBContactUtils.ContactDeleteEvent event) {
		fetchChatList();
	}

	/**
	 * The same load the search uses, here with an empty query string.
	 */
	private void fetchChatList() {
		DBContactUtils.getAllChatContactsWithLastMessageAsync(ContactHelper.VISIBLE_CHAT_CONTACT, "");
	}

	private void fetchChatList(String pass) {
		DBContactUtils.getAllHiddenChatAsync("", pass, contactList);
	}

	private void initSearchCalls(String query, boolean isEmpty, int swIndex_INT) {
		Timber.d("initContacts query = " + query);
		DBContactUtils.getAllChatContactsWithLastMessageAsync(ContactHelper.VISIBLE_CHAT_CONTACT, query);
	}

	/**
	 * The first argument is the activity result code despite its name; the selected contact is
	 * passed to mListener only when it equals RESULT_OK and data is present.
	 */
	public void handleSelectedContacted(int requestCode, Intent data) {
		if(data != null) {
			if (requestCode == Activity.RESULT_OK) {
				Contact selectedContact = (Contact) data.getSerializableExtra(ContactHelper.INTENT_CONTACT_OBJECT);
				if (mListener != null) {
					mListener.onOneChatFragmentClick(selectedContact);
				}
			}
		}
	}

	private void displayData() {
		Timber.d("displayData");
		// The adapter gets the list before visibility is decided, so an empty or null list still
		// clears the old rows.
		chatListAdapter.setChatList(contactList);
		// A non-empty list shows the swipe layout and hides the empty message; null or zero size
		// does the reverse.
		if (contactList != null && contactList.size() > 0) {
			Timber.d("HIDE_LIST is not empty");
			_swipeRefreshContactLayout.setVisibility(View.VISIBLE);
			mEmptyMessage.setVisibility(View.GONE);
		} else {
			Timber.d("HIDE_LIST is empty");
			_swipeRefreshContactLayout.setVisibility(View.GONE);
			mEmptyMessage.setVisibility(View.VISIBLE);
		}
		chatListAdapter.notifyDataSetChanged();
	}

	@Subscribe(threadMode = ThreadMode.MAIN_ORDERED) public void on(Events.isUnsubscribed event) {
		fetchChatList();
	}

	@Subscribe(threadMode = ThreadMode.MAIN_ORDERED) public void on(DBContactUtils.ChatContactGetAllEvent event) {
		// The hidden-chat flag and the list arrive together in one event, so both always describe
		// the same load.
		setContainHiddenChat(event.isContainHiddenPass);
		contactList = event.list;
		displayData();
	}

	public void updateChatList() {
		// Walk backwards so removals do not skip the following entry
		for (int i = contactList.size() - 1; i >= 0; i--) {
			if (contactList.get(i).isHiddenChat())
				contactList.remove(i);
		}
		// After the removal loop above, no hidden chats remain in the list, so the flag is cleared
		// before redisplaying.
		setContainHiddenChat(false);
		displayData();
	}

	public boolean isContainHiddenChat() {
		return isContainHiddenChat;
	}

	public void setContainHiddenChat(boolean containHiddenChat) {
		isContainHiddenChat = containHiddenChat;
	}

	@Subscribe(threadMode = ThreadMode.MAIN_ORDERED) public void on(DBMessageUtils.MessageInsertEvent event) {
		DBContactUtils.getAllChatContactsWithLastMessageAsync(ContactHelper.VISIBLE_CHAT_CONTACT, "");
	}

	@Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
	public void on(DBMessageUtils.CorrespondentMessageDeleteEvent event) {
		DBContactUtils.getAllChatContactsWithLastMessageAsync(ContactHelper.VISIBLE_CHAT_CONTACT, "");
		// A deleted correspondent message can change the unread total, so the unread contact count
		// is reloaded along with the chat list.
		DBContactUtils.getContactCountWithUnreadMessagesAsync();
	}

	@Subscribe public void on(DBContactUtils.ContactUpdateEvent event) {
		fetchChatList();
	}

	@Subscribe(threadMode = ThreadMode.MAIN_ORDERED) public void on(DBMessageUtils.MessageDeleteEvent event) {
		Timber.e("MessageDeleteEvent: " + event.messageId);
		DBContactUtils.getAllChatContactsWithLastMessageAsync(ContactHelper.VISIBLE_CHAT_CONTACT, "");
	}

	@Subscribe(threadMode = ThreadMode.MAIN_ORDERED) public void on(DBMessageUtils.MessageListDeleteEvent event) {
		DBContactUtils.getAllChatContactsWithLastMessageAsync(ContactHelper.VISIBLE_CHAT_CONTACT, "");
	}

	@Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
	public void on(DBContactUtils.ContactGetAllEvent event) {
		// This panel tracks the full contact list, not the chat list: a user with contacts but no
		// chats sees mEmptyMessage while mLlEmpty stays hidden.
		if (event.list != null && !event.list.isEmpty())
			mLlEmpty.setVisibility(View.GONE);
		else
			mLlEmpty.setVisibility(View.VISIBLE);
	}

	@OnClick(R.id.banner_id)
	public void bannerClick() {
		// If starting the view intent throws, for example because no app can open the link, a
		// short toast is shown in place of a crash.
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://portal.example/#join")));
		} catch (Exception e) {
			Toast.makeText(getContext(), "Browser not found", Toast.LENGTH_SHORT).show();
		}
	}
}
