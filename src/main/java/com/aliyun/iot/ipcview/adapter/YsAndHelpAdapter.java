/*
 * Supplies a ListView-style list of titled entries, one text row per item. A view holder storing
 * the row's text view is kept as the view's tag, so a recycled row skips inflation and lookup. The
 * list is replaced through setList, which swaps the reference and notifies observers. A null list
 * in the constructor or setList becomes an empty one.
 */
package com.aliyun.iot.ipcview.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.aliyun.iot.ilop.R;
import com.aliyun.iot.ipcview.beans.YsAndHelpBan;

import java.util.ArrayList;
import java.util.List;

public class YsAndHelpAdapter extends BaseAdapter {
    private Context context;
    /**
     * Holds the holder of the row bound most recently; getView reassigns it on every call.
     */
    public ViewHandler viewHandler;
    private List<YsAndHelpBan> ysAndHelpBans;

    public YsAndHelpAdapter(Context context, List<YsAndHelpBan> ysAndHelpBans) {
        this.context = context;
        if (ysAndHelpBans == null) {
            ysAndHelpBans = new ArrayList<>();
        }
        this.ysAndHelpBans = ysAndHelpBans;
        // No observer can be registered before construction ends, so this notification has no
        // visible effect.
        notifyDataSetChanged();
    }

    public void setList(List<YsAndHelpBan> ysAndHelpBans) {
        if (ysAndHelpBans == null) {
            ysAndHelpBans = new ArrayList<>();
        }
        this.ysAndHelpBans = ysAndHelpBans;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return ysAndHelpBans.size();
    }

    @Override
    public Object getItem(int position) {
        return ysAndHelpBans.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay stable when the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view already carries its holder as the tag, so only a new view is inflated
        // and looked up.
        if (convertView == null) {
            viewHandler = new ViewHandler();
            // Inflated with a null parent, so the row's root layout parameters are not resolved
            // against the list.
            View v = LayoutInflater.from(context).inflate(R.layout.ys_and_help_item, null);
            viewHandler.titleTextView = (TextView) v.findViewById(R.id.titleTextView);
            convertView = v;
            convertView.setTag(viewHandler);
        } else {
            viewHandler = (ViewHandler) convertView.getTag();
        }
        YsAndHelpBan ysAndHelpBan = ysAndHelpBans.get(position);
        viewHandler.titleTextView.setText(ysAndHelpBan.getTitle());
        return convertView;
    }


    public class ViewHandler {
        private TextView titleTextView;
    }
}
