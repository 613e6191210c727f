/*
 * Keeps a backing list for RecyclerView adapters and pairs each list change with the matching
 * notify call, so only the affected rows update. Subclasses supply the view holders and the
 * binding.
 */
package com.aliyun.iot.ilop.eyrizon.page.adapter;

import android.content.Context;
import android.view.LayoutInflater;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseRecycleViewAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {

    public List<T> items;

    public LayoutInflater inflater;

    public BaseRecycleViewAdapter(Context context) {
        inflater = LayoutInflater.from(context);

        items = new ArrayList<>();
    }

    public void setDatas(List<T> items) {
        // Clearing and notifying first lets addDatas report the new contents as one insert of the
        // whole range starting at 0.
        this.items.clear();
        this.notifyDataSetChanged();
        addDatas(items);
    }

    public void addDatas(List<T> items) {
        // start is the old size, so with 3 existing items and 2 added, the notify covers positions
        // 3 and 4.
        int start = this.items.size();
        this.items.addAll(items);
        this.notifyItemRangeInserted(start, items.size());
    }


    public void addData(int position, T data) {
        this.items.add(position, data);
        this.notifyItemInserted(position);
    }


    public void setData(int position, T data) {
        this.items.set(position, data);
        this.notifyItemChanged(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

}
