/*
 * Keeps one shared, paged list of a device's pictures and reports loading and deletion results to
 * registered listeners. refresh asks the device for page 0 up to the current time, and
 * loadNextPage asks for later pages with that same end time. Both go through one IoTCallback,
 * which reformats picture times, advances the page counter, fills the DataSource and posts
 * listener calls to a main-looper Handler. A loading flag lets only one list request run at a
 * time. batchDelete sends picture ids to the device and, when the response has data, removes the
 * same items from the DataSource.
 */
package com.aliyun.iot.ipcview.activity.album.data;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.ipcview.beans.PicInfo;
import com.aliyun.iotx.linkvisual.IPCManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册数据管理
 * <p>
 * 描述: 单例
 */
public class AlbumDataManager {
    public static final String TAG = "AlbumDataManager";
    /**
     * Page index sent by a refresh. onResponse compares index with this value and with this value
     * plus one to tell a refresh result from a next-page result.
     */
    private static final int REFRESH_INDEX = 0;//刷新时，index从0开始
    private IoTCallback mPictureListCallback;
    private List<NetLoadCallback> mNetLoadCallback;
    private Handler mHandler;
    /**
     * Next page to request. refresh sets it to 0, and each response that carries data raises it by
     * one. An empty refresh response sets it back to 0.
     */
    private int index;
    /**
     * End time taken by refresh and reused by loadNextPage, so later pages stay within the same
     * time window as the first page.
     */
    private long refreshTime;
    private DataSource mDataSource;
    private boolean noMoreData;//没有更多数据
    private String iotId;//设备id
    private boolean mIsOnLoading;//正在加载中

    private AlbumDataManager() {
        mIsOnLoading = false;
        initIotCallback();
        // Listener calls and DataSource updates are posted to the main looper instead of running
        // on the network callback thread.
        this.mHandler = new Handler(Looper.getMainLooper());
        mDataSource = new DataSource();
        mNetLoadCallback = new ArrayList<>(2);
    }

    /**
     * 返回单例
     */
    public static AlbumDataManager getInstance() {
        return AlbumDataManagerHolder.getManager();
    }

