/*
 * Binds supported device types into a SelectedAdapter item layout. Each item shows the type's name
 * with a fixed Chinese label removed, and Glide loads the type's image through the stored context.
 */
package com.aliyun.iot.ilop.eyrizon.page.adapter;

import android.content.Context;
import android.util.Log;
import android.widget.ImageView;

import com.aliyun.iot.ilop.R;
import com.aliyun.iot.ilop.eyrizon.page.baseAdapter.BaseRVHolder;
import com.aliyun.iot.ilop.eyrizon.page.baseAdapter.SelectedAdapter;
import com.aliyun.iot.ilop.eyrizon.page.device.bean.SupportDeviceListItem;
import com.bumptech.glide.Glide;

import java.util.Locale;

public class AllDeviceTypeAdapter extends SelectedAdapter<SupportDeviceListItem> {
    private Context mContext;

    public AllDeviceTypeAdapter(Context mContext) {
        super(R.layout.eq_type_item);
        this.mContext = mContext;
    }

    @Override
    public void onBindVH(BaseRVHolder h, SupportDeviceListItem data, int position) {
        Locale locale= mContext.getResources().getConfiguration().locale;
        Log.e("BaseActivity", "data.getDeviceName()============================================"+data.getDeviceName());
        // String.replace removes every occurrence of the label, not just a leading one, so "A云智能B"
        // shows as "AB". Names without the label are shown unchanged.
        if (data.getDeviceName().contains("云智能")) {
            h.setText(R.id.eqNameText, data.getDeviceName().replace("云智能", "") );
            Log.e("BaseActivity", "data.getDeviceName().replace============================================"+data.getDeviceName().replace("云智能", "") );
        }else {
            h.setText(R.id.eqNameText, data.getDeviceName());
        }
        // The view is cast to ImageView, so eqImageView in this item layout must be an ImageView.
        ImageView imageView = (ImageView) h.getView(R.id.eqImageView);
        Glide.with(mContext).load(data.getImage())
                .into(imageView);

    }

}
