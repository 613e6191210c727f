/*
 * Shows the camera settings screen for one device, whose iotId arrives as an Intent extra.
 * onCreate reads cached values from SharedPreferenceManager and SharedDataUtil to set the toggles,
 * and attaches their change listeners only after that, so restoring state sends nothing to the
 * device. Each listener goes through a static apply method to a private change or set method. That
 * method builds a one-entry property map and passes it to SettingsCtrl.updateSettings, except flow
 * protection, which is kept only in local shared data. Row clicks open the rotation and hwys
 * screens, a reboot confirmation, or a reused bottom dialog that starts PTZ calibration.
 */
package com.aliyun.iot.ipcview.activity.setting;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.linksdk.tmp.device.panel.listener.IPanelCallback;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.iot.ilop.R;
import com.aliyun.iot.ilop.eyrizon.BaseActivity;
import com.aliyun.iot.ilop.eyrizon.utils.EqSettingHelp;
import com.aliyun.iot.ilop.eyrizon.utils.SharedDataUtil;
import com.aliyun.iot.ilop.eyrizon.utils.Utils;
import com.aliyun.iot.ipcview.manager.SettingsCtrl;
import com.aliyun.iot.ipcview.manager.SharedPreferenceManager;
import com.aliyun.iot.ipcview.widget.CustomDialog;
import com.aliyun.iotx.linkvisual.IPCManager;
import com.jaeger.library.StatusBarUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Acts as the click listener for the back icon, the xz, hwys and ytjz rows, the restart button and
 * the two buttons inside the calibration dialog, all dispatched by view id in onClick.
 */
