/*
 * Reads iotId and sType from the intent and queries the camera's cloud or card recordings once in
 * onCreate. The parsed list reaches the two-column grid adapter through setEditMode. The adapter
 * reports taps and the checked list back through its listener. The edit icon toggles edit mode,
 * and the download text starts one download per checked recording. Each download first asks the
 * cloud for the recording's URL, then runs FileDownloadManager, whose shared listener saves a
 * VideoFileDB row on success.
 */
package com.aliyun.iot.ipcview.activity.play.vod;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.ilop.R;
import com.aliyun.iot.ilop.eyrizon.BaseActivity;
import com.aliyun.iot.ilop.eyrizon.utils.TimeUtils;
import com.aliyun.iot.ipcview.activity.litepal.VideoFileDB;
import com.aliyun.iot.ipcview.adapter.VideoListAdapter2;
import com.aliyun.iot.ipcview.beans.VideoInfo;
import com.aliyun.iot.ipcview.download.DownloadManagerListener;
import com.aliyun.iot.ipcview.download.FileDownloadManager;
import com.aliyun.iotx.linkvisual.IPCManager;

import java.util.ArrayList;
import java.util.List;

/**
 * All recordings of a camera (extra iotId), in the cloud (sType "1") or on its SD card (sType
 * "0"), latest first. A cloud recording opens the cloud player; in edit mode the checked cloud
 * recordings are downloaded, and each finished download is kept as a VideoFileDB row for the
 * download list.
 */
