/*
 * Feeds a list view with FeedBackReplyList messages, placing each one on the left or right side of
 * a shared row layout according to its type. getView reuses recycled row views and stores their
 * looked-up child views in a ViewHolder kept as the view's tag. Each row is therefore inflated and
 * searched only once.
 */
package com.aliyun.iot.ilop.eyrizon.page.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aliyun.iot.ilop.R;
import com.aliyun.iot.ilop.eyrizon.page.bean.FeedBackReplyList;

import java.util.List;

public class MsgAdapter extends ArrayAdapter<FeedBackReplyList> {

    private int resourceId;

    public MsgAdapter(Context context, int textViewResourceId, List<FeedBackReplyList> objects) {
        super(context,textViewResourceId,objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        // Item taken from the list passed to the constructor through ArrayAdapter.
        FeedBackReplyList msg = getItem(position);

        View view;
        ViewHolder viewHolder;
        // A row is inflated only when there is no recycled view. Otherwise the holder comes back
        // from the tag set when that row was first inflated.
        if (convertView == null){
            view = LayoutInflater.from(getContext()).inflate(R.layout.msg_item,null);
            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        }else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }
        // Type 2 goes in the left layout and type 1 in the right. Each branch hides the other
        // side, because a recycled row may still be showing it.
        if (msg.getType() == 2){
            viewHolder.leftLayout.setVisibility(View.VISIBLE);
            viewHolder.rightLayout.setVisibility(View.GONE);
            viewHolder.leftMsg.setText(msg.getContent());
        }else if (msg.getType() == 1){
            viewHolder.rightLayout.setVisibility(View.VISIBLE);
            viewHolder.leftLayout.setVisibility(View.GONE);
            viewHolder.rightMsg.setText(msg.getContent());
        }

        return view;
    }

    /**
     * Holds the two text views and their container layouts so that rebinding skips findViewById.
     */
    public static class ViewHolder{
        public TextView leftMsg;
        public LinearLayout leftLayout;
        public TextView rightMsg;
        public LinearLayout rightLayout;

        public ViewHolder(View view){
            leftMsg = (TextView) view.findViewById(R.id.left_msg);
            leftLayout = (LinearLayout) view.findViewById(R.id.left_layout);
            rightMsg = (TextView) view.findViewById(R.id.right_msg);
            rightLayout = (LinearLayout) view.findViewById(R.id.right_layout);
        }
    }
}
