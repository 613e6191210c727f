/*
 * Hosts the album grid: three columns of photos, with date headers drawn by a floating decoration
 * grouped by each photo's date code. A data-source callback turns changes in the shared album data
 * into adapter notifications and rebuilds the header cache first. It is registered in initData, on
 * resume when visible and when the fragment is unhidden, and removed on pause and when hidden.
 * User actions go to the presenter, which switches between normal and check mode through the View
 * methods. These update the adapter and the host's header, and show or hide the bottom delete
 * footer.
 */
package com.aliyun.iot.ipcview.activity.album;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.iot.ilop.R;
import com.aliyun.iot.ilop.eyrizon.utils.ScreenUtils;
import com.aliyun.iot.ipcview.activity.album.base.BaseListPresenter;
import com.aliyun.iot.ipcview.activity.album.base.BaseRecyclerAdapter;
import com.aliyun.iot.ipcview.activity.album.base.BaseRecyclerFragment;
import com.aliyun.iot.ipcview.activity.album.data.AlbumDataManager;
import com.aliyun.iot.ipcview.activity.album.data.DataSource;
import com.aliyun.iot.ipcview.activity.album.decoration.FloatingGridItemDecoration;
import com.aliyun.iot.ipcview.activity.album.shrinkview.AlbumRotatePhotoActivity;
import com.aliyun.iot.ipcview.beans.PicInfo;
import com.aliyun.iot.ipcview.widget.CustomDialog;

import java.util.List;
import java.util.Locale;

