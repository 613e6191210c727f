/*
 * Keeps a list of items and shows them as rows made by a subclass, followed by one footer row, so
 * the adapter always reports one row more than it holds items. Subclasses build rows in
 * onCreateItemView and fill them in onBindItemView, and the adapter adds click and long-click
 * forwarding to every item row. The footer's look comes from the state field. Callers fill the
 * data with addAll or resetItem and move the footer through setState. Positions map to data
 * indexes through getDataPosition, which subclasses may override.
 */
package com.aliyun.iot.ipcview.activity.album.base;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.iot.ilop.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter with a footer row after the items that shows the loading state: no more (1),
 * loading more (2, 8), network error (3), load error (7), or nothing (5, refreshing).
 * View type -1 is a header and -2 the footer; subclasses bind the other types.
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Negative types mark the rows the base class handles itself. onBindViewHolder skips binding
     * for the header type.
     */
    public static final int VIEW_TYPE_HEADER = -1;
    public static final int VIEW_TYPE_FOOTER = -2;
    public static final int VIEW_TYPE_NORMAL = 0;

    /**
     * FooterViewHolder.bind checks these states one by one. A value not listed there, such as 4 or
     * 6, shows the footer with no spinner and leaves whatever text it had before.
     */
    public static final int STATE_NO_MORE = 1;
    public static final int STATE_LOAD_MORE = 2;
    public static final int STATE_INVALID_NETWORK = 3;
    public static final int STATE_REFRESHING = 5;
    public static final int STATE_LOAD_ERROR = 7;
    public static final int STATE_LOADING = 8;

    protected Context context;
    protected LayoutInflater inflater;
    private final List<T> items = new ArrayList<>();
    /**
     * Starts as STATE_REFRESHING, so the footer is hidden until a caller sets another state.
     */
    private int state = STATE_REFRESHING;
    private OnItemClickListener onItemClickListener;
    private OnItemLongClickListener onItemLongClickListener;

    public BaseRecyclerAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public abstract RecyclerView.ViewHolder onCreateItemView(ViewGroup parent, int viewType);

    public abstract void onBindItemView(RecyclerView.ViewHolder holder, T item, int position);

    @Override
    public int getItemViewType(int position) {
        // With no header, the row whose index equals the item count is the footer. With 3 items,
        // positions 0 to 2 are items and position 3 is the footer.
        return getDataPosition(position) == getCount() ? VIEW_TYPE_FOOTER : VIEW_TYPE_NORMAL;
    }

    @Override
    public int getItemCount() {
        // The extra row is the footer, so an empty list still has one row.
        return getCount() + 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_FOOTER) {
            // The footer is built in code and gets no click listeners.
            return new FooterViewHolder(parent.getContext());
        }
        final RecyclerView.ViewHolder holder = onCreateItemView(parent, viewType);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, not captured at bind time, so it stays right
                // after rows move. NO_POSITION means the row has no current adapter position, and
                // the click is dropped.
                int position = holder.getAdapterPosition();
                if (onItemClickListener != null && position != RecyclerView.NO_POSITION) {
                    // The item id is whatever RecyclerView recorded for the holder, which stays
                    // RecyclerView.NO_ID unless a subclass supplies stable ids.
                    onItemClickListener.onItemClick(position, holder.getItemId());
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int position = holder.getAdapterPosition();
                // Returning false leaves the long press unconsumed, so the view's normal handling
                // goes on. Returning true below marks it as handled.
                if (onItemLongClickListener == null || position == RecyclerView.NO_POSITION) {
                    return false;
                }
                onItemLongClickListener.onLongClick(position, holder.getItemId());
                return true;
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Checked by class rather than by view type, because only the footer uses
        // FooterViewHolder.
        if (holder instanceof FooterViewHolder) {
            ((FooterViewHolder) holder).bind(state);
        } else if (holder.getItemViewType() != VIEW_TYPE_HEADER) {
            // getItem maps the position through getDataPosition and gives null when it falls
            // outside the list, so onBindItemView must accept a null item.
            onBindItemView(holder, getItem(position), position);
        }
    }

    public int getCount() {
        return items.size();
    }

    /**
     * Returns the live backing list, not a copy. A caller that changes it directly must notify the
     * adapter itself.
     */
    public List<T> getItems() {
        return items;
    }

    public T getItem(int position) {
        int index = getDataPosition(position);
        // Out-of-range indexes, such as the footer position or a negative one, give null instead
        // of throwing.
        return index >= 0 && index < getCount() ? items.get(index) : null;
    }

    /**
     * The index in the data of an adapter position (there is no header row).
     */
    public int getDataPosition(int position) {
        return position;
    }

    public void addAll(List<T> list) {
        // A null or empty list does nothing, not even a redraw.
        if (list != null && !list.isEmpty()) {
            items.addAll(list);
            notifyDataSetChanged();
        }
    }

    /**
     * Replaces all items. A null list empties the adapter, leaving only the footer row.
     */
    public void resetItem(List<T> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * With notify false only the field changes, and the footer shows the new state the next time
     * it is bound.
     */
    public void setState(int state, boolean notify) {
        this.state = state;
        if (notify) {
            // The footer is always the last row, getItemCount() - 1, so only that row is redrawn.
            notifyItemChanged(getItemCount() - 1);
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position, long itemId);
    }

    public interface OnItemLongClickListener {
        void onLongClick(int position, long itemId);
    }

    private static class FooterViewHolder extends RecyclerView.ViewHolder {
        private final ProgressBar progressBar;
        private final TextView textView;

        FooterViewHolder(Context context) {
            // The footer is a plain LinearLayout in its default horizontal orientation, with the
            // spinner and the text side by side.
            super(new LinearLayout(context));
            LinearLayout layout = (LinearLayout) itemView;
            layout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            layout.setGravity(Gravity.CENTER);
            // Converts 12 dp to pixels. On a screen of density 2.0 the padding is 24 px on every
            // side.
            int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
            layout.setPadding(padding, padding, padding, padding);
            progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
            textView = new TextView(context);
            // Only left padding is set, to separate the text from the spinner beside it.
            textView.setPadding(padding, 0, 0, 0);
            layout.addView(progressBar);
            layout.addView(textView);
        }

        void bind(int state) {
            // While refreshing, the whole footer is GONE and takes no space. Every other state
            // shows it.
            itemView.setVisibility(state == STATE_REFRESHING ? View.GONE : View.VISIBLE);
            // Both loading states, 2 and 8, show the spinner with the same loading text.
            boolean loading = state == STATE_LOAD_MORE || state == STATE_LOADING;
            progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
            if (loading) {
                textView.setText(R.string.ipc_loading);
            } else if (state == STATE_NO_MORE) {
                textView.setText(R.string.ipc_album_no_more);
            } else if (state == STATE_INVALID_NETWORK) {
                textView.setText(R.string.http_post_failed);
            } else if (state == STATE_LOAD_ERROR) {
                textView.setText(R.string.state_load_error);
            }
        }
    }
}
