/*
 * Collects the password for the Wi-Fi network the phone is on and forwards everything needed for
 * QR-code provisioning. onCreate takes pk, ssid, bssid and deviceTypeId from the intent. onResume
 * then replaces ssid and bssid with fresh system values, including after a return from the Wi-Fi
 * settings shortcut. A TextWatcher enables next once the password reaches eight characters. Next
 * checks the BSSID again and starts WifiQrCodeActivity with pass, pk, ssid, bssid and deviceTypeId
 * under request code 888.
 */
package com.aliyun.iot.ilop.eyrizon.page.device.adddevice;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.ailabs.tg.utils.StatusBarUtil;
import com.aliyun.iot.ilop.R;
import com.aliyun.iot.ilop.eyrizon.BaseActivity;

import java.util.List;

/**
 * step1:输入wifi账号和密码
 */
public class WifiConnectActivity extends BaseActivity implements View.OnClickListener {

    private TextView titleTextView;
    private ImageView leftImgView;
    private ImageView rightImgView;
    private ImageView setWifiImg;

    private EditText wifiName;  //wifi账号
    private EditText wifiPass; //wifi密码
    private RelativeLayout next; //下一步
    private TextView nextStep;
    private ImageView loginisshowpwd;

    /**
     * Set from the intent in onCreate and replaced in each onResume, so when next is tapped it
     * holds the system's current name, not the caller's.
     */
    public String ssid; //传递的wifi账号
    public String bssid="";//传递的wifi BSSID
    public Context context=this;
    private String deviceTypeId;
    public String productKey;

    /**
     * Uses the same format as the reset screen: colons dropped and letters upper-cased, e.g.
     * "aa:bb:cc:11:22:33" gives "AABBCC112233". Null is returned when there is no WifiManager or
     * the BSSID is null; an empty BSSID comes back empty.
     */
    private String getBSSID() {
        WifiManager myWifiManager = (WifiManager) getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        if (myWifiManager != null) {
            WifiInfo myWifiInfo = myWifiManager.getConnectionInfo();

            if (null == myWifiInfo.getBSSID()) {
                return null;
            }
            String mBSSID = myWifiInfo.getBSSID().replaceAll(":", "")
                    .toUpperCase();
            return mBSSID;
        }

        return null;
    }

    /**
     * Does the same lookup and quote stripping as the reset screen. It also returns an empty
     * string when getConnectionInfo yields no WifiInfo.
     */
    private String getSSID() {
        WifiManager wifiMgr = (WifiManager) this.getApplicationContext().getSystemService(WIFI_SERVICE);
        WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
        if(wifiInfo==null){
            return "";
        }
        String SSID = wifiInfo.getSSID();
        int netId = wifiInfo.getNetworkId();
        List<WifiConfiguration> configs = wifiMgr.getConfiguredNetworks();
        if (configs != null) {
            for (WifiConfiguration config : configs) {
                if (config.networkId == netId) {
                    SSID = config.SSID;
                    break;
                }
            }
        }

        if (SSID.length() > 2 && SSID.charAt(0) == '"' && SSID.charAt(SSID.length() - 1) == '"') {
            return SSID.substring(1, SSID.length() - 1);
        }
        return SSID;
    }


    /**
     * True only when there is an active network, it is Wi-Fi, and it reports as connected.
     */
    public boolean isWifiConnected(Context context) {
        ConnectivityManager connect = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connect.getActiveNetworkInfo();
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI
                && info.isConnected();
    }

