/*
 * Builds a device's settings screen: three rows (graphic/voice, alarm, storage) plus bottom
 * buttons for unbind, reboot and PTZ calibration. Row taps go to jumpListener, but a tap on the
 * storage row is dropped while the cached storage status is NO_SD_CARD. Unbind, reboot and
 * calibrate each send a request for deviceId and report the result with a toast, which is posted
 * to the UI thread. A successful unbind also broadcasts "finish_action" and finishes the activity.
 * The storage row's enabled state follows the status held in SharedPreferenceManager and is
 * recomputed by refreshValues and refreshSetting.
 */
package com.aliyun.iot.ipcview.activity.setting.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.linksdk.tmp.device.panel.listener.IPanelCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.log.ALog;
import com.aliyun.iot.ilop.R;
import com.aliyun.iot.ilop.eyrizon.utils.EqSettingHelp;
import com.aliyun.iot.ipcview.manager.SharedPreferenceManager;
import com.aliyun.iot.ipcview.widget.CustomDialog;
import com.aliyun.iot.ipcview.widget.NItemView;
import com.aliyun.iotx.linkvisual.IPCManager;

/**
 * 设备详情 设置
 */
public class SettingFragment extends BaseSettingFragment {


    /**
     * Asks the device for a PTZ calibration with argument 0. It counts as success only when the
     * callback flag is true and the payload, read as JSON from its string form, holds "code" 200.
     * A false flag, a null payload or any other code falls through to the failure toast.
     */
    private void calibrate() {
        IPCManager.getInstance().getDevice(deviceId).ptzCalibrate(0, new IPanelCallback() {
            @Override
            public void onComplete(boolean b, Object o) {
                if (b && o != null) {
                    JSONObject result = JSON.parseObject(String.valueOf(o));
                    if (result != null && result.containsKey("code") && result.getIntValue("code") == 200) {
                        showToast(R.string.ipc_setting_hint_calibration_success);
                        return;
                    }
                }
                showToast(R.string.ipc_setting_calibration_fail);
            }
        });
    }

    /**
     * Static entry point used by the calibration button's click handler.
     */
    public static void startCalibration(SettingFragment fragment) {
        fragment.calibrate();
    }

    /**
     * Finds the row by its displayed title, so the title must be the same string set in
     * initItemVals. The result may be null, and callers check for that.
     */
    private NItemView getStorageItem() {
        return findItemView(getString(R.string.ipc_setting_storage));
    }

