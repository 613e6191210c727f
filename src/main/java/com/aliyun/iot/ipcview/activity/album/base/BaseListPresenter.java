/*
 * Base for list presenters. Refreshing must be implemented, while load-more defaults to a no-op
 * that is always permitted.
 */
package com.aliyun.iot.ipcview.activity.album.base;

public abstract class BaseListPresenter {
    public abstract void onRefreshing();

    public void onLoadMore() {

    }

    public boolean canLoadMore() {
        return true;
    }
}
