/*
 * Wraps the first RecyclerView child found among its children. A pull-down starts a refresh
 * through the listener's onRefreshing, and scrolling down to the adapter's last row calls
 * onLoadMore. The flags isOnLoading, canLoadMore and hasMore decide when a page may be asked for.
 * After each refresh or page, the caller must call onComplete or setOnLoading(false). Until then
 * no further page is requested, and pulls only hide the spinner again.
 */
package com.aliyun.iot.ipcview.activity.album.base;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Pull-to-refresh around a RecyclerView that also asks for the next page when the list is
 * scrolled to its last row.
 */
public class RecyclerRefreshLayout extends SwipeRefreshLayout implements SwipeRefreshLayout.OnRefreshListener {

    private RecyclerView recyclerView;
    private SuperRefreshLayoutListener listener;
    /**
     * Set when a page is asked for, and cleared by onComplete or setOnLoading. While it is set,
     * neither a new page nor a refresh starts.
     */
    private boolean isOnLoading;
    private boolean canLoadMore = true;
    private boolean hasMore = true;

    public RecyclerRefreshLayout(Context context) {
        this(context, null);
    }

    public RecyclerRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Listens to its own pull gesture, so onRefresh below runs on every pull.
        setOnRefreshListener(this);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Done on layout because the children exist by then. The search repeats on each layout
        // until a RecyclerView is found, and that view is then cached.
        findRecyclerView();
    }

    private RecyclerView findRecyclerView() {
        if (recyclerView == null) {
            for (int i = 0; i < getChildCount(); i++) {
                if (getChildAt(i) instanceof RecyclerView) {
                    recyclerView = (RecyclerView) getChildAt(i);
                    // The listener is added only once, when the RecyclerView is first found,
                    // because later calls return the cached view.
                    recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                        @Override
                        public void onScrolled(@NonNull RecyclerView view, int dx, int dy) {
                            // Only downward scrolls (dy > 0) can ask for a page. Upward scrolls
                            // and calls with dy 0 never do.
                            if (dy > 0 && canLoad()) {
                                loadMoreData();
                            }
                        }
                    });
                    break;
                }
            }
        }
        return recyclerView;
    }

    private boolean canLoad() {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        // Every condition must hold: loading is allowed, more may come, no page or refresh is
        // under way, an adapter is set, and the last visible row is the adapter's last row. For an
        // adapter of 21 rows (20 items and a footer), that row is position 20.
        return canLoadMore && hasMore && !isOnLoading && !isRefreshing() && adapter != null
                && getLastVisiblePosition() == adapter.getItemCount() - 1;
    }

    public void setSuperRefreshLayoutListener(SuperRefreshLayoutListener listener) {
        this.listener = listener;
    }

    /**
     * Pulled down, or asked for by the code: shows the spinner and starts a refresh, unless a
     * page is loading.
     */
    @Override
    public void onRefresh() {
        // With no listener, or while a page is loading, the refresh is refused and the spinner
        // that the pull showed is hidden at once.
        if (listener != null && !isOnLoading) {
            setRefreshing(true);
            listener.onRefreshing();
        } else {
            setRefreshing(false);
        }
    }

    public void loadMoreData() {
        if (listener != null) {
            // Set before the listener is called, so a scroll during onLoadMore cannot ask for the
            // page again.
            isOnLoading = true;
            listener.onLoadMore();
        }
    }

    /**
     * A refresh or page has come back and more may follow.
     */
    public void onComplete() {
        isOnLoading = false;
        setRefreshing(false);
        // Resets hasMore to true. A caller with no more pages must call setHasMore(false) after
        // onComplete.
        hasMore = true;
    }

    public void setOnLoading(boolean onLoading) {
        isOnLoading = onLoading;
    }

    public void setCanLoadMore(boolean canLoadMore) {
        this.canLoadMore = canLoadMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public int getFirstVisiblePosition() {
        RecyclerView view = findRecyclerView();
        // Only a LinearLayoutManager or a subclass of it, such as GridLayoutManager, reports
        // positions. Any other layout manager gives NO_POSITION.
        if (view != null && view.getLayoutManager() instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) view.getLayoutManager()).findFirstVisibleItemPosition();
        }
        return RecyclerView.NO_POSITION;
    }

    public int getLastVisiblePosition() {
        RecyclerView view = findRecyclerView();
        if (view != null && view.getLayoutManager() instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) view.getLayoutManager()).findLastVisibleItemPosition();
        }
        return RecyclerView.NO_POSITION;
    }

    public interface SuperRefreshLayoutListener {
        void onRefreshing();

        void onLoadMore();
    }
}
