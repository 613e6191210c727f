/*
 * Binds recorded video entries to RecyclerView rows. Each row shows a begin--end time text, a
 * rounded thumbnail loaded from snapshotUrl, and a checkbox whose visibility depends on the mode.
 * setList swaps the data, sets checkbox mode and clears every selection flag and both selection
 * lists. Tapping a row's checkbox toggles the entry, updates the parallel bean and name lists and
 * reports them to the VideoSelectListener; tapping itemLayout reports only the position.
 * CheckBoxCheckListener is a CompoundButton path that edits an adapter's bean list and flags
 * directly.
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

import com.aliyun.iot.ilop.R;
import com.aliyun.iot.ilop.eyrizon.utils.Utils;
import com.aliyun.iot.ipcview.activity.litepal.VideoFileDB;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.heytap.mcssdk.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 功 能： 视频列表适配器
 */
public class DownLoadVideoListAdapter extends RecyclerView.Adapter<DownLoadVideoListAdapter.ViewHalder> {

    private Context context;

    /**
     * The list is held by reference; setList replaces it, and a null input becomes an empty list.
     */
    private List<VideoFileDB> videoInfos;

    private boolean ifShowCheckBox = false; //是否显示多选


    private VideoSelectListener videoSelectListener;
    /**
     * Selected entries in tap order, paired with videoSelectNameList, which holds their fileName
     * values from the same add and remove steps.
     */
    private List<VideoFileDB> videoSelectList = new ArrayList<>();
    private List<String> videoSelectNameList = new ArrayList<>();

    public DownLoadVideoListAdapter(Context context, List<VideoFileDB> infos) {
        super();
        this.context = context;
        // Null becomes an empty list so getItemCount returns 0 rather than failing.
        this.videoInfos = infos == null ? new ArrayList<VideoFileDB>() : infos;

    }

    /**
     * Resets the select flag on every entry so the checkbox images drawn at bind time start
     * unchecked.
     */
    private void initMap() {
        for (VideoFileDB videoBean : videoInfos) {
            videoBean.setSelect(false);
        }
    }

    /**
     * Swaps the data, sets checkbox mode and resets all selection state; no notify call is made
     * here, so the caller refreshes the view.
     */
    public void setList(List<VideoFileDB> infos, boolean ifShowCheckBox) {
        List<VideoFileDB> videoInfos = infos == null ? new ArrayList<VideoFileDB>() : infos;
        this.ifShowCheckBox = ifShowCheckBox;
        this.videoInfos = videoInfos;
        videoSelectList.clear();
        videoSelectNameList.clear();
        initMap();

    }

    /**
     * Registers the callback and empties the selected-entry list.
     */
    public void setVideoSelectListener(VideoSelectListener videoSelectListener) {
        this.videoSelectListener = videoSelectListener;
        videoSelectList.clear();
    }

