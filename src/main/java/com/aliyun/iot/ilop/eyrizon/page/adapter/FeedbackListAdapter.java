package com.aliyun.iot.ilop.eyrizon.page.adapter;

import android.content.Context;
import android.util.Log;

import com.aliyun.iot.ilop.R;
import com.aliyun.iot.ilop.eyrizon.page.baseAdapter.BaseRVHolder;
import com.aliyun.iot.ilop.eyrizon.page.baseAdapter.SelectedAdapter;
import com.aliyun.iot.ilop.eyrizon.page.bean.FeedbackBean;
import com.aliyun.iot.ilop.eyrizon.utils.TimeUtils;

/**
 * Binds feedback entries as content, a type label with the device name, and the creation date.
 */
public class FeedbackListAdapter extends SelectedAdapter<FeedbackBean> {
    private Context mContext;

    public FeedbackListAdapter(Context mContext) {
        super(R.layout.feedback_item);
        this.mContext = mContext;
    }

    @Override
    public void onBindVH(BaseRVHolder h, FeedbackBean data, int position) {
        Log.e("BaseActivity", "data.getGmtCreate().toString()============================================"+data.getGmtCreate().toString());
        h.setText(R.id.content, ""+data.getContent());
        // Types 1 to 3 add "-" between the label and the device name. Types 101 to 103 add no
        // separator. Any other type shows only the device name. Types 3 and 103 share the
        // OtherQuest text.
        h.setText(R.id.typeDeviceName, (data.getType()==1?mContext.getString(R.string.DeviceQuest)+"-": data.getType()==2?mContext.getString(R.string.NetworkQuest)+"-":
                data.getType()==3?mContext.getString(R.string.OtherQuest)+"-":data.getType()==101?mContext.getString(R.string.FeedbackFault):
                        data.getType()==102?mContext.getString(R.string.FunctionalSuggestions):data.getType()==103?mContext.getString(R.string.OtherQuest):"")
                + data.getDevicename());

        // getGmtCreate must not be null. Its string form is formatted with the "yyyy/MM/dd"
        // pattern.
        h.setText(R.id.eqNameText, ""+ TimeUtils.aLiyunTimeStamp2Date(data.getGmtCreate().toString(), "yyyy/MM/dd"));
    }
}