public class AllVideoCardActivity extends BaseActivity implements View.OnClickListener {
    private String iotId;
    private boolean isCloud;
    /**
     * True while the grid is in selection mode. The edit icon toggles it, and it is reset after
     * each query and after each download batch.
     */
    private boolean editMode;
    private List<VideoInfo> videoList = new ArrayList<>();
    /**
     * Replaced by the adapter's list on each selection change, and emptied by every setEditMode
     * call.
     */
    private List<VideoInfo> videoSelectList = new ArrayList<>();
    private VideoListAdapter2 videoListAdapter;
    private ImageView rightImgView;
    private TextView downloadText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_video_card);
        iotId = getIntent().getStringExtra("iotId");
        // Any sType other than "1", including a missing one, means card recordings.
        isCloud = "1".equals(getIntent().getStringExtra("sType"));
        ((TextView) findViewById(R.id.titleText)).setText(isCloud ? R.string.ipc_video_title_cloud : R.string.card_videos_title);
        findViewById(R.id.leftImgview).setOnClickListener(this);
        rightImgView = findViewById(R.id.rightImgview);
        rightImgView.setImageResource(R.mipmap.edit_icon);
        // The edit button exists only for cloud recordings, so card recordings can be browsed here
        // but not downloaded.
        rightImgView.setVisibility(isCloud ? View.VISIBLE : View.GONE);
        rightImgView.setOnClickListener(this);
        downloadText = findViewById(R.id.downloadText);
        downloadText.setOnClickListener(this);

        RecyclerView recyclerView = findViewById(R.id.gridView);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        videoListAdapter = new VideoListAdapter2(this, videoList);
        recyclerView.setAdapter(videoListAdapter);
        videoListAdapter.setVideoSelectListener(new VideoListAdapter2.VideoSelectListener() {
            @Override
            public void onVideoClick(int pos) {
                // Taps on card recordings do nothing. A cloud recording opens the player with its
                // day and start time passed as extras.
                if (isCloud) {
                    VideoInfo videoInfo = videoList.get(pos);
                    startActivity(new Intent(AllVideoCardActivity.this, NewEventVideoPlayActivity.class).putExtra("iotId", iotId)
                            .putExtra("dayTime", videoInfo.dayTime).putExtra("beginTime", videoInfo.beginTime));
                }
            }

            @Override
            public void selectVideoList(List<VideoInfo> selectList, List<String> selectNameList) {
                // Keeps the adapter's list object as given; the name list is not used.
                videoSelectList = selectList;
            }
        });

        IoTCallback callback = new IoTCallback() {
            @Override
            public void onFailure(IoTRequest request, Exception e) {
                showToast(e.getMessage());
            }

            @Override
            public void onResponse(IoTRequest request, IoTResponse response) {
                try {
                    // Replaces the whole list. parseVideoList returns it sorted latest first.
                    videoList = NewCardEventVideoBarFragment.parseVideoList(iotId, response.getData());
                } catch (Exception e) {
                    // On a parse failure the list keeps its previous contents and the grid is not
                    // redrawn.
                    showToast(getString(R.string.ipc_video_data_err));
                    return;
                }
                if (videoList.isEmpty()) {
                    showToast(getString(R.string.ipc_video_no_video));
                }
                // Leaving edit mode is also how the new list reaches the adapter and how the grid
                // gets redrawn.
                setEditMode(false);
            }
        };
        // everything up to the end of today
        int end = (int) (TimeUtils.getMidnightTimeStamp(System.currentTimeMillis()) / 1000L) + 86399;
        // If today's midnight is epoch second 1,000,000, end is 1,086,399. Both queries below
        // reuse the same callback, so cloud and card results are parsed the same way.
        if (isCloud) {
            IPCManager.getInstance().getDevice(iotId).queryVideoLst(0, 0, end, 1, 0, 500, callback);
        } else {
            IPCManager.getInstance().getDevice(iotId).queryCardVideoLst(0, end, 0, 500, callback);
        }
    }

    private void setEditMode(boolean editMode) {
        this.editMode = editMode;
        // A fresh empty list drops any selection, whether entering or leaving edit mode.
        videoSelectList = new ArrayList<>();
        // The adapter is handed the current list on every call, because each query replaces
        // videoList instead of changing it in place.
        videoListAdapter.setList(videoList, editMode);
        videoListAdapter.notifyDataSetChanged();
        // The download button shows only in edit mode.
        downloadText.setVisibility(editMode ? View.VISIBLE : View.GONE);
    }

    private void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    /** Asks the cloud where the recording is kept, then downloads it to beginTime-endTime.mp4. */
    private void download(VideoInfo videoInfo) {
        // Sends the recording's file name to get a URL. Nothing is downloaded when the call fails
        // or its code is not 200.
        IPCManager.getInstance().getDevice(iotId).queryVideoUrl(videoInfo.fileName, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest request, Exception e) {
                showToast(getString(R.string.ipc_album_download_fail));
            }

            @Override
            public void onResponse(IoTRequest request, IoTResponse response) {
                if (response.getCode() != 200) {
                    showToast(getString(R.string.ipc_album_download_fail));
                    return;
                }
                // The response data is turned into text and parsed again with fastjson to read its
                // url field.
                String url = JSON.parseObject(String.valueOf(response.getData())).getString("url");
                // The file is named from the recording's span. For example, begin 1000 and end
                // 1060 give 1000-1060.mp4, so the same span always gives the same name.
                new FileDownloadManager(getApplicationContext(), videoInfo, url,
                        videoInfo.beginTime + "-" + videoInfo.endTime + ".mp4").setListener(downloadListener).download();
            }
        });
    }

    /**
     * One listener serves every download started here. It tells the downloads apart only by the
     * VideoInfo passed to onSuccess.
     */
    private final DownloadManagerListener downloadListener = new DownloadManagerListener() {
        @Override
        public void onSuccess(VideoInfo videoInfo, String path) {
            VideoFileDB videoFileDB = new VideoFileDB();
            videoFileDB.iotId = videoInfo.iotId;
            videoFileDB.beginTime = videoInfo.beginTime;
            videoFileDB.endTime = videoInfo.endTime;
            videoFileDB.fileName = videoInfo.fileName;
            videoFileDB.snapshotUrl = videoInfo.snapshotUrl;
            // The row copies the recording's identifying fields, so the download list can show and
            // find the file later.
            videoFileDB.save();
            // Uses the application context because the download may finish after this activity has
            // closed.
            Toast.makeText(getApplicationContext(), getString(R.string.ipc_reg_album_download_success, path), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void downLoading(int progress) {
        }

        @Override
        public void onFailed(Throwable e) {
            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onPrepare() {
            showToast(getString(R.string.downloading));
        }
    };

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.leftImgview) {
            finish();
        } else if (id == R.id.rightImgview) {
            // The icon is chosen from the old mode, before the toggle. Leaving edit mode shows
            // edit_icon again, and entering it shows icon_top_edit.
            rightImgView.setImageResource(editMode ? R.mipmap.edit_icon : R.mipmap.icon_top_edit);
            setEditMode(!editMode);
        } else if (id == R.id.downloadText) {
            // With nothing checked, only a toast appears and edit mode stays on.
            if (videoSelectList.isEmpty()) {
                showToast(getString(R.string.pleaseSelectVideo));
                return;
            }
            for (VideoInfo videoInfo : videoSelectList) {
                // The downloads are started one after another without waiting for each other.
                download(videoInfo);
            }
            rightImgView.setImageResource(R.mipmap.edit_icon);
            // Leaving edit mode clears the selection at once, while the downloads already started
            // go on.
            setEditMode(false);
        }
    }
}
