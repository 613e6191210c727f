/*
 * Builds a Wi-Fi provisioning QR code for a device to scan, then polls the cloud until that device
 * reports it is bound. onCreate reads the network details and device type from the intent, draws a
 * six-digit random number and the region code, and calls getDevToken. A "200" reply passes the
 * token to reData, which draws the QR bitmap; an empty token shows a refresh image instead.
 * Tapping next opens BindingDevActivity under request 888 and starts handler-driven checkByToken
 * polling every 500 ms, which ends when a 200 answer opens BindDeviceActivity, when the check
 * fails, or when onActivityResult removes pending messages.
 */
package com.aliyun.iot.ilop.eyrizon.page.device.adddevice;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.ailabs.tg.utils.StatusBarUtil;
import com.aliyun.alink.business.devicecenter.api.add.DeviceInfo;
import com.aliyun.alink.business.devicecenter.api.discovery.LocalDeviceMgr;
import com.aliyun.iot.aep.sdk.IoTSmart;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.aliyun.iot.ilop.R;
import com.aliyun.iot.ilop.eyrizon.BaseActivity;
import com.aliyun.iot.ilop.eyrizon.utils.ToastUtils;
import com.aliyun.iot.ilop.eyrizon.utils.dialog.LoadingDialog;
import com.aliyun.iot.ilop.eyrizon.utils.http.BaseBackBean;
import com.aliyun.iot.ilop.eyrizon.utils.http.BaseNewBean;
import com.aliyun.iot.ilop.eyrizon.utils.http.LoadCallBack;
import com.aliyun.iot.ilop.eyrizon.utils.http.OkHttpManager;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.zxing.encoding.EncodingHandler;
import com.heytap.mcssdk.utils.LogUtil;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class WifiQrCodeActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "WifiQrCodeActivity";
    /**
     * Always in 100000..999999. It is sent as randomstr when fetching the token and written as the
     * "t" field of the QR text, so the code and the token share the same value.
     */
    private int sixR; // 随机数
    private String pk = ""; //传过来的productKey
    private String pass = ""; //传过来的密码
    private String ssid = "";
    private String bssid = "";
    /**
     * An empty string means no usable token. next refuses to start binding while it is empty, and
     * reData resets it to empty on failure.
     */
    private String devToken = "";
    private ImageView leftImgView,gifshow;
    private ImageView rightImgView;
    private TextView titleTextView;
    private ImageView login_is_show_pwd;
    private RelativeLayout next;
    /**
     * Region id parsed to an int and written unquoted as the "r" field of the QR text.
     */
    private int code;
    private String deviceTypeId;
    private LoadingDialog loadingDialog;
    /**
     * Nothing in this class assigns it. It is only cancelled, after a null check, when the dialog
     * is dismissed or the activity is destroyed.
     */
    public CountDownTimer countDownTimer;

    public Context context = this;

    // 再次查询设备绑定状态
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            checkByToken(devToken);
        }
    };

    /**
     * Sends the token to the token-check API with iotAuth. A 200 reply ends polling by opening the
     * bind screen, and onFailure ends it with a toast. Any other code re-posts message 0 so the
     * check repeats 500 ms later.
     */
    private void checkByToken(String token) {
        Map<String, Object> map = new HashMap<>();
        map.put("token", token);
        IoTRequest request = new IoTRequestBuilder().setPath("/awss/token/check").setApiVersion("1.0.10").setParams(map)
                .setAuthType("iotAuth").build();
        new IoTAPIClientFactory().getClient().send(request, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest request, Exception e) {
                LogUtil.e("WifiQrCodeActivity  \u8bbe\u5907\u7ed1\u5b9a\u5931\u8d25: " + e);
                ToastUtils.showToast(context, getString(R.string.device_binding_failed_please_try_again));
                loadingDialog.dismiss();
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse response) {
                LogUtil.e("WifiQrCodeActivity  onResponse: " + new Gson().toJson(response));
                if (response.getCode() == 200) {
                    LogUtil.e("WifiQrCodeActivity  onResponse: 111");
                    try {
                        loadingDialog.dismiss();
                        JSONObject object = new JSONObject(response.getData().toString());
                        // A missing iotId, deviceName or productKey throws JSONException, which is
                        // reported below with the response's localized message.
                        String iotId = (String) object.get("iotId");
                        DeviceInfo info = new DeviceInfo();
                        info.iotId = iotId;
                        info.deviceName = (String) object.get("deviceName");
                        info.productKey = (String) object.get("productKey");
                        info.devType = deviceTypeId;
                        Intent intent = new Intent();
                        intent.putExtra("deviceInfo", info);
                        intent.putExtra("deviceToken", token);
                        intent.setClass(WifiQrCodeActivity.this, BindDeviceActivity.class);
                        finishActivity(888); // the camera answered, so the wait (BindingDevActivity) ends
                        startActivityForResult(intent, 888);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastUtils.showToast(context, response.getLocalizedMsg());
                        loadingDialog.dismiss();
                    }
                } else {
                    // No dismiss here, so the loading dialog stays up while polling continues.
                    handler.sendEmptyMessageDelayed(0, 500L);
                    LogUtil.e("WifiQrCodeActivity  onResponse: 222");
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wifi_qr_code);
        StatusBarUtil.setTranslucentForCoordinatorLayout(this, 0);
        // The dismiss listener is where discovery stops and the timer is cancelled, so every
        // dismiss, including those in checkByToken, also ends both.
        loadingDialog = new LoadingDialog(context);
        loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                LocalDeviceMgr.getInstance().stopDiscovery();
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
            }
        });
        gifshow = findViewById(R.id.gif_show);
        Glide.with(this).asGif().load(R.drawable.xx).into(gifshow);

        titleTextView = findViewById(R.id.titleText);
        leftImgView = findViewById(R.id.leftImgview);
        rightImgView = findViewById(R.id.rightImgview);
        leftImgView.setOnClickListener(this);
        titleTextView.setText(R.string.addDevice);
        next = findViewById(R.id.next);
        next.setOnClickListener(this);
        Intent intent = getIntent();
        pk = intent.getStringExtra("pk");
        pass = intent.getStringExtra("pass");
        ssid = intent.getStringExtra("ssid");
        bssid = intent.getStringExtra("bssid");
        deviceTypeId = intent.getStringExtra("deviceTypeId");
        login_is_show_pwd = findViewById(R.id.login_is_show_pwd);
        login_is_show_pwd.setOnClickListener(this);
        // nextInt(900000) yields 0..899999, so adding 100000 always gives six digits; for example,
        // 42 becomes 100042.
        sixR = 100000 + new SecureRandom().nextInt(900000);
        // getShortRegionId must return a numeric string, otherwise parseInt throws
        // NumberFormatException and onCreate fails.
        code = Integer.parseInt(IoTSmart.getShortRegionId());
        getDevToken(bssid, pass, sixR + "");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissing a showing dialog triggers its listener, which does the same cleanup, so
        // stopDiscovery and cancel run once on either path.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        } else {
            LocalDeviceMgr.getInstance().stopDiscovery();
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.leftImgview:
                finish();
                overridePendingTransition(0, 0);
                break;
            case R.id.next:
                // devToken starts as "" and reData sets it back to "" on failure, so this check
                // blocks binding until a token has been fetched.
                if (!"".equals(devToken)) {
                    Intent intent = new Intent(WifiQrCodeActivity.this, BindingDevActivity.class);
                    intent.putExtra("deviceTypeId", deviceTypeId);
                    intent.putExtra("devToken", devToken);
                    startActivityForResult(intent, 888);
                    // BindingDevActivity is started first so that the poll's finishActivity(888)
                    // has a screen to close once the device answers.
                    handler.sendEmptyMessage(0); // checks the token until the camera answers
                } else {
                    ToastUtils.showToast(WifiQrCodeActivity.this, getString(R.string.image_refresh_qr));
                }
                break;
            case R.id.login_is_show_pwd:
                // Tapping the QR image re-requests the token with the same sixR, so the random
                // number in the token and in the QR stays consistent across refreshes.
                getDevToken(bssid, pass, sixR + "");
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The wait has ended (bound, run out or left), so the token check stops.
        handler.removeMessages(0);
    }

    /**
     * Posts the BSSID, password and random string as a JSON body. The reply's "200" code and data
     * string decide whether the QR or the refresh image is shown.
     */
    private void getDevToken(String bssidstr, String password, String randomstr) {
        com.alibaba.fastjson.JSONObject postBody = new com.alibaba.fastjson.JSONObject();
        postBody.put("bssidstr",bssidstr);
        postBody.put("password",password);
        postBody.put("randomstr",randomstr);
        OkHttpManager.getInstance().postRequest("https://iot.vendor.example/provider/equipment/data/inner/verifyToken", new LoadCallBack<BaseNewBean<String>>(this) {
            @Override
            public void onError(Call call, int code, Exception e, String errorMsg) {
                Log.e("tag", "Exception = " + code);
                // A 500 clears the token and shows the refresh image, and may also toast the
                // server's message.
                if(code == 500){
                    reData("");
                }
                // The error body is parsed as BaseBackBean to toast its msg; any parse exception
                // falls back to the generic failure toast.
                try {
                    BaseBackBean baseBackBean = new Gson().fromJson(errorMsg, BaseBackBean.class);
                    if(baseBackBean != null){
                        ToastUtils.showToast(WifiQrCodeActivity.this,baseBackBean.getMsg());
                    }
                }catch (Exception e1){
                    ToastUtils.showToast(WifiQrCodeActivity.this,getString(R.string.http_post_failed));
                }
            }

            @Override
            public void onSuccess(Call call, Response response, BaseNewBean<String> stringBaseNewBean) {
                Log.e("WifiQrCodeActivity", "onSuccess = " + new Gson().toJson(stringBaseNewBean));
                if (stringBaseNewBean != null) {
                    String message = stringBaseNewBean.getMessage();
                    // The code is compared as a string, so only the exact text "200" counts as
                    // success.
                    if ("200".equals(stringBaseNewBean.getCode())) {
                        Log.e("WifiQrCodeActivity", "dev  token " + stringBaseNewBean.getData());
                        reData(stringBaseNewBean.getData());
                    }else{
                        ToastUtils.showToast(context, message);
                    }
                }
            }
        }, postBody, context);
    }

    /**
     * With a token, stores it and encodes v, r, s, p, b and t as JSON into an 800x800 QR bitmap.
     * For example, code 3, ssid Home, pass pw, bssid aa:bb and sixR 123456 give
     * {"v":"Ali_1","r":3,"s":"Home","p":"pw","b":"aa:bb","t":"123456"}.
     */
    private void reData(String devToken) {
        if(!"".equals(devToken)){
            this.devToken = devToken;
            String text = "{\"v\":\"Ali_1\",\"r\":" + code + ",\"s\":\"" + ssid + "\",\"p\":\"" + pass + "\",\"b\":\"" + bssid + "\",\"t\":\"" + sixR + "\"}";
            LogUtil.e("bssid----------------- " + bssid);
            Bitmap bitmap = EncodingHandler.createQRCode(text, 800, 800, null);
            login_is_show_pwd.setImageBitmap(bitmap);
        }else{
            this.devToken = "";
            login_is_show_pwd.setImageResource(R.drawable.sx);
            // The refresh image is sized to 800x800 to match the QR bitmap. The last
            // setLayoutParams applies both width and height.
            ViewGroup.LayoutParams layoutParams = login_is_show_pwd.getLayoutParams();
            layoutParams.width = 800;
            login_is_show_pwd.setLayoutParams(layoutParams);
            layoutParams.height = 800;
            login_is_show_pwd.setLayoutParams(layoutParams);
            ToastUtils.showToast(context, getString(R.string.image_refresh_qr));
        }

    }

}
