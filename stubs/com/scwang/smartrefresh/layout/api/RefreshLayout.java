package com.scwang.smartrefresh.layout.api;

/**
 * Stand-in for SmartRefreshLayout 1.x's (com.scwang.smartrefresh.layout) RefreshLayout API, the
 * type handed to the refresh and load-more callbacks: ends the running refresh or load-more.
 */
public interface RefreshLayout {
    RefreshLayout finishRefresh();

    RefreshLayout finishLoadMore();
}
