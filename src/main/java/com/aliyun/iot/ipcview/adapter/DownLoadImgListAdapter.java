/*
 * Binds downloaded image and video files to RecyclerView rows. Each row shows a time parsed from
 * the file name, a Glide-loaded thumbnail, and a video marker when the file is not a jpg. setList
 * or the constructor supplies the data; setList also sets checkbox mode and resets every item's
 * selection. In checkbox mode, tapping a row's vLayout toggles that item's select flag, updates
 * two parallel selection lists and hands both to the ImgSelectListener. A tap on itemLayout
 * reports only the row position.
 */
package com.aliyun.iot.ipcview.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.iot.ilop.R;
import com.aliyun.iot.ipcview.beans.ImgDownLoadFileBean;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class DownLoadImgListAdapter extends RecyclerView.Adapter<DownLoadImgListAdapter.ViewHalder> {
    private static final String TAG = "DownLoadImgListAdapter";

    /**
     * The caller's list is kept by reference, not copied into a new list, so changes made to it
     * elsewhere appear at the next bind.
     */
    private List<ImgDownLoadFileBean> imgFileList;

    private ImgSelectListener imgSelectListener;
    private Context context;
    private boolean ifShowCheckBox = false; //是否显示多选
    /**
     * Turns a millisecond count into month-day plus time with no year, using the default locale
     * and time zone.
     */
    private SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm:ss");
    /**
     * Selected beans in tap order; videoSelectNameList receives the matching file names in the
     * same add and remove steps, so the two lists stay parallel.
     */
    private List<ImgDownLoadFileBean> videoSelectList = new ArrayList<>();
    private List<String> videoSelectNameList = new ArrayList<>();
    private String basePath;

    public DownLoadImgListAdapter(Context context, List<ImgDownLoadFileBean> infos,String basePath) {
        super();
        this.context = context;
        this.basePath=basePath;
        // A null list becomes an empty one, so getItemCount returns 0 instead of failing.
        this.imgFileList = infos == null ? new ArrayList<ImgDownLoadFileBean>() : infos;

    }

    /**
     * Clears the select flag on every bean of the current list so no row shows a check left over
     * from earlier use.
     */
    private void initMap(){
        for (ImgDownLoadFileBean videoBean : imgFileList) {
            videoBean.setSelect(false);
        }
    }
    /**
     * Replaces the data and checkbox mode and resets selection; it does not call
     * notifyDataSetChanged, so the caller must refresh the view itself.
     */
    public void setList(List<ImgDownLoadFileBean> infos, boolean ifShowCheckBox ) {
        List<ImgDownLoadFileBean> videoInfos = infos == null ? new ArrayList<ImgDownLoadFileBean>() : infos;
        this.ifShowCheckBox = ifShowCheckBox;
        this.imgFileList = videoInfos;
        // Both selection lists are emptied before the flags are cleared, so the lists and the
        // beans' flags agree afterwards.
        videoSelectList.clear();
        videoSelectNameList.clear();
        initMap();

    }

    public void setVideoSelectListener(ImgSelectListener videoSelectListener) {
        this.imgSelectListener = videoSelectListener;
        videoSelectList.clear();
    }


    @Override
    public int getItemCount() {
        return imgFileList.size();
    }

    @NonNull
    @Override
    public ViewHalder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video, parent, false);
        ViewHalder viewHalder = new ViewHalder(view);
        // Together with getItemViewType returning the position, this keeps a holder from being
        // reused for another row.
        viewHalder.setIsRecyclable(false);
        return viewHalder;
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHalder holder, final int position) {
        // The file name must be a millisecond count plus an extension, because it is parsed below;
        // a stem that is not all digits makes Long.parseLong throw NumberFormatException.
        final ImgDownLoadFileBean imgInfo = imgFileList.get(position);

        if (imgInfo.getImgFile().getName().endsWith("jpg")) {
            Log.e(TAG, "imgInfo.getImgFile().getName()=" + imgInfo.getImgFile().getName().replace(".jpg", ""));
            // For example, "123456.jpg" becomes "123456", which is parsed to 123456 ms and then
            // formatted; replace strips every ".jpg", not only the suffix.
            long milSecond=Long.parseLong(imgInfo.getImgFile().getName().replace(".jpg", ""));
            ViewHalder.getTimeTextView(holder).setText(format.format(milSecond));
            ViewHalder.getVideoFlagImg(holder).setVisibility(View.GONE);

        } else {
            // Any name not ending in jpg is treated as a video: ".mp4" is stripped, the same parse
            // applies, and the video marker is shown.
            Log.e(TAG, "imgInfo.getImgFile().getName()=" + imgInfo.getImgFile().getName().replace(".mp4", ""));
            long milSecond=Long.parseLong(imgInfo.getImgFile().getName().replace(".mp4", ""));
            ViewHalder.getTimeTextView(holder).setText(format.format(milSecond));
            ViewHalder.getVideoFlagImg(holder).setVisibility(View.VISIBLE);

        }

        if (ifShowCheckBox) {
            ViewHalder.getCheckBox(holder).setVisibility(View.VISIBLE);
        } else {
            ViewHalder.getCheckBox(holder).setVisibility(View.GONE);
        }

        // The checkbox image follows the bean's flag, so a rebind redraws the selection that the
        // click listener stored on the bean.
        if (imgInfo.isSelect()) {
            ViewHalder.getCheckBox(holder).setBackgroundResource(R.drawable.ipc_album_btn_checked);
        } else {
            ViewHalder.getCheckBox(holder).setBackgroundResource(R.drawable.ipc_album_btn_uncheck);
        }

        // The toggle listener is attached only in checkbox mode and captures this bind's position.
        if(ifShowCheckBox){
            ViewHalder.getVLayout(holder).setOnClickListener(new OnCheckBoxClickListener(position));
        }



        // The file is loaded into a raw SimpleTarget, and the result is cast to Drawable and set
        // as the background of videoImg, not as its image source.
        Glide.with(context).load(imgInfo.getImgFile()).into(new SimpleTarget() {
            @Override
            public void onResourceReady(@NonNull Object resource, @Nullable Transition transition) {
                Log.e(TAG, "VideoListAdapter onResourceReady -图片加载完成2222");
                ViewHalder.getVideoImg(holder).setBackground((Drawable) resource);

            }

        });

        // The position is stored as the view tag so the shared click handler can read it back and
        // pass it to onImgClick.
        ViewHalder.getItemLayout(holder).setTag(position);
        ViewHalder.getItemLayout(holder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = (int) v.getTag();
                if (imgSelectListener != null) {
                    imgSelectListener.onImgClick(position);
                }
            }

        });
    }



    /**
     * Looks up the row's views once; the static getters take the holder as an argument.
     */
    public static class ViewHalder extends RecyclerView.ViewHolder {
        private final ImageView videoImg;
        private final ImageView checkBox;
        private final TextView timeTextView;
        private final TextView zmText;
        private LinearLayout itemLayout;
        private FrameLayout vLayout;
        private ImageView videoFlagImg;//视频标记

        public ViewHalder(@NonNull View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.checkBox);
            timeTextView = itemView.findViewById(R.id.timeText);
            videoImg =  itemView.findViewById(R.id.videoImg);
            zmText =  itemView.findViewById(R.id.zmText);
            itemLayout =  itemView.findViewById(R.id.itemLayout);
            videoFlagImg =  itemView.findViewById(R.id.videoFlag);
            vLayout =  itemView.findViewById(R.id.vLayout);
        }

        public static ImageView getCheckBox(ViewHalder viewHalder) {
            return viewHalder.checkBox;
        }

        public static ImageView getVideoImg(ViewHalder viewHalder) {
            return viewHalder.videoImg;
        }



        public static FrameLayout getVLayout(ViewHalder viewHalder) {
            return viewHalder.vLayout;
        }

        public static LinearLayout getItemLayout(ViewHalder viewHalder) {
            return viewHalder.itemLayout;
        }

        public static TextView getTimeTextView(ViewHalder viewHalder) {
            return viewHalder.timeTextView;
        }

        public static ImageView getVideoFlagImg(ViewHalder viewHalder) {
            return viewHalder.videoFlagImg;
        }
    }

    /**
     * Returning the position gives every row its own view type, so RecyclerView never matches one
     * row's holder to another position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * Toggles one item's selection in checkbox mode, keeping its select flag, the bean list, the
     * name list and the checkbox image in step.
     */
    public class OnCheckBoxClickListener implements View.OnClickListener {
        private int pos;

        public OnCheckBoxClickListener(int position) {
            pos = position;
        }

        @Override
        public void onClick(View v) {
            // pos is fixed at bind time, so the click acts on whatever bean sits at that index
            // when the row is tapped.
            ImgDownLoadFileBean video = imgFileList.get(pos);
            //取消选中和未选中之间的切换
            if (video.isSelect()) {
                videoSelectList.remove(video);
                videoSelectNameList.remove(video.getImgFile().getName());
                video.setSelect(false);
                // v is vLayout, and findViewById searches its subtree, so the checkBox view has to
                // sit inside vLayout in item_video.
                v.findViewById(R.id.checkBox).setBackgroundResource(R.drawable.ipc_album_btn_uncheck);
            } else {
                videoSelectList.add(video);
                videoSelectNameList.add(video.getImgFile().getName());
                video.setSelect(true);
                v.findViewById(R.id.checkBox).setBackgroundResource(R.drawable.ipc_album_btn_checked);
            }

            // The adapter's live lists are passed, not copies, so the listener sees any later
            // toggles through the same references.
            if (imgSelectListener != null) {
                imgSelectListener.selectVideoList(videoSelectList, videoSelectNameList);
            }
        }
    }


    /**
     * Callback for the owner: onImgClick gets a tapped row position, and selectVideoList gets the
     * current selection after each toggle.
     */
    public interface ImgSelectListener {
        void onImgClick(int Position);
        void selectVideoList(List<ImgDownLoadFileBean> videoSelectList, List<String> videoSelectNameList);
    }

}
