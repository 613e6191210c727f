/*
 * A list screen implements this so its presenter can read the current items of type M and report
 * refresh results, load-more results and paging footer states.
 */
package com.aliyun.iot.ipcview.activity.album.base;

import java.util.List;

public interface BaseListView<Presenter extends BaseListPresenter, M> {
    void setPresenter(Presenter presenter);
    List<M> getDatas();
    int getDataSize();
    void onRefreshSuccess(List<M> all);

    void onLoadMoreSuccess(List<M> more);

    void onComplete();
    void showNoMore();
    void showLoadingMore();
}
