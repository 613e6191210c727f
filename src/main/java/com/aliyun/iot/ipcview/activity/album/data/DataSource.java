/*
 * Holds the album's PicInfo list and tells registered callbacks which positions changed, using
 * RecyclerView-style insert, remove, change and full-refresh notices. Adding, inserting, replacing
 * and clearing always run on the main thread. When called from another thread they re-post
 * themselves through a main-looper Handler, so the list change and its callbacks happen together
 * there. Removal instead changes the list on the calling thread and posts only the callbacks to
 * the main thread. reset chains clear and addAll; off the main thread both post to the same
 * Handler, so they still run in that order.
 */
package com.aliyun.iot.ipcview.activity.album.data;

import android.os.Handler;
import android.os.Looper;

import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.iot.ipcview.beans.PicInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DataSource {

    public static final String TAG = "DataSource";
    /**
     * Synchronized wrapper, since remove and removeAll may change it off the main thread; getAll
     * hands out this same live list.
     */
    public  List<PicInfo> items;
    private Handler uiHandler;

    public interface DataSourceCallback {
        void onItemChanged(int position);

        void onItemInserted(int position);

        void onItemRemoved(int position);

        void onItemRangeInserted(int positionStart, int itemCount);

        void onItemRangeRemoved(int positionStart, int itemCount);

        void onDataSetChanged();

    }

    /**
     * Listeners are notified in registration order; addDataSourceCallback keeps out null and
     * duplicate entries.
     */
    private List<DataSource.DataSourceCallback> mDataSourceCallback = new ArrayList<>(2);

    public DataSource() {
        items = Collections.synchronizedList(new ArrayList<PicInfo>());
        uiHandler = new Handler(Looper.getMainLooper());
    }

    public void add(PicInfo item) {
        if (item == null)
            return;

        // Off the main thread the call is re-posted with the same arguments and returns at once,
        // so the item appears later, not by the time this returns.
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            uiHandler.post(() -> add(item));
            return;
        }

        items.add(item);
        for (DataSourceCallback dataSourceCallback : mDataSourceCallback) {
            // The new item is last, so its index is the size minus one, read after adding.
            dataSourceCallback.onItemInserted(items.size() - 1);
        }
    }

    public void add(int i, PicInfo item) {
        if (item == null)
            return;

        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            uiHandler.post(() -> add(i, item));
            return;
        }

        items.add(i, item);
        for (DataSourceCallback dataSourceCallback : mDataSourceCallback) {
            dataSourceCallback.onItemInserted(i);
        }
    }


    /**
     * The parameter shadows the field: this.items is the held list and items is the batch to
     * append.
     */
    public void addAll(List<PicInfo> items) {
        if (items == null)
            return;

        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            uiHandler.post(()->addAll(items));
            return;
        }

        // The start index is read before appending: with 5 held items and 3 new ones the callbacks
        // get (5, 3).
        int index = this.items.size();
        this.items.addAll(items);
        for (DataSourceCallback dataSourceCallback : mDataSourceCallback) {
            dataSourceCallback.onItemRangeInserted(index, items.size());
        }
    }

    public void addDataSourceCallback(DataSourceCallback callback) {
        if (callback == null)
            return;
        if (mDataSourceCallback.contains(callback))
            return;
        mDataSourceCallback.add(callback);
    }

    public void clear() {
        ALog.e(TAG, "clear");
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            uiHandler.post(this::clear);
            return;
        }

        // The count is taken before clearing so callbacks learn how many rows went away; an empty
        // list reports (0, 0).
        int count = items.size();
        items.clear();
        for (DataSourceCallback dataSourceCallback : mDataSourceCallback) {
            dataSourceCallback.onItemRangeRemoved(0, count);
        }
    }

    public void clearDataSourceCallback() {
        mDataSourceCallback.clear();
    }

    public PicInfo get(int position) {
        // Out-of-range positions, negatives included, give null instead of throwing.
        return position >= 0 && position < getCount() ? items.get(position) : null;
    }

    public List<PicInfo> getAll() {
        return items;
    }

    public int getCount() {
        return items != null ? items.size() : 0;
    }

    public int remove(PicInfo item) {
        // The index is found before removal because the callback needs where the item was; -1 is
        // returned when the item is absent.
        int position = items.indexOf(item);
        if (position != -1 && items.remove(item)) {

            // The list has already changed on the calling thread; only the notice is posted to the
            // main thread.
            uiHandler.post(() -> {
                for (DataSourceCallback dataSourceCallback : mDataSourceCallback) {
                    dataSourceCallback.onItemRemoved(position);
                }

            });

        }
        return position;
    }

    public boolean removeAll(List<PicInfo> items) {
        if (items == null || items.size() == 0) {
            return false;
        }
        boolean ret = this.items.removeAll(items);
        if (ret) {
            // Removed items may be scattered, so one whole-set change is posted instead of
            // per-position notices.
            uiHandler.post(() -> {
                for (DataSourceCallback dataSourceCallback : mDataSourceCallback) {
                    dataSourceCallback.onDataSetChanged();
                }
            });
        }
        return ret;
    }

    public void removeDataSourceCallback(DataSourceCallback callback) {
        mDataSourceCallback.remove(callback);
    }

    public void replace(int position, PicInfo item) {
        if (item == null)
            return;
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            uiHandler.post(()->replace(position, item));
            return;
        }

        // position must be an existing index; List.set throws otherwise.
        items.set(position, item);
        for (DataSourceCallback dataSourceCallback : mDataSourceCallback) {
            dataSourceCallback.onItemChanged(position);
        }
    }

    public void reset(List<PicInfo> models) {
        ALog.w(TAG, "reset");
        // A null list leaves the data untouched, while an empty one just clears it.
        if (models != null) {
            clear();
            addAll(models);
        }
    }

}
