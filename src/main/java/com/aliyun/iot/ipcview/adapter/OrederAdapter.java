/*
 * Fills each order row with its order number, a package title, a purchase-to-expiry date range and
 * the creation type. Two exact package names are swapped for localized resource strings, and any
 * other name is shown as received. A missing open time replaces the date range with a
 * purchase-failed message.
 */
package com.aliyun.iot.ipcview.adapter;

import android.view.View;
import android.widget.LinearLayout;

import com.aliyun.iot.ilop.R;
import com.aliyun.iot.ipcview.adapter.baseAdapter.BaseRVHolder;
import com.aliyun.iot.ipcview.adapter.baseAdapter.SelectedAdapter;
import com.aliyun.iot.ipcview.beans.NewOrderBean;

public class OrederAdapter extends SelectedAdapter<NewOrderBean> {

    public OrederAdapter() {
        super(R.layout.ipcamera_myorder_item);
    }

    @Override
    public void onBindVH(BaseRVHolder holder, NewOrderBean bean, int pos) {
        holder.setText(R.id.orderIdTextView, bean.getOrderNo());
        // The match is exact, so a name with extra spaces or a null name falls through to the last
        // branch and is shown unchanged.
        if ("7天滚动存储".equals(bean.getPackageNameCn())) {
            holder.setText(R.id.titleTextView, context.getString(R.string.dayRollingStorage7));
        } else if ("30天滚动存储".equals(bean.getPackageNameCn())) {
            holder.setText(R.id.titleTextView, context.getString(R.string.dayRollingStorage30));
        } else {
            holder.setText(R.id.titleTextView,
                    bean.getPackageNameCn());
        }
        LinearLayout timeLayout = holder.getView(R.id.timeLayout);
        // Set visible on every bind, so the time layout shows whatever state a reused row was left
        // in.
        timeLayout.setVisibility(View.VISIBLE);
        // A null open time is treated as a failed purchase, and in that case the expiry time is
        // never read.
        if (bean.getOpenTime() == null) {
            holder.setText(R.id.timeTextView, context.getString(R.string.purchase_failed));
        } else {
            //购买时间
            String startTime = bean.getOpenTime();
            // Keeps only the text before the first space, dropping a time-of-day part; without a
            // space the whole value is kept.
            if (bean.getOpenTime().contains(" ")) {
                startTime = bean.getOpenTime().substring(0, bean.getOpenTime().indexOf(" "));
            }
            //过期时间
            String endTime = bean.getExpireTime();
            // Trimmed the same way as the start; this branch reads the expiry time without a null
            // check, so it relies on expiry being present whenever open time is.
            if (bean.getExpireTime().contains(" ")) {
                endTime = bean.getExpireTime().substring(0, bean.getExpireTime().indexOf(" "));
            }
            // The two trimmed dates are joined by a double em dash into one text.
            holder.setText(R.id.timeTextView, startTime + "——" + endTime);
        }

        // The creation type is set whether or not the purchase succeeded.
        holder.setText(R.id.duiHuanTextView,bean.getCreateType());
    }
}
