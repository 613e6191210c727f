/*
 * Shows recorded video clips, each with its time range, a rounded snapshot and an optional
 * selection checkbox. Selection is tracked three ways: each VideoInfo's select flag and two
 * parallel lists of the selected clips and their file names. A checkbox click updates all three
 * and reports both lists to the VideoSelectListener, while a row tap reports only its position.
 * setList replaces the data and resets every selection. Each position gets its own view type and
 * holders are never recycled.
 */
package com.aliyun.iot.ipcview.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.sdk.android.tbrest.utils.LogUtil;
import com.aliyun.iot.ilop.R;
import com.aliyun.iot.ilop.eyrizon.utils.Utils;
import com.aliyun.iot.ipcview.beans.VideoInfo;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.ArrayList;
import java.util.List;

public class VideoListAdapter2 extends RecyclerView.Adapter<VideoListAdapter2.ViewHalder> {
    private Context context;
    private List<VideoInfo> videoInfos;
    /**
     * Controls checkbox visibility for every row; it changes only through setList.
     */
    private boolean ifShowCheckBox = false;
    private List<VideoInfo> videoSelectList = new ArrayList<>(); //选择的列表
    /**
     * Kept in step with videoSelectList by the checkbox click: the same clicks add or remove the
     * clip's file name here.
     */
    private List<String> videoSelectNameList = new ArrayList<>(); //选择的列表
    /**
     * May be null, in which case row taps and selection changes are not reported.
     */
    private VideoSelectListener videoSelectListener;

    public VideoListAdapter2(Context context, List<VideoInfo> videoInfos) {
        this.context = context;
        // A null list becomes an empty one, so getItemCount never dereferences null; unlike
        // setList, the given items' select flags are left as they are.
        if (videoInfos == null){
            this.videoInfos = new ArrayList<>();
        }else {
            this.videoInfos = videoInfos;
        }
    }


    /**
     * Clears the select flag on every item of the current list, so the flags agree with the
     * selection lists emptied just before.
     */
    private void initMap() {
        for (VideoInfo info : videoInfos){
            info.setSelect(false);
        }
    }


    @Override
    public int getItemCount() {
        return videoInfos.size();
    }


    public void setList(List<VideoInfo> videoInfos, boolean ifShowCheckBox) {
        if (videoInfos == null){
         videoInfos = new ArrayList<>();
        }
        // This method does not notify the adapter, so callers must refresh the view themselves.
        this.ifShowCheckBox = ifShowCheckBox;
        this.videoInfos = videoInfos;
        videoSelectList.clear();
        videoSelectNameList.clear();
        initMap();
    }

    /**
     * 选择回调
     */
    public void setVideoSelectListener(VideoSelectListener videoSelectListener) {
        this.videoSelectListener = videoSelectListener;
        // Only the clip list is emptied here; the name list and the items' select flags keep their
        // state.
        videoSelectList.clear();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHalder holder, int position) {
        VideoInfo info = videoInfos.get(position);
        holder.timeTextView.setText(info.beginTime + "--" + info.endTime);
        if (ifShowCheckBox) {
            holder.checkBox.setVisibility(View.VISIBLE);
        } else {
            holder.checkBox.setVisibility(View.GONE);
        }
        // The checkbox image follows the item's select flag, so a selection survives rebinding.
        if (info.isSelect()) {
            holder.checkBox.setBackgroundResource(R.mipmap.icon_checkbox_s);
        } else {
            holder.checkBox.setBackgroundResource(R.mipmap.icon_checkbox_n);
        }
        // The zmText view is always cleared and hidden.
        holder.zmText.setText("");
        holder.zmText.setVisibility(View.GONE);

        // The click listener captures the bind position and reads the item at that index when
        // clicked.
        holder.checkBox.setOnClickListener(new OnCheckBoxClickListener(position));

        LogUtil.i("VideoListAdapter  "+info.snapshotUrl);

        // Loads the snapshot with full disk caching, a centre crop and 10dp rounded corners, then
        // sets the result as the image view's background rather than its image source.
        Glide
                .with(context)
                .load(info.snapshotUrl)
                .apply(new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.equipmet_item_bg)
                        .transforms(new CenterCrop(),new RoundedCorners( Utils.dip2px(context,10)))
                ).into(new SimpleTarget() {
            @Override
            public void onResourceReady(@NonNull Object resource, @Nullable Transition transition) {
                LogUtil.e("VideoListAdapter onResourceReady -图片加载完成2222");
                holder.videoImg.setBackground((Drawable) resource);
            }
        });


