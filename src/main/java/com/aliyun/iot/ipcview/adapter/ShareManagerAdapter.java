/*
 * Lists the accounts a device is shared with, one row per entry, each showing a localized account
 * label and the entry's identity alias.
 */
package com.aliyun.iot.ipcview.adapter;

import com.aliyun.iot.ilop.R;
import com.aliyun.iot.ilop.eyrizon.page.bean.DeviceInfoBean;
import com.aliyun.iot.ipcview.adapter.baseAdapter.BaseRVHolder;
import com.aliyun.iot.ipcview.adapter.baseAdapter.SelectedAdapter;

public class ShareManagerAdapter extends SelectedAdapter<DeviceInfoBean> {

    public ShareManagerAdapter() {
        super(R.layout.adapter_share_list);
    }

    @Override
    public void onBindVH(BaseRVHolder holder, DeviceInfoBean bean, int pos) {
        // With a label "Account" and alias "abc" the row reads "Account:abc".
        holder.setText(R.id.userNameText, context.getString(R.string.account)+":"+bean.getIdentityAlias());
    }
}
