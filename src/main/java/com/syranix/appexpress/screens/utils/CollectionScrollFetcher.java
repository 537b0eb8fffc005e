/*
 * Loads collection interactions page by page while a RecyclerView scrolls. onScrolled first
 * forwards the scroll to CollectionHomeActivity. It then checks whether the first visible item is
 * near the end of the pages fetched so far, and if so it asks WebApiHelper for the next page.
 * Results are merged into CollectionHomeRVAdapter. The loading flag allows only one request in
 * flight at a time. setFilterTag restarts the count at page 0, and later requests carry that tag.
 */
package com.syranix.appexpress.screens.utils;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.syranix.appexpress.adapters.CollectionHomeRVAdapter;
import com.syranix.appexpress.model.webapi.CollectionInteractionsDetails;
import com.syranix.appexpress.model.webapi.CollectionInteractionsRequest;
import com.syranix.appexpress.model.webapi.CollectionInteractionsResponse;
import com.syranix.appexpress.screens.CollectionHomeActivity;
import com.syranix.appexpress.webapi.WebApiHelper;
import com.syranix.quotes.shared.app.QuotesApp;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class CollectionScrollFetcher extends RecyclerView.OnScrollListener {

     public static String TAG = "CollectionInteractionsFetcher";
    /* Pagination **********************************************************************************/


    private boolean loading = false;
    /**
     * Each request asks for fetchSize items. visibleThreshold is how many items before the fetched
     * boundary the next page is triggered.
     */
    private int fetchSize = 30;
    private int prefetchSize = 5;
    private int visibleThreshold = 10;
    private int current_page = 0;
    int firstVisibleItem, visibleItemCount, totalItemCount, lastPositionWithData;
    private CollectionInteractionsDetails[] preFetchResults;
    private String filterTag;
    private String collectionId;

    private LinearLayoutManager mLinearLayoutManager;
    private CollectionHomeRVAdapter mainAdapter;

    private CollectionHomeActivity mActivity;


    /* Constructor *********************************************************************************/

    public CollectionScrollFetcher(String collectionId, LinearLayoutManager linearLayoutManager, CollectionHomeRVAdapter mainAdapter, CollectionHomeActivity activity) {
        this.collectionId = collectionId;
        this.mLinearLayoutManager = linearLayoutManager;
        this.mainAdapter = mainAdapter;
        mActivity = activity;
    }

    /* Set filter ********************************************* **************************************/

    public void setFilterTag(String tag) {
        this.filterTag = tag;
        current_page = 0;
    }

    /* Trigger: onScrolled *************************************************************************/

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

        super.onScrolled(recyclerView, dx, dy);

        // Forward the scroll event to the activity.
        mActivity.onListScrolled(mLinearLayoutManager, dy);

        // lastPositionWithData counts the items covered by the pages requested so far. For
        // example, after one page it is 1 × 30 = 30.
        lastPositionWithData = current_page * fetchSize;
        visibleItemCount = recyclerView.getChildCount();
        totalItemCount = mLinearLayoutManager.getItemCount();
        firstVisibleItem = mLinearLayoutManager.findFirstVisibleItemPosition();

        // The next page is loaded only when no request is pending, the list holds more items than
        // have been fetched, and the first visible item is within 10 of the boundary. Trace: at
        // page 0 the boundary is 0, so any non-empty list triggers page 1. At page 1 the boundary
        // is 30, so a list longer than 30 triggers page 2 once item 20 is the first visible.
        if (!loading && lastPositionWithData < (totalItemCount) && (firstVisibleItem + visibleThreshold >= lastPositionWithData)) {
            current_page++;
            onLoadMore(current_page); // Requests the next page of interactions
        }
    }

    /* Pagination **********************************************************************************/

    // ********* onLoadMore
    private void onLoadMore(int current_page) {
        // The page number maps to an offset. Page 1 gives from 0 and page 2 gives from 30, each
        // with a limit of 30.
        int from = this.fetchSize * (current_page - 1);
        int limit = this.fetchSize;

        loading = true;

        WebApiHelper.getInstance(QuotesApp.getContext()).requestCollectionInteractions(TAG, new CollectionInteractionsRequest(this.collectionId, from, limit, filterTag), new Callback<CollectionInteractionsResponse>() {

            @Override
            public void failure(RetrofitError error) {
                // On failure the flag is cleared and the page count steps back (unless a new
                // filter restarted it), so the next trigger asks for this page again.
                if (CollectionScrollFetcher.this.current_page == current_page) {
                    CollectionScrollFetcher.this.current_page--;
                }
                loading = false;
            }

            @Override
            public void success(CollectionInteractionsResponse data, Response response) {

                // Results are merged only if an adapter was given. The flag is cleared either way,
                // which allows the next page.
                if (mainAdapter != null) {
                    mainAdapter.updateArticlesWithInteractionsData(data.results);
                }

                loading = false;
            }
        });
    }

}