    /**
     * Finishing the activity is posted to the UI thread and checked again there, because the
     * activity may finish between posting and running. The broadcast goes out first so local
     * receivers of "finish_action" hear it before this activity closes.
     */
    private void goToMainActivity() {
        if (isActivityFinished()) {
            return;
        }
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("finish_action"));
        getActivity().runOnUiThread(() -> {
            if (!isActivityFinished()) {
                getActivity().finish();
            }
        });
    }

    /**
     * Static wrapper called from the unbind success path.
     */
    public static void navigateToMain(SettingFragment fragment) {
        fragment.goToMainActivity();
    }

    /**
     * The device id goes into the arguments under "iotId", the same key
     * StorageFragment.newInstance uses.
     */
    public static SettingFragment newInstance(String deviceId) {
        Bundle bundle = new Bundle();
        bundle.putString("iotId", deviceId);
        SettingFragment settingFragment = new SettingFragment();
        settingFragment.setArguments(bundle);
        return settingFragment;
    }

    /**
     * Clears the storage row's subtitle and enables the row for every status except NO_SD_CARD.
     * For example, status 2 (NOT_FORMAT) enables it and status 0 disables it.
     */
    private void updateStorageView() {
        int storageStatus = SharedPreferenceManager.getInstance().getStorageStatus();
        ALog.d(TAG, "updateStorageView: " + storageStatus);
        NItemView storageItem = getStorageItem();
        if (storageItem != null) {
            storageItem.setSubInfoVal("");
            boolean hasSDCard = storageStatus != StorageFragment.StorageStatus.NO_SD_CARD;
            storageItem.setNEnable(hasSDCard);
        }
    }

    /**
     * Can be called from request callbacks on any thread. It posts to the UI thread and checks
     * again that the activity is still alive before showing the toast.
     */
    public void showToastMessage(final String message) {
        if (isActivityFinished()) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (isActivityFinished()) {
                    return;
                }
                Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }


    @Override
    public void initExtraViews() {
        super.initExtraViews();
        // Rows are told apart by comparing the tapped title with the localized strings, not by
        // position.
        setOnItemViewClickListener(new OnItemViewClickListener() {
            @Override
            public void onItemViewClick(int position, String title, NItemView itemView) {
                // Without a jumpListener, every row tap is ignored.
                if (jumpListener == null) {
                    return;
                }
                //到图像语音界面
                if (getString(R.string.ipc_setting_graphic).equals(title)) {
                    jumpListener.jumpToGraphicVoice();
                }

                //到报警设置
                else if (getString(R.string.ipc_setting_alarm).equals(title)) {
                    jumpListener.jumpToAlarm();
                }

                //到存储设置
                else if (getString(R.string.ipc_setting_storage).equals(title)) {
                    // Matches the disabled state set in updateStorageView: with no SD card there
                    // is no storage page to open.
                    if (SharedPreferenceManager.getInstance().getStorageStatus() == StorageFragment.StorageStatus.NO_SD_CARD) {
                        return;
                    }
                    jumpListener.jumpToStorage();
                }
            }
        });


        // If the bottom layout is absent, none of the three buttons is wired.
        View bottomView = getVBottom();
        if (bottomView != null) {
            bottomView.findViewById(R.id.btn_unbind).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    showConfirmDel();
                }
            });
            bottomView.findViewById(R.id.btn_reboot).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    showConfirmReboot();
                }
            });
            bottomView.findViewById(R.id.btn_calibration).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    startCalibration(SettingFragment.this);
                }
            });
        }

    }

    @Override
    public void initItemVals() {
        // Row order is graphic, alarm, storage. itemTypes lists one type per title in the same
        // order.
        itemTitles = new String[]{getString(R.string.ipc_setting_graphic),//图像语音设置
                getString(R.string.ipc_setting_alarm),//报警设置
                getString(R.string.ipc_setting_storage)//存储设置
        };

        itemTypes = new int[]{0, 1, 2};

        itemMargins = new int[]{20, 0, 0, 0, 20};
    }

    @Override
    public int getBottomLayoutRes() {
        return R.layout.ipc_vs_settings_bottom_btn;
    }


    /**
     * Shows a confirmation dialog; the unbind request is sent only when its right button is
     * pressed.
     */
    public void showConfirmDel() {
        new CustomDialog.Builder(getActivity())
                .setMsg(R.string.ipc_setting_dialog_unbind_info)
                .setRightStr(R.string.ipc_setting_unbind)
                .setLeftStr(R.string.ipc_cancel)
                .setRightEvent(new CustomDialog.ButtonEvent() {
                    @Override
                    public void onClick() {
                        EqSettingHelp.requestUnbind(deviceId, new IoTCallback() {
                            @Override
                            public void onFailure(IoTRequest ioTRequest, Exception e) {
                                ALog.e(TAG, "解绑失败");
                                showToastMessage(getString(R.string.ipc_setting_unbind_device_fail));
                            }

                            @Override
                            public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                                // A null response ends silently, with no toast.
                                if (ioTResponse == null) {
                                    return;
                                }
                                // Only code 200 counts as success. It is followed by
                                // navigateToMain, which closes this screen.
                                if (ioTResponse.getCode() == 200) {
                                    //解绑成功
                                    showToastMessage(getString(R.string.ipc_setting_unbind_device_success));
                                    navigateToMain(SettingFragment.this);
                                } else {
                                    showToastMessage(getString(R.string.ipc_setting_unbind_device_fail));
                                }
                            }
                        });
                    }

                })
                .build();

    }

    /**
     * Confirmation dialog for reboot; the request goes out only from the right button.
     */
    public void showConfirmReboot() {
        new CustomDialog.Builder(getActivity())
                .setMsg(R.string.ipc_setting_dialog_reboot_info)
                .setRightStr(R.string.ipc_setting_reboot)
                .setLeftStr(R.string.ipc_cancel)
                .setRightEvent(new CustomDialog.ButtonEvent() {
                    @Override
                    public void onClick() {
                        EqSettingHelp.requestReboot(deviceId, new IPanelCallback() {
                            @Override
                            public void onComplete(boolean b, Object o) {
                                // An empty string payload is treated as failure before any JSON
                                // parsing is tried.
                                if (b && o != null && !"".equals(String.valueOf(o))) {
                                    JSONObject result = JSON.parseObject(String.valueOf(o));
                                    if (result.containsKey("code") && 200 == result.getInteger("code")) {
                                        showToastMessage(getString(R.string.ipc_setting_hint_reboot_success));
                                        return;
                                    }
                                }

                                showToastMessage(getString(R.string.ipc_setting_reboot_fail));
                            }
                        });
                    }
                })
                .build();
    }

    /**
     * Resource-id version of showToastMessage, with the same UI-thread post and finished-activity
     * checks.
     */
    public void showToast(final int messageId) {
        if (isActivityFinished()) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isActivityFinished()) {
                    return;
                }
                Toast.makeText(getContext(), messageId, Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * The storage row is the only row whose shown state is refreshed here.
     */
    @Override
    public void refreshValues() {
        updateStorageView();
    }

    @Override
    public void refreshSetting(String key) {
        // Both keys lead to the same recomputation from the stored status. Other keys are ignored.
        if (getString(R.string.storage_status_key).equals(key) || getString(R.string.storage_remain_capacity_key).equals(key)) {
            updateStorageView();
        }
    }
}
