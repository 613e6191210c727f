package com.aliyun.iot.ilop.eyrizon.page.baseAdapter;

import android.content.Context;
import android.view.View;

import androidx.annotation.LayoutRes;

import com.chad.library.adapter.base.BaseQuickAdapter;

/**
 * List adapter over one item layout: subclasses bind each item with its position in
 * onBindVH, and read the list's context (the screen hosting it) from the context field.
 */
public abstract class SelectedAdapter<T> extends BaseQuickAdapter<T, BaseRVHolder> {

    protected Context context;

    public SelectedAdapter(@LayoutRes int layoutId) {
        super(layoutId);
    }

    public abstract void onBindVH(BaseRVHolder holder, T item, int position);

    @Override
    protected BaseRVHolder createBaseViewHolder(View view) {
        context = view.getContext();
        return new BaseRVHolder(view);
    }

    @Override
    protected void convert(BaseRVHolder holder, T item) {
        onBindVH(holder, item, holder.getLayoutPosition());
    }
}
