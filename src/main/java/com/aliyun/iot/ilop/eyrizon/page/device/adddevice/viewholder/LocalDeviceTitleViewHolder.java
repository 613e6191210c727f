/*
 * Holds a list row view by handing it to BaseViewHolder, adding no binding logic or state of its
 * own.
 */
package com.aliyun.iot.ilop.eyrizon.page.device.adddevice.viewholder;

import android.view.View;

import com.aliyun.iot.ilop.eyrizon.page.adapter.BaseViewHolder;

public class LocalDeviceTitleViewHolder extends BaseViewHolder {

    public LocalDeviceTitleViewHolder(View itemView) {
        super(itemView);
    }


}
