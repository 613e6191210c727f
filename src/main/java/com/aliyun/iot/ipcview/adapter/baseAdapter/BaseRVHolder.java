package com.aliyun.iot.ipcview.adapter.baseAdapter;

import android.view.View;

import com.chad.library.adapter.base.BaseViewHolder;

/**
 * Holder of SelectedAdapter's items: finds views by id and sets texts.
 */
public class BaseRVHolder extends BaseViewHolder {

    public BaseRVHolder(View view) {
        super(view);
    }
}
