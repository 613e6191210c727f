/*
 * Shows the reset instructions for one device model and then passes the phone's current Wi-Fi
 * identity on to the password step. onCreate reads the product key from the launching intent and
 * uses it to pick the tip text and picture. If location permission is missing, it asks for it. It
 * then calls getDevInfo, whose asynchronous reply writes the product name into sbNameText through
 * the static accessors. Tapping next reads the SSID and BSSID at that moment and starts
 * WifiConnectActivity with pk, ssid and bssid under request code 888. The back icon only finishes
 * the screen, with no transition.
 */
package com.aliyun.iot.ilop.eyrizon.page.device.adddevice;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alibaba.ailabs.tg.utils.StatusBarUtil;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.linksdk.tmp.extbone.PermissionPageUtils;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.ilop.R;
import com.aliyun.iot.ilop.eyrizon.BaseActivity;
import com.aliyun.iot.ilop.eyrizon.utils.ToastUtils;
import com.aliyun.iot.ilop.eyrizon.utils.Utils;
import com.aliyun.iot.ilop.eyrizon.utils.dialog.CustomDialogTS;
import com.aliyun.iotx.linkvisual.linkvisualapi.LinkVisualAPI;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.heytap.mcssdk.utils.LogUtil;

import java.util.List;

public class OneDeviceResetActivity extends BaseActivity implements View.OnClickListener {

    private TextView titleTextView;
    private ImageView leftImgView;
    private ImageView rightImgView;
    /**
     * Set in onCreate from the "pk" extra, so it becomes null when the extra is absent; it drives
     * both the picture choice and the getByProductKey lookup.
     */
    private String pk="";
    private RelativeLayout next;
    private LinearLayout linLay1;
    private String modelName;
    /**
     * The activity itself, bound at construction; it serves as the Context for dialogs, Glide,
     * toasts, intents and getBSSID's system service lookup.
     */
    public Context context=this;
    private TextView sbNameText;
    /**
     * Product name taken from the getByProductKey reply; setPkName writes it and getPkName reads
     * it back when the label is filled.
     */
    private String pkName="";
    private ImageView login_is_show_pwd;


