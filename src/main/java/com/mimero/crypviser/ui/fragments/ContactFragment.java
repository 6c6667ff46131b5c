/*
 * Shows the user's inner contacts in a list, with an empty state, search and toolbar badges.
 * Contact data is never read directly here: fetchContactList asks DBContactUtils for an
 * asynchronous load. The result returns as a ContactGetAllEvent on the EventBus, which stores it
 * in contacts and rebuilds the adapter through displayData. Most other bus events, such as message
 * inserts, deletions or avatar changes, just trigger that same reload. Invite and incoming-request
 * events instead re-query a count that is drawn as a badge on the invite menu item.
 */
package com.mimero.crypviser.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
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
import com.mimero.crypviser.Utils.BadgeDrawable;
import com.mimero.crypviser.Utils.ContactHelper;
import com.mimero.crypviser.Utils.Utils;
import com.mimero.crypviser.chat.AddingContactRequest;
import com.mimero.crypviser.cvcore.eventbus.Events;
import com.mimero.crypviser.cvuicommon.CVNotificationCenter;
import com.mimero.crypviser.data.BlockchainCache;
import com.mimero.crypviser.database.model.Contact;
import com.mimero.crypviser.database.wrapper.DBContactUtils;
import com.mimero.crypviser.database.wrapper.DBIncomingUtils;
import com.mimero.crypviser.database.wrapper.DBMessageUtils;
import com.mimero.crypviser.model.Reg;
import com.mimero.crypviser.ui.Views.MySearchView;
import com.mimero.crypviser.ui.activity.MyBaseActivity;
import com.mimero.crypviser.ui.activity.ReferralActivity;
import com.mimero.crypviser.ui.activity.RootActivity;
import com.mimero.crypviser.ui.activity.SubscriptionActivity;
import com.mimero.crypviser.ui.adapters.ContactAdapter;
import com.mimero.crypviser.ui.dialogs.ProgressView;
import com.mimero.crypviser.ui.listener.OnCustomItemClickListener;
import com.mimero.crypviser.ui.toolbar.FragmentToolbar;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

