/*
 * Settings screen for one camera device, identified by the iotId extra in the launch intent.
 * onCreate reads the extras, then builds the views and registers this activity as click listener
 * on each row and dialog button. onClick either starts a sub-screen that carries iotId or shows
 * one of two bottom dialogs that are built on first use. The owned flag ("1" owner, "0" member)
 * decides whether the sharing and more-settings rows show and whether the rename dialog opens.
 * Rename and unbind run through asynchronous IoT callbacks that post their UI work to the main
 * thread. onResume asks SettingsCtrl for the device properties each time the screen returns.
 */
package com.aliyun.iot.ipcview.activity.setting;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.ilop.R;
import com.aliyun.iot.ilop.eyrizon.BaseActivity;
import com.aliyun.iot.ilop.eyrizon.page.main.MainActivity;
import com.aliyun.iot.ilop.eyrizon.utils.EqSettingHelp;
import com.aliyun.iot.ilop.eyrizon.utils.StringUtils;
import com.aliyun.iot.ilop.eyrizon.utils.Utils;
import com.aliyun.iot.ipcview.activity.setting.share.ShareDeviceAddMenberActivity;
import com.aliyun.iot.ipcview.activity.setting.share.ShareManagerActivity;
import com.aliyun.iot.ipcview.activity.vip.VIPServiceActivity;
import com.aliyun.iot.ipcview.manager.SettingsCtrl;
import com.aliyun.iot.ipcview.widget.CustomDialog;
import com.aliyun.iotx.linkvisual.linkvisualapi.LinkVisualAPI;
import com.jaeger.library.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;

