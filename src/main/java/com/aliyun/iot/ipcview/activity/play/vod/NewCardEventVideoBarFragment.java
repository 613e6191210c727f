/*
 * Creates its player in onCreateView and asks for today's cloud recordings. When they arrive, it
 * keeps the latest as latestVideo, shows its start and end time, and plays it if the view is on
 * screen. The player's state drives the pause button: selected means playing, so a tap pauses, and
 * otherwise it resumes. vodPlayer exists from onCreateView until releasePlayer, and pauseVideo,
 * resumeVideo and the list response check it first. AllVideoCardActivity reuses parseVideoList.
 */
package com.aliyun.iot.ipcview.activity.play.vod;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.ilop.R;
import com.aliyun.iot.ilop.eyrizon.utils.TimeUtils;
import com.aliyun.iot.ipcview.beans.VideoInfo;
import com.aliyun.iotx.linkvisual.IPCManager;
import com.aliyun.iotx.linkvisual.media.player.LVVodPlayer;
import com.aliyun.iotx.linkvisual.media.player.bean.LVPlayerError;
import com.aliyun.iotx.linkvisual.media.player.bean.LVPlayerState;
import com.aliyun.iotx.linkvisual.media.player.listener.ILVPlayerListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Cloud tab of the playback screen: plays the camera's latest cloud recording of today. It starts
 * by itself only while its tab is shown; the screen pauses, resumes and releases it on tab changes.
 */
public class NewCardEventVideoBarFragment extends Fragment {
    public String iotId;
    /**
     * Null before onCreateView and after releasePlayer. setDataSource must only be called while it
     * is set.
     */
    public LVVodPlayer vodPlayer;
    /**
     * Today's newest clip. It is null until the list arrives, and resumeVideo does nothing while
     * it is null.
     */
    public VideoInfo latestVideo;
    private ImageButton pauseBtn;
    private TextView timeText;

    public static NewCardEventVideoBarFragment newInstance(String iotId) {
        return withIotId(new NewCardEventVideoBarFragment(), iotId);
    }

