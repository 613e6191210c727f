/*
 * Shows a device's SD card status, total and remaining capacity and record mode, and lets the user
 * format the card. All shown values are read from SharedPreferenceManager: refreshValues redraws
 * every row, and refreshSetting redraws only the row tied to a changed key. After the user
 * confirms a format, formatStorageMedium is sent. On code 200 the status is stored as FORMATING,
 * the format button is disabled, and a one-thread scheduler calls SettingsCtrl.getProperties every
 * 5 s after a 2 s delay. Polling stops when the poller finds the status is no longer FORMATING,
 * when updateStateView sees NORMAL, NOT_FORMAT or NO_SD_CARD, or on pause, hide or destroy. It
 * restarts on resume or unhide while the status is still FORMATING.
 */
package com.aliyun.iot.ipcview.activity.setting.fragment;

import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.iot.ilop.R;
import com.aliyun.iot.ipcview.manager.SettingsCtrl;
import com.aliyun.iot.ipcview.manager.SharedPreferenceManager;
import com.aliyun.iot.ipcview.widget.CustomDialog;
import com.aliyun.iot.ipcview.widget.NItemView;
import com.aliyun.iotx.linkvisual.IPCManager;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class StorageFragment extends BaseSettingFragment {

    /**
     * Built in initItemVals and used by getFormatSize.
     */
    private NumberFormat mNumberFormat;
    /**
     * Found in initView from the bottom layout. If it stays null, setFormatBtnState and the click
     * wiring do nothing.
     */
    private TextView tvFormatTfCard;

    /**
     * Status codes stored in SharedPreferenceManager. Any other value makes updateStateView return
     * without touching the views.
     */
    public static class StorageStatus {
        /**
         * SD CARD 没有sd卡
         */
        public static final int NO_SD_CARD = 0;
        /**
         * SD CARD 已格式化
         */
        public static final int NORMAL = 1;
        /**
         * SD CARD 未格式化
         */
        public static final int NOT_FORMAT = 2;
        /**
         * SD CARD 正在格式化
         */
        public static final int FORMATING = 3;
    }

    public static StorageFragment newInstance(String deviceId) {

        Bundle bundle = new Bundle();
        bundle.putString("iotId", deviceId);
        StorageFragment storageFragment = new StorageFragment();
        storageFragment.setArguments(bundle);
        return storageFragment;
    }

    /**
     * When called off the main thread, for example from the format callback, it re-posts itself
     * through runOnUiThread and returns. It does nothing if the button is missing or the activity
     * has finished.
     */
    private void setFormatBtnState(int resColor, boolean enable) {
        if (tvFormatTfCard != null && !isActivityFinished()) {

            if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
                getActivity().runOnUiThread(() -> setFormatBtnState(resColor, enable));
                return;
            }
            tvFormatTfCard.setTextColor(ContextCompat.getColor(getContext(), resColor));
            tvFormatTfCard.setEnabled(enable);
        }
    }

    /**
     * Rows are found by titles that initStorageStrings fills in, and each lookup may return null.
     */
    private NItemView getStateView() {
        return findItemView(storageStatusTitle);
    }

    private NItemView getRemainView() {
        return findItemView(storageRemainTitle);
    }

    private NItemView getAllView() {
        return findItemView(storageTotalTitle);
    }

    private NItemView getRecordModeView() {
        return findItemView(storageRecordModeSettingName);
    }

    private void updateStateView() {
        int storageStatus = SharedPreferenceManager.getInstance().getStorageStatus();
        String status = "";
        switch (storageStatus) {
            case StorageStatus.NO_SD_CARD:
                status = getString(R.string.ipc_setting_storage_no_sdcard);
                break;
            case StorageStatus.NORMAL:
                status = getString(R.string.ipc_setting_storage_normal);
                break;
            case StorageStatus.NOT_FORMAT:
                status = getString(R.string.ipc_setting_storage_not_format);
                break;
            case StorageStatus.FORMATING:
                status = getString(R.string.ipc_setting_storage_formatting);
                break;
            // An unknown status leaves the row, the button and the polling unchanged.
            default:
                return;
        }
        NItemView stateView = getStateView();
        if (stateView != null) {
            stateView.setSubInfoVal(status);
            stateView.setDotVisible(false);
        }
        // Only NORMAL and NOT_FORMAT enable the red format button. Those two states and NO_SD_CARD
        // end polling, while FORMATING keeps the button disabled and polling running.
        if (StorageStatus.NORMAL == storageStatus || StorageStatus.NOT_FORMAT == storageStatus) {
            setFormatBtnState(R.color.ipc_txt_red, true);
            stopTimeBeat();
        } else {
            setFormatBtnState(R.color.ipc_txt_light, false);
            if (storageStatus == StorageStatus.NO_SD_CARD) {
                stopTimeBeat();
            }
        }
    }

    private void updateSizeView(NItemView itemView, float sizeM) {
        if (itemView != null) {
            itemView.setSubInfoVal(getFormatSize(sizeM));
        }
    }

    /**
     * The input is in MB and each step divides by 1024. Examples: 0.5 gives "0MB", 512 gives
     * "512MB", 1000 gives "1000MB", 1536 gives "1.5GB", 1024 gives "1GB", and 1048576 gives "1TB".
     */
    private String getFormatSize(float sizeM) {
        if (sizeM < 1) {
            return "0MB";
        } else {
            float sizeKB = sizeM / 1024;
            if (sizeKB < 1) {
                return mNumberFormat.format(sizeM) + "MB";
            } else {
                float sizeGB = sizeKB / 1024;
                if (sizeGB < 1) {
                    return mNumberFormat.format(sizeKB) + "GB";
                } else {
                    return mNumberFormat.format(sizeGB) + "TB";
                }
            }
        }
    }

    @Override
    public void initExtraViews() {
        super.initExtraViews();
        // Only the record-mode row reacts, opening a wheel dialog with the options loaded in
        // initArguments.
        setOnItemViewClickListener(new OnItemViewClickListener() {
            @Override
            public void onItemViewClick(int position, String title, NItemView itemView) {
                if (TextUtils.isEmpty(title)) {
                    return;
                }
                if (title.equals(storageRecordModeSettingName)) {
                    showWheelDialog(title, getStorageRecordModes(StorageFragment.this));
                }
            }
        });
        if (tvFormatTfCard != null) {
            tvFormatTfCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showConfirmDel();
                }
            });
        }
    }

    @Override
    public void initItemVals() {
        initStorageStrings();
        itemTitles = getStorageSettingKeys();

        itemTypes = new int[]{3, 3, 3, 1};

        itemMargins = new int[]{20};
        // The "0.00" pattern allows at most two fraction digits. Lowering the minimum to 0 drops
        // trailing zeros, so 2.50 prints as "2.5" and 2.00 as "2".
        mNumberFormat = new DecimalFormat("0.00");
        mNumberFormat.setMinimumFractionDigits(0);
    }


    @Override
    public int getBottomLayoutRes() {
        return R.layout.ipc_vs_setting_clear_btn;
    }


    @Override
    public void initView(View rootView) {
        // The bottom view is read after super.initView.
        super.initView(rootView);
        View bottomView = getVBottom();
        if (bottomView != null) {
            tvFormatTfCard = bottomView.findViewById(R.id.tv_format_tf_card);
        }
    }

    /**
     * Hiding always stops polling. Showing restarts it only if the stored status is still
     * FORMATING.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            stopTimeBeat();
        } else {
            checkAndStartScheduleCheckStorage();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        checkAndStartScheduleCheckStorage();
    }

    @Override
    public void onPause() {
        super.onPause();
        stopTimeBeat();
    }

    /**
     * Runs under the fragment's monitor so it can't interleave with startScheduleCheckStorage or
     * the poller's status check. shutdownNow interrupts a running poll, and nulling the executor
     * means a later start builds a new one.
     */
    @Override
    public void onDestroy() {
        synchronized (this) {
            stopTimeBeat();
            if (scheduledExecutorService != null) {
                scheduledExecutorService.shutdownNow();
                scheduledExecutorService = null;
            }
        }
        super.onDestroy();
    }

    private void checkAndStartScheduleCheckStorage() {
        if (StorageStatus.FORMATING == SharedPreferenceManager.getInstance().getStorageStatus()) {
            startScheduleCheckStorage();
        }
    }

    public void showConfirmDel() {
        new CustomDialog.Builder(getActivity())
                .setMsg(R.string.ipc_setting_dialog_storage_format_info)
                .setRightStr(R.string.ipc_delete)
                .setLeftStr(R.string.ipc_cancel)
                .setRightEvent(new CustomDialog.ButtonEvent() {
                    @Override
                    public void onClick() {
                        // The callback may run off the UI thread. setFormatBtnState re-posts
                        // itself, and the failure toast is posted explicitly.
                        IPCManager.getInstance().getDevice(deviceId).formatStorageMedium((b, o) -> {
                            Log.d(TAG, "formatStorageMedium:" + b + "       o:" + (o != null ? String.valueOf(o) : "null"));
                            if (b && o != null) {
                                JSONObject jsonObject = JSON.parseObject(String.valueOf(o));
                                // FORMATING is stored before polling starts, because every poll
                                // stops itself when the stored status is anything else.
                                if (jsonObject.getIntValue("code") == 200) {
                                    SharedPreferenceManager.getInstance().setStorageStatus(StorageFragment.StorageStatus.FORMATING);
                                    startScheduleCheckStorage();
                                    setFormatBtnState(R.color.ipc_txt_light, false);
                                    return;
                                }
                            }
                            // Reached for a false flag, a null payload or a code other than 200.
                            getActivity().runOnUiThread(() ->
                                    Toast.makeText(StorageFragment.this.getContext(), R.string.ipc_setting_storage_clear_fail, Toast.LENGTH_SHORT).show());
                        });
                    }
                })
                .build();
    }

    /**
     * Created lazily with a single worker thread and reused until onDestroy.
     */
    private ScheduledExecutorService scheduledExecutorService;
    /**
     * Handle of the current repeating poll, or null when none is scheduled.
     */
    private ScheduledFuture<?> scheduledFuture;//时间轴
    /**
     * Built once and reused by every schedule.
     */
    private Runnable beeper;

    /**
     * Synchronized on the fragment. The nested stopTimeBeat call takes the same monitor again,
     * which Java allows.
     */
    private synchronized void startScheduleCheckStorage() {
        if (beeper == null) {
            beeper = new Runnable() {
                @Override
                public void run() {
                    // The status check runs under the fragment's lock, and the property request
                    // below runs outside it.
                    synchronized (StorageFragment.this) {
                        if (StorageFragment.StorageStatus.FORMATING != SharedPreferenceManager.getInstance().getStorageStatus()) {
                            stopTimeBeat();
                            return;
                        }
                    }
                    SettingsCtrl.getInstance().getProperties(deviceId);
                }
            };
        }
        if (scheduledExecutorService == null) {
            scheduledExecutorService = new ScheduledThreadPoolExecutor(1,
                    new ThreadFactory() {
                        // Gives worker threads names like "storage-thread: 1", with a number that
                        // rises each time a thread is created.
                        public AtomicInteger threadCount = new AtomicInteger();

                        @Override
                        public Thread newThread(@NonNull Runnable r) {
                            return new Thread(r, "storage-thread: " + threadCount.incrementAndGet());
                        }
                    });
        }

        // Cancels any earlier poll first so only one repeating task exists. Calling this again
        // restarts the 2 s initial delay.
        stopTimeBeat();
        scheduledFuture = scheduledExecutorService.scheduleAtFixedRate(beeper, 2000, 5000, TimeUnit.MILLISECONDS);
    }

    /**
     * cancel(true) also interrupts a poll that is running at that moment.
     */
    private synchronized void stopTimeBeat() {
        if (scheduledFuture != null) {
            //停止时间轴
            scheduledFuture.cancel(true);
            scheduledFuture = null;
        }
    }

    private String[] storageRecordModes;


    @Override
    public void initArguments(Bundle bundle) {
        super.initArguments(bundle);
        // Loaded here and used both by the wheel dialog and to show the record-mode subtitle.
        storageRecordModes = getResources().getStringArray(R.array.StorageRecordMode);
    }


    @Override
    public void refreshValues() {
        updateStateView();
        updateSizeView(getAllView(), SharedPreferenceManager.getInstance().getStorageTotalCapacity());
        updateSizeView(getRemainView(), SharedPreferenceManager.getInstance().getStorageRemainingCapacity());
        // Record mode's subtitle is picked from storageRecordModes by setItemSubInfoByKey.
        setItemSubInfoByKey(getRecordModeView(), storageRecordModeSettingName, storageRecordModes);
    }

    @Override
    public void refreshSetting(String key) {
        // Each key redraws only its own row. Unmatched keys are ignored.
        if (key.equals(getString(R.string.storage_total_capacity_key))) {
            updateSizeView(getAllView(), SharedPreferenceManager.getInstance().getStorageTotalCapacity());
        } else if (key.equals(getString(R.string.storage_remain_capacity_key))) {
            updateSizeView(getRemainView(), SharedPreferenceManager.getInstance().getStorageRemainingCapacity());
        } else if (key.equals(getString(R.string.storage_status_key))) {
            updateStateView();
        } else if (key.equals(getString(R.string.storage_record_mode_key))) {
            setItemSubInfoByKey(getRecordModeView(), storageRecordModeSettingName, storageRecordModes);
        }
    }

    /**
     * Static accessor used by the record-mode click handler.
     */
    public static String[] getStorageRecordModes(StorageFragment fragment) {
        return fragment.storageRecordModes;
    }

    /**
     * Static wrapper around setFormatBtnState.
     */
    public static void updateFormatBtnState(StorageFragment fragment, int resColor, boolean enable) {
        fragment.setFormatBtnState(resColor, enable);
    }

    /**
     * Static wrapper that starts or restarts polling.
     */
    public static void startStorageCheck(StorageFragment fragment) {
        fragment.startScheduleCheckStorage();
    }

    /**
     * Static wrapper that cancels the current poll without shutting down the executor.
     */
    public static void stopStorageCheck(StorageFragment fragment) {
        fragment.stopTimeBeat();
    }
}
