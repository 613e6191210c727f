/*
 * Binds device entries into the SelectedAdapter item layout passed to its constructor. Each item
 * shows the device's nickname when one is set, otherwise its device name, and Glide loads the
 * device's category image through the stored context.
 */
package com.aliyun.iot.ilop.eyrizon.page.adapter;

import android.content.Context;
import android.util.Log;
import android.widget.ImageView;

import com.aliyun.iot.ilop.R;
import com.aliyun.iot.ilop.eyrizon.page.baseAdapter.BaseRVHolder;
import com.aliyun.iot.ilop.eyrizon.page.baseAdapter.SelectedAdapter;
import com.aliyun.iot.ilop.eyrizon.page.bean.DeviceInfoBean;
import com.bumptech.glide.Glide;

public class AllDeviceAdapter extends SelectedAdapter<DeviceInfoBean> {
    private Context mContext;

    public AllDeviceAdapter(Context mContext) {
        super(R.layout.eq_item);
        this.mContext = mContext;
    }

    @Override
    public void onBindVH(BaseRVHolder h, DeviceInfoBean data, int position) {
        Log.e("BaseActivity", "data.getDeviceName()============================================"+data.getIotId());
        // A null or empty nickname falls back to the device name. The "" + prefix turns a null
        // device name into the text "null".
        if (data.getNickName() != null && !data.getNickName().equals("")) {
            h.setText(R.id.eqNameText,data.getNickName());
        }else {
            h.setText(R.id.eqNameText, ""+data.getDeviceName());
        }
        ImageView imageView = (ImageView) h.getView(R.id.eqImageView);
        Glide.with(mContext).load(data.getCategoryImage())
                .into(imageView);

    }
}
