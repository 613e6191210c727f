/*
 * Holds a list row typed to FoundDevice. onBind only delegates to BaseViewHolder's onBind, so this
 * class reads nothing from the item or the position it is given.
 */
package com.aliyun.iot.ilop.eyrizon.page.device.adddevice.viewholder;

import android.view.View;

import com.aliyun.iot.ilop.eyrizon.page.adapter.BaseViewHolder;
import com.aliyun.iot.ilop.eyrizon.page.device.bean.FoundDevice;

public class SupportDeviceTitleViewHolder extends BaseViewHolder<FoundDevice> {

    public SupportDeviceTitleViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void onBind(FoundDevice item, int position) {
        super.onBind(item, position);

    }


}
