/*
 * Builds the alarm settings page on top of BaseSettingFragment, where the first row is the master
 * alarm switch and every row after it is shown or hidden along with that switch. initItemVals
 * supplies titles and row types, and initView splits off the rows after the switch. refreshValues
 * and refreshSetting copy stored values into the rows. A click either sends a new switch value
 * through updateSetting, opens a wheel picker over a resource string array, or opens
 * DetectPlanActivity. Each onResume fetches the detection plan and labels the schedule row as not
 * set, daily or weekly.
 */
package com.aliyun.iot.ipcview.activity.setting.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.iot.ilop.R;
import com.aliyun.iot.ilop.eyrizon.utils.ViewUtils;
import com.aliyun.iot.ipcview.activity.setting.plan.DetectPlanActivity;
import com.aliyun.iot.ipcview.beans.PlanBean;
import com.aliyun.iot.ipcview.manager.DetectTimePlanManager;
import com.aliyun.iot.ipcview.manager.SharedPreferenceManager;
import com.aliyun.iot.ipcview.widget.NItemView;

import java.util.Arrays;

public class AlarmFragment extends BaseSettingFragment {

    /**
     * Every item view after the first, filled in initView and used by the preview and failure
     * callbacks to show or hide the sub-rows.
     */
    public NItemView[] subItems;
    private String[] detectSensitivities;
    private String[] alarmFrequencyLevels;



    /**
     * Covers the same range as subItems, but initAlarmSwitch copies it only on its first call and
     * reuses it afterwards.
     */
    private NItemView[] copySub;

    public AlarmFragment() {
        // Required empty public constructor
    }

