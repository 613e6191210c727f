/*
 * Plays back one device's recorded camera video for a chosen day, with a player surface, a
 * millisecond seek bar, a 24-hour time ruler showing the day's clips, and a calendar for picking
 * another day. Subclasses fetch clip lists and streams through the abstract query and play
 * methods, and public methods such as addVideoList, updateTimeRulerView and
 * onVideoListQuerySuccess take the results in. Ruler and cover selections go through
 * queryAndPlayVideo, which either seeks in the loaded clip or asks for another file or time range.
 * A 250 ms beat on a one-thread scheduler copies the player position onto the bar and ruler, and
 * the player listener starts and stops that beat as the state changes. onCreate needs an iotId
 * extra and runs initView before initData, because initData uses the views and player that
 * initView creates.
 */
package com.aliyun.iot.ipcview.activity.play.vod;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.aliyun.iot.aep.sdk.log.ALog;
import com.aliyun.iot.ilop.R;
import com.aliyun.iot.ilop.eyrizon.utils.ScreenUtils;
import com.aliyun.iot.ilop.eyrizon.utils.TimeUtils;
import com.aliyun.iot.ilop.eyrizon.utils.media.AsyncMediaCallback;
import com.aliyun.iot.ilop.eyrizon.utils.media.AsyncMediaHandler;
import com.aliyun.iot.ipcview.activity.album.shrinkview.SimpleRotatePhotoActivity;
import com.aliyun.iot.ipcview.beans.VideoInfo;
import com.aliyun.iot.ipcview.player.VodPlayerWrapper;
import com.aliyun.iot.ipcview.widget.ShotAnimImageView;
import com.aliyun.iot.ipcview.widget.TimeRulerView;
import com.aliyun.iot.ipcview.widget.UniversalHeader;
import com.aliyun.iot.ipcview.widget.calendar.CalendarDialog;
import com.aliyun.iotx.linkvisual.media.player.LVVodPlayer;
import com.aliyun.iotx.linkvisual.media.player.bean.LVPlayerError;
import com.aliyun.iotx.linkvisual.media.player.bean.LVPlayerState;
import com.aliyun.iotx.linkvisual.media.player.listener.ILVPlayerListener;
import com.aliyun.iotx.linkvisual.media.player.listener.ILVVodPlayerCompletionListener;
import com.aliyun.iotx.linkvisual.media.video.views.ZoomableTextureView;
import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.CalendarView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * 视频回放
 */
