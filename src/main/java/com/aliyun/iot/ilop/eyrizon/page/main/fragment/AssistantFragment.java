/*
 * Shows a camera device's recorded events for one chosen day, filtered by event type, and plays a
 * tapped event's video in the same screen. Event pages come from IPCDevice.queryEventLst for each
 * id in iotIdNeedDataList. They are merged into assistantInfoBeans, sorted newest first on API 24
 * and up, and handed to AssistantAdapter through mHandler; load-more advances the shared pageNum.
 * A tap runs getVodByEventId, then a what-2 message to mHandler, then queryAndPlayVideo, which
 * plays a cloud file when EqIdManager reports VIP and otherwise a local record clip of at most 13
 * seconds. getIsEqVip sets those VIP flags, which gate the list query and the calendar; the
 * LVVodPlayer lives from onCreateView or onResume until onPause releases it.
 */
package com.aliyun.iot.ilop.eyrizon.page.main.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.sdk.android.tbrest.utils.LogUtil;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.aliyun.iot.aep.sdk.log.ALog;
import com.aliyun.iot.ilop.R;
import com.aliyun.iot.ilop.eyrizon.manager.EqIdManager;
import com.aliyun.iot.ilop.eyrizon.page.bean.DeviceInfoBean;
import com.aliyun.iot.ilop.eyrizon.page.bean.VipPaypalInfoBean;
import com.aliyun.iot.ilop.eyrizon.page.language.LanguageUtil;
import com.aliyun.iot.ilop.eyrizon.page.main.MainActivity;
import com.aliyun.iot.ilop.eyrizon.utils.ScreenUtils;
import com.aliyun.iot.ilop.eyrizon.utils.SharedDataUtil;
import com.aliyun.iot.ilop.eyrizon.utils.TimeUtils;
import com.aliyun.iot.ilop.eyrizon.utils.ToastUtils;
import com.aliyun.iot.ilop.eyrizon.utils.dialog.LoadingDialog;
import com.aliyun.iot.ilop.eyrizon.utils.http.BaseNewBean;
import com.aliyun.iot.ilop.eyrizon.utils.http.LoadCallBack;
import com.aliyun.iot.ilop.eyrizon.utils.http.OkHttpManager;
import com.aliyun.iot.ipcview.activity.calendar.CustomeDayViewAdapter;
import com.aliyun.iot.ipcview.activity.calendar.DateDecorator;
import com.aliyun.iot.ipcview.activity.vip.VIPPlanActivity;
import com.aliyun.iot.ipcview.adapter.AssistantAdapter;
import com.aliyun.iot.ipcview.beans.AssistantActionBean;
import com.aliyun.iot.ipcview.beans.EqEventList;
import com.aliyun.iot.ipcview.beans.VodListOfEvent;
import com.aliyun.iot.ipcview.manager.SettingsCtrl;
import com.aliyun.iot.ipcview.manager.SharedPreferenceManager;
import com.aliyun.iot.link.ui.component.LinkToast;
import com.aliyun.iotx.linkvisual.devmodel.IPCDevice;
import com.aliyun.iotx.linkvisual.linkvisualapi.LinkVisualAPI;
import com.aliyun.iotx.linkvisual.media.player.LVVodPlayer;
import com.aliyun.iotx.linkvisual.media.player.bean.LVPlayerError;
import com.aliyun.iotx.linkvisual.media.player.bean.LVPlayerState;
import com.aliyun.iotx.linkvisual.media.player.bean.LVVideoScalingMode;
import com.aliyun.iotx.linkvisual.media.player.listener.ILVPlayerListener;
import com.aliyun.iotx.linkvisual.media.player.listener.ILVVodPlayerCompletionListener;
import com.aliyun.iotx.linkvisual.media.video.views.ZoomableTextureView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.donkingliang.imageselector.entry.Image;
import com.google.gson.Gson;
import com.http.utils.LogUtils;
import com.jaeger.library.StatusBarUtil;
import com.savvi.rangedatepicker.CalendarCellDecorator;
import com.savvi.rangedatepicker.CalendarPickerView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import java.lang.ref.WeakReference;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;

/**
 * A single onClick serves the filter tabs, the two popup toggles, the device picker row, the
 * replay view and the pause button, dispatching on the clicked view's id.
 */
public class AssistantFragment extends Fragment implements View.OnClickListener {
    /**
     * Bundle keys read back in onCreate; the three keys only need to differ from each other.
     */
    private static final String ARG_IOT_ID = "iotId";
    /**
     * The key for the upData argument is the string "0". It is also a value that upData and owned
     * are compared against, but keys and values never mix, so this causes no clash.
     */
    private static final String ARG_UP_DATA = "0";

    // UI
    private TextView titleTextView;
    private TextView dateText;
    private TextView actionText;
    public ImageView leftImgView;
    private ImageView rightImgView;
    private PopupWindow dateSelectPopWindow;
    private PopupWindow actionTypePopWindow;
    private PopupWindow eqSelectPopWindow;
    private ListView listView;
    private AssistantAdapter assistantAdapter;
    private LinearLayout dateLayout;
    private LinearLayout actionLayout;
    private FrameLayout no_member_layout_to;
    private CalendarPickerView calendarPickerView;
    private Button tv_open_now;
    private RelativeLayout select_layout;
    private LoadingDialog loadingDialog;
    private SmartRefreshLayout refreshLayout;
    private LinearLayout no_member_layout;
    /**
     * Device whose events and video are shown. The value "info" switches to a mode with no fixed
     * device: the VIP lookup and the onStart reload are skipped, and playback takes its id from
     * getIotId.
     */
    private String iotId;
    /**
     * When "0", the update label is shown, the device picker row opens a device dialog, and
     * landscape is done by rotating the video panel instead of asking the activity to rotate.
     */
    private String upData;
    private SimpleDateFormat dateFormatter;
    public ScheduledExecutorService scheduler;
    /**
     * Counts list-item taps, so the first tap skips stopPlayback and every later tap stops the
     * current video first.
     */
    private int si=0;
    /**
     * Day whose events are queried. The calendar puts it back when a non-VIP user picks another
     * day.
     */
    private Date curSelectedDate;
    private DateDecorator calendarDecorator;
    /**
     * Last error text shown as a toast by a device-list request. A non-200 response with the same
     * text shows nothing, and any 200 response clears it, so repeated failures produce one toast.
     */
    private String displayingMessage = null;
    private TextView alltv;
    private TextView movetv;
    private TextView soundtv;
    private TextView persontv;
    private TextView showtv;
    private TextView updatetv;
    //
    // Current attributes
    //
    public LVVodPlayer player;
    /**
     * Read position in iotIdList for getIotId; each list-item tap resets it to 0.
     */
    public int iotIdIndex=0;
    /**
     * Fraction of the duration to seek to once the player reaches READY. For example, 0.5 with a
     * 60,000 ms file seeks to 30,000 ms. Values within 1e-4 of zero mean no seek.
     */
    private double seekToVal;
    private int videoWidth;
    private int videoHeight;
    /**
     * Set when getMDevList starts, and cleared when its callback runs or a device is picked. While
     * it is set, taps on the picker row do not start another request.
     */
    private boolean sele = false;
    private ZoomableTextureView mPlayerView;
    private static final String ARG_OWNED = "owned";
    private RelativeLayout videoLayout;
    private Handler playHandler;
    private Handler uiHandler;
    private Dialog mShareDialog;
    private SeekBar smallSb;
    /**
     * "1" shows the open-VIP button and "0" hides it; any other value leaves the layout's own
     * visibility.
     */
    private String owned = "0";
    public SimpleDateFormat timeFormatter;
    private View includes;
    /**
     * Last state reported by the player listener. updateTimeline only moves the seek bar in READY
     * or ENDED.
     */
    public LVPlayerState playerState = LVPlayerState.STATE_IDLE;
    /**
     * Device id used for playback in "info" mode, taken from getIotId when an event is tapped.
     */
    public String playbackIotId = "";
    /**
     * One reused Date that updateDateTimeLine loads with a millisecond offset so timeFormatter can
     * print it as minutes and seconds.
     */
    private Date dateTimeLine;
    /**
     * 1 means portrait and 2 landscape; the zoom button flips between them.
     */
    private int SCREEN_FLAG = 1;
    private ArrayList<Image> imgPreviewList = new ArrayList<>();
    private LinearLayout eqSelectLine;
    private LinearLayout aLin;
    private RelativeLayout time_layout;
    private ProgressBar mVideoBufferingProgressBar;
    // Time bar & seekbar
    private ImageView pauseIv;
    private ImageView zoomBtn;
    private TextView curDurationTv;
    private LinearLayout eqSelectLayout;
    private TextView allDurationTv;
    private SeekBar seekBar;
    private TextView newSeekTimeTv;
    /**
     * Static, so every instance of this fragment shares it. It holds the cloud file now playing,
     * set when the player reaches READY and cleared by stop, pause and reset.
     */
    private static String nowPlayFileName = "";
    /**
     * Cloud file requested but not yet READY. queryAndPlayVideo checks it so the same file is not
     * requested twice while it loads.
     */
    private String nowQueryFileName = "";
    /**
     * Handle of the repeating timeline tick, or null when no tick runs. updateTimeline(false)
     * returns early while it is null.
     */
    public ScheduledFuture<?> timelineTask;
    public String playingFileName;
    private Button noVideoBtn;
    // Replay view
    private ViewStub replayVs;
    private View replayV;
    // SeekBar view
    private ViewStub newSeekVs;
    private View newSeekV;

    private Date curShownDate;
    public Runnable timelineRunnable;
    private TextView eqSelectText;

