/*
 * Holds a list row typed to FoundDevice. onBind only calls BaseViewHolder's onBind and adds
 * nothing after it, so this class itself reads no field of the item.
 */
package com.aliyun.iot.ilop.eyrizon.page.device.adddevice.viewholder;

import android.view.View;

import com.aliyun.iot.ilop.eyrizon.page.adapter.BaseViewHolder;
import com.aliyun.iot.ilop.eyrizon.page.device.bean.FoundDevice;

public class NoSupportDeviceViewHolder extends BaseViewHolder<FoundDevice> {

    public NoSupportDeviceViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void onBind(FoundDevice item, int position) {
        super.onBind(item, position);

    }


}
