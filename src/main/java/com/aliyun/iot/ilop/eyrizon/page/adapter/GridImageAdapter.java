/*
 * Shows a grid of image URLs, where an empty string marks the add slot: that slot is drawn with a
 * plus image and has no delete button. Tapping an image calls the listener's onItemClick. Tapping
 * delete removes that entry, calls onItemDeleteClick, and adds back an empty add slot when fewer
 * than 6 entries remain and none is empty. The list passed in is kept, not copied, so the caller
 * and the adapter change the same list.
 */
package com.aliyun.iot.ilop.eyrizon.page.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.iot.ilop.R;
import com.bumptech.glide.Glide;

import java.util.List;

public class GridImageAdapter extends RecyclerView.Adapter<GridImageAdapter.ViewHolder> {

    private List<String> mImageList;
    private Context mContext;
    private OnItemClickListener mOnItemClickListener;

    public GridImageAdapter(Context context, List<String> imageList) {
        mContext = context;
        mImageList = imageList;
    }

    @Override
    public int getItemCount() {
        return mImageList.size();
    }

    /**
     * Keeps the given list itself and redraws every row.
     */
    public void setData(List<String> dataList) {
        mImageList = dataList;
        notifyDataSetChanged();
    }

    public interface OnItemClickListener {
        void onItemClick(int position);

        void onItemDeleteClick(int position);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        String imageUrl = mImageList.get(position);
        if (!TextUtils.isEmpty(imageUrl)) {
            Glide.with(mContext).load(imageUrl).into(holder.imageView);
            // 显示删除按钮
            holder.deleteImageView.setVisibility(View.VISIBLE);
        } else {
            // 隐藏删除按钮
            holder.deleteImageView.setVisibility(View.GONE);
            Glide.with(mContext).load(R.drawable.plus).into(holder.imageView);

        }
        // Listeners are set again on every bind, replacing the ones left from the holder's
        // previous position.
        holder.imageView.setOnClickListener(v -> {
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(position);
            }
        });
        holder.deleteImageView.setOnClickListener(v -> {
            // With six images and no slot, deleting one leaves five non-empty entries, so "" is
            // appended. With [a, b, ""], deleting a leaves [b, ""], which already has a slot, so
            // nothing is added.
            mImageList.remove(position);
            mOnItemClickListener.onItemDeleteClick(position);
            // 列表未满且没有空位时，补回添加图片的占位项
            if (mImageList.size() < 6) {
                boolean shouldAddPlaceholder = true;
                for (int i = 0; i < mImageList.size(); i++) {
                    if (TextUtils.isEmpty(mImageList.get(i))) {
                        shouldAddPlaceholder = false;
                        break;
                    }
                }
                if (shouldAddPlaceholder) {
                    mImageList.add("");
                }
            }
            // A full refresh rebinds every row, so each row's listeners capture its new position
            // after the entries shift.
            notifyDataSetChanged();
        });
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_image_item, parent, false);
        return new ViewHolder(view);
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public ImageView deleteImageView; // 删除按钮

        public ViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.iv_image);
            deleteImageView = itemView.findViewById(R.id.iv_delete);
        }
    }
}