public class AlbumFragment extends BaseRecyclerFragment<AlbumContract.AbstractPresenter, PicInfo>
        implements AlbumContract.View {
    /**
     * Delete-count label inside the footer; it stays null until the footer is first inflated.
     */
    private TextView tvDelete;
    /**
     * Format string for the delete label, loaded on first use.
     */
    private String regDeleteInfo;
    private ViewStub deleteVs;
    private View deleteV;
    private AlbumAdapter mAlbumAdapter;
    private DataSource.DataSourceCallback mDataSourceCallback;
    /**
     * Set only when the host activity implements AlbumHeaderCallback, and cleared on detach.
     */
    public AlbumHeaderCallback headerCallback;
    private FloatingGridItemDecoration floatingDecoration;

    public static AlbumFragment newInstance() {
        return new AlbumFragment();
    }

    @Override
    public void configRecyclerView(RecyclerView recyclerView) {
        super.configRecyclerView(recyclerView);
        (floatingDecoration = new FloatingGridItemDecoration(new FloatingGridItemDecoration.GroupListener() {
            @Override
            public boolean extraJudge(int position) {
                // True when there is no data or the position is inside the data, so positions past
                // the last photo (for example a footer at index 10 with 10 photos) get no group
                // header.
                int count = getDataSize();
                return count <= 0 || count > position;
            }

            @Override
            public int getGroupId(int position) {
                if (getDataSize() > position && position > -1) {
                    // Photos sharing a date code fall in the same group, so a header is drawn
                    // where this value changes.
                    return mAlbumAdapter.getItem(position).getDateCode();
                }
                // Out-of-range positions share group id 0 and have no name.
                return 0;
            }

            @Override
            public String getGroupName(int position) {
                if (getDataSize() > position && position > -1) {
                    return mAlbumAdapter.getItem(position).getDate();
                }
                return null;
            }
        }, ScreenUtils.convertDp2Px(getContext(), 35))).setSpanSizeLookup((GridLayoutManager) recyclerView.getLayoutManager());
        floatingDecoration.setHeadBgColor(getResources().getColor(R.color.ipc_bg_activity));
        floatingDecoration.setHeadTxtColor(getResources().getColor(R.color.ipc_album_txt_title));
        floatingDecoration.setHeadTxtSize(ScreenUtils.convertSp2px(getContext(), 14));
        floatingDecoration.setHeadTxtMarginStart(ScreenUtils.convertSp2px(getContext(), 4));
        recyclerView.addItemDecoration(floatingDecoration);
    }

    public void cancle() {
        // Has an effect only in check mode; otherwise the call is ignored.
        if (mAlbumAdapter.isCheckMode()) {
            presenter.cancelCheckMode();
        }
    }

    @Override
    public void checkAll() {
        mAlbumAdapter.setCheckAll();
    }

    @Override
    public void checkAllWithoutRefresh() {
        mAlbumAdapter.checkAllWithoutRefresh();
    }

    @Override
    public BaseRecyclerAdapter<PicInfo> createAdapter() {
        mAlbumAdapter = new AlbumAdapter(context);
        return mAlbumAdapter;
    }

    @Override
    public RecyclerView.LayoutManager createLayoutManager() {
        return new GridLayoutManager(context, 3, GridLayoutManager.VERTICAL, false);
    }

    public void forceStopRecyclerViewScroll() {
        if (recyclerView != null) {
            // A synthetic ACTION_CANCEL ends any drag or fling the list is handling.
            recyclerView.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
                    SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL, 0, 0, 0));
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.ipc_fragment_album;
    }

    @Override
    public void handleArguments(Bundle bundle) {
        super.handleArguments(bundle);
        // Each callback returns early once the activity is finished, and otherwise rebuilds the
        // header cache before notifying the adapter so headers match the new data. The callback
        // must exist before registerCallback runs, since that method adds this field.
        mDataSourceCallback = new DataSource.DataSourceCallback() {

            @Override
            public void onDataSetChanged() {
                if (isActivityFinished()) {
                    return;
                }
                refreshFloadingDecoration();
                mAlbumAdapter.notifyDataSetChanged();
            }

            @Override
            public void onItemChanged(final int position) {
                if (isActivityFinished()) {
                    return;
                }
                refreshFloadingDecoration();
                mAlbumAdapter.notifyItemChanged(position);
            }

            @Override
            public void onItemInserted(final int position) {
                if (isActivityFinished()) {
                    return;
                }
                refreshFloadingDecoration();
                mAlbumAdapter.notifyItemInserted(position);
            }

            @Override
            public void onItemRangeInserted(final int positionStart, final int itemCount) {
                if (isActivityFinished()) {
                    return;
                }
                refreshFloadingDecoration();
                mAlbumAdapter.notifyItemRangeInserted(positionStart, itemCount);
                ALog.w(TAG, "onItemRangeInserted: " + positionStart + "   " + itemCount);
            }

            @Override
            public void onItemRemoved(int position) {
                if (isActivityFinished()) {
                    return;
                }
                refreshFloadingDecoration();
                mAlbumAdapter.notifyItemRemoved(position);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                if (isActivityFinished()) {
                    return;
                }
                refreshFloadingDecoration();
                // A removed range triggers a full refresh rather than a range removal
                // notification.
                mAlbumAdapter.notifyDataSetChanged();
            }

        };
    }

    @Override
    public void hideWaitLoading() {
        if (getActivity() != null) {
            // Posted to the UI thread so the presenter may call it from any thread.
            getActivity().runOnUiThread(() -> hideWaitDialog());
        }
    }

    @Override
    public void initData() {
        // The callback and presenter observation are set up before the base class's
        // initialization.
        registerCallback();
        super.initData();
    }

    @Override
    public void initView(View view) {
        super.initView(view);
        deleteVs = view.findViewById(R.id.delete_vs);
        deleteVs.setLayoutResource(R.layout.ipc_include_album_bottom_footer);

        recyclerView.setBackgroundResource(R.color.ipc_bg_activity);
        recyclerView.setHasFixedSize(true);
    }

    @Override
    public boolean isActivityFinished() {
        return super.isActivityFinished();
    }

    @Override
    public boolean isCheckAll() {
        return mAlbumAdapter.isCheckAll();
    }

    @Override
    public boolean isCheckMode() {
        // Null-safe, unlike isCheckAll, so it can be asked before the adapter is created.
        return adapter != null && ((AlbumAdapter) adapter).isCheckMode();
    }

    @Override
    public void notifyDataSetChanged() {
        refreshFloadingDecoration();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void notifyItemChanged(final int pos) {
        adapter.notifyItemChanged(pos);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The detail screen reports edits through a boolean "modified" extra; the presenter is
        // told only when it is true.
        if (AlbumRotatePhotoActivity.REQUEST_CODE_PIC_DETAIL == requestCode && Activity.RESULT_OK == resultCode && data != null) {
            boolean modified = data.getBooleanExtra("modified", false);
            if (modified) {
                presenter.onPicModified();
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof AlbumHeaderCallback) {
            headerCallback = (AlbumHeaderCallback) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        headerCallback = null;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            // 隐藏时主动结束recyclerView内的纵向滑动
            forceStopRecyclerViewScroll();
            // Callbacks are removed while hidden so that invisible fragments do not react to data
            // changes.
            if (!isActivityFinished()) {
                unregisterCallback();
            }
        } else {
            if (!isActivityFinished()) {
                registerCallback();
            }
        }
    }

    @Override
    public void onLoadMoreSuccess(List<PicInfo> infos) {
        // 显示的数量不足时, 主动滚动10个像素, 以便继续加载更多
        if (getDataSize() < presenter.minPageSize) {
            recyclerView.postDelayed(() -> recyclerView.scrollBy(0, 10), 100);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterCallback();
    }

    @Override
    public void onRefreshSuccess(List<PicInfo> infos) {
        super.onRefreshSuccess(infos);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A hidden fragment does not register here; it registers when onHiddenChanged reports it
        // shown again.
        if (isVisible()) {
            registerCallback();
        }
    }

    @Override
    public void outerCheckAll() {
        presenter.checkAllItems();
    }

    @Override
    public void outerUncheckAll() {
        presenter.uncheckAllItems();
    }

    @Override
    public void onItemClicked(PicInfo item, int pos) {
        presenter.onItemClick(mAlbumAdapter.isCheckMode(), item, pos);
    }

    public void onItemChecked(PicInfo item, int pos) {
        presenter.handleItemCheck(mAlbumAdapter.isCheckMode(), item, pos);
    }

    public void refresh() {
        if (presenter != null) {
            recyclerView.scrollToPosition(0);
            presenter.onRefreshing();
        }
    }

    @Override
    public void refreshDeleteNum(int checkNum) {
        if (tvDelete != null) {
            if (regDeleteInfo == null) {
                regDeleteInfo = getString(R.string.ipc_reg_album_delete_info);
            }
            // The label takes one argument with no limit and two otherwise; for example, 5
            // selected with a limit of 100 formats as (5, 100).
            if (presenter.maxSelectCount == Integer.MAX_VALUE) {
                tvDelete.setText(String.format(Locale.getDefault(), regDeleteInfo, checkNum));
            } else {
                tvDelete.setText(String.format(Locale.getDefault(), regDeleteInfo, checkNum, presenter.maxSelectCount));
            }
        }
    }

    private void hideDeleteFooter() {
        deleteVs.setVisibility(View.GONE);
    }

    private void registerCallback() {
        AlbumDataManager.getInstance().addDataSourceCallback(mDataSourceCallback);
        presenter.startObserving();
    }

    /**
     * The cache is cleared and then rebuilt up to the last data index, which is -1 when the list
     * is empty.
     */
    public void refreshFloadingDecoration() {
        if (floatingDecoration != null) {
            floatingDecoration.clearCache();
            floatingDecoration.refreshCache(getDataSize() - 1);
        }
    }

    @Override
    public void refreshShownItems() {
        // The range is inclusive, so positions 6 to 17 refresh 17 - 6 + 1 = 12 items.
        final int firstVisiblePosition = refreshLayout.getFirstVisiblePosition();
        final int lastVisiblePosition = refreshLayout.getLastVisiblePosition();
        mAlbumAdapter.notifyItemRangeChanged(firstVisiblePosition, lastVisiblePosition - firstVisiblePosition + 1);
    }

    @Override
    public void requestLoadMore() {
        refreshLayout.loadMoreData();
    }

    @Override
    public void requestRefresh() {
        refreshLayout.onRefresh();
    }

    @Override
    public void rvSlideToTop() {
        // Scrolling is skipped when there are no items.
        if (getDataSize() > 0)
            recyclerView.scrollToPosition(0);
    }

    @Override
    public void showCheckMode() {
        ((AlbumAdapter) adapter).setCheckMode();
        if (headerCallback != null) {
            headerCallback.changeToModeCheck();
        }
        showDeleteFooter();
    }

    @Override
    public void showConfirmDel(final List<PicInfo> delete_final_list) {
        new CustomDialog.Builder(getActivity())
                .setMsg(R.string.ipc_album_del_dialog_msg_reconfirm)
                .setRightStr(R.string.ipc_delete)
                .setLeftStr(R.string.ipc_cancel)
                .setRightEvent(new CustomDialog.ButtonEvent() {

                    @Override
                    public void onClick() {
                        // Deletion runs only after the user confirms in the dialog; cancelling
                        // does nothing.
                        presenter.confirmDelete(delete_final_list);
                    }
                }).build();
    }

    @Override
    public void showDetailPic(int pos, String curModel) {
        AlbumRotatePhotoActivity.show(this, pos, curModel);
    }

    @Override
    public void showHeaderCheckAll() {
        if (headerCallback != null) {
            headerCallback.changeToCheckAll();
        }
    }

    @Override
    public void showHeaderCheckNone() {
        if (headerCallback != null) {
            headerCallback.changeToCheckNone();
        }
    }

    @Override
    public void showNormalMode() {
        ((AlbumAdapter) adapter).setNormalMode();
        if (headerCallback != null) {
            headerCallback.changeToModeNormal();
        }
        hideDeleteFooter();
    }

    @Override
    public void showToast(@StringRes int strId) {
        if (isActivityFinished()) {
            return;
        }
        // Only the out-of-range message takes an argument, the selection limit; every other
        // message is shown as written.
        if (strId == R.string.ipc_reg_album_delete_out_of_border) {
            super.showToast(String.format(Locale.getDefault(), getString(strId), presenter.maxSelectCount));
        } else {
            super.showToast(getString(strId));
        }
    }

    @Override
    public void showWaitLoading(@StringRes int strId) {
        if (isActivityFinished()) {
            return;
        }
        showWaitDialog(strId);
    }

    private void showDeleteFooter() {
        if (deleteV == null) {
            // The stub is inflated only once. A click anywhere on the footer passes the current
            // check-all state to the presenter to toggle it.
            deleteV = deleteVs.inflate();
            tvDelete = deleteV.findViewById(R.id.tv_delete);
            deleteV.setOnClickListener(v -> presenter.onCheckAllToggled(mAlbumAdapter.isCheckAll()));
        } else {
            deleteVs.setVisibility(View.VISIBLE);
            // On later displays the footer is shown again and its count is reset to 0.
            refreshDeleteNum(0);
        }
    }

    @Override
    public void uncheckAll() {
        mAlbumAdapter.unCheckAll();
    }

    @Override
    public void uncheckAllWithoutRefresh() {
        mAlbumAdapter.unCheckAllWithoutRefresh();
    }

    private void unregisterCallback() {
        AlbumDataManager.getInstance().removeDataSourceCallback(mDataSourceCallback);
        presenter.stopObserving();
    }

    /**
     * Static accessors give outside code the fragment's presenter and adapter.
     */
    public static BaseListPresenter getPresenter(AlbumFragment albumFragment) {
        return albumFragment.presenter;
    }

    public static AlbumAdapter getAlbumAdapter(AlbumFragment fragment) {
        return fragment.mAlbumAdapter;
    }
}