        // The position is stored as the tag and read back in the click handler.
        holder.itemLayout.setTag(position);
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = (int) v.getTag();

                if (videoSelectListener != null) {
                    videoSelectListener.onVideoClick(position);
                }
            }
        });
    }


    @Override
    @NonNull
    public ViewHalder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video, parent, false);
        ViewHalder mViewHalder = new ViewHalder(view);
        // Combined with getItemViewType returning the position, this keeps every row's view tied
        // to that one position.
        mViewHalder.setIsRecyclable(false);
        return mViewHalder;
    }

    @Override
    public int getItemViewType(int position) {
        // Row 5 gets view type 5, so no two rows share a view type.
        return position;
    }

    public class ViewHalder extends RecyclerView.ViewHolder {
        private final ImageView checkBox;
        private final TextView timeTextView;
        private final ImageView videoImg;
        private final TextView zmText;
        private LinearLayout itemLayout;


        public ViewHalder(@NonNull View itemView) {
            super(itemView);
            checkBox = (ImageView) itemView.findViewById(R.id.checkBox);
            timeTextView = (TextView) itemView.findViewById(R.id.timeText);
            videoImg = (ImageView) itemView.findViewById(R.id.videoImg);
            zmText = (TextView) itemView.findViewById(R.id.zmText);
            itemLayout = (LinearLayout) itemView.findViewById(R.id.itemLayout);
        }
    }


    public class OnCheckBoxClickListener implements View.OnClickListener {
        private int pos;

        public OnCheckBoxClickListener(int pos) {
            this.pos = pos;
        }

        @Override
        public void onClick(View v) {
            // Toggles the clip: a selected one is removed from both lists and an unselected one is
            // appended to both; the clicked view's image is swapped directly without rebinding.
            VideoInfo videoInfo = videoInfos.get(pos);

            if (videoInfo.isSelect()) {
                videoSelectList.remove(videoInfo);
                videoSelectNameList.remove(videoInfo.fileName);
                videoInfo.setSelect(false);
                v.setBackgroundResource(R.mipmap.icon_checkbox_n);
            } else {
                videoSelectList.add(videoInfo);
                videoSelectNameList.add(videoInfo.fileName);
                videoInfo.setSelect(true);
                v.setBackgroundResource(R.mipmap.icon_checkbox_s);
            }
            if (videoSelectListener != null) {
                // Passes the adapter's own lists, so the listener sees later changes to them.
                videoSelectListener.selectVideoList(videoSelectList,videoSelectNameList);
            }
        }
    }


    /**
     * 选择全部或者取消选择的listener
     */
    public class CheckBoxCheckListener implements CompoundButton.OnCheckedChangeListener {
        /**
         * Must be assigned before the listener fires, because onCheckedChanged dereferences it.
         */
        public VideoListAdapter2 adapter;

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (adapter.videoSelectListener != null) {
                // The button's tag must hold the VideoInfo it stands for.
                VideoInfo videoInfo = (VideoInfo) buttonView.getTag();
                // On check only the clip list gains the entry; the name list changes only on
                // uncheck.
                if (isChecked) {
                    adapter.videoSelectList.add(videoInfo);
                    videoInfo.isSelect = true;
                } else {
                    adapter.videoSelectList.remove(videoInfo);
                    adapter.videoSelectNameList.remove(videoInfo.fileName);
                    videoInfo.isSelect = false;
                }
                adapter.videoSelectListener.selectVideoList(adapter.videoSelectList,adapter.videoSelectNameList);
            }
        }
    }

    /**
     * onVideoClick receives a tapped row's position; selectVideoList receives the current selected
     * clips and file names after each selection change.
     */
    public interface VideoSelectListener {
        public void onVideoClick(int pos);

        public void selectVideoList(List<VideoInfo> selectList,List<String> selectNameList);
    }


    public interface VideoClickListener extends View.OnClickListener {
        public void onVideoClick(List<VideoInfo> selectList,List<String> selectNameList);
    }

}