public class IPCameraSetCameraActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "IPCameraSetCameraActivity";
    private Context   context;
    private TextView  titleTextView;
    private ImageView leftImgView;
    private ImageView rightImgView;
    private LinearLayout xzLayout;
    private LinearLayout hwysLayout;
    private LinearLayout ytjzLayout;
    private Button    restartBtn;
    private ToggleButton ztdToggleBtn;
    private ToggleButton llbhToggleBtn;
    private ToggleButton wdrToggleBtn;
    private ToggleButton wgqcToggleBtn;
    /**
     * Device id taken from the Intent extra; it is the target of every property update, the PTZ
     * call and the reboot request, and it is part of the flow-protection storage key.
     */
    private String       iotId = "";
    /**
     * Filled in initView from SharedPreferenceManager.getproductKey() and compared with one fixed
     * key to decide whether the ztd toggle means the alarm or the status light.
     */
    private String       pk    = "";
    private ToggleButton sjsyToggleBtn;
    private ToggleButton ztdsToggleBtn;
    /**
     * Created on the first ytjz click and reused afterwards, so initYunTaiView wires its buttons
     * only once.
     */
    private Dialog       yuntaiDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setTranslucentForImageView(this, 0, null);
        setContentView(R.layout.activity_ipcamera_set_camera);
        this.context = this;
        
        Intent paramIntent = getIntent();
        // getStringExtra returns null when the extra is absent, which replaces the empty default.
        iotId = paramIntent.getStringExtra("iotId"); // 设备Id
        // initView must run first: it looks up the toggle buttons that the get methods below set,
        // and it reads pk.
        initView();
        getStatusLightSwitch();
        getWdrSupport();
        getFlowProtection();
        getLowLightFullColor();
        // Listeners are attached last because setChecked fires any attached
        // OnCheckedChangeListener, and the restored values above must not be pushed back to the
        // device.
        initToggleListener();
    }

    @Override
    public void onResume() {
        super.onResume();
        ALog.w(TAG, "onResume");
        // Asks SettingsCtrl to reload the device properties each time the screen returns to the
        // foreground, including after the rotation and hwys screens close.
        SettingsCtrl.getInstance().getProperties(iotId);
    }

    @SuppressLint("LongLogTag")
    private void PTZCalibrate() {
        // Success is shown only when the callback reports success, the payload is non-null and its
        // JSON has code 200; every other outcome, including a null parse result, shows the failure
        // toast.
        IPCManager.getInstance().getDevice(iotId).ptzCalibrate(0, new IPanelCallback() {
            @Override
            public void onComplete(boolean success, Object o) {
                Log.e(TAG, "PTZActionControl:" + success + "       o:" + (o != null ? String.valueOf
                        (o) : "null"));
                if (success && o != null) {
                    JSONObject obj = JSON.parseObject(String.valueOf(o));
                    if (obj != null && obj.containsKey("code") && obj.getIntValue("code") == 200) {
                        Toast.makeText(getActivityContext(IPCameraSetCameraActivity.this), R
                                .string.ipc_setting_hint_calibration_success, Toast.LENGTH_LONG)
                                .show();
                    } else {
                        Toast.makeText(getActivityContext(IPCameraSetCameraActivity.this), R
                                .string.ipc_setting_calibration_fail, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getActivityContext(IPCameraSetCameraActivity.this), R.string
                            .ipc_setting_calibration_fail, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * 获取灯的状态
     */
    private void getStatusLightSwitch() {
        // This cached status-light value seeds the ztd toggle even when pk makes that toggle
        // control the device alarm.
        boolean temp = SharedPreferenceManager.getInstance().getStatusLightSwitch();

        if (temp) {
            ztdToggleBtn.setChecked(true);
        } else {
            ztdToggleBtn.setChecked(false);
        }
    }

    private void getWdrSupport() {
        // A stored mode of 0 means off; any other value, not only 1, checks the toggle.
        if (SharedPreferenceManager.getInstance().getWdrSupportMode() == 0) {
            wdrToggleBtn.setChecked(false);
        } else {
            wdrToggleBtn.setChecked(true);
        }
    }


    @SuppressLint("LongLogTag")
    private void getFlowProtection() {
        // Flow protection lives only in local shared data, under a key made by concatenating the
        // stored userId, the iotId and a key string resource. For example, userId u1 and iotId d9
        // give u1d9 followed by that string. A missing entry reads as false.
        boolean temp = SharedDataUtil.getSharedBooleanData(context, SharedDataUtil
                .getSharedStringData(context, "userId") + iotId + context.getString(R.string
                .EQ_CMD_FlowProtection_key), false);
        Log.e(TAG, "EQ_CMD_FlowProtection_key " + SharedDataUtil.getSharedStringData(context,
                "userId") + iotId + context.getString(R.string.EQ_CMD_FlowProtection_key) + " " +
                temp);

        if (temp) {
            llbhToggleBtn.setChecked(true);
        } else {
            llbhToggleBtn.setChecked(false);
        }
    }

    private void getLowLightFullColor() {
        // The cached boolean is mirrored directly onto the wgqc toggle.
        if (SharedPreferenceManager.getInstance().getLowLightFullColor()) {
            wgqcToggleBtn.setChecked(true);
        } else {
            wgqcToggleBtn.setChecked(false);
        }
    }

    private void initToggleListener() {
        ztdToggleBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Uses the same comparison as initView, so the action matches the label shown:
                // with the matching key the toggle sets DeviceAlarm, otherwise StatusLightSwitch.
                if (getProductKey(IPCameraSetCameraActivity.this).equals("a1KQE5DkM0Y")) {
                    applyDeviceAlarm(IPCameraSetCameraActivity.this, isChecked);
                } else {
                    applyStatusLightSwitch(IPCameraSetCameraActivity.this, isChecked);
                }

            }
        });

        llbhToggleBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only stores the choice locally through changeFlowProtection; no device property
                // is sent.
                applyFlowProtection(IPCameraSetCameraActivity.this, isChecked);
            }
        });

        wdrToggleBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Maps the checked state to 1 or 0, the only values changeWdrSupport accepts.
                if (isChecked) {
                    applyWdrSupport(IPCameraSetCameraActivity.this, 1);
                } else {
                    applyWdrSupport(IPCameraSetCameraActivity.this, 0);
                }
            }
        });

        wgqcToggleBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                applyLowLightFullColor(IPCameraSetCameraActivity.this, isChecked);
            }
        });
    }

    @SuppressLint("LongLogTag")
    private void initView() {
        // Read before the label below, which depends on it.
        pk = SharedPreferenceManager.getInstance().getproductKey();
        Log.e(TAG, "" + pk);
        TextView view = (TextView) findViewById(R.id.ligth_tv);
        // The first row's label names the alarm function for the one matching key and the status
        // light for every other key.
        if (pk.equals("a1KQE5DkM0Y")) {
            view.setText(getResources().getString(R.string.alarm_function));

        } else {
            view.setText(getResources().getString(R.string.statusLight));
        }
        titleTextView = (TextView) findViewById(R.id.titleText);
        leftImgView = (ImageView) findViewById(R.id.leftImgview);
        rightImgView = (ImageView) findViewById(R.id.rightImgview);
        leftImgView.setOnClickListener(this);
        titleTextView.setText(R.string.camera_settings);
        ztdToggleBtn = (ToggleButton) findViewById(R.id.ztdToggleBtn);
        llbhToggleBtn = (ToggleButton) findViewById(R.id.llbhToggleBtn);
        wdrToggleBtn = (ToggleButton) findViewById(R.id.wdrToggleBtn);
        wgqcToggleBtn = (ToggleButton) findViewById(R.id.wgqcToggleBtn);
        hwysLayout = (LinearLayout) findViewById(R.id.hwysLayout);
        hwysLayout.setOnClickListener(this);
        ytjzLayout = (LinearLayout) findViewById(R.id.ytjzLayout);
        ytjzLayout.setOnClickListener(this);
        restartBtn = (Button) findViewById(R.id.restartBtn);
        restartBtn.setOnClickListener(this);
        sjsyToggleBtn = (ToggleButton) findViewById(R.id.sjsyToggleBtn);
        ztdsToggleBtn = (ToggleButton) findViewById(R.id.ztdsToggleBtn);
        xzLayout = (LinearLayout) findViewById(R.id.xzLayout);
        xzLayout.setOnClickListener(this);
        // Time display and image correction are cached as ints; only 1 checks each toggle, so 0 or
        // any other value leaves it off.
        int timeMode = SharedPreferenceManager.getInstance().getTimeDisplayMode();
        int correctMode = SharedPreferenceManager.getInstance().getImageCorrectMode();
        if (timeMode == 1) {
            sjsyToggleBtn.setChecked(true);
        } else {
            sjsyToggleBtn.setChecked(false);
        }
        if (correctMode == 1) {
            ztdsToggleBtn.setChecked(true);
        } else {
            ztdsToggleBtn.setChecked(false);
        }

        // These two listeners are attached after the setChecked calls above for the same reason as
        // in onCreate: restoring state must not send updates.
        sjsyToggleBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                applyTimeDisplay(IPCameraSetCameraActivity.this, isChecked);
            }
        });

        ztdsToggleBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                applyImageCorrect(IPCameraSetCameraActivity.this, isChecked);
            }
        });
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            // 返回键
            case R.id.leftImgview:
                finish();
                overridePendingTransition(0, 0);
                break;
            // 画面旋转
            case R.id.xzLayout:
                // Both sub-screens receive the same iotId extra this screen was started with.
                intent.setClass(context, IPCameraSetCameraHmszXzActivity.class);
                intent.putExtra("iotId", iotId);
                startActivity(intent);
                break;
            case R.id.hwysLayout:
                intent.setClass(context, IPCameraSetCameraHwysActivity.class);
                intent.putExtra("iotId", iotId);
                startActivity(intent);
                break;
            case R.id.restartBtn:
                showConfirmReboot();
                break;
            case R.id.ytjzLayout:
                // The dialog view is inflated once; later clicks only show the existing dialog.
                if (yuntaiDialog == null) {
                    View view = LayoutInflater.from(context).inflate(R.layout.dialog_ai, null);
                    initYunTaiView(view);
                    yuntaiDialog = Utils.getBottomDialog(context, view);
                }
                yuntaiDialog.show();
                break;
            // cancleBtn and sureBtn belong to the dialog view; initYunTaiView registered this
            // activity as their listener.
            case R.id.cancleBtn:
                if (yuntaiDialog != null && yuntaiDialog.isShowing()) {
                    yuntaiDialog.dismiss();
                }
                break;
            case R.id.sureBtn:
                // Calibration starts only if the dialog was actually showing, and the dialog is
                // dismissed first.
                if (yuntaiDialog != null && yuntaiDialog.isShowing()) {
                    yuntaiDialog.dismiss();
                    PTZCalibrate();
                }
                break;

        }
    }

    public void showConfirmReboot() {
        // The builder sets the message, the cancel text and a reboot action; the reboot request is
        // sent only from the right button's event.
        new CustomDialog.Builder(context)
                .setMsg(R.string.ipc_setting_dialog_reboot_info)
                .setRightStr(R.string.ipc_setting_reboot)
                .setLeftStr(R.string.ipc_cancel)
                .setRightEvent(new CustomDialog.ButtonEvent() {
                    @Override
                    public void onClick() {

                        EqSettingHelp.requestReboot(iotId, new IPanelCallback() {
                            @Override
                            public void onComplete(boolean b, Object o) {
                                // A reboot counts as successful only when the callback succeeded
                                // and the non-empty payload parses to JSON with code 200. The
                                // return skips the failure toast below, which covers every other
                                // case.
                                if (b && o != null && !"".equals(String.valueOf(o))) {
                                    JSONObject object = JSON.parseObject(String.valueOf(o));
                                    if (object.containsKey("code")
                                            && 200 == object.getInteger("code")) {
                                        Toast.makeText(getActivityContext
                                                (IPCameraSetCameraActivity.this),
                                                getString(R.string
                                                .ipc_setting_hint_reboot_success),
                                                Toast.LENGTH_LONG).show();
                                        return;
                                    }
                                }
                                Toast.makeText(getActivityContext(IPCameraSetCameraActivity.this),
                                        getString(R.string.ipc_setting_reboot_fail),
                                        Toast.LENGTH_LONG)
                                        .show();
                            }
                        });
                    }
                })
                .build();
    }

    private void changeStatusLightSwitch(boolean flag) {
        // 设置指示灯亮灭
        Map<String, Object> mapSettings = new HashMap<String, Object>();
        int value;
        if (flag) {
            value = 1;
        } else {
            value = 0;
        }
        // The device property takes 1 for on and 0 for off.
        mapSettings.put("StatusLightSwitch", value);

        // Unlike the other setters here, this one passes a callback and reacts to the device's
        // reply.
        SettingsCtrl.getInstance().updateSettings
                (iotId, mapSettings, new SettingsCtrl
                        .AbstractUpdateSettingCallback() {
                    @Override
                    public void onSuccess(String identifier, Object objValue) {
                        JSONObject jsonObject = JSON.parseObject(String.valueOf(objValue));
                        // A reply without a code key shows nothing.
                        if (jsonObject.containsKey("code")) {
                            if (jsonObject.getInteger("code") == 200) {
                                Toast.makeText(getActivityContext(IPCameraSetCameraActivity.this),
                                        getString(R.string.ipc_plan_set_success),
                                        Toast.LENGTH_LONG)
                                        .show();
                                // On code 200 the properties are reloaded from the device, so the
                                // cached values read elsewhere follow the change.
                                SettingsCtrl.getInstance().getProperties
                                        (getIotId
                                        (IPCameraSetCameraActivity.this));
                            } else {
                                // For any other code the device's localizedMsg text is shown and
                                // the ztd toggle is set from flag.
                                String err = jsonObject.getString("localizedMsg");
                                Toast.makeText(getActivityContext(IPCameraSetCameraActivity.this),
                                        err, Toast.LENGTH_LONG)
                                        .show();
                                if (flag) {
                                    getZtdToggleBtn(IPCameraSetCameraActivity.this).setChecked(true);
                                } else {
                                    getZtdToggleBtn(IPCameraSetCameraActivity.this).setChecked(false);
                                }
                            }
                        }
                    }

                    @Override
                    public void onFail(String s) {

                    }
                });
    }

    @SuppressLint("LongLogTag")
    private void changeFlowProtection(boolean flag) {
        // Writes under the same composite key that getFlowProtection reads, so both places must
        // build it identically.
        SharedDataUtil.setSharedBooleanData(context, SharedDataUtil
                        .getSharedStringData(context, "userId") + iotId +
                        context.getString(R.string.EQ_CMD_FlowProtection_key), flag);
        Log.e(TAG, "EQ_CMD_FlowProtection_key set " + SharedDataUtil.getSharedStringData(context,
                "userId") + iotId + context.getString(R.string.EQ_CMD_FlowProtection_key) + " " +
                flag);
    }

    private void changeLowLightFullColor(boolean flag) {

        Map<String, Object> mapSettings = new HashMap<String, Object>();
        // LowLightFullColor is sent as the boolean itself, not as 1 or 0 like the other properties
        // here.
        mapSettings.put("LowLightFullColor", flag);
        SettingsCtrl.getInstance().updateSettings(iotId, mapSettings);
    }

    private void changeWdrSupport(int wdrValue) {
        // Values outside 0..1 are dropped without any request.
        if (wdrValue < 0 || wdrValue > 1) {
            return;
        }
        Map<String, Object> mapSettings = new HashMap<String, Object>();
        mapSettings.put("WdrSupport", wdrValue);
        SettingsCtrl.getInstance().updateSettings(iotId, mapSettings);
    }

    /**
     * Fills the dialog_ai layout with the PTZ calibration title and question, and routes both of
     * its buttons to this activity's onClick.
     */
    private void initYunTaiView(View view) {
        TextView cancleBtn = (TextView) view.findViewById(R.id.cancleBtn);
        TextView sureBtn = (TextView) view.findViewById(R.id.sureBtn);
        TextView title = (TextView) view.findViewById(R.id.title);
        TextView message = (TextView) view.findViewById(R.id.message);
        cancleBtn.setOnClickListener(this);
        sureBtn.setOnClickListener(this);
        title.setText(R.string.PTZ_calibration);
        message.setText(R.string.whether_calibrate_PTZ);
    }

    @SuppressLint("LongLogTag")
    private void setDeviceAlarm(  boolean flag){
        // TextUtils.isEmpty covers both null and empty, so no alarm update is sent without a
        // device id.
        if (TextUtils.isEmpty(iotId)) {
            return;
        }
        Log.e(TAG,""+flag+"   ");
        Map<String, Object> mapSettings = new HashMap<String, Object>();
        int value;
        if (flag) {
            value = 1;
        } else {
            value = 0;
        }
        // DeviceAlarm, like the status light, uses 1 for on and 0 for off.
        mapSettings.put("DeviceAlarm", value);
        SettingsCtrl.getInstance().updateSettings(iotId, mapSettings);
    }

    private void setJtjz(boolean flag){
        Map<String, Object> mapSettings = new HashMap<String, Object>();
        int value;
        if (flag) {
            value = 1;
        } else {
            value = 0;
        }
        // ImageCorrect gets 1 when the ztds toggle is checked, otherwise 0.
        mapSettings.put("ImageCorrect", value);
        SettingsCtrl.getInstance().updateSettings(iotId, mapSettings);
    }

    private void setSjsy(boolean isChecked){
        Map<String, Object> mapSettings = new HashMap<String, Object>();
        int value;
        if (isChecked) {
            value = 1;
        } else {
            value = 0;
        }
        // TimeDisplay gets 1 when the sjsy toggle is checked, otherwise 0.
        mapSettings.put("TimeDisplay", value);
        SettingsCtrl.getInstance().updateSettings(iotId, mapSettings);
    }
    /**
     * These static accessors let the anonymous callbacks read the activity's context, iotId, pk
     * and ztd toggle.
     */
    public static Context getActivityContext(IPCameraSetCameraActivity activity) {
        return activity.context;
    }

    public static String getIotId(IPCameraSetCameraActivity activity) {
        return activity.iotId;
    }

    public static String getProductKey(IPCameraSetCameraActivity activity) {
        return activity.pk;
    }

    public static ToggleButton getZtdToggleBtn(IPCameraSetCameraActivity activity) {
        return activity.ztdToggleBtn;
    }

    /**
     * These static entry points are called from the toggle listeners, and each forwards to one
     * private instance method, for example applyImageCorrect to setJtjz and applyTimeDisplay to
     * setSjsy.
     */
    public static void applyFlowProtection(IPCameraSetCameraActivity activity, boolean flag) {
        activity.changeFlowProtection(flag);
    }

    public static void applyLowLightFullColor(IPCameraSetCameraActivity activity, boolean flag) {
        activity.changeLowLightFullColor(flag);
    }

    public static void applyStatusLightSwitch(IPCameraSetCameraActivity activity, boolean flag) {
        activity.changeStatusLightSwitch(flag);
    }

    public static void applyWdrSupport(IPCameraSetCameraActivity activity, int wdrValue) {
        activity.changeWdrSupport(wdrValue);
    }

    public static void applyDeviceAlarm(IPCameraSetCameraActivity activity, boolean flag) {
        activity.setDeviceAlarm(flag);
    }

    public static void applyImageCorrect(IPCameraSetCameraActivity activity,  boolean flag) {
        activity.setJtjz(flag);
    }

    public static void applyTimeDisplay(IPCameraSetCameraActivity activity, boolean flag) {
        activity.setSjsy(flag);
    }
}
