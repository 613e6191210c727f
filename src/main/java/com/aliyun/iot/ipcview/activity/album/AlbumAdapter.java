/*
 * Shows album photos as a grid of thumbnails, each with its time label, a check icon and a
 * selection mask. Cell sizes are computed once from the screen width so that three cells fill a
 * row. Counts and items are read from the shared AlbumDataManager data source. Two flags drive
 * binding: check mode shows the check icons, and check-all marks every cell as selected whatever
 * each item's own checked state is. Methods ending in WithoutRefresh only set a flag, so the
 * caller must trigger a redraw itself.
 */
package com.aliyun.iot.ipcview.activity.album;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.iot.ilop.R;
import com.aliyun.iot.ilop.eyrizon.utils.ScreenUtils;
import com.aliyun.iot.ilop.eyrizon.utils.ViewUtils;
import com.aliyun.iot.ipcview.activity.album.base.BaseRecyclerAdapter;
import com.aliyun.iot.ipcview.activity.album.data.AlbumDataManager;
import com.aliyun.iot.ipcview.beans.PicInfo;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

/**
 * 照片数据适配器
 */
public class AlbumAdapter extends BaseRecyclerAdapter<PicInfo> {

    /**
     * Glide request manager tied to the context passed to the constructor.
     */
    private RequestManager imageLoader;
    /**
     * The same list placeholder drawable is used while loading and on load error.
     */
    private RequestOptions options;
    /**
     * True while the user is picking photos to delete; only setCheckMode sets it and only
     * setNormalMode clears it.
     */
    private boolean mIsCheckMode;
    /**
     * When true, every bound cell is drawn as selected even if the item itself is unchecked.
     */
    private boolean mIsCheckAll;

    /**
     * 用于存储初始化时获取的textView高度
     */
    private int tvH;
    /**
     * view的固定宽度
     */
    private int imgW;
    /**
     * view的固定高度
     */
    private int imgH;
    /**
     * 图片之间的空隙
     */
    private int imgPadding;

    public AlbumAdapter(Context context) {
        super(context);
        imageLoader = Glide.with(context);
        options = new RequestOptions()
                .error(R.drawable.ipc_album_placeholder_list)
                .placeholder(R.drawable.ipc_album_placeholder_list);

        // 当前adapter初始化统一宽高
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Each cell gives up 4dp of its third of the screen as the gap between images. For
        // example, on a 1080px-wide screen at density 3, the padding is 12px, imgW is 360 - 12 =
        // 348 and imgH is 348 * 3 / 5 = 208, which keeps a 5:3 ratio.
        imgPadding = ScreenUtils.convertDp2Px(context, 4.0F);
        imgW = (wm.getDefaultDisplay().getWidth() / 3) - imgPadding;
        imgH = imgW * 3 / 5;
    }

