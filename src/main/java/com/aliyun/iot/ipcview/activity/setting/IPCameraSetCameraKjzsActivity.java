/*
 * A settings screen for one camera, identified by the "iotId" extra, that edits an event recording
 * plan, an alarm switch, a message-notice switch, detection sensitivity and alarm frequency. On
 * creation it reads the alarm switch, sensitivity and frequency from local preferences, then asks
 * the server for the plan bound to the device and for the notice list. Those replies reach the
 * views only through uiHandler, whose message codes set the time label, hasPlan and the notice
 * toggle. Each of the three bottom dialogs is inflated once, on its first tap, and its option taps
 * only move a flag; requests go out from the confirm buttons. Confirming the time dialog turns
 * timeFlag into per-day sections and then either updates the existing plan or creates one and
 * binds it to the device, while the toggles and the other two dialogs write device settings
 * directly.
 */
package com.aliyun.iot.ipcview.activity.setting;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.linksdk.tmp.device.panel.listener.IPanelCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.ilop.R;
import com.aliyun.iot.ilop.eyrizon.BaseActivity;
import com.aliyun.iot.ilop.eyrizon.utils.Utils;
import com.aliyun.iot.ipcview.beans.EventRecordPlanResponse;
import com.aliyun.iot.ipcview.beans.TimeSectionForPlan;
import com.aliyun.iot.ipcview.manager.SettingsCtrl;
import com.aliyun.iot.ipcview.manager.SharedPreferenceManager;
import com.aliyun.iot.ipcview.widget.LoadingDialog;
import com.aliyun.iotx.linkvisual.IPCManager;
import com.aliyun.iotx.linkvisual.linkvisualapi.LinkVisualAPI;
import com.aliyun.iotx.linkvisual.linkvisualapi.bean.TimeSection;
import com.http.utils.LogUtils;
import com.jaeger.library.StatusBarUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Implements OnClickListener so that a single onClick serves the back arrow, the three row layouts
 * and every option inside the time, sensitivity and frequency dialogs, each branch told apart only
 * by view id.
 */
public class IPCameraSetCameraKjzsActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "IPCameraSetCameraKjzsActivity";

    private TextView titleTextView;
    private ImageView leftImgView,rightImgView;
    private Context context;
    /**
     * Device id taken from the launching intent; every request on this screen is addressed with
     * it, and only setAlarmSwitch checks it before sending.
     */
    private String iotId = "";
    /**
     * Content view of the sensitivity dialog, kept from its first inflation; the dialog is never
     * rebuilt while the activity lives.
     */
    private View viewcf;
    private TextView timeTextView , lmdTextView,jgTextView;
    private ToggleButton kjzsToggleBtn,magTsToggleBtn;
    /**
     * Guard for kjzsToggleBtn's listener: while true, check changes are not turned into
     * setAlarmSwitch calls. It starts false, and the startup value is applied in initView before
     * the listener is attached, so that restore sends nothing either.
     */
    private boolean initKjzsToggleBtn = false;
    /**
     * Starts true so the notice toggle's listener ignores every change until the notice list reply
     * has applied the device's state through codes 5 or 6.
     */
    private boolean initMagTsToggleBtn = true;
    /**
     * Shared by getEventPlan, onPositiveEventPlan and onPassiveEventPlan; each shows it before its
     * request, and the first reply to each hides it by posting code 1.
     */
    private LoadingDialog loadingDialog;

 /**
  * Built with the no-argument constructor, so handleMessage runs on the thread that creates the
  * activity; network callbacks post codes here instead of touching views. Codes: 1 hides
  * loadingDialog, 2 shows a plan name in timeTextView, 3 and 4 record whether a plan exists, 5 and
  * 6 set the notice toggle. Any other code does nothing.
  */
 private Handler uiHandler = new Handler() {
     @Override
     public void handleMessage(Message msg) {
         super.handleMessage(msg);
         if (msg.what == 1) {
             if (loadingDialog != null ) {
                 loadingDialog.dismiss();
             }
         } else if (msg.what == 2) {
             // Any other name is shown as it is. Since onPositiveEventPlan names a plan after the
             // label text, a saved label comes back unchanged here, and initShijianDuanView can
             // then match it to its option.
             if ("defaultEventRecordPlan".equals((String) msg.obj)) {
                 timeTextView.setText(R.string.all_day_care);
             } else {
                 timeTextView.setText((String) msg.obj);
             }
         } else if(msg.what == 3){
             // hasPlan chooses update over create in onPositiveEventPlan. Both 3 and 4 also clear
             // initKjzsToggleBtn.
             hasPlan = true;
             initKjzsToggleBtn = false;
         } else if(msg.what == 4){
             hasPlan = false;
             initKjzsToggleBtn = false;
         } else if(msg.what == 5){
             // setChecked fires the toggle's listener, which still sees initMagTsToggleBtn true
             // and so sends nothing; the flag is cleared only afterwards so that later user taps
             // do reach setMessageNotice.
             magTsToggleBtn.setChecked(true);
             initMagTsToggleBtn = false;
         } else if(msg.what == 6){
             magTsToggleBtn.setChecked(false);
             initMagTsToggleBtn = false;
         }
     }
 };


    /**
     * Rows on the main screen; tapping one opens its bottom dialog through onClick.
     */
    private LinearLayout timeLayout, lmdLayout, jgLayout;

    //弹窗 -> 时间段
    private Dialog shijianduanDialog;
    /**
     * Row in the time dialog that shows the custom range; it is made visible only when the saved
     * label is customTime or after the picker returns a range.
     */
    private LinearLayout ownTimeLayout;
    private ImageView quantianImageView, baitianImageView,yejianImageView, ownTimeImageView;
    /**
     * Chosen time option: 0 all_day_care, 1 saytime_care, 2 night_care, 3 customTime. Tapping an
     * option moves only this value and the check marks; initTimeMap and onPositiveEventPlan read
     * it when the dialog's confirm button is pressed.
     */
    private int timeFlag = 0;

    //弹窗 -> 敏感度
    private Dialog cfDialog;
    private ImageView gaoImageView,zhongImageView,diImageView;
    /**
     * Chosen sensitivity: 0, 1 and 2 map to device values 5, 3 and 1 and to the high, medium and
     * low labels. It is loaded from preferences in initView and applied only by the sensitivity
     * dialog's confirm button.
     */
    private int lmdFlag = 0;

    //弹窗 -> 警告
    private Dialog bjDialog;
    private ImageView gaoPImageView,zhongPImageView,diPImageView;
    /**
     * Chosen alarm frequency, in reverse order to the device value: 0 sends AlarmFrequencyLevel 2
     * with the Low_frequency label, 1 sends 1, and 2 sends 0 with high_frequency. initView maps
     * the stored level back the same way.
     */
    private int bjplFlag = 0;

    private int ZDYStartSelectPosH;// 自定义 开始小时
    private int ZDYStartSelectPosM;// 自定义 开始分钟
    private int ZDYEndSelectPosH;// 自定义 结束小时
    private int ZDYEndSelectPosM;// 自定义 结束分钟
    /**
     * Set once the picker returns a range and cleared nowhere; while true, initTimeMap rebuilds
     * the custom sections from the four ZDY fields instead of keeping what timeLst holds.
     */
    private boolean customRangePicked = false;
    private TextView ownTimeTextView;

    /**
     * Starts false, and only the handler's codes 3 and 4 change it, so a failed or non-200 query
     * leaves it false and the next confirm takes the create path.
     */
    private boolean hasPlan = false;
    /**
     * Id of the device's plan from getEventPlan, or of the plan just created in
     * onPositiveEventPlan; the update and the bind requests send it.
     */
    private String planId = "";
    /**
     * Name last read from the server, or the label text that onPositiveEventPlan sends.
     */
    private String planName = "";
    /**
     * Event types sent with every plan request; onCreate seeds it with the single type 0, and a
     * plan returned by the server replaces it with that plan's own list.
     */
    private List<Integer> eventTypeList = new LinkedList<Integer>();
    /**
     * Per-day sections in seconds from midnight. It is filled either from the server plan, when
     * that plan is not all-day and has sections, or by initTimeMap. onPositiveEventPlan copies it
     * into TimeSection objects, and initShijianDuanView shows its first entry as the custom range.
     */
    private List<TimeSectionForPlan> timeLst = new LinkedList<TimeSectionForPlan>();

    /**
     * These two durations are passed unchanged to both the create and the update request.
     */
    private final int DEFAULT_PRE_RECORD_DURATION = 5;
    private final int DEFAULT_RECORD_DURATION = 30;
    private final int DEFAULT_STREAM_TYPE = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setTranslucentForImageView(this, 0, null);
        setContentView(R.layout.activity_ipcamera_set_camera_kjzs);
        context = this;

        // getStringExtra gives null when the extra is absent, which replaces the "" default;
        // setAlarmSwitch's TextUtils.isEmpty check treats null and empty alike.
        iotId = getIntent().getStringExtra("iotId");

        loadingDialog = new LoadingDialog(context,"");

        eventTypeList.add(0);

        // initView binds the views and flags that the replies of getEventPlan and of the notice
        // query reach through uiHandler, so it has to run before either request is sent.
        initView();
        getEventPlan();

        LinkVisualAPI.getInstance().messageGetNoticeList(iotId, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest request, Exception e) {

                // On failure no code is posted, so initMagTsToggleBtn stays true and taps on the
                // notice toggle send nothing for the rest of this screen.
                Log.e("getEventPlan","messageGetNoticeList   onFailure    e:"+e.toString());
            }

            @Override
            public void onResponse(IoTRequest request, IoTResponse response) {
                Log.d("getEventPlan","messageGetNoticeList     code:"+response.getCode()+"      data:["+response.getData()+"]      id:"+response.getId());
                // The toggle shows the message notice (type "1") that setMessageNotice sets: 6
                // unchecks it when that notice is disabled, any other reply checks it. A failure
                // leaves the toggle as in the layout.
                int what = 5;
                if (response.getCode() == 200 && response.getData() != null) {
                    // The data is parsed as a JSON array with each element cast to JSONObject; a
                    // single disabled type "1" entry anywhere in the array is enough to pick 6.
                    for (Object o : JSON.parseArray(response.getData().toString())) {
                        JSONObject notice = (JSONObject) o;
                        if ("1".equals(notice.getString("noticeType")) && !notice.getBooleanValue("noticeEnabled")) {
                            what = 6;
                        }
                    }
                }
                uiHandler.sendEmptyMessage(what);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissed here so that the loading dialog's window does not outlive the activity while a
        // request is still pending.
        if( loadingDialog != null){
            loadingDialog.dismiss();
        }
    }

    /**
     * Queries the plan bound to this device, with the same 0 argument that binding and unbinding
     * pass, and copies it into the fields that the time dialog and onPositiveEventPlan use. Every
     * reply, success or not, first posts 1 to hide the loading dialog; only a 200 reply changes
     * any state.
     */
    private void getEventPlan() {
        if(loadingDialog != null){
            loadingDialog.show();
        }
        IPCManager.getInstance().getDevice(iotId).getEventRecordPlan2Dev(
                0,
                new IoTCallback() {
                    @Override
                    public void onFailure(IoTRequest request, Exception e) {
                        uiHandler.sendEmptyMessage(1);
                        Log.e("getEventPlan", "getRecordPlan2Dev   onFailure    e:" + e.toString());
                        Toast.makeText(
                                IPCameraSetCameraKjzsActivity.this,
                                getResources().getString(R.string.ipc_plan_query_list_err_info)
                                        + e.toString(),
                                Toast.LENGTH_LONG
                        ).show();
                    }

                    @Override
                    public void onResponse(IoTRequest request, IoTResponse response) {
                        uiHandler.sendEmptyMessage(1);
                        Log.d("getEventPlan", "getRecordPlan2Dev     code:" + response.getCode() +
                                "      data:[" + response.getData() + "]      id:" + response.getId());
                        // Other codes only hide the loading dialog, and the fields keep their
                        // startup values.
                        if (response.getCode() == 200) {
                            if (response.getData() != null) {
                                // Code 3 is posted right away, so hasPlan turns true on the UI
                                // thread while planId, planName and the lists below are still
                                // being filled on this callback's thread.
                                EventRecordPlanResponse planResponse = JSON.parseObject(response.getData().toString(), EventRecordPlanResponse.class);
                                uiHandler.sendEmptyMessage(3);

                                // An empty id or name keeps the previous value, which starts as an
                                // empty string.
                                if(!TextUtils.isEmpty(planResponse.getPlanId())){
                                    planId = planResponse.getPlanId();
                                }
                                if(!TextUtils.isEmpty(planResponse.getName())){
                                    planName = planResponse.getName();
                                    Message msg = new Message();
                                    msg.what = 2;
                                    msg.obj = planName;
                                    uiHandler.sendMessage(msg);
                                }

                                eventTypeList = planResponse.getEventTypeList();

                                // For an all-day plan (allDay 1), or one without sections, timeLst
                                // is left as it was, so a later confirm builds its sections from
                                // timeFlag alone.
                                if(1 != planResponse.getAllDay()){
                                    List timeList = planResponse.getTimeSectionList();
                                    if (timeList != null && !timeList.isEmpty()){
                                        // The raw list is sorted by its elements' natural order,
                                        // so timeLst.get(0), which the time dialog shows as the
                                        // custom range, is the first section in that order; clear
                                        // then addAll keeps the same timeLst object.
                                        Collections.sort(timeList);
                                        timeLst.clear();
                                        timeLst.addAll(timeList);
                                    }
                                }
                            }else{
                                // A 200 reply with no data means no plan is bound; code 4 keeps
                                // hasPlan false so the next confirm creates one.
                                uiHandler.sendEmptyMessage(4);
                            }
                        }
                    }
                }
        );
    }

    /**
     * Binds the frequency dialog once, when it is first opened. The option rows and their images
     * go to onClick, which only moves bjplFlag, while the confirm button here maps bjplFlag to
     * AlarmFrequencyLevel and sends it.
     */
    private void initBJDialog(View view) {
        LinearLayout gaoPLayout = (LinearLayout) view.findViewById(R.id.gaoPLayout);
        LinearLayout zhongPLayout = (LinearLayout) view.findViewById(R.id.zhongPLayout);
        LinearLayout diPLayout = (LinearLayout) view.findViewById(R.id.diPLayout);
        gaoPImageView = (ImageView)view.findViewById(R.id.gaoPImageView);
        zhongPImageView = (ImageView)view.findViewById(R.id.zhongPImageView);
        diPImageView = (ImageView)view.findViewById(R.id.diPImageView);
        gaoPLayout.setOnClickListener(this);
        zhongPLayout.setOnClickListener(this);
        diPLayout.setOnClickListener(this);
        gaoPImageView.setOnClickListener(this);
        zhongPImageView.setOnClickListener(this);
        diPImageView.setOnClickListener(this);

        // Marks the option matching the bjplFlag loaded in initView; the three image fields above
        // must already be bound, since updateBJCheckBox sets all of them.
        updateBJCheckBox();

        Button cancleNameBtn = (Button) view.findViewById(R.id.cancleNameBtn);
        Button sureNameBtn = (Button) view.findViewById(R.id.sureNameBtn);
        cancleNameBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(bjDialog != null && bjDialog.isShowing()){
                    bjDialog.dismiss();
                }
            }
        });
        sureNameBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(bjDialog != null && bjDialog.isShowing()){
                    bjDialog.dismiss();
                }
                Map<String, Object> params = new Hashtable<>();
                // The label changes before the device answers and stays changed even when the
                // reply reports an error.
                if(bjplFlag == 0){
                    jgTextView.setText(R.string.Low_frequency);
                    params.put("AlarmFrequencyLevel",2);
                }else if(bjplFlag == 1){
                    jgTextView.setText(R.string.Medium_frequency);
                    params.put("AlarmFrequencyLevel",1);
                }else if(bjplFlag == 2){
                    jgTextView.setText(R.string.high_frequency);
                    params.put("AlarmFrequencyLevel",0);
                }
                IPCManager.getInstance().getDevice(iotId).setProperties(params, new IPanelCallback() {
                    @Override
                    public void onComplete(boolean isSuccess, Object value) {
                        LogUtils.error("设置物模型属性-------"+ isSuccess);
                        // The value is read as JSON text holding a code. On 200 only
                        // SettingsCtrl.getProperties is called, and the level is not stored in
                        // preferences here. On another code the device's localizedMsg is shown
                        // when present. isSuccess false, a null value or an empty value ends
                        // silently.
                        if(isSuccess && value != null && !"".equals(String.valueOf(value))){
                            JSONObject object = JSON.parseObject(String.valueOf(value));
                            if(object.containsKey("code")){
                                int code = object.getInteger("code");
                                if(code == 200){
                                    SettingsCtrl.getInstance().getProperties(iotId);
                                } else {
                                    if(object.containsKey("localizedMsg")){
                                        Toast.makeText(
                                                IPCameraSetCameraKjzsActivity.this,
                                                object.getString("localizedMsg"),
                                                Toast.LENGTH_LONG
                                        ).show();
                                    }
                                }
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Binds the sensitivity dialog once, when it is first opened. The option rows and images go to
     * onClick, which only moves lmdFlag; the cancel and confirm buttons get their own listeners
     * here.
     */
    private void initLMDDialog(View view) {
        LinearLayout gaoLayout = (LinearLayout) view.findViewById(R.id.gaoLayout);
        LinearLayout zhongLayout = (LinearLayout) view.findViewById(R.id.zhongLayout);
        LinearLayout diLayout = (LinearLayout) view.findViewById(R.id.diLayout);
        gaoImageView = (ImageView)view.findViewById(R.id.gaoImageView);
        zhongImageView = (ImageView)view.findViewById(R.id.zhongImageView);
        diImageView = (ImageView)view.findViewById(R.id.diImageView);
        gaoLayout.setOnClickListener(this);
        zhongLayout.setOnClickListener(this);
        diLayout.setOnClickListener(this);
        gaoImageView.setOnClickListener(this);
        zhongImageView.setOnClickListener(this);
        diImageView.setOnClickListener(this);

        updateLMDCheckBox();

        Button cancleBtn = (Button) view.findViewById(R.id.cancleBtn);
        Button sureBtn = (Button) view.findViewById(R.id.sureBtn);
        cancleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(cfDialog != null && cfDialog.isShowing()){
                    cfDialog.dismiss();
                }
            }
        });
        sureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(cfDialog != null && cfDialog.isShowing()){
                    cfDialog.dismiss();
                }
                Map<String, Object> params = new Hashtable<>();
                // Motion and voice sensitivity are always sent together with the same value: 5, 3
                // or 1 for lmdFlag 0, 1 or 2.
                if(lmdFlag == 0){
                    lmdTextView.setText(R.string.highSensitivity);
                    params.put("MotionDetectSensitivity",5);
                    params.put("VoiceDetectionSensitivity",5);
                }else if(lmdFlag == 1){
                    lmdTextView.setText(R.string.MediumSensitivity);
                    params.put("MotionDetectSensitivity",3);
                    params.put("VoiceDetectionSensitivity",3);
                }else if(lmdFlag == 2){
                    lmdTextView.setText(R.string.LowSensitivity);
                    params.put("MotionDetectSensitivity",1);
                    params.put("VoiceDetectionSensitivity",1);
                }
                IPCManager.getInstance().getDevice(iotId).setProperties(params, new IPanelCallback() {
                    @Override
                    public void onComplete(boolean isSuccess, Object value) {
                        LogUtils.error("设置物模型属性-------"+ isSuccess);
                        if(isSuccess && value != null && !"".equals(String.valueOf(value))){
                            JSONObject object = JSON.parseObject(String.valueOf(value));
                            if(object.containsKey("code")){
                                int code = object.getInteger("code");
                                if(code == 200){

                                    // On 200 the motion value is stored in preferences, where
                                    // initView reads it on the next visit; lmdFlag is read again
                                    // here, at the time the reply arrives.
                                    if(lmdFlag == 0){
                                        SharedPreferenceManager.getInstance().setMotionDetectSensitivity(5);
                                    }else if(lmdFlag == 1){
                                        SharedPreferenceManager.getInstance().setMotionDetectSensitivity(3);
                                    }else if(lmdFlag == 2){
                                        SharedPreferenceManager.getInstance().setMotionDetectSensitivity(1);
                                    }

                                    SettingsCtrl.getInstance().getProperties(iotId);
                                } else {
                                    if(object.containsKey("localizedMsg")){
                                        Toast.makeText(
                                                IPCameraSetCameraKjzsActivity.this,
                                                object.getString("localizedMsg"),
                                                Toast.LENGTH_LONG
                                        ).show();
                                    }
                                }
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Binds the time dialog once, on its first opening; the option rows and images, setTimeText
     * and the cancel and confirm buttons all go to onClick. The first check mark comes from
     * timeTextView's current text, so it reflects any plan name getEventPlan has already posted. A
     * text matching none of the four labels sets no image and leaves timeFlag as it was.
     */
    private void initShijianDuanView(View view) {
        LinearLayout quantianLayout = (LinearLayout) view.findViewById(R.id.quantianLayout);
        quantianImageView = (ImageView)view.findViewById(R.id.quantianImageView);
        quantianImageView.setOnClickListener(this);
        quantianLayout.setOnClickListener(this);

        LinearLayout baitianLayout = (LinearLayout) view.findViewById(R.id.baitianLayout);
        baitianImageView = (ImageView)view.findViewById(R.id.baitianImageView);
        baitianImageView.setOnClickListener(this);
        baitianLayout.setOnClickListener(this);

        LinearLayout yejianLayout = (LinearLayout) view.findViewById(R.id.yejianLayout);
        yejianImageView = (ImageView)view.findViewById(R.id.yejianImageView);
        yejianImageView.setOnClickListener(this);
        yejianLayout.setOnClickListener(this);

        TextView setTimeText = (TextView) view.findViewById(R.id.setTimeText);
        setTimeText.setOnClickListener(this);
        ownTimeLayout = (LinearLayout) view.findViewById(R.id.ownTimeLayout);
        ownTimeImageView = (ImageView)view.findViewById(R.id.ownTimeImageView);
        ownTimeTextView = (TextView)view.findViewById(R.id.ownTimeTextView);
        ownTimeLayout.setOnClickListener(this);
        ownTimeImageView.setOnClickListener(this);

        Button cancleBtn = (Button) view.findViewById(R.id.cancleBtn);
        Button sureBtn = (Button) view.findViewById(R.id.sureBtn);
        // These share ids with the sensitivity dialog's buttons, but those get their own listeners
        // in initLMDDialog, so the cancleBtn and sureBtn branches of onClick only ever come from
        // this dialog.
        cancleBtn.setOnClickListener(this);
        sureBtn.setOnClickListener(this);

        if (getString(R.string.all_day_care).equals(timeTextView.getText().toString())){
            quantianImageView.setImageResource(R.drawable.ipc_album_btn_checked);
            baitianImageView.setImageResource(R.drawable.ipc_album_btn_uncheck);
            yejianImageView.setImageResource(R.drawable.ipc_album_btn_uncheck);
            ownTimeImageView.setImageResource(R.drawable.ipc_album_btn_uncheck);
            timeFlag = 0;
        } else if (getString(R.string.saytime_care).equals(timeTextView.getText().toString())){
            quantianImageView.setImageResource(R.drawable.ipc_album_btn_uncheck);
            baitianImageView.setImageResource(R.drawable.ipc_album_btn_checked);
            yejianImageView.setImageResource(R.drawable.ipc_album_btn_uncheck);
            ownTimeImageView.setImageResource(R.drawable.ipc_album_btn_uncheck);
            timeFlag = 1;
        } else if (getString(R.string.night_care).equals(timeTextView.getText().toString())){
            quantianImageView.setImageResource(R.drawable.ipc_album_btn_uncheck);
            baitianImageView.setImageResource(R.drawable.ipc_album_btn_uncheck);
            yejianImageView.setImageResource(R.drawable.ipc_album_btn_checked);
            ownTimeImageView.setImageResource(R.drawable.ipc_album_btn_uncheck);
            timeFlag = 2;
        } else if (getString(R.string.customTime).equals(timeTextView.getText().toString())){
            quantianImageView.setImageResource(R.drawable.ipc_album_btn_uncheck);
            baitianImageView.setImageResource(R.drawable.ipc_album_btn_uncheck);
            yejianImageView.setImageResource(R.drawable.ipc_album_btn_uncheck);
            ownTimeImageView.setImageResource(R.drawable.ipc_album_btn_checked);
            timeFlag = 3;
            ownTimeLayout.setVisibility(View.VISIBLE);
            // Shows the first stored section as the custom range; with no sections the row is
            // visible but its text stays as in the layout.
            if(timeLst != null && timeLst.size()  > 0){
                int begin = timeLst.get(0).getBegin();
                int end = timeLst.get(0).getEnd();
                ownTimeTextView.setText(Utils.getStrHourAndM(begin) + " -- " + Utils.getStrHourAndM(end));
            }
        }
    }

    @SuppressLint("LongLogTag")
    private void initView() {
        titleTextView = (TextView)findViewById(R.id.titleText);
        leftImgView = (ImageView)findViewById(R.id.leftImgview);
        rightImgView = (ImageView)findViewById(R.id.rightImgview);
        leftImgView.setOnClickListener(this);

        titleTextView.setText(R.string.watchingAssistantSettings);
        kjzsToggleBtn = (ToggleButton) findViewById(R.id.kjzsToggleBtn);
        magTsToggleBtn = (ToggleButton) findViewById(R.id.magTsToggleBtn);
        timeTextView = (TextView)findViewById(R.id.timeTextView);
        lmdTextView = (TextView)findViewById(R.id.lmdTextView);
        jgTextView = (TextView)findViewById(R.id.jgTextView);

        timeLayout = (LinearLayout)findViewById(R.id.timeLayout);
        timeLayout.setOnClickListener(this);
        lmdLayout = (LinearLayout)findViewById(R.id.lmdLayout);
        lmdLayout.setOnClickListener(this);
        jgLayout = (LinearLayout)findViewById(R.id.jgLayout);
        jgLayout.setOnClickListener(this);

        boolean alarmSwitch = SharedPreferenceManager.getInstance().getAlarmSwitch();
        Log.e("IPCameraSetCameraKjzsActivity",alarmSwitch +"::::::alarmSwitch   ");
        // Set before the listener below is attached, so restoring the stored state sends nothing.
        kjzsToggleBtn.setChecked(alarmSwitch);
        kjzsToggleBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Nothing is sent while initKjzsToggleBtn is true.
                if(!initKjzsToggleBtn){
                    // Checked sends AlarmSwitch 1, unchecked sends 0.
                    if (b) {
                        setAlarmSwitch(1);
                    } else {
                        setAlarmSwitch(0);
                    }
                }
            }
        });

        magTsToggleBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Silent until code 5 or 6 has applied the device's notice state and cleared the
                // flag.
                if(!initMagTsToggleBtn){
                    if (b) {
                        setMessageNotice(true);
                    } else {
                        setMessageNotice(false);
                    }
                }
            }
        });

        // Only the values written elsewhere in this class are recognised: sensitivity 5, 3 or 1
        // and frequency 2, 1 or 0. Anything else keeps flag 0 and the label from the layout.
        int sensitiveLevel = SharedPreferenceManager.getInstance().getMotionDetectSensitivity();
        int frequencyLevel = SharedPreferenceManager.getInstance().getAlarmFrequencyLevel();
        if(sensitiveLevel == 5){
            lmdFlag = 0;
            lmdTextView.setText(R.string.highSensitivity);
        }else if(sensitiveLevel == 3){
            lmdFlag = 1;
            lmdTextView.setText(R.string.MediumSensitivity);
        }else if(sensitiveLevel == 1){
            lmdFlag = 2;
            lmdTextView.setText(R.string.LowSensitivity);
        }
        if(frequencyLevel == 2){
            bjplFlag = 0;
            jgTextView.setText(R.string.Low_frequency);
        }else if(frequencyLevel == 1){
            bjplFlag = 1;
            jgTextView.setText(R.string.Medium_frequency);
        }else if(frequencyLevel == 0){
            bjplFlag = 2;
            jgTextView.setText(R.string.high_frequency);
        }
    }

    @Override
    public void onClick(View view) {
        // Used only by the setTimeText branch.
        Intent intent = new Intent();
        if (view.getId() == R.id.leftImgview){
            finish();
            // Zero animations, so leaving the screen has no transition.
            overridePendingTransition(0,0);
        } else if (view.getId() == R.id.timeLayout) {
            View view1;
            if(shijianduanDialog == null){
                view1 = LayoutInflater.from(context).inflate(R.layout.dialog_kj_sjd, null);
                initShijianDuanView(view1);
                shijianduanDialog = Utils.getBottomDialog(context, view1);
            }
            shijianduanDialog.show();
        }else if (view.getId() == R.id.lmdLayout) {
            if(cfDialog == null){
                viewcf = LayoutInflater.from(context).inflate(R.layout.dialog_kjzs_lmd, null);
                initLMDDialog(viewcf);
                cfDialog = Utils.getBottomDialog(context, viewcf);
            }
            cfDialog.show();
        } else if (view.getId() == R.id.jgLayout) {
            if(bjDialog == null){
                View view1 = LayoutInflater.from(context).inflate(R.layout.dialog_kjzs_select_bj_time, null);
                initBJDialog(view1);
                bjDialog = Utils.getBottomDialog(context, view1);
            }
            bjDialog.show();
        } else if (view.getId() == R.id.quantianImageView || view.getId() == R.id.quantianLayout) {
            quantianImageView.setImageResource(R.drawable.ipc_album_btn_checked);
            baitianImageView.setImageResource(R.drawable.ipc_album_btn_uncheck);
            yejianImageView.setImageResource(R.drawable.ipc_album_btn_uncheck);
            ownTimeImageView.setImageResource(R.drawable.ipc_album_btn_uncheck);
            timeFlag = 0;
        } else if (view.getId() == R.id.baitianImageView || view.getId() == R.id.baitianLayout) {
            quantianImageView.setImageResource(R.drawable.ipc_album_btn_uncheck);
            baitianImageView.setImageResource(R.drawable.ipc_album_btn_checked);
            yejianImageView.setImageResource(R.drawable.ipc_album_btn_uncheck);
            ownTimeImageView.setImageResource(R.drawable.ipc_album_btn_uncheck);
            timeFlag = 1;
        } else if (view.getId() == R.id.yejianLayout || view.getId() == R.id.yejianImageView) {
            quantianImageView.setImageResource(R.drawable.ipc_album_btn_uncheck);
            baitianImageView.setImageResource(R.drawable.ipc_album_btn_uncheck);
            yejianImageView.setImageResource(R.drawable.ipc_album_btn_checked);
            ownTimeImageView.setImageResource(R.drawable.ipc_album_btn_uncheck);
            timeFlag = 2;
        }  else if (view.getId() == R.id.ownTimeLayout || view.getId() == R.id.ownTimeImageView) {
            quantianImageView.setImageResource(R.drawable.ipc_album_btn_uncheck);
            baitianImageView.setImageResource(R.drawable.ipc_album_btn_uncheck);
            yejianImageView.setImageResource(R.drawable.ipc_album_btn_uncheck);
            ownTimeImageView.setImageResource(R.drawable.ipc_album_btn_checked);
            timeFlag = 3;
        } else if (view.getId() == R.id.setTimeText) {
            intent.setClass(this, IPCameraSetCameraKjzsAddActivity.class);
            // Opens the range picker; onActivityResult accepts a result only for this request code
            // 598.
            startActivityForResult(intent, 598);
        } else if (view.getId() == R.id.cancleBtn) {
            if(shijianduanDialog != null && shijianduanDialog.isShowing()){
                shijianduanDialog.dismiss();
            }
        } else if (view.getId() == R.id.sureBtn) {
            if(shijianduanDialog != null && shijianduanDialog.isShowing()){
                shijianduanDialog.dismiss();
            }

            // The label is set first because onPositiveEventPlan uses its text as planName, and
            // initTimeMap must fill timeLst before onPositiveEventPlan reads it.
            if(timeFlag == 0){
                timeTextView.setText(R.string.all_day_care);
            } else if (timeFlag == 1){
                timeTextView.setText(R.string.saytime_care);
            } else if (timeFlag == 2){
                timeTextView.setText(R.string.night_care);
            } else if (timeFlag == 3){
                timeTextView.setText(R.string.customTime);
            }

            initTimeMap();

            onPositiveEventPlan();
        } else if (view.getId() == R.id.gaoLayout || view.getId() == R.id.gaoImageView) {
            // Tapping the option that is already chosen changes nothing.
            if(lmdFlag != 0){
                lmdFlag = 0;
                updateLMDCheckBox();
            }
        } else  if (view.getId() == R.id.zhongLayout || view.getId() == R.id.zhongImageView) {
            if(lmdFlag != 1){
                lmdFlag = 1;
                updateLMDCheckBox();
            }
        }else if (view.getId() == R.id.diLayout || view.getId() == R.id.diImageView) {
            if(lmdFlag != 2){
                lmdFlag = 2;
                updateLMDCheckBox();
            }
        }else if (view.getId() == R.id.gaoPLayout || view.getId() == R.id.gaoPImageView) {
            if(bjplFlag != 0){
                bjplFlag = 0;
                updateBJCheckBox();
            }
        } else  if (view.getId() == R.id.zhongPLayout || view.getId() == R.id.zhongPImageView) {
            if(bjplFlag != 1){
                bjplFlag = 1;
                updateBJCheckBox();
            }
        }else if (view.getId() == R.id.diPLayout || view.getId() == R.id.diPImageView) {
            if(bjplFlag != 2){
                bjplFlag = 2;
                updateBJCheckBox();
            }
        }
    }

    /**
     * Turns timeFlag into sections in timeLst, one per day index 0–6 (two per day at night), with
     * begin and end in seconds since midnight. The all-day sections are built but not sent: for
     * timeFlag 0, onPositiveEventPlan passes an empty list together with the all-day flag.
     */
    private void initTimeMap() {
        // Cleared first so that sections from the previous choice, or from the server plan, are
        // not sent again, except that custom keeps them until a range is picked.
        if(timeLst != null && timeLst.size() != 0 && (timeFlag != 3 || customRangePicked)){
            timeLst.clear();
        }
        if (timeFlag == 0){//全天：
            // Seven sections from 0 to 86399 (23*3600 + 59*60 + 59), the last second of each day.
            for(int i = 0;i < 7;i++ ){
                TimeSectionForPlan sectionForPlan = new TimeSectionForPlan();
                sectionForPlan.setDayOfWeek(i);
                //开始时间转换为秒数
                sectionForPlan.setBegin(0);
                //结束时间转换为秒数
                sectionForPlan.setEnd(23 * 60 * 60 + 59 * 60 + 59);
                timeLst.add(sectionForPlan);
            }
        } else if (timeFlag == 1){//白天：8:00-20:00
            // Seven sections from 28800 (8*3600) to 72000 (20*3600).
            for(int i = 0;i < 7;i++ ){
                TimeSectionForPlan sectionForPlan = new TimeSectionForPlan();
                sectionForPlan.setDayOfWeek(i);
                //开始时间转换为秒数
                sectionForPlan.setBegin(8 * 60 * 60);
                //结束时间转换为秒数
                sectionForPlan.setEnd(20 * 60 * 60);
                timeLst.add(sectionForPlan);
            }
        } else if (timeFlag == 2){//夜间：
            // Night spans midnight, so each day gets two sections: 72000 to 86399 here and 0 to
            // 28800 in the next loop, 14 in total, with all the evening ones first.
            for(int i = 0;i < 7;i++ ){
                TimeSectionForPlan sectionForPlan = new TimeSectionForPlan();
                sectionForPlan.setDayOfWeek(i);
                //开始时间转换为秒数
                sectionForPlan.setBegin(20 * 60 * 60);
                //结束时间转换为秒数
                sectionForPlan.setEnd(23 * 60 * 60 + 59 * 60 + 59);
                timeLst.add(sectionForPlan);
            }

            for(int i = 0;i < 7;i++ ){
                TimeSectionForPlan sectionForPlan = new TimeSectionForPlan();
                sectionForPlan.setDayOfWeek(i);
                //开始时间转换为秒数
                sectionForPlan.setBegin(0);
                //结束时间转换为秒数
                sectionForPlan.setEnd(8 * 60 * 60);
                timeLst.add(sectionForPlan);
            }
        } else if (timeFlag == 3 && (customRangePicked || timeLst.isEmpty())){//自定义
            // Only hours and minutes are used, so seconds are always 0; 9:30 gives 34200. An end
            // earlier than the start is passed unchanged. If no range has come back from the
            // picker since this screen opened, the sections already held are kept; only when
            // there are none are all four values 0 and every section 0–0.
            for(int i = 0;i < 7;i++ ){
                TimeSectionForPlan sectionForPlan = new TimeSectionForPlan();
                sectionForPlan.setDayOfWeek(i);
                //开始时间转换为秒数
                sectionForPlan.setBegin(ZDYStartSelectPosH * 60 * 60 +  ZDYStartSelectPosM * 60);
                //结束时间转换为秒数
                sectionForPlan.setEnd(ZDYEndSelectPosH * 60 * 60 + ZDYEndSelectPosM * 60);
                timeLst.add(sectionForPlan);
            }
        }
    }

    @Override
    @SuppressLint("LongLogTag")
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 598 && resultCode == 895) {
            if (null != data) {
                ZDYStartSelectPosH = data.getIntExtra("startSelectPosH", 0);
                ZDYStartSelectPosM = data.getIntExtra("startSelectPosM", 0);
                ZDYEndSelectPosH = data.getIntExtra("endSelectPosH", 0);
                ZDYEndSelectPosM = data.getIntExtra("endSelectPosM", 0);
                customRangePicked = true;
                if(ZDYStartSelectPosH < 0){
                    ZDYStartSelectPosH = 0;
                }
                if(ZDYStartSelectPosM < 0){
                    ZDYStartSelectPosM = 0;
                }
                if(ZDYEndSelectPosH < 0){
                    ZDYEndSelectPosH = 0;
                }
                if(ZDYEndSelectPosM < 0){
                    ZDYEndSelectPosM = 0;
                }
                Log.e("IPCameraSetCameraKjzsActivity","startSelectPosH " + ZDYStartSelectPosH + " startSelectPosM " + ZDYStartSelectPosM + " endSelectPosH " + ZDYEndSelectPosH + " endSelectPosM " + ZDYEndSelectPosM);
                // ownTimeLayout is already bound here, because setTimeText, which launched the
                // picker, lives in the time dialog whose setup binds it.
                ownTimeLayout.setVisibility(View.VISIBLE);
                ownTimeTextView.setText(Utils.getHourAndM(ZDYStartSelectPosH) + ":" + Utils.getHourAndM(ZDYStartSelectPosM) +
                        " -- " + Utils.getHourAndM(ZDYEndSelectPosH) + ":" + Utils.getHourAndM(ZDYEndSelectPosM));
            }
        }
    }

    /**
     * Gives exactly one of the three images the checked drawable for lmdFlag 0–2; any other value
     * leaves all three as they were. The images must have been bound by initLMDDialog first.
     */
    private void updateLMDCheckBox(){
        if(lmdFlag == 0){
            gaoImageView.setImageResource(R.drawable.ipc_album_btn_checked);
            zhongImageView.setImageResource(R.drawable.ipc_album_btn_uncheck);
            diImageView.setImageResource(R.drawable.ipc_album_btn_uncheck);
        }else  if(lmdFlag == 1){
            gaoImageView.setImageResource(R.drawable.ipc_album_btn_uncheck);
            zhongImageView.setImageResource(R.drawable.ipc_album_btn_checked);
            diImageView.setImageResource(R.drawable.ipc_album_btn_uncheck);
        }else if(lmdFlag == 2){
            gaoImageView.setImageResource(R.drawable.ipc_album_btn_uncheck);
            zhongImageView.setImageResource(R.drawable.ipc_album_btn_uncheck);
            diImageView.setImageResource(R.drawable.ipc_album_btn_checked);
        }
    }

    /**
     * Same pattern as updateLMDCheckBox, for bjplFlag and the frequency dialog's images bound in
     * initBJDialog.
     */
    private void updateBJCheckBox(){
        if(bjplFlag == 0){
            gaoPImageView.setImageResource(R.drawable.ipc_album_btn_checked);
            zhongPImageView.setImageResource(R.drawable.ipc_album_btn_uncheck);
            diPImageView.setImageResource(R.drawable.ipc_album_btn_uncheck);
        }else  if(bjplFlag == 1){
            gaoPImageView.setImageResource(R.drawable.ipc_album_btn_uncheck);
            zhongPImageView.setImageResource(R.drawable.ipc_album_btn_checked);
            diPImageView.setImageResource(R.drawable.ipc_album_btn_uncheck);
        }else if(bjplFlag == 2){
            gaoPImageView.setImageResource(R.drawable.ipc_album_btn_uncheck);
            zhongPImageView.setImageResource(R.drawable.ipc_album_btn_uncheck);
            diPImageView.setImageResource(R.drawable.ipc_album_btn_checked);
        }
    }

    /**
     * Sets notice type "1", the same type onCreate reads for the toggle. Replies are only logged,
     * so after a failed call the toggle still shows the new state.
     */
    private void setMessageNotice(boolean state) {
        LinkVisualAPI.getInstance().messageNoticeSet(iotId, "1", state, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest request, Exception e) {
                Log.e("getEventPlan","messageNoticeSet   onFailure    e:"+e.toString());
            }

            @Override
            public void onResponse(IoTRequest request, IoTResponse response) {
                Log.d("getEventPlan","messageNoticeSet     code:"+response.getCode()+"      data:["+response.getData()+"]      id:"+response.getId());
            }
        });
    }

    /**
     * Sends AlarmSwitch 1 or 0 through SettingsCtrl.updateSettings. With a null or empty iotId it
     * returns before logging or sending, and the stored value that initView reads is not written
     * here.
     */
    private void setAlarmSwitch(int state) {
        if (TextUtils.isEmpty(iotId)){
            return;
        }
        Log.e("IPCameraSetCameraKjzsActivity","alarmSwitch::::" + state);
        Map<String, Object> params = new HashMap<>();
        params.put("AlarmSwitch", state);
        SettingsCtrl.getInstance().updateSettings(iotId, params);
    }

    @SuppressLint("LongLogTag")
    private void onPositiveEventPlan() {
        List<TimeSection> timeSectionList = new ArrayList<>();
        if(timeFlag != 0){
            for(int i = 0; i < timeLst.size();i++) {
                TimeSection timeSection1 = new TimeSection();
                timeSection1.setDayOfWeek(timeLst.get(i).getDayOfWeek());
                timeSection1.setBegin(timeLst.get(i).getBegin());
                timeSection1.setEnd(timeLst.get(i).getEnd());
                timeSectionList.add(timeSection1);
            }
        }
        // The label text set just before this call becomes the plan name, which getEventPlan later
        // posts back as the label.
        planName = timeTextView.getText().toString();
        if (loadingDialog != null) {
            loadingDialog.show();
        }

        if (hasPlan) {
            IPCManager.getInstance().updateEventRecordPlan(
                    planId,
                    planName,
                    eventTypeList,
                    DEFAULT_PRE_RECORD_DURATION,
                    DEFAULT_RECORD_DURATION,
                    timeFlag == 0,
                    timeSectionList,
                    new IoTCallback() {
                        @Override
                        public void onFailure(IoTRequest request, Exception e) {
                            uiHandler.sendEmptyMessage(1);
                            Log.e(TAG, "updateTimeTemplate   onFailure    e:" + e.toString());
                            Toast.makeText(
                                    IPCameraSetCameraKjzsActivity.this,
                                    getResources().getString(R.string.ipc_plan_set_err_info) + e.toString(),
                                    Toast.LENGTH_LONG
                            ).show();
                        }

                        @Override
                        public void onResponse(IoTRequest request, IoTResponse response) {
                            uiHandler.sendEmptyMessage(1);
                            Log.e(TAG, "updateTimeTemplate   code:" + response.getCode() + "      data:" + response.getData() + "      id:" + response.getId());
                            // Only 200 with data counts as success; 200 without data and any other
                            // code each get their own message.
                            if (response.getCode() == 200) {
                                if (response.getData() != null) {
                                    Toast.makeText(
                                            IPCameraSetCameraKjzsActivity.this,
                                            getResources().getString(R.string.ipc_plan_set_success),
                                            Toast.LENGTH_LONG
                                    ).show();
                                } else {
                                    Toast.makeText(
                                            IPCameraSetCameraKjzsActivity.this,
                                            getResources().getString(R.string.ipc_plan_set_fail_data_null),
                                            Toast.LENGTH_LONG
                                    ).show();
                                }
                            } else {
                                Toast.makeText(
                                        IPCameraSetCameraKjzsActivity.this,
                                        getResources().getString(R.string.ipc_plan_set_fail_code) + response.getCode(),
                                        Toast.LENGTH_LONG
                                ).show();
                            }
                        }
                    }
            );
        } else {
            // An empty name falls back to "T" followed by the current epoch milliseconds, so the
            // create request always carries a non-empty name.
            String tempName = null == planName ? "" : planName;
            if (TextUtils.isEmpty(tempName)) {
                tempName = "T" + System.currentTimeMillis();
            }
            IPCManager.getInstance().setEventRecordPlan(tempName, eventTypeList, DEFAULT_PRE_RECORD_DURATION, DEFAULT_RECORD_DURATION,
                    timeFlag == 0, timeSectionList, new IoTCallback() {

                        @SuppressLint("LongLogTag")
                        @Override
                        public void onFailure(IoTRequest request, Exception e) {
                            uiHandler.sendEmptyMessage(1);
                            Log.e(TAG, "setRecordPlan   onFailure    e:" + e.toString());
                            Toast.makeText(
                                    IPCameraSetCameraKjzsActivity.this,
                                    getResources().getString(R.string.ipc_plan_set_err_info) + e.toString(),
                                    Toast.LENGTH_LONG
                            ).show();
                        }

                        @SuppressLint("LongLogTag")
                        @Override
                        public void onResponse(IoTRequest request, IoTResponse response) {
                            // Code 1 is posted as soon as creation replies, so the loading dialog
                            // is gone before the bind request below finishes; that request shows
                            // its own messages.
                            uiHandler.sendEmptyMessage(1);
                            Log.e(TAG, "setRecordPlan     code:" + response.getCode() + "      data:" + response.getData() + "      id:" + response.getId());
                            if (response.getCode() == 200) {
                                if (response.getData() != null && !"".equals(response.getData().toString().trim())) {
                                    JSONObject object = JSON.parseObject(response.getData().toString());
                                    // Without a planId in the data nothing is bound and no message
                                    // is shown. planId is stored, but hasPlan is left as it was,
                                    // so another confirm on this screen takes this create branch
                                    // again.
                                    if (object != null && object.containsKey("planId")) {
                                        planId = object.getString("planId");
                                        IPCManager.getInstance().getDevice(iotId).addEventRecordPlan2Dev(planId, 0, new IoTCallback() {
                                            @Override
                                            public void onFailure(IoTRequest request, Exception e) {
                                                Log.e(TAG, "addRecordPlan2Dev   onFailure    e:" + e.toString());
                                                Toast.makeText(
                                                        IPCameraSetCameraKjzsActivity.this,
                                                        getResources().getString(R.string.ipc_plan_set_err_info) + e.toString(),
                                                        Toast.LENGTH_LONG
                                                ).show();
                                            }

                                            @SuppressLint("LongLogTag")
                                            @Override
                                            public void onResponse(IoTRequest request, IoTResponse response) {
                                                Log.e(TAG, "addRecordPlan2Dev     code:" + response.getCode() + "      data:" + response.getData() + "      id:" + response.getId());
                                                if (response.getCode() == 200) {
                                                    Toast.makeText(
                                                            IPCameraSetCameraKjzsActivity.this,
                                                            getResources().getString(R.string.ipc_plan_set_success),
                                                            Toast.LENGTH_LONG
                                                    ).show();
                                                } else {
                                                    Toast.makeText(
                                                            IPCameraSetCameraKjzsActivity.this,
                                                            getResources().getString(R.string.ipc_plan_set_fail_code) + response.getCode(),
                                                            Toast.LENGTH_LONG
                                                    ).show();
                                                }
                                            }
                                        });
                                    }
                                }
                            } else {
                                Toast.makeText(
                                        IPCameraSetCameraKjzsActivity.this,
                                        getResources().getString(R.string.ipc_plan_set_fail_code) + response.getCode(),
                                        Toast.LENGTH_LONG
                                ).show();
                            }
                        }
                    });
        }
    }

    @SuppressLint("LongLogTag")
    private void onPassiveEventPlan() {
        if (loadingDialog != null) {
            loadingDialog.show();
        }
        IPCManager.getInstance().getDevice(iotId).deleteEventRecordPlan2Dev(
                0,
                new IoTCallback() {
                    @Override
                    public void onFailure(IoTRequest request, Exception e) {
                        uiHandler.sendEmptyMessage(1);
                        Log.e("IPCameraSetCameraKjzsActivity", "deleteRecordPlan2Dev :" + e.toString());
                        Toast.makeText(
                                IPCameraSetCameraKjzsActivity.this,
                                getString(R.string.ipc_plan_unbind_err_info) + e.toString(),
                                Toast.LENGTH_LONG
                        ).show();
                    }

                    @Override
                    public void onResponse(IoTRequest request, IoTResponse response) {
                        uiHandler.sendEmptyMessage(1);
                        Log.e("IPCameraSetCameraKjzsActivity", "deleteRecordPlan2Dev  code:" +
                                response.getCode() + "      data:" + response.getData() + "      id:" +
                                response.getId()
                        );
                        if (response.getCode() == 200) {
                            Toast.makeText(
                                    IPCameraSetCameraKjzsActivity.this,
                                    getString(R.string.ipc_plan_unbind_success),
                                    Toast.LENGTH_LONG
                            ).show();
                        } else {
                            // On failure the message is a format string filled with the reply's
                            // code and data.
                            Toast.makeText(
                                    IPCameraSetCameraKjzsActivity.this,
                                    String.format(getString(R.string.ipc_reg_plan_unbind_fail), response.getCode(), response.getData()),
                                    Toast.LENGTH_LONG
                            ).show();
                        }
                    }
                }
        );
    }
}
