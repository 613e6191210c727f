/*
 * Drives the album picture list by sending refresh, load-more and batch-delete requests to the
 * shared AlbumDataManager singleton, then handling the results in a NetLoadCallback that updates
 * the view and the error view. It also keeps a count of checked pictures for multi-select
 * deletion, capped at maxSelectCount, which the item-click, check-all, uncheck-all, cancel and
 * refresh paths read and reset. The callback is registered only between startObserving and
 * stopObserving, so callers must pair those calls. Every callback returns early once the view
 * reports its activity finished.
 */
package com.aliyun.iot.ipcview.activity.album;

import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.iot.ilop.R;
import com.aliyun.iot.ipcview.activity.album.data.AlbumDataManager;
import com.aliyun.iot.ipcview.beans.PicInfo;

import java.util.LinkedList;
import java.util.List;

public class AlbumPresenter extends AlbumContract.AbstractPresenter {
    public static final String TAG = "EventAlbumActivity";
    private String iotId;
    private AlbumContract.View mView;
    private AlbumContract.ErrorView mErrorView;
    private AlbumDataManager.NetLoadCallback mNetLoadCallback;
    /**
     * Must match the number of PicInfo items whose checked flag is set. It is reset to 0 on
     * uncheck-all, cancel and delete success, and recomputed on refresh.
     */
    private int checkedSize;  // already checked pic size

    public AlbumPresenter(AlbumContract.View view, AlbumContract.ErrorView errorView, String iotId) {
        this.iotId = iotId;
        this.mView = view;
        this.mErrorView = errorView;
        // The manager is a singleton, so this call replaces any device id set earlier by another
        // presenter.
        AlbumDataManager.getInstance().setIotId(iotId);
        initCallback();
    }

    /**
     * handle picture modified.
     * if list is empty and there is more, refresh album.
     * if list is shorter than a page and there is more, load more.
     * otherwise show the empty layout, no more state or finish loading.
     */
    @Override
    public void onPicModified() {
        // The adapter is refreshed before the size is read, so the branches below see the list
        // after the change.
        mView.notifyDataSetChanged();
        int listSize = mView.getDataSize();
        boolean isListFull = listSize >= minPageSize;
        boolean isNoMore = AlbumDataManager.getInstance().isNoMore();
        // Example: an empty list while the manager still has more pages shows error layout 2 and
        // starts a full refresh. An empty list with no more pages shows layout 3 instead.
        if (!isNoMore && listSize == 0) {
            mErrorView.showErrorLayout(2);
            mView.requestRefresh();
        } else if (!isNoMore && !isListFull) {
            mView.requestLoadMore();
        } else if (isNoMore && listSize == 0) {
            mErrorView.showErrorLayout(3);
        } else if (isNoMore) {
            mView.onLoadMoreSuccess(null);
            mView.showNoMore();
        } else {
            mView.onComplete();
        }
    }

    @Override
    public boolean canLoadMore() {
        // Paging is not gated here. The footer state comes from AlbumDataManager.isNoMore in the
        // callbacks.
        return true;
    }

    @Override
    public void onLoadMore() {
        AlbumDataManager.getInstance().loadNextPage();
    }

    @Override
    public void onRefreshing() {
        mView.rvSlideToTop();
        AlbumDataManager.getInstance().refresh();
    }

    /**
     * Change the view to check mode to allow item to be selected.
     */
    @Override
    public void handleItemCheck(boolean isCheckMode, PicInfo detailInfo, int position) {
        if (!isCheckMode) {
            detailInfo.setChecked(true);
            mView.showCheckMode();
            // Entering check mode by this path always starts the selection at exactly this one
            // item.
            checkedSize = 1;
            mView.refreshDeleteNum(checkedSize);
        }
    }

    @Override
    public void checkAllItems() {
        checkAll(false);
    }

    @Override
    public void uncheckAllItems() {
        clearCheckState(mView.getDatas());
        mView.uncheckAll();
        checkedSize = 0;
        mView.refreshDeleteNum(checkedSize);
    }

    /**
     *
     * @param isAllChecked indicates select all or not,
     * <ul>
     *     <li>true, select all, if nothing selected, warn user</li>
     *     <li>false, none is selected, warn user</li>
     * </ul>
     */
    @Override
    public void onCheckAllToggled(boolean isAllChecked) {
        // In the all-checked state every loaded item is offered for deletion, whatever its flag.
        // Otherwise only flagged items are offered, and a null result for an empty list falls into
        // the same warning as an empty selection.
        List<PicInfo> delItems = isAllChecked ? mView.getDatas() : filterCheckedDatas(mView.getDatas());
        if (delItems == null || delItems.isEmpty()) {
            mView.showToast(R.string.ipc_album_no_selected_item);
        } else {
            mView.showConfirmDel(delItems);
        }
    }