    /**
     * 仅标记全选, 不刷新列表
     */
    public void checkAllWithoutRefresh() {
        // Only the flag changes; cells already on screen keep their old look until the caller
        // notifies the adapter.
        mIsCheckAll = true;
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemView(ViewGroup parent, int viewType) {
        // tvH is still 0 for the first holder, so that holder's constructor measures the label
        // itself; later holders get the stored height.
        AlbumViewHolder viewHolder = new AlbumViewHolder(inflater.inflate(R.layout.ipc_recycle_item_album, parent, false), imgW, imgH, tvH, imgPadding);
        // 第一次创建View时测量出时间文本的高度, 用于调整蒙版高度
        if (tvH == 0) {
            // An UNSPECIFIED measure gives the label's natural height before any layout pass has
            // run.
            viewHolder.timeText.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            tvH = viewHolder.timeText.getMeasuredHeight();
        }
        return viewHolder;
    }

    @Override
    public void onBindItemView(RecyclerView.ViewHolder holder, PicInfo item, int position) {
        AlbumViewHolder viewHolder = (AlbumViewHolder) holder;
        // Thumbnails load asynchronously, and the placeholder shows until the image arrives or the
        // load fails.
        imageLoader.load(item.getThumbUrl())
                .apply(options)
                .into(viewHolder.imageView);
        viewHolder.timeText.setText(item.getPictureTime());

        if (mIsCheckMode) {
            ViewUtils.setViewsVisible(viewHolder.checkIcon);
            // Check-all overrides the item's own flag, so items stay individually unchecked while
            // still appearing selected.
            if (item.isChecked() || mIsCheckAll) {
                viewHolder.checkIcon.setSelected(true);
                ViewUtils.setViewsVisible(viewHolder.maskView);
            } else {
                viewHolder.checkIcon.setSelected(false);
                // INVISIBLE rather than GONE, presumably via the helper, so the cell keeps its
                // size when the mask toggles.
                ViewUtils.setViewsInVisible(viewHolder.maskView);
            }
        } else {
            ViewUtils.setViewsInVisible(viewHolder.checkIcon, viewHolder.maskView);
        }
    }

    @Override
    public int getCount() {
        // The item count comes from the shared data source, so it changes whenever that source
        // changes, not only when this adapter is told.
        return AlbumDataManager.getInstance().getDataSource().getCount();
    }

    @Override
    public List<PicInfo> getItems() {
        return AlbumDataManager.getInstance().getDataSource().getAll();
    }

    @Override
    public PicInfo getItem(int position) {
        // getDataPosition maps an adapter position to a data index; an index outside [0, count)
        // returns null instead of throwing.
        int index = getDataPosition(position);
        if (index >= 0 && index < getCount()) {
            return AlbumDataManager.getInstance().getDataSource().get(index);
        }
        return null;
    }

    public boolean isCheckAll() {
        return mIsCheckAll;
    }

    public boolean isCheckMode() {
        return mIsCheckMode;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView rv) {
        RecyclerView.LayoutManager manager = rv.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = (GridLayoutManager) manager;
            final GridLayoutManager.SpanSizeLookup originalLookup = gridManager.getSpanSizeLookup();
            // The existing lookup is captured before being replaced, so normal cells keep any span
            // rule set earlier.
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // 头布局/尾布局占满整行
                    if (getItemViewType(position) == VIEW_TYPE_HEADER || getItemViewType(position) == VIEW_TYPE_FOOTER) {
                        // Header and footer rows take the full span count, which is 3 in the album
                        // grid, so they sit on a row of their own.
                        return gridManager.getSpanCount();
                    } else {
                        if (originalLookup != null) {
                            return originalLookup.getSpanSize(position);
                        } else {
                            // With no earlier lookup, each photo takes one span, giving three per
                            // row.
                            return 1;
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // 头布局/尾布局交给父类绑定
        int viewType = holder.getItemViewType();
        if (viewType == VIEW_TYPE_FOOTER || viewType == VIEW_TYPE_HEADER) {
            super.onBindViewHolder(holder, position);
        } else {
            // A normal cell fetches its item straight from the data source by mapped index; unlike
            // getItem, no range check is done here.
            onBindItemView(holder, AlbumDataManager.getInstance().getDataSource().get(getDataPosition(position)), position);
        }
    }

    /**
     * Setting check-all leaves check mode unchanged; it only affects how cells look while check
     * mode is on.
     */
    public void setCheckAll() {
        mIsCheckAll = true;
        notifyDataSetChanged();
    }

    public void setCheckMode() {
        mIsCheckMode = true;
        notifyDataSetChanged();
    }

    public void setNormalMode() {
        // Leaving check mode also clears check-all, so the next time check mode is entered it
        // starts with nothing selected.
        mIsCheckMode = false;
        mIsCheckAll = false;
        notifyDataSetChanged();
    }

    public void unCheckAll() {
        mIsCheckAll = false;
        notifyDataSetChanged();
    }

    public void unCheckAllWithoutRefresh() {
        mIsCheckAll = false;
    }

    /**
     * 针对对应的tiem对应的View进行初始化操作
     */
    public static class AlbumViewHolder extends RecyclerView.ViewHolder {

        public TextView timeText;
        public ImageView imageView;
        public ImageView checkIcon;
        public View maskView;

        /**
         * Sizes the image, its frame and the mask to the fixed values the adapter computed, so
         * every cell in the grid is identical.
         */
        public AlbumViewHolder(View itemView, int width, int height, int textViewHeight, int padding) {
            super(itemView);

            View contentView = itemView.findViewById(R.id.content_fl);
            timeText = itemView.findViewById(R.id.item_time);
            imageView = itemView.findViewById(R.id.item_img);
            checkIcon = itemView.findViewById(R.id.item_check);
            maskView = itemView.findViewById(R.id.mask);

            // 初始化图片的显示宽度的同时, contentView的布局宽度初始化内部控件的宽度
            ViewGroup.LayoutParams p = imageView.getLayoutParams();
            p.width = width;
            p.height = height;
            imageView.setLayoutParams(p);

            ViewGroup.LayoutParams contentViewP = contentView.getLayoutParams();
            // The frame is one padding wider than the image, so the image plus its gap fill
            // exactly a third of the screen (348 + 12 = 360 in the example above).
            contentViewP.width = width + padding;
            contentView.setLayoutParams(contentViewP);

            if (textViewHeight == 0) {
                timeText.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                textViewHeight = timeText.getMeasuredHeight();
            }
            // The mask covers both the image and the time label beneath it.
            maskView.setMinimumHeight(height + textViewHeight);
        }
    }
}