    /**
     * Stores the id in the fragment's arguments, where onCreateView reads it back. Arguments
     * survive the fragment being re-created, unlike a field. Being generic over T, it returns the
     * caller's own fragment type.
     */
    static <T extends Fragment> T withIotId(T fragment, String iotId) {
        Bundle args = new Bundle();
        args.putString("iotId", iotId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The recordFileList of a recording query (org.json, as the cloud hands it) as clips of iotId,
     * latest first.
     */
    public static List<VideoInfo> parseVideoList(String iotId, Object data) throws JSONException {
        // data must be an org.json JSONObject holding a recordFileList array. Anything else throws
        // a JSONException or a ClassCastException.
        JSONArray files = ((JSONObject) data).getJSONArray("recordFileList");
        List<VideoInfo> videoList = new ArrayList<>();
        for (int i = 0; i < files.length(); i++) {
            JSONObject file = files.getJSONObject(i);
            VideoInfo videoInfo = new VideoInfo();
            videoInfo.iotId = iotId;
            videoInfo.fileName = file.getString("fileName");
            videoInfo.streamType = file.getInt("streamType");
            videoInfo.fileSize = file.getInt("fileSize");
            videoInfo.recordType = file.getInt("recordType");
            // date2TimeStamp turns the text times into epoch seconds, kept as strings.
            videoInfo.beginTime = TimeUtils.date2TimeStamp(file.getString("beginTime"), "yyyy-MM-dd HH:mm:ss");
            videoInfo.endTime = TimeUtils.date2TimeStamp(file.getString("endTime"), "yyyy-MM-dd HH:mm:ss");
            // dayTime is the start of the clip's day. beginTime is parsed, turned into
            // milliseconds for getMidnightTimeStamp, and the result is turned back into seconds.
            videoInfo.dayTime = TimeUtils.getMidnightTimeStamp(Long.parseLong(videoInfo.beginTime) * 1000L) / 1000L;
            videoList.add(videoInfo);
        }
        // Sorts by VideoInfo's own ordering.
        Collections.sort(videoList);
        return videoList;
    }

    /** Asks for this tab's recordings between two epoch seconds. */
    public void queryVideos(int beginTime, int endTime, IoTCallback callback) {
        // The same cloud query AllVideoCardActivity makes. It uses this fragment's iotId, which is
        // only set once onCreateView has run.
        IPCManager.getInstance().getDevice(iotId).queryVideoLst(0, beginTime, endTime, 1, 0, 500, callback);
    }

    public void setDataSource(VideoInfo videoInfo) {
        // Picks the cloud file by name and plays it from its start (offset 0).
        vodPlayer.setDataSourceByCloudRecordFileName(iotId, videoInfo.fileName, 0);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_card_video, container, false);
        iotId = requireArguments().getString("iotId");
        timeText = view.findViewById(R.id.tv_video_time);
        pauseBtn = view.findViewById(R.id.btn_pause_resume);
        pauseBtn.setOnClickListener(v -> {
            if (pauseBtn.isSelected()) {
                pauseVideo();
            } else {
                resumeVideo();
            }
        });
        // The player gets the application context, so it does not keep the activity alive.
        vodPlayer = new LVVodPlayer(requireContext().getApplicationContext());
        vodPlayer.setTextureView(view.findViewById(R.id.player_texture_view));
        vodPlayer.setPlayerListener(new ILVPlayerListener() {
            @Override
            public void onPlayerStateChange(LVPlayerState state) {
                // Ready or buffering counts as playing. Any other state turns the button back to
                // its paused look.
                pauseBtn.setSelected(state == LVPlayerState.STATE_READY || state == LVPlayerState.STATE_BUFFERING);
            }

            @Override
            public void onError(LVPlayerError error) {
                // On a player error the button shows paused and the clip's times are replaced by
                // the failure text.
                pauseBtn.setSelected(false);
                timeText.setText(R.string.palyfail);
            }

            @Override
            public void onVideoSizeChanged(int width, int height) {
            }

            @Override
            public void onVideoJitterBufferEmpty() {
            }

            @Override
            public void onSeiInfoUpdate(byte[] bytes, int i, long l) {
            }

            @Override
            public void onRenderedFirstFrame(int i) {
            }
        });
        // Covers today from midnight to its last second. For example, midnight at 1,000,000 gives
        // 1,000,000 to 1,086,399, both within int range.
        long dayStart = TimeUtils.getMidnightTimeStamp(System.currentTimeMillis()) / 1000L;
        queryVideos((int) dayStart, (int) dayStart + 86399, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest request, Exception e) {
                // A failed query shows the not-connected text. latestVideo stays null, so play
                // requests do nothing.
                timeText.setText(R.string.ipc_video_not_connect);
            }

            @Override
            public void onResponse(IoTRequest request, IoTResponse response) {
                onVideoListResponse(response);
            }
        });
        return view;
    }

    private void onVideoListResponse(IoTResponse response) {
        // The view may have been destroyed and the player released before the answer came back; in
        // that case the answer is dropped.
        if (vodPlayer == null) {
            return;
        }
        List<VideoInfo> videoList;
        try {
            // A code other than 200 and a parse failure are treated alike.
            videoList = response.getCode() == 200 ? parseVideoList(iotId, response.getData()) : null;
        } catch (JSONException | RuntimeException e) {
            videoList = null;
        }
        if (videoList == null) {
            timeText.setText(R.string.ipc_video_data_err);
        } else if (videoList.isEmpty()) {
            timeText.setText(R.string.ipc_video_no_video);
        } else {
            // The list is sorted latest first, so index 0 is today's newest clip.
            latestVideo = videoList.get(0);
            timeText.setText(TimeUtils.timestamp2Date(latestVideo.beginTime, "HH:mm:ss") + " - "
                    + TimeUtils.timestamp2Date(latestVideo.endTime, "HH:mm:ss"));
            // Plays at once only when the view is on screen. A hidden tab keeps latestVideo and
            // plays it when the screen later calls resumeVideo.
            if (getView() != null && getView().isShown()) {
                resumeVideo();
            }
        }
    }

    /** Starts the latest recording, or goes on from where it was paused. */
    public void resumeVideo() {
        if (vodPlayer == null || latestVideo == null) {
            return;
        }
        LVPlayerState state = vodPlayer.getPlayerState();
        // A player in the ready or buffering state is resumed in place. Any other state loads
        // latestVideo from its start and plays it, and the button then follows through the state
        // listener.
        if (state == LVPlayerState.STATE_READY || state == LVPlayerState.STATE_BUFFERING) {
            vodPlayer.resume();
            pauseBtn.setSelected(true);
        } else {
            setDataSource(latestVideo);
            vodPlayer.audioFocus();
            vodPlayer.start();
        }
    }

    public void pauseVideo() {
        if (vodPlayer != null) {
            vodPlayer.pause();
        }
        // pauseBtn is null before onCreateView. It is checked apart from the player, so the button
        // is still reset after the player is released.
        if (pauseBtn != null) {
            pauseBtn.setSelected(false);
        }
    }

    public void releasePlayer() {
        if (vodPlayer != null) {
            // Nulled after release, so later pause and resume calls and late list answers find no
            // player and do nothing.
            vodPlayer.release();
            vodPlayer = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The player is tied to the view and goes with it. A new view creates a new player and
        // queries the list again.
        releasePlayer();
    }
}
