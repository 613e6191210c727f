/*
 * Binds a list of system notices to list rows, showing each notice's time, title and HTML-rendered
 * content. The list view asks for the count, then calls getView for each visible row, which reuses
 * a recycled row through the holder stored in its tag. The ifEdit flag and the notice list are
 * replaced together through setList, which refreshes all rows. When ifEdit is set, each row shows
 * a delete icon; otherwise it shows the other icon instead.
 */
package com.aliyun.iot.ilop.eyrizon.page.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.aliyun.iot.ilop.R;
import com.aliyun.iot.ilop.eyrizon.page.bean.NoticeSysBean;

import java.util.ArrayList;
import java.util.List;

public class NoticeSysAdapter extends BaseAdapter {
    private Context context;
    private List<NoticeSysBean> noticeSysBeans;
    /**
     * Reassigned on every getView call, so it holds the holder of whichever row was bound most
     * recently, not one for a particular position.
     */
    public ViewHandler holder;

    /**
     * Changed only through setList; getView reads it for every row, so all rows share one mode.
     */
    private boolean ifEdit = false;

    /**
     * Caches a row's child views so a recycled row skips repeated findViewById lookups; the static
     * accessors take the holder as an explicit argument.
     */
    public static class ViewHandler {
        private TextView timeTextView;
        private TextView titleTextView;
        private TextView msgTextview;
        private ImageView imgDeleteImg;
        private ImageView imgMoreImg;

        public static void setTimeTextView(ViewHandler vh, TextView timeTextView) {
            vh.timeTextView = timeTextView;
        }

        public static void setTitleTextView(ViewHandler vh, TextView titleTextView) {
            vh.titleTextView = titleTextView;
        }

        public static void setMsgTextview(ViewHandler vh, TextView msgTextview) {
            vh.msgTextview = msgTextview;
        }

        public static void setImgDeleteImg(ViewHandler vh, ImageView imgDeleteImg) {
            vh.imgDeleteImg = imgDeleteImg;
        }

        public static void setImgMoreImg(ViewHandler vh, ImageView imgMoreImg) {
            vh.imgMoreImg = imgMoreImg;
        }

        public static TextView getTimeTextView(ViewHandler vh) {
            return vh.timeTextView;
        }

        public static TextView getTitleTextView(ViewHandler vh) {
            return vh.titleTextView;
        }

        public static TextView getMsgTextview(ViewHandler vh) {
            return vh.msgTextview;
        }

        public static ImageView getImgDeleteImg(ViewHandler vh) {
            return vh.imgDeleteImg;
        }

        public static ImageView getImgMoreImg(ViewHandler vh) {
            return vh.imgMoreImg;
        }

    }

    /**
     * 构造函数
     */
    public NoticeSysAdapter(Context context, List<NoticeSysBean> noticeSysBean) {
        this.context = context;
        // A null list becomes empty, so getCount returns 0 instead of throwing.
        this.noticeSysBeans = noticeSysBean == null ? new ArrayList<>() : noticeSysBean;

    }

    @Override
    public int getCount() {
        return this.noticeSysBeans.size();
    }

    @Override
    public Object getItem(int i) {
        return this.noticeSysBeans.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position, so ids shift when setList replaces the list.
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        // A row is inflated only when there is no recycled view to reuse; its holder is kept in
        // the view's tag for later calls.
        if (convertView == null) {
            //初始化item布局视图
            holder = new ViewHandler();
            convertView = LayoutInflater.from(context).inflate(R.layout.notice_sys_item, null);

            ViewHandler.setTimeTextView(holder, (TextView) convertView.findViewById(R.id.timeTextView));
            ViewHandler.setTitleTextView(holder, (TextView) convertView.findViewById(R.id.titleTextView));
            ViewHandler.setMsgTextview(holder, (TextView) convertView.findViewById(R.id.msgTextview));
            ViewHandler.setImgDeleteImg(holder, (ImageView) convertView.findViewById(R.id.imgDeleteImg));
            ViewHandler.setImgMoreImg(holder, (ImageView) convertView.findViewById(R.id.imgdddd));
            convertView.setTag(holder);
        } else {//有直接获得ViewHolder
            holder = (ViewHandler) convertView.getTag();
        }
        //设置内容
        NoticeSysBean noticeDevBean = this.noticeSysBeans.get(i);

        // Null or empty content is shown as a single space rather than passed to Html.fromHtml.
        // This line renders the content as HTML; the title line below shows the notice's title.
        ViewHandler.getMsgTextview(holder).setText(Html.fromHtml(TextUtils.isEmpty(noticeDevBean.getContent()) ? " " : noticeDevBean.getContent()));
        // Time and title are set on every call, because a recycled row still shows the previous
        // notice's values.
        ViewHandler.getTimeTextView(holder).setText(noticeDevBean.getCreatedTime());
        ViewHandler.getTitleTextView(holder).setText(noticeDevBean.getTitle());

        // Both icons are set explicitly in each branch, because a recycled row may still carry the
        // visibility from the other mode.
        if (ifEdit) {
            ViewHandler.getImgMoreImg(holder).setVisibility(View.GONE);
            ViewHandler.getImgDeleteImg(holder).setVisibility(View.VISIBLE);
        } else {
            ViewHandler.getImgMoreImg(holder).setVisibility(View.VISIBLE);
            ViewHandler.getImgDeleteImg(holder).setVisibility(View.GONE);
        }
        return convertView;
    }

    public void setList(List<NoticeSysBean> noticeSysBean, boolean ifEdit) {
        if (noticeSysBean == null) {
            noticeSysBean = new ArrayList<>();
        }
        // The adapter keeps the given list object as its data source.
        this.noticeSysBeans = noticeSysBean;

        this.ifEdit = ifEdit;
        // Makes the list view query count and rows again, so the new list and mode reach the rows
        // already on screen.
        notifyDataSetChanged();
    }
}
