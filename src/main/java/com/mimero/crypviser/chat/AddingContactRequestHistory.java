/*
 * Shows the history of contact requests in a list, with a toolbar search box that filters it by
 * user and an empty-history text that swaps places with the list. onCreate binds the views,
 * registers on the default EventBus and gives the list a RequestHistoryAdapter. Whether the
 * history is empty reaches the screen through isEmptyRequestHistory events, which on() turns into
 * visibility. Typing in the expanded search view passes the text to the adapter, and collapsing it
 * sets the filter back to an empty string. onDestroy unregisters from the bus and closes the
 * adapter.
 */
package com.mimero.crypviser.chat;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.mimero.crypviser.R;
import com.mimero.crypviser.Utils.CustomTextView;
import com.mimero.crypviser.Utils.UIUtils;
import com.mimero.crypviser.cvcore.eventbus.Events;
import com.mimero.crypviser.ui.Views.MySearchView;
import com.mimero.crypviser.ui.activity.MyBaseActivity;
import com.mimero.crypviser.ui.adapters.RequestHistoryAdapter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AddingContactRequestHistory extends MyBaseActivity {

    @Bind(R.id.rh_recycler_view)
    RecyclerView rh_recycler_view;

    @Bind(R.id.rh_empty_history)
    CustomTextView rh_empty_history;

    private RequestHistoryAdapter requestHistoryAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request_history);
        // Binding has to happen before rh_recycler_view is used below, or the field is still null.
        ButterKnife.bind(this);
        // Registered here and unregistered only in onDestroy, so events also arrive while the
        // activity is stopped.
        EventBus.getDefault().register(this);

        setupActionBar((Toolbar) findViewById(R.id.toolbar), R.string.rh_title_history, true);

        requestHistoryAdapter = new RequestHistoryAdapter(getApplicationContext());
        rh_recycler_view.setLayoutManager(new LinearLayoutManager(this));
        rh_recycler_view.setNestedScrollingEnabled(false);
        rh_recycler_view.setAdapter(requestHistoryAdapter);

    }

    @Override
    protected void onStart() {
        super.onStart();
        UIUtils.setupUI(AddingContactRequestHistory.this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);

        // The null check covers onDestroy running when onCreate never got as far as creating the
        // adapter.
        if (requestHistoryAdapter != null) {
            requestHistoryAdapter.close();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.request_history_menu, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        final MySearchView searchView = (MySearchView) searchItem.getActionView();
        searchView.setSearchViewInterface(new MySearchView.ISearchViewInterface() {
            @Override
            public void onActionViewExpanded() {
            }

            @Override
            public void onActionViewCollapsed() {
                // Collapsing sets the adapter's search user to the empty string, dropping whatever
                // filter the last query had set.
                requestHistoryAdapter.setSearchUser("");
            }
        });

        searchView.setOnQueryTextListener(new android.support.v7.widget.SearchView.OnQueryTextListener() {
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            public boolean onQueryTextChange(String newText) {
                // Text is forwarded only while the view is expanded, so changes reported while it
                // is collapsed leave the adapter's filter alone.
                if (searchView.isExpanded()) {
                    requestHistoryAdapter.setSearchUser(newText);
                }
                // Returning false leaves the default handling of the query to the SearchView.
                return false;
            }
        });

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * MAIN_ORDERED queues delivery on the main thread, so the views are touched only on the UI
     * thread even when the event is posted from a background thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void on(Events.isEmptyRequestHistory isEmptyRequestHistory) {
        // Exactly one of the two views is visible: isEmpty true shows the text and hides the list,
        // false does the reverse.
        rh_empty_history.setVisibility(isEmptyRequestHistory.isEmpty ? View.VISIBLE : View.GONE);
        rh_recycler_view.setVisibility(isEmptyRequestHistory.isEmpty ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The custom slide transition applies only when the activity is finishing, so pausing for
        // another screen keeps the default animation.
        if (isFinishing()) {
            overridePendingTransition(R.anim.right_in, R.anim.right_out);
        }
    }
}