    private void initIotCallback() {
        mPictureListCallback = new IoTCallback() {

            @Override
            public void onFailure(IoTRequest request, Exception e) {
                setOnLoading(false);
                mHandler.post(() -> {
                    // A failure does not advance index. So index is still 0 only when the failed
                    // request was page 0, which is reported as a refresh failure; any later page
                    // is reported with loadFail.
                    if (index == REFRESH_INDEX) {
                        for (NetLoadCallback callback : mNetLoadCallback) {
                            callback.refreshFail(NetLoadCallback.ErrorCode.NET);
                        }
                    } else {
                        for (NetLoadCallback callback : mNetLoadCallback) {
                            callback.loadFail();
                        }
                    }
                });
            }

            @Override
            public void onResponse(IoTRequest request, IoTResponse response) {
                int code = response.getCode();
                if (200 == code) {
                    // Only data that is not blank is parsed. Blank data goes to the else branch as
                    // an empty result.
                    if (response.getData() != null && !"".equals(response.getData().toString().trim())) {
                        JSONObject jsonObject = JSON.parseObject(String.valueOf(response.getData()));
                        final List<PicInfo> pictureList = jsonObject.getJSONArray("pictureList").toJavaList(PicInfo.class);

                        for (PicInfo p : pictureList) {
                            String pictureTime = p.getPictureTime();
                            // Splits a time that uses '-' separators into a date and a time. For
                            // example, "Y-M-D T" becomes date "Y/M/D" and time "T". Values without
                            // '-', or that do not split into exactly two parts on a space, are
                            // left unchanged.
                            if (!TextUtils.isEmpty(pictureTime) && pictureTime.contains("-")) {
                                pictureTime = pictureTime.replace("-", "/");
                                String[] split = pictureTime.split(" ");
                                if (null != split && split.length == 2) {
                                    p.setDate(split[0]);
                                    // Equal date strings have equal hash codes, so pictures taken
                                    // on the same date get the same dateCode.
                                    p.setDateCode(split[0].hashCode());
                                    p.setPictureTime(split[1]);
                                }
                            }
                        }
                        // The increment happens before the post, so the runnable sees 1 after a
                        // refresh and 2 or more after a next-page load.
                        index++;
                        mHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                // With a page size of 21, a page of 15 sets noMoreData to true. A
                                // full page of 21 leaves it false, so the next load may come back
                                // empty.
                                noMoreData = pictureList.size() < getPageSize();
                                if (REFRESH_INDEX + 1 == index) {//刷新时，index为1
                                    if (pictureList.size() == 0) {
                                        // Undoes the increment, so an empty refresh leaves index
                                        // at 0 and leaves the DataSource untouched.
                                        index--;
                                        for (NetLoadCallback callback : mNetLoadCallback) {
                                            callback.refreshFail(NetLoadCallback.ErrorCode.NO_DATA);
                                        }
                                    } else {
                                        // reset replaces the whole list with the first page. Later
                                        // pages are appended by addAll below.
                                        mDataSource.reset(pictureList);
                                        for (NetLoadCallback callback : mNetLoadCallback) {
                                            callback.refreshSuccess(pictureList.size());
                                        }
                                    }
                                } else {
                                    mDataSource.addAll(pictureList);
                                    for (NetLoadCallback callback : mNetLoadCallback) {
                                        callback.loadSuccess(pictureList.size());
                                    }
                                }
                            }
                        });
                    } else {//正常返回，但是没有数据
                        noMoreData = true;
                        mHandler.post(() -> {
                            if (index == REFRESH_INDEX) {
                                for (NetLoadCallback callback : mNetLoadCallback) {
                                    callback.refreshFail(NetLoadCallback.ErrorCode.NO_DATA);
                                }
                            }
                        });
                    }
                } else if (9561 == code) {//没有数据
                    noMoreData = true;
                    mHandler.post(() -> {
                        if (mNetLoadCallback == null) {
                            return;
                        }
                        if (index == REFRESH_INDEX) {
                            for (NetLoadCallback callback : mNetLoadCallback) {
                                callback.refreshFail(NetLoadCallback.ErrorCode.NO_DATA);
                            }
                        } else {
                            for (NetLoadCallback callback : mNetLoadCallback) {
                                callback.loadFail();
                            }
                        }
                    });
                } else {
                    mHandler.post(() -> {
                        if (index == REFRESH_INDEX) {
                            for (NetLoadCallback callback : mNetLoadCallback) {
                                callback.refreshFail(NetLoadCallback.ErrorCode.NET);
                            }
                        } else {
                            for (NetLoadCallback callback : mNetLoadCallback) {
                                callback.loadFail();
                            }
                        }
                    });
                }
                // Posted last, so the flag clears on the main thread after the result is applied.
                mHandler.post(() -> setOnLoading(false));
            }
        };
    }

    private void getPictureLst(long startTime, long endTime, int pageIndex, int pageSize) {
        // Every list query goes through this call with the shared mPictureListCallback, so its
        // results all take the same path through onResponse or onFailure.
        IPCManager.getInstance().getDevice(iotId).queryDevPictureFileList(startTime, endTime, pageIndex, pageSize, 0, 0,
                                       mPictureListCallback);
    }

    private void setOnLoading(boolean mIsOnLoading) {
        this.mIsOnLoading = mIsOnLoading;
    }

    public void addDataSourceCallback(DataSource.DataSourceCallback callback) {
        mDataSource.addDataSourceCallback(callback);
    }

    /**
     * 添加网络加载回调
     * @param callback 回调
     */
    public void addNetLoadCallback(NetLoadCallback callback) {
        // A listener that is registered twice is still kept only once, so it receives each event
        // once.
        if (!mNetLoadCallback.contains(callback)) {
            mNetLoadCallback.add(callback);
        }
    }

    /**
     * 批量删除
     * @param list 需要删除的数据源
     */
    public void batchDelete(final List<PicInfo> list) {
        // Ids are collected in the order of the list. An empty list still sends a request.
        List<String> ids = new ArrayList<>(list.size());
        for (PicInfo info : list) {
            ids.add(info.getPictureId());
        }
        IPCManager.getInstance().getDevice(iotId).batchDeleteDevPictureFile(ids, new IoTCallback() {

            @Override
            public void onFailure(IoTRequest request, Exception e) {
                ALog.d(TAG, "batchDeleteDevPictureFile onFailure:" + e.toString());
                mHandler.post(() -> {
                    for (NetLoadCallback callback : mNetLoadCallback) {
                        callback.batchDeleteFail();
                    }
                });
            }

            @Override
            public void onResponse(IoTRequest request, IoTResponse response) {
                ALog.d(TAG, "batchDeleteDevPictureFile onResponse:" + response.getCode() + "  ID:" + response.getId() + "   msg:" + response
                        .getLocalizedMsg());
                processBatchDeleteResponse(response, list);
            }
        });
    }

    /**
     * 获取数据源
     * @return DataSource
     */
    public DataSource getDataSource() {
        return mDataSource;
    }

    /**
     * 是否没有更多数据
     * @return boolean
     */
    public boolean isNoMore() {
        return noMoreData;
    }

    /**
     * 加载下一页
     */
    public void loadNextPage() {
        // Only one list request may run at a time. The flag is cleared in both callbacks of
        // mPictureListCallback.
        if (mIsOnLoading) {
            return;
        }
        setOnLoading(true);
        // Start time is 0 and the end time is the one fixed by the last refresh, so new pictures
        // that arrive while paging do not shift the page boundaries.
        getPictureLst(0, refreshTime, index, getPageSize());
    }

    /**
     * 刷新
     */
    public void refresh() {
        if (mIsOnLoading) {
            return;
        }
        setOnLoading(true);
        // A refresh always restarts from page 0 with a new end time. Any page position reached
        // before is dropped.
        index = REFRESH_INDEX;
        refreshTime = System.currentTimeMillis();
        getPictureLst(0, System.currentTimeMillis(), index, getPageSize());
    }

    /**
     * 删除数据监听
     * @param callback 需要删除的数据监听
     */
    public void removeDataSourceCallback(DataSource.DataSourceCallback callback) {
        mDataSource.removeDataSourceCallback(callback);
    }

    /**
     * 删除网络加载回调
     * @param callback 需要删除的网络加载回调
     */
    public void removeNetLoadCallback(NetLoadCallback callback) {
        mNetLoadCallback.remove(callback);
    }

    /**
     * 重置
     */
    public void resetAll() {
        // Clears listeners of both kinds, the loaded pictures and the device id. index,
        // refreshTime and noMoreData keep their values until the next refresh and its response.
        mDataSource.clearDataSourceCallback();
        mNetLoadCallback.clear();
        mDataSource.clear();
        iotId = null;
    }

    public void setIotId(String iotId) {
        // Each request in getPictureLst and batchDelete reads this id, so it has to be set before
        // refresh, loadNextPage or batchDelete is called.
        this.iotId = iotId;
    }

    private void processBatchDeleteResponse(IoTResponse response, List<PicInfo> infos) {
        // Any response data that is not blank counts as success. The response code is not checked
        // here.
        if (response.getData() != null && !"".equals(response.getData().toString().trim())) {
            mHandler.post(() -> {
                // A single item is removed with remove. Any other size, including an empty list,
                // goes through removeAll.
                if (infos.size() == 1) {
                    mDataSource.remove(infos.get(0));
                } else {
                    mDataSource.removeAll(infos);
                }
                for (NetLoadCallback callback : mNetLoadCallback) {
                    callback.batchDeleteSuccess();
                }
            });
        } else {
            mHandler.post(() -> {
                for (NetLoadCallback callback : mNetLoadCallback) {
                    callback.batchDeleteFail();
                }
            });
        }
    }

    /**
     *  单例
     */
    public static class AlbumDataManagerHolder {
        /**
         * Created when the holder class is first initialized, which happens on the first
         * getInstance call. The JVM runs class initialization once, so every caller shares this
         * instance.
         */
        private static final AlbumDataManager MANAGER = new AlbumDataManager();

        private AlbumDataManagerHolder() {
        }

        public static AlbumDataManager getManager() {
            return MANAGER;
        }
    }

    public int getPageSize() {
        // Fixed page size. It is sent with every list request, and noMoreData is decided by
        // comparing against it.
        return 21;
    }

    public interface NetLoadCallback {
        void refreshSuccess(int count);

        /**
         * errorCode is one of the ErrorCode values: NET for a request failure or an unexpected
         * response code, NO_DATA for an empty result.
         */
        void refreshFail(int errorCode);

        void loadSuccess(int count);

        void loadFail();

        void batchDeleteSuccess();

        void batchDeleteFail();

        interface ErrorCode {
            int NET = 2;//网络错误
            int NO_DATA = 1;//没有数据
        }
    }

    /**
     * NetLoadCallback 空实现
     */
    public static class SimpleNetLoadCallback implements AlbumDataManager.NetLoadCallback {

        /**
         * Each method here is empty, so subclasses override only the events they care about.
         */
        @Override
        public void refreshSuccess(int count) {

        }

        @Override
        public void refreshFail(int errorCode) {

        }

        @Override
        public void loadSuccess(int count) {

        }

        @Override
        public void loadFail() {

        }

        @Override
        public void batchDeleteSuccess() {

        }

        @Override
        public void batchDeleteFail() {

        }
    }
}
