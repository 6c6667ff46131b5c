package com.mimero.crypviser.ui.listener;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import timber.log.Timber;

/**
 * Pages in more rows when the first visible item is within 10 of the top. Needs a
 * LinearLayoutManager, or the cast in onScrolled throws.
 */
public abstract class EndlessRecyclerViewScrollListener extends RecyclerView.OnScrollListener {
    // The total number of items in the dataset after the last load
    private long previousTotalItemsLoaded = 0;
    // True if we are still waiting for the last set of data to load.
    private boolean loading = true;
    private long totalItems = 0;


    public void setTotalItems(long totalItems) {
        Timber.d("setting loading to false, setTotalItems, totalItems: " + totalItems);
        // Shifts the baseline by the change in total; e.g. total 100 to 105 with baseline 40 gives
        // 45. Also ends the loading wait.
        this.previousTotalItemsLoaded += (totalItems - this.totalItems);
        this.totalItems = totalItems;
        loading = false;
    }

    public void resetTotalItems(long totalItems) {
        Timber.d("resetTotalItems, totalItems: " + totalItems);
        this.previousTotalItemsLoaded = totalItems;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        LinearLayoutManager mLayoutManager =
            (LinearLayoutManager) recyclerView.getLayoutManager();
        int firstVisibleItemPosition = mLayoutManager.findFirstVisibleItemPosition();
        int totalItemesLoaded = mLayoutManager.getItemCount();

        // The adapter already holds every item, so there is nothing left to fetch.
        if (totalItemesLoaded == totalItems) {
            return;
        }


        // in case if mesages in upper part were recieved:
        if (totalItemesLoaded < previousTotalItemsLoaded) {
            // Rebase when the list shrank; at zero, wait for the first rows before paging again.
            this.previousTotalItemsLoaded = totalItemesLoaded;
            if (totalItemesLoaded == 0) {
                this.loading = true;
            }
        }

        // If it’s still loading, we check to see if the dataset count has
        // changed, if so we conclude it has finished loading and update the
        // total item count
        if (loading && (totalItemesLoaded > previousTotalItemsLoaded)) {
            Timber.d("setting loading to false, totalItemesLoaded: " + totalItemesLoaded + ", previousTotalItemsLoaded: " + previousTotalItemsLoaded);
            loading = false;
            previousTotalItemsLoaded = totalItemesLoaded;
        }

        // If it isn’t currently loading and the first visible item is near the top,
        // we execute onLoadMore to fetch more data.
        if (!loading && firstVisibleItemPosition <= 10) {
            Timber.d("going to load next, totalItemesLoaded: " + totalItemesLoaded + ", previousTotalItemsLoaded: " + previousTotalItemsLoaded);
            // Stays true until the count grows past the baseline or setTotalItems is called.
            loading = true;
            onLoadMore(totalItemesLoaded);
        }
    }


    public abstract void onLoadMore(int totalItemesLoaded);

    @Override
    public void onScrollStateChanged(RecyclerView view, int scrollState) {}
}