public abstract class BaseVodPlayActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * null and "" both mean nothing is playing, and neither equals a real file name.
     */
    private String nowPlayFileName = "";
    /**
     * Log tag taken from the runtime class, so each subclass logs under its own simple name.
     */
    public final String tag = getClass().getSimpleName();
    /**
     * Request code checked in onRequestPermissionsResult; results for any other code are ignored
     * there.
     */
    private final int REQUEST_CODE_WRITE_EXTERNAL = 0x1112;
    //刷新时间标尺
    private final Runnable actionRefreshRulerRender = this::refreshRulerRender;
    /**
     * Device id from the "iotId" intent extra; onCreate closes the screen when it is null or
     * empty.
     */
    public String iotId;
    /**
     * Created in initPlayer; seekPlayToPosition and pausePlayback call it without a null check, so
     * they need it set.
     */
    public LVVodPlayer vodPlayer;
    /**
     * Built on first use in initAsyncMediaHandler around vodPlayer, so vodPlayer must exist before
     * that call.
     */
    public VodPlayerWrapper vodPlayerWrapper;
    //视频列表
    private List<VideoInfo> videoList = new CopyOnWriteArrayList<>();
    //当前选中查询日期的0点 以秒为单位
    public long dayStartSeconds;
    /**
     * Written by the beat from the player; onTimeBeatAsync stops the beat while it is 0 or
     * negative.
     */
    public long durationMs;
    /**
     * Last position the beat read, in ms; once it reaches durationMs, playback is ended.
     */
    public long currentPositionMs;
    //当前是否点击progress拖动中
    private boolean isTouchSeekBar;
    public TimeRulerView timeRulerView;
    private UniversalHeader universalHeader;
    private ViewStub newSeekVs, replayVs;
    private TextView newSeekTimeTv;
    public TextView currentDurationTv, totalDurationTv, dateTv;
    public SeekBar seekBar;
    private ImageButton pauseBtn;
    /**
     * Created on demand by getCalendarClickableDates, merged by addClickableDates and passed to
     * the calendar dialog.
     */
    public Map<String, Calendar> clickableDates;
    /**
     * Keys are year * 100 + month for months already passed to queryVideosForMonth, so each month
     * is queried at most once while the screen lives.
     */
    public SparseBooleanArray queriedMonths;
    /**
     * Ruler second where the current clip starts, and the clip length in seconds; set in
     * queryAndPlayVideoByFileName and used to map player progress onto the ruler.
     */
    private int curTimeSpanTodayStart, curTimeSpanSpan;
    /**
     * Begin time of the current clip in epoch milliseconds, used in the logs.
     */
    private long curTimeSpanStart;
    private Date curSelectedDate, curShownDate;
    private Date dateTimeLine;
    /**
     * Holds a single thread, so beat ticks never overlap; it is shut down in onDestroy.
     */
    public ScheduledExecutorService scheduler;
    /**
     * Non-null exactly while a beat is scheduled; startTimeBeat and stopTimeBeat use it as their
     * guard.
     */
    public ScheduledFuture<?> timeBeatFuture;
    private Button stateInfoBtn;
    public RelativeLayout videoPanel;
    private ZoomableTextureView playerTextureView;
    private Animation alphaAnimation;
    private ImageButton recordBtn, captureBtn, fullscreenBtn;
    /**
     * Set by a drag to 0 or by replay. While it is true, the beat holds the bar at 0 and the ruler
     * at the clip start, until the player reports second 1 or 2.
     */
    private boolean isSeekToZero;
    /**
     * Read on the first change to landscape and reused as the panel height after that.
     */
    private int screenHeight;
    private ProgressBar mVideoBufferingProgressBar;
    private Handler mHandler;
    private AsyncMediaHandler asyncMediaHandler;
    /**
     * Set only once their stubs inflate, and null before that.
     */
    private View newSeekV, replayV;
    /**
     * Built by updateTimeRulerView and handed to the ruler on the main thread by
     * refreshRulerRender.
     */
    private List<TimeRulerView.TimePart> timeParts = new LinkedList<>();
    private AsyncMediaCallback asyncMediaCallback;
    /**
     * Pivot for the snapshot animation, computed once by setupShotAnimPivot; 0 means not computed
     * yet.
     */
    public int shotAnimPivotY;
    private ShotAnimImageView shotAnimIv;
    private int videoPanelHeight;
    /**
     * Clip that the replay view plays again; set when a requested clip reaches STATE_READY.
     */
    public String replayFileName = "";
    /**
     * Clip requested but not ready yet; STATE_READY moves it into nowPlayFileName and clears it.
     */
    private String nowQueryFileName = "";
    /**
     * Kept as one instance so removeCallbacks can cancel a queued hide.
     */
    private final Runnable hideSystemUIAction = this::hideSystemUI;
    private double seekToVal;

    /**
     * Copy of the last state from the player listener, assigned at the end of onPlayerStateChange
     * and read by the beat and onCompletion.
     */
    public LVPlayerState playerState = LVPlayerState.STATE_IDLE;

    /**
     * Used for the 16:9 portrait height and for the full screen height in landscape.
     */
    private void changeVideoPanelHeight(int height) {
        ViewGroup.LayoutParams layoutParams = videoPanel.getLayoutParams();
        layoutParams.height = height;
        videoPanel.setLayoutParams(layoutParams);
    }

    /**
     * The change is posted to the UI thread, so player and beat threads can call this; the second
     * check drops the update if the activity finished while it was queued.
     */
    private void dismissBuffering() {
        if (isActivityFinished()) {
            return;
        }

        runOnUiThread(() -> {
            if (isActivityFinished()) {
                return;
            }
            mVideoBufferingProgressBar.setVisibility(View.GONE);
        });
    }

    /**
     * Moves the ruler to the clip end and the bar to its max after playback ends. Example: clip
     * start 3600 with span 600 puts the ruler at 4200; with span 0 the ruler stays where it is.
     */
    private void forceJumpToSpanEnd() {
        Log.w(tag, "forceJumpToSpanEnd,curTimeSpanSpan:" + curTimeSpanSpan + " \tseekBar:"
                + (seekBar == null ? "null" : seekBar.getMax()));
        if (curTimeSpanSpan > 0 && timeRulerView != null) {
            timeRulerView.setCurrentTime(curTimeSpanTodayStart + curTimeSpanSpan);
        }
        if (seekBar != null) {
            seekBar.setProgress(seekBar.getMax());
        }
    }

    /**
     * Binary search for the clip whose [begin, end) range, taken relative to its dayTime, holds
     * the given second. A later time moves the search to lower indices, so it needs videoList
     * ordered with later clips first. It returns null when no clip covers the second or the list
     * is empty.
     */
    private VideoInfo getFileName(int secondsFromToday) {
        int left = 0;
        int right = videoList.size() - 1;
        while (left <= right) {
            int mid = left + (right - left) / 2;
            VideoInfo videoInfo = videoList.get(mid);
            int beginTime = (int) (Long.parseLong(videoInfo.beginTime) - videoInfo.dayTime);
            int endTime = (int) (Long.parseLong(videoInfo.endTime) - videoInfo.dayTime);
            if (beginTime <= secondsFromToday && secondsFromToday < endTime) {
                return videoInfo;
            } else if (secondsFromToday > beginTime) {
                right = mid - 1;
            } else {
                left = mid + 1;
            }
        }
        return null;
    }

    /**
     * End second, relative to its day, of the clip at index 0; with the later-first order that
     * getFileName relies on, this is the end of the latest clip. An empty list gives 0.
     */
    private int getLastVideoEndTimeForVodByTime() {
        if (videoList == null || videoList.size() == 0) {
            return 0;
        }
        VideoInfo videoInfo = videoList.get(0);
        int endTime = (int) (Long.parseLong(videoInfo.endTime) - videoInfo.dayTime);
        return endTime;
    }

    private boolean hasWritePermission() {
        return ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    private void hideCoverStateView() {
        stateInfoBtn.setVisibility(View.GONE);
    }

    /**
     * Used in landscape so the video panel can fill the screen.
     */
    private void hideOtherView() {
        universalHeader.setVisibility(View.GONE);
        dateTv.setVisibility(View.GONE);
        timeRulerView.setVisibility(View.GONE);
    }

    private void hideReplay() {
        replayVs.setVisibility(View.GONE);
    }

    private void hideSmallSeek() {
        newSeekVs.setVisibility(View.GONE);
    }

    /**
     * Runs from delayed posts, so it checks first that the activity is still alive.
     */
    private void hideSystemUI() {
        if (isActivityFinished()) {
            return;
        }
        ScreenUtils.hideSystemUI(getWindow());
    }

    /**
     * The callback is created once and reused. The handler is rebuilt on every call around
     * vodPlayerWrapper, which is created only when it is null.
     */
    private void initAsyncMediaHandler() {
        if (null == asyncMediaCallback) {
            asyncMediaCallback = new AsyncMediaCallback() {

                @Override
                public void onSnapshotComplete(int token, int status, Bitmap bitmap, String fileName) {
                    if (isActivityFinished()) {
                        return;
                    }
                    // Only statuses 1, 2 and 3 give feedback, and any other status is ignored;
                    // only status 3 starts the thumbnail animation with the returned bitmap and
                    // file name.
                    if (1 == status) {
                        //截图失败
                        showToast(R.string.ipc_main_hint_capture_fail);
                    } else if (2 == status) {
                        showToast(R.string.ipc_main_hint_capture_save_fail);
                    } else if (3 == status) {
                        showToast(R.string.ipc_main_hint_pic_video_success);
                        setupShotAnimPivot(shotAnimIv);
                        shotAnimIv.startShotAnim(bitmap, fileName);
                    }
                }

                @Override
                public void onStartRecordComplete(int token, int status) {
                    if (isActivityFinished()) {
                        return;
                    }
                    // Status 4 starts the blinking loop on the record button, 5 and 8 show failure
                    // toasts, and other values do nothing.
                    if (5 == status) {
                        //录制失败
                        showToast(R.string.ipc_main_hint_record_fail);
                    } else if (8 == status) {
                        showToast(R.string.ipc_main_hint_record_save_fail);
                    } else if (4 == status) {
                        //开始录制
                        recordBtn.startAnimation(alphaAnimation);
                    }
                }

                @Override
                public void onStopRecordComplete(int token, int status, Bitmap bitmap, String fileName, Bundle bundle) {
                    if (isActivityFinished()) {
                        return;
                    }
                    // The blink is cleared for every stop result, before the status is checked.
                    recordBtn.clearAnimation();
                    //是否需要提示用户操作结果
                    boolean showInfo = (null != bundle) && bundle.getBoolean("showInfo");
                    // Toasts and the animation appear only when the stop request carried showInfo
                    // true, as the record button and STATE_ENDED send it; onStop sends false so
                    // the stop is silent.
                    if (7 == status) {
                        //录制保存失败
                        if (showInfo && !isActivityFinished()) {
                            showToast(R.string.ipc_main_hint_record_save_fail);
                        }
                    } else if (6 == status) {
                        //录制保存成功
                        if (showInfo && !isActivityFinished()) {
                            showToast(R.string.ipc_main_hint_pic_video_success);
                            setupShotAnimPivot(shotAnimIv);
                            shotAnimIv.startShotAnim(bitmap, fileName);
                        }
                    } else if (9 == status) {
                        if (showInfo && !isActivityFinished()) {
                            showToast(R.string.ipc_main_hint_pic_video_success);
                        }
                    }
                }
            };
        }

        if (vodPlayerWrapper == null) {
            vodPlayerWrapper = new VodPlayerWrapper(vodPlayer);
        }
        asyncMediaHandler = new AsyncMediaHandler(vodPlayerWrapper, asyncMediaCallback);
    }

    /**
     * The button's selected state follows the orientation that toggleScreenOrientation returns. A
     * running snapshot animation is cancelled when the orientation toggles.
     */
    private void initBtnFullScreen(Context context) {
        fullscreenBtn = (ImageButton) findView(R.id.btn_fullscreen);
        fullscreenBtn.setOnClickListener(view -> {
            int i = ScreenUtils.toggleScreenOrientation(context);
            if (i == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                fullscreenBtn.setSelected(false);
            } else if (i == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                fullscreenBtn.setSelected(true);
            }
            if (shotAnimIv != null) {
                shotAnimIv.cancelShotAnim();
            }
        });
    }

    /**
     * Shows today's date until initData or a calendar pick replaces it.
     */
    private void initCalendar() {
        dateTv = findView(R.id.tv_date);
        dateTv.setText(TimeUtils.getFormatDay(new Date()));
        dateTv.setOnClickListener(view -> onDateClick(view));
    }

    private void initControlsView() {
        pauseBtn = (ImageButton) findView(R.id.btn_pause_resume);
        recordBtn = (ImageButton) findView(R.id.btn_record);
        captureBtn = (ImageButton) findView(R.id.btn_snapshot);
        initBtnFullScreen(this);

        pauseBtn.setOnClickListener(this);
        recordBtn.setOnClickListener(this);
        captureBtn.setOnClickListener(this);
    }

    /**
     * Tapping the snapshot thumbnail opens MP4 files in a system video app and anything else in
     * the photo viewer.
     */
    private void initCoverStateView() {
        stateInfoBtn = findView(R.id.btn_state_info);
        stateInfoBtn.setOnClickListener(this);
        mVideoBufferingProgressBar = findView(R.id.pb_video_buffering);
        shotAnimIv = findView(R.id.iv_shot_anim);
        shotAnimIv.setOnViewClickListener((filePath, isMp4Video) -> {
            if (isActivityFinished()) {
                return;
            }
            if (isMp4Video) {
                ScreenUtils.openVideoWithSystemApp(this, filePath);
            } else {
                SimpleRotatePhotoActivity.show(this, filePath);
            }
        });
    }

    /**
     * In landscape the back arrow returns to portrait through the fullscreen button instead of
     * leaving the screen.
     */
    private void initHeader() {
        universalHeader = findView(R.id.header);
        universalHeader.setLeftListener(() -> {
            if (isOrientationLandscape()) {
                fullscreenBtn.performClick();
            } else {
                onBackPressed();
            }
        });
    }

    /**
     * Bar units are milliseconds, because STATE_READY and the beat set its max to the player
     * duration in ms.
     */
    private void initSeekBar() {
        seekBar = findView(R.id.sb_player);
        currentDurationTv = findView(R.id.tv_duration_cur);
        totalDurationTv = findView(R.id.tv_duration_all);

        replayVs = findView(R.id.vs_replay);

        newSeekVs = findView(R.id.vs_new_seek);
        // The preview text view is found only after the stub inflates; until then updateSmallSeek
        // does nothing.
        newSeekVs.setOnInflateListener((viewStub, inflated) -> {
            newSeekV = inflated;
            newSeekTimeTv = (TextView) inflated.findViewById(R.id.tv_new_time);
        });

        //拖动进度条
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Converts ms to whole seconds before formatting. Example: progress 125000 formats
                // 125 seconds.
                String s = TimeUtils.formatTimesAuto(progress / 1000);
                currentDurationTv.setText(s);
                if (isTouchSeekBar) {
                    updateSmallSeek(s);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isTouchSeekBar = true;
                showSmallSeek();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                isTouchSeekBar = false;
                hideSmallSeek();
                stopTimeBeat();
                // The seek is sent only while the player is buffering or ready; otherwise the
                // release just stops the beat. Releasing at 0 sets isSeekToZero so the next ticks
                // hold the bar at 0.
                if (isPlayerStateBufferingOrReady()) {
                    int progress = seekBar.getProgress();
                    seekPlayToPosition(progress);
                    isSeekToZero = progress == 0;
                    startTimeBeat();
                }
            }
        });
    }

    private void initTimeRulerView() {
        timeRulerView = findView(R.id.time_rule_view);
        timeRulerView.setOnTimeChangedListener(new TimeRulerView.OnTimeChangedListener() {

            // While the ruler is dragged, its time shows in the small preview; releasing it stops
            // the beat and sends the time to queryAndPlayVideo.
            @Override
            public void onTimeChanged(int time) {
                showSmallSeek();
                updateSmallSeek(TimeRulerView.formatTimeHHmmss(time));
            }

            @Override
            public void onTimeSelected(int time) {
                ALog.w(tag, "onTimeSelected:" + time);
                hideSmallSeek();
                stopTimeBeat();
                if (!isActivityFinished()) {
                    queryAndPlayVideo(time);
                }
            }
        });
    }

    /**
     * The pause button's selected state is the screen's record of playing: selected means playing.
     */
    private boolean isPlayerPlaying() {
        return pauseBtn != null && pauseBtn.isSelected();
    }

    private boolean isPlayerStateBufferingOrReady() {
        if (vodPlayer == null) {
            return false;
        }
        LVPlayerState playerState = vodPlayer.getPlayerState();
        return LVPlayerState.STATE_BUFFERING == playerState
                || LVPlayerState.STATE_READY == playerState;
    }

    private boolean isPlayerStateReady() {
        return vodPlayer != null && vodPlayer.getPlayerState() == LVPlayerState.STATE_READY;
    }

    private boolean isRecordingMp4() {
        return asyncMediaHandler != null && asyncMediaHandler.isRecording();
    }

    private boolean isReplayViewShown() {
        return replayV != null && replayV.getVisibility() == View.VISIBLE;
    }

    /**
     * True when any clip begins or ends after selectTime, so false only when selectTime is at or
     * past the end of every clip. Example: with clips ending at 3600 and 7200, 8000 gives false
     * and 5000 gives true.
     */
    private boolean isSelectTimeValidForQueryVodUrl(int selectTime) {
        int size = videoList.size();
        for (int i = 0; i < size; i++) {
            VideoInfo videoInfo = videoList.get(i);
            int beginTime = (int) (Long.parseLong(videoInfo.beginTime) - videoInfo.dayTime);
            int endTime = (int) (Long.parseLong(videoInfo.endTime) - videoInfo.dayTime);
            if (beginTime > selectTime || endTime > selectTime) {
                return true;
            }
        }
        return false;
    }

    /**
     * isShown also needs every ancestor to be visible, so a hidden panel counts as not loading.
     */
    private boolean isUILoading() {
        return mVideoBufferingProgressBar != null && mVideoBufferingProgressBar.isShown();
    }

    /**
     * Offers the app's system settings page, opened in a new task, after the write permission was
     * refused with no further prompt.
     */
    private void jumpToPermissionActivity() {
        new AlertDialog.Builder(this)
                .setMessage(R.string.ipc_video_permission_info_about_write_sd)
                .setPositiveButton(R.string.ipc_video_permission_set,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.setData(Uri.fromParts("package", getPackageName(), null));
                                startActivity(intent);
                            }
                        })
                .show();
    }

    /**
     * Opens the calendar at the current day, with the known recording dates clickable.
     */
    private void onDateClick(View view) {
        new CalendarDialog.Builder()
                .setSelectMillisecond(dayStartSeconds * 1000L)
                .setClickableDates(getCalendarClickableDates())
                .setOnMonthChangeListener((calendarView, year, month) -> {
                    if (queriedMonths == null) {
                        queriedMonths = new SparseBooleanArray(CalendarDialog.MONTH_NUM);
                    }
                    // One key per year and month pair; month 7 of year Y gives Y * 100 + 7.
                    int ym = year * 100 + month;

                    if (queriedMonths.get(ym)) { //已查询过
                        return;
                    }
                    queriedMonths.put(ym, true);
                    queryVideosForMonth(calendarView, year, month);
                })
                .setListener(new CalendarDialog.CalendarDialogOnClickListener() {

                    @Override
                    public void onOkClick(long time) {
                        Log.w(tag, "CalendarDialog select: " + time);
                        // The dialog gives epoch ms, and dividing by 1000 gives the seconds base
                        // that ruler offsets are added to.
                        dayStartSeconds = (int) (time / 1000);
                        String format = TimeUtils.getFormatDayWithTime(time, "yyyy年MM月dd日");
                        dateTv.setText(format);
                        // The earlier day's clip stops, and the list and the ruler hold only the picked day's clips.
                        stopVideoAndTimeBeat();
                        videoList.clear();
                        timeParts.clear();
                        // Handing over the emptied list clears the ruler at once, before the new
                        // day's query returns.
                        timeRulerView.setTimePartList(timeParts);
                        queryVideoListForDay(dayStartSeconds);
                    }
                })
                .show(getSupportFragmentManager(), "CalendarDialog");
    }

    /**
     * Runs on the scheduler thread every 250 ms while the beat is on. It reads the duration and
     * position from the player, keeps the bar max in step, moves the ruler and the bar, and ends
     * playback once the position reaches the duration.
     */
    private void onTimeBeatAsync() {
        durationMs = vodPlayer.getDurationMs();
        // A duration of 0 or less stops the beat here, before any division by it below; the next
        // STATE_READY starts it again.
        if (durationMs <= 0) {
            stopTimeBeat();
            return;
        }
        if (seekBar != null && seekBar.getMax() != (int) durationMs) {
            seekBar.setMax((int) durationMs);
        }

        currentPositionMs = vodPlayer.getCurrentPositionMs();
        int currentSecond = (int) (currentPositionMs / 1000);
        // The flag set by a seek to 0 is dropped once the player reports second 1 or 2, so normal
        // progress updates resume.
        if (0 != currentSecond && currentSecond < 3) {
            if (isSeekToZero) {
                isSeekToZero = false;
            }
        }

        if (isTimeQueryMode()) {
            if (playerState == LVPlayerState.STATE_READY) {
                Log.w(tag, "setCurrentTime : " + currentSecond + "  state:" + playerState);

                if (timeRulerView != null) {
                    // Rounds to the nearest second: 12600 ms sets 13 and 12400 ms sets 12. In this
                    // mode the player position is taken directly as the second of the day.
                    if ((currentPositionMs % 1000) > 500) {
                        timeRulerView.setCurrentTime(currentSecond + 1);
                    } else {
                        timeRulerView.setCurrentTime(currentSecond);
                    }
                }
            }
        } else if (playerState == LVPlayerState.STATE_READY || playerState == LVPlayerState.STATE_ENDED) {
            int showTime;
            // The file position is scaled onto the clip's real span. Example: span 600 s, duration
            // 300000 ms and position 150000 ms give 300, so the ruler shows start + 300, capped at
            // start + 600, or just start while isSeekToZero is set. With span 0 the position
            // seconds are added directly.
            if (curTimeSpanSpan != 0) {
                currentSecond = (int) (curTimeSpanSpan * (currentPositionMs * 1.0 / durationMs));
                showTime = curTimeSpanTodayStart + (isSeekToZero ? 0 : Math.min(currentSecond, curTimeSpanSpan));
            } else {
                showTime = (int) (curTimeSpanTodayStart + currentPositionMs / 1000);
            }
            Log.w(tag, "setCurrentTime : " + showTime);
            if (timeRulerView != null) {
                timeRulerView.setCurrentTime(showTime);
            }
        }
        Log.w(tag, "updateTimeline: /// " + isSeekToZero + " // " + currentSecond + " // " + currentPositionMs + " : " + durationMs
                + " // " + (currentPositionMs * 100 / durationMs));

        //进度条正在被拖动不要设置进度
        if (seekBar != null) {
            // Skipped while the user drags the thumb. When the second computed above is 0, the bar
            // keeps its previous value.
            if (!isTouchSeekBar) {
                if (isSeekToZero) {//刚拉动到0
                    seekBar.setProgress(0);
                } else {
                    if (currentSecond != 0) {
                        seekBar.setProgress((int) currentPositionMs);
                    }
                }
            }
        }

        // Reaching the duration ends playback here as well as through onCompletion, and the ruler
        // and bar then move to the clip end.
        if (currentPositionMs >= durationMs) {
            Log.w(tag, "getCurrentPosition >= mPlayer.getDuration");
            stopPlayer();
            resetOnPlayComplete();

            forceJumpToSpanEnd();
        }
    }

    private void pauseAndStopBeat() {
        pauseVideo();
        stopTimeBeat();
    }

    /**
     * Pauses only once the player has moved past 0 ms.
     */
    private void pauseVideo() {
        if (vodPlayer != null && vodPlayer.getCurrentPositionMs() > 0) {
            vodPlayer.pause();
        }
    }

    /**
     * Entry point for ruler and cover selections, with secondsFromToday counted from
     * dayStartSeconds. Time-query mode seeks the open stream when it can and otherwise requests a
     * new range; file mode goes through queryAndPlayVideoByFileName.
     */
    private void queryAndPlayVideo(int secondsFromToday) {
        if (isReplayViewShown()) {
            hideReplay();
        }
        // Only used in the logs below.
        long realTimestamp = dayStartSeconds * 1000 + secondsFromToday * 1000L;
        Log.d(tag, "queryAndPlayVideo select Time info : secondsFromToday = " + secondsFromToday + "， " +
                "realTimestamp = " + realTimestamp + ", realTimeStr= " + TimeUtils.timestamp2Date("" + realTimestamp / 1000L, "yyyy.MM.dd HH:mm:ss"));
        Log.d(tag, "curTimeSpanStart = " + curTimeSpanStart + "， curTimeSpanTodayStart = " + curTimeSpanTodayStart +
                ", curTimeSpanSpan= " + curTimeSpanSpan + ",dayTime = " + dayStartSeconds);
        if (isTimeQueryMode()) {
            // An open stream is seeked to the second of the day in ms; second 3600 seeks to
            // 3600000.
            if (playerState == LVPlayerState.STATE_READY || playerState == LVPlayerState.STATE_BUFFERING) {
                seekPlayToPosition(secondsFromToday * 1000L);
                Log.d(tag, "Seek To..." + secondsFromToday * 1000 + "," + secondToFormatString(secondsFromToday));
            } else {
                // A time past the end of every clip stops playback and shows a hint instead of
                // requesting a range.
                if (!isSelectTimeValidForQueryVodUrl(secondsFromToday)) {
                    Log.d(tag, "SelectTime inValid " + secondsFromToday);
                    pauseAndStopBeat();
                    if (getVideoCount() > 0) {
                        showCoverSwipeToSection();
                    } else {
                        showCoverNoneVideo();
                    }
                } else {
                    hideCoverStateView();
                    stopPlayer();
                    // The range runs from the day start to the end of the clip at index 0, with
                    // the selection as the start offset in ms.
                    queryVodByTimeRange((int) dayStartSeconds, (int) dayStartSeconds + getLastVideoEndTimeForVodByTime(),
                            secondsFromToday * 1000L);
                    Log.d(tag, "queryAndPlayVideoByTime begin");
                }
            }
        } else {
            queryAndPlayVideoByFileName(secondsFromToday);
        }
    }

    /**
     * Finds the clip that covers the selection. Without one, playback stops and the cover shows
     * either the pick-a-section hint or no video for the day.
     */
    private void queryAndPlayVideoByFileName(int secondsFromToday) {
        VideoInfo videoInfo = getFileName(secondsFromToday);
        if (videoInfo != null) {

            hideCoverStateView();

            // Example: dayTime D, a clip from D+3600 to D+4200 and selection 4000 give
            // curTimeSpanTodayStart 3600, curTimeSpanSpan 600 and an offset of 400 s into the
            // clip.
            curTimeSpanStart = Long.parseLong(videoInfo.beginTime) * 1000L;
            curTimeSpanTodayStart = (int) (curTimeSpanStart / 1000 - videoInfo.dayTime);
            curTimeSpanSpan = (int) (Long.parseLong(videoInfo.endTime) - Long.parseLong(videoInfo.beginTime));

            // The clip already loaded is seeked in place. Any other clip, also one still being
            // requested, stops the player and is requested from the new selection.
            if (TextUtils.equals(nowPlayFileName, videoInfo.fileName)) {
                // The offset is scaled to the player duration because the file length need not
                // equal the span: with duration 300000 ms, offset 400 and span 600, the seek goes
                // to 200000 ms.
                long seekDurationMs = ((secondsFromToday - Long.parseLong(videoInfo.beginTime) + videoInfo.dayTime) * vodPlayer.getDurationMs()) /
                        (Long.parseLong(videoInfo.endTime) - Long.parseLong(videoInfo.beginTime));
                seekPlayToPosition(seekDurationMs);
            } else {
                //选中的位置在当前文件数据之外
                // Fraction of the clip, 0 to 1. For the example above it is 400 / 600 ≈ 0.667.
                // Selecting second 0 always gives 0.
                seekToVal = secondsFromToday == 0 ? 0 : ((secondsFromToday - Long.parseLong(videoInfo.beginTime) + videoInfo.dayTime) * 1.0) /
                        (Long.parseLong(videoInfo.endTime) - Long.parseLong(videoInfo.beginTime));
                // Stops the old clip and shows the spinner before asking for the new file.
                stopPlayer();
                showBuffering();
                nowQueryFileName = videoInfo.fileName;
                // Clearing the played name means a repeated selection before STATE_READY takes
                // this branch again, instead of seeking a clip that is not loaded.
                nowPlayFileName = null;
                replayFileName = null;
                //当前数据不存在，播放去拿数据
                long playTime = (secondsFromToday + videoInfo.dayTime - Long.parseLong(videoInfo.beginTime)) * 1000L;
                playVideoFile(nowQueryFileName, playTime);
            }
        } else {
            nowPlayFileName = null;
            nowQueryFileName = null;
            replayFileName = null;
            stopPlayer();
            if (getVideoCount() > 0) {
                showCoverSwipeToSection();
            } else {
                showCoverNoneVideo();
            }
        }
    }

    /**
     * Posted 100 ms after updateTimeRulerView, which removes any earlier pending post, so a burst
     * of updates redraws the ruler once.
     */
    private void refreshRulerRender() {
        if (isActivityFinished()) {
            return;
        }
        timeRulerView.setTimePartList(timeParts);
    }

    private void requestWritePermission() {
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                REQUEST_CODE_WRITE_EXTERNAL);
    }

    /**
     * Clears the played name and stops the beat on the calling thread, then updates the button and
     * cover on the main thread: time-query mode shows the play-complete cover and file mode shows
     * the replay view.
     */
    private void resetOnPlayComplete() {
        nowPlayFileName = null;
        stopTimeBeat();
        if (isActivityFinished()) {
            return;
        }
        mHandler.post(() -> {
            if (isActivityFinished()) {
                return;
            }
            pauseBtn.setSelected(false);
            if (isTimeQueryMode()) {
                showCoverPlayComplete();
            } else {
                showReplay();
            }
        });
    }

    /**
     * Posts the zoom reset to the main thread, and drops it if the activity finished in between.
     */
    private void resetTextureViewZoom() {
        if (mHandler == null || playerTextureView == null) {
            return;
        }
        mHandler.post(() -> {
            if (playerTextureView == null || isActivityFinished()) {
                return;
            }
            playerTextureView.zoomOut(false);
        });
    }

    /**
     * Drops all file names so the next selection requests its clip again. With true it shows the
     * spinner and hides the cover; with false, as onError passes, it shows the not-connected
     * cover, which onError may then replace.
     */
    private void resetVideoView(boolean isStateBuffering) {
        nowPlayFileName = null;
        nowQueryFileName = null;
        replayFileName = null;
        if (isReplayViewShown()) {
            hideReplay();
        }
        stopPlayer();
        if (isStateBuffering) {
            showBuffering();
            hideCoverStateView();
        } else {
            dismissBuffering();
            showCoverNotConnect();
        }
    }

    /**
     * Marks the button as playing and starts the beat; startTimeBeat ignores the call when a beat
     * is already scheduled.
     */
    public void resumePlayback() {
        resumeVideo();
        pauseBtn.setSelected(true);
        startTimeBeat();
    }

    /**
     * A buffering or ready player is resumed, and a player in any other state is started.
     */
    private void resumeVideo() {
        if (vodPlayer == null) {
            return;
        }
        if (isPlayerStateBufferingOrReady()) {
            Log.w(tag, "resumeVideo ---  resume");
            vodPlayer.resume();
        } else {
            Log.w(tag, "resumeVideo ---  start");
            vodPlayer.start();
        }
    }

    /**
     * Formats seconds as h:m:s without padding, for logs only. Example: 3725 gives 1:2:5.
     */
    private String secondToFormatString(int second) {
        String s;
        int h = 0;
        int s1 = second % 60;
        int m = 0;
        int t2 = second - s1;
        if (t2 > 0) {
            int t1 = t2 / 60;
            m = t1 % 60;
            int t3 = t1 - m;
            if (t3 > 0) {
                h = t3 / 60;
            }
        }
        s = h + ":" + m + ":" + s1;
        return s;
    }

    /**
     * Negative targets are clamped to 0.
     */
    private void seekPlayToPosition(long milliSecond) {
        milliSecond = milliSecond < 0 ? 0 : milliSecond;
        vodPlayer.seekTo(milliSecond);
    }

    private boolean shouldShowRationale() {
        return ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Follows the same threading rule as dismissBuffering.
     */
    private void showBuffering() {
        if (isActivityFinished()) {
            return;
        }
        runOnUiThread(() -> {
            if (isActivityFinished()) {
                return;
            }
            mVideoBufferingProgressBar.setVisibility(View.VISIBLE);
        });
    }

    private void showCoverOffline() {
        showErrorCoverStateView(getString(R.string.ipc_video_device_offline));
    }

    /**
     * Shared cover for loading, hints and errors. Calls from other threads are posted to the main
     * looper again, and an empty text keeps the previous label but still shows the cover. onClick
     * reads this label to decide whether a tap starts playback.
     */
    private void showErrorCoverStateView(String text) {
        if (isActivityFinished()) {
            return;
        }
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            mHandler.post(() -> showErrorCoverStateView(text));
            return;
        }
        if (!TextUtils.isEmpty(text)) {
            stateInfoBtn.setText(text);
        }
        stateInfoBtn.setVisibility(View.VISIBLE);
        stateInfoBtn.bringToFront();
    }

    private void showOtherView() {
        universalHeader.setVisibility(View.VISIBLE);
        dateTv.setVisibility(View.VISIBLE);
        timeRulerView.setVisibility(View.VISIBLE);
    }

    /**
     * The stub inflates on the first call, which also sets the click listener once; later calls
     * only make it visible again.
     */
    private void showReplay() {
        if (replayV == null) {
            replayV = replayVs.inflate();
            replayV.setOnClickListener(this);
        } else {
            replayVs.setVisibility(View.VISIBLE);
        }
    }

    private void showSmallSeek() {
        newSeekVs.setVisibility(View.VISIBLE);
    }

    /**
     * Token 1 is the one onPause cancels.
     */
    private void snapshot() {
        if (asyncMediaHandler != null) {
            asyncMediaHandler.snapShot(1);
        }
    }

    private void startOrStopRecordingMp4() {
        if (isRecordingMp4()) {
            stopRecordMp4(true);
        } else {
            startRecord();
        }
    }

    /**
     * Records to the public Movies directory, created if missing, in a file named after the
     * current epoch ms plus .mp4; token 2 is the one onPause cancels.
     */
    private void startRecord() {
        if (asyncMediaHandler == null) {
            return;
        }
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        if (!dir.exists() || !dir.isDirectory()) {
            dir.mkdirs();
        }
        //开始录制
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES),
                System.currentTimeMillis() + ".mp4");
        asyncMediaHandler.startRecord(2, file.getAbsolutePath());
    }

    /**
     * At most one beat is scheduled: the first tick runs after 100 ms, then one every 250 ms on
     * the scheduler thread.
     */
    private void startTimeBeat() {
        if (timeBeatFuture != null) {
            return;
        }
        Log.w(tag, "startTimeBeat");
        timeBeatFuture = scheduler.scheduleAtFixedRate(
                () -> onTimeBeatAsync(),
                100,
                250,
                TimeUnit.MILLISECONDS);
    }

    /**
     * The showInfo flag travels in the bundle to onStopRecordComplete, which gives feedback only
     * when it is true.
     */
    private void stopRecordMp4(boolean showInfo) {
        if (asyncMediaHandler == null) {
            return;
        }
        Bundle b = new Bundle();
        b.putBoolean("showInfo", showInfo);
        asyncMediaHandler.stopRecord(3, b);
    }

    /**
     * Does nothing until the preview stub has inflated.
     */
    private void updateSmallSeek(String s) {
        if (newSeekTimeTv != null) {
            newSeekTimeTv.setText(s);
        }
    }

    /**
     * Null or empty input is ignored; entries with an existing key replace the older ones.
     */
    public void addClickableDates(Map<String, Calendar> clickableDateCollection) {
        if (clickableDateCollection == null || clickableDateCollection.size() == 0) {
            return;
        }
        getCalendarClickableDates().putAll(clickableDateCollection);
    }

    /**
     * Appends, then sorts the whole list by VideoInfo's own ordering, which getFileName and the
     * index-based range helpers depend on.
     */
    public void addVideoList(List<VideoInfo> videoInfoList) {
        videoList.addAll(videoInfoList);
        Collections.sort(videoList);
    }

    /**
     * The second argument is the start offset in ms: the clip offset on a selection, 0 on replay.
     */
    public abstract void playVideoFile(String fileName, long onHandleNow);

    /**
     * Needs vodPlayer and pauseBtn set; unlike pauseVideo, it pauses at any position.
     */
    public void pausePlayback() {
        stopTimeBeat();
        vodPlayer.pause();
        pauseBtn.setSelected(false);
    }

    /**
     * Receives the day start in epoch seconds, as held in dayStartSeconds.
     */
    public abstract void queryVideoListForDay(long startTime);

    /**
     * Called at most once per year and month, as queriedMonths records.
     */
    public abstract void queryVideosForMonth(CalendarView calendarView, int y, int m);

    /**
     * The range bounds are epoch seconds, and the last argument is the start offset in ms.
     */
    public abstract void queryVodByTimeRange(int beginTime, int endTime, long onHandleNow);

    /**
     * Rebuilds the ruler segments from a sorted copy of the clip list. Only clips whose dayTime
     * equals dayStartSeconds and that overlap the day are kept, clamped to 0..86400. Example: a
     * clip from second 85800 to 87000 becomes 85800..86400. The redraw is debounced to one post
     * 100 ms later.
     */
    public void updateTimeRulerView() {
        Log.d(tag, "childUpdateTimeRulerView");
        if (videoList != null && videoList.size() > 0) {
            List<VideoInfo> videoSort = new ArrayList<>(videoList);
            Collections.sort(videoSort);
            timeParts.clear();
            for (VideoInfo videoInfo : videoSort) {
                TimeRulerView.TimePart timePart = new TimeRulerView.TimePart();
                timePart.startTime = (int) (Long.parseLong(videoInfo.beginTime) - videoInfo.dayTime);
                timePart.endTime = (int) (Long.parseLong(videoInfo.endTime) - videoInfo.dayTime);
                boolean dayValid = (dayStartSeconds == videoInfo.dayTime);
                boolean timeValid = timePart.startTime <= 86400 && timePart.endTime >= 0;
                if (dayValid && timeValid) {
                    if (timePart.startTime < 0) {
                        timePart.startTime = 0;
                    }
                    if (timePart.endTime > 86400) {
                        timePart.endTime = 86400;
                    }
                    timeParts.add(timePart);

                }
            }
            mHandler.removeCallbacks(actionRefreshRulerRender);
            mHandler.postDelayed(actionRefreshRulerRender, 100);
        }
    }

    public <T extends View> T findView(int resId) {
        return findViewById(resId);
    }

    /**
     * Begin second, relative to its day, of the clip at the last index; 0 when the list is empty.
     */
    public int getLastVideoBeginTime() {
        if (videoList == null || videoList.size() == 0) {
            return 0;
        }
        VideoInfo videoInfo = videoList.get(videoList.size() - 1);
        return (int) (Long.parseLong(videoInfo.beginTime) - videoInfo.dayTime);
    }

    /**
     * A subclass may return another layout, which still needs the view ids the init methods look
     * up.
     */
    public int getLayoutId() {
        return R.layout.ipc_activity_base_vod_video;
    }

    public int getVideoCount() {
        return videoList.size();
    }

    /**
     * Reads the "iotId" extra and returns false when it is missing or empty.
     */
    public boolean loadIotIdFromIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            iotId = intent.getStringExtra("iotId");
        }
        return !TextUtils.isEmpty(iotId);
    }

    /**
     * Makes the ruler interactive again after initData disabled it until a list arrived.
     */
    public void onVideoListQuerySuccess() {
        if (mHandler == null) {
            return;
        }
        timeRulerView.setInteractionDisable(false);

        mHandler.post(() -> {
            if (isActivityFinished()) {
                return;
            }
            showCoverPlayVideo();
            // Starts the ruler at the recording tapped in a list, for the first list only, else at
            // the begin of the clip at the last index.
            String beginTime = getIntent().getStringExtra("beginTime");
            getIntent().removeExtra("beginTime");
            // Example: a beginTime of dayStartSeconds + 3600 puts the ruler at 3600.
            timeRulerView.setCurrentTime(beginTime != null ? (int) (Long.parseLong(beginTime) - dayStartSeconds) : getLastVideoBeginTime());
        });
    }

    /**
     * Ignored while the spinner shows. Pausing needs both the playing flag and a ready player; in
     * every other case playback resumes or starts.
     */
    public void togglePlayPause() {
        if (isUILoading()) {
            return;
        }
        if (isPlayerPlaying() && isPlayerStateReady()) {
            pausePlayback();
        } else {
            resumePlayback();
        }
    }

    /**
     * The base class answers false, so selections go by file name unless a subclass returns true.
     */
    public boolean isTimeQueryMode() {
        return false;
    }

    public Map<String, Calendar> getCalendarClickableDates() {
        if (clickableDates == null) {
            clickableDates = new HashMap<>(7);
        }
        return clickableDates;
    }

    /**
     * The pivot height is the pause button's height plus its vertical margins, minus 12 dp,
     * computed once. If neither the laid-out nor the measured height is known, 32 dp is used; with
     * 32 dp as 64 px, margins 8 + 8 and 12 dp as 24 px, the pivot is 56.
     */
    public void setupShotAnimPivot(ShotAnimImageView shotAnimIv) {
        if (shotAnimPivotY == 0) {
            int h = pauseBtn.getHeight();
            if (h == 0) {
                h = pauseBtn.getMeasuredHeight();
            }
            if (h == 0) {
                h = ScreenUtils.convertDp2Px(this, 32);
            }
            ViewGroup.LayoutParams layoutParams = pauseBtn.getLayoutParams();
            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) layoutParams;
                h += mlp.bottomMargin + mlp.topMargin;
            }
            shotAnimPivotY = h - ScreenUtils.convertDp2Px(this, 12);
        }
        shotAnimIv.resetPivotX(0);
        shotAnimIv.resetPivotY(shotAnimPivotY);
    }

    /**
     * Needs initView first, since it uses timeRulerView, dateTv and vodPlayer. The ruler stays
     * disabled until onVideoListQuerySuccess.
     */
    public void initData() {
        mHandler = new Handler(Looper.getMainLooper());
        alphaAnimation = AnimationUtils.loadAnimation(this, R.anim.ipc_alpha_loop_card);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

        scheduler = Executors.newScheduledThreadPool(1);
        initAsyncMediaHandler();
        timeRulerView.setInteractionDisable(true);

        java.util.Calendar tempCalendar = java.util.Calendar.getInstance();
        tempCalendar.set(java.util.Calendar.HOUR_OF_DAY, 0);
        tempCalendar.set(java.util.Calendar.MINUTE, 0);
        tempCalendar.set(java.util.Calendar.SECOND, 0);
        // Local midnight in epoch seconds; the millisecond field is not reset, but dividing by
        // 1000 drops it.
        dayStartSeconds = tempCalendar.getTimeInMillis() / 1000;
        // A recording tapped in a list (extras dayTime and beginTime) opens on its own day.
        if (getIntent().hasExtra("dayTime")) {
            dayStartSeconds = getIntent().getLongExtra("dayTime", dayStartSeconds);
            dateTv.setText(TimeUtils.getFormatDay(new Date(dayStartSeconds * 1000L)));
        }

        queryVideoListForDay(dayStartSeconds); //查询当前天视频列表

        // The loading cover shows until the list result replaces it.
        showLoadingCover();
    }

    /**
     * Binds the player to the zoomable texture view, limited to 4x zoom, and installs the state
     * and completion listeners.
     */
    public void initPlayer() {
        playerTextureView = (ZoomableTextureView) findViewById(R.id.player_texture_view);
        playerTextureView.setMaxScale(4);
        vodPlayer = new LVVodPlayer(getApplicationContext());
        vodPlayer.setTextureView(playerTextureView);
        vodPlayer.setPlayerListener(new ILVPlayerListener() {
            @Override
            public void onError(LVPlayerError error) {
                Log.e(tag, "errorCode: " + error.getCode() + "\t subCode: " + error.getSubCode()
                        + "\t" + error.getMessage());
                // Every error first resets the view to the not-connected state; codes 6, 7 and 8
                // then choose the cover text.
                resetVideoView(false);
                int code = error.getCode();
                switch (code) {
                    case 7:
                    case 8:
                        showCoverNotConnect();
                        break;
                    case 6:
                        showCoverOffline();//设备离线
                }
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

            @Override
            public void onPlayerStateChange(LVPlayerState playerState) {
                // Inside this switch, playerState is the parameter. The field is assigned after
                // the switch, so methods called here that read the field still see the previous
                // state.
                switch (playerState) {
                    case STATE_READY:
                        // A requested clip becomes the playing and replay clip once it is ready; a
                        // ready state after a seek, with no request pending, leaves the names
                        // unchanged.
                        if (nowQueryFileName != null) {
                            nowPlayFileName = nowQueryFileName;
                            replayFileName = nowPlayFileName;
                            nowQueryFileName = null;
                        }
                        hideCoverStateView();
                        startTimeBeat();
                        pauseBtn.setSelected(true);
                        long durationMs = vodPlayer.getDurationMs();
                        // Bar max is the loaded file's duration in ms.
                        seekBar.setMax((int) durationMs);
                        totalDurationTv.setText(TimeUtils.formatTimesAuto((int) (durationMs / 1000)));
                        dismissBuffering();
                        Log.w(tag, "STATE_READY");
                        break;
                    case STATE_BUFFERING:
                        // The beat is off while buffering, and STATE_READY starts it again.
                        stopTimeBeat();
                        hideReplay();
                        hideCoverStateView();
                        showBuffering();
                        keepScreenLight();
                        Log.w(tag, "STATE_BUFFERING");
                        break;
                    case STATE_ENDED:
                        Log.w(tag, "STATE_ENDED");
                        stopVideoAndTimeBeat();
                        dismissBuffering();
                        stopScreenLight();
                        // A recording still running when playback ends is stopped with feedback.
                        if (isRecordingMp4() && asyncMediaHandler != null) {
                            Bundle b = new Bundle();
                            b.putBoolean("showInfo", true);
                            asyncMediaHandler.stopRecordWithCheck(3, b);
                        }
                        recordBtn.clearAnimation();
                        break;
                    case STATE_IDLE:
                        Log.w(tag, "STATE_IDLE");
                        break;
                }
                BaseVodPlayActivity.this.playerState = playerState;
            }
        });
        vodPlayer.setVodCompletionListener(new ILVVodPlayerCompletionListener() {
            @Override
            public void onCompletion() {
                Log.w(tag, "onCompletion");
                if (isActivityFinished()) {
                    return;
                }
                // Stops the player only if it was still marked ready; the reset and the jump to
                // the clip end run in either case.
                if (playerState == LVPlayerState.STATE_READY) {
                    stopPlayer();
                }
                resetOnPlayComplete();
                forceJumpToSpanEnd();
            }
        });
    }

    /**
     * Portrait panel height is width * 9 / 16; 1080 px wide gives 607. initPlayer runs last, after
     * the views it uses are looked up.
     */
    public void initView() {
        initHeader();
        videoPanel = findView(R.id.rl_video_panel);
        videoPanelHeight = (int) (ScreenUtils.getScreenWidth(this) * 9.0 / 16.0);
        changeVideoPanelHeight(videoPanelHeight);
        initCoverStateView();
        initControlsView();
        initCalendar();
        initSeekBar();
        initTimeRulerView();
        initPlayer();
    }

    /**
     * Checked before and inside posted work, since posts and player callbacks can arrive after the
     * activity starts finishing.
     */
    public boolean isActivityFinished() {
        return isFinishing() || isDestroyed();
    }

    public boolean isOrientationLandscape() {
        return ScreenUtils.isOrientationLandscape(getResources());
    }

    public void showLoadingCover() {
        showErrorCoverStateView(getString(R.string.ipc_loading));
    }

    public void keepScreenLight() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public void showCoverPlayVideo() {
        showErrorCoverStateView(getString(R.string.ipc_video_cover_play));
    }

    public void showCoverPlayComplete() {
        showErrorCoverStateView(getString(R.string.ipc_video_play_complete));
    }

    public void showCoverSwipeToSection() {
        showErrorCoverStateView(getString(R.string.ipc_video_swipe_to_section));
    }

    /**
     * stop is sent only to a buffering or ready player, while the played name is reset whenever
     * the player exists.
     */
    public void stopPlayer() {
        if (vodPlayer != null) {
            if (isPlayerStateBufferingOrReady()) {
                vodPlayer.stop();
            }
            nowPlayFileName = "";
        }
    }

    @Override
    public void onBackPressed() {
        // In landscape, back only rotates to portrait, and a second back leaves.
        if (ScreenUtils.isOrientationLandscape(getResources())) {
            fullscreenBtn.performClick();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_pause_resume) {
            togglePlayPause();
        } else if (R.id.ll_replay == id) {
            hideReplay();
            isSeekToZero = true;
            pauseBtn.setSelected(true);
            nowPlayFileName = replayFileName;
            showBuffering();
            playVideoFile(nowPlayFileName, 0);
        } else if (R.id.btn_state_info == id) {
            // The cover starts playback at the ruler's current time only while it shows the play
            // prompt; a tap on a loading or error label does nothing.
            String s = ((TextView) v).getText().toString();
            if (getString(R.string.ipc_video_cover_play).equals(s)) {
                queryAndPlayVideo(timeRulerView.getCurrentTime());
            }
        } else if (id == R.id.btn_record) {
            // Recording and snapshots first need the storage permission, then a ready player.
            if (!hasWritePermission()) {
                requestWritePermission();
            } else {
                if (isPlayerStateReady()) {
                    startOrStopRecordingMp4();
                } else {
                    showToast(R.string.ipc_video_record_fail);
                }
            }
        } else if (id == R.id.btn_snapshot) {
            if (!hasWritePermission()) {
                requestWritePermission();
            } else {
                if (isPlayerStateReady()) {
                    snapshot();
                } else {
                    showToast(R.string.ipc_video_snapshot_fail);
                }
            }
        }
    }

    //屏幕变化
    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        // Landscape hides the system bars now and again after 500 ms; portrait cancels that
        // pending hide and shows them. The layout change is posted to the main thread.
        super.onConfigurationChanged(newConfig);

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) { // 横屏
            ScreenUtils.hideSystemUI(getWindow());
            mHandler.postDelayed(hideSystemUIAction, 500);
        } else {
            mHandler.removeCallbacks(hideSystemUIAction);
            ScreenUtils.showSystemUI(getWindow());
        }

        mHandler.post(() -> {
            if (isActivityFinished()) {
                return;
            }
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) { // 横屏
                hideOtherView();
                // Screen height is read once and cached.
                if (screenHeight == 0) {
                    screenHeight = ScreenUtils.getScreenHeight(this);
                }
                changeVideoPanelHeight(screenHeight);
            } else {
                showOtherView();
                changeVideoPanelHeight(videoPanelHeight);
            }
            resetTextureViewZoom();
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        // Without a device id the screen shows a toast and closes before any view or player is set
        // up.
        if (!loadIotIdFromIntent()) {
            showToast("参数异常");
            finish();
            return;
        }
        initView();
        initData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the player and interrupts the scheduler, which also ends any beat still
        // scheduled.
        releasePlayer();
        if (scheduler != null) {
            scheduler.shutdownNow();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removes the system UI listener set in onResume, so no hide is queued while paused.
        getWindow().getDecorView()
                .setOnSystemUiVisibilityChangeListener(null);
        //暂停截屏动画
        if (shotAnimIv != null) {
            shotAnimIv.cancelShotAnim();
        }
        // Playback and the beat pause, but the pause button stays selected, which tells onResume
        // to resume.
        pauseAndStopBeat();
        if (asyncMediaHandler != null) {
            // Tokens 1 and 2 match those used by snapshot and startRecord.
            asyncMediaHandler.cancelOperation(1);
            asyncMediaHandler.cancelOperation(2);
        }
    }

    //请求权限回调
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A denial with no rationale to show means the system will not ask again, so the user is
        // offered the settings page.
        if (requestCode == REQUEST_CODE_WRITE_EXTERNAL && grantResults.length > 0
                && grantResults[0] != PackageManager.PERMISSION_GRANTED && !shouldShowRationale()) {
            jumpToPermissionActivity();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        getWindow().getDecorView()
                .setOnSystemUiVisibilityChangeListener(this::onSystemUiVisibilityChange);
        // Only a ready player restarts: it is resumed if the button still shows playing, and the
        // beat restarts in both cases.
        if (isPlayerStateReady()) {
            if (isPlayerPlaying()) {
                resumeVideo();
            }
            startTimeBeat();
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        // Recording ends silently once the screen is no longer visible.
        if (isRecordingMp4()) {
            stopRecordMp4(false);
        }
    }

    /**
     * When the bars come back in landscape, one hide is queued for 100 ms later, after any earlier
     * queued hide is removed.
     */
    public void onSystemUiVisibilityChange(int visibility) {
        boolean isLandscape = isOrientationLandscape();
        Log.w(tag, "setOnSystemUiVisibilityChangeListener:" + (visibility & View.SYSTEM_UI_FLAG_FULLSCREEN)
                + "  Landscape:" + isLandscape);
        if (((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0)
                && isLandscape) {
            mHandler.removeCallbacks(hideSystemUIAction);
            mHandler.postDelayed(hideSystemUIAction, 100);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        boolean isLandscape = isOrientationLandscape();
        Log.w(tag, "onWindowFocusChanged: " + hasFocus + "  landscape:" + isLandscape);
        // Focus returning in landscape hides the bars again.
        if (hasFocus && isLandscape) {
            ScreenUtils.hideSystemUI(getWindow());
        }
    }

    public void releasePlayer() {
        // 释放播放器
        if (vodPlayer != null) {
            vodPlayer.release();
        }
    }

    public void setHeaderTitle(String title) {
        if (universalHeader != null) {
            universalHeader.setTitle(title);
        }
    }

    public void showCoverDataError() {
        showErrorCoverStateView(getString(R.string.ipc_video_data_err));
    }

    public void showCoverNoneVideo() {
        showErrorCoverStateView(getString(R.string.ipc_video_no_video));
    }

    public void showCoverNotConnect() {
        showErrorCoverStateView(getString(R.string.ipc_video_not_connect));
    }

    /**
     * A thread without a Looper cannot create a Toast, so the call is repeated on the UI thread.
     */
    public void showToast(final String text) {
        if (Looper.myLooper() == null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showToast(text);
                }
            });
            return;
        }
        Toast.makeText(BaseVodPlayActivity.this, text, Toast.LENGTH_SHORT).show();
    }

    public void stopScreenLight() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * cancel(true) interrupts a tick in progress, and clearing the field lets startTimeBeat
     * schedule a new one.
     */
    public void stopTimeBeat() {
        if (timeBeatFuture != null) {
            Log.w(tag, "stopTimeBeat");
            timeBeatFuture.cancel(true);
            timeBeatFuture = null;
        }
    }

    /**
     * Stops the beat before the player.
     */
    public void stopVideoAndTimeBeat() {
        ALog.w(tag, "stopVideoAndTimeBeat");
        stopTimeBeat();
        stopPlayer();
    }

    /**
     * Follows the same threading rule as the String version.
     */
    public void showToast(final int resId) {
        if (Looper.myLooper() == null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showToast(resId);
                }
            });
            return;
        }
        Toast.makeText(BaseVodPlayActivity.this, resId, Toast.LENGTH_SHORT).show();

    }
}