    @Override
    public void onItemClick(boolean isCheckMode, PicInfo detailInfo, int position) {
        if (isCheckMode) {
            // In the check-all state, a click leaves every item except the clicked one checked and
            // drops the view out of check-all. Decrementing assumes the count was equal to the
            // list size.
            if (mView.isCheckAll()) {
                checkedSize--;
                setExposedUnchecked(detailInfo);
                mView.showHeaderCheckAll();
                mView.uncheckAllWithoutRefresh();
            } else {
                // Unchecking is always allowed, but checking is allowed only while below the
                // limit. At the limit, the warning is shown and the method returns before the
                // delete count or the item is refreshed.
                if (detailInfo.isChecked() || checkedSize < maxSelectCount) {
                    detailInfo.setChecked(!detailInfo.isChecked());
                    if (detailInfo.isChecked()) {
                        checkedSize++;
                    } else {
                        checkedSize--;
                    }
                    // if all checked state
                    if (detailInfo.isChecked() && (isUpdateToCheckAll() || isUpdateToCheckAllLimit())) {
                        mView.showHeaderCheckNone();
                        if (isUpdateToCheckAll()) {
                            mView.checkAllWithoutRefresh();
                        }
                    } else if (checkedSize + 1 == maxSelectCount && !detailInfo.isChecked()) {
                        mView.showHeaderCheckAll();
                    }
                } else {
                    showOutOfBorderWarm();
                    return;
                }
            }
            mView.refreshDeleteNum(checkedSize);
            mView.notifyItemChanged(position);
        } else {
            mView.showDetailPic(position, iotId);
        }
    }

    @Override
    public void confirmDelete(List<PicInfo> delPics) {
        mView.showWaitLoading(R.string.ipc_album_deleting);
        AlbumDataManager.getInstance().batchDelete(delPics);
    }

    @Override
    public void cancelCheckMode() {
        clearCheckState(mView.getDatas());
        mView.showNormalMode();
        checkedSize = 0;
    }

    @Override
    public void startObserving() {
        AlbumDataManager.getInstance().addNetLoadCallback(mNetLoadCallback);
    }

    @Override
    public void stopObserving() {
        AlbumDataManager.getInstance().removeNetLoadCallback(mNetLoadCallback);
    }

    /**
     * True when the count equals the number of loaded items, not the number on the server.
     */
    private boolean isUpdateToCheckAll() {
        return checkedSize == mView.getDataSize();
    }

    private boolean isUpdateToCheckAllLimit() {
        return checkedSize == maxSelectCount;
    }

    /**
     * check all items, if check more than {@link #maxSelectCount}, pre-fixed items will be auto checked.
     * @param isHeaderClick notify checked state.
     */
    private void checkAll(boolean isHeaderClick) {
        int listSize = mView.getDataSize();
        // Below the limit every loaded item counts as checked. When called from loadSuccess
        // (isHeaderClick true), the view is already in check-all, so it is not told again.
        if (listSize < maxSelectCount) {
            checkedSize = listSize;
            if (!isHeaderClick) {
                mView.checkAll();
            }
        } else {
            // uncheck all items when check out of border.
            mView.uncheckAllWithoutRefresh();
            List<PicInfo> datas = mView.getDatas();
            // Items already flagged are kept. Only enough unchecked items to reach the limit are
            // added, for example 3 flagged plus limit minus 3 more from the start of the list.
            int alreadyCheckedSize = filterCheckedSize(datas);
            int fixedCheckedSize = maxSelectCount - alreadyCheckedSize;
            setPreFixedItemChecked(fixedCheckedSize, datas);
            mView.refreshShownItems();
            // make sure that it is partial selection.
            mView.showHeaderCheckNone();
            mView.uncheckAllWithoutRefresh();
            checkedSize = maxSelectCount;
            showOutOfBorderWarm();
        }
        mView.refreshDeleteNum(checkedSize);
    }

    /**
     * check first {@param count} unchecked items.
     * @param count pre-fixed items to check.
     */
    private void setPreFixedItemChecked(int count, List<PicInfo> datas) {
        // A count of 0 changes nothing. Already-checked items are skipped and do not count toward
        // the total.
        if (datas == null || datas.isEmpty() || count == 0) {
            return;
        }
        int cnt = 0;
        for (PicInfo data : datas) {
            if (!data.isChecked()) {
                data.setChecked(true);
                cnt++;
                if (cnt >= count) {
                    break;
                }
            }
        }
    }

    private void clearCheckState(List<PicInfo> detailInfos) {
        if (detailInfos == null || detailInfos.isEmpty()) {
            return;
        }
        for (PicInfo detailInfo : detailInfos) {
            detailInfo.setChecked(false);
        }
    }

    private int filterCheckedSize(List<PicInfo> infos) {
        int result = 0;
        if (infos == null || infos.isEmpty()) {
            return result;
        }
        for (PicInfo info : infos) {
            if (info.isChecked()) {
                result++;
            }
        }
        return result;
    }

