/*
 * Binds DeviceInfoBean items into rows of the adapter_model_home layout, showing a name, a bundled
 * icon picked by product key and a status dot. The steps match the model adapter. The nickname
 * wins over the device name when it is neither null nor empty. One of six fixed product keys
 * selects a specific mipmap icon, and any other key gets the common one. Status 1 gives a green
 * dot. Here the device name goes to setText as it is, without an empty string appended.
 */
package com.aliyun.iot.ilop.eyrizon.page.adapter;

import android.widget.ImageView;

import com.aliyun.iot.ilop.R;
import com.aliyun.iot.ilop.eyrizon.page.baseAdapter.BaseRVHolder;
import com.aliyun.iot.ilop.eyrizon.page.baseAdapter.SelectedAdapter;
import com.aliyun.iot.ilop.eyrizon.page.bean.DeviceInfoBean;
import com.aliyun.iot.ilop.eyrizon.utils.Utils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

public class HomeShareModelAdapter extends SelectedAdapter<DeviceInfoBean> {
    /**
     * Hands the adapter_model_home row layout to the base class.
     */
    public HomeShareModelAdapter() {
        super(R.layout.adapter_model_home); //设置布局
    }

    @Override
    public void onBindVH(BaseRVHolder holder, DeviceInfoBean model, int position) {
        // A null or empty nickname falls back to the device name.
        if (model.getNickName() != null && !model.getNickName().equals("")) {
            holder.setText(R.id.eqNameText, model.getNickName());
        } else {
            holder.setText(R.id.eqNameText, model.getDeviceName());
        }
        ImageView onLineIv = (ImageView) holder.getView(R.id.online_iv);
        ImageView deviceImage = (ImageView) holder.getView(R.id.eqImageView);

        // The constant-first equals keeps a null product key from throwing. A null key drops to
        // the final else and gets the common icon.
        if ("a1tdRmrnI1j".equals(model.getProductKey())) {
            // Each branch differs only in the resource id. That resource serves as both image and
            // placeholder, every variant is cached on disk, and the bitmap is center-cropped with
            // corners rounded at 10 dp converted to pixels.
            Glide.with(context).load(R.mipmap.qp2_icon)
                    .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.mipmap.qp2_icon)
                            .transforms(new CenterCrop(), new RoundedCorners(Utils.dip2px(context,10))))
                    .into(deviceImage); // RoundedCorners圆角背景
        } else if ("a17nUjyVPMu".equals(model.getProductKey())) {
            Glide.with(context).load(R.mipmap.qp3_icon)
                    .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.mipmap.qp3_icon)
                            .transforms(new CenterCrop(), new RoundedCorners(Utils.dip2px(context,10))))
                    .into(deviceImage);
        }else if ("a1zxoEJb0M7".equals(model.getProductKey())) {
            Glide.with(context).load(R.mipmap.itel_reset)
                    .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.mipmap.itel_reset)
                            .transforms(new CenterCrop(), new RoundedCorners(Utils.dip2px(context,10))))
                    .into(deviceImage);
        } else if ("a1ZMconBnBm".equals(model.getProductKey())) {
            // This key maps to the same common icon that the final else uses for unlisted keys.
            Glide.with(context).load(R.mipmap.common)
                    .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.mipmap.common)
                            .transforms(new CenterCrop(), new RoundedCorners(Utils.dip2px(context,10))))
                    .into(deviceImage);
        } else if ("a1KQE5DkM0Y".equals(model.getProductKey())) {
            Glide.with(context).load(R.mipmap.outdoor_icon)
                    .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.mipmap.outdoor_icon)
                            .transforms(new CenterCrop(), new RoundedCorners(Utils.dip2px(context,10))))
                    .into(deviceImage);
        }else if ("a1TOFOKwVOR".equals(model.getProductKey())) {
            Glide.with(context).load(R.mipmap.cp1_icon)
                    .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.mipmap.cp1_icon)
                            .transforms(new CenterCrop(), new RoundedCorners(Utils.dip2px(context,10))))
                    .into(deviceImage);
        } else{
            Glide.with(context).load(R.mipmap.common)
                    .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.mipmap.common)
                            .transforms(new CenterCrop(), new RoundedCorners(Utils.dip2px(context,10))))
                    .into(deviceImage);
        }

        // Status 1 means online and gets the green dot. Any other value, unset included, gets
        // grey.
        if (model.getStatus() == 1) {
            onLineIv.setBackgroundResource(R.drawable.green_point);
        } else {
            onLineIv.setBackgroundResource(R.drawable.grey_point);
        }
    }
}
