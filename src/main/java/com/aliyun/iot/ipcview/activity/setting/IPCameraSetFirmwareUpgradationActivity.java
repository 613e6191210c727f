/*
 * Shows the firmware upgrade screen for one device, identified by the iotId intent extra, and
 * talks to four cloud endpoints through the IoT API client. On creation, getFirmware fetches the
 * package details and stores them with setFirmware; then, on the UI thread, initFz fills the rows.
 * Tapping the url row when the stored storage status is not 0 asks for confirmation and sends
 * confirm. A 200 reply starts getProgress, whose replies feed initSJ, which asks for progress
 * again while the step is 0 to 99 and the screen is not destroyed. The add label, shown while a
 * step is handled, opens a dialog that sends cancleGJ, which resets the rows when it succeeds.
 */
package com.aliyun.iot.ipcview.activity.setting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClient;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.aliyun.iot.ilop.R;
import com.aliyun.iot.ilop.eyrizon.BaseActivity;
import com.aliyun.iot.ipcview.beans.Firmware;
import com.aliyun.iot.ipcview.manager.SharedPreferenceManager;
import com.aliyun.iot.link.ui.component.LinkAlertDialog;
import com.google.gson.Gson;
import com.http.utils.LogUtils;
import com.jaeger.library.StatusBarUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Network callbacks reach the views and the firmware field through the static get, set, refresh
 * and update helpers at the end of the class, each of which works on the instance passed to it.
 */
public class IPCameraSetFirmwareUpgradationActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "IPCameraSetFirmwareUpgradationActivity";
    private ImageView leftImgView;
    private TextView titleTextView;
    private TextView moduleName;
    private TextView currentVersion;
    private TextView status;
    private TextView firmwareVersion;
    private TextView size;
    private TextView url;
    private TextView details;
    private LinearLayout firmwareVersionLin;
    private LinearLayout sizeLin;
    private LinearLayout urlLin;
    private LinearLayout detailsLin;
    private LinearLayout detailsLinText;
    private LinearLayout jinduLin;
    private String iotId = "";
    /**
     * Set by initFz from the package url only when the package status is not SUCCEEDED.
     */
    private String URL = "";
    public ProgressBar progressBar;
    private Context context;
    private TextView add;
    private TextView minus;
    /**
     * Read by initSJ before each follow-up progress request.
     */
    private boolean destroyed;
    /**
     * 升级包详情
     */
    private Firmware firmware;

    /**
     * 升级包信息
     */
    private void initFz() {
        // Any status other than SUCCEEDED reveals the version, size, url and details rows and
        // labels the url row as the upgrade action. A SUCCEEDED package fills only the module name
        // and current version, shows the success text, and leaves the other rows hidden as
        // initView set them.
        if (!firmware.getStatus().equals("SUCCEEDED")) {
            firmwareVersionLin.setVisibility(View.VISIBLE);
            sizeLin.setVisibility(View.VISIBLE);
            urlLin.setVisibility(View.VISIBLE);
            detailsLin.setVisibility(View.VISIBLE);
            detailsLinText.setVisibility(View.VISIBLE);
            moduleName.setText(firmware.getModuleName().toString());
            currentVersion.setText(firmware.getCurrentVersion().toString());
            status.setText(R.string.upgraded);
            firmwareVersion.setText(firmware.getFirmwareVersion().toString());
            size.setText(firmware.getSize().toString());
            url.setText(R.string.click_upgrade);
            URL = firmware.getUrl().toString();
            details.setText(firmware.getDetails().toString());
        } else {
            moduleName.setText(firmware.getModuleName().toString());
            currentVersion.setText(firmware.getCurrentVersion().toString());
            status.setText(R.string.upgrade_successful);
        }
    }

    /**
     * 升级进度
     */
    @SuppressLint("LongLogTag")
    private void initSJ(String step) {
        Log.e(TAG, "getProgress  step:" + step);
        add.setVisibility(View.VISIBLE);

        // parseInt throws NumberFormatException for a step string that is not an integer.
        Integer progress = Integer.parseInt(step);
        // Example: step "100" fills the bar and hides add. Step "42" sets the bar to 42 and
        // requests progress again. Step "-1" only hides add, so no further request is made.
        if (progress == 100) {
            progressBar.setProgress(progress);
            add.setVisibility(View.GONE);
        }
        if (progress < 100 && progress >= 0) {
            progressBar.setProgress(progress);
            // Polling continues only through this call, one request per response. Any step outside
            // 0 to 99, or a destroyed screen, ends the loop.
            if (!destroyed) {
                getProgress();
            }
        }
        if (progress < 0) {
            add.setVisibility(View.GONE);
        }
    }

    /**
     * Finds every view and wires clicks on the back image, the url row and add. It hides the
     * version, size, url, details and progress rows and the bar until data arrives. getFirmware
     * runs last, so its reply finds every view already assigned.
     */
    private void initView() {
        titleTextView = (TextView) findViewById(R.id.titleText);
        leftImgView = (ImageView) findViewById(R.id.leftImgview);
        leftImgView.setOnClickListener(this);
        titleTextView.setText(R.string.firmware_list);

        moduleName = (TextView) findViewById(R.id.module_name);
        currentVersion = (TextView) findViewById(R.id.current_version);
        status = (TextView) findViewById(R.id.status);
        firmwareVersion = (TextView) findViewById(R.id.firmwareVersion);
        size = (TextView) findViewById(R.id.size);
        url = (TextView) findViewById(R.id.url);
        details = (TextView) findViewById(R.id.details);
        add = (TextView) findViewById(R.id.add);
        add.setOnClickListener(this);

        firmwareVersionLin = (LinearLayout) findViewById(R.id.firmwareVersionLin);
        firmwareVersionLin.setVisibility(View.GONE);
        sizeLin = (LinearLayout) findViewById(R.id.sizeLin);
        sizeLin.setVisibility(View.GONE);
        urlLin = (LinearLayout) findViewById(R.id.urlLin);
        urlLin.setOnClickListener(this);
        urlLin.setVisibility(View.GONE);
        detailsLin = (LinearLayout) findViewById(R.id.detailsLin);
        detailsLin.setVisibility(View.GONE);
        detailsLinText = (LinearLayout) findViewById(R.id.detailsLinText);
        detailsLinText.setVisibility(View.GONE);

        jinduLin = (LinearLayout) findViewById(R.id.jinduLin);
        jinduLin.setVisibility(View.GONE);
        progressBar = (ProgressBar) findViewById(R.id.bar);
        progressBar.setVisibility(View.GONE);

        getFirmware();
    }

    /**
     * Confirm is set as the dialog's negative button and cancel as the positive one. Confirming
     * shows the progress row, makes the url row unclickable, relabels it as upgrading and sends
     * confirm.
     */
    private void showDialog() {
        new LinkAlertDialog.Builder(IPCameraSetFirmwareUpgradationActivity.this)
                .setCancelable(true)
                .setPositiveButton(getString(R.string.action_cancel), dialog -> dialog.dismiss())
                .setNegativeButton(getString(R.string.action_confirm), (dialog -> {
                    dialog.dismiss();
                    jinduLin.setVisibility(View.VISIBLE);
                    urlLin.setClickable(false);
                    url.setText(getString(R.string.ota_doing_upgrade));
                    confirm();

                }))
                .setTitle(getString(R.string.ota)).setMessage(getString(R.string.ota_dialog_confirm_upgrade))
                .create()
                .show();
    }

    /**
     * Uses the same button layout as showDialog; confirming dismisses the dialog and then sends
     * cancleGJ.
     */
    private void showDialogCan() {
        new LinkAlertDialog.Builder(IPCameraSetFirmwareUpgradationActivity.this)
                .setCancelable(true)
                .setPositiveButton(getString(R.string.action_cancel), dialog -> dialog.dismiss())
                .setNegativeButton(getString(R.string.action_confirm), (dialog -> {
                    dialog.dismiss();
                    cancleGJ();
                }))
                .setTitle(getString(R.string.cancel_upgrade)).setMessage(getString(R.string.cancel_upgrade1))
                .create()
                .show();
    }

    /**
     * Posts the iotId to the ota cancel path. Only a 200 reply is acted on: on the UI thread it
     * hides the progress row and add, makes the url row clickable again with its upgrade label,
     * and shows a toast. Failures are only logged, so the screen keeps its upgrading state.
     */
    public void cancleGJ() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("iotId", iotId);
        IoTRequest request = new IoTRequestBuilder()
                .setPath("/living/ota/cancel")
                .setApiVersion("1.0.0")
                .setAuthType("iotAuth")
                .setParams(params).build();
        // A new factory supplies the client for each request; the same pattern repeats in every
        // request method here.
        IoTAPIClient ioTAPIClient = new IoTAPIClientFactory().getClient();
        ioTAPIClient.send(request, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest request, Exception e) {
                LogUtils.error("", "onFailure" + e.getMessage());
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                if (ioTResponse.getCode() == 200) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The static getters reach this instance's fields from inside the
                            // anonymous Runnable.
                            getJinduLin(IPCameraSetFirmwareUpgradationActivity.this).setVisibility(View.GONE);
                            getUrlLin(IPCameraSetFirmwareUpgradationActivity.this).setClickable(true);
                            getUrl(IPCameraSetFirmwareUpgradationActivity.this).setText(R.string.click_upgrade);
                            getAdd(IPCameraSetFirmwareUpgradationActivity.this).setVisibility(View.GONE);
                            Toast.makeText(getContext(IPCameraSetFirmwareUpgradationActivity.this), R.string.cancel_upgrade_successful, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    /**
     * 触发升级
     */
    @SuppressLint("LongLogTag")
    public void confirm() {
        // Unlike the other requests, which send iotId at the top level, confirm wraps the single
        // iotId in a devices list. A 200 reply starts polling through getProgress on the UI
        // thread. Any other code, or a failure, leaves the url row unclickable and no polling
        // starts.
        List<Map<String, Object>> devicesList = new ArrayList<Map<String, Object>>();
        Map<String, Object> devicesParams = new HashMap<String, Object>();
        devicesParams.put("iotId", iotId);
        devicesList.add(devicesParams);

        Map<String, Object> paramsConfirm = new HashMap<String, Object>();
        paramsConfirm.put("devices", devicesList);

        IoTRequest request = new IoTRequestBuilder()
                .setPath("/living/ota/confirm")
                .setApiVersion("1.0.0")
                .setAuthType("iotAuth")
                .setParams(paramsConfirm).build();
        IoTAPIClient ioTAPIClient = new IoTAPIClientFactory().getClient();
        ioTAPIClient.send(request, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest request, Exception e) {
                LogUtils.error("", "onFailure" + e.getMessage());
                Log.e(TAG, "onFailure" + e.getMessage());
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                Log.e(TAG, "confirm  getCode" + ioTResponse.getCode());
                if (ioTResponse.getCode() == 200) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            getProgress();
                        }
                    });
                }
            }
        });
    }

    /**
     * 获取升级包信息
     */
    public void getFirmware() {
        // Parses the reply data with fastjson, then maps its JSON text onto Firmware with Gson.
        // The Firmware is stored inside the callback, while initFz runs through runOnUiThread
        // because it touches views. A non-200 code, blank data or a failed request leaves the
        // detail rows hidden.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("iotId", iotId);
        IoTRequest request = new IoTRequestBuilder()
                .setPath("/living/ota/firmware/file/get")
                .setApiVersion("1.0.0")
                .setAuthType("iotAuth")
                .setParams(params).build();
        IoTAPIClient ioTAPIClient = new IoTAPIClientFactory().getClient();
        ioTAPIClient.send(request, new IoTCallback() {
            @SuppressLint("LongLogTag")
            @Override
            public void onFailure(IoTRequest request, Exception e) {
                LogUtils.error("", "onFailure" + e.getMessage());
                Log.e(TAG, "onFailure" + e.getMessage());
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                Gson gson = new Gson();
                if (ioTResponse.getCode() == 200) {
                    if (ioTResponse.getData() != null && !"".equals(ioTResponse.getData().toString().trim())) {
                        JSONObject json = JSON.parseObject(ioTResponse.getData().toString());
                        if (json != null) {
                            // String.valueOf on the fastjson object yields its JSON text, which
                            // Gson reads into a Firmware.
                            setFirmware(IPCameraSetFirmwareUpgradationActivity.this, gson.fromJson(String.valueOf(json), Firmware.class));
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    refreshFirmware(IPCameraSetFirmwareUpgradationActivity.this);
                                }
                            });
                        }
                    }
                }
            }
        });
    }

    /**
     * 获取升级进度
     */
    @SuppressLint("LongLogTag")
    public void getProgress() {
        // Makes the bar visible before each request, so the first poll after confirm is what
        // reveals it.
        progressBar.setVisibility(View.VISIBLE);
        Map<String, Object> paramsUpdata = new HashMap<String, Object>();
        paramsUpdata.put("iotId", iotId);
        Log.e(TAG, "onResponse  getMessage" + paramsUpdata);
        IoTRequest request = new IoTRequestBuilder()
                .setPath("/living/ota/progress/get")
                .setApiVersion("1.0.0")
                .setAuthType("iotAuth")
                .setParams(paramsUpdata).build();
        IoTAPIClient ioTAPIClient = new IoTAPIClientFactory().getClient();
        ioTAPIClient.send(request, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest request, Exception e) {
                LogUtils.error("", "onFailure" + e.getMessage());
                Log.e(TAG, "onFailure" + e.getMessage());
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                Log.e(TAG, "getProgress  ioTResponse" + ioTResponse.getData());
                // A non-200 code, blank data or a failure ends polling, because only initSJ issues
                // the next request.
                if (ioTResponse.getCode() == 200) {
                    if (ioTResponse.getData() != null && !"".equals(ioTResponse.getData().toString().trim())) {
                        JSONObject json = JSON.parseObject(ioTResponse.getData().toString());
                        Log.e(TAG, "getProgress  json:" + json);

                        // Each of the four handled statuses passes its step to initSJ on the UI
                        // thread, and SUCCEEDED, FAILED and TO_BE_UPGRADED also show a toast.
                        // Whether polling goes on depends only on the step, not the status: for
                        // example, TO_BE_UPGRADED with step 0 requests again. Any other status
                        // value ends the loop with no change to the screen.
                        if (json != null) {
                            //升级中
                            if (json.get("status").equals("UPGRADING")) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        updateProgress(IPCameraSetFirmwareUpgradationActivity.this, json.get("step").toString());
                                    }
                                });
                                //升级成功
                            } else if (json.get("status").equals("SUCCEEDED")) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        updateProgress(IPCameraSetFirmwareUpgradationActivity.this, json.get("step").toString());
                                        Toast.makeText(getContext(IPCameraSetFirmwareUpgradationActivity.this), R.string.upgrade_successful, Toast.LENGTH_SHORT).show();
                                    }
                                });
                            } else if (json.get("status").equals("FAILED")) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        updateProgress(IPCameraSetFirmwareUpgradationActivity.this, json.get("step").toString());
                                        Toast.makeText(getContext(IPCameraSetFirmwareUpgradationActivity.this), R.string.upgrade_failed, Toast.LENGTH_SHORT).show();
                                    }
                                });
                                //到升级状态
                            } else if (json.get("status").equals("TO_BE_UPGRADED")) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        updateProgress(IPCameraSetFirmwareUpgradationActivity.this, json.get("step").toString());
                                        Toast.makeText(getContext(IPCameraSetFirmwareUpgradationActivity.this), getString(R.string.ota_doing_upgrade), Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.leftImgview:
                finish();
                // Passing zero for both animations after finish makes the screen close without a
                // transition.
                overridePendingTransition(0, 0);
                break;
            case R.id.urlLin:
                // A stored storage status of 0 blocks the upgrade dialog and shows a toast
                // instead; any other value opens the dialog.
                if (SharedPreferenceManager.getInstance().getStorageStatus() == 0) {
                    Toast.makeText(context, getString(R.string.NO_SD), Toast.LENGTH_SHORT).show();
                } else {
                    showDialog();
                }

                break;
            // The add label appears only while initSJ handles a step of 0 to 99, so cancelling is
            // offered only during an upgrade.
            case R.id.add:
                showDialogCan();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setTranslucentForImageView(this, 0, null);
        setContentView(R.layout.activity_ipcamera_firmware_upgradation);
        context = this;
        // Every request sends this iotId; if the extra is missing, getStringExtra returns null.
        iotId = getIntent().getStringExtra("iotId");
        initView();

    }

    @Override
    public void onDestroy() {
        // Setting the flag before the superclass teardown stops initSJ from issuing another
        // progress request for replies handled from now on.
        destroyed = true;
        super.onDestroy();
    }

    public static TextView getAdd(IPCameraSetFirmwareUpgradationActivity iPCameraSetFirmwareUpgradationActivity) {
        return iPCameraSetFirmwareUpgradationActivity.add;
    }

    public static Context getContext(IPCameraSetFirmwareUpgradationActivity iPCameraSetFirmwareUpgradationActivity) {
        return iPCameraSetFirmwareUpgradationActivity.context;
    }

    public static LinearLayout getJinduLin(IPCameraSetFirmwareUpgradationActivity iPCameraSetFirmwareUpgradationActivity) {
        return iPCameraSetFirmwareUpgradationActivity.jinduLin;
    }

    public static TextView getUrl(IPCameraSetFirmwareUpgradationActivity iPCameraSetFirmwareUpgradationActivity) {
        return iPCameraSetFirmwareUpgradationActivity.url;
    }

    public static LinearLayout getUrlLin(IPCameraSetFirmwareUpgradationActivity iPCameraSetFirmwareUpgradationActivity) {
        return iPCameraSetFirmwareUpgradationActivity.urlLin;
    }

    /**
     * Stores the parsed package; this must happen before refreshFirmware, because initFz reads the
     * field.
     */
    public static void setFirmware(IPCameraSetFirmwareUpgradationActivity iPCameraSetFirmwareUpgradationActivity, Firmware firmware) {
        iPCameraSetFirmwareUpgradationActivity.firmware = firmware;
    }

    public static void refreshFirmware(IPCameraSetFirmwareUpgradationActivity iPCameraSetFirmwareUpgradationActivity) {
        iPCameraSetFirmwareUpgradationActivity.initFz();
    }

    /**
     * Passes the step string unchanged to initSJ, which does the parsing.
     */
    public static void updateProgress(IPCameraSetFirmwareUpgradationActivity iPCameraSetFirmwareUpgradationActivity, String progress) {
        iPCameraSetFirmwareUpgradationActivity.initSJ(progress);
    }
}
