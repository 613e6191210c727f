/*
 * Feeds a list view with device events. Each row shows a localized event description, the event's
 * clock time and a rounded thumbnail. getView reuses rows through the ViewHandler tag and fills
 * them from the bean at that position. The static time helpers parse the server time text to
 * milliseconds and format it back. setList replaces the contents in place and redraws.
 */
package com.aliyun.iot.ipcview.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.aliyun.iot.ilop.R;
import com.aliyun.iot.ilop.eyrizon.utils.Utils;
import com.aliyun.iot.ipcview.beans.EqEventList;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AssistantAdapter extends BaseAdapter {
    private Context context;
    private List<EqEventList.EqEventBean> assistantInfoBeans =new ArrayList<>();
    /**
     * Keeps the caller's list object rather than a copy, so the clear and addAll in setList also
     * change the caller's list.
     */
    public AssistantAdapter(Context context, List<EqEventList.EqEventBean> assistantInfoBeans){
        this.context = context;
        this.assistantInfoBeans = assistantInfoBeans;
    }

    @Override
    public int getCount() {
        return assistantInfoBeans.size();
    }

    @Override
    public Object getItem(int position) {
        return assistantInfoBeans.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever setList changes the contents.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only new rows are inflated and get their child views cached in a tag; recycled rows
        // fetch the cached views through getTag.
        if (convertView == null){
            viewHandler = new ViewHandler();
            convertView = LayoutInflater.from(context).inflate(R.layout.assistant_item,null);
            viewHandler.infoImgView = (ImageView)convertView.findViewById(R.id.infoImgView);
            viewHandler.msgText = (TextView)convertView.findViewById(R.id.msgText);
            viewHandler.timeText = (TextView)convertView.findViewById(R.id.timeText);
            convertView.setTag(viewHandler);
        } else {
            viewHandler = (ViewHandler)convertView.getTag();
        }
        EqEventList.EqEventBean assistantInfoBean = assistantInfoBeans.get(position);
        // The three known Chinese descriptions (human-shape, motion and sound detection) are
        // replaced with localized strings; any other description is shown unchanged.
        if ("人形侦测".equals(assistantInfoBean.getEventDesc())){
            viewHandler.msgText.setText(context.getString(R.string.anthropomorphicDetection));
        }else if ("移动侦测".equals(assistantInfoBean.getEventDesc())){
            viewHandler.msgText.setText(context.getString(R.string.mobileDetection));
        }else if ("声音侦测".equals(assistantInfoBean.getEventDesc())){
            viewHandler.msgText.setText(context.getString(R.string.soundDetection));
        }else {
            viewHandler.msgText.setText(assistantInfoBean.getEventDesc());

        }
        // The event time is parsed with the full date pattern and printed with only the clock
        // part, so text ending in 08:15:30 shows 08:15:30. Both steps use the default time zone,
        // so the clock part survives the round trip.
        viewHandler.timeText.setText(timeOf(timeMillisOf(assistantInfoBean.getEventTime()),"HH:mm:ss"));
        RequestOptions options = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.color.white) // 设置显示的图片
                .transforms(new CenterCrop(), new RoundedCorners(Utils.dip2px(context, 10)));
        Glide.with(context).load(assistantInfoBean.getEventPicThumbUrl()).
        apply(options).
        into(viewHandler.infoImgView);

        return convertView;
    }
    public static long timeMillisOf(String time){
        return timeMillisOf(time,"yyyy-MM-dd HH:mm:ss");
    }
    /**
     * Returns 0 when the text does not match the pattern, because the ParseException is only
     * printed; timeOf then formats the epoch instant.
     */
    public static long timeMillisOf(String time,String format){
        SimpleDateFormat dateFormat = new SimpleDateFormat(format);
        Date date = null;
        try {
            date = dateFormat.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        long timeMills = 0;
        if(date != null){
            timeMills = date.getTime();
        }
        return timeMills;
    }
    public static String timeOf(long time,String format){
        SimpleDateFormat dateFormat = new SimpleDateFormat(format);
        return dateFormat.format(time);
    }
    /**
     * A single holder shared by all rows and reassigned on each getView call; only the current
     * call uses it.
     */
    public ViewHandler viewHandler;
    public class ViewHandler {
        private ImageView infoImgView;
        private TextView msgText;
        private TextView timeText;
    }
    public void setList(List<EqEventList.EqEventBean> list){
       this.assistantInfoBeans.clear();
       this.assistantInfoBeans.addAll(list);
       // A size is never negative, so notifyDataSetChanged runs on every call, including for an
       // empty list.
       if (this.assistantInfoBeans.size()>=0){
           notifyDataSetChanged();
       }
    }
}