    @NonNull
    @Override
    public ViewHalder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video, parent, false);
        ViewHalder viewHalder = new ViewHalder(view);
        // Pairs with getItemViewType returning the position, so a holder built for one row is not
        // reused for another.
        viewHalder.setIsRecyclable(false);
        return viewHalder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHalder holder, int position) {
        final VideoFileDB videoBean = videoInfos.get(position);

        // beginTime and endTime are joined as stored, with "--" between them; no formatting is
        // applied.
        ViewHalder.getTimeTextView(holder).setText(videoBean.beginTime + "--" + videoBean.endTime);
        if (ifShowCheckBox) {
            ViewHalder.getCheckBox(holder).setVisibility(View.VISIBLE);
        } else {
            ViewHalder.getCheckBox(holder).setVisibility(View.GONE);
        }

        if (videoBean.isSelect()) {
            ViewHalder.getCheckBox(holder).setBackgroundResource(R.drawable.ipc_album_btn_checked);
        } else {
            ViewHalder.getCheckBox(holder).setBackgroundResource(R.drawable.ipc_album_btn_uncheck);
        }

        // The toggle listener is set in both modes, but when the checkbox is GONE it cannot be
        // tapped.
        ViewHalder.getCheckBox(holder).setOnClickListener(new OnCheckBoxClickListener(position));


        LogUtil.i("VideoListAdapter  " + videoBean.snapshotUrl);

        // DiskCacheStrategy.ALL caches both the source and the transformed image; the placeholder
        // shows during loading, and the image is center-cropped and then given 10 dp corners
        // converted to pixels by Utils.dip2px.
        Glide.with(context).load(videoBean.snapshotUrl)
                .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.equipmet_item_bg).transforms(new CenterCrop(), new RoundedCorners(Utils.dip2px(context, 10.0F))))
                .into(new SimpleTarget() {
                    @Override
                    public void onResourceReady(@NonNull Object resource, @Nullable Transition transition) {
                        LogUtil.e("VideoListAdapter onResourceReady -图片加载完成2222");
                        // The loaded resource is cast to Drawable and set as the background of
                        // videoImg.
                        ViewHalder.getVideoImg(holder).setBackground((Drawable) resource);
                    }

                });

        // The position is kept as the tag so the shared click handler can read it back and pass it
        // to onVideoClick.
        ViewHalder.getItemLayout(holder).setTag(position);
        ViewHalder.getItemLayout(holder).setOnClickListener(new View.OnClickListener() {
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
    public int getItemCount() {
        return videoInfos.size();
    }


    /**
     * Finds the row's views once; the static getters take the holder as an argument.
     */
    public static class ViewHalder extends RecyclerView.ViewHolder {
        private final ImageView videoImg;
        private final ImageView checkBox;
        private final TextView timeTextView;
        private final TextView zmText;
        private LinearLayout itemLayout;


        public ViewHalder(@NonNull View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.checkBox);
            timeTextView = itemView.findViewById(R.id.timeText);
            videoImg = itemView.findViewById(R.id.videoImg);
            zmText = itemView.findViewById(R.id.zmText);
            itemLayout = itemView.findViewById(R.id.itemLayout);
        }

        public static ImageView getCheckBox(ViewHalder viewHalder) {
            return viewHalder.checkBox;
        }

        public static ImageView getVideoImg(ViewHalder viewHalder) {
            return viewHalder.videoImg;
        }

        public static LinearLayout getItemLayout(ViewHalder viewHalder) {
            return viewHalder.itemLayout;
        }

        public static TextView getTimeTextView(ViewHalder viewHalder) {
            return viewHalder.timeTextView;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, which keeps holders from being shared between rows.
        return position;
    }

    public class OnCheckBoxClickListener implements View.OnClickListener {
        private int pos;

        public OnCheckBoxClickListener(int position) {
            pos = position;
        }

        @Override
        public void onClick(View v) {
            // pos was captured at bind time, so the tap acts on the entry now at that index.
            VideoFileDB video = videoInfos.get(pos);
            //取消选中和未选中之间的切换
            if (video.isSelect()) {
                videoSelectList.remove(video);
                videoSelectNameList.remove(video.fileName);
                video.setSelect(false);
                // v is the checkbox itself, and View.findViewById returns the view when its own id
                // matches; these mipmap icons differ from the drawables used at bind time.
                v.findViewById(R.id.checkBox).setBackgroundResource(R.mipmap.icon_checkbox_n);
            } else {
                videoSelectList.add(video);
                videoSelectNameList.add(video.fileName);
                video.setSelect(true);
                v.findViewById(R.id.checkBox).setBackgroundResource(R.mipmap.icon_checkbox_s);
            }
            // The live selection lists are passed by reference after every toggle.
            if (videoSelectListener != null) {
                videoSelectListener.selectVideoList(videoSelectList, videoSelectNameList);
            }
        }
    }


    /**
     * Owner callback: onVideoClick gets a tapped position, and selectVideoList gets both selection
     * lists after each toggle.
     */
    public interface VideoSelectListener {
        void onVideoClick(int Position);

        void selectVideoList(List<VideoFileDB> videoSelectList, List<String> videoSelectNameList);
    }

    /**
     * The adapter field must be set by the creator before use, and each CompoundButton's tag must
     * hold its VideoFileDB. Only the bean list and isSelect are changed; the name list is passed
     * on as it stands.
     */
    public class CheckBoxCheckListener implements CompoundButton.OnCheckedChangeListener {
        public DownLoadVideoListAdapter adapter;

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (adapter.videoSelectListener != null) {
                VideoFileDB video = (VideoFileDB) buttonView.getTag();
                if (isChecked) {
                    adapter.videoSelectList.add(video);
                    video.isSelect = true;
                } else {
                    adapter.videoSelectList.remove(video);
                    video.isSelect = false;
                }
                adapter.videoSelectListener.selectVideoList(adapter.videoSelectList, adapter.videoSelectNameList);
            }
        }
    }

    /**
     * Click listener that also declares a callback taking the two selection lists.
     */
    public interface VideoClickListener extends View.OnClickListener {
        @Override
        void onClick(View v);

        void onVideoClick(List<VideoFileDB> videoSelectList, List<String> videoSelectNameList);
    }


}