    /**
     * Page index shared by every device query. onLoadMore increments it once and then requests
     * that page for each device that still has more.
     */
    private int pageNum = 0;
    private int pageSize = 20;
    public View mFakeStatusBar;
    private View mainView;

    public static final int FLAG_SEEKBAR_UPDATE = 204;
    /**
     * Candidate device ids for "info"-mode playback, consumed in order by getIotId.
     */
    private List<String> iotIdList = new ArrayList<>();
    /**
     * Devices whose events fill the list. When it is empty, the reload paths fall back to
     * getDevList.
     */
    private List<String> iotIdNeedDataList = new ArrayList<>();
    private List<AssistantActionBean> assistantActionBeanList = new ArrayList<>();
    /**
     * Event filter passed to queryEventLst: 0 all, 1 motion, 2 sound, 3 person. The tabs and the
     * grid popup use these same numbers.
     */
    private int assistantActionTypeId = 0;
    public static final String TAG = "AssistantFragment";
    public static final int FLAG_UI_TIMERULER_UPDATE = 203;
    /**
     * Shared by the date and action popups, so closing either one returns the action label to its
     * normal color after actionLayout turned it blue.
     */
    public PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            actionText.setTextColor(getActivity().getResources().getColor(R.color.textMain));
        }
    };

    public AssistantFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment AssistantFragment.
     */
    public static AssistantFragment newInstance(String iotId,String up,String owne) {
        // Packs the three strings into the arguments Bundle, so they survive re-creation of the
        // fragment and are read back in onCreate.
        AssistantFragment fragment = new AssistantFragment();
        Bundle args = new Bundle();
        args.putString(ARG_IOT_ID, iotId);
        args.putString(ARG_UP_DATA, up);
        args.putString(ARG_OWNED, owne);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e(TAG, "onCreate");
        // With no arguments, iotId stays null and owned keeps "0"; onCreateView then calls equals
        // on iotId, so callers are expected to go through newInstance.
        if (getArguments() != null) {
            iotId = getArguments().getString(ARG_IOT_ID);
            upData = getArguments().getString(ARG_UP_DATA);
            owned = getArguments().getString(ARG_OWNED);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        Log.e(TAG, "onCreateView  " + iotId + "   " + EqIdManager.getInstance().getIotId());
        // An empty id falls back to the device currently held by EqIdManager.
        if ("".equals(iotId)) {
            iotId = EqIdManager.getInstance().getIotId();
        }
        // Every mode except "info" looks up the device's VIP status first, and that lookup then
        // loads the day's events.
        if (!iotId.equals("info")) {
            getIsEqVip();
        }
        mainView = inflater.inflate(R.layout.fragment_assistant, container, false);

        loadingDialog = new LoadingDialog(getActivity());
        time_layout = (RelativeLayout) mainView.findViewById(R.id.time_layout);
        updatetv = (TextView) mainView.findViewById(R.id.updatetv);
        includes = mainView.findViewById(R.id.includes);
        zoomBtn = (ImageView) mainView.findViewById(R.id.tbtn_zoom);
        playHandler = new PlayHandler(this);
        timeFormatter = new SimpleDateFormat("mm:ss", Locale.getDefault());
        dateFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        // A single thread is enough, since it only runs the timeline tick, which just posts a
        // message.
        scheduler = Executors.newScheduledThreadPool(1);
        // The tick runs on the scheduler thread, so it hands work to playHandler instead of
        // touching views there.
        timelineRunnable = new Runnable() {
            @Override
            public void run() {
                updateTimelineOnUIThread();
            }
        };

        no_member_layout = (LinearLayout) mainView.findViewById(R.id.no_member_layout);
        tv_open_now = (Button) mainView.findViewById(R.id.tv_open_now);
        // owned is compared against "1" and "0"; any other value leaves the button as the layout
        // defines it.
        if (owned.equals("1")) {
            tv_open_now.setVisibility(View.VISIBLE);
        } else if (owned.equals("0")) {
            tv_open_now.setVisibility(View.GONE);
        }
        tv_open_now.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), VIPPlanActivity.class);
                intent.putExtra("iotId", iotId);
                startActivity(intent);
            }
        });
        showtv = (TextView) mainView.findViewById(R.id.showtv);
        showtv.setText(getResources().getString(R.string.Detected) + " " + getResources().getString(R.string.AllEvents));
        mFakeStatusBar = mainView.findViewById(R.id.fake_status_bar);
        titleTextView = (TextView) mainView.findViewById(R.id.titleText);
        leftImgView = (ImageView) mainView.findViewById(R.id.leftImgview);
        rightImgView = (ImageView) mainView.findViewById(R.id.rightImgview);
        dateText = (TextView) mainView.findViewById(R.id.dateText);
        dateText.setOnClickListener(this);
        actionText = (TextView) mainView.findViewById(R.id.actionText);
        eqSelectLine= (LinearLayout) mainView.findViewById(R.id.eqSelectLine);
        eqSelectLayout= (LinearLayout) mainView.findViewById(R.id.eqSelectLayout);
        eqSelectText= (TextView) mainView.findViewById(R.id.eqSelectText);
        select_layout= (RelativeLayout) mainView.findViewById(R.id.select_layout);
        select_layout.setOnClickListener(this);
        // In "0" mode, select_layout also opens the device dialog; see the select_layout case in
        // onClick.
        if ("0".equals(upData)) {
            updatetv.setVisibility(View.VISIBLE);
        } else {
            updatetv.setVisibility(View.GONE);
        }
        listView = (ListView) mainView.findViewById(R.id.listView);

        dateLayout = (LinearLayout) mainView.findViewById(R.id.dateLayout);
        actionLayout = (LinearLayout) mainView.findViewById(R.id.actionLayout);
        dateLayout.setOnClickListener(this);
        actionLayout.setOnClickListener(this);
        eqSelectLayout.setOnClickListener(this);
        aLin= (LinearLayout) mainView.findViewById(R.id.aLin);

        alltv = (TextView) mainView.findViewById(R.id.alltv);
        alltv.setOnClickListener(this);
        movetv = (TextView) mainView.findViewById(R.id.movetv);
        movetv.setOnClickListener(this);
        soundtv = (TextView) mainView.findViewById(R.id.soundtv);
        soundtv.setOnClickListener(this);
        persontv = (TextView) mainView.findViewById(R.id.persontv);
        persontv.setOnClickListener(this);
        time_go= (LinearLayout) mainView.findViewById(R.id.time_go);
        no_member_layout_to= (FrameLayout) mainView.findViewById(R.id.no_member_layout_to);
        titleTextView.setText(R.string.housekeepingAssistant);
        leftImgView.setVisibility(View.INVISIBLE);
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR); //获取年份
        int month = calendar.get(Calendar.MONTH) + 1; //获取当前月份的下标
        int day = calendar.get(Calendar.DATE); //获取当前月份的日期号码
        // The adapter is built on the current assistantInfoBeans list; later loads give it the
        // newest list through message 1 of mHandler.
        assistantAdapter = new AssistantAdapter(getContext(), assistantInfoBeans);
        listView.setAdapter(assistantAdapter);
        // A tap stops any earlier video, shows the video panel with a placeholder background, and
        // asks for the event's video.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                EqEventList.EqEventBean eqEventBean = assistantInfoBeans.get(position);
                Log.e("AssistantFragment", eqEventBean.getEventTime() + "    " + iotId);
                Log.e("AssistantFragment", "========================================================>" + si);
                // si is 0 only on the first tap, so nothing is stopped then; from the second tap
                // on, the running video is stopped first.
                if (si > 0) {
                    stopPlayback();
                }
                si=si+1;
                videoLayout.setVisibility(View.VISIBLE);
                // Restarting at 0 lets getVodByEventId walk iotIdList from the beginning for this
                // event.
                iotIdIndex=0;
                Glide.with(getContext())
                        .load(R.drawable.equipmet_item_bg)
                        .into(new CustomTarget<Drawable>() {
                            @Override
                            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                noVideoBtn.setBackground(resource);
                                noVideoBtn.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onLoadCleared(@Nullable Drawable placeholder) {

                            }
                        });
                // The result arrives asynchronously and reaches the player through mHandler
                // message 2.
                getVodByEventId(eqEventBean);
            }


        });
        refreshLayout = (SmartRefreshLayout) mainView.findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // For example, with two devices of which only the first reports isNextValid,
                // pageNum goes from 0 to 1 and only the first device asks for page 1. If no device
                // has more, the spinner is closed at once.
                pageNum++;
                if (iotIdNeedDataList != null && iotIdNeedDataList.size() > 0) {
                    boolean b = false;
                    for (String id : iotIdNeedDataList) {
                        EqEventList eqEventList = eqEventListAndIotIdMap.get(id);
                        if (eqEventList != null && eqEventList.isNextValid()) {
                            getOneEqData(id);
                            b = true;
                        }
                    }
                    if (!b) {
                        refreshLayout.finishLoadMore();
                    }
                } else {
                    Log.e("AssistantFragment", "4");
                    getDevList();
                }

            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Pull-to-refresh clears the merged list and reloads page 0 for every device.
                refreshList();
            }
        });
        // These setup calls rely on views found above: the calendar writes dateText, and
        // initPlayer needs mainView and its texture view.
        initCalendarPicker();
        initEctionType();
        videoLayout = (RelativeLayout) mainView.findViewById(R.id.rl_contain_video);
        noVideoBtn = (Button) mainView.findViewById(R.id.tv_no_video);
        noVideoBtn.bringToFront();
        mVideoBufferingProgressBar = (ProgressBar) mainView.findViewById(R.id.pb_video_buffering);
        initVideoControl();
        initZoomBtn();
        initPlayer();

        return mainView;
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.e("AssistantFragment", "onStart " + iotId);
        // Reloads events for the fixed device each time the fragment starts. "info" and empty ids
        // skip this and keep the device picker visible.
        if (!iotId.equals("info") && !iotId.equals("")) {
            // Events for the single iotId are reloaded, and the device picker is hidden.
            iotIdNeedDataList.clear();
            iotIdNeedDataList.add(iotId);
            getOneEqData(iotId);
            eqSelectLayout.setVisibility(View.GONE);
            eqSelectLine.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e("AssistantFragment", "onResume");
        // A new player is created when onPause released the previous one.
        if (player == null) {
            initPlayer();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.e(TAG, "onPause:");
        // Playback and the timeline tick are stopped before release, so no scheduled tick reads
        // the player while it is being released.
        stopPlayback();
        stopTimeBeat();
        // onPause releases the player. onResume builds a new one, and no playback call
        // may run on this instance in between.
        player.release();
        // Other code checks for null before using the player; onResume looks at this to build a
        // new one.
        player = null;
    }


    @Override
    public void onStop() {
        super.onStop();
        Log.e(TAG, "onStop:");
        // After onPause the player is already null, so this stop call does nothing in the usual
        // order.
        stopPlayback();
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.e(TAG, "onDestroyView:");
        stopPlayback();
        // shutdownNow stops the tick thread. A later scheduleAtFixedRate on this executor would be
        // rejected, so the executor lives no longer than this view.
        scheduler.shutdownNow();
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }


    /**
     * Used when the fragment sits in its own activity: shows the device nickname, shows the left
     * image with clicks going to onClick, and hides the fake status bar.
     */
    public void initEqAsActivity(String nickName) {
        eqSelectText.setText(nickName);
        leftImgView.setVisibility(View.VISIBLE);
        leftImgView.setOnClickListener(this);
        mFakeStatusBar.setVisibility(View.GONE);
    }

    /**
     * 90 while the manual landscape of "0" mode is active, and 0 otherwise.
     */
    public float getRot() {
        return videoLayout.getRotation();
    }

    @Override
    public void onClick(View v) {
        // The tab cases set assistantActionTypeId and reload via initData; the popup cases close
        // the other popup and stop playback before showing theirs.
        switch (v.getId()) {
            case R.id.ll_replay:
                hideReplay();
                player.seekTo(0);
                break;
            case R.id.dateText:
                // Opening the calendar closes the action popup and stops any playing video.
                if (dateSelectPopWindow.isShowing()) {
                    dateSelectPopWindow.dismiss();
                } else {
                    dateSelectPopWindow.showAsDropDown(dateText);
                    actionTypePopWindow.dismiss();
                    stopPlayback();
                }
                break;
            // Each tab highlights only itself, stores its filter number and reloads from page 0.
            // The four cases differ only in the highlighted view, the number and the label.
            case R.id.alltv:
                persontv.setTextColor(getResources().getColor(R.color.white));
                soundtv.setTextColor(getResources().getColor(R.color.white));
                movetv.setTextColor(getResources().getColor(R.color.white));
                alltv.setTextColor(getResources().getColor(R.color.text_3AF9EF));
                assistantActionTypeId = 0;
                showtv.setText(getResources().getString(R.string.Detected) + " " + getResources().getString(R.string.AllEvents));
                initData();
                break;

            case R.id.movetv:
                persontv.setTextColor(getResources().getColor(R.color.white));
                soundtv.setTextColor(getResources().getColor(R.color.white));
                movetv.setTextColor(getResources().getColor(R.color.text_3AF9EF));
                alltv.setTextColor(getResources().getColor(R.color.white));
                assistantActionTypeId = 1;
                showtv.setText(getResources().getString(R.string.Detected) + " " + getResources().getString(R.string.mobileDetection));
                initData();
                break;

            case R.id.soundtv:
                persontv.setTextColor(getResources().getColor(R.color.white));
                soundtv.setTextColor(getResources().getColor(R.color.text_3AF9EF));
                movetv.setTextColor(getResources().getColor(R.color.white));
                alltv.setTextColor(getResources().getColor(R.color.white));
                assistantActionTypeId = 2;
                showtv.setText(getResources().getString(R.string.Detected) + " " + getResources().getString(R.string.soundDetection));
                initData();
                break;

            case R.id.persontv:
                persontv.setTextColor(getResources().getColor(R.color.text_3AF9EF));
                soundtv.setTextColor(getResources().getColor(R.color.white));
                movetv.setTextColor(getResources().getColor(R.color.white));
                alltv.setTextColor(getResources().getColor(R.color.white));
                assistantActionTypeId = 3;
                showtv.setText(getResources().getString(R.string.Detected) + " " + getResources().getString(R.string.anthropomorphicDetection));
                initData();
                break;
            // actionText turns blue while the grid is open; dismissListener turns it back.
            case R.id.actionLayout:
                if (actionTypePopWindow.isShowing()) {
                    actionTypePopWindow.dismiss();
                } else {
                    dateSelectPopWindow.dismiss();
                    if (eqSelectPopWindow != null) {
                        eqSelectPopWindow.dismiss();
                    }
                    actionText.setTextColor(getActivity().getResources().getColor(R.color.textBlue));
                    actionTypePopWindow.showAsDropDown(actionLayout);
                    stopPlayback();
                }
                break;
            case R.id.select_layout:
                // sele makes sure only one device-list request runs at a time. It is reset when
                // the request completes or a device is picked in the dialog.
                if ("0".equals(upData)){
                    if (!sele){
                        getMDevList();
                        sele=true;
                    }
                }
                break;

            // A selected pauseIv means the video is playing. So an unselected button resumes the
            // video and a selected one pauses it.
            case R.id.iv_pause_resume:
                if (!pauseIv.isSelected()) {

                    // pauses to be playing now
                    showPauseButton();
                    resumeVideo();
                } else {
                    showPlayButton();
                    pauseVideo();
                }
                break;
            default:
                break;
        }
    }
    /**
     * Parses "yyyy-MM-dd HH:mm:ss" in the default time zone and returns epoch seconds. Two times
     * 45 s apart differ by 45.
     */
    private int getTimestamp(String time) {
        SimpleDateFormat sdFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        ParsePosition position = new ParsePosition(0);
        Date date = sdFormat.parse(time, position);
        return (int) (date.getTime() / 1000);
    }
    /**
     * isEnqueue true starts the 100 ms delayed, 250 ms repeating tick if none runs. The tick calls
     * back with false, and those calls do nothing once stopTimeBeat has cleared timelineTask.
     */
    public void updateTimeline(boolean isEnqueue) {
        // Send the timeline update
        if (isEnqueue && timelineTask == null) {
            timelineTask = scheduler.scheduleAtFixedRate(timelineRunnable, 100, 250, TimeUnit.MILLISECONDS);
        } else if (!isEnqueue && timelineTask == null) {
            return;
        }
        // A duration of zero or less means no media is loaded, so placeholders are shown and the
        // tick stops.
        if (player.getDurationMs() <= 0) {
            // null data.
            curDurationTv.setText("-:-");
            allDurationTv.setText("-:-");
            seekBar.setProgress(0);
            stopTimeBeat();
        } else {
            // Position in whole seconds, used only to detect the very start. Progress is a
            // percentage: 15,000 ms into a 60,000 ms file gives 25.
            int p = (int) (player.getCurrentPositionMs() / 1000);
            Log.d(TAG, "updateTimeline: ---///CurrentPosition In Second = " + player.getCurrentPositionMs() / 1000 + "//Duration=" + player.getDurationMs());
            Log.d(TAG, "updateTimeline: /// " + p + " // " + player.getCurrentPositionMs() * 100 / player.getDurationMs());
            // While the user drags, the drag overlay shows its own progress, so the tick must not
            // overwrite the seek bar.
            if (isSmallSeekViewShown()) {
                // New Seek, use its own progress and done
                return;
            }
            Log.d(TAG, "updateTimeline: /// 11111");
            // Only READY and ENDED move the bar, so buffering does not jump it around.
            if (playerState == LVPlayerState.STATE_READY || playerState == LVPlayerState.STATE_ENDED) {
                if (p == 0) {
                    seekBar.setProgress(0);
                    Log.d(TAG, "updateTimeline: /// 22222");
                } else {
                    // Without VIP the bar is hidden once playback has passed the first second.
                    if (!EqIdManager.getInstance().isEqVip) {
                        seekBar.setVisibility(View.INVISIBLE);
                    }else {
                        seekBar.setVisibility(View.VISIBLE);
                        seekBar.setProgress((int) (player.getCurrentPositionMs() * 100 / player.getDurationMs()));
                    }
                    Log.d(TAG, "updateTimeline: /// 000000   " + (int) (player.getCurrentPositionMs() * 100 / player.getDurationMs()));
                }
                curDurationTv.setText(timeFormatter.format(updateDateTimeLine(player.getCurrentPositionMs())));
            }

            // Reaching the duration disables the controls, shows the replay view and stops the
            // tick; before the end, a visible replay view is hidden.
            if (player.getCurrentPositionMs() >= player.getDurationMs()) {
                pauseIv.setSelected(false);
                pauseIv.setEnabled(false);
                seekBar.setEnabled(false);
                showReplay();
                stopTimeBeat();
            } else if (isReplayViewShown()) {
                hideReplay();
            }
        }
    }


    /**
     * For example, 75,000 ms formatted with "mm:ss" shows 01:15 when the zone offset is a whole
     * number of hours.
     */
    private Date updateDateTimeLine(long duration) {
        if (dateTimeLine == null) {
            dateTimeLine = new Date();
        }
        dateTimeLine.setTime(duration);
        return dateTimeLine;
    }
    /**
     * Called on the scheduler thread; the handler moves the update to its own looper.
     */
    private void updateTimelineOnUIThread() {
        playHandler.sendEmptyMessage(FLAG_SEEKBAR_UPDATE);
    }

    /**
     * cancel(true) interrupts a tick that is running; clearing the field lets updateTimeline(true)
     * schedule a new tick later.
     */
    private void stopTimeBeat() {
        if (timelineTask != null) {
            timelineTask.cancel(true);
            timelineTask = null;
        }
    }


    /**
     * Clearing nowPlayFileName makes queryAndPlayVideo load the file again rather than seek within
     * a stopped player.
     */
    public void stopPlayback() {
        if (player != null) {
            player.stop();
            nowPlayFileName = "";
        }
    }

    private boolean isReplayViewShown() {
        return replayV != null && replayV.getVisibility() == View.VISIBLE;
    }

    /**
     * The stub is inflated once and this fragment handles its clicks. Later calls only change
     * visibility.
     */
    private void showReplay() {
        if (replayV == null) {
            replayV = replayVs.inflate();
            replayV.setOnClickListener(this);
        } else {
            replayVs.setVisibility(View.VISIBLE);
        }
    }

    /**
     * After inflation, ViewStub forwards setVisibility to the inflated view, so this hides the
     * replay view too.
     */
    private void hideReplay() {
        replayVs.setVisibility(View.GONE);
    }

    /**
     * The seek bar is usable only while the pause button shows, that is while playing.
     */
    private void showPauseButton() {
        seekBar.setEnabled(true);
        pauseIv.setSelected(true);
    }

    private void showPlayButton() {
        seekBar.setEnabled(false);
        pauseIv.setSelected(false);
    }


    /**
     * Concatenates the year offset, zero-based month and day of each date, and returns true when
     * the two strings match.
     */
    private Boolean isToday(Date date) {
        StringBuffer sb = new StringBuffer();
        sb.append(date.getYear());
        sb.append(date.getMonth());
        sb.append(date.getDate());
        Date date1 = new Date();
        StringBuffer sb1 = new StringBuffer();
        sb1.append(date1.getYear());
        sb1.append(date1.getMonth());
        sb1.append(date1.getDate());
        return sb.toString().equals(sb1.toString());
    }

    /**
     * Builds the calendar popup once. Picking a day reloads the list only for VIP devices.
     */
    private void initCalendarPicker() {
        LayoutInflater inflate = LayoutInflater.from(getActivity());
        View calendarView = inflate.inflate(R.layout.popupwindow_calendarpicker, null);
        calendarPickerView = (CalendarPickerView) calendarView.findViewById(R.id.datePicker);
        dateSelectPopWindow = new PopupWindow(calendarView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dateFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        timeFormatter = new SimpleDateFormat("mm:ss", Locale.getDefault());

        // Despite their names, the range runs from the first day of last month to one day past
        // now; on 15 March that is 1 February to 16 March.
        final Calendar nextYear = Calendar.getInstance();
        nextYear.add(Calendar.DATE, 1);
        final Calendar lastYear = Calendar.getInstance();
        lastYear.add(Calendar.MONTH, -1);
        lastYear.set(Calendar.DAY_OF_MONTH, 1);
        calendarPickerView.setCustomDayView(new CustomeDayViewAdapter());
        // The single DateDecorator is made clickable by default and applied to every cell.
        decorators = new ArrayList<>(1);
        calendarDecorator = new DateDecorator();
        calendarDecorator.setDefaultClickable(true);
        decorators.add(calendarDecorator);
        calendarPickerView.setDecorators(decorators);
        curSelectedDate = curShownDate = new Date();

        // The calendar uses the language stored by the app, not the system locale.
        Locale myLocale = LanguageUtil.getLanguageLocale(SharedDataUtil.getSharedStringData(getActivity(), "Language_APP_DEF"));
        calendarPickerView.init(lastYear.getTime(), nextYear.getTime(), myLocale)
                .inMode(CalendarPickerView.SelectionMode.SINGLE).withSelectedDate(new Date());
        // Shows month and day without padding, for example 3-5 for 5 March; getMonth is
        // zero-based, hence the +1.
        dateText.setText((curSelectedDate.getMonth() + 1) + "-" + curSelectedDate.getDate());
        calendarPickerView.setOnDateSelectedListener(new CalendarPickerView.OnDateSelectedListener() {
            @Override
            public void onDateSelected(Date date) {
                LogUtil.e("点击 " + date.getYear() + "  ---  " + (new Date().getYear()));
                LogUtil.e("点击 " + date.getMonth() + "  ---  " + (new Date().getMonth()));
                LogUtil.e("点击 " + date.getDate() + "  ---  " + (new Date().getDate()));
                // A non-VIP device gets the upgrade panel, and the calendar snaps back to the old
                // day, so curSelectedDate stays unchanged.
                if (!EqIdManager.getInstance().isEqVip) {
                    no_member_layout.setVisibility(View.VISIBLE);
                    refreshLayout.setVisibility(View.GONE);
                    calendarPickerView.selectDate(curSelectedDate);
                    dateSelectPopWindow.dismiss();
                    LogUtil.e("这个设备没有开通VIP");
                } else {
                    no_member_layout.setVisibility(View.GONE);
                    refreshLayout.setVisibility(View.VISIBLE);
                    curSelectedDate = date;
                    dateText.setText((date.getMonth() + 1) + "-" + (date.getDate()));
                    dateSelectPopWindow.dismiss();
                    // A new day starts over at page 0 with an empty list and no saved pages, then
                    // reloads each device.
                    eqEventListAndIotIdMap.clear();
                    assistantInfoBeans.clear();
                    pageNum = 0;
                    if (iotIdNeedDataList != null && iotIdNeedDataList.size() > 0) {
                        for (String iotId : iotIdNeedDataList) {
                            getOneEqData(iotId);
                        }
                    } else {
                        Log.e("AssistantFragment", "1");
                        getDevList();
                    }
                }


            }

            @Override
            public void onDateUnselected(Date date) {

            }
        });
        // Focusable plus a non-null background lets taps outside or Back close the popup.
        dateSelectPopWindow.setFocusable(true);
        dateSelectPopWindow.setOutsideTouchable(true);
        dateSelectPopWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        dateSelectPopWindow.setContentView(calendarView);
        dateSelectPopWindow.setOnDismissListener(dismissListener);
    }

    /**
     * Merged events of all queried devices. The list view reads it by position, so a tap reads
     * this field when it happens.
     */
    private List<EqEventList.EqEventBean> assistantInfoBeans =new ArrayList<>();
    /**
     * Latest page response per device; onLoadMore checks isNextValid on it to decide which devices
     * have more.
     */
    private Map<String, EqEventList> eqEventListAndIotIdMap = new HashMap<>();

    private LinearLayout time_go;

    /**
     * Opens a bottom dialog listing deviceList. Picking a row in Adapter closes it and switches
     * the device.
     */
    private void initShareDialog(List<DeviceInfoBean> deviceList) {
        Log.e("AssistantFragment", "到dialog");
        mShareDialog = new Dialog(getActivity(), R.style.dialog_bottom_full);
        mShareDialog.setCanceledOnTouchOutside(false);
        mShareDialog.setCancelable(true);
        Window mWindow = mShareDialog.getWindow();
        mWindow.setGravity(Gravity.BOTTOM);
        mWindow.setWindowAnimations(R.style.share_animation);
        View view1 = View.inflate(getActivity(), R.layout.dialog_video_eqid, null);
        RecyclerView recyclerView = view1.findViewById(R.id.recyclerView1);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);

        recyclerView.setLayoutManager(linearLayoutManager);
        Adapter adapter = new Adapter(deviceList);
        recyclerView.setAdapter(adapter);
        mWindow.setContentView(view1);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width, height as needed.
        mWindow.setLayout(-1, -2);
        mShareDialog.show();
    }

    private void changeHeaderViewPortrait() {
        StatusBarUtil.setTranslucentForImageView(getActivity(), 0, null);
    }

    /**
     * In "0" mode the panel is rotated 90 degrees in place with its width and height swapped, and
     * the bottom navigation is hidden; other modes ask the activity to rotate.
     */
    private void changeToLandscape() {
        int width = ScreenUtils.getScreenWidth(getActivity());
        int height = ScreenUtils.getScreenHeight(getActivity());
        changeVideoPanelHeight(width);
       if (upData.equals("0")) {
           videoLayout.setRotation(90);
           changeVideoPanelWidth(height);
           time_layout.setVisibility(View.GONE);
           no_member_layout_to.setVisibility(View.GONE);
           // Rotation turns around the panel's center, so these shifts line it up with the screen.
           // On a 1080 x 2340 screen they are -630 on X and 630 on Y.
           videoLayout.setTranslationX(-(height - width) / 2);
           videoLayout.setTranslationY(-(width - height) / 2);
           if (getActivity() instanceof MainActivity){
               ((MainActivity) getActivity()).goneRadioGroup();
           }
       }


        includes.setVisibility(View.GONE);
        select_layout.setVisibility(View.GONE);
        refreshLayout.setVisibility(View.GONE);
        aLin.setVisibility(View.GONE);


        resetLiveZoom();
    }

    /**
     * Restores a 16:9 panel across the screen width, for example 1080 wide gives 607 high after
     * the int cast.
     */
    private void changeToPortrait() {
        int width = ScreenUtils.getScreenWidth(getActivity());

        changeVideoPanelHeight((int) (width * 9.0 / 16.0));
        if (upData.equals("0")) {
            videoLayout.setRotation(0);
            changeVideoPanelWidth(width);
            time_layout.setVisibility(View.VISIBLE);
            no_member_layout_to.setVisibility(View.VISIBLE);
            videoLayout.setTranslationX(0);
            videoLayout.setTranslationY(0);
            if (getActivity() instanceof MainActivity){
                ((MainActivity) getActivity()).visibleRadioGroup();
            }
        }

        changeHeaderViewPortrait();

        includes.setVisibility(View.VISIBLE);
        select_layout.setVisibility(View.VISIBLE);
        refreshLayout.setVisibility(View.VISIBLE);
        aLin.setVisibility(View.VISIBLE);

        resetLiveZoom();
    }


    // 改变视频区域高度
    private void changeVideoPanelHeight(final int width) {
        // The parameter named width becomes the layout height; callers pass the screen width, or
        // 9/16 of it.
        final ViewGroup.LayoutParams layoutParams = videoLayout.getLayoutParams();
        layoutParams.height = width;
        videoLayout.setLayoutParams(layoutParams);

    }

    // 改变视频区域宽度
    private void changeVideoPanelWidth(final int height) {
        // Likewise, the parameter named height becomes the layout width, so landscape can use the
        // screen height.
        final ViewGroup.LayoutParams layoutParams = videoLayout.getLayoutParams();
        layoutParams.width = height;
        videoLayout.setLayoutParams(layoutParams);
    }

    /**
     * Loads the account's bound devices. The dialog is shown only in "info" mode, and only once
     * until a device is picked, controlled by isAssifirst and isHomefirst.
     */
    public void getDevList() {
        Log.e("AssistantFragment", "LinkVisualAPI.getInstance().listBindingByAccount:iotId  " + iotId);
        LinkVisualAPI.getInstance().listBindingByAccount(1, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest request, Exception e) {
                ALog.d(TAG, "onFailure");
                if (("request auth error.").equals(e.getMessage())) {
                    mHandler.post(() -> {
                        if (isAdded()) {
                            LinkToast.makeText(getActivity(), e.getMessage()).show();
                        }
                    });
                }
            }

            @Override
            public void onResponse(IoTRequest request, IoTResponse response) {
                int code = response.getCode();
                String localizedMsg = response.getLocalizedMsg();
                // The toast is posted to mHandler because this callback may run off the main
                // thread, and isAdded stops it for a detached fragment.
                if (code != 200 && !Objects.equals(displayingMessage, localizedMsg)) {
                    // avoid repeating display due to multiple requests
                    displayingMessage = localizedMsg;
                    mHandler.post(() -> {
                        if (isAdded()) {
                            LinkToast.makeText(getActivity(), localizedMsg).show();
                        }
                    });
                } else if (code == 200) {
                    displayingMessage = null;
                }
                Object data = response.getData();
                Log.e("AssistantFragment", "data=   " + data);
                if (data == null) {
                    return;
                }

                // Anything other than an org.json.JSONObject is ignored; parse errors in the try
                // below are printed and dropped.
                if (!(data instanceof org.json.JSONObject)) {
                    return;
                }
                try {
                    org.json.JSONObject jsonObject = (org.json.JSONObject) data;
                    Log.e("AssistantFragment", "jsonObject=" + jsonObject);
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    // The old list is cleared and then replaced by the parsed one, so an open
                    // dialog's adapter keeps the cleared list.
                    deviceList.clear();
                    deviceList = JSON.parseArray(jsonArray.toString(), DeviceInfoBean.class);
                    // Flipping isAssifirst to false means later calls do not show the dialog again
                    // until a device is picked, which sets it back to true.
                    if (iotId.equals("info") && EqIdManager.getInstance().isAssifirst) {
                        EqIdManager.getInstance().isHomefirst = true;
                        EqIdManager.getInstance().isAssifirst = false;
                        if (deviceList.size()>0){
                            mHandler.post(() -> {
                                if (isAdded()) {
                                    initShareDialog(deviceList);
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Rows of the device dialog. Each row shows a name, and a tap makes that device the only one
     * in iotIdNeedDataList.
     */
    public class Adapter extends BaseQuickAdapter<DeviceInfoBean, BaseViewHolder> {

        public Adapter(@Nullable List<DeviceInfoBean> data) {
            super(R.layout.device_eqid, data);
        }

        @Override
        public void convert(BaseViewHolder helper, DeviceInfoBean item) {
            // A null or empty nickname falls back to the device name; the same rule sets
            // eqSelectText on click.
            if (item.getNickName() == null || item.getNickName().equals("")) {
                helper.setText(R.id.eqid_tv,  item.getDeviceName() + "");
            } else {
                helper.setText(R.id.eqid_tv,  item.getNickName() + "");
            }
            LinearLayout eqlayout = helper.getView(R.id.eqlayout);
            // The order matters here: the device id and iotId are set before getIsEqVip, because
            // that lookup reads iotId and then loads events for it.
            eqlayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EqIdManager.getInstance().isHomefirst = false;
                    EqIdManager.getInstance().isAssifirst = true;
                    iotIdNeedDataList.clear();
                    iotIdNeedDataList.add(item.getIotId());
                    iotId = item.getIotId();
                    loadingDialog = new LoadingDialog(getActivity());
                    Log.e("AssistantFragment", "data.getNickName() = " + item.getNickName());
                    Log.e("AssistantFragment", "data.getDeviceName() = " + item.getDeviceName());
                    if (item.getNickName() == null || item.getNickName().equals("")) {
                        eqSelectText.setText(item.getDeviceName());

                    } else {
                        eqSelectText.setText(item.getNickName());
                    }
                    // Lets the picker row start a new device-list request.
                    sele = false;
                    mShareDialog.dismiss();
                    SettingsCtrl.getInstance().getProperties(item.getIotId());
                    EqIdManager.getInstance().setIotId(item.getIotId());
                    Log.e("AssistantFragment", "" + item.getIotId());
                    stopPlayback();
                    videoLayout.setVisibility(View.VISIBLE);
                    Glide.with(AssistantFragment.this.getContext())
                            .load(R.drawable.equipmet_item_bg)
                            .into(new CustomTarget<Drawable>() {
                                @Override
                                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                    noVideoBtn.setBackground(resource);
                                    noVideoBtn.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onLoadCleared(@Nullable Drawable placeholder) {

                                }
                            });
                    // Loads the picked device's events through the VIP lookup, not directly.
                    getIsEqVip();

                }
            });

        }
    }

    /**
     * Like getDevList, but shows the dialog whenever the account has at least one device, and
     * clears sele when either callback runs.
     */
    public void getMDevList() {
        Log.e("AssistantFragment", "LinkVisualAPI.getInstance().listBindingByAccount");
        LinkVisualAPI.getInstance().listBindingByAccount(1, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest request, Exception e) {
                ALog.d(TAG, "onFailure");
                // Clearing sele first means a failed request still lets the user try again.
                sele = false;
                if (("request auth error.").equals(e.getMessage())) {
                    mHandler.post(() -> {
                        if (isAdded()) {
                            LinkToast.makeText(getActivity(), e.getMessage()).show();
                        }
                    });
                }
            }

            @Override
            public void onResponse(IoTRequest request, IoTResponse response) {
                sele = false;
                int code = response.getCode();
                String localizedMsg = response.getLocalizedMsg();
                if (code != 200 && !Objects.equals(displayingMessage, localizedMsg)) {
                    // avoid repeating display due to multiple requests
                    displayingMessage = localizedMsg;
                    mHandler.post(() -> {
                        if (isAdded()) {
                            LinkToast.makeText(getActivity(), localizedMsg).show();
                        }
                    });
                } else if (code == 200) {
                    displayingMessage = null;
                }
                Object data = response.getData();
                Log.e("AssistantFragment", "data=   " + data);
                if (data == null) {
                    return;
                }

                if (!(data instanceof org.json.JSONObject)) {
                    return;
                }
                try {
                    org.json.JSONObject jsonObject = (org.json.JSONObject) data;
                    Log.e("AssistantFragment", "jsonObject=" + jsonObject);
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    deviceList.clear();
                    deviceList = JSON.parseArray(jsonArray.toString(), DeviceInfoBean.class);
                    if (deviceList.size() > 0) {
                        mHandler.post(() -> {
                            if (isAdded()) {
                                initShareDialog(deviceList);
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }


    private ArrayList<CalendarCellDecorator> decorators;
    /**
     * Built with the looper of the thread that creates the fragment. It does nothing once the
     * activity is finishing or the fragment detached.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (isActivityFinished() || isDetached()) {
                return false;
            }
            switch (msg.what) {
                // Message 1 gives the adapter the current list, which getOneEqData may have just
                // replaced with a sorted copy.
                case 1:
                    assistantAdapter.setList(assistantInfoBeans);
                    break;
                // Message 2 carries the first VodListBean of an event; without a player, for
                // example between onPause and onResume, it is dropped.
                case 2:
                    Log.e("AssistantFragment", "到handle ");
                    // While paused there is no player; onPause released it.
                    if (player == null) {
                        break;
                    }
                    no_member_layout.setVisibility(View.GONE);
                    VodListOfEvent.VodListBean vodListBean = (VodListOfEvent.VodListBean) msg.obj;
                    queryAndPlayVideo(vodListBean);
                    break;
            }
            return false;
        }
    });

    /**
     * Queries the events of one device for the selected day.
     */
    private void getOneEqData(final String finalIotId) {
        // The dialog is shared by all device queries; each callback closes it only for the last id
        // in iotIdNeedDataList.
        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        // Only a device known to be non-VIP is blocked here; before getIsEqVip answers, isVIPType
        // may still be false and the query goes ahead.
        if (EqIdManager.getInstance().isVIPType && !EqIdManager.getInstance().isEqVip) {
            no_member_layout.setVisibility(View.VISIBLE);
            refreshLayout.setVisibility(View.GONE);
            calendarPickerView.selectDate(curSelectedDate);
            dateSelectPopWindow.dismiss();
            loadingDialog.dismiss();
            LogUtil.e("这个设备没有开通VIP");
            return;
        }
        no_member_layout.setVisibility(View.GONE);
        refreshLayout.setVisibility(View.VISIBLE);
        // iotId follows the device being queried, and getproductKey reads it.
        iotId = finalIotId;
        getproductKey();
        // Builds a local midnight string for the chosen day, for example 2024-3-5 00:00:00, since
        // getYear counts from 1900 and getMonth from 0.
        StringBuilder parma = new StringBuilder();
        parma.append(curSelectedDate.getYear() + 1900);
        parma.append("-");
        parma.append((curSelectedDate.getMonth() + 1));
        parma.append("-");
        parma.append(curSelectedDate.getDate());
        parma.append(" ");
        parma.append("00:00:00");
        long timeLongFormStr = TimeUtils.getTimeLongFormStr(parma.toString());
        IPCDevice ipcDevice = new IPCDevice(getActivity(), finalIotId);
        LogUtil.e("curSelectedDate  " + curSelectedDate.getTime());
        // The end bound is the start plus 86,400,000, one day's worth of milliseconds, so one
        // calendar day is queried per page.
        ipcDevice.queryEventLst("2.1.5", timeLongFormStr, (timeLongFormStr + 60 * 60 * 24 * 1000),
                (assistantActionTypeId), pageNum, pageSize, new IoTCallback() {
                    @Override
                    public void onFailure(IoTRequest request, Exception e) {
                        if (isAdded()) {
                            if (refreshLayout != null) {
                                refreshLayout.finishRefresh();
                                refreshLayout.finishLoadMore();
                                if (iotIdNeedDataList != null && iotIdNeedDataList.size() > 0) {
                                    // With several devices, only the response for the last id
                                    // closes the loading dialog, even if it arrives before the
                                    // others.
                                    if (finalIotId.equals(iotIdNeedDataList.get(iotIdNeedDataList.size() - 1))) {
                                        if (loadingDialog != null && loadingDialog.isShowing()) {
                                            loadingDialog.dismiss();
                                        }
                                    }
                                }
                                Log.e(TAG, "onFailure e:" + e.toString());
                            }
                        }
                    }

                    @Override
                    public void onResponse(IoTRequest request, IoTResponse response) {
                        if (isAdded()) {
                            if (refreshLayout != null) {
                                refreshLayout.finishRefresh();
                                refreshLayout.finishLoadMore();
                                if (iotIdNeedDataList != null && iotIdNeedDataList.size() > 0) {
                                    if (finalIotId.equals(iotIdNeedDataList.get(iotIdNeedDataList.size() - 1))) {
                                        if (loadingDialog != null && loadingDialog.isShowing()) {
                                            loadingDialog.dismiss();
                                        }
                                    }
                                }
                                if (response.getCode() == 200) {
                                    // Page 0 starts a new list, while later pages add to it.
                                    if (pageNum==0){
                                        assistantInfoBeans.clear();
                                    }
                                    // Empty data leaves the list as it is and sends no update
                                    // message.
                                    if (!(response.getData() != null && !"".equals(response.getData().toString().trim()))) {
                                        return;
                                    }
                                    Log.e(TAG, "device.queryEventLst    onResponse " + response.getData().toString());
                                    EqEventList eqEventList = JSON.parseObject(response.getData().toString(), EqEventList.class);
                                    // Keeps this device's latest page so onLoadMore can check
                                    // isNextValid.
                                    eqEventListAndIotIdMap.put(finalIotId, eqEventList);
                                    assistantInfoBeans.addAll(eqEventList.getEventList());
                                    // On API 24 and up, events from all devices are merged newest
                                    // first; below that they stay in arrival order.
                                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                                        //降序排列
                                        assistantInfoBeans = assistantInfoBeans.stream().sorted(Comparator.comparing(EqEventList.EqEventBean::getEventTime).reversed()).collect(Collectors.toList());
                                    }
                                    // The adapter is updated through mHandler rather than directly
                                    // from this callback.
                                    mHandler.sendEmptyMessage(1);
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Returns the next id and moves the index on, or "" once the list is used up.
     */
    private String getIotId() {
        if (iotIdIndex >= iotIdList.size()) {
            return "";
        } else {
            return iotIdList.get(iotIdIndex++);
        }
    }

    /**
     * Fetches the device's product key from the thing info API and stores it in EqIdManager and
     * SharedPreferenceManager; failures are only logged.
     */
    private void getproductKey() {
        Map<String, Object> params = new HashMap<>();
        params.put("iotId", iotId);
        IoTRequest request = new IoTRequestBuilder()
                .setPath("/thing/info/get")
                .setApiVersion("1.0.4")
                .setAuthType("iotAuth")
                .setParams(params)
                .build();
        new IoTAPIClientFactory().getClient().send(request, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest request, Exception e) {
                LogUtils.error("PCManager.getInstance().getDevice(iotId).capture", "onFailure" + e.getMessage());
            }

            @Override
            public void onResponse(IoTRequest request, IoTResponse response) {
                // Non-200 codes, empty data or a missing productKey key leave both stores
                // unchanged.
                if (response.getCode() == 200 && response.getData() != null
                        && !"".equals(response.getData().toString().trim())) {
                    JSONObject jsonObject = JSON.parseObject(response.getData().toString());
                    if (jsonObject != null && jsonObject.containsKey("productKey")) {
                        String productKey = jsonObject.getString("productKey");
                        Log.e("BaseActivity", productKey + " value");
                        EqIdManager.getInstance().setPk(productKey);
                        if (productKey != SharedPreferenceManager.getInstance().getproductKey()) {
                            SharedPreferenceManager.getInstance().setproductKey(productKey);
                        }
                    }
                }
            }
        });
    }

    /**
     * Posts the user id and device id. Both success branches load events through getOneEqData, so
     * the list is loaded only after the VIP flags are set.
     */
    private void getIsEqVip() {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("muserId", SharedDataUtil.getSharedStringData(getContext(), "userId"));
        jsonObject.put("eqCode", iotId);
        Log.e(TAG, "jsonObject " + jsonObject);
        OkHttpManager.getInstance().postRequest("https://iot.example/provider/cloud/storage/inner/getLiberalData", new LoadCallBack<BaseNewBean<VipPaypalInfoBean>>(getContext()) {

            @Override
            public void onError(Call call, int errorNumber, Exception e, String msg) {
                Log.e("dev", "Exception = " + e.toString());
                try {
                    // The error body is parsed for a server message; if that parse fails, the
                    // generic failure text is shown instead.
                    BaseNewBean<Object> errorMsg = new Gson().fromJson(msg, BaseNewBean.class);
                    if (errorMsg != null) {
                        ToastUtils.showToast(AssistantFragment.this.getContext(), errorMsg.getMessage());
                    }
                } catch (Exception e1) {
                    ToastUtils.showToast(AssistantFragment.this.getContext(), AssistantFragment.this.getContext().getString(R.string.http_post_failed));
                }
            }

            @Override
            public void onSuccess(Call call, Response response, BaseNewBean<VipPaypalInfoBean> dataBean) {
                Log.e(TAG, "OkHttpManager.getInstance().postRequest  onSuccess = " + new Gson().toJson(dataBean));
                if (dataBean != null) {
                    String message = dataBean.getMessage();
                    if ("200".equals(dataBean.getCode())) {
                        Log.e(TAG, "dev  token " + dataBean.getData().getIsLiberal());
                        // isLiberal "0" marks the device as non-VIP and records that it has a
                        // type, which makes getOneEqData show the upgrade panel. Any other value
                        // grants VIP.
                        if (dataBean.getData().getIsLiberal().equals("0")) {
                            EqIdManager.getInstance().isEqVip = false;
                            EqIdManager.getInstance().isVIPType = true;
                            getOneEqData(iotId);
                        } else {
                            EqIdManager.getInstance().isEqVip = true;
                            getOneEqData(iotId);
                        }
                    } else {
                        ToastUtils.showToast(AssistantFragment.this.getContext(), message);
                    }
                }
            }
        }, jsonObject, getContext());
    }

    /**
     * Looks up the recordings for one event, then plays the first one or shows the event's
     * thumbnail or a message.
     */
    private void getVodByEventId(EqEventList.EqEventBean eqEventBean) {
        String eventId = eqEventBean.getEventId();
        Log.e(TAG, "到getVodId  " + eventId  + "    " + iotId);
        // Outside "info" mode the fragment's own device is used; in "info" mode each call takes
        // the next id from iotIdList.
        playbackIotId = TextUtils.equals(iotId, "info") ? getIotId() : iotId;
        IPCDevice ipcDevice = new IPCDevice(getActivity(), playbackIotId);
        ipcDevice.getVodByEventId("2.1.1", eventId, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest request, Exception e) {
                Log.e(TAG, "onFailure e:" + e.toString());
            }

            @Override
            public void onResponse(IoTRequest request, IoTResponse response) {
                if (!isAdded()) {
                    return;
                }
                // A failed lookup tries the next id while iotIdList has ids left; once they are
                // used up, the error is handled below.
                if (response.getCode() != 200 && iotIdIndex < iotIdList.size()) {
                        getVodByEventId(eqEventBean);//递归查询可播放视频源
                } else{
                    if (response.getCode() == 200) {
                        if (response.getData() != null && !"".equals(response.getData().toString().trim())){
                            Log.e(TAG, "onResponse " + response.getData().toString());
                            VodListOfEvent vodListOfEvent = JSON.parseObject(response.getData().toString(), VodListOfEvent.class);
                            // Both a missing and an empty vod list only show the no-video toast.
                            if (vodListOfEvent.getVodList() == null || vodListOfEvent.getVodList().size() == 0) {
                                showCoverNoneVideo();
                            } else {
                                Message msg = new Message();
                                msg.what = 2;
                                msg.obj = vodListOfEvent.getVodList().get(0);
                                mHandler.sendMessage(msg);
                            }
                        } else {
                            showCoverNoneVideo();
                        }
                    } else {
                        // When the record is gone, the event thumbnail fills the cover instead of
                        // showing an error.
                        if (response.getLocalizedMsg().equals("record not exist")) {
                            Glide.with(getContext())
                                    .load(eqEventBean.getEventPicThumbUrl())
                                    .into(new CustomTarget<Drawable>() {
                                        @Override
                                        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                            noVideoBtn.setBackground(resource);
                                            noVideoBtn.setVisibility(View.VISIBLE);
                                        }

                                        @Override
                                        public void onLoadCleared(@Nullable Drawable placeholder) {

                                        }
                                    });
                        } else {
                            ToastUtils.showToast(getContext(), response.getLocalizedMsg());
                        }
                    }

                }
            }
        });
    }

    /**
     * Routes one recording to the right kind of playback. A null bean resets the state and reports
     * no video.
     */
    private void queryAndPlayVideo(VodListOfEvent.VodListBean vodListBean) {
        if (isReplayViewShown()) {
            hideReplay();
        }
        if (vodListBean != null) {
            hideCoverStateView();
            // Non-VIP devices always get a local record clip, whatever the file name.
            if (!EqIdManager.getInstance().isEqVip) {
                cardPlay(vodListBean);
            } else {
                // The same file already playing is restarted from 0; a file already being
                // requested is left to finish loading.
                if (TextUtils.equals(nowPlayFileName, vodListBean.getFileName())) {
                    // Playing the same file.
                    player.seekTo(0);
                } else if (TextUtils.equals(nowQueryFileName, vodListBean.getFileName())) {
                    // Already querying the same file, just wait.
                    seekToVal = 0.0;
                } else {
                    seekToVal = 0.0;
                    showBuffering();
                    playCloudRecord(vodListBean.getFileName());
                }
            }
        } else {
            // Both names are cleared, so the next valid bean starts fresh.
            nowPlayFileName = null;
            nowQueryFileName = null;
            stopPlayback();
            showCoverNoneVideo();
        }
    }

    // Without VIP only a local record clip of at most 13 seconds is played.
    private void cardPlay(VodListOfEvent.VodListBean vodListBean) {
        Log.e(TAG, "到 cardplay");
        stopPlayback();
        // Clip length in seconds from the record's end and begin times. A 45 s record plays from
        // its begin time to begin plus 13; a 10 s record plays its whole length.
        int duration = getTimestamp(vodListBean.getEndTime()) - getTimestamp(vodListBean.getBeginTime());
        playLocalRecord(getTimestamp(vodListBean.getBeginTime()), Math.min(duration, 13) + getTimestamp(vodListBean.getBeginTime()), 0L);
    }

    /**
     * Begin and end are epoch seconds. The id follows the same "info" rule as playCloudRecord.
     */
    public void playLocalRecord(int beginTime, int endTime, long seekValue) {
        if (TextUtils.equals(iotId, "info")) {
            player.setDataSourceByLocalRecordTime(playbackIotId, beginTime, endTime, seekValue, 1);
        } else {
            player.setDataSourceByLocalRecordTime(iotId, beginTime, endTime, seekValue, 1);
        }
        player.start();

    }

    /**
     * @param fileName 播放云端录像
     */
    public void playCloudRecord(String fileName) {
        // Stopping first clears nowPlayFileName; the new name waits in nowQueryFileName until the
        // player reports READY.
        stopPlayback();
        nowQueryFileName = fileName;
        nowPlayFileName = null;
        if (TextUtils.equals(iotId, "info")) {
            player.setDataSourceByCloudRecordFileName(playbackIotId, fileName);
        } else {
            player.setDataSourceByCloudRecordFileName(iotId, fileName);
        }
        player.start();
    }

    /**
     * Clearing nowPlayFileName means a later query for the same file loads it again instead of
     * seeking to 0.
     */
    public void pauseVideo() {
        if (player != null) {
            player.pause();
            nowPlayFileName = "";
        }
    }


    /**
     * Set when buffering starts and cleared when playback ends, so the screen stays on while a
     * video plays.
     */
    public void keepScreenLight(){
        if (getActivity() == null)
            return;
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public void stopScreenLight(){
        if (getActivity() == null)
            return;
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Creates a new player bound to the texture view. It is called from onCreateView and from
     * onResume after onPause released the previous one, and mainView must already exist.
     */
    public void initPlayer() {

        mPlayerView = (ZoomableTextureView) mainView.findViewById(R.id.hls_player_view);
        player = new LVVodPlayer(getActivity().getApplicationContext());
        mPlayerView.setMaxScale(4);
        player.setVideoScalingMode(LVVideoScalingMode.LV_VIDEO_SCALING_MODE_FILL);
        player.setTextureView(mPlayerView);
        // 设置播放器播放、缓冲、seek等事件的监听器
        player.setPlayerListener(new ILVPlayerListener(){
            @Override
            public void onVideoSizeChanged(int width, int height) {

            }

            @Override
            public void onRenderedFirstFrame(int i) {

            }

            @Override
            public void onVideoJitterBufferEmpty() {

            }

            @Override
            public void onError(LVPlayerError lvPlayerError) {
                // Every error first resets the view, which also shows the not-connected message.
                Log.w("mExoHlsPlayer", "onError" + lvPlayerError.getCode() + " " + lvPlayerError.getLocalizedMessage());
                resetVideoView(false);
                // Codes 6 and 1000 add a failure toast and a second cover message of their own;
                // other codes get only the reset.
                switch (lvPlayerError.getCode()) {
                    case 6:
                        ToastUtils.showToast(getActivity(), getString(R.string.palyfail));
                        showCoverOffline();
                        break;
                    case 1000:
                        ToastUtils.showToast(getActivity(), getString(R.string.palyfail));
                        showCoverNotConnect();
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onPlayerStateChange(LVPlayerState status) {
                // Buffering hides the cover, shows the spinner and keeps the screen on.
                if (status == LVPlayerState.STATE_BUFFERING) {
                    hideCoverStateView();
                    showBuffering();
                    keepScreenLight();
                    Log.w(TAG, "STATE_BUFFERING");
                } else if (status == LVPlayerState.STATE_IDLE) {
                    Log.w(TAG, "STATE_IDLE");
                } else if (status == LVPlayerState.STATE_READY) {
                    // This is the point where a requested cloud file counts as playing.
                    if (nowQueryFileName != null) {
                        nowPlayFileName = nowQueryFileName;
                        playingFileName = nowPlayFileName;
                        nowQueryFileName = null;
                    }
                    hideCoverStateView();
                    // playerState is written only after these branches, so this first update still
                    // sees the previous state; the following ticks see READY.
                    updateTimeline(true);
                    // Also show pause button and seekbar
                    pauseIv.setEnabled(true);
                    seekBar.setEnabled(true);
                    showPauseButton();
                    allDurationTv.setText(timeFormatter.format(updateDateTimeLine(player.getDurationMs())));

                    // If seekVal is set, trigger the seek.
                    if (Math.abs(seekToVal) > 1e-4) {
                        // A pending seek keeps the spinner up, and the READY that follows the seek
                        // then dismisses it.
                        player.seekTo((long) (player.getDurationMs() * seekToVal));
                        seekToVal = 0.0;
                    } else {
                        dismissBuffering();
                    }
                    Log.w(TAG, "STATE_READY");
                } else if (status == LVPlayerState.STATE_ENDED) {
                    Log.w(TAG, "STATE_ENDED");
                    dismissBuffering();
                    stopScreenLight();
                }
                // Recorded last, for every state, including those not handled above.
                playerState = status;
            }

            @Override
            public void onSeiInfoUpdate(byte[] bytes, int i, long l) {

            }
        });
        // When a non-VIP clip ends, the upgrade panel is shown again.
        player.setVodCompletionListener(new ILVVodPlayerCompletionListener() {
            @Override
            public void onCompletion() {
                if (!EqIdManager.getInstance().isEqVip) {
                    no_member_layout.setVisibility(View.VISIBLE);
                }
                Log.d(TAG, "onCompletion");
                dismissBuffering();
                hideCoverStateView();
            }
        });
    }

    /**
     * Resumes only after playback has started; at position 0 the call is skipped.
     */
    private void resumeVideo() {
        if (player != null && player.getCurrentPositionMs() > 0) {
            player.resume();
        }
    }


    /**
     * Holds the fragment weakly, so queued tick messages do not keep a destroyed fragment in
     * memory. Messages arriving after it is collected are dropped.
     */
    public static class PlayHandler extends Handler {
        public WeakReference<AssistantFragment> fragmentRef;

        public PlayHandler(AssistantFragment fragment) {
            fragmentRef = new WeakReference<AssistantFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            AssistantFragment fragment;

            if ((fragment = fragmentRef.get()) == null) {
                return;
            }
            switch (msg.what) {
                case FLAG_SEEKBAR_UPDATE:
                    fragment.updateTimeline(false);
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * Devices from the last list request, shown by the device dialog.
     */
    private List<DeviceInfoBean> deviceList = new ArrayList<>();

    /**
     * Can be called from player callbacks, so the view change runs on the UI thread and is skipped
     * once the activity is finishing.
     */
    private void showBuffering() {
        if (isActivityFinished())
            return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mVideoBufferingProgressBar.setVisibility(View.VISIBLE);
            }
        });
    }

    private void dismissBuffering() {
        if (isActivityFinished())
            return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mVideoBufferingProgressBar.setVisibility(View.GONE);
            }
        });
    }


    /**
     * True when there is no activity, or it is finishing or destroyed; the UI helpers and mHandler
     * check this before touching views.
     */
    private boolean isActivityFinished() {
        return getActivity() == null || getActivity().isFinishing() || getActivity().isDestroyed();
    }

    private void hideCoverStateView() {
        noVideoBtn.setVisibility(View.GONE);
    }

    /**
     * Posts the zoom reset only when both uiHandler and the player view exist; otherwise zoom
     * stays as it is.
     */
    private void resetLiveZoom() {
        if (uiHandler != null && mPlayerView !=null) {
            uiHandler.post(() -> {
                if (mPlayerView != null) {
                    mPlayerView.zoomOut(false);
                }
            });
        }
    }

    /**
     * Clears both file names and stops playback. true shows the spinner, false hides it and
     * reports no connection.
     */
    private void resetVideoView(boolean connect) {
        nowPlayFileName = null;
        nowQueryFileName = null;
        if (isReplayViewShown()) {
            hideReplay();
        }
        stopPlayback();

        if (connect) {
            showBuffering();
            // If needed, show buffering cover.
            hideCoverStateView();
        } else {
            dismissBuffering();
            // If needed, show no IPC signal prompt.
            showCoverNotConnect();
        }

    }

    /**
     * Off the main thread it reposts itself through mHandler; on it, non-empty text becomes a
     * toast.
     */
    private void showErrorCoverStateView(String info) {
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    showErrorCoverStateView(info);
                }
            });
            return;
        }
        if (!TextUtils.isEmpty(info)) {
            ToastUtils.showToast(getActivity(), info);
        }
    }

    /**
     * These helpers each pass a different string resource to showErrorCoverStateView.
     */
    private void showCoverNotConnect() {
        showErrorCoverStateView(getString(R.string.ipc_video_not_connect));

    }

    private void showCoverNoneVideo() {
        showErrorCoverStateView(getString(R.string.ipc_video_no_video));
    }

    private void showCoverDataError() {
        showErrorCoverStateView(getString(R.string.ipc_video_data_err));
    }

    private void showCoverOffline() {
        showErrorCoverStateView(getString(R.string.ipc_video_device_offline));
    }

    private void showCoverSwipToPlay() {
        showErrorCoverStateView(getString(R.string.ipc_video_swip_to_section));
    }

    /**
     * Hiding the stub lets updateTimeline move the main seek bar again.
     */
    private void hideSmallSeek() {
        newSeekVs.setVisibility(View.GONE);
    }

    /**
     * False until the stub has been inflated by the first drag.
     */
    private boolean isSmallSeekViewShown() {
        return newSeekV != null && newSeekV.getVisibility() == View.VISIBLE;
    }

    /**
     * Same reset-and-reload as refreshList, but it stops playback first, since the list under the
     * video changes.
     */
    private void initData() {
        stopPlayback();
        eqEventListAndIotIdMap.clear();
        assistantInfoBeans.clear();
        pageNum = 0;
        if (iotIdNeedDataList != null && iotIdNeedDataList.size() > 0) {
            for (String iotId : iotIdNeedDataList) {
                getOneEqData(iotId);
            }
        } else {
            Log.e("AssistantFragment", "3");
            getDevList();
        }
    }

    /**
     * The seek bar works in percent from 0 to 100 of the current duration.
     */
    private void initVideoControl() {
        pauseIv = (ImageView) mainView.findViewById(R.id.iv_pause_resume);
        seekBar = (SeekBar) mainView.findViewById(R.id.sb_player);
        curDurationTv = (TextView) mainView.findViewById(R.id.tv_duration_cur);
        allDurationTv = (TextView) mainView.findViewById(R.id.tv_duration_all);
        replayVs = (ViewStub) mainView.findViewById(R.id.vs_replay);
        newSeekVs = (ViewStub) mainView.findViewById(R.id.vs_new_seek);
        pauseIv.setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Dragging to 40 on a 60,000 ms file shows 00:24 on both the main label and the
                // drag overlay.
                if (player.getDurationMs() > 0) {
                    int positionMs = (int) (progress * player.getDurationMs() / 100);
                    String posTimeStr = timeFormatter.format(updateDateTimeLine(positionMs));
                    curDurationTv.setText(posTimeStr);
                    updateSmallSeek(progress, posTimeStr);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                showSmallSeek();
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                // Seeking happens once on release, to progress times duration over 100.
                hideSmallSeek();
                int positionMs = (int) (bar.getProgress() * player.getDurationMs() / 100);
                player.seekTo(positionMs);
            }
        });
    }

    /**
     * Flips between the two layouts and moves SCREEN_FLAG to match.
     */
    private void initZoomBtn() {
        zoomBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (SCREEN_FLAG == 1) {
                    changeToLandscape();
                    ScreenUtils.hideSystemUI(getActivity().getWindow());
                    // Outside "0" mode the activity rotates itself; in "0" mode changeToLandscape
                    // already rotated the panel.
                    if (!upData.equals("0")) {
                        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    }
                    SCREEN_FLAG = 2;
                } else {
                    changeToPortrait();
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    SCREEN_FLAG = 1;
                }
            }
        });
    }

    // 快进的seekbar
    private void showSmallSeek() {
        // Inflated on the first drag; the text and small seek bar fields stay null until then, and
        // updateSmallSeek checks for that.
        if (newSeekV == null) {
            newSeekV = newSeekVs.inflate();
            newSeekTimeTv = (TextView) newSeekV.findViewById(R.id.tv_new_time);
            smallSb = (SeekBar) newSeekV.findViewById(R.id.sb_small);
        } else {
            newSeekVs.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The small bar mirrors the main bar's percentage and time text.
     */
    private void updateSmallSeek(int val, String posTimeStr) {
        if (smallSb != null) {
            smallSb.setProgress(val);
        }

        if (newSeekTimeTv != null) {
            newSeekTimeTv.setText(posTimeStr);
        }
    }

    /**
     * Builds the action-type grid popup, a second way to pick the filter the tabs also set.
     */
    private void initEctionType() {
        LayoutInflater inflate = LayoutInflater.from(getActivity());
        View gridView = inflate.inflate(R.layout.popupwindow_gridview, null);
        GridView gridview = (GridView) gridView.findViewById(R.id.gridView);
        actionTypePopWindow = new PopupWindow(gridView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        List<Map<String, String>> eqList = new ArrayList<>();
        assistantActionBeanList = new ArrayList<>();
        // Ids 0 to 3 must match the numbers the tabs in onClick use, since both feed
        // queryEventLst.
        AssistantActionBean bean = new AssistantActionBean();
        bean.setActionName(getString(R.string.allEvents));
        bean.setActionId(0);
        assistantActionBeanList.add(bean);
        AssistantActionBean bean1 = new AssistantActionBean();
        bean1.setActionName(getString(R.string.mobileDetection));
        bean1.setActionId(1);
        assistantActionBeanList.add(bean1);
        AssistantActionBean bean2 = new AssistantActionBean();
        bean2.setActionName(getString(R.string.soundDetection));
        bean2.setActionId(2);
        assistantActionBeanList.add(bean2);
        AssistantActionBean bean3 = new AssistantActionBean();
        bean3.setActionName(getString(R.string.anthropomorphicDetection));
        bean3.setActionId(3);
        assistantActionBeanList.add(bean3);
        for (AssistantActionBean eqBean : assistantActionBeanList) {
            Map<String, String> map = new HashMap<>();
            map.put("text", eqBean.getActionName());
            eqList.add(map);
        }
        SimpleAdapter simpleAdapter = new SimpleAdapter(getActivity(), eqList, R.layout.action_item, new String[]{"text"}, new int[]{R.id.text});
        gridview.setAdapter(simpleAdapter);
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The grid positions follow the list order, so position 2 picks id 2, the sound
                // filter.
                assistantActionTypeId = assistantActionBeanList.get(position).getActionId();
                actionText.setText(assistantActionBeanList.get(position).getActionName());
                actionTypePopWindow.dismiss();
                eqEventListAndIotIdMap.clear();
                assistantInfoBeans.clear();
                pageNum = 0;
                if (iotIdNeedDataList != null && iotIdNeedDataList.size() > 0) {
                    for (String iotId : iotIdNeedDataList) {
                        getOneEqData(iotId);
                    }
                } else {
                    Log.e("AssistantFragment", "2");
                    getDevList();
                }

            }
        });
        // Same outside-tap and Back dismissal setup as the calendar popup.
        actionTypePopWindow.setFocusable(true);
        actionTypePopWindow.setOutsideTouchable(true);
        actionTypePopWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        actionTypePopWindow.setContentView(gridView);
        actionTypePopWindow.setOnDismissListener(dismissListener);
    }

    /**
     * Clears the saved pages and the merged list and reloads page 0 for every device, or fetches
     * the device list when none are set.
     */
    private void refreshList() {

        eqEventListAndIotIdMap.clear();
        assistantInfoBeans.clear();
        pageNum = 0;
        if (iotIdNeedDataList != null && iotIdNeedDataList.size() > 0) {
            for (String iotId : iotIdNeedDataList) {
                getOneEqData(iotId);
            }
        } else {
            Log.e("AssistantFragment", "5");
            getDevList();
        }

    }

}
