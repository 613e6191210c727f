/*
 * Feeds supported device types to an AdapterView grid. A grid item is inflated only when there is
 * no view to recycle, and its image and name views are cached in a ViewHandler stored as the
 * view's tag. getView reads the item at the position, sets its name and loads its image with
 * Glide, while setList swaps in a whole new list and redraws. A null list is replaced by an empty
 * one, so getCount returns 0 instead of failing.
 */
package com.aliyun.iot.ilop.eyrizon.page.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.aliyun.iot.ilop.R;
import com.aliyun.iot.ilop.eyrizon.page.device.bean.SupportDeviceListItem;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class EquipmentTypeGridAdapter extends BaseAdapter {
    private List<SupportDeviceListItem> equipmentBeans;
    /**
     * Points to the handler of whichever view getView bound last, and is reassigned on every call.
     */
    public ViewHandler viewHandler;
    private Context context;

    public EquipmentTypeGridAdapter(Context context, List<SupportDeviceListItem> equipmentBeans) {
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
        // The position doubles as the id, so an item's id changes when the list is reordered or
        // replaced.
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A null convertView means there is no view to recycle, so a new item is inflated and its
        // child views are looked up once. A recycled view already carries its handler in its tag.
        if (convertView == null) {
            viewHandler = new ViewHandler();
            convertView = LayoutInflater.from(context).inflate(R.layout.equipment_grid_item, null);
            viewHandler.setEqImageView((ImageView) convertView.findViewById(R.id.eqImageView));
            viewHandler.setEqNameText(convertView.findViewById(R.id.eqNameText));
            convertView.setTag(viewHandler);
        } else {
            viewHandler = (ViewHandler) convertView.getTag();
        }
        SupportDeviceListItem deviceBindInfo = equipmentBeans.get(position);



            viewHandler.getEqNameText().setText(deviceBindInfo.getDeviceName());


            // Glide loads into the reused ImageView, and a new load into a view replaces any
            // earlier request aimed at it.
            Glide.with(context).load(deviceBindInfo.getImage())
                    .into(viewHandler.getEqImageView());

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

    public void setList(List<SupportDeviceListItem> equipmentBeans) {
        this.equipmentBeans = equipmentBeans == null ? new ArrayList<>() : equipmentBeans;
        this.notifyDataSetChanged();
    }




}