    /**
     * Only afterTextChanged acts. It measures the whole password field, so typing, pasting and
     * deleting all re-check the minimum: 7 characters leave next unclickable and grey, while 8
     * make it clickable and blue.
     */
    public TextWatcher textWatcher= new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (wifiPass.getText().length()>=8) {
                next.setClickable(true);
                nextStep.setTextColor(Color.parseColor("#2743FD"));
            } else {
                next.setClickable(false);
                nextStep.setTextColor(Color.parseColor("#979797"));
            }
        }
    };

    @Override
    public void onClick(View view) {
        Intent intent=new Intent();
        switch (view.getId()) {
            case R.id.leftImgview:
                finish();
                overridePendingTransition(0, 0);
                break;
            case R.id.next:
                //wifi密码
                String wifiPwd = wifiPass.getText().toString();
                // The length is checked again at tap time. The BSSID must also be non-null and
                // differ from "020000000000"; otherwise a toast is shown and nothing is launched.
                if(bssid != null && !bssid.equals("020000000000") && wifiPwd.length()>=8) {
                    //传递数据至二维码配网页面
                    intent.putExtra("pass",wifiPass.getText().toString());
                    intent.putExtra("pk",productKey);
                    intent.putExtra("ssid",ssid);
                    intent.putExtra("bssid",bssid);
                    intent.putExtra("deviceTypeId",deviceTypeId);
                    intent.setClass(context, WifiQrCodeActivity.class);
                    // Request code 888 matches the one used to open this screen.
                    startActivityForResult(intent, 888);
                } else {
                    Toast.makeText(this,"请检查网络或位置权限",Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.setWifiImg://跳转设置wifi
                // Opens the system Wi-Fi list. On return, onResume rereads the SSID and BSSID, so
                // a switched network shows up here.
                Intent wifiSettingsIntent = new Intent("android.settings.WIFI_SETTINGS");
                startActivity(wifiSettingsIntent);
                break;

            case R.id.login_is_show_pwd://明暗密码
                // Saved because changing the input type can move the cursor; it is restored after
                // the switch.
                int index = wifiPass.getSelectionStart(); //获取光标位置
                // Any type other than exactly text plus password, the visible variant included,
                // switches to hidden with hide_icon. Hidden switches to visible with show_icon.
                if (wifiPass.getInputType() != (InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT)) {
                    wifiPass.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                    loginisshowpwd.setBackgroundResource(R.mipmap.hide_icon);
                } else {
                    wifiPass.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
                    loginisshowpwd.setBackgroundResource(R.mipmap.show_icon);
                }
                wifiPass.setSelection(index);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_wifi);
        StatusBarUtil.setTranslucentForCoordinatorLayout(WifiConnectActivity.this, 0);
        Intent intent=getIntent();
        productKey=intent.getStringExtra("pk");
        ssid=intent.getStringExtra("ssid");
        bssid=intent.getStringExtra("bssid");
        deviceTypeId=intent.getStringExtra("deviceTypeId");

        titleTextView = (TextView) findViewById(R.id.titleText);
        leftImgView = (ImageView) findViewById(R.id.leftImgview);
        rightImgView = (ImageView) findViewById(R.id.rightImgview);
        leftImgView.setOnClickListener(this);
        titleTextView.setText(R.string.wifi);
        setWifiImg= (ImageView) findViewById(R.id.setWifiImg);
        setWifiImg.setOnClickListener(this);
        loginisshowpwd= (ImageView) findViewById(R.id.login_is_show_pwd);
        loginisshowpwd.setOnClickListener(this);

        next = (RelativeLayout) findViewById(R.id.next);
        next.setOnClickListener(this);

        // Must follow setOnClickListener, which makes a view clickable. Calling it earlier would
        // leave next active before any password is typed.
        next.setClickable(false);

        nextStep= (TextView) findViewById(R.id.nextStep);
        nextStep.setTextColor(Color.parseColor("#979797"));

        wifiName= (EditText) findViewById(R.id.wifiName);
        // Shows the caller's SSID only until onResume replaces it.
        wifiName.setText(ssid);  //传递的wifi账号

        wifiPass= (EditText) findViewById(R.id.wifiPass);
        // Attached after next and nextStep are bound, since the watcher writes to both.
        wifiPass.addTextChangedListener(textWatcher);

    }

    @Override
    public void onResume() {
        super.onResume();

        //重新获取
        ssid = getSSID();
        bssid=getBSSID();

        wifiName.setText(ssid);  //传递的wifi账号
    }

    /**
     * This getter, getNextStep and getWifiPass expose the button, its label and the password field
     * through an explicit activity reference.
     */
    public static RelativeLayout getNext(WifiConnectActivity wifiConnectActivity) {
        return wifiConnectActivity.next;
    }

    public static TextView getNextStep(WifiConnectActivity wifiConnectActivity) {
        return wifiConnectActivity.nextStep;
    }

    public static EditText getWifiPass(WifiConnectActivity wifiConnectActivity) {
        return wifiConnectActivity.wifiPass;
    }
}
