package reve.revechat.common;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Calls onLoadMore when the list is scrolled to within a few rows of its end, once per new page.
 */
public abstract class EndlessRecyclerViewScrollListener extends RecyclerView.OnScrollListener {
    // rows left below the last visible one before more are loaded
    private int visibleThreshold = 5;
    private int currentPage = 0;
    // item count after the last load
    private int previousTotalItemCount = 0;
    // true while waiting for the last requested page to arrive
    private boolean loading = true;
    private int startingPageIndex = 0;

    private LinearLayoutManager mLayoutManager;

    public EndlessRecyclerViewScrollListener(LinearLayoutManager layoutManager) {
        this.mLayoutManager = layoutManager;
    }

    /**
     * The listener starts in the loading state, so nothing is asked for until the first page has
     * filled the list.
     */
    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
        int lastVisibleItemPosition = mLayoutManager.findLastVisibleItemPosition();
        int totalItemCount = mLayoutManager.getItemCount();

        // the list was emptied: start over
        if (totalItemCount < previousTotalItemCount) {
            this.currentPage = this.startingPageIndex;
            this.previousTotalItemCount = totalItemCount;
            // An empty list waits for its first page again; a shorter non-empty list keeps its
            // loading state.
            if (totalItemCount == 0) {
                this.loading = true;
            }
        }
        // the count grew: the page asked for has arrived
        if (loading && (totalItemCount > previousTotalItemCount)) {
            loading = false;
            previousTotalItemCount = totalItemCount;
        }

        // Positions count from 0. Example: 20 rows, last visible 16: 16 + 5 > 20, so the next page
        // is requested.
        if (!loading && (lastVisibleItemPosition + visibleThreshold) > totalItemCount) {
            currentPage++;
            onLoadMore(currentPage, totalItemCount, view);
            // If a load adds no rows the count never grows, loading stays true and no further page
            // is requested.
            loading = true;
        }
    }

    /**
     * The first call gets page 1, as currentPage starts at 0 and is raised first.
     */
    public abstract void onLoadMore(int page, int totalItemsCount, RecyclerView view);
}
