package com.aliyun.iot.ipcview.activity.play.live;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.linksdk.tmp.device.panel.listener.IPanelCallback;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.ilop.R;
import com.aliyun.iot.ilop.eyrizon.BaseActivity;
import com.aliyun.iot.ilop.eyrizon.manager.UserManager;
import com.aliyun.iot.ilop.eyrizon.utils.ImgShotAnimator;
import com.aliyun.iot.ilop.eyrizon.utils.MicUtils;
import com.aliyun.iot.ilop.eyrizon.utils.NetWorkChangeListener;
import com.aliyun.iot.ilop.eyrizon.utils.NetWorkStateReceiver;
import com.aliyun.iot.ilop.eyrizon.utils.NetworkStateEnum;
import com.aliyun.iot.ilop.eyrizon.utils.NetworkUtils;
import com.aliyun.iot.ilop.eyrizon.utils.ScreenUtils;
import com.aliyun.iot.ilop.eyrizon.utils.StringUtils;
import com.aliyun.iot.ilop.eyrizon.utils.Utils;
import com.aliyun.iot.ilop.eyrizon.utils.ViewUtils;
import com.aliyun.iot.ilop.eyrizon.utils.dialog.CustomDialogTS;
import com.aliyun.iot.ilop.eyrizon.utils.media.AsyncMediaCallback;
import com.aliyun.iot.ilop.eyrizon.utils.media.AsyncMediaHandler;
import com.aliyun.iot.ipcview.IPCViewHelper;
import com.aliyun.iot.ipcview.activity.album.AlbumActivity;
import com.aliyun.iot.ipcview.activity.album.shrinkview.SimpleRotatePhotoActivity;
import com.aliyun.iot.ipcview.activity.play.mus.MusicListActivity;
import com.aliyun.iot.ipcview.activity.play.vod.AssistantActivity;
import com.aliyun.iot.ipcview.activity.play.vod.LookBackVideoActivity;
import com.aliyun.iot.ipcview.activity.setting.IPCameraSetActivity;
import com.aliyun.iot.ipcview.activity.setting.NoCardActivity;
import com.aliyun.iot.ipcview.activity.vip.VIPServiceActivity;
import com.aliyun.iot.ipcview.manager.DetectTimePlanManager;
import com.aliyun.iot.ipcview.manager.SettingsCtrl;
import com.aliyun.iot.ipcview.manager.SharedPreferenceManager;
import com.aliyun.iot.ipcview.player.LivePlayerWrapper;
import com.aliyun.iot.ipcview.widget.CustomDialog;
import com.aliyun.iot.ipcview.widget.UniversalHeader;
import com.aliyun.iot.ipcview.widget.starview.StarView;
import com.aliyun.iot.ipcview.widget.starview.StarViewParams;
import com.aliyun.iot.ipcview.widget.starview.StarViewTouchListener;
import com.aliyun.iotx.linkvisual.IPCManager;
import com.aliyun.iotx.linkvisual.linkvisualapi.LinkVisualAPI;
import com.aliyun.iotx.linkvisual.media.audio.AudioParams;
import com.aliyun.iotx.linkvisual.media.liveintercom.LVLiveIntercom;
import com.aliyun.iotx.linkvisual.media.liveintercom.bean.LVLiveIntercomError;
import com.aliyun.iotx.linkvisual.media.liveintercom.listener.ILVLiveIntercomListener;
import com.aliyun.iotx.linkvisual.media.player.LVLivePlayer;
import com.aliyun.iotx.linkvisual.media.player.bean.LVPlayInfo;
import com.aliyun.iotx.linkvisual.media.player.bean.LVPlayerError;
import com.aliyun.iotx.linkvisual.media.player.bean.LVPlayerState;
import com.aliyun.iotx.linkvisual.media.player.bean.LVStreamConnectType;
import com.aliyun.iotx.linkvisual.media.player.bean.LVStreamType;
import com.aliyun.iotx.linkvisual.media.player.bean.LVVideoScalingMode;
import com.aliyun.iotx.linkvisual.media.player.listener.ILVPlayerListener;
import com.aliyun.iotx.linkvisual.media.video.views.ZoomableTextureView;
import com.http.utils.LogUtils;
import com.jaeger.library.StatusBarUtil;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 监控主界面
 */
public class IPCameraActivity extends BaseActivity implements View.OnClickListener{
    private static final String TAG = "IPCameraActivity";

    private ImageButton videoPauseBtn;
    private LinearLayout llControlContainerPortrait;

    private ImageButton offBtn;
    private ImageButton captureBtn;
    private ImageButton recordBtn;
    private ImageButton recordCoverBtn;
    private ImageButton speakerBtn;
    private ImageButton voxBtn;
    private ImageButton zoomBtn;
    private ImageButton offCoverBtn;
    private ImageButton captureCoverBtn;
    private ImageButton speakerCoverBtn;
    private ImageButton voxCoverBtn;
    private ImageButton zoomCoverBtn;
    private ImageView shotIv;

    private ProgressBar videoBufferingProgressBar;

    private RelativeLayout videoPanelRl;

    private TextView playerMobileNetworkTipsTv;

    private Button curDefinitionBtn;//当前清晰度按钮
    private LinearLayout definitionGroupLl;//清晰度选择按钮集
    private boolean isDefinitionChooseMode;//是否正处于清晰度选择模式

    private NetWorkStateReceiver netWorkStateReceiver;
    private BroadcastReceiver mReceiver;
    private LocalBroadcastManager lbm;