public class IPCameraSetActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "IPCameraSetActivity";

    private ImageView leftImgView;
    private ImageView rightImgView;

    private TextView eqNameTextView;

    private TextView titleTextView;
    /**
     * Each row is a clickable layout in activity_ipcamera_set. gxsbLayout, shareLayout and
     * gdszLayout are shown or hidden by initView according to owned.
     */
    private LinearLayout shareLayout, sxjSetLayout, kjzsSetLayout, aiSetLayout, cunchuSetLayout, xcSetLayout, yccSetLayout, gxsbLayout, eqNameLayout, gdszLayout;

    private LinearLayout deleteBtn;
    private Dialog aiDialog;
    private Dialog nameDialog;
    private EditText nameEditText;
    private Context context;
    /**
     * Starts empty but is replaced by the intent extra, which may be null. initBundle closes the
     * screen in that case.
     */
    private String iotId = "";
    private String eqName = "";// 设备名称
    /**
     * Keeps the default "1" when the extra is missing. A value other than "1" or "0" leaves the
     * owner-only rows at their layout visibility.
     */
    private String owned = "1";//1：主设备  0:从设备
    private List<String> iotIdList = new ArrayList<>();

    /**
     * The "finish_action" intent goes through LocalBroadcastManager, so only receivers registered
     * with that manager get it. finish is wrapped in runOnUiThread so the method can be called
     * from a callback thread.
     */
    private void goToMainActivity() {
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("finish_action"));
        runOnUiThread(this::finish);
    }

    /**
     * Must run before initView, which reads eqName and owned to fill the name field and pick row
     * visibility.
     */
    private void initBundle() {
        Intent intent = getIntent();
        if (null != intent) {
            iotId = intent.getStringExtra("iotId");
            String ownedExtra = intent.getStringExtra("owned");
            if (ownedExtra != null) {
                owned = ownedExtra;
            }
            eqName = intent.getStringExtra("title");
            // Adds the value as read, even when it is null.
            iotIdList.add(iotId);
            ALog.w(TAG, "iotId:" + iotId + "    owned:" + owned);
            // finish() only schedules the close. onCreate still goes on to initView, so the views
            // are built even when the screen is about to close.
            if (StringUtils.isNullOrEmpty(iotId)) {
                finish();
            }
        } else {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Makes the status bar translucent over this activity with alpha 0, before the layout is
        // set.
        StatusBarUtil.setTranslucentForImageView(IPCameraSetActivity.this, 0, null);
        setContentView(R.layout.activity_ipcamera_set);
        this.context = IPCameraSetActivity.this;
        initBundle();
        initView();
    }

    private void initView() {

        titleTextView = findViewById(R.id.titleText);
        leftImgView = findViewById(R.id.leftImgview);
        rightImgView = findViewById(R.id.rightImgview);

        leftImgView.setOnClickListener(this);

        titleTextView.setText(getString(R.string.set_up));

        shareLayout = findViewById(R.id.shareLayout);
        shareLayout.setOnClickListener(this);
        sxjSetLayout = findViewById(R.id.sxjSetLayout);
        sxjSetLayout.setOnClickListener(this);

        kjzsSetLayout = findViewById(R.id.kjzsSetLayout);
        kjzsSetLayout.setOnClickListener(this);

        aiSetLayout = findViewById(R.id.aiSetLayout);
        aiSetLayout.setOnClickListener(this);

        cunchuSetLayout = findViewById(R.id.cunchuSetLayout);
        cunchuSetLayout.setOnClickListener(this);

        xcSetLayout = findViewById(R.id.xcSetLayout);
        xcSetLayout.setOnClickListener(this);

        yccSetLayout = findViewById(R.id.yccSetLayout);
        yccSetLayout.setOnClickListener(this);

        eqNameLayout = findViewById(R.id.eqNameLayout);
        eqNameLayout.setOnClickListener(this);

        gxsbLayout = findViewById(R.id.gxsbLayout);
        gxsbLayout.setOnClickListener(this);

        gdszLayout = findViewById(R.id.gdszLayout);
        gdszLayout.setOnClickListener(this);

        deleteBtn = findViewById(R.id.deleteBtn);
        deleteBtn.setOnClickListener(this);

        eqNameTextView = findViewById(R.id.eqNameTextView);
        eqNameTextView.setText(eqName);

        // The views xh1, xh2 and xh3 are shown and hidden together with the three owner-only rows,
        // so they disappear with them for members.
        View xh1 = findViewById(R.id.xh1);
        View xh2 = findViewById(R.id.xh2);
        View xh3 = findViewById(R.id.xh3);
        // owned cannot be null here because initBundle only replaces it with a non-null extra.
        if (owned.equals("1")) {
            gxsbLayout.setVisibility(View.VISIBLE);
            xh1.setVisibility(View.VISIBLE);
            shareLayout.setVisibility(View.VISIBLE);
            xh2.setVisibility(View.VISIBLE);
            gdszLayout.setVisibility(View.VISIBLE);
            xh3.setVisibility(View.VISIBLE);
        } else if (owned.equals("0")) {
            gxsbLayout.setVisibility(View.GONE);
            xh1.setVisibility(View.GONE);
            shareLayout.setVisibility(View.GONE);
            xh2.setVisibility(View.GONE);
            gdszLayout.setVisibility(View.GONE);
            xh3.setVisibility(View.GONE);
        }
    }

    /**
     * Routes both buttons of the AI dialog to onClick. cancleBtn dismisses the dialog and sureBtn
     * opens VIPServiceActivity. The dialog itself is not closed on sureBtn.
     */
    private void initShijianDuanView(View view) {
        Button cancleBtn = view.findViewById(R.id.cancleBtn);
        cancleBtn.setOnClickListener(this);
        Button sureBtn = view.findViewById(R.id.sureBtn);
        sureBtn.setOnClickListener(this);
    }

    /**
     * Stores nameEditText for the sureNameBtn branch. The field is cleared only here, and the
     * dialog is inflated once, so text typed earlier stays there when the dialog is reopened.
     */
    private void initUpdateEqNameView(View view) {
        TextView cancleNameBtn = (TextView) view.findViewById(R.id.cancleNameBtn);
        cancleNameBtn.setOnClickListener(this);
        TextView sureNameBtn = (TextView) view.findViewById(R.id.sureNameBtn);
        sureNameBtn.setOnClickListener(this);
        nameEditText = view.findViewById(R.id.nameEditText);
        nameEditText.setText("");
    }

    @Override
    public void onResume() {
        super.onResume();
        ALog.w(TAG, "onResume");
        // Runs on every return to this screen, including after each sub-screen closes, so the
        // properties are fetched again each time.
        SettingsCtrl.getInstance().getProperties(iotId);
    }

    @Override
    public void onClick(View view) {

        // One Intent serves all branches. Only the branches that start an activity give it a
        // target class.
        Intent toIntent = new Intent();
        int id = view.getId();
        if (id == R.id.shareLayout) {
            toIntent.setClass(context, ShareManagerActivity.class);
            toIntent.putExtra("iotId", iotId);
            startActivity(toIntent);
        } else if (id == R.id.leftImgview) {
            finish();
            // Passing 0 for both animations removes the exit transition.
            overridePendingTransition(0, 0);
        } else if (id == R.id.sxjSetLayout) {
            toIntent.setClass(context, IPCameraSetCameraActivity.class);
            toIntent.putExtra("iotId", iotId);
            startActivity(toIntent);
        } else if (id == R.id.kjzsSetLayout) {
            toIntent.setClass(context, IPCameraSetCameraKjzsActivity.class);
            toIntent.putExtra("iotId", iotId);
            startActivity(toIntent);
        } else if (id == R.id.aiSetLayout) {
            // The dialog is inflated and wired on the first tap only. Later taps show the same
            // instance.
            if (aiDialog == null) {
                View dialogAiView = LayoutInflater.from(context).inflate(R.layout.dialog_ai, null);
                initShijianDuanView(dialogAiView);
                aiDialog = Utils.getBottomDialog(context, dialogAiView);
            }
            aiDialog.show();
        } else if (id == R.id.cunchuSetLayout) {
            toIntent.setClass(context, IPCameraSetStorageActivity.class);
            toIntent.putExtra("iotId", iotId);
            startActivity(toIntent);
        } else if (id == R.id.xcSetLayout) {
            toIntent.setClass(context, IPCameraAlbumActivity.class);
            toIntent.putExtra("iotId", iotId);
            // Passes eqName from the launch intent. That field is never updated after a rename.
            toIntent.putExtra("eqName", eqName);
            startActivity(toIntent);
        } else if (id == R.id.yccSetLayout) {
            toIntent.setClass(context, IPCameraCloudServicesActivity.class);
            toIntent.putExtra("iotId", iotId);
            startActivity(toIntent);
        } else if (id == R.id.eqNameLayout) {

            // Only owners can rename. For owned "0" the tap does nothing.
            if (owned.equals("1")) {
                if (nameDialog == null) {
                    View dialogNameView = LayoutInflater.from(context).inflate(R.layout.dialog_update_eq_name, null);
                    initUpdateEqNameView(dialogNameView);
                    nameDialog = Utils.getBottomDialog(context, dialogNameView);
                }
                nameDialog.show();
            }

        } else if (id == R.id.gxsbLayout) {
            //跳转到共享设备添加成员
            toIntent.setClass(context, ShareDeviceAddMenberActivity.class);
            toIntent.putExtra("iotId", iotId);
            // Reads the title from the text view, which already shows the name after a successful
            // rename.
            toIntent.putExtra("title", eqNameTextView.getText().toString());
            startActivity(toIntent);
        } else if (id == R.id.gdszLayout) {
            toIntent.setClass(context, IPCameraSetMoreActivity.class);
            toIntent.putExtra("iotId", iotId);
            toIntent.putExtra("title", eqNameTextView.getText().toString());
            startActivity(toIntent);
        } else if (id == R.id.deleteBtn) {
            showConfirmDel();
        } else if (id == R.id.cancleBtn) {
            if (aiDialog != null && aiDialog.isShowing()) {
                aiDialog.dismiss();
            }
        } else if (id == R.id.sureBtn) {
            toIntent.setClass(this, VIPServiceActivity.class);
            toIntent.putExtra("iotId", iotId);
            startActivity(toIntent);
        } else if (id == R.id.cancleNameBtn) {
            if (nameDialog != null && nameDialog.isShowing()) {
                nameDialog.dismiss();
            }
        } else if (id == R.id.sureNameBtn) {
            // A name that is empty after trimming shows a toast and returns, leaving the dialog
            // open. For example, "  " is rejected.
            if (TextUtils.isEmpty(nameEditText.getText().toString().trim())) {
                Toast.makeText(context, getString(R.string.please_enter_the_device_name), Toast.LENGTH_SHORT).show();
                return;
            }
            // The dialog is dismissed right after the request is sent. The outcome appears later
            // only as a toast.
            setUpdateName(nameEditText.getText().toString().trim());
            if (nameDialog != null && nameDialog.isShowing()) {
                nameDialog.dismiss();
            }
        }
    }

    /**
     * The callbacks may arrive off the main thread, so both post to it: onFailure through the name
     * view, onResponse through a main-looper Handler. On response only eqNameTextView is updated;
     * the response body is not checked.
     */
    private void setUpdateName(final String name) {
        LinkVisualAPI.getInstance().setDeviceNickName(iotId, name,
                new IoTCallback() {
                    @Override
                    public void onFailure(IoTRequest ioTRequest, Exception e) {
                        eqNameTextView.post(() ->
                                Toast.makeText(context, getString(R.string.modification_failed), Toast.LENGTH_SHORT).show());
                    }

                    @Override
                    public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                        Log.d("ChangeEqNameActivity", "onResponse");
                        new Handler(Looper.getMainLooper()).post(() -> {
                            Toast.makeText(context, getString(R.string.modified_successfully), Toast.LENGTH_SHORT).show();
                            eqNameTextView.setText(name);
                        });

                    }
                });
    }

    /**
     * Created while the activity is constructed on the main thread, so runnables posted from the
     * unbind callbacks run on the UI thread.
     */
    public Handler handler = new Handler();
    private final String path = "/uc/setDeviceNickName";

    /**
     * Builds a confirm dialog with cancel on the left and unbind on the right. Only the right
     * button has an event, so requestUnbind is sent only after the user confirms.
     */
    public void showConfirmDel() {

        CustomDialog.Builder builder = new CustomDialog.Builder(this);

        builder.setMsg(R.string.ipc_setting_dialog_unbind_info);
        builder.setRightStr(R.string.ipc_setting_unbind);
        builder.setLeftStr(R.string.ipc_cancel);
        builder.setRightEvent(new CustomDialog.ButtonEvent() {
            @Override
            public void onClick() {
                EqSettingHelp.requestUnbind(iotId, new IoTCallback() {
                    @Override
                    public void onFailure(IoTRequest ioTRequest, Exception e) {
                        Log.e(TAG, "解绑失败");
                        handler.post(() ->
                                Toast.makeText(context, getString(R.string.ipc_setting_unbind_device_fail), Toast.LENGTH_SHORT).show());
                    }

                    @Override
                    public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                        // A null response produces no toast and leaves the screen open.
                        if (null != ioTResponse) {
                            Log.e(TAG, "解绑ioTResponse.getCode():" + ioTResponse.getCode());
                            // Only code 200 counts as success. Any other code shows the same
                            // failure toast as onFailure.
                            if (ioTResponse.getCode() == 200) {
                                Log.e(TAG, "解绑ioTResponse.getCode()11111111:" + 200);
                                //解绑成功
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(context, getString(R.string.ipc_setting_unbind_device_success), Toast.LENGTH_SHORT).show();
                                        // This is a regular broadcast, not the local one used by
                                        // goToMainActivity, so receivers registered for this
                                        // action through the context get it. Then MainActivity is
                                        // started and this screen closes.
                                        sendBroadcast(new Intent("com.example.monitor.AllDevFragment.UPDATE"));
                                        Intent intent = new Intent(IPCameraSetActivity.this, MainActivity.class);
                                        startActivity(intent);
                                        finish();
                                    }
                                });
                            } else {
                                handler.post(() ->
                                        Toast.makeText(context, getString(R.string.ipc_setting_unbind_device_fail), Toast.LENGTH_SHORT).show());
                            }
                        }
                    }
                });
            }
        });
        builder.build();
    }
}
