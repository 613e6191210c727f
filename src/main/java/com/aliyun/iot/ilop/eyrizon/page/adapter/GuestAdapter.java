/*
 * Shows a list of CommentQuestBean entries in a RecyclerView, one row per entry with its notice
 * title, and reports taps to a single listener. The constructor stores the caller's list by
 * reference, so the caller's changes show up once the adapter is notified. onCreateViewHolder
 * inflates a row and ViewHolder looks up its title and tap area. onBindViewHolder fills the title
 * and attaches a tap handler, which passes the item and its position to the listener set through
 * setOnFolderSelectListener.
 */
package com.aliyun.iot.ilop.eyrizon.page.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.iot.ilop.R;
import com.aliyun.iot.ilop.eyrizon.page.bean.CommentQuestBean;

import java.util.List;

public class GuestAdapter extends RecyclerView.Adapter<GuestAdapter.ViewHolder> {

    private Context mContext;

    /**
     * Backing list. It may be null, in which case getItemCount reports zero rows and no bind takes
     * place.
     */
    private List<CommentQuestBean> mFolders;

    private int mSelectItem;

    private LayoutInflater mInflater;

    /**
     * Optional, and taps are ignored while it is null. It can be set or replaced at any time,
     * because the click handler reads it when the tap happens rather than when the row is bound.
     */
    private OnFolderSelectListener mListener;

    public interface OnFolderSelectListener {
        void OnFolderSelect(CommentQuestBean folder, int position);
    }

    public GuestAdapter(Context context, List<CommentQuestBean> folders) {
        mContext = context;
        mFolders = folders;
        mInflater = LayoutInflater.from(mContext);
    }

    /**
     * Caches the two views of a row so that each bind skips the findViewById lookups.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView titleView;
        public LinearLayout clickLayout;

        public ViewHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.titleTextView);
            clickLayout = (LinearLayout) view.findViewById(R.id.xtLayout);
        }
    }

    @Override
    public int getItemCount() {
        return mFolders == null ? 0 : mFolders.size();
    }

    public void setOnFolderSelectListener(OnFolderSelectListener listener) {
        mListener = listener;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        final CommentQuestBean folder = mFolders.get(position);
        final CommentQuestBean bean = mFolders.get(position);
        holder.titleView.setText(bean.getNoticeTitle());
        // The handler captures the item and position from this bind. A recycled row gets a new
        // handler on its next bind, which replaces this one.
        holder.clickLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (null != mListener) {
                        mListener.OnFolderSelect(folder,position);
                    }
                }
        });
    }

    @Override
    public GuestAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        {
            // Inflated with attachToRoot false so that RecyclerView can attach the row itself.
            view = mInflater.inflate(R.layout.ys_and_help_item, parent, false);
        }
        return new ViewHolder(view);
    }
}
