/*
 * Shows the account's transaction history in a RecyclerView with pull-to-refresh. Loading starts
 * an asynchronous blockchain request, and the result arrives through EventBus as a
 * GetAccountTransactionHistoryEvent on the main thread. That event installs a new adapter, stops
 * the spinner and toggles the empty message. A RefreshFragmentsEvent, or a swipe, triggers the
 * same reload. The IWalletHistoryView methods drive the same views for a caller that reports
 * loading, a message or a list directly.
 */
package com.mimero.crypviser.ui.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.mimero.crypviser.AccountTransaction;
import com.mimero.crypviser.R;
import com.mimero.crypviser.Utils.CustomTextView;
import com.mimero.crypviser.Utils.UIUtils;
import com.mimero.crypviser.cvcore.blockchain.BCEvents;
import com.mimero.crypviser.cvcore.blockchain.BlockchainClient;
import com.mimero.crypviser.model.Reg;
import com.mimero.crypviser.ui.Views.MySearchView;
import com.mimero.crypviser.ui.adapters.WalletHistoryAdapter;
import com.mimero.crypviser.view.IWalletHistoryView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

public class WalletHistoryFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, IWalletHistoryView {
    @Bind(R.id.swipeRefreshContactLayout)
    SwipeRefreshLayout _swipeRefreshContactLayout;
    @Bind(R.id.rvWalletHistory)
    RecyclerView _rvWalletHistory;
    @Bind(R.id.mTvNoInternetConnection)
    CustomTextView mTvNoInternetConnection;
    @Bind(R.id.txtEmptyMessage)
    TextView _txtEmptyMessage;
    private MySearchView _searchView;
    private String _querySearch = "";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Timber.d("onPrepareOptionsMenu");
        View fragmentView = inflater.inflate(R.layout.wallet_history, container, false);
        ButterKnife.bind(this, fragmentView);
        UIUtils.setupUI(fragmentView);
        // The guard is needed because registration lasts until onDestroy, while the view can be
        // created again in between; a second register would be rejected.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(fragmentView.getContext());
        _rvWalletHistory.setLayoutManager(linearLayoutManager);
        _swipeRefreshContactLayout.setOnRefreshListener(this);
        // Shows the spinner at once; it is hidden only by an incoming history event, showList or
        // showMessage.
        loadData();
        return fragmentView;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        Timber.d("onCreateOptionsMenu");
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        Timber.d("onPrepareOptionsMenu");
    }

    @Override
    public void onRefresh() {
        loadData();
    }

    @Override
    public void showLoadingView() {
        _swipeRefreshContactLayout.setRefreshing(true);
    }

    @Override
    public void showMessage() {
        _txtEmptyMessage.setVisibility(View.VISIBLE);
        _swipeRefreshContactLayout.setRefreshing(false);
    }

    @Override
    public void showList(List<AccountTransaction> accountTransactions) {
        // The list must hold at least one entry, since the first transaction's timestamp is read
        // here.
        _txtEmptyMessage.setText(accountTransactions.get(0).getTimeStamp());
        _rvWalletHistory.setAdapter(new WalletHistoryAdapter(accountTransactions, getContext()));
        _swipeRefreshContactLayout.setRefreshing(false);
        manageEmptyView(accountTransactions);
    }

    private void loadData() {
        _swipeRefreshContactLayout.setRefreshing(true);
        // Returns without waiting; the result comes back later as a
        // GetAccountTransactionHistoryEvent, handled by on(...) below.
        BlockchainClient.getInstance().getAccountTransactionHistoryAsync(Reg.accName, Reg.adminPrivateKey, 0);
    }

    /**
     * MAIN_ORDERED always queues delivery onto the main thread, so view updates never run on the
     * posting thread, even when it is the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void on(BCEvents.GetAccountTransactionHistoryEvent event) {
        // Unlike showList, this leaves the empty-message text alone, and an empty result is
        // handled by manageEmptyView.
        _rvWalletHistory.setAdapter(new WalletHistoryAdapter(event.accountTransactions, getContext()));
        _swipeRefreshContactLayout.setRefreshing(false);
        manageEmptyView(event.accountTransactions);
    }
    /**
     * An empty list makes the message visible; any entry hides it.
     */
    private void manageEmptyView(List<AccountTransaction> list)
    {
        if (!list.isEmpty()) {
            _txtEmptyMessage.setVisibility(View.GONE);
        } else {
            _txtEmptyMessage.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Any broadcast refresh request reloads the history, showing the spinner again until the
     * result arrives.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void on(BCEvents.RefreshFragmentsEvent event) {
        Timber.d("RefreshFragmentsEvent : WalletHistory");
        loadData();
    }
}