    /**
     * Below Android M it asks PackageManager whether this package holds coarse location, which was
     * fixed at install time. From M on it uses ContextCompat.checkSelfPermission, which reflects
     * runtime grants. Only the coarse permission decides the result.
     */
    public static boolean checkLocationCompetence(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            PackageManager pm = context.getPackageManager();
            boolean permission = (PackageManager.PERMISSION_GRANTED ==
                    pm.checkPermission("android.permission.ACCESS_COARSE_LOCATION", context.getPackageName()));
            return permission;
        } else {
            return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        }
    }

    /**
     * Drops the colons and upper-cases the result, e.g. "aa:bb:cc:11:22:33" gives "AABBCC112233".
     * It returns null when there is no WifiManager or the BSSID is null or empty.
     */
    private String getBSSID() {
        WifiManager wifiManager = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            WifiInfo info = wifiManager.getConnectionInfo();
            if (!TextUtils.isEmpty(info.getBSSID())) {
                return info.getBSSID().replaceAll(":", "").toUpperCase();
            }
        }
        return null;
    }


    /**
     * Looks up the product record for pk. The label changes only when the reply's data parses to a
     * JSON object with a "name" key. A failure is just logged, so the label keeps what the layout
     * gave it.
     */
    private void getDevInfo() {
        LinkVisualAPI.getInstance().getByProductKey(pk, new IoTCallback() {

            @Override
            public void onFailure(IoTRequest ioTRequest, Exception e) {
                LogUtil.e("getByProductKey" + e.getLocalizedMessage());
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                if (ioTResponse == null) {
                    return;
                }
                // No data or a blank body leaves the label as it is.
                if (ioTResponse.getData() == null || "".equals(ioTResponse.getData().toString().trim())) {
                    return;
                }
                // The data is parsed from its string form, and only the top-level "name" key is
                // used.
                JSONObject json = JSON.parseObject(ioTResponse.getData().toString());
                if (json != null && json.containsKey("name")) {
                    setPkName(OneDeviceResetActivity.this, json.getString("name"));
                    // The name is stored first and then read back through the static accessors.
                    // Any exception from updating the view is printed and swallowed, so it never
                    // leaves the network callback.
                    try {
                        getSbNameText(OneDeviceResetActivity.this).setText(getPkName(OneDeviceResetActivity.this) + "");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Prefers the SSID of the saved configuration whose networkId matches the current connection,
     * when getConfiguredNetworks returns a list. Otherwise it keeps WifiInfo's own value, which
     * the platform reports as "<unknown ssid>" when no name can be read.
     */
    private String getSSID() {
        WifiManager wifiMgr = (WifiManager) this.getApplicationContext().getSystemService(WIFI_SERVICE);
        WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
        String SSID = wifiInfo.getSSID();
        int netId = wifiInfo.getNetworkId();
        List<WifiConfiguration> configs = wifiMgr.getConfiguredNetworks();
        if (configs != null) for (WifiConfiguration config : configs) {
            if (config.networkId == netId) {
                SSID = config.SSID;
                break;
            }
        }

        // Strips one pair of surrounding quotes, e.g. "\"Home\"" becomes "Home". The length must
        // exceed 2, so a bare "\"\"" stays as it is instead of becoming empty, and an unquoted
        // name is returned unchanged.
        if (SSID.length() > 2 && SSID.charAt(0) == '"' && SSID.charAt(SSID.length() - 1) == '"') {
            return SSID.substring(1, SSID.length() - 1);
        }
        return SSID;
    }


    /**
     * Shows the in-app rationale for location access before any system prompt appears. Declining
     * only closes the dialog, so the screen stays usable without the permission.
     */
    public void DialogsTS() {

        CustomDialogTS  customDialog =new CustomDialogTS(context);
        customDialog.setTitle(getString(R.string.qxsm5));
        customDialog.setYesOnclickListener(getString(R.string.ipc_allow), new CustomDialogTS.onYesOnclickListener() {
            @Override
            public void onYesClick(){

                // On HarmonyOS no runtime prompt is raised; an explanation dialog leads the user
                // to this app's settings page to grant it by hand.
                if (Utils.isHarmonyOS()){
                    openAppDetails(getString(R.string.hmqxsm1));
                }else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        String[] permissions = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
                        // Asks for coarse and fine location together under request code 2.
                        ActivityCompat.requestPermissions(OneDeviceResetActivity.this, permissions, 2);
                    }else {
                        String[] permissions = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
                        ActivityCompat.requestPermissions(OneDeviceResetActivity.this, permissions, 2);

                    }

                }

                // Dismissed after either path has started, so the rationale never stays under the
                // system prompt or the settings dialog.
                customDialog.dismiss();
            }
        });
        customDialog.setNoOnclickListener(getString(R.string.ipc_prohibit), new CustomDialogTS.onNoOnclickListener() {
            @Override
            public void onNoClick() {
                customDialog.dismiss();
            }
        });
        customDialog.show();

    }

    /**
     * 打开权限设置界面
     */
    private void openAppDetails(String name) {
        // The message joins the passed permission text and the grant request with a full-width
        // comma. The positive button opens this app's system details page, and cancel only closes
        // the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(name+"，"+getString(R.string.please_grant));
        builder.setPositiveButton(getString(R.string.manual_authorization), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();
                intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setData(android.net.Uri.parse("package:" + getPackageName()));
                // NEW_TASK, NO_HISTORY and EXCLUDE_FROM_RECENTS open the settings page in its own
                // task; it is dropped once the user leaves and never appears in recents.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                startActivity(intent);
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), null);
        builder.show();
    }

    @Override
    public void onClick(View view) {
        Intent intent=new Intent();
        switch (view.getId()) {
            case R.id.leftImgview:
                finish();
                // Called right after finish so that the closing animation is suppressed.
                overridePendingTransition(0, 0);
                break;
            case R.id.next:
                // Read at tap time rather than in onCreate, so a network switch made while this
                // screen was open is picked up.
                String ssid = getSSID();
                // When the platform can't give a network name, a toast is shown and nothing is
                // launched.
                if (!"<unknown ssid>".equals(ssid)) {
                    intent.putExtra("pk",pk);
                    intent.putExtra("ssid",ssid);
                    // May be null here; it is passed on as is, and WifiConnectActivity rereads the
                    // BSSID on every resume.
                    intent.putExtra("bssid",getBSSID());
                    intent.setClass(context, WifiConnectActivity.class);
                    startActivityForResult(intent, 888);
                } else {
                    ToastUtils.showToast(context,getString(R.string.wifi_lj));
                }

                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_one_reset);
        StatusBarUtil.setTranslucentForCoordinatorLayout(OneDeviceResetActivity.this, 0);
        titleTextView = (TextView) findViewById(R.id.titleText);
        leftImgView = (ImageView) findViewById(R.id.leftImgview);
        rightImgView = (ImageView) findViewById(R.id.rightImgview);
        // Only asks when coarse location is missing. The rest of onCreate runs at once whatever
        // the user later answers.
        if (!checkLocationCompetence(this)) {
            //动态请求位置权限
            requesLocation(this);
        }
        leftImgView.setOnClickListener(this);
        titleTextView.setText(R.string.selectDeviceType);
        ImageView type_image = (ImageView) findViewById(R.id.type_image);

        Intent intent=getIntent();
        pk=intent.getStringExtra("pk");
        TextView tips_tv = (TextView) findViewById(R.id.tips_tv);
        Log.e("xxx",pk+" ");

        // Each branch pairs a reset tip with a picture for a fixed group of product keys. Any
        // other key, a null pk included, falls to the final else with the generic tip and the
        // default background.
        if("a1KQE5DkM0Y".equals(pk) || "a1TOFOKwVOR".equals(pk)){
            tips_tv.setText(getString(R.string.whitedevResetMsg));
            // Every picture uses the same Glide options: full disk caching, a placeholder, a
            // centre crop and corners rounded to 10 dp, converted to pixels by Utils.dip2px.
            Glide.with(context).load(R.mipmap.outdoor_reset)
                    .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)
                            .placeholder(R.mipmap.outdoor_reset)
                            .transforms(new CenterCrop(), new RoundedCorners(Utils.dip2px(context, 10))))
                    .into(type_image);
        }else if("a1bmgQm6IMw".equals(pk) || "a17nUjyVPMu".equals(pk)){
            tips_tv.setText(getString(R.string.jidevResetMsg));

            if("a17nUjyVPMu".equals(pk)){
                Glide.with(context).load(R.mipmap.qp3_icon)
                        .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)
                                .placeholder(R.mipmap.qp3_icon)
                                .transforms(new CenterCrop(), new RoundedCorners(Utils.dip2px(context, 10))))
                        .into(type_image);
            }else {
                Glide.with(context).load(R.drawable.set_bg_def)
                        .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)
                                .placeholder(R.drawable.set_bg_def)
                                .transforms(new CenterCrop(), new RoundedCorners(Utils.dip2px(context, 10))))
                        .into(type_image);
            }
        }else if("a1ZMconBnBm".equals(pk)){
            tips_tv.setText(getString(R.string.devResetMsg));
            Glide.with(context).load(R.drawable.set_bg_def)
                    .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)
                            .placeholder(R.drawable.set_bg_def)
                            .transforms(new CenterCrop(), new RoundedCorners(Utils.dip2px(context, 10))))
                    .into(type_image);
        }else if("a1tdRmrnI1j".equals(pk) || "a1zxoEJb0M7".equals(pk)){
            tips_tv.setText(getString(R.string.devResetMsg));
            if("a1zxoEJb0M7".equals(pk)){
                // Here the placeholder differs from the loaded image, so yello_reset shows until
                // itel_icon is ready.
                Glide.with(context).load(R.mipmap.itel_icon)
                        .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)
                                .placeholder(R.mipmap.yello_reset)
                                .transforms(new CenterCrop(), new RoundedCorners(Utils.dip2px(context, 10))))
                        .into(type_image);
            }else {
                Glide.with(context).load(R.mipmap.yello_reset)
                        .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)
                                .placeholder(R.mipmap.yello_reset)
                                .transforms(new CenterCrop(), new RoundedCorners(Utils.dip2px(context, 10))))
                        .into(type_image);
            }

        }else {
            tips_tv.setText(getString(R.string.devResetMsg));
            Glide.with(context).load(R.drawable.set_bg_def)
                    .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)
                            .placeholder(R.drawable.set_bg_def)
                            .transforms(new CenterCrop(), new RoundedCorners(Utils.dip2px(context, 10))))
                    .into(type_image);
        }

        modelName = intent.getStringExtra("modelName");


        next = findViewById(R.id.next);
        next.setOnClickListener(this);
        linLay1 = findViewById(R.id.linLay1);
        sbNameText = findViewById(R.id.sbName);
        linLay1.setVisibility(View.VISIBLE);
        next.setVisibility(View.VISIBLE);
        // Replaces the title set earlier in onCreate, so select_device is the one the user sees.
        titleTextView.setText(R.string.select_device);

        // Called last, after sbNameText is bound, because the reply writes into that view.
        getDevInfo();


    }

    /**
     * This getter, getSbNameText and setPkName let the anonymous callback in getDevInfo reach
     * private fields through an explicit activity reference.
     */
    public static String getPkName(OneDeviceResetActivity oneDeviceResetActivity) {
        return oneDeviceResetActivity.pkName;
    }

    public static TextView getSbNameText(OneDeviceResetActivity oneDeviceResetActivity) {
        return oneDeviceResetActivity.sbNameText;
    }

    /**
     * Does nothing for a null or finishing activity. From Android M it shows the in-app rationale
     * dialog. Below M, where grants come at install, it opens the permission page through
     * PermissionPageUtils, and any exception from that jump is printed and ignored.
     */
    private void requesLocation(Activity activity) {

        if (activity != null) {

            if (!activity.isFinishing()) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    DialogsTS();

                } else {
                    try {
                        PermissionPageUtils permissionPageUtils = new PermissionPageUtils(activity);
                        permissionPageUtils.jumpPermissionPage();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        }
    }


    /**
     * Static bridge to the private openAppDetails for a caller that holds an activity reference.
     */
    public static void openAppDetailsOf(OneDeviceResetActivity oneDeviceResetActivity, String string) {
        oneDeviceResetActivity.openAppDetails(string);
    }

    public static void setPkName(OneDeviceResetActivity oneDeviceResetActivity, String string) {
        oneDeviceResetActivity.pkName = string;
    }


}
