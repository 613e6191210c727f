/*
 * Feeds a list of DeviceInfo entries to an AdapterView and reuses item views through a ViewHandler
 * kept in each view's tag. getView shows the device name and picks a bundled icon by comparing the
 * product key with a fixed set of keys. A matched icon is loaded through Glide with a center crop
 * and rounded corners. An unmatched key clears any Glide load on the view and sets a default icon
 * directly. setList replaces the list and redraws, and a null list becomes empty.
 */
package com.aliyun.iot.ilop.eyrizon.page.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.aliyun.alink.business.devicecenter.api.add.DeviceInfo;
import com.aliyun.iot.ilop.R;
import com.aliyun.iot.ilop.eyrizon.utils.Utils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

public class FindEquipmentAdapter extends BaseAdapter {
    private List<DeviceInfo> equipmentBeans;
    /**
     * Reassigned on every getView call to the handler of the view being bound.
     */
    public ViewHandler viewHandler;
    private Context context;

    public FindEquipmentAdapter(Context context, List<DeviceInfo> equipmentBeans) {
        this.context = context;
        this.equipmentBeans = equipmentBeans == null ? new ArrayList<>() : equipmentBeans;
    }

    @Override
    public int getCount() {
        return equipmentBeans.size();
    }

    @Override
    public Object getItem(int position) {
        return equipmentBeans.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A new view is inflated, and its image and name views are looked up once. A recycled view
        // gets its handler back from the tag, so recycled views must come from this adapter's own
        // getView.
        if (convertView == null) {
            viewHandler = new ViewHandler();
            convertView = LayoutInflater.from(context).inflate(R.layout.equipment_grid_item, null);
            viewHandler.setEqImageView((ImageView) convertView.findViewById(R.id.eqImageView));
            viewHandler.setEqNameText(convertView.findViewById(R.id.eqNameText));
            convertView.setTag(viewHandler);
        } else {
            viewHandler = (ViewHandler) convertView.getTag();
        }
        DeviceInfo deviceBindInfo = equipmentBeans.get(position);
        // Logs the whole DeviceInfo through its toString on every bind.
        Log.e("xxxxxxxxxxxx", deviceBindInfo.toString());


        viewHandler.getEqNameText().setText(deviceBindInfo.deviceName);

        // 按产品选择本地图标
        if ("a1tdRmrnI1j".equals(deviceBindInfo.productKey)){
            // All matched branches build the same options: cache all variants on disk, then
            // center-crop before rounding, so the corners are cut from the already cropped image.
            // The corner radius is the value Utils.dip2px returns for 10.0F.
            RequestOptions options1 = new RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.mipmap.qp2_icon)
                    .transforms(new CenterCrop(), new RoundedCorners(Utils.dip2px(context, 10.0F)));
            Glide.with(context).load(R.mipmap.qp2_icon).apply(options1).into(viewHandler.getEqImageView());

        }else if ("a17nUjyVPMu".equals(deviceBindInfo.productKey)){
            RequestOptions options1 = new RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.mipmap.qp3_icon)
                    .transforms(new CenterCrop(), new RoundedCorners(Utils.dip2px(context, 10.0F)));
            Glide.with(context).load(R.mipmap.qp3_icon).apply(options1).into(viewHandler.getEqImageView());

        }else if ("a1zxoEJb0M7".equals(deviceBindInfo.productKey)){
            RequestOptions options1 = new RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.mipmap.itel_reset)
                    .transforms(new CenterCrop(), new RoundedCorners(Utils.dip2px(context, 10.0F)));

            Glide.with(context).load(R.mipmap.itel_reset).apply(options1).into(viewHandler.getEqImageView());

        }else if ("a1ZMconBnBm".equals(deviceBindInfo.productKey)){
            RequestOptions options1 = new RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.mipmap.common)
                    .transforms(new CenterCrop(), new RoundedCorners(Utils.dip2px(context, 10.0F)));

            Glide.with(context).load(R.mipmap.common).apply(options1).into(viewHandler.getEqImageView());

        }else if ("a1KQE5DkM0Y".equals(deviceBindInfo.productKey)){
            RequestOptions options1 = new RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.mipmap.outdoor_icon)
                    .transforms(new CenterCrop(), new RoundedCorners(Utils.dip2px(context, 10.0F)));

            Glide.with(context).load(R.mipmap.outdoor_icon).apply(options1).into(viewHandler.getEqImageView());

        }else if ("a1TOFOKwVOR".equals(deviceBindInfo.productKey)){
            RequestOptions options1 = new RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.mipmap.cp1_icon)
                    .transforms(new CenterCrop(), new RoundedCorners(Utils.dip2px(context, 10.0F)));

            Glide.with(context).load(R.mipmap.cp1_icon).apply(options1).into(viewHandler.getEqImageView());

        }else {
            // Clearing first cancels any Glide request still aimed at this recycled view. Without
            // it, an icon loaded for an earlier device could arrive later and replace the default
            // set on the next line.
            Glide.with(context).clear(viewHandler.getEqImageView());
            viewHandler.getEqImageView().setImageResource(R.mipmap.common);
        }

        return convertView;
    }

    public class ViewHandler {
        private ImageView eqImageView;
        private TextView eqNameText;



        public ImageView getEqImageView() {
            return eqImageView;
        }

        public void setEqImageView(ImageView eqImageView) {
            this.eqImageView = eqImageView;
        }

        public TextView getEqNameText() {
            return eqNameText;
        }

        public void setEqNameText(TextView eqNameText) {
            this.eqNameText = eqNameText;
        }
    }

    /**
     * Keeps the given list itself rather than a copy, uses an empty list for null, and rebinds all
     * rows.
     */
    public void setList(List<DeviceInfo> equipmentBeans) {
        this.equipmentBeans = equipmentBeans == null ? new ArrayList<>() : equipmentBeans;
        this.notifyDataSetChanged();
    }




}