    /**
     * @return null if the list is null or empty, empty if none is checked.
     */
    private List<PicInfo> filterCheckedDatas(List<PicInfo> detailInfos) {
        if (detailInfos == null || detailInfos.isEmpty()) {
            return null;
        }
        List<PicInfo> result = new LinkedList<>();
        for (PicInfo detailInfo : detailInfos) {
            if (detailInfo.isChecked()) {
                result.add(detailInfo);
            }
        }
        return result;
    }

    /**
     * check every item except the given one.
     * @param detailInfo item to be unchecked.
     */
    private void setExposedUnchecked(PicInfo detailInfo) {
        for (PicInfo data : mView.getDatas()) {
            // Uses reference comparison, so only that exact instance ends up unchecked.
            data.setChecked(detailInfo != data);
        }
    }

    private void initCallback() {
        // Each callback checks isActivityFinished first, so results that arrive after the screen
        // closes do not touch the view.
        mNetLoadCallback = new AlbumDataManager.NetLoadCallback() {
            @Override
            public void batchDeleteSuccess() {
                ALog.w(TAG, "batchDeleteSuccess");
                if (mView.isActivityFinished()) {
                    return;
                }
                mView.hideWaitLoading();
                mView.showNormalMode(); // when success, recover to normal status.
                checkedSize = 0;
                // Mirrors the decision in onPicModified, refilling an emptied or short list after
                // deletion, but it does not update the no-more or completion footer.
                int listSize = mView.getDataSize();
                boolean isNoMore = AlbumDataManager.getInstance().isNoMore();
                boolean isListFull = listSize >= minPageSize;
                if (!isNoMore && listSize == 0) {
                    mErrorView.showErrorLayout(2);
                    mView.requestRefresh();
                } else if ((!isNoMore && !isListFull)) {
                    mView.requestLoadMore();
                } else if (isNoMore && listSize == 0){
                    mErrorView.showErrorLayout(3);
                }
            }

            @Override
            public void batchDeleteFail() {
                ALog.w(TAG, "batchDeleteFail");
                if (mView.isActivityFinished()) {
                    return;
                }
                mView.hideWaitLoading();
                mView.showToast(R.string.ipc_album_delete_failure);
            }

            @Override
            public void refreshSuccess(int width) {
                ALog.w(TAG, "refreshSuccess: " + width);
                if (mView.isActivityFinished()) {
                    return;
                }
                // The count is rebuilt from the fresh list. In the check-all state every loaded
                // item counts, and otherwise all earlier selections are treated as gone.
                if (mView.isCheckAll()) {
                    checkedSize = mView.getDataSize();
                } else {
                    checkedSize = 0;
                }
                if (mView.isCheckMode()) {
                    mView.refreshDeleteNum(checkedSize);
                    // In check mode without check-all, the count is 0 here, so the header offers
                    // check-all.
                    if (!mView.isCheckAll()) {
                        mView.showHeaderCheckAll();
                    }
                }
                mErrorView.showGetAlbumSuccess();
                if (AlbumDataManager.getInstance().isNoMore()) {
                    mView.showNoMore();
                } else {
                    mView.showLoadingMore();
                    mView.onComplete();
                }
            }

            /**
             * @param errCode showing different UI.
             */
            @Override
            public void refreshFail(int errCode) {
                ALog.w(TAG, "refreshFail: " + errCode);
                if (mView.isActivityFinished()) {
                    return;
                }
                // Error code 2 maps to layout 1 and code 1 to layout 3. Any other code leaves the
                // current layout unchanged.
                if (errCode == 2) {
                    mErrorView.showErrorLayout(1);
                } else if (errCode == 1) {
                    mErrorView.showErrorLayout(3);
                }
            }

            @Override
            public void loadSuccess(int inc) {
                ALog.w(TAG, "loadSuccess: " + inc);
                if (mView.isActivityFinished()) {
                    return;
                }
                mView.onLoadMoreSuccess(null);
                // Newly loaded items join an active check-all through checkAll(true), which may
                // cap the selection at the limit and show the warning.
                if (mView.isCheckAll()) {
                    checkAll(true);
                }
                if (AlbumDataManager.getInstance().isNoMore()) {
                    mView.showNoMore();
                } else {
                    mView.showLoadingMore();
                    mView.onComplete();
                }
            }

            @Override
            public void loadFail() {
                ALog.w(TAG, "loadFail");
                if (mView.isActivityFinished()) {
                    return;
                }
                // A failed page load shows the no-more footer, which ends paging in the UI.
                mView.showNoMore();
            }
        };
    }

    private void showOutOfBorderWarm() {
        mView.showToast(R.string.ipc_reg_album_delete_out_of_border);
    }
}
