/*
 * Shows the call history as a list that is filtered by call type (all, incoming, outgoing or
 * missed) and by search text. Every load goes through DBSipCallUtils' async queries, and the
 * results arrive as EventBus events on the main thread. Those handlers hide the loading and
 * refresh indicators, switch between the list and the empty message, and push the rows into
 * CallsAdapter. callType and searchQuery are the shared state that fetchCallsByType reads, so menu
 * choices, search, refresh and resume all reload through it. Clearing logs is spread over several
 * steps: an unfiltered all-calls reload fills allCallList, a confirm dialog opens, and onClickOk
 * deletes those ids. The delete event then resets the filter to all calls.
 */
package com.mimero.crypviser.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.mimero.crypviser.R;
import com.mimero.crypviser.Utils.CVConstants.SipCallType;
import com.mimero.crypviser.Utils.ContactHelper;
import com.mimero.crypviser.Utils.UIUtils;
import com.mimero.crypviser.chat.CallLongPressActivity;
import com.mimero.crypviser.cvuicommon.CVNotificationCenter;
import com.mimero.crypviser.database.model.Contact;
import com.mimero.crypviser.database.model.SipCall;
import com.mimero.crypviser.database.wrapper.DBSipCallUtils;
import com.mimero.crypviser.ui.Views.MySearchView;
import com.mimero.crypviser.ui.activity.SelectContactActivity;
import com.mimero.crypviser.ui.adapters.CallsAdapter;
import com.mimero.crypviser.ui.listener.ICustomAlertDialogListener;
import com.mimero.crypviser.ui.listener.OnCustomItemClickListener;
import com.mimero.crypviser.ui.toolbar.FragmentToolbar;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

public class CallFragment extends MyBaseFragment implements SwipeRefreshLayout.OnRefreshListener, OnCustomItemClickListener, ICustomAlertDialogListener {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private final String TAG = CallFragment.class.getSimpleName();
    /**
     * Sentinel type meaning no type filter. fetchCallsByType and the all_calls menu case compare
     * callType against it.
     */
    public static final int AllCallType = -1;

    @Bind(R.id.swipeRefreshContactLayout)
    SwipeRefreshLayout _swipeRefreshContactLayout;
    private String mStrQuerySearch = "";
    private String mParam1;
    private String mParam2;
    private MySearchView _searchView;
    /**
     * Holds the latest list from an all-calls event, which may be filtered by search text. The
     * clear-logs confirmation and the delete ids are taken from it. Typed queries never change it.
     */
    private List<SipCall> allCallList = new ArrayList<>();
    /**
     * Set only by onClickOk. The delete event resets the filter only when this flag is set, and
     * then clears it.
     */
    private boolean clearHistory;
    /**
     * Set when clear-logs finds no cached calls. The next all-calls event that arrives without
     * updateUI then opens the prompt.
     */
    private boolean pendingClearLogs;
    /**
     * Holds AllCallType or one of the SipCallType values. Any other value makes fetchCallsByType
     * issue no query.
     */
    private int callType = AllCallType;
    private MenuItem action_menu;
    private String searchQuery = "";
    private boolean isFragmentVisible;
    private CallsAdapter callsAdapter;


    @Bind(R.id.rv_call_list)
    RecyclerView mRecyclerView;

    @Bind(R.id.lytLoading)
    LinearLayout mLytLoading;

    @Bind(R.id.tv_empty_message)
    TextView mTvEmptyMessage;

    public CallFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Timber.d("onCreateView");
        View view = inflater.inflate(R.layout.fragment_call, container, false);
        // Must run before the next line, because the view fields are still null until ButterKnife
        // binds them in initViews.
        initViews(view);
        _swipeRefreshContactLayout.setOnRefreshListener(this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(view.getContext());
        mRecyclerView.setLayoutManager(linearLayoutManager);
        callsAdapter = new CallsAdapter(getContext(), this);
        mRecyclerView.setAdapter(callsAdapter);
        return view;
    }

    /**
     * The type is always stored. It is applied at once only when the toolbar manager exists.
     * Otherwise onResume picks it up through fetchCallsByType.
     */
    public void setCallType(int callType) {
        this.callType = callType;
        if (fragmentToolbarManager != null) {
            fragmentToolbarManager.setTitle(Objects.requireNonNull(getContext()).getResources().getString(R.string.calls));
            // With the second argument true, selectMenuItem flips the checked state of the
            // all_calls item, so the result depends on its current state.
            selectMenuItem(fragmentToolbarManager.getMenu().findItem(R.id.all_calls), true);
            fetchCallsByType(searchQuery);
        }
    }

