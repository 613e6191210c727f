/*
 * Declares the album screen's contract: an abstract presenter holding selection and paging limits,
 * and the view and error-view interfaces it talks to. The fragment calls presenter methods for
 * user actions and lifecycle changes, and the presenter answers through the View methods to switch
 * modes, update counts, show dialogs and refresh the list.
 */
package com.aliyun.iot.ipcview.activity.album;

import androidx.annotation.StringRes;

import com.aliyun.iot.ipcview.activity.album.base.BaseListPresenter;
import com.aliyun.iot.ipcview.activity.album.base.BaseListView;
import com.aliyun.iot.ipcview.beans.PicInfo;

import java.util.List;

public class AlbumContract {

    public static abstract class AbstractPresenter extends BaseListPresenter {

        /**
         * Largest number of photos that can be selected at once; the fragment shows it in the
         * delete label and in the out-of-range toast. Integer.MAX_VALUE means no limit, and the
         * label is then formatted with the count alone.
         */
        public int maxSelectCount = 100;
        /**
         * When fewer items than this are loaded, the fragment nudges the list so that loading more
         * is triggered again.
         */
        public int minPageSize = 18;

        public abstract void cancelCheckMode();

        public abstract void checkAllItems();

        public abstract void onPicModified();

        /**
         * Receives the check-all state as it was before the toggle.
         */
        public abstract void onCheckAllToggled(boolean currentCheckAll);

        public abstract void confirmDelete(List<PicInfo> infos);

        /**
         * pos is the adapter position, used to refresh just that cell.
         */
        public abstract void handleItemCheck(boolean isCheckMode, PicInfo myItem, int pos);

        public abstract void startObserving();

        public abstract void uncheckAllItems();

        public abstract void stopObserving();

        public abstract void onItemClick(boolean checkMode, PicInfo myItem, int pos);
    }

    public interface View extends BaseListView<AbstractPresenter, PicInfo> {

        void checkAll();

        void checkAllWithoutRefresh();

        void hideWaitLoading();

        boolean isActivityFinished();

        boolean isCheckAll();

        boolean isCheckMode();

        void notifyDataSetChanged();

        void notifyItemChanged(int pos);

        void outerCheckAll();

        void outerUncheckAll();

        void refreshDeleteNum(int checkNum);

        void refreshShownItems();

        void requestLoadMore();

        void requestRefresh();

        void rvSlideToTop();

        void showCheckMode();

        void showConfirmDel(List<PicInfo> infos);

        void showDetailPic(int pos, String curModel);

        void showHeaderCheckAll();

        void showHeaderCheckNone();

        void showNormalMode();

        void showToast(@StringRes int strId);

        void showWaitLoading(@StringRes int strId);

        void uncheckAll();

        void uncheckAllWithoutRefresh();
    }

    public interface ErrorView {
        void showErrorLayout(@StringRes int res_id);

        void showGetAlbumSuccess();
    }
}