    /**
     * Stores the device id in the arguments bundle under the key iotId, so the framework can
     * restore it when it recreates the fragment.
     */
    public static AlarmFragment newInstance(String iotId) {
        Bundle args = new Bundle();
        args.putString("iotId", iotId);
        AlarmFragment fragment = new AlarmFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onUpdateFailed(String attrName, NItemView itemView, Object val) {
        super.onUpdateFailed(attrName, itemView, val);

        // After the base handling, sets sub-row visibility from the switch row's toggle state as
        // it now stands.
        if (!TextUtils.isEmpty(alarmSwitchSettingName) && alarmSwitchSettingName.equals(attrName)) {
            if (itemView.isToggleChecked()) {
                //总开关
                ViewUtils.setViewsVisible(subItems);
            } else {
                ViewUtils.setViewsGone(subItems);
            }
        }
    }

    @Override
    public void onSettingPreview(String attrName, NItemView itemView, Object checked) {
        super.onSettingPreview(attrName, itemView, checked);

        if (!TextUtils.isEmpty(alarmSwitchSettingName) && alarmSwitchSettingName.equals(attrName)) {
            if (itemView.isToggleChecked()) {
                //总开关
                ViewUtils.setViewsVisible(subItems);
            } else {
                ViewUtils.setViewsGone(subItems);
            }
        }
    }

    @Override
    public void initExtraViews() {
        super.initExtraViews();

        setOnItemViewClickListener(new OnItemViewClickListener() {
            @Override
            public void onItemViewClick(int position, String attrName, NItemView itemView) {
                if (alarmSwitchSettingName.equals(attrName)) {
                    //开关
                    boolean checked = !itemView.isToggleChecked();

                    updateSetting(attrName, checked ? 1 : 0, null);
                } else if (motionDetectSettingName.equals(attrName)) {
                    // Motion and voice detection share the same sensitivity labels.
                    showWheelDialog(attrName, detectSensitivities);
                } else if (voiceDetectSettingName.equals(attrName)) {
                    showWheelDialog(attrName, detectSensitivities);
                } else if (alarmFrequencySettingName.equals(attrName)) {
                    showWheelDialog(attrName, alarmFrequencyLevels);
                } else if (alarmNotifySettingName.equals(attrName)) {
                    //布防计划
                    DetectPlanActivity.show(getContext(), deviceId);
                }
            }
        });
    }

    @Override
    public void initItemVals() {
        initAlarmStrings();//在基类
        itemTitles = getAlarmSettingKeys();
        // One entry per row: type 4 goes to the first row, the master switch, and type 1 to the
        // four rows after it.
        itemTypes = new int[]{4, 1, 1, 1, 1};

        itemMargins = new int[]{20, 20};
    }

    @Override
    public void initView(View fragView) {
        super.initView(fragView);

        // itemViews must hold at least one view, or the array size would be negative; e.g. five
        // item views give a four-element array holding views 1 to 4.
        subItems = new NItemView[itemViews.length - 1];
        for (int i = 1; i < itemViews.length; i++) {
            subItems[i - 1] = itemViews[i];
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        //获取布防计划
        DetectTimePlanManager.getInstance().getDetectPlan(deviceId, new DetectTimePlanManager.AbstractDataCallback() {
            @Override
            public void onSuccess(PlanBean detectPlan) {

                // The callback can arrive after the screen has closed, so it returns before
                // touching any view.
                if (isActivityFinished()) {
                    return;
                }

                // An all-day-closed plan is shown in red as not set; otherwise the row reads daily
                // or weekly in the light text color.
                if (DetectTimePlanManager.getInstance().isAllDayClose(detectPlan)) {
                    showAlarmTermInfo(R.string.ipc_setting_alarm_warm_not_set, R.color.ipc_txt_red);
                } else if (detectPlan.isDaily()) {
                    showAlarmTermInfo(R.string.ipc_setting_alarm_type_daily, R.color.ipc_txt_light);
                } else {
                    showAlarmTermInfo(R.string.ipc_setting_alarm_type_weekly, R.color.ipc_txt_light);
                }
            }

            @Override
            public void onFailure(int code, String message) {
                super.onFailure(code, message);

                ALog.e(TAG, "getDetectPlan fail, onResume, code: " + code + "     ,msg:" + message);
            }
        });
    }

    @Override
    public void initArguments(Bundle bundle) {
        super.initArguments(bundle);

        // Both label arrays are loaded here, before the click handlers and the refresh methods
        // index into them.
        detectSensitivities = getResources().getStringArray(R.array.MotionDetectSensitivity);
        alarmFrequencyLevels = getResources().getStringArray(R.array.AlarmFrequencyLevel);
    }

    @Override
    public void refreshValues() {

        // Refreshes the switch and sub-row visibility first, then each sub-row's label from its
        // matching label array.
        initAlarmSwitch();
        //移动检测灵敏度;
        setItemSubInfoByKey(getMotionView(), motionDetectSettingName, detectSensitivities);
        //声音检测灵敏度
        setItemSubInfoByKey(getVoiceView(), voiceDetectSettingName, detectSensitivities);
        //报警频率设置
        setItemSubInfoByKey(getFrequentView(), alarmFrequencySettingName, alarmFrequencyLevels);
    }

    /**
     * Refreshes only the row for the changed key, compared against resource strings; any other key
     * is ignored.
     */
    @Override
    public void refreshSetting(String key) {
        //1.更新总开关开关
        //2.更新声音、移动检测灵敏度

        if (key.equals(getString(R.string.alarm_switch_key))) {
            //总开关
            initAlarmSwitch();
        } else if (key.equals(getString(R.string.motion_detect_sensitivity_key))) {
            //移动检测灵敏
            setItemSubInfoByKey(getMotionView(), motionDetectSettingName, detectSensitivities);
        } else if (key.equals(getString(R.string.voice_detect_sensitivity_key))) {
            //声音检测灵敏度
            setItemSubInfoByKey(getVoiceView(), voiceDetectSettingName, detectSensitivities);
        } else if (key.equals(getString(R.string.alarm_frequency_level_key))) {
            //报警频率
            setItemSubInfoByKey(getFrequentView(), alarmFrequencySettingName, alarmFrequencyLevels);
        }
    }

    private void initAlarmSwitch() {
        //总开关
        boolean alarmSwitch = SharedPreferenceManager.getInstance().getAlarmSwitch();
        applySwitch(getSwitchView(), alarmSwitch);
        //子开关
        if (copySub == null) {
            // Copies views 1 to the end once; later calls reuse the same array.
            copySub = Arrays.copyOfRange(itemViews, 1, itemViews.length);
        }

        if (alarmSwitch) {
            //总开关
            ViewUtils.setViewsVisible(copySub);
        } else {
            // This path hides sub-rows with setViewsInVisible, while the preview and failure
            // callbacks use setViewsGone.
            ViewUtils.setViewsInVisible(copySub);
        }
    }

    private NItemView getSwitchView() {

        return findItemView(alarmSwitchSettingName);
    }

    private NItemView getMotionView() {
        return findItemView(motionDetectSettingName);
    }

    private NItemView getVoiceView() {
        return findItemView(voiceDetectSettingName);
    }

    private NItemView getFrequentView() {
        return findItemView(alarmFrequencySettingName);
    }

    private NItemView getAlarmTermView() {
        return findItemView(alarmNotifySettingName);
    }

    private void showAlarmTermInfo(int stringId, int colorId) {

        NItemView alarmTerm = getAlarmTermView();
        // If no row matches the schedule setting name, nothing is shown.
        if (alarmTerm == null) {
            return;
        }

        alarmTerm.setSubInfoColor(getResources().getColor(colorId));
        alarmTerm.setSubInfoVal(
                getResources().getString(stringId)
        );
    }
}