    private void initViews(View view) {
        Timber.d("initViews");
        ButterKnife.bind(this, view);
        // Registration happens each time the view is created and is undone in onDestroyView, which
        // keeps the pair balanced. Registering twice would make EventBus throw.
        EventBus.getDefault().register(this);
        UIUtils.setupUI(view);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Fails fast when the host activity cannot receive fragment callbacks such as the contact
        // selection.
        if (context instanceof IFragmentInteractionListener) {
            mListener = (IFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement IFragmentInteractionListener");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Timber.d("onStart");
    }

    @Override
    public void onResume() {
        super.onResume();
        Timber.d("onResume fetchCallsByType");
        // Reloads with the current type and search text on every resume, so the list reflects
        // calls made while the fragment was in the background.
        fetchCallsByType(searchQuery);
    }

    public void setFragmentVisibility(boolean isVible) {
        isFragmentVisible = isVible;
        // While the list is showing, the notification center is told about it and stored missed
        // calls are marked read.
        if (isVible) {
            CVNotificationCenter.getInstance().setCallsFragmentVisible(true);
            DBSipCallUtils.updateMissedCallsAsRead();
        } else {
            CVNotificationCenter.getInstance().setCallsFragmentVisible(false);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the flag here means an all-calls result that arrives after the view is gone
        // cannot open the delete prompt.
        pendingClearLogs = false;
        EventBus.getDefault().unregister(this);
        EventBus.getDefault().unregister(callsAdapter);
    }

    @Override
    protected FragmentToolbar menuBuilder() {
        FragmentToolbar fragmentToolbar = new FragmentToolbar.Builder()
                .setTitle(getString(R.string.calls))
                .setToolbarResourceId(R.id.toolbar)
                .setToolbarMenuId(R.menu.toolbar_call_menu)
                .setHomeAsUpIndicator(-1)
                .setNavigationOnClickListener(null)
                .setMenuItemClickListener(this)
                .setSearchViewInterface(this)
                .setQueryTextChangeListener(this)
                .build();
        Timber.d("CallFragmentmenuBuilder: " + fragmentToolbar);

        return fragmentToolbar;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        Timber.d("CallFragmentonMenuItemClick");
        switch (menuItem.getItemId()) {
            case R.id.action_add_contact:
                startActivityForResult(new Intent(getActivity(), SelectContactActivity.class), SelectContactActivity.REQUEST_SELECT_CONTACT);
                return true;

            case R.id.outgoing_calls:
                // Each filter case acts only when the type actually changes, and returns false
                // when that type is already selected. The query starts before callType is updated.
                // Because the result arrives later as an event, it is handled after the new type
                // is set.
                if (callType != SipCallType.CallTypeOutgoing.getValue()) {
                    mTvEmptyMessage.setText(R.string.no_outgoing_call);
                    fragmentToolbarManager.setTitle(Objects.requireNonNull(getContext()).getResources().getString(R.string.outgoing_calls));
                    DBSipCallUtils.getAllCallsByTypeAsync(SipCallType.CallTypeOutgoing.getValue(), searchQuery);
                    callType = SipCallType.CallTypeOutgoing.getValue();
                    selectMenuItem(menuItem, false);
                    return true;
                } else {
                    return false;
                }

            case R.id.incoming_calls:
                if (callType != SipCallType.CallTypeIncoming.getValue()) {
                    mTvEmptyMessage.setText(R.string.no_incoming_call);
                    fragmentToolbarManager.setTitle(Objects.requireNonNull(getContext()).getResources().getString(R.string.incoming_calls));
                    DBSipCallUtils.getAllCallsByTypeAsync(SipCallType.CallTypeIncoming.getValue(), searchQuery);
                    callType = SipCallType.CallTypeIncoming.getValue();
                    selectMenuItem(menuItem, false);
                    return true;
                } else {
                    return false;
                }

            case R.id.all_calls:
                if (callType != AllCallType) {
                    mTvEmptyMessage.setText(R.string.no_calls_message);
                    fragmentToolbarManager.setTitle(Objects.requireNonNull(getContext()).getResources().getString(R.string.calls));
                    // The all-calls query passes true so the result redraws the list. clear_logs
                    // passes false only to refill the cache.
                    DBSipCallUtils.getAllCallsAsync(searchQuery, true);
                    callType = AllCallType;
                    selectMenuItem(menuItem, false);
                    return true;
                } else {
                    return false;
                }

            case R.id.missed_calls:
                if (callType != SipCallType.CallTypeMissed.getValue()) {
                    mTvEmptyMessage.setText(R.string.no_missed_call);
                    fragmentToolbarManager.setTitle(Objects.requireNonNull(getContext()).getResources().getString(R.string.missed_call));
                    DBSipCallUtils.getAllCallsByTypeAsync(SipCallType.CallTypeMissed.getValue(), searchQuery);
                    callType = SipCallType.CallTypeMissed.getValue();
                    selectMenuItem(menuItem, false);
                    return true;
                } else {
                    return false;
                }

            case R.id.clear_logs:
                // Reloads every call with no search text and updateUI false. This refills
                // allCallList for the delete without redrawing the filtered list. An empty cached
                // list may only be a filtered one, so then the prompt waits for that reload.
                DBSipCallUtils.getAllCallsAsync("", false);
                if (allCallList.isEmpty()) {
                    pendingClearLogs = true;
                } else {
                    deleteAllCalls();
                }
                return true;

            default:
                return false;
        }
    }

    /**
     * Flips the item's checked state rather than forcing it on. With all true, the item is
     * replaced by all_calls when the toolbar exists. For example, an all_calls item that is
     * already checked becomes unchecked.
     */
    private void selectMenuItem(MenuItem menuItem, boolean all) {

        if (all && fragmentToolbarManager != null) {
            menuItem = fragmentToolbarManager.getMenu().findItem(R.id.all_calls);
        }

        if (menuItem.isChecked()) {
            menuItem.setChecked(false);
        } else {
            menuItem.setChecked(true);
        }
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        Timber.d("onQueryTextChange");
        Timber.d("onQueryTextChange, isExpanded, newText: " + newText);
        // Every change in the search text starts a new query for the current type. Clearing the
        // text reloads the unfiltered list.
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

        // Collapsing the search drops the filter text, so the full list for the current type
        // returns.
        searchQuery = "";
        fetchCallsByType(searchQuery);
    }

    private void deleteAllCalls() {
        deleteCall();
    }

    @NonNull
    private List<String> getDeleteAllListID() {
        // Copies the ids in list order. An empty cache gives an empty list.
        List<String> list = new ArrayList<>();
        for (int i = 0; i < allCallList.size(); i++) {
            list.add((allCallList.get(i).getId()));
        }
        return list;
    }

    private void deleteCall() {

        // The dialog reports back to this fragment, so confirming runs onClickOk. With no cached
        // calls, only a toast is shown.
        if (!allCallList.isEmpty()) {
            String message = getActivity().getString(R.string.delete_calls_history);
            UIUtils.showCustomAlertWithDelete(getContext(), null, this, message, false);
        } else {
            Toast.makeText(getContext(), R.string.no_calls_message, Toast.LENGTH_SHORT).show();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void on(DBSipCallUtils.SipCallGetAllEvent event) {
        _swipeRefreshContactLayout.setRefreshing(false);
        mLytLoading.setVisibility(View.GONE);

        // The cache is replaced even when updateUI is false. The loading and refresh indicators
        // are hidden in both cases.
        allCallList = event.list;
        Timber.v("Number of calls in the list : " + allCallList.size());
        if (event.updateUI) {
            manageEmptyList(allCallList);

            callsAdapter.updateList(allCallList);
        } else if (pendingClearLogs) {
            pendingClearLogs = false;
            deleteAllCalls();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void on(DBSipCallUtils.SipCallTypeEvent event) {
        _swipeRefreshContactLayout.setRefreshing(false);
        mLytLoading.setVisibility(View.GONE);

        // Typed results update the screen only. allCallList is left as it was, so clear-logs still
        // works from the last all-calls result.
        List<SipCall> list = event.list;

        Timber.v("Number of calls in the list : " + list.size());
        manageEmptyList(list);

        callsAdapter.updateList(list);
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void on(DBSipCallUtils.SipCallsDeleteEvent event) {
        // Acts only on a delete started by onClickOk. It moves the filter back to all calls, and
        // it toggles the all_calls item because of the true argument.
        if (clearHistory) {
            mTvEmptyMessage.setText(R.string.no_calls_message);
            if (fragmentToolbarManager != null) {
                MenuItem menuItem = fragmentToolbarManager.getToolBar().getMenuItem(R.id.action_menu);
                if (menuItem != null) {
                    selectMenuItem(menuItem, true);
                }
            }
            clearHistory = false;
            callType = CallFragment.AllCallType;
        }
    }

    /**
     * With no thread mode given, this runs on the posting thread. That is why the delayed task is
     * set up on the UI thread, where a new Handler binds to the main looper.
     */
    @Subscribe
    public void on(DBSipCallUtils.SipCallAddEvent event) {
        Timber.d("");

        // Two queries run: an unfiltered one that refills allCallList without drawing, and one
        // that redraws the list under the current type and search text.
        DBSipCallUtils.getAllCallsAsync("", false);
        fetchCallsByType(searchQuery);

        Activity activity = getActivity();
        if (isFragmentVisible && activity != null) {

            // While the list is visible, new missed calls are marked read 1500 ms later.
            activity.runOnUiThread(() -> new Handler().postDelayed(DBSipCallUtils::updateMissedCallsAsRead, 1500));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Timber.d("onActivityResult");
        if (requestCode == SelectContactActivity.REQUEST_SELECT_CONTACT) {
            handleSelectedContacted(resultCode, data);
        }
    }

    @Override
    public void onRefresh() {
        fetchCallsByType(searchQuery);
    }

    private void fetchCallsByType(String query) {
        // For example, a callType of -1 runs the all-calls query with updateUI true. A stored
        // incoming value runs the typed query for incoming calls.
        if (callType == AllCallType) {
            DBSipCallUtils.getAllCallsAsync(query, true);
        } else if (callType == SipCallType.CallTypeIncoming.getValue()) {
            DBSipCallUtils.getAllCallsByTypeAsync(SipCallType.CallTypeIncoming.getValue(), query);
        } else if (callType == SipCallType.CallTypeOutgoing.getValue()) {
            DBSipCallUtils.getAllCallsByTypeAsync(SipCallType.CallTypeOutgoing.getValue(), query);
        } else if (callType == SipCallType.CallTypeMissed.getValue()) {
            DBSipCallUtils.getAllCallsByTypeAsync(SipCallType.CallTypeMissed.getValue(), query);
        }
    }

    @Override
    public void onItemClickListener(int position, int type) {

        // Type 1 reloads the current call type with no search text, but leaves searchQuery
        // untouched. Type 2 opens the long-press screen and passes it the current filter.
        if (type == 1) {
            fetchCallsByType("");
        } else if (type == 2) {
            Intent intent = new Intent(getContext(), CallLongPressActivity.class);
            intent.putExtra("callType", callType);
            Objects.requireNonNull(getContext()).startActivity(intent);
        }
    }

    @Override
    public void onClickOk(Contact contacts) {
        // The flag must be set before the delete starts, so that the delete event resets the
        // filter. The ids come from the cached allCallList. The contact argument is not read.
        clearHistory = true;
        List<String> idList = getDeleteAllListID();
        fragmentToolbarManager.setTitle(Objects.requireNonNull(getContext()).getResources().getString(R.string.calls));
        DBSipCallUtils.deleteCallsById(idList);
    }

    private void initSearchCalls(String searchQuery, boolean isNeedUpdateUI, int visibility) {
        Timber.d("initContacts query = " + searchQuery);
        // Storing the query lets later refreshes, resumes and menu switches keep the same search
        // text.
        this.searchQuery = searchQuery;
        fetchCallsByType(searchQuery);
    }

    private void handleSelectedContacted(int resultCode, Intent data) {
        // A cancelled or empty result is ignored. Otherwise the selected contact is handed to the
        // host listener.
        if (data == null || resultCode != Activity.RESULT_OK) {
            return;
        }

        Contact contact = (Contact) data.getSerializableExtra(ContactHelper.INTENT_CONTACT_OBJECT);

        if (mListener != null) {
            mListener.onOneChatFragmentClick(contact);
        }
    }

    private void manageEmptyList(List<SipCall> list) {
        // Exactly one of the list and the empty message is visible. Which text the empty message
        // shows was set by the last filter change.
        if (list.isEmpty()) {
            mRecyclerView.setVisibility(View.GONE);
            mTvEmptyMessage.setVisibility(View.VISIBLE);
        } else {
            mRecyclerView.setVisibility(View.VISIBLE);
            mTvEmptyMessage.setVisibility(View.GONE);
        }
    }

    @OnClick(R.id.banner_id)
    public void bannerClick() {
        // Any failure to start the view intent, such as having no app that can open the link, ends
        // in a toast instead of a crash.
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/#join")));
        } catch (Exception e) {
            Toast.makeText(getContext(), "Browser not found", Toast.LENGTH_SHORT).show();
        }
    }

}