public class ContactFragment extends MyBaseFragment
        implements SwipeRefreshLayout.OnRefreshListener,
        OnCustomItemClickListener {

    private final String TAG = "ContactFragment ";
    public static final String FRAGMENT_ARG_CONTACT_FILTER = "arg1";

    @Nullable
    @Bind(R.id.swipeRefreshContactLayout)
    SwipeRefreshLayout _swipeRefreshContactLayout;

    @Bind(R.id.tv_empty_message)
    TextView mTvEmptyMessage;

    @Nullable
    @Bind(R.id.mLlEmpty)
    RelativeLayout mLlEmpty;

    @Nullable
    @Bind(R.id.rv_list_contacts)
    RecyclerView rvContact;

    private ContactAdapter contactAdapter;
    /**
     * Set only from a ContactGetAllEvent; item clicks index into it, so it must be the same list
     * the current adapter shows.
     */
    private List<Contact> contacts;
    private String querySearch = "";

    private ProgressView _progressView;
    /**
     * Set when the subscription badge is tapped while plan data is still loading, so that only a
     * click-started wait opens the subscription screen once a BlockchainCacheEvent completes.
     */
    private boolean isNotificationBadgeClicked;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Timber.d("onCreate");
        // Registration lasts until onDestroy, so the bus handlers below can fire while the
        // fragment has no view.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Timber.d("onCreateView");
        View fragmentView = inflater.inflate(R.layout.fragment_contact, container, false);
        // Binding must come first: the swipe layout and list fields used just below are null until
        // ButterKnife fills them.
        initViews(fragmentView);
        initProgressView();
        _swipeRefreshContactLayout.setOnRefreshListener(this);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(fragmentView.getContext());
        rvContact.setLayoutManager(linearLayoutManager);

        return fragmentView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        Timber.d("ContactFragment onViewCreated");
        super.onViewCreated(view, savedInstanceState);
        // The incoming count query answers later through IncomingContactGetCountEvent, which draws
        // the invite badge.
        checkAccountExpired();
        DBIncomingUtils.getAllCountAsync();
    }

    /**
     * Decides whether to warn about the subscription ending and shows the notification badge. It
     * does this only when an expiration key is present and registered; otherwise the badge is
     * hidden. With 4 or more days left, nothing changes and the badge keeps its previous
     * visibility. For example, 2 days left uses the plural expiring text formatted with "2", 0
     * uses the expire-today text, and -1 uses the expired-account title and message.
     */
    private void checkAccountExpired() {
        Timber.v("DaysLeft checkAccountExpired++");
        if (Utils.isString(Reg.keyExpiration) && !Utils.isPublicKeyNotRegistered(Reg.keyExpiration)) {
            int totalDaysLeft = Utils.totalDaysLeft();
            Timber.v("DaysLeft " + totalDaysLeft);

            if (totalDaysLeft < 4) {
                // The system notification is skipped once the user has clicked it, but the toolbar
                // badge below is still shown.
                if (!RootActivity.isAccountExpiredNotificationClicked) {
                    String notificationTitle;
                    String notificationMessage;

                    if (totalDaysLeft < 0) {
                        notificationTitle = getString(R.string.expired_account_notification);
                        notificationMessage = getString(R.string.to_keep_sending_messages_and_making_calls_you_need_to_book_or_renew_your_subscription_plan);
                    } else {
                        String daysLeft = String.valueOf(totalDaysLeft);
                        String daysLeftMessage;
                        if (totalDaysLeft == 0) {
                            daysLeftMessage = getString(R.string.expire_today);
                        } else {
                            if (totalDaysLeft == 1) {
                                daysLeftMessage = getResources().getString(R.string.subscribtion_expiring_day);
                            } else {
                                daysLeftMessage = getResources().getString(R.string.subscribtion_expiring_days);
                            }
                        }
                        notificationMessage = String.format(daysLeftMessage, daysLeft);
                        notificationTitle = "Account is going to expire soon.";
                    }
                    CVNotificationCenter.getInstance().showExpiredAccountNotification(notificationMessage, notificationTitle);
                }
                fragmentToolbarManager.getMenu().findItem(R.id.action_notification_badge).setVisible(true);
                MenuItem accountDeactivatedMenuItem = fragmentToolbarManager.getToolBar().getMenuItem(R.id.action_notification_badge);
                if (accountDeactivatedMenuItem != null) {
                    LayerDrawable accountDeactivated_icon = (LayerDrawable) accountDeactivatedMenuItem.getIcon();
                    // The badge always shows the count "1", as a marker rather than a number of
                    // days.
                    setBadgeCount(getActivity(), accountDeactivated_icon, String.valueOf(1));
                }
            }
        } else {
            fragmentToolbarManager.getMenu().findItem(R.id.action_notification_badge).setVisible(false);
        }

    }

    private void initViews(View fragmentView) {
        Timber.d("initViews");
        ButterKnife.bind(this, fragmentView);
    }

    @Override
    public void onPause() {
        super.onPause();
        Timber.d("onPause");
    }

    @Override
    public void onResume() {
        super.onResume();
        Timber.d("onResume, querySearch: " + querySearch);
        // An empty query loads the full list, so any search filter left from before the pause is
        // dropped.
        fetchContactList("");
        DBIncomingUtils.getAllCountAsync();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Timber.d("onDestroy");

        if (contactAdapter != null)
            contactAdapter.close();

        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        destroyProgressView();
    }

    @OnClick(R.id.addingButton)
    public void addingButton() {
        Intent intent_addcontact;
        intent_addcontact = new Intent(getActivity(), AddingContactRequest.class);
        startActivity(intent_addcontact);
    }

    @OnClick(R.id.inviteButton)
    public void inviteButton() {
        Intent intent_addcontact = new Intent(getContext(), ReferralActivity.class);
        startActivity(intent_addcontact);
    }

    @Override
    protected FragmentToolbar menuBuilder() {
        // The fragment registers itself as menu click handler, search interface and query
        // listener, which is how onMenuItemClick and the search callbacks below get called.
        FragmentToolbar fragmentToolbar = new FragmentToolbar.Builder()
                .setTitle(getString(R.string.string_contact))
                .setToolbarResourceId(R.id.toolbar)
                .setToolbarMenuId(R.menu.toolbar_contacts_menu)
                .setHomeAsUpIndicator(-1)
                .setNavigationOnClickListener(null)
                .setMenuItemClickListener(this)
                .setSearchViewInterface(this)
                .setQueryTextChangeListener(this)
                .build();
        Timber.d(TAG + "menuBuilder: " + fragmentToolbar);
        return fragmentToolbar;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        Timber.d(TAG + "onMenuItemClick");
        int mItemId = item.getItemId();
        switch (mItemId) {
            case R.id.action_notification_badge:
                // A plan ID other than -1 means plan data is already cached, so the subscription
                // screen opens at once. If no request is running, the screen also opens at once.
                // If a request is running, a spinner is shown and the BlockchainCacheEvent handler
                // opens the screen once it completes.
                if (BlockchainCache.getInstance().getBcPlanID() != -1) {
                    Timber.v("IAP_  fetching data from local cache");
                    startSubscriptionActivity();
                } else {
                    long requestInProgressForPlanId = BlockchainCache.getInstance().getRequestInProgressForPlanId();
                    if (requestInProgressForPlanId != -1L) {
                        Timber.v("IAP_  fetching data from bc inProgress");
                        isNotificationBadgeClicked = true;
                        showProgressView();
                    } else {
                        Timber.v("IAP_  data is not fetched because of network issue");
                        startSubscriptionActivity();
                    }
                }
                return true;
            case R.id.action_invite_contact:
                Intent intent_addcontact = new Intent(getActivity(), AddingContactRequest.class);
                startActivity(intent_addcontact);
                return true;
            default:
                return false;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void on(Events.BlockchainCacheEvent event) {
        Timber.v("IAP_ Events.BlockchainCacheEvent++");
        // The flag gate keeps cache updates that the user did not wait for from opening the
        // subscription screen on their own.
        if (isNotificationBadgeClicked) {
            if (event.isCompleted) {
                isNotificationBadgeClicked = false;
                destroyProgressView();
                startSubscriptionActivity();
            }
        }

    }

    private void startSubscriptionActivity() {
        Intent intent = new Intent(getContext(), SubscriptionActivity.class);
        startActivity(intent);
    }

    private void initProgressView() {
        // Created once per view in onCreateView and destroyed in onDestroyView, so show and
        // destroy only check it for null.
        _progressView = new ProgressView(getActivity());
        _progressView.setTheme(ProgressView.DIALOG_THEME_LIGHT);
        _progressView.setText(R.string.loading);
    }

    private void showProgressView() {
        if (_progressView != null)
            _progressView.show();
    }

    private void destroyProgressView() {
        if (_progressView != null)
            _progressView.destroy();
    }

    /**
     * {@link com.mimero.crypviser.ui.listener.SearchInterface}
     *
     * @param newText - searching parameter
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        Timber.d("onQueryTextChange");
        Timber.d("onQueryTextChange, isExpanded, newText: " + newText);
        // Each keystroke starts a new asynchronous filtered load; the list updates when its
        // ContactGetAllEvent arrives.
        fetchContactList(newText);

        return false;
    }

    /**
     * {@link com.mimero.crypviser.ui.listener.SearchInterface}
     */
    @Override
    public void onActionViewExpanded() {
        Timber.d("onActionViewExpanded");

    }

    @Override
    public void onActionViewCollapsed() {
        Timber.d("onActionViewCollapsed");

        // Collapsing the search view reloads the unfiltered list.
        fetchContactList("");
    }

    @Override
    public void onRefresh() {
        Timber.d("onRefresh");

        loadData();
    }

    @Override
    public void onItemClickListener(int position, int viewType) {
        Timber.d("onItemClickListener, mListener: " + mListener);
        if (viewType == 1) {
            Contact contact = contacts.get(position);
            if (mListener != null) mListener.onUserProfileClick(contact, ContactFragment.class);
        } else if (viewType == 2) {
            Contact contact = contacts.get(position);
            if (mListener != null) mListener.onCVCoinButtonClick(contact);
        } else if (viewType == 3) {
            Contact contact = contacts.get(position);
            if (mListener != null) mListener.onOneChatFragmentClick(contact);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void on(DBContactUtils.ContactUpdateEvent event) {
        fetchContactList("");
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void on(DBContactUtils.ContactGetAllEvent event) {
        Timber.d("ContactGetAllEvent ++");
        // Loads for other contact filters share this event type, so only results for the
        // inner-contact filter replace the list.
        if (ContactHelper.INNER_CONTACT == event.filter) {
            contacts = event.list;
            displayData();
        } else {
            Timber.e("ContactGetAllEvent filter is different than what we requested");
        }
        Timber.d("ContactGetAllEvent --");
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void on(Events.XMPPChatInviteReceived event) {
        DBIncomingUtils.getAllCountAsync();
    }

    /**
     * {@link DBIncomingUtils}
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void on(DBIncomingUtils.IncomingContactGetCountEvent event) {
        Timber.d("IncomingContactGetCountEvent, count: " + event.count);

        // The incoming count is drawn as a badge on the invite item's icon. For example, a count
        // of 3 shows "3".
        MenuItem inviteMenuItem = fragmentToolbarManager.getToolBar().getMenuItem(R.id.action_invite_contact);
        if (inviteMenuItem != null) {
            LayerDrawable icon = (LayerDrawable) inviteMenuItem.getIcon();
            setBadgeCount(getActivity(), icon, String.valueOf(event.count));
        }

    }

    /**
     * Puts a BadgeDrawable with the given text into the icon's ic_badge layer. If that layer
     * already holds a BadgeDrawable it is reused and only its text changes; otherwise a new one is
     * created. mutate makes the icon stop sharing drawable state, so the change does not show on
     * other uses of the same icon resource.
     */
    private void setBadgeCount(Context context, LayerDrawable icon, String count) {

        Drawable reuse = icon.findDrawableByLayerId(R.id.ic_badge);
        BadgeDrawable badge;

        // Reuse drawable if possible
        if (reuse != null && reuse instanceof BadgeDrawable) {
            badge = (BadgeDrawable) reuse;
        } else {
            badge = new BadgeDrawable(context);
        }
        Timber.d("setBadgeCount, badge: " + badge);
        badge.setCount(count);
        icon.mutate();
        icon.setDrawableByLayerId(R.id.ic_badge, badge);
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void on(Events.IncomingRefresh event) {
        DBIncomingUtils.getAllCountAsync();
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void on(Events.OutcomingRefresh event) {
        DBIncomingUtils.getAllCountAsync();
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void on(DBMessageUtils.MessageInsertEvent event) {
        fetchContactList("");
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void on(DBContactUtils.ContactDeleteEvent event) {
        fetchContactList("");
        DBContactUtils.getContactCountWithUnreadMessagesAsync();
    }

    /**
     * With no thread mode given, EventBus delivers this on the posting thread rather than the main
     * thread, unlike the other handlers here.
     */
    @Subscribe
    public void on(Events.XMPPChatKeyUpdated event) {
        fetchContactList("");
        DBIncomingUtils.getAllCountAsync();
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void on(Events.AvatarsRefresh event) {
        fetchContactList("");
        // displayData runs straight away with the current list, before the new load returns.
        displayData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void on(DBContactUtils.UpdateUserNameEvent event) {
        // The reload happens only when the result value is 0; any other value leaves the list
        // unchanged.
        if (event.result.getValue() == 0) {
            fetchContactList("");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void on(Events.isUnsubscribed event) {
        Timber.d("isUnsubscribed");
        fetchContactList("");
    }

    private void fetchContactList(String query) {
        Timber.d("fetchContactList, query: " + query);
        // The load runs asynchronously; its result is handled by the ContactGetAllEvent
        // subscriber, not returned here.
        DBContactUtils.getAllContactsAsync(ContactHelper.INNER_CONTACT, query);
    }

    private void loadData() {
        _swipeRefreshContactLayout.setRefreshing(true);
        fetchContactList("");
        // fetchContactList only starts the load, so the spinner is turned off before the new
        // results arrive.
        _swipeRefreshContactLayout.setRefreshing(false);
    }

    /**
     * Builds a new ContactAdapter from the whole contacts list each time instead of updating the
     * old one. For an empty or null list the swipe layout is hidden. With search expanded the text
     * message is shown, meaning no match; otherwise the empty-state layout is shown.
     */
    private void displayData() {
        Timber.d("displayData ++");

        // getActionView is read before the empty check, so the search item must exist in the
        // toolbar menu even when the list has contacts.
        MySearchView searchView = (MySearchView) fragmentToolbarManager.getToolBar().getMenuItem(R.id.action_search).getActionView();

        if (contacts != null && !contacts.isEmpty()) {
            _swipeRefreshContactLayout.setVisibility(View.VISIBLE);
            mTvEmptyMessage.setVisibility(View.GONE);
            mLlEmpty.setVisibility(View.GONE);

            contactAdapter = new ContactAdapter(contacts,
                    (MyBaseActivity) getActivity(),
                    this,
                    getContext());
            rvContact.setAdapter(contactAdapter);
        } else {
            Timber.e("displayData empty contact list");
            _swipeRefreshContactLayout.setVisibility(View.GONE);
            if (searchView.isExpanded()) {
                mTvEmptyMessage.setVisibility(View.VISIBLE);
                mLlEmpty.setVisibility(View.GONE);
            } else {
                mTvEmptyMessage.setVisibility(View.GONE);
                mLlEmpty.setVisibility(View.VISIBLE);
            }
        }
        Timber.d("displayData --");
    }


    @OnClick(R.id.banner_id)
    public void bannerClick() {
        // If no installed app can handle the VIEW intent, startActivity throws; the catch turns
        // that into a short toast.
        try {
            startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://signup.example/#join")));
        } catch (Exception e) {
            Toast.makeText(getContext(), "Browser not found", Toast.LENGTH_SHORT).show();
        }
    }
}