    /**
     * Toggles the quality menu from the current-quality button; isDefinitionChooseMode counts the
     * menu as open when either its flag is set or the group is visible, so a menu left visible by
     * another path is still closed by the next tap.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (isDefinitionChooseMode()) {
                hideDefinitionView();
            } else {
                showDefinitionView();
            }
        }
    };
    /**
     * Each quality button carries its level as a tag string that must parse as an int. Tapping the
     * level already shown only closes the menu; any other level first updates the label and
     * curDefinition, then changeDefinition sends the new level to the device and stores it
     * locally.
     */
    private View.OnClickListener definitionListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (!(view instanceof Button)) {
                return;
            }
            int definition = Integer.parseInt(view.getTag().toString());
            if (curDefinition == definition) {
                hideDefinitionView();
                return;
            }
            hideDefinitionView();
            changeSingleCurDefinitionView(definition);
            changeDefinition(definition);
        }
    };

    private RelativeLayout eqNameTextR;
    private TextView eqNameText;

    /**
     * Filled only by prGet's asynchronous callbacks, so they stay null and 0 until a response
     * arrives.
     */
    private String PreAlarmSwitch;
    private int PreStorageRecordMode;

    /**
     * 软休眠标识
     * */
    private int DormantState;

    /**
     * 当前清晰度
     */
    private int curDefinition;

    /**
     * Last state pushed by the player listener; playLive reads it to decide whether to show the
     * spinner, while the click and tap handlers ask the player directly.
     */
    private LVPlayerState playerState;
    private LVLivePlayer mLivePlayer;
    private ZoomableTextureView playerTextureView;
    private String iotId;
    private String titleStr;
    /**
     * Defaults to "1" when the extra is missing; "0" hides the service entry in initView, and
     * hibernate only hides or shows that entry when the value is "1".
     */
    private String owned = "1";
    private String pk;
    private String isProperty;

    /**
     * Set in onStart and cleared in onStop, not in onResume and onPause; isHandUp returns its
     * negation and gates toasts, layout swaps and automatic reconnects.
     */
    private boolean mResumed;
    /**
     * The three request codes are matched in onRequestPermissionsResult to choose which denial
     * message and which rationale check apply.
     */
    private final int REQUESTCODE_WRITE_EXTERNAL = 0x1111;
    private static final int REQUESTCODE_RECORD_AUDIO = 0x1112;
    private final int REQUESTCODE_ALL = 0x1113;
    private final String KEY_SHOW_RECORD_INFO = "showInfo";
    /**
     * Created in initBundle on the main looper before anything posts to it; it carries the delayed
     * UI work such as hiding the pause button, hiding system bars and retrying playback.
     */
    private Handler uiHandler;
    /**
     * playLive counts every start attempt in retryCount; needAutoReconnect allows automatic
     * restarts only while that count stays below maxRetryCount, and reaching STATE_READY sets it
     * back to 0.
     */
    private int maxRetryCount = 10;
    private int retryCount;

    private LVLiveIntercom liveIntercom;
    /**
     * Counts intercom readiness callbacks: talk counts as connected when the value reaches 2,
     * after both onTalkReady and onRecorderStart, and it is set back to 0 on error or when
     * recording ends.
     */
    private AtomicInteger liveIntercomReadyFlag;
    /**
     * Set true as soon as the first readiness callback arrives, before the session is fully
     * connected; toggleSpeaker and the click handlers use it to choose between stopping and
     * starting talk.
     */
    private boolean isLiveIntercoming = false;

    /**
     * Portrait height of the video panel, computed once in initView as a 16:9 box of the screen
     * width and restored by changeToPortrait after landscape used the full height.
     */
    private int videoPanelHeight;

    private ScheduledExecutorService scheduledExecutorService;//单线程池
    private ScheduledFuture<?> updatePlayInfoHandle;//定时获取播放统计信息的线程句柄
    private TextView playInfoTv;

    private TextView streamConnectTypeTv;

    private LinearLayout llBottomBtns;
    private LinearLayout cardVideosBtn;
    private Button albumBtn;
    private LinearLayout alarmVideosBtn;
    private LinearLayout yccLayoutBtn;
    private LinearLayout lightLayoutBtn;
    private LinearLayout musicLayoutBtn;
    // 网络变化后，若正在播放或缓冲则停止并重新拉流
    public NetWorkChangeListener networkChangeListener = new NetWorkChangeListener() {
        @Override
        public void stateChanged(NetworkStateEnum state) {
            if (state == NetworkStateEnum.NONE) {
                return;
            }
            if (mLivePlayer.getPlayerState() == LVPlayerState.STATE_BUFFERING
                    || mLivePlayer.getPlayerState() == LVPlayerState.STATE_READY) {
                mLivePlayer.stop();
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        playLive();
                    }
                }, 500L);
            }
        }
    };

    /**
     * containerFl holds the pan-tilt ball in portrait; containerFlTwo is a 40% opaque overlay that
     * takes the ball in landscape and is hidden again 5 s after it is shown.
     */
    private FrameLayout containerFl;
    private FrameLayout containerFlTwo;

    private UniversalHeader header;

    private Chronometer chronometer;//录播计时器
    private LinearLayout timerLl;//录制计时布局
    private ImageView timerIv;//定时器前面闪烁的点

    /**
     * True while the camera is awake, so the power button knows to put it to sleep;
     * hibernate(true) sets it false and hibernate(false) sets it back to true.
     */
    private boolean rebootOffBtn = true;

    private Animation alphaAnimation;

    private LinearLayout noLikeLayout;

    /**
     * Whole hours of the current recording already folded into the chronometer format; startTimer
     * sets it back to 0 for each new recording.
     */
    private int recordHour;

    /**
     * Light state as 0 or 1, loaded from preferences in initLightOn and flipped by the light
     * button; any other stored value leaves that button doing nothing.
     */
    private int lighton;

    private StarView starView;

    //录制mp4
    private AsyncMediaHandler asyncMediaHandler;
    private AsyncMediaCallback asyncMediaCallback;

    /**
     * Holds only the device switches this talk attempt turned on, each mapped to 1; after talk
     * ends checkAndRecoverDeviceSpeakerSetting sets them back to 0 on the device and empties the
     * map.
     */
    private HashMap<String,Object> updateDeviceWithSpeakerParams;//更新手机开启麦克风或者扬声器时，设备可能也需要修改参数
    /**
     * Wraps mLivePlayer for AsyncMediaHandler; created once in initAsyncMediaHandler, after
     * initPlayer has already built the player.
     */
    private LivePlayerWrapper mLivePlayerWrapper;

    /**
     * Both callbacks are created lazily and then reused, so every quality write shares one
     * callback object and every quality read shares the other.
     */
    private SettingsCtrl.AbstractUpdateSettingCallback updatePropertyCallback;
    private SettingsCtrl.AbstractUpdateSettingCallback getPropertyCallback;

    /**
     * Built in the first global layout pass, after shotIv has been measured; the media callbacks
     * check it for null because a result could arrive before that.
     */
    private ImgShotAnimator imgShotAnimator;

    private LinearLayout rootLl;

    /**
     * Also read by the combined permission request and by shouldShowAllRationale, so both use the
     * same SDK-dependent set.
     */
    private final String[] PERMISSIONS;
    {
        // The set is fixed once per instance. Above SDK 32 it holds the three media read
        // permissions plus RECORD_AUDIO; otherwise it holds write storage plus RECORD_AUDIO.
        if(Build.VERSION.SDK_INT > 32){
            //启动读或写权限 读权限
            PERMISSIONS = new String[]{
                    android.Manifest.permission.READ_MEDIA_AUDIO,
                    android.Manifest.permission.READ_MEDIA_IMAGES,
                    android.Manifest.permission.READ_MEDIA_VIDEO,
                    Manifest.permission.RECORD_AUDIO
            };
        }else {
            //启动读或写权限 读写权限
            PERMISSIONS = new String[]{
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.RECORD_AUDIO
            };
        }
    }

    /**
     * The firmware version text after the first '-', or the whole text, parsed as a float to
     * choose between the two pan-tilt command sets; while it is null the pan-tilt task sends
     * nothing.
     */
    private String ipcVersion;

    /**
     * ptzSpeed and ptzAction are written by the StarView callbacks on the UI thread and read by
     * the pan-tilt task on its own thread every 250 ms; NO_ACTION makes that task skip sending.
     */
    public int ptzSpeed = -1;
    public int ptzAction = 10;
    private final int NO_ACTION = 0x00A;

    /**
     * Per-direction step sizes; onTouch copies the chosen step into ptzSpeed, which only the older
     * pan-tilt command passes to the device.
     */
    private final int DEFAULT_H_STEP_PANEL = 3;
    private final int DEFAULT_V_STEP_PANEL = 3;
    private int step = 1;

    private ScheduledExecutorService ptzScheduleExecutorService;//单线程池
    private ScheduledFuture<?> ptzScheduledHandle;//定时发送线程句柄
    private Runnable task;

    /**
     * Runs on the play-info executor thread and hops to the UI thread because updatePlayInfo
     * writes to a TextView.
     */
    public final Runnable updatePlayInfoRunnable = () -> runOnUiThread(this::updatePlayInfo);

    /**
     * Kept as fields so the same instance can be removed from uiHandler before it is posted again,
     * which keeps at most one of each pending.
     */
    private final Runnable hideSystemUIAction = () -> hideSystemUI();
    private final Runnable hidePauseBtnAction = () -> dismissPauseButton();
    private final Runnable showConnectTypeAction = () -> showConnectType();
    /**
     * Posted by autoRetry(true) 300 ms after an error; it restarts the stream without showing the
     * spinner or tips again.
     */
    private final Runnable delayAutoRetryRunnable = new Runnable() {
        @Override
        public void run() {
            playLive(false);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setTranslucentForImageView(this, null);
        ALog.w(TAG,"onCreate");
        setContentView(R.layout.activity_ipcamera);
        // initBundle must run first: it creates uiHandler and reads iotId, which initPlayer passes
        // to the player as its data source.
        initBundle();
        initView();
    }

    /**
     * Creates uiHandler, reads the extras and starts the product key request, whose callback
     * carries on with the rest of set-up in initLightOn.
     */
    private void initBundle(){
        uiHandler = new Handler(getMainLooper());
        Intent intent = getIntent();
        if (intent == null){
            finish();
            return;
        }
        iotId = intent.getStringExtra("iotId");
        titleStr = intent.getStringExtra("title");
        // Without the "owned" extra the field keeps its default "1".
        String ownedExtra = intent.getStringExtra("owned");
        if (ownedExtra != null) {
            owned = ownedExtra;
        }

        ALog.w(TAG,"iotId:"+iotId+"    title:"+titleStr+"    owned:"+owned);

        if(StringUtils.isNullOrEmpty(iotId)){
            finish();
        }
        // Asynchronous, so initData and everything it builds only exist after the physical model
        // request has answered or failed.
        getproductKey();
    }

    /**
     * Order matters: initControlView finds videoPanelRl and shotIv, which changeVideoPanelHeight
     * and the layout listener use, and initPlayer creates the player that initAsyncMediaHandler
     * wraps later.
     */
    private void initView(){
        alphaAnimation = AnimationUtils.loadAnimation(this, R.anim.ipc_alpha_loop_live);
        rootLl = findViewById(R.id.ll_root);
        noLikeLayout= findViewById(R.id.noLikeLayout);
        initHeader();
        initTimer();
        initControlView();
        initDefinationView();
        initPlayer();

        eqNameTextR = findViewById(R.id.eqNameTextR);
        eqNameText = findViewById(R.id.eqNameText);
        eqNameText.setText(titleStr);

        playInfoTv = findViewById(R.id.tv_player_info);
        streamConnectTypeTv = findViewById(R.id.tv_player_connect_type);
        containerFl = findViewById(R.id.fl_container);
        containerFlTwo = findViewById(R.id.fl_container_two);
        containerFlTwo.setAlpha((float) 0.4);
        llBottomBtns = findViewById(R.id.ll_bottom_btns);
        cardVideosBtn = findViewById(R.id.btn_card_videos);
        albumBtn =  findViewById(R.id.btn_album);
        alarmVideosBtn = findViewById(R.id.btn_alarm_videos);
        yccLayoutBtn = findViewById(R.id.yccLayout);
        lightLayoutBtn = findViewById(R.id.lightLayout);
        musicLayoutBtn = findViewById(R.id.musicLayout);

        // "0" hides the service entry; any other value, including the default "1", shows it.
        if (owned.equals("0")) {
            yccLayoutBtn.setVisibility(View.GONE);
        } else {
            yccLayoutBtn.setVisibility(View.VISIBLE);
        }

        cardVideosBtn.setOnClickListener(this);
        albumBtn.setOnClickListener(this);
        alarmVideosBtn.setOnClickListener(this);
        yccLayoutBtn.setOnClickListener(this);
        lightLayoutBtn.setOnClickListener(this);
        musicLayoutBtn.setOnClickListener(this);

        // Example: a 1080 px wide screen gives 1080 × 9 / 16 = 607.5, truncated to a 607 px tall
        // panel.
        videoPanelHeight = (int) (ScreenUtils.getScreenWidth(this) * 9.0 / 16.0);
        changeVideoPanelHeight(videoPanelHeight);
        // The listener removes itself on its first call, so the ball and the shot animator are
        // built once, when containerFl already has a real height.
        videoPanelRl.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    videoPanelRl.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    videoPanelRl.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                addStarView(containerFl.getHeight());
                initShotAnimator();
            }
        });
    }

    /**
     * The chronometer's own text covers minutes and seconds, so the hour is baked into the format
     * string as a fixed prefix that the tick listener rebuilds.
     */
    private void initTimer() {
        timerLl = findViewById(R.id.ll_timer);
        timerIv = findViewById(R.id.tv_timer);
        chronometer = findViewById(R.id.chronometer);
        chronometer.setFormat("00:%s");
        chronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer tickChronometer) {
                long elapsed = SystemClock.elapsedRealtime() - tickChronometer.getBase();
                long hourMs = 3600000;
                // 每满一小时更新显示格式中的小时位
                if (elapsed / hourMs != recordHour) {
                    recordHour = (int) ((SystemClock.elapsedRealtime() - tickChronometer.getBase()) / hourMs);
                    if (recordHour < 10) {
                        chronometer.setFormat("0" + recordHour + ":%s");
                        chronometer.setText(String.format(Locale.CHINA, "0%1$d:00:00", recordHour));
                    } else {
                        chronometer.setFormat(recordHour + ":%s");
                        chronometer.setText(String.format(Locale.CHINA, "%1$d:00:00", recordHour));
                    }
                }
            }
        });
    }

    /**
     * The null check keeps a second layout pass from building another animator.
     */
    private void initShotAnimator() {
        if (imgShotAnimator == null) {
            imgShotAnimator = new ImgShotAnimator.Builder()
                    .setTarget(shotIv)
                    .build();
        }
    }

    /**
     * Runs once the product key is known; the intercom needs pk for its audio choice, and the
     * finish receiver is registered last.
     */
    private void initData(){
        requestPower();
        initAsyncMediaHandler();
        initLiveIntercom();
        registerBroadCast();
    }

    /**
     * Any local broadcast with the action "finish_action" closes this screen; onDestroy removes
     * the receiver through unregisterBroadCast.
     */
    private void registerBroadCast(){
        lbm = LocalBroadcastManager.getInstance(this);

        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if(intent == null){
                    return;
                }
                if ("finish_action".equals(intent.getAction())){
                    finish();
                }
            }
        };

        IntentFilter intentFilter = new IntentFilter("finish_action");

        lbm.registerReceiver(mReceiver, intentFilter);
    }

    /**
     * Builds a new StarView on each call and adds it to containerFl; the zoom button calls it
     * again with the overlay's height and then moves that new view into the overlay.
     */
    private void addStarView(int containerHeight){

        int screenWidth = ScreenUtils.getScreenWidth(this);

        StarViewParams params = new StarViewParams(R.drawable.control_icon, R.drawable.ipc_main_ptz_control_ball);
        params.setWholeViewSize(screenWidth, containerHeight);

        int contentWidth = ScreenUtils.convertDp2Px(this, 100);
        // Example: 100 dp at a density of 3 is 300 px wide, giving a content height of 300 / 3.5 =
        // 85 px after truncation.
        int contentHeight = (int)(contentWidth/3.5f);

        params.setContentSize(contentWidth, contentHeight);
        params.setDirectionPicResId(R.drawable.ipc_main_ptz_arrow);

        params.setViewPadding(ScreenUtils.convertDp2Px(this, 20));

        starView = new StarView(this);
        starView.init(params);
        RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        starView.setLayoutParams(relativeLayoutParams);

        // 0～1 之间的数，用于计算实心区域和控制触发瞬时值，具体请见 StarView setUselessSpace 方法注释
        starView.setUselessSpace(0.25f);

        // 事件回调
        starView.setListener(new StarViewTouchListener() {
            // Touch-down starts the repeating task, which sends whatever action and speed onTouch
            // last stored.
            @Override
            public void onActionDown() {
                ALog.d("sendPTZActionControl", "onActionDown - Scheduled");
                sendPTZActionControl();
            }

            @Override
            public void onActionUp() {
                ALog.d("sendPTZActionControl", "onActionUp");
                stopPTZActionControl();
            }

            // Reset clears the action before cancelling, so a task run that is already under way
            // sends nothing.
            @Override
            public void onReset() {
                ALog.d("sendPTZActionControl", "onReset");
                ptzAction = NO_ACTION;
                stopPTZActionControl();
            }

            // A touch where touchX is below touchY clears the action so nothing is sent; otherwise
            // actions 0 and 1 take the vertical step and all other actions the horizontal step,
            // both 3 here.
            @Override
            public void onTouch(float touchX, float touchY, float angle, int action) {
                ALog.d("sendPTZActionControl", "onTouch: " + touchX + "  , " + angle + "  , " + action);

                if (touchX < touchY) {
                    ptzAction = NO_ACTION;
                    return;
                }

                /** 调整步长 */
                switch (action){
                    case 0:
                    case 1:
                        step = DEFAULT_V_STEP_PANEL;
                        break;
                    case 2:
                    case 3:
                        step = DEFAULT_H_STEP_PANEL;
                        break;
                    default:
                        step = DEFAULT_H_STEP_PANEL;
                }

                ptzSpeed = step;
                ptzAction = action;
            }
        });
        containerFl.addView(starView);
        starView.setVisibility(View.VISIBLE);
    }

    /**
     * The settings icon opens the settings screen with the same three extras, but only in
     * portrait; in landscape the tap does nothing.
     */
    private void initHeader() {
        header = findViewById(R.id.header);
        header.setRightImg(R.drawable.grey_set);
        header.setLeftListener(new UniversalHeader.LeftPressed() {
            @Override
            public void onLeftPressed() {
                onBackPressed();
            }
        });
        header.setRightListener(new UniversalHeader.RightPressed() {
            @Override
            public void onRightPressed() {
                if (!ScreenUtils.isOrientationLandscape(getResources())) {
                    Intent intent = new Intent(IPCameraActivity.this, IPCameraSetActivity.class);
                    intent.putExtra("iotId", iotId);
                    intent.putExtra("title", titleStr);
                    intent.putExtra("owned", owned);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * The callback turns result codes into toasts. The snapshot and record-start results are
     * ignored once isHandUp is true, while the stop result still runs and only skips its toast and
     * animation. The stop toast needs KEY_SHOW_RECORD_INFO true in the extra, so a stop sent with
     * a null extra from STATE_ENDED stays silent.
     */
    private void initAsyncMediaHandler() {

        asyncMediaCallback = new AsyncMediaCallback() {
            @Override
            public void onSnapshotComplete(int requestKey, int errInfoId, Bitmap bitmap, String filePath) {
                if (isHandUp()){
                    return;
                }
                if (1 == errInfoId) {
                    // 截图失败
                    showToast(R.string.ipc_main_hint_capture_fail);
                } else if (2 == errInfoId) {
                    // 截图保存失败
                    showToast(R.string.ipc_main_hint_capture_save_fail);

                } else if (3 == errInfoId) {
                    // 截图成功并保存成功
                    showToast(R.string.ipc_main_hint_pic_video_success);
                    if (imgShotAnimator != null) {
                        imgShotAnimator.startShotAnim(bitmap, filePath);
                    }
                }
            }

            @Override
            public void onStartRecordComplete(int requestKey, int errInfoId) {

                if (isHandUp()){
                    return;
                }
                if (5 == errInfoId) {
                    // 开始录制 mp4 失败
                    showToast(R.string.ipc_main_hint_record_fail);
                } else if (8 == errInfoId) {
                    // 开始录制 mp4 时发生保存失败
                    showToast(R.string.ipc_main_hint_record_save_fail);
                } else if (4 == errInfoId) {
                    // 开始录制 mp4 成功
                    startTimer();
                }
            }

            @Override
            public void onStopRecordComplete(int requestKey, int errInfoId, Bitmap fristFrame, String filePath, Bundle extra) {
                boolean showInfo = false;
                if (extra != null) {
                    showInfo = extra.getBoolean(KEY_SHOW_RECORD_INFO);
                }
                if (extra != null) {
                    extra.getLong("key_record_time");
                }
                if (7 == errInfoId) {
                    // 结束录制时发生保存失败
                    if (showInfo && !isHandUp()) {
                        showToast(R.string.ipc_main_hint_record_save_fail);
                    }
                } else if (6 == errInfoId) {
                    // 录制结束成功
                    if (showInfo && !isHandUp()) {
                        showToast(R.string.ipc_main_hint_pic_video_success);
                        if (imgShotAnimator != null) {
                            imgShotAnimator.startShotAnim(fristFrame, filePath);
                        }
                    }
                }
            }
        };
        // The wrapper needs mLivePlayer, which initView created long before this callback-driven
        // set-up runs.
        if (mLivePlayerWrapper == null){
            mLivePlayerWrapper = new LivePlayerWrapper(mLivePlayer);
        }
        asyncMediaHandler = new AsyncMediaHandler(mLivePlayerWrapper, asyncMediaCallback);
    }

    /**
     * pk must be non-null here because equals is called on it; two listed product keys get 16 kHz
     * AAC audio and every other key gets 8 kHz G.711A.
     */
    private void initLiveIntercom() {
        Log.i(TAG,"pk -----> " + pk);
        liveIntercomReadyFlag = new AtomicInteger();

        AudioParams audioParams = AudioParams.AUDIOPARAM_MONO_8K_G711A;
        if (pk.equals("a1yCyFI4TR5") || pk.equals("a1y0gbcLRRc")) {
            audioParams = AudioParams.AUDIOPARAM_MONO_16K_AAC_LC;
        }
        liveIntercom = new LVLiveIntercom(getApplicationContext(), audioParams);

        // set default listener
        liveIntercom.setLiveIntercomListener(new ILVLiveIntercomListener() {
            // Any intercom error clears the readiness count and isLiveIntercoming, turns the talk
            // button off and makes it tappable again.
            @Override
            public void onError(LVLiveIntercomError error) {
                ALog.e(TAG,"code:" + error.getCode() + " msg:" + error.getMessage());
                resetLiveIntercomReadyFlag();
                showToast(R.string.ipc_main_live_intercom_error);
                setSpeakerSelect(false);
                setSpeakerEnable();
            }

            @Override
            public void onTalkReady() {
                ALog.i(TAG, "lvLiveIntercom -----> onTalkReady");
                addAndCheckLiveIntercomReadyFlag();
            }

            @Override
            public void onRecorderStart() {
                ALog.i(TAG,"lvLiveIntercom -----> onRecorderStart");
                addAndCheckLiveIntercomReadyFlag();
            }

            // After talk stops, checkAndRecoverDeviceSpeakerSetting turns back off any device
            // switches that were turned on to start it.
            @Override
            public void onRecorderEnd() {
                ALog.i(TAG,"lvLiveIntercom -----> onRecorderEnd");
                resetLiveIntercomReadyFlag();
                setSpeakerSelect(false);
                setSpeakerEnable();
                checkAndRecoverDeviceSpeakerSetting();
            }

            @Override
            public void onRecorderVolume(int volume) {
                Log.d(TAG, "onRecorderVolume:" + volume);
            }
        });
    }

    /**
     * Example: onTalkReady makes the count 1, which disables the talk button so it cannot be
     * tapped twice; onRecorderStart makes it 2, which enables and selects it and shows the
     * connected toast. A third call would make it 3 and disable the button again.
     */
    private void addAndCheckLiveIntercomReadyFlag() {
        if (liveIntercomReadyFlag == null) {
            return;
        }
        // 对讲就绪与录音开始都回调后才算连接成功
        if (liveIntercomReadyFlag.addAndGet(1) == 2) {
            setSpeakerEnable();
            setSpeakerSelect(true);
            showToast(R.string.ipc_main_live_intercom_connect);
        } else {
            setSpeakerDisable();
        }
        isLiveIntercoming = true;
    }

    private void resetLiveIntercomReadyFlag() {
        if (liveIntercomReadyFlag != null) {
            liveIntercomReadyFlag.set(0);
        }
        isLiveIntercoming = false;
    }

    /**
     * Each control has a portrait button and a landscape cover copy; both copies go to onClick,
     * where each pair shares a case.
     */
    private void initControlView() {
        videoPauseBtn = findViewById(R.id.btn_video_pause_resume);
        llControlContainerPortrait = findViewById(R.id.ll_control_container_portrait);

        offBtn = findViewById(R.id.image_btn_offBtn);
        captureBtn = findViewById(R.id.image_btn_capture);
        recordBtn = findViewById(R.id.image_btn_record);
        speakerBtn = findViewById(R.id.image_btn_speaker);
        voxBtn = findViewById(R.id.image_btn_vox);
        zoomBtn = findViewById(R.id.image_btn_zoom);

        offCoverBtn = findViewById(R.id.image_btn_offBtn_cover);
        captureCoverBtn = findViewById(R.id.image_btn_capture_cover);
        recordCoverBtn = findViewById(R.id.image_btn_record_cover);
        speakerCoverBtn = findViewById(R.id.image_btn_speaker_cover);
        voxCoverBtn = findViewById(R.id.image_btn_vox_cover);
        zoomCoverBtn = findViewById(R.id.image_btn_zoom_cover);

        shotIv = findViewById(R.id.iv_shot);
        // Posted so shotIv has been measured; resetShotIvState pivots it at its bottom-left corner
        // and moves it one full width to the left.
        shotIv.post(new Runnable() {
            @Override
            public void run() {
                resetShotIvState();
            }
        });
        videoBufferingProgressBar = findViewById(R.id.progress_bar_video_buffering);
        videoPanelRl = findViewById(R.id.rl_video_panel);
        playerMobileNetworkTipsTv = findViewById(R.id.tv_player_mobile_network_tips);
        videoPauseBtn.setOnClickListener(this);
        offBtn.setOnClickListener(this);
        offCoverBtn.setOnClickListener(this);
        captureBtn.setOnClickListener(this);
        captureCoverBtn.setOnClickListener(this);
        recordBtn.setOnClickListener(this);
        recordCoverBtn.setOnClickListener(this);
        speakerBtn.setOnClickListener(this);
        speakerCoverBtn.setOnClickListener(this);
        voxBtn.setOnClickListener(this);
        voxCoverBtn.setOnClickListener(this);
        zoomBtn.setOnClickListener(this);
        zoomCoverBtn.setOnClickListener(this);
        shotIv.setOnClickListener(this);
    }

    private void resetShotIvState() {
        shotIv.setPivotX(0);
        shotIv.setPivotY(shotIv.getHeight());
        shotIv.setTranslationX(-shotIv.getWidth());
    }

    private void cancelShotAnimator() {
        if (imgShotAnimator != null) {
            imgShotAnimator.cancelShotAnim();
        }
    }

    /**
     * The current-quality button and the menu are given the same width, the measured text "高清..."
     * plus 31 dp, so the menu matches the button.
     */
    private void initDefinationView() {
        curDefinitionBtn = findViewById(R.id.btn_cur_definition);
        definitionGroupLl = findViewById(R.id.ll_definition_group);

        int 突出点宽度 = (int)(curDefinitionBtn.getPaint().measureText("高清...") + ScreenUtils.convertDp2Px(this,31));

        RelativeLayout.LayoutParams buttonLayoutParams = (RelativeLayout.LayoutParams) curDefinitionBtn.getLayoutParams();
        buttonLayoutParams.width = 突出点宽度;
        curDefinitionBtn.setLayoutParams(buttonLayoutParams);

        RelativeLayout.LayoutParams definitionGroupLayoutParams = (RelativeLayout.LayoutParams) definitionGroupLl.getLayoutParams();
        definitionGroupLayoutParams.width = 突出点宽度;
        definitionGroupLl.setLayoutParams(definitionGroupLayoutParams);

        // Only the value is loaded here; the label text is set in onStart through
        // changeSingleCurDefinitionView.
        curDefinition = SharedPreferenceManager.getInstance().getStreamVideoQuality();

        hideDefinitionView();

        findViewById(R.id.btn_high_definition).setOnClickListener(definitionListener);
        findViewById(R.id.btn_nor_definition).setOnClickListener(definitionListener);
        findViewById(R.id.btn_low_definition).setOnClickListener(definitionListener);

        curDefinitionBtn.setOnClickListener(clickListener);
    }

    /**
     * The player starts muted and audio is turned on only from the listen button. Stored quality 0
     * picks the major stream and any other value the minor one; the stream type is chosen once
     * here, and changeDefinition does not set the data source again.
     */
    private void initPlayer(){
        playerTextureView = findViewById(R.id.player_textureview);
        playerTextureView.setMaxScale(4f);

        mLivePlayer = new LVLivePlayer(getApplicationContext());
        mLivePlayer.mute(true);
        mLivePlayer.setTextureView(playerTextureView);
        mLivePlayer.setVideoScalingMode(LVVideoScalingMode.LV_VIDEO_SCALING_MODE_FILL);
        int curDefinition = SharedPreferenceManager.getInstance().getStreamVideoQuality();
        LVStreamType streamType = curDefinition == 0 ? LVStreamType.LV_STREAM_TYPE_MAJOR : LVStreamType.LV_STREAM_TYPE_MINOR;
        mLivePlayer.setLiveDataSource(iotId, streamType, 3000);
        mLivePlayer.setPlayerListener(new ILVPlayerListener() {
            @Override
            public void onPlayerStateChange(LVPlayerState playerState) {
                // The state is stored before the switch so playLive sees the latest value on the
                // next start.
                IPCameraActivity.this.playerState = playerState;

                switch (IPCameraActivity.this.playerState) {
                    case STATE_IDLE:
                        Log.w(TAG,"STATE_IDLE");
                        break;
                    // Ready resets retries, hides the spinner, starts the per-second play info,
                    // schedules the connection type label for 3 s later and saves the current
                    // frame under the iotId.
                    case STATE_READY:
                        Log.w(TAG, "STATE_READY");
                        resetRetryCount();
                        dismissBuffering();
                        showPlayInfo();
                        delayShowConnectType();
                        snapshotLastFrame();
                        break;
                    case STATE_BUFFERING:
                        Log.w(TAG, "STATE_BUFFERING");
                        dismissPlayButton();
                        showBuffering();
                        break;
                    // While a reconnect is still allowed the end is left to the error path; only
                    // once reconnecting is off (screen stopped or retries used up) is the UI reset
                    // and any recording stopped and its timer halted.
                    case STATE_ENDED:
                        Log.w(TAG,"STATE_ENDED");
                        if (IPCameraActivity.this.needAutoReconnect()){
                            return;
                        }
                        dismissPlayInfo();
                        showPlayButton();
                        dismissConnectType();
                        recordBtn.clearAnimation();
                        if(IPCameraActivity.this.isRecordingMp4()){
                            if (asyncMediaHandler != null) {
                                asyncMediaHandler.stopRecordWithCheck(3, null);
                            }
                            stopTimer();
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onError(LVPlayerError error) {
                Log.e(TAG,"errorcode: "+error.getCode()+ "\t subcode: " + error.getSubCode()+"\t"+error.getMessage());
                switch (error.getSubCode()) {
                    case 1000:
                    case 1005:
                    case 1100:
                        autoRetry(false);
                        break;
                    case 1008:
                    case 1009:
                        autoRetry(true);
                        break;
                }

            }

            @Override
            public void onVideoSizeChanged(int width, int height) {
            }

            @Override
            public void onVideoJitterBufferEmpty() {
            }

            @Override
            public void onSeiInfoUpdate(@NonNull byte[] sei, int type, long timestamp) {
            }

            @Override
            public void onRenderedFirstFrame(int isHardwareRendered) {
            }
        });

        playerTextureView.setOnZoomableTextureListener(new ZoomableTextureView.OnZoomableTextureListener() {
            @Override
            public boolean onDoubleTap(ZoomableTextureView view, MotionEvent event) {
                if (isHandUp()){
                    return false;
                }
                if (ScreenUtils.isOrientationLandscape(getResources())) {
                    return false;
                } else {
                    return true;
                }
            }

            // While playing, shows the pause button for 2 s, removing any earlier hide so the
            // delay restarts; when containerFl is gone, as in landscape, the ball overlay is also
            // shown for 5 s. The tap is always consumed.
            @Override
            public boolean onSingleTapConfirmed(ZoomableTextureView view, MotionEvent event) {
                if (mLivePlayer.getPlayerState() == LVPlayerState.STATE_READY) {
                    showPauseButton();
                    uiHandler.removeCallbacks(hidePauseBtnAction);
                    uiHandler.postDelayed(hidePauseBtnAction, 2000L);
                }
                if (containerFl.getVisibility() == View.GONE) {//如果上面的按钮组为隐藏状态，则显示控制组件
                    containerFlTwo.setVisibility(View.VISIBLE);
                    dismissFlTwo();
                }
                return true;
            }

            @Override
            public void onLongPress(ZoomableTextureView view, MotionEvent event) {
            }

            @Override
            public void onScaleChanged(ZoomableTextureView view, float curScale) {
            }
        });
    }

    /**
     * Restart with the full UI: screen kept on, pause button hidden, mobile data tips and, if
     * needed, the spinner.
     */
    private void playLive(){
        playLive(true);
    }

    /**
     * 重新拉流
     *
     * @param showUi 是否显示UI
     * */
    private void playLive(boolean showUi){
        Log.i(TAG,"playLive");
        // When the screen is stopped, retryCount is pushed to the limit so that no pending retry
        // or ENDED event reconnects, and nothing starts.
        if(!mResumed){//如果当前界面处于暂停状态
            retryCount = maxRetryCount;
            return;
        }

        // Every attempt counts, manual ones included; only STATE_READY sets the count back to 0.
        retryCount++;
        if (showUi) {
            keepScreenLight();
            dismissPauseButton();
            showMobileDataTips();
            if (playerState != LVPlayerState.STATE_BUFFERING && playerState != LVPlayerState.STATE_READY) {//如果视频没有缓冲或者准备好
                showBuffering();//显示视频缓冲图
            }
        }

        mLivePlayer.start();
    }

    /**
     * Gives up when needAutoReconnect is false and leaves the play button for the user. Example:
     * after 10 counted starts without reaching READY, retryCount is 10, so the next error shows
     * the play button instead of retrying.
     */
    private void autoRetry(boolean delay) {
        if(!needAutoReconnect()){
            showPlayButton();
            dismissBuffering();
            return;
        }

        Log.e(TAG,"autoRetry   retryCount:"+retryCount);

        if(delay) {
            uiHandler.postDelayed(delayAutoRetryRunnable,300);
        } else {
            playLive(false);
        }
    }

    /**
     * Both must hold: the screen is between onStart and onStop, and fewer than maxRetryCount
     * starts have been counted since the last READY.
     */
    private boolean needAutoReconnect(){
        return mResumed && retryCount < maxRetryCount;
    }

    private void resetRetryCount() {
        retryCount = 0;
    }

    /**
     * Also clears the keep-screen-on flag that playLive set.
     */
    private void stopLive() {
        if (mLivePlayer != null) {
            mLivePlayer.stop();
        }
        stopScreenLight();
    }

    private void keepScreenLight() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private void stopScreenLight() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private boolean isActivityFinished() {
        return isFinishing() || isDestroyed();
    }

    /**
     * Runs each time the screen becomes visible; the receiver object is made once but registered
     * each time, matching the unregister in onStop.
     */
    @Override
    public void onStart() {
        super.onStart();
        ALog.w(TAG,"onStart");
        mResumed = true;

        if (netWorkStateReceiver == null) {
            // 监听手机网络的改变
            netWorkStateReceiver = new NetWorkStateReceiver(networkChangeListener);
        }

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(netWorkStateReceiver, intentFilter);
        // 获取当前设备参数，比如当前清晰度
        getProperties();
        // Applies the stored sleep state; a stored 0 goes through hibernate(false), which shows
        // the controls and starts playback.
        prGetSoftSleep();
        // The label is refreshed from the stored value first; the getProperties answer may correct
        // it afterwards.
        curDefinition = SharedPreferenceManager.getInstance().getStreamVideoQuality();
        changeSingleCurDefinitionView(curDefinition);
    }

    @Override
    public void onResume() {
        super.onResume();
        ALog.w(TAG,"onResume");
        // The system UI listener is attached only while resumed and removed again in onPause.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(this::onSystemUiVisibilityChange);
    }

    @Override
    public void onPause() {
        super.onPause();
        ALog.w(TAG,"onPause");
        // Saves the last frame, then cancels any pending snapshot (key 1) and record start (key
        // 2); the keys match the ones snapshot and startRecord pass.
        snapshotLastFrame();
        cancelShotAnimator();
        if (asyncMediaHandler != null) {
            asyncMediaHandler.cancelOperation(1);
            asyncMediaHandler.cancelOperation(2);
        }
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(null);
    }

    @Override
    public void onStop() {
        super.onStop();
        ALog.w(TAG,"onStop");
        // Paired with the register in onStart; clearing mResumed before stopLive makes the later
        // ENDED event skip reconnecting and keeps toasts from showing.
        unregisterReceiver(netWorkStateReceiver);
        mResumed = false;
        stopLive();
        if (liveIntercom != null) {
            // Talk is stopped only when a session has counted as active, which onRecorderEnd then
            // cleans up.
            if (isLiveIntercoming) {
                liveIntercom.stop();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ALog.w(TAG,"onDestroy");
        // Removes the finish receiver, cancels the repeating play-info task, releases the intercom
        // and player, and stops both executors.
        unregisterBroadCast();
        dismissPlayInfo();
        if (liveIntercom != null) {
            liveIntercom.release();
        }
        if (mLivePlayer != null) {
            mLivePlayer.release();
        }
        if (scheduledExecutorService != null) {
            scheduledExecutorService.shutdownNow();
        }
        if (ptzScheduleExecutorService != null) {
            ptzScheduleExecutorService.shutdownNow();
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ALog.w(TAG,"onConfigurationChanged,landscape:"+(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE));
        // Orientation changes that arrive while the screen is off or not interactive are ignored
        // entirely, including the layout swap.
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            if (!pm.isInteractive()) {
                ALog.w(TAG,"isInteractive: false");
                return;
            }
        } else if (!pm.isScreenOn()) {
            ALog.w(TAG,"isScreenOn: false");
            return;
        }

        // In landscape the system bars are hidden at once and again 500 ms later; the layout swap
        // is posted so it runs after this call returns.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            ScreenUtils.hideSystemUI(getWindow());
            uiHandler.postDelayed(hideSystemUIAction,500L);
        } else {
            uiHandler.removeCallbacks(hideSystemUIAction);
            ScreenUtils.showSystemUI(getWindow());
        }
        uiHandler.post(()->onConfigurationChangedAction(newConfig));
    }

    private void onConfigurationChangedAction(@NonNull Configuration newConfig) {
        if (isHandUp()){
            return;
        }
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            changeToLandscape();
        } else {
            changeToPortrait();
        }
        // shotIv is parked again after the swap, using its newly measured width for the off-screen
        // offset.
        shotIv.post(this::resetShotIvState);
    }

    /**
     * True whenever the screen is between onStop and onStart.
     */
    public boolean isHandUp(){
        return !mResumed;
    }

    @Override
    public void onBackPressed() {
        // In landscape Back only returns to portrait and shows the system bars; portrait Back also
        // clears the detection time plan map before closing.
        int dir = getResources().getConfiguration().orientation;
        if (dir == Configuration.ORIENTATION_PORTRAIT) {
        	DetectTimePlanManager.getInstance().clear();//清空检测时间段Map
            super.onBackPressed();
        } else {
            cancelShotAnimator();
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            ScreenUtils.showSystemUI(getWindow());
        }
    }

    @Override
    public void onClick(View v) {
        // Read before any branch runs, so the record and power cases act on the recording state
        // from before this tap.
        final boolean recordingMp4 = isRecordingMp4();
        switch (v.getId()) {
            case R.id.btn_video_pause_resume://暂停/播放
                if (mLivePlayer.getPlayerState() == LVPlayerState.STATE_READY) {//如果视频在播放
                    // Removes every pending uiHandler task, including delayed retries, hide
                    // actions and tip timers, before stopping the stream.
                    uiHandler.removeCallbacksAndMessages(null);
                    dismissPauseButton();
                    showPlayButton();
                    stopLive();
                } else {
                    dismissPlayButton();
                    playLive();
                }
                break;
            // Only while playing: a second tap mutes. Unmuting needs a non-zero phone volume and
            // the stored device mic switch; without that switch a dialog offers to turn the device
            // mic on.
            case R.id.image_btn_vox:
            case R.id.image_btn_vox_cover:
                if (mLivePlayer.getPlayerState() == LVPlayerState.STATE_READY) {
                    if (!mLivePlayer.isMute()) {
                        mLivePlayer.mute(true);
                        showToast(R.string.ipc_main_hint_vox_stop);
                        setVoxSelect(false);
                        return;
                    }

                    if (MicUtils.getVolume(this) == 0) {
                        showToast(R.string.ipc_main_hint_phone_speaker_off);
                        return;
                    }

                    if (!SharedPreferenceManager.getInstance().getMicSwitch()) {
                        showMicDialog();
                        return;
                    }

                    mLivePlayer.mute(false);
                    mLivePlayer.audioFocus();
                    showToast(R.string.ipc_main_hint_vox_start);
                    setVoxSelect(true);
                }
                break;
            case R.id.image_btn_speaker:
            case R.id.image_btn_speaker_cover:
                // If talk is active, the tap stops it. Otherwise the device needs both its mic and
                // speaker switches on; the stored copies decide which are missing, those are
                // written as 1, and a successful write starts talk.
                if (isLiveIntercoming) {
                    toggleSpeaker();
                    return;
                }

                if (MicUtils.getVolume(this) == 0) {
                    if (mLivePlayer.getPlayerState() == LVPlayerState.STATE_READY) {
                        showToast(R.string.ipc_main_hint_phone_speaker_off);
                    } else {
                        showToast(R.string.ipc_main_hint_phone_speaker_off);
                    }
                    return;
                }

                boolean micSwitch = isDeviceMicOpen();
                boolean speakerSwitch = isDeviceSpeakerOpen();

                // The map is reused across taps and cleared first, so it only holds the switches
                // this attempt turns on.
                if (updateDeviceWithSpeakerParams == null) {
                    updateDeviceWithSpeakerParams = new HashMap<>(2);
                } else if (updateDeviceWithSpeakerParams.size() > 0) {
                    updateDeviceWithSpeakerParams.clear();
                }

                // Example: mic on and speaker off puts only SpeakerSwitch=1 in the map; both off
                // puts both keys.
                if (micSwitch && speakerSwitch) {
                    toggleSpeaker();
                    return;
                } else if (micSwitch) {
                    updateDeviceWithSpeakerParams.put("SpeakerSwitch", 1);
                } else if (speakerSwitch) {
                    updateDeviceWithSpeakerParams.put("MicSwitch", 1);
                } else {
                    updateDeviceWithSpeakerParams.put("SpeakerSwitch", 1);
                    updateDeviceWithSpeakerParams.put("MicSwitch", 1);
                }
                openDeviceSettingWithRetry(updateDeviceWithSpeakerParams, true);
                break;
            case R.id.image_btn_capture:
            case R.id.image_btn_capture_cover:
                // Needs storage permission and a playing stream; the outcome arrives in
                // onSnapshotComplete.
                if (!hasWritePermission()) {
                    requestWritePermission();
                    return;
                }

                if(mLivePlayer.getPlayerState() == LVPlayerState.STATE_READY) {
                    snapshot();
                } else {
                    showToast(R.string.ipc_main_hint_capture_fail);
                }
                break;
            case R.id.image_btn_record:
            case R.id.image_btn_record_cover:
                // With permission and a playing stream this starts or stops recording; a start
                // only shows the timer once onStartRecordComplete reports success.
                if (!hasWritePermission()) {
                    requestWritePermission();
                    return;
                }
                if(mLivePlayer.getPlayerState() == LVPlayerState.STATE_READY) {
                    startOrStopRecordingMp4();
                    if(recordingMp4){
                        ScreenUtils.isOrientationLandscape(getResources());
                    }
                } else {
                    showToast(R.string.ipc_main_hint_record_fail);
                }
                break;
            case R.id.image_btn_offBtn:
            case R.id.image_btn_offBtn_cover:
                // Awake: stops any recording and listening; if talk is active it only stops talk
                // and returns, so a second tap is needed to sleep. Otherwise it writes Sleep 1,
                // AlarmSwitch 0, StorageRecordMode 0 and shows the sleep layout.
                if (rebootOffBtn){
                    if (recordingMp4){
                        startOrStopRecordingMp4();
                    }
                    if (mLivePlayer.getPlayerState() == LVPlayerState.STATE_READY) {
                        if (!mLivePlayer.isMute()) {
                            mLivePlayer.mute(true);
                            showToast(R.string.ipc_main_hint_vox_stop);
                            setVoxSelect(false);
                        }
                    }
                    if (isLiveIntercoming) {
                        toggleSpeaker();
                        return;
                    }
                    updateDeviceSetting(1,0,0);

                    setOffSelect(true);
                    hibernate(rebootOffBtn);


                }else {
                    // Asleep: writes Sleep 0, AlarmSwitch 1, StorageRecordMode 2, then
                    // hibernate(false) restarts playback and shows the controls.
                    updateDeviceSetting(0,1,2);

                    setOffSelect(false);
                    hibernate(rebootOffBtn);


                }

                break;
            case R.id.image_btn_zoom:
                // Rotates to landscape, builds a fresh ball sized to containerFlTwo, moves it
                // there and shows the overlay, which hides again after 5 s.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                addStarView(containerFlTwo.getHeight());//添加视频控制小球
                containerFlTwo.setVisibility(View.VISIBLE);
                containerFl.removeView(starView);
                containerFlTwo.addView(starView);
                starView.setVisibility(View.VISIBLE);
                dismissFlTwo();
                cancelShotAnimator();
                break;
            case R.id.image_btn_zoom_cover:
                // Back to portrait; the ball is taken out of the overlay and the overlay hidden.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                containerFlTwo.removeView(starView);
                containerFlTwo.setVisibility(View.GONE);
                cancelShotAnimator();
                break;
            case R.id.btn_card_videos:
                // A stored storage status of 0 opens the no-card screen; any other value opens
                // card playback.
                int status = SharedPreferenceManager.getInstance().getStorageStatus();
                Log.e("IPCameraActivity","status1  "+status);
                if (status != 0) {
                    Intent intent = new Intent(this, LookBackVideoActivity.class);
                    intent.putExtra("iotId", iotId);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(this, NoCardActivity.class);
                    intent.putExtra("iotId", iotId);
                    startActivity(intent);
                }
                break;
            case R.id.btn_album:
                Intent intent = new Intent(this, AlbumActivity.class);
                intent.putExtra("iotId", iotId);
                startActivity(intent);
                break;
            case R.id.btn_alarm_videos:
                intent = new Intent(this, AssistantActivity.class);
                intent.putExtra("iotId", iotId);
                intent.putExtra("title", titleStr);
                intent.putExtra("owned", owned);
                startActivity(intent);
                break;
            case R.id.yccLayout:
                intent = new Intent(this, VIPServiceActivity.class);
                intent.putExtra("iotId", iotId);
                startActivity(intent);
                break;
            case R.id.lightLayout:
                // The icon and lighton flip at once, and the device write is sent without a result
                // callback, so the UI does not wait for the device.
                if (lighton == 0) {
                    findViewById(R.id.open_sl).setBackgroundResource(R.drawable.radio_select);
                    setDeviceLightOn(1);
                    lighton = 1;
                } else if (lighton == 1) {
                    findViewById(R.id.open_sl).setBackgroundResource(R.drawable.radio_normal);
                    setDeviceLightOn(0);
                    lighton = 0;
                }
                break;
            case R.id.musicLayout:
                intent = new Intent(this, MusicListActivity.class);
                intent.putExtra("iotId", iotId);
                startActivity(intent);
                break;
            case R.id.iv_shot:
                // A String tag is used as a saved file path: names ending in ".mp4" open a video
                // viewer, others the photo viewer, and any other tag does nothing.
                Object tag = v.getTag();
                if (tag instanceof String) {
                    cancelShotAnimator();
                    String shotRes = (String) tag;
                    if (shotRes.endsWith(".mp4")) {
                        if (Build.VERSION.SDK_INT >= 24) {
                            File file = new File(shotRes);
                            if (!file.exists()){
                                return;
                            }
                            Intent intent1 = new Intent(android.content.Intent.ACTION_VIEW);
                            intent1.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            Uri contentUri = FileProvider.getUriForFile(this, this.getApplicationContext().getPackageName() + ".provider", file);
                            intent1.setDataAndType(contentUri, "video/*");
                            this.startActivity(intent1);
                        } else {
                            Uri uri = Uri.parse("file://" + shotRes);
                            Intent it = new Intent(Intent.ACTION_VIEW);
                            it.setDataAndType(uri, "video/*");
                            startActivity(it);
                        }
                    } else {
                        SimpleRotatePhotoActivity.show(this, shotRes);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Restores the 16:9 panel height, shows the portrait controls, hides the cover buttons and
     * resets zoom; skipped while the screen is stopped.
     */
    private void changeToPortrait() {
        if (isHandUp()){
            return;
        }
        changeVideoPanelHeight(videoPanelHeight);
        changeHeaderViewPortrait();
        ViewUtils.setViewsInVisible(offCoverBtn, zoomCoverBtn, captureCoverBtn, speakerCoverBtn, recordCoverBtn, voxCoverBtn);
        ViewUtils.setViewsVisible(eqNameTextR, llControlContainerPortrait, containerFl, llBottomBtns);
        resetLiveZoom();//重置画面缩放
    }

    /**
     * The panel takes the full real screen height, and the portrait-only views are set to GONE so
     * they take no space.
     */
    private void changeToLandscape() {
        if (isHandUp()){
            return;
        }
        changeVideoPanelHeight(ScreenUtils.getScreenRealHeight(this));
        changeHeaderViewLandscape();
        ViewUtils.setViewsVisible(offCoverBtn, zoomCoverBtn, captureCoverBtn, speakerCoverBtn, recordCoverBtn, voxCoverBtn);
        ViewUtils.setViewsGone(eqNameTextR, llControlContainerPortrait, containerFl, llBottomBtns);
        resetLiveZoom();//重置画面缩放
    }

    private void changeHeaderViewPortrait() {
        if (header == null) {
            return;
        }
        StatusBarUtil.setTranslucentForImageView(this, 0, null);
        header.setVisibility(View.VISIBLE);
    }

    private void changeHeaderViewLandscape() {
        if (header == null) {
            return;
        }
        StatusBarUtil.setTranslucentForImageView(this, 0, null);
        header.setVisibility(View.GONE);
    }

    /**
     * When the bit masked by 4 is clear while in landscape, the bars are hidden again 100 ms
     * later, replacing any hide already pending.
     */
    public void onSystemUiVisibilityChange(int visibility) {
        boolean landscape = ScreenUtils.isOrientationLandscape(getResources());
        int fullscreenFlag = visibility & 4;
        ALog.w(TAG, "setOnSystemUiVisibilityChangeListener:" + fullscreenFlag + "  Landscape:" + landscape);

        if (fullscreenFlag != 0 || !landscape) {
            return;
        }
        uiHandler.removeCallbacks(hideSystemUIAction);
        uiHandler.postDelayed(hideSystemUIAction,100L);
    }

    private void hideSystemUI() {
        if (isHandUp()){
            return;
        }
        ScreenUtils.hideSystemUI(getWindow());
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        boolean landscape = ScreenUtils.isOrientationLandscape(getResources());
        ALog.w(TAG, "onWindowFocusChanged: " + hasFocus + "  landscape:" + landscape);
        // Regaining focus in landscape hides the system bars again.
        if (hasFocus && landscape) {
            hideSystemUI();
        }
    }

    /**
     * Three separate writes with one key each, in the order Sleep, AlarmSwitch, StorageRecordMode,
     * and no result callback; the parameter names are the device property names.
     */
    public void updateDeviceSetting(int Sleep,int AlarmSwitch,int StorageRecordMode) {
        Map<String, Object> sleepItems = new HashMap<>();
        sleepItems.put("Sleep", Sleep);
        SettingsCtrl.getInstance().updateSettings(iotId, sleepItems);

        Map<String, Object> alarmItems = new HashMap<>();
        alarmItems.put("AlarmSwitch", AlarmSwitch);
        SettingsCtrl.getInstance().updateSettings(iotId, alarmItems);

        Map<String, Object> recordItems = new HashMap<>();
        recordItems.put("StorageRecordMode", StorageRecordMode);
        SettingsCtrl.getInstance().updateSettings(iotId, recordItems);
    }

    /**
     * A stored 0 wakes the screen and starts playback; any other value shows the sleep layout and
     * stops the stream.
     */
    private void prGetSoftSleep() {
        DormantState = SharedPreferenceManager.getInstance().getDormantStateMode();//获取软休眠状态
        if (DormantState == 0) {
            hibernate(false);
        } else {
            hibernate(true);
        }
    }

    private void prGet() {
        LinkVisualAPI.getInstance().propertyGet(iotId, "PreStorageRecordMode", new IoTCallback() {
            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                PreStorageRecordMode = Integer.parseInt(ioTResponse.getData().toString());
            }

            @Override
            public void onFailure(IoTRequest ioTRequest, Exception e) {
            }
        });
        LinkVisualAPI.getInstance().propertyGet(iotId, "PreAlarmSwitch", new IoTCallback() {
            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                PreAlarmSwitch = ioTResponse.getData().toString();
            }

            @Override
            public void onFailure(IoTRequest ioTRequest, Exception e) {
            }
        });
    }

    private void prSet(String softSleep,String preStorageRecordMode,String preAlarmSwitch){
        LinkVisualAPI.getInstance().propertySet(iotId, "SoftSleep", softSleep, new IoTCallback() {
            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {

            }

            @Override
            public void onFailure(IoTRequest ioTRequest, Exception e) {

            }
        });

        if(softSleep.equals("1")){
            LinkVisualAPI.getInstance().propertySet(iotId, "PreStorageRecordMode", preStorageRecordMode, new IoTCallback() {
                @Override
                public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                }

                @Override
                public void onFailure(IoTRequest ioTRequest, Exception e) {
                }
            });
            LinkVisualAPI.getInstance().propertySet(iotId, "PreAlarmSwitch",preAlarmSwitch , new IoTCallback() {
                @Override
                public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                }

                @Override
                public void onFailure(IoTRequest ioTRequest, Exception e) {
                }
            });
        }
    }

    private void unregisterBroadCast() {
        if (lbm != null && mReceiver != null) {
            lbm.unregisterReceiver(mReceiver);
        }
    }

    private void requestWritePermission() {
        // Above SDK 32, READ_MEDIA_AUDIO is passed as the value DialogsTS maps to the media
        // permission request.
        DialogsTS(this,Build.VERSION.SDK_INT > 32 ?
                android.Manifest.permission.READ_MEDIA_AUDIO://读权限
                Manifest.permission.WRITE_EXTERNAL_STORAGE);//读写权限
    }

    private void requestAudioPermission() {
        DialogsTS(this,Manifest.permission.RECORD_AUDIO);//录音权限
    }

    private boolean hasWritePermission() {
        int hasPermission;
        // Above SDK 32, the image media permission stands in for write access.
        if (Build.VERSION.SDK_INT > 32) {
            hasPermission = ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_MEDIA_IMAGES);
        } else {
            hasPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        return hasPermission == PackageManager.PERMISSION_GRANTED;
    }

    private boolean hasRadioPermission() {
        int hasPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);
        return hasPermission == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Builds a dialog whose right button opens this app's system settings page, used after a
     * denial the system no longer asks about.
     */
    private void jumpToPermissionActivity(int msgId) {
        new CustomDialog.Builder(this)
                .setMsg(getString(msgId))
                .setRightStr(R.string.ipc_setting)
                .setLeftStr(R.string.ipc_cancel)
                .setRightEvent(new CustomDialog.ButtonEvent() {
                    @Override
                    public void onClick() {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        IPCameraActivity.this.startActivity(intent);
                    }
                })
                .build();
    }

    private void startOrStopRecordingMp4() {
        if (isRecordingMp4()) {
            stopRecordMp4(true);
        } else {
            startRecord();
        }
    }

    /**
     * Request key 1 is the one onPause cancels; the outcome arrives in onSnapshotComplete.
     */
    private void snapshot() {
        if (asyncMediaHandler != null) {
            asyncMediaHandler.snapShot(1);
        }
    }

    /**
     * Grabs the current frame synchronously and saves it in EQ_FRAME named after the iotId; a null
     * frame saves nothing.
     */
    private void snapshotLastFrame() {
        Bitmap bitmap = mLivePlayer.snapShot();
        if (bitmap == null){
            return;
        }
        Utils.crSDFile(IPCameraActivity.this, "EQ_FRAME");
        Utils.saveImageToGallery(IPCameraActivity.this, UserManager.SDK_FILE_PATH + "EQ_FRAME",iotId, bitmap);
        String path = UserManager.SDK_FILE_PATH + "EQ_FRAME/" +  iotId + ".jpg";
        Log.e("EquipmentFragment11111"," EquipmentAdapter、、、、"+path);
    }

    private boolean isRecordingMp4() {
        return asyncMediaHandler != null && asyncMediaHandler.isRecording();
    }

    /**
     * Files go to the public Movies folder, named by the current time in ms; request key 2 matches
     * onPause's cancel, and the timer starts only when the start result reports success.
     */
    private void startRecord() {
        if (asyncMediaHandler == null) {
            return;
        }
        File saveDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        if (!saveDir.exists() || !saveDir.isDirectory()) {
            saveDir.mkdirs();
        }
        String filePath = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), System.currentTimeMillis() + ".mp4").getAbsolutePath();
        asyncMediaHandler.startRecord(2, filePath);
    }

    /**
     * The timer stops at once rather than on the stop result; showInfo decides whether that result
     * shows a toast and the shot animation.
     */
    private void stopRecordMp4(boolean showInfo) {
        if (asyncMediaHandler == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putBoolean(KEY_SHOW_RECORD_INFO, showInfo);
        asyncMediaHandler.stopRecord(3, bundle);
        stopTimer();
    }

    /**
     * Colours each button in the group, highlighting the one whose tag equals curDefinition, then
     * shows the menu and the current-quality button.
     */
    private void showDefinitionView() {
        isDefinitionChooseMode = true;

        View childView;
        int childViewCount = definitionGroupLl.getChildCount();
        for (int idx = 0; idx < childViewCount; ++idx) {
            childView = definitionGroupLl.getChildAt(idx);
            if ((childView instanceof Button)) {
                Button childButton = (Button) childView;
                int bgColor;
                int textColor;
                if (isSelectedDefinitionItem(childButton)) {//如果当前已经是所选清晰度，则显示被选择样式
                    bgColor = ContextCompat.getColor(this, R.color.ipc_main_definition_open);
                    textColor = ContextCompat.getColor(this, R.color.ipc_btn_txt_blue);
                } else {
                    bgColor = ContextCompat.getColor(this, R.color.ipc_main_definition_normal);
                    textColor = Color.WHITE;
                }
                childButton.setBackgroundColor(bgColor);
                childButton.setTextColor(textColor);
            }
        }

        definitionGroupLl.setVisibility(View.VISIBLE);
        showMainCurDefinitionView();
    }

    public void showMainCurDefinitionView() {

        // Posted to the UI thread so it can be called from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                curDefinitionBtn.setVisibility(View.VISIBLE);
            }
        });
    }

    private boolean isDefinitionChooseMode() {
        boolean isTrue = (definitionGroupLl.getVisibility() == View.VISIBLE) || isDefinitionChooseMode;

        return isTrue;
    }

    private boolean isSelectedDefinitionItem(Button definitionBtn) {
        boolean isSelectedItem = Integer.parseInt(definitionBtn.getTag().toString()) == curDefinition;
        return isSelectedItem;
    }

    private void hideDefinitionView() {
        isDefinitionChooseMode = false;
        definitionGroupLl.setVisibility(View.INVISIBLE);
    }

    /**
     * Property callbacks can arrive off the UI thread, so the close and relabel are posted there
     * when needed and run directly otherwise.
     */
    private void changeDefinitionViewMainThread(final int curDefinition) {
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideDefinitionView();//去掉显示清晰度布局
                    changeSingleCurDefinitionView(curDefinition);//改变当前视频播放清晰度
                }
            });
            return;
        }

        hideDefinitionView();//去掉显示清晰度布局
        changeSingleCurDefinitionView(curDefinition);//改变当前视频播放清晰度
    }

    private void changeSingleCurDefinitionView(int curDefinition) {
        this.curDefinition = curDefinition;
        String curDefinitionStr = getDefinitionNameByKey(curDefinition);
        curDefinitionBtn.setText(curDefinitionStr);//改变当前清晰度按钮的显示文字，如：高清，普清，流畅;
    }

    /**
     * Returns the text of the group child whose numeric tag equals key, or null when none matches;
     * every child's tag must parse as an int.
     */
    private String getDefinitionNameByKey(int key) {
        String definition = null;
        View view;
        TextView textView;
        int childViewCount = definitionGroupLl.getChildCount();
        for (int idx = 0; idx < childViewCount; ++idx) {
            view = definitionGroupLl.getChildAt(idx);
            if (Integer.parseInt(view.getTag().toString()) == key) {
                if ((view instanceof TextView)) {
                    textView = (TextView) view;
                    definition = textView.getText().toString();
                    break;
                }
            }
        }

        return definition;
    }

    private void changeDefinition(int definition){//改变视频清晰度
        // Only levels 0 to 2 are sent. The preference is stored at once, so on a failed write
        // updatePropertyCallback compares the shown level with this newly stored value.
        if (definition < 0 || definition > 2) {
            return;
        }
        initUpdatePropertiesCallback();
        Map<String, Object> items = new HashMap<>(1);
        items.put("StreamVideoQuality", definition);
        SettingsCtrl.getInstance().updateSettingsWithoutGetProperties(iotId, items, updatePropertyCallback);
        SharedPreferenceManager.getInstance().setStreamVideoQuality(definition);//设置本地偏好清晰度设置值
    }

    /**
     * The connection type label appears 3 s after READY; dismissConnectType removes the pending
     * post if the stream ends first.
     */
    private void delayShowConnectType() {
        uiHandler.postDelayed(showConnectTypeAction, 3000L);
    }

    private void showConnectType() {
        if (isHandUp()){
            return;
        }
        LVStreamConnectType streamConnectType = mLivePlayer.getStreamConnectType();
        streamConnectTypeTv.setVisibility(View.VISIBLE);
        // Any type not matched below keeps the unknown label.
        int resId = R.string.ipc_main_live_connect_type_unknow;
        if (LVStreamConnectType.LV_STREAM_CONNECT_TYPE_LOCAL == streamConnectType) {
            resId = R.string.ipc_main_live_connect_type_local;
        } else if (LVStreamConnectType.LV_STREAM_CONNECT_TYPE_RELAY == streamConnectType) {
            resId = R.string.ipc_main_live_connect_type_relay;
        } else if (LVStreamConnectType.LV_STREAM_CONNECT_TYPE_SRFLX == streamConnectType) {
            resId = R.string.ipc_main_live_connect_type_srflx;
        } else if (LVStreamConnectType.LV_STREAM_CONNECT_TYPE_IPV6 == streamConnectType) {
            resId = R.string.ipc_main_live_connect_type_ipv6;
        }
        streamConnectTypeTv.setText(resId);
    }

    private void dismissConnectType() {
        uiHandler.removeCallbacks(showConnectTypeAction);
        streamConnectTypeTv.setVisibility(View.GONE);
        streamConnectTypeTv.setText("");
        streamConnectTypeTv.clearAnimation();
    }

    private void showBuffering() {
        videoBufferingProgressBar.setVisibility(View.VISIBLE);
    }

    private void dismissBuffering() {
        videoBufferingProgressBar.setVisibility(View.GONE);
    }

    /**
     * The pause and play states share videoPauseBtn and differ only in icon; onClick decides by
     * player state, not by the icon shown.
     */
    private void showPauseButton() {
        videoBufferingProgressBar.setVisibility(View.GONE);
        videoPauseBtn.setVisibility(View.VISIBLE);
        videoPauseBtn.setImageResource(R.drawable.ipc_icon_pause);
    }

    private void showPlayButton() {
        videoBufferingProgressBar.setVisibility(View.GONE);
        videoPauseBtn.setVisibility(View.VISIBLE);
        videoPauseBtn.setImageResource(R.drawable.ipc_icon_play);

    }

    private void dismissPlayButton() {
        videoPauseBtn.setVisibility(View.GONE);
    }

    /**
     * Skipped while stopped, so a delayed hide that fires in the background leaves the button as
     * it was.
     */
    private void dismissPauseButton() {
        if (isHandUp()){
            return;
        }
        videoPauseBtn.setVisibility(View.GONE);
    }

    private void dismissFlTwo(){
        // Each call posts its own 5 s hide.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                containerFlTwo.setVisibility(View.GONE);
            }
        },5000);
    }

    private void showMobileDataTips() {
        boolean shouldShowTips = false;
        // The notice is shown for 2 s, and only when the current network is mobile data.
        NetworkStateEnum currentNetworkState = NetworkUtils.getCurrentNetworkState(this);

        if (NetworkStateEnum.MOBILE == currentNetworkState) {
            shouldShowTips = true;
        }

        if (shouldShowTips) {
            playerMobileNetworkTipsTv.setVisibility(View.VISIBLE);
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    playerMobileNetworkTipsTv.setVisibility(View.GONE);
                }
            }, 2000);
        }
    }

    private void showPlayInfo() {
        playInfoTv.setVisibility(View.VISIBLE);

        // The executor is created once; the repeating task is scheduled only when no handle
        // exists, so repeated READY states do not stack tasks. The first update runs at once, then
        // every second after a 1 s delay.
        if (scheduledExecutorService == null) {
            scheduledExecutorService = new ScheduledThreadPoolExecutor(1, new ThreadFactory() {
                private final AtomicInteger count = new AtomicInteger(0);

                @Override
                public Thread newThread(@NonNull Runnable runnable) {
                    count.incrementAndGet();
                    Thread thread = new Thread(runnable);
                    thread.setName("play-info-scheduled-thread-" + count.get());
                    return thread;
                }
            });
        }
        if (updatePlayInfoHandle == null) {
            updatePlayInfoHandle = scheduledExecutorService.scheduleAtFixedRate(updatePlayInfoRunnable, 1, 1, TimeUnit.SECONDS);
        }
        updatePlayInfo();
    }

    public void updatePlayInfo() {
        final LVPlayInfo playInfo = mLivePlayer.getCurrentPlayInfo();
        // Example: a bitRate of 2,097,152 shows as 2,097,152 / 1024 / 8 = 256 kbps.
        playInfoTv.setText(String.format(Locale.getDefault(), "%dfps\n%dkbps", playInfo.frameRate, (playInfo.bitRate / 1024 / 8)));
    }

    private void dismissPlayInfo() {
        playInfoTv.setVisibility(View.GONE);
        // Cancels with interrupt and clears the handle so the next showPlayInfo schedules a fresh
        // task.
        if (updatePlayInfoHandle != null) {
            updatePlayInfoHandle.cancel(true);
            updatePlayInfoHandle = null;
        }
    }

    /**
     * Dropped while the screen is stopped.
     */
    private void showToast(int resId) {
        if (isHandUp()){
            return;
        }
        String text = IPCViewHelper.getInstance().getAppContext().getString(resId);
        showToast(text);
    }

    private void showToast(final String text) {
        // A thread without a Looper cannot show a Toast, so the call is posted again to the UI
        // thread; threads with a Looper show it directly.
        if (Looper.myLooper() == null) {
            if (isHandUp()){
                return;
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showToast(text);
                }
            });
            return;
        }
        if (isHandUp()){
            return;
        }
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    public void DialogsTS(Activity context, String permission) {
            //使用dialog弹窗提示用户是否打开权限
            CustomDialogTS dialogTS = new CustomDialogTS(this);
            // RECORD_AUDIO asks for audio with code REQUESTCODE_RECORD_AUDIO; READ_MEDIA_AUDIO or
            // WRITE_EXTERNAL_STORAGE ask for storage (the three media reads above SDK 32) with
            // REQUESTCODE_WRITE_EXTERNAL; any other value requests the whole PERMISSIONS set with
            // REQUESTCODE_ALL.
            if (permission.equals(Manifest.permission.RECORD_AUDIO)) {//录音权限
                dialogTS.setTitle(getString(R.string.qxsm7));
            } else {//读写权限
                if(permission.equals(android.Manifest.permission.READ_MEDIA_AUDIO) || permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    dialogTS.setTitle(getString(R.string.qxsm3)+","+getString(R.string.qxsm4));
                }else {
                    dialogTS.setTitle(getString(R.string.qxsm7)+","+getString(R.string.qxsm3)+","+getString(R.string.qxsm4));
                }
            }
            dialogTS.setYesOnclickListener(getString(R.string.ipc_allow), new CustomDialogTS.onYesOnclickListener() {

                @Override
                public void onYesClick() {
                    //开启权限
                    if (permission.equals(Manifest.permission.RECORD_AUDIO)) {//录音
                        ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.RECORD_AUDIO}, REQUESTCODE_RECORD_AUDIO);
                    } else {//读写
                        if(permission.equals(android.Manifest.permission.READ_MEDIA_AUDIO) || permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            if (Build.VERSION.SDK_INT > 32) {
                                ActivityCompat.requestPermissions(context, new String[]{
                                        android.Manifest.permission.READ_MEDIA_AUDIO,
                                        android.Manifest.permission.READ_MEDIA_IMAGES,
                                        android.Manifest.permission.READ_MEDIA_VIDEO,
                                        }, REQUESTCODE_WRITE_EXTERNAL);
                            } else {
                                ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUESTCODE_WRITE_EXTERNAL);
                            }
                        }else{
                            Log.e("eeeeeeeeeee","PERMISSIONS:"+PERMISSIONS);
                            ActivityCompat.requestPermissions(context, PERMISSIONS, REQUESTCODE_ALL);
                        }
                    }
                    dialogTS.dismiss();
                }
            });

            dialogTS.setNoOnclickListener(getString(R.string.ipc_prohibit), new CustomDialogTS.onNoOnclickListener() {
                @Override
                public void onNoClick() {
                    dialogTS.dismiss();
                }
            });

            dialogTS.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A denial for which the system no longer shows a rationale leads to the settings dialog;
        // for the storage and audio codes only the first result is checked, and an empty result
        // array does nothing.
        boolean needShowTips;
        if (requestCode == REQUESTCODE_WRITE_EXTERNAL) {
            needShowTips = grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED;
            if (needShowTips) {
                if (Build.VERSION.SDK_INT > 32) {
                    if (!shouldShowRationale(android.Manifest.permission.READ_MEDIA_IMAGES)) {
                        jumpToPermissionActivity(R.string.ipc_main_permission_deny_write_external_storage);
                    }
                } else {
                    if (!shouldShowRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        jumpToPermissionActivity(R.string.ipc_main_permission_deny_write_external_storage);
                    }
                }
            }
        } else if (requestCode == REQUESTCODE_RECORD_AUDIO) {
            needShowTips = grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED;
            if (needShowTips) {
                if (!shouldShowRationale(Manifest.permission.RECORD_AUDIO)) {
                    jumpToPermissionActivity(R.string.ipc_main_permission_deny_record_audio);
                }
            }
        } else if (requestCode == REQUESTCODE_ALL) {
            // For the combined request each denied result checks the rationale of the whole set,
            // and the dialog is built per denied result.
            for (int i : grantResults) {
                needShowTips = i != PackageManager.PERMISSION_GRANTED;
                if (needShowTips) {
                    if (!shouldShowAllRationale()) {
                        jumpToPermissionActivity(R.string.ipc_main_permission_deny_write_external_storage_or_record_audio);
                    }
                }
            }
        }
    }

    /**
     * Returns false as soon as any permission in the set has no rationale to show.
     */
    private boolean shouldShowAllRationale() {
        for (String permission : PERMISSIONS) {
            if (!shouldShowRationale(permission)) {
                return false;
            }
        }

        return true;
    }

    private boolean shouldShowRationale(String permission) {
        return ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
    }

    /**
     * Both checks of isHandUp are needed because the work is posted. Starting talk needs
     * RECORD_AUDIO; without it the button is enabled again and the permission dialog shown. A stop
     * ends in onRecorderEnd, which resets the flags.
     */
    private void toggleSpeaker() {
    	if (isHandUp()){
    		return;
		}
    	
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	if (isHandUp()){
            		return;
				}
                if (liveIntercom == null) {
                    setSpeakerEnable();
                    return;
                }
                if (!isLiveIntercoming) {//如果没有开启对讲，开启对讲
                    if (hasRadioPermission()) {// API >= 23 check permission
                        liveIntercom.start(iotId);
                    } else {
                        setSpeakerEnable();
                        requestAudioPermission();
                    }
                } else {//关闭对讲
                    liveIntercom.stop();
                }
            }
        });
    }

    /**
     * A null or empty array counts as granted; otherwise every entry must be granted.
     */
    private boolean hasPermissions(String[] PERMISSIONS) {
        if (PERMISSIONS != null && PERMISSIONS.length != 0) {
            for (String permission : PERMISSIONS) {
                boolean hasPermission = ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
                if(!hasPermission) {
                    return false;
                }
            }
        }
        return true;
    }

    public void requestPower() {
        hasPermissions(PERMISSIONS);
    }

    /**
     * Called from onStartRecordComplete on success; sets recordHour and the format back to the
     * zero-hour state before the chronometer restarts from now.
     */
    private void startTimer(){//开始录制时启动计时器
        if(timerLl != null){
            if(timerLl.getVisibility() != View.VISIBLE){
                timerLl.setVisibility(View.VISIBLE);
            }
        }
        if (timerIv != null) {//让图片启动闪烁的动画
            timerIv.startAnimation(alphaAnimation);
        }
        if (chronometer != null) {// 清零计时器
            recordHour = 0; // 每次开始都清零
            if(!"00:%s".equals(chronometer.getFormat())){
                chronometer.setFormat("00:%s");
            }
            chronometer.setBase(SystemClock.elapsedRealtime());
            chronometer.start();
        }
        setRecordSelect(true);
    }

    /**
     * Hides the timer layout and stops the blinking dot; the chronometer keeps its last text until
     * the next start resets it.
     */
    private void stopTimer(){
        if (timerLl != null && View.INVISIBLE != timerLl.getVisibility()){
            timerLl.setVisibility(View.INVISIBLE);
        }
        if (timerIv != null) {
            timerIv.clearAnimation();
        }
        if (chronometer != null) {
            chronometer.stop();
        }
        setRecordSelect(false);
    }

    private void changeVideoPanelHeight(int videoPanelHeight) {
        ViewGroup.LayoutParams layoutParams = videoPanelRl.getLayoutParams();
        layoutParams.height = videoPanelHeight;
        videoPanelRl.setLayoutParams(layoutParams);
    }

    private void setRecordSelect(boolean selected) {
        ViewUtils.setViewsSelect(selected, recordBtn, recordCoverBtn);
    }

    private void setOffSelect(boolean selected) {
        ViewUtils.setViewsSelect(selected, offBtn, offCoverBtn);
    }

    private void setSpeakerEnable(){
        speakerBtn.setAlpha(1f);
        speakerBtn.setEnabled(true);
        speakerCoverBtn.setAlpha(1f);
        speakerCoverBtn.setEnabled(true);
    }

    /**
     * Disabled talk buttons are dimmed to 70% alpha, and the portrait and cover copies change
     * together.
     */
    private void setSpeakerDisable(){
        speakerBtn.setAlpha(0.7f);
        speakerBtn.setEnabled(false);
        speakerCoverBtn.setAlpha(0.7f);
        speakerCoverBtn.setEnabled(false);
    }

    private void setVoxEnable(){
        voxBtn.setAlpha(1f);
        voxBtn.setEnabled(true);
        voxCoverBtn.setAlpha(1f);
        voxCoverBtn.setEnabled(true);
    }

    private void setVoxDisable(){
        voxBtn.setAlpha(0.7f);
        voxBtn.setEnabled(false);
        voxCoverBtn.setAlpha(0.7f);
        voxCoverBtn.setEnabled(false);
    }

    private void setVoxSelect(boolean selected){
        ViewUtils.setViewsSelect(selected, voxBtn, voxCoverBtn);
    }

    private void setSpeakerSelect(boolean selected){
        ViewUtils.setViewsSelect(selected, speakerBtn, speakerCoverBtn);
    }

    /**
     * Both read the local stored copies of the device switches, not the device itself.
     */
    private boolean isDeviceSpeakerOpen() {
        return SharedPreferenceManager.getInstance().getSpeakerSwitch();
    }

    private boolean isDeviceMicOpen() {
        return SharedPreferenceManager.getInstance().getMicSwitch();
    }

    /**
     * Reached from the mic dialog; on success it stores the mic switch as on and unmutes on the UI
     * thread, while a failure only shows a toast.
     */
    private void openDeviceMic() {
        Map<String, Object> items = new HashMap<>(1);
        items.put("MicSwitch", 1);
        SettingsCtrl.getInstance().updateSettingsWithoutGetProperties(iotId, items,
                new SettingsCtrl.AbstractUpdateSettingCallback("MicSwitch") {
                    @Override
                    public void onSuccess(String key, Object value) {
                        SharedPreferenceManager.getInstance().setMicSwitch(true);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setVoxSelect(true);
                                mLivePlayer.mute(false);
                                mLivePlayer.audioFocus();
                                showToast(R.string.ipc_main_hint_vox_start);
                            }
                        });
                    }

                    @Override
                    public void onFail(String key) {
                        showToast(R.string.ipc_main_dialog_open_mic_fail);
                    }
                });
    }

    private void openDeviceSettingWithRetry(final Map<String, Object> items, final boolean retry) {
        // Only the first call disables the speaker buttons. The retries reuse the callback below.
        if(retry) {
            setSpeakerDisable();
        }

        // The same callback object is passed again on failure, so failCount carries across
        // attempts: failures 1 to 4 retry and the fifth re-enables the button, clears the map and
        // toasts unless stopped. A success starts talk through toggleSpeaker.
        SettingsCtrl.AbstractUpdateSettingCallback callback = new SettingsCtrl.AbstractUpdateSettingCallback() {

            public int failCount = 0;
            public int maxFailCount = 5;

            @Override
            public void onSuccess(String key, Object value) {
                toggleSpeaker();
            }

            @Override
            public void onFail(String key) {
                if (++failCount >= maxFailCount) {
                    setSpeakerEnable();
                    updateDeviceWithSpeakerParams.clear();
                    if (! isHandUp()){
                        showToast(R.string.ipc_main_live_intercom_error);
                    }
                } else {
                    SettingsCtrl.getInstance().updateSettingsWithoutGetProperties(iotId, items, this);
                }
            }
        };

        SettingsCtrl.getInstance().updateSettingsWithoutGetProperties(iotId, items, callback);
    }

    private void checkAndRecoverDeviceSpeakerSetting() {
        // Sets every switch in the map to 0 and writes them back, emptying the map whatever the
        // result; an empty map means talk turned nothing on, so nothing is sent.
        if (updateDeviceWithSpeakerParams != null && updateDeviceWithSpeakerParams.size() > 0) {
            Set<Map.Entry<String, Object>> entries = updateDeviceWithSpeakerParams.entrySet();
            for (Map.Entry<String, Object> entry : entries) {
                entry.setValue(0);
            }
        } else {
            return;
        }

        SettingsCtrl.getInstance().updateSettingsWithoutGetProperties(iotId, updateDeviceWithSpeakerParams,
                new SettingsCtrl.AbstractUpdateSettingCallback() {
                    @Override
                    public void onFail(String key) {
                        updateDeviceWithSpeakerParams.clear();
                    }

                    @Override
                    public void onSuccess(String key, Object value) {
                        updateDeviceWithSpeakerParams.clear();
                    }
                });
    }

    private void showMicDialog() {
        new CustomDialog.Builder(this)
                .setMsg(getString(R.string.ipc_main_dialog_open_mic))
                .setRightStr(getString(R.string.ipc_main_open))
                .setLeftStr(getString(R.string.ipc_cancel))
                .setLeftColor(ContextCompat.getColor(this, R.color.ipc_btn_txt_blue))
                .setRightColor(ContextCompat.getColor(this, R.color.ipc_btn_txt_blue))
                .setRightEvent(new CustomDialog.ButtonEvent() {
                    @Override
                    public void onClick() {
                        openDeviceMic();
                    }
                })
                .build();
    }

    /**
     * The callback limits the requested keys to StreamVideoQuality, and its result may correct the
     * label set in onStart.
     */
    private void getProperties(){
        initPropertyCallback();
        SettingsCtrl.getInstance().getProperties(iotId, getPropertyCallback);
    }

    private void initPropertyCallback(){
        if (getPropertyCallback == null){
            // onSuccess makes the shown level follow the device, whose value must be an Integer;
            // onFail, for a null key or the quality key, falls back to the stored preference.
            // Example: label at 2, device reports 1, so curDefinition becomes 1 and the label is
            // rebuilt on the UI thread.
            getPropertyCallback = new SettingsCtrl.AbstractUpdateSettingCallback() {
                @Override
                public void onFail(String key) {
                    if(isFinishing()){
                        return;
                    }

                    if(key == null || "StreamVideoQuality".equals(key)){
                        int definition = curDefinition;// 清晰度
                        int 偏好清晰度设置值 = SharedPreferenceManager.getInstance().getStreamVideoQuality();
                        if(definition != 偏好清晰度设置值){//如果显示的和偏好值不同，
                            curDefinition = 偏好清晰度设置值;
                            changeDefinitionViewMainThread(curDefinition);//则用偏好令显示和实际值保持一致
                        }
                    }
                }

                @Override
                public void onSuccess(String key, Object value) {
                    if(isFinishing()){
                        return;
                    }
                    if("StreamVideoQuality".equals(key)){
                        int definition = curDefinition;//清晰度
                        Integer clearity = (Integer) value;
                        if(definition != clearity){
                            curDefinition = clearity;//修改显示的清晰度和设备一致
                            changeDefinitionViewMainThread(curDefinition);
                        }
                    }
                }
            };
            final HashSet<String> keySet = new HashSet<String>(2);
            keySet.add("StreamVideoQuality");
            getPropertyCallback.setRequestKeys(keySet);
        }
    }

    private void initUpdatePropertiesCallback(){
        if (updatePropertyCallback == null){
            // Success needs no action because the label was set when the user chose; on failure
            // the label is reset to the stored preference when the two differ.
            updatePropertyCallback = new SettingsCtrl.AbstractUpdateSettingCallback() {

                @Override
                public void onSuccess(String key, Object value) {
                }

                @Override
                public void onFail(String key) {
                    if(isFinishing()){
                        return;
                    }
                    int definition = curDefinition;// 清晰度
                    int 偏好清晰度设置值 = SharedPreferenceManager.getInstance().getStreamVideoQuality();
                    if(definition != 偏好清晰度设置值){//如果显示的和偏好值不同，
                        curDefinition = 偏好清晰度设置值;
                        changeDefinitionViewMainThread(curDefinition);//则用偏好令显示和实际值保持一致
                    }
                }
            };
        }
    }
    /**
     * The only path that continues set-up; every branch that calls initLightOn hops to the UI
     * thread because it touches views.
     */
    private void getproductKey(){
        LinkVisualAPI.getInstance().getPhysicalModel(iotId, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest request, Exception e) {
                LogUtils.error("PCManager.getInstance().getDevice(iotId).capture", "onFailure" + e.getMessage());
                // Without an answer, initLightOn goes on with the stored product key and version.
                runOnUiThread(IPCameraActivity.this::initLightOn);
            }

            @Override
            public void onResponse(IoTRequest request, IoTResponse response) {
                // A 200 response whose trimmed data is non-blank JSON containing "productKey" stores
                // that key before initLightOn; any other code goes on with the stored one.
                if ( response.getCode() == 200) {
                    if (response.getData() != null) {
                        if (!"".equals(response.getData().toString().trim())) {
                            JSONObject data = JSON.parseObject(response.getData().toString());
                            if (data != null) {
                                if (data.containsKey("productKey")) {
                                    String productKey = data.getString("productKey");

                                    // The new key and firmware version are stored before
                                    // initLightOn reads them back from preferences.
                                    String firmwareVersion = data.getString("firmwareVersion");
                                    Log.e("IPCameraActivity",productKey+" value");
                                    if (productKey != SharedPreferenceManager.getInstance().getproductKey()){
                                        SharedPreferenceManager.getInstance().setproductKey(productKey);
                                    }
                                    if (firmwareVersion != SharedPreferenceManager.getInstance().getIpcVersion()){
                                        SharedPreferenceManager.getInstance().setIpcVersion(firmwareVersion);
                                    }
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            initLightOn();
                                        }
                                    });

                                }
                            }
                        }
                    }
                } else {
                    runOnUiThread(IPCameraActivity.this::initLightOn);
                }
            }
        });
    }
    /**
     * Works from stored values, so a failed request falls back to whatever was stored before. With
     * a '-' the version is the part after the first '-'; example "X-23.1-r" gives "23.1", which as
     * 23.1 > 22.0 selects the newer pan-tilt commands.
     */
    private void initLightOn() {
        pk=SharedPreferenceManager.getInstance().getproductKey();
        Log.e(TAG,SharedPreferenceManager.getInstance().getIpcVersion()+":SharedPreferenceManager.getInstance().getIpcVersion()   ");
        String ipcVersion=SharedPreferenceManager.getInstance().getIpcVersion();
        if (ipcVersion.contains("-")){
            this.ipcVersion=ipcVersion.split("-")[1];
        }else {
            this.ipcVersion=ipcVersion;
        }
        Log.e(TAG,this.ipcVersion+":ipcVersion   ");
        Log.e(TAG,(Float.valueOf(this.ipcVersion)>22.0)+":ipcVersion   ");
        // Two listed product keys show the music entry; four listed keys show the light entry,
        // whose state and icon come from preferences.
        if (pk.equals("a138Kpr3k7w") || pk.equals("a1yCyFI4TR5")) {
            musicLayoutBtn.setVisibility(View.VISIBLE);
        } else {
            musicLayoutBtn.setVisibility(View.GONE);
        }
        if (pk.equals("a1KQE5DkM0Y") || pk.equals("a1TOFOKwVOR")|| pk.equals("a17nUjyVPMu")|| pk.equals("a1bmgQm6IMw")) {

            lightLayoutBtn.setVisibility(View.VISIBLE);
            lighton=SharedPreferenceManager.getInstance().getDeviceLightOn();
            Log.e(TAG," lighton "+lighton);
            if (lighton == 0) {
                findViewById(R.id.open_sl).setBackgroundResource(R.drawable.radio_normal);
            } else if (lighton == 1) {
                findViewById(R.id.open_sl).setBackgroundResource(R.drawable.radio_select);
            }
        } else {
            lightLayoutBtn.setVisibility(View.GONE);
        }
        // initData runs only here, after pk has been read, because initLiveIntercom calls
        // pk.equals. If a 200 answer to the product key request has no "productKey", none of
        // initData runs. That means no media handler, no intercom object and no finish receiver.
        initData();
    }
    private void setDeviceLightOn(int lighton) {
        if (TextUtils.isEmpty(iotId)) {
            return;
        }
        // Two of the light-capable product keys take the value as LaserSwitch, the others as
        // LightOn.
        if (pk.equals("a17nUjyVPMu") || pk.equals("a1bmgQm6IMw")) {
            Log.e("IPCameraActivity",lighton+"   ");
            Map<String, Object> items = new HashMap<>();
            items.put("LaserSwitch", lighton);
            SettingsCtrl.getInstance().updateSettings(iotId, items);
        } else {
            Log.e("IPCameraActivity",lighton+"   ");
            Map<String, Object> items = new HashMap<>();
            items.put("LightOn", lighton);
            SettingsCtrl.getInstance().updateSettings(iotId, items);
        }
    }

    public void hibernate(boolean rebootOffBtn) {
        // The parameter shadows the field; only the final assignment changes the field. True shows
        // the sleep layout, stops the stream, makes the capture, record, talk, listen and zoom
        // buttons unclickable, hides the settings icon, quality button and product entries; false
        // undoes each and restarts playback.
        if (rebootOffBtn){
            setOffSelect(true);
            noLikeLayout.setVisibility(View.VISIBLE);
            stopLive();
            header.hideRightView();
            containerFl.setVisibility(View.INVISIBLE);
            captureBtn.setClickable(false);
            recordBtn.setClickable(false);
            speakerBtn.setClickable(false);
            voxBtn.setClickable(false);
            zoomBtn.setClickable(false);

            captureCoverBtn.setClickable(false);
            recordCoverBtn.setClickable(false);
            speakerCoverBtn.setClickable(false);
            voxCoverBtn.setClickable(false);
            zoomCoverBtn.setClickable(false);
            curDefinitionBtn.setVisibility(View.GONE);
            if (isDefinitionChooseMode()){
                isDefinitionChooseMode = false;
                definitionGroupLl.setVisibility(View.GONE);
            }
            if (pk != null){
                if (pk.equals("a1KQE5DkM0Y") || pk.equals("a1TOFOKwVOR")|| pk.equals("a17nUjyVPMu")|| pk.equals("a1bmgQm6IMw")){
                    lightLayoutBtn.setVisibility(View.GONE);
                }
                if (pk.equals("a138Kpr3k7w") || pk.equals("a1yCyFI4TR5")) {
                    musicLayoutBtn.setVisibility(View.GONE);
                }
            }
            // The service entry is only hidden or shown here when owned is "1"; with "0" it stays
            // as initView left it.
            if (owned.equals("1")) {
                yccLayoutBtn.setVisibility(View.GONE);
            }

            this.rebootOffBtn = false;
        }else {
            noLikeLayout.setVisibility(View.GONE);
            playLive();
            header.showRightView();
            containerFl.setVisibility(View.VISIBLE);
            captureBtn.setClickable(true);
            recordBtn.setClickable(true);
            speakerBtn.setClickable(true);
            voxBtn.setClickable(true);
            zoomBtn.setClickable(true);

            captureCoverBtn.setClickable(true);
            recordCoverBtn.setClickable(true);
            speakerCoverBtn.setClickable(true);
            voxCoverBtn.setClickable(true);
            zoomCoverBtn.setClickable(true);
            curDefinitionBtn.setVisibility(View.VISIBLE);

            if (pk != null){
                if (pk.equals("a1KQE5DkM0Y") || pk.equals("a1TOFOKwVOR")|| pk.equals("a17nUjyVPMu")|| pk.equals("a1bmgQm6IMw")){
                    lightLayoutBtn.setVisibility(View.VISIBLE);
                }
                if (pk.equals("a138Kpr3k7w") || pk.equals("a1yCyFI4TR5")) {
                    musicLayoutBtn.setVisibility(View.VISIBLE);
                }
            }
            if (owned.equals("1")) {
                yccLayoutBtn.setVisibility(View.VISIBLE);
            }

            this.rebootOffBtn = true;
        }
    }

    /**
     * Each touch-down schedules the shared task at once and then every 250 ms on one thread,
     * keeping the new handle; the task reads ptzAction and ptzSpeed on each run, so onTouch
     * changes steer it while it runs.
     */
    private void sendPTZActionControl(){
        if (task == null) {
            task = new Runnable() {
                @Override
                public void run() {
                    Log.e("sendPTZActionControl", "currentAction：" + ptzAction);

                    if(ptzAction == NO_ACTION || ipcVersion == null) {
                        return;
                    }

                    Log.e("sendPTZActionControl", "步数：" + ptzSpeed);
                    sendPTZActionControl(ptzAction, ptzSpeed);
                }
            };
        }

        if (ptzScheduleExecutorService == null) {
            ptzScheduleExecutorService = new ScheduledThreadPoolExecutor(1, new ThreadFactory() {
                private final AtomicInteger count = new AtomicInteger(0);

                @Override
                public Thread newThread(@NonNull Runnable runnable) {
                    count.incrementAndGet();
                    Thread thread = new Thread(runnable);
                    thread.setName("ptz-scheduled-thread-" + count.get());
                    return thread;
                }
            });
        }
        long period = 250;
        ptzScheduledHandle = ptzScheduleExecutorService.scheduleAtFixedRate(task, 0, period, TimeUnit.MILLISECONDS);
    }

    public void sendPTZActionControl(int action,int Speed){
        Log.e("sendPTZActionControl", "PTZActionControl: action = " + action + "，speed= " + Speed);
        // Firmware above 22.0 uses startPTZ with speed 0, leaving Speed unused; older firmware
        // sends action and Speed through PTZActionControl. The device is looked up by iotId on
        // each call.
        if (Float.valueOf(ipcVersion)>22.0){
            IPCManager.getInstance().getDevice(iotId).startPTZ(action, 0, new IPanelCallback() {
                @Override
                public void onComplete(boolean success, @Nullable Object Object) {
                    Log.e("sendPTZActionControl", "sendPTZActionControl:" + success + "       o:" + (Object == null ? "null" : String.valueOf(Object)));
                }
            });
        }else {
            IPCManager.getInstance().getDevice(iotId).PTZActionControl(action, Speed, (success, o) -> Log.e("sendPTZActionControl", "sendPTZActionControl:" + success + "       o:" + (o == null ? "null" : String.valueOf(o))));
        }
    }

    private void stopPTZActionControl() {

        // The fields are reset even when no task is scheduled; newer firmware also gets an
        // explicit stopPTZ, and the task is cancelled without interrupting a send already running.
        ptzAction = -1;
        ptzSpeed = -1;

        if (ptzScheduledHandle != null) {
            if (ipcVersion != null && Float.valueOf(ipcVersion)>22.0){
                IPCManager.getInstance().getDevice(iotId).stopPTZ();
            }
            ptzScheduledHandle.cancel(false);
            ptzScheduledHandle = null;
        }
    }

    private void resetLiveZoom() {
        if (uiHandler == null || playerTextureView == null) {
            return;
        }
        // Posted so zoomOut runs after the orientation layout; skipped if the screen stopped in
        // the meantime.
        uiHandler.post(() -> {
            if (playerTextureView == null) {
                return;
            }
            if (isHandUp()){
                return;
            }
            playerTextureView.zoomOut(false);
        });
    }
}
