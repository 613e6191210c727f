/*
 * Holds a list row view by handing it to BaseViewHolder, with no binding logic or fields of its
 * own.
 */
package com.aliyun.iot.ilop.eyrizon.page.device.adddevice.viewholder;

import android.view.View;

import com.aliyun.iot.ilop.eyrizon.page.adapter.BaseViewHolder;

public class LocalScanDeviceTitleViewHolder extends BaseViewHolder {

    public LocalScanDeviceTitleViewHolder(View itemView) {
        super(itemView);
    }


}
