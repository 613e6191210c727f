/*
 * Base RecyclerView holder whose onBind does nothing until a subclass overrides it to show one
 * item at its position.
 */
package com.aliyun.iot.ilop.eyrizon.page.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseViewHolder<T> extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    public void onBind(T item, int position) {

    }
}
