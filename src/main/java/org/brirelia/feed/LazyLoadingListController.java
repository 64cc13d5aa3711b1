/*
 * Adds a progress indicator as a list header or footer and, during scrolling, asks a listener for
 * more rows when the top or the last few rows come into view. The indicator's visibility doubles
 * as the in-flight flag. fireLoading calls the listener only while the indicator is hidden and
 * canLoadMore is true, then shows it, and the owner hides it again with showLoading(false) once
 * data arrives.
 */
package org.brirelia.feed;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;

import org.brirelia.R;

public class LazyLoadingListController {

    public enum LoadingType {
        TOP, BOTTOM, NONE;
    }

    public interface LoadMoreListener {
        void loadMore();
    }

    private LoadMoreListener loadMoreListener;
    /**
     * Starts true; the owner turns it off once a short page shows there is nothing more to load.
     */
    private boolean canLoadMore = true;
    private ProgressBar loadingProgress;
    private ListView listView;
    private LoadingType loadingType;

    public LazyLoadingListController(ListView listView, LoadingType loadingType) {
        this.listView = listView;
        this.loadingType = loadingType;
        initViews();

    }

    private void initViews() {
        View footerLoading = LayoutInflater.from(listView.getContext()).inflate(R.layout.list_footer_loading, null);
        loadingProgress = (ProgressBar) footerLoading.findViewById(R.id.progressiveLoading);
        loadingProgress.setVisibility(View.GONE);

        listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);//no automatic scrolling to new items

        // NONE adds no indicator and sets no scroll listener, so loading never fires by itself.
        switch (loadingType) {
            case TOP:
                listView.addHeaderView(footerLoading, null, false);
                // The scroll listeners are field initializers, which run before the constructor
                // body, so they are already set when initViews runs.
                listView.setOnScrollListener(scrollListenerTop);
                break;
            case BOTTOM:
                listView.addFooterView(footerLoading, null, false);
                listView.setOnScrollListener(scrollListenerBottom);
                break;
        }
    }

    private AbsListView.OnScrollListener scrollListenerBottom = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Fires once the last visible row is among the final three: with 34 rows (33 entries
            // plus the footer), first 27 and 5 visible gives 32 > 31. Requiring more than one row
            // skips a list that holds only the indicator.
            if (((firstVisibleItem + visibleItemCount) > (totalItemCount - 3)) && (totalItemCount > 1)) {
                fireLoading();
            }
        }

    };

    private AbsListView.OnScrollListener scrollListenerTop = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (firstVisibleItem == 0 && totalItemCount > 1) {
                fireLoading();
            }
        }
    };

    private void fireLoading() {
        if (!isLoading() && canLoadMore()) {
            // onScroll runs many times per gesture, so the visibility check in the condition above
            // is what keeps these calls from repeating.
            loadMore();
            showLoading(true);
        }
    }

    protected boolean canLoadMore() {
        return canLoadMore;
    }

    protected void loadMore() {
        if (loadMoreListener != null) {
            loadMoreListener.loadMore();
        }
    }

    protected boolean isLoading() {
        return loadingProgress.getVisibility() == View.VISIBLE;
    }

    public void showLoading(boolean loading) {
        if (loading) {
            // With one row or fewer the indicator stays hidden, so isLoading stays false and does
            // not block a later call.
            if (listView.getCount() > 1) {
                loadingProgress.setVisibility(View.VISIBLE);
            }
        } else {
            loadingProgress.setVisibility(View.GONE);
        }
    }

    public boolean isCanLoadMore() {
        return canLoadMore;
    }

    public void setCanLoadMore(boolean mayLoad) {
        this.canLoadMore = mayLoad;
    }

    public void setLoadMoreListener(LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

}
