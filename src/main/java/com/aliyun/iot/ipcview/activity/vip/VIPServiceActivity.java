/*
 * Shows one device's cloud-storage VIP status and links to its plan, order and policy screens.
 * onCreate reads the eqId and iotId extras and the UI language, wires the rows in initView, then
 * calls searchVip. searchVip posts the user and device to the server and writes either a
 * not-opened label or the end time into vip_time. searchVip also runs in onResume, so the first
 * launch sends the request twice, and again after a result with codes 666 and 999. onClick turns
 * each row tap into an Intent carrying iotId, plus eqId for the order list.
 */
package com.aliyun.iot.ipcview.activity.vip;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.sdk.android.tbrest.utils.LogUtil;
import com.aliyun.iot.ilop.R;
import com.aliyun.iot.ilop.eyrizon.BaseActivity;
import com.aliyun.iot.ilop.eyrizon.page.bean.VipPaypalInfoBean;
import com.aliyun.iot.ilop.eyrizon.page.login.PrivacyPolicy;
import com.aliyun.iot.ilop.eyrizon.utils.SharedDataUtil;
import com.aliyun.iot.ilop.eyrizon.utils.http.BaseNewBean;
import com.aliyun.iot.ilop.eyrizon.utils.http.LoadCallBack;
import com.aliyun.iot.ilop.eyrizon.utils.http.OkHttpManager;
import com.google.gson.Gson;
import com.jaeger.library.StatusBarUtil;

import okhttp3.Call;
import okhttp3.Response;

public class VIPServiceActivity extends BaseActivity implements View.OnClickListener {
    private final static String TAG = "VIPServiceActivity";

    private LinearLayout vip_layout;
    private LinearLayout order_layout;
    private LinearLayout about_layout;
    private LinearLayout info_layout;
    private LinearLayout plan_layout;

    private TextView vip_time;
    private Context context;
    private String iotId;
    private String eqId;
    /**
     * Holds the policy page address chosen on the last about_layout tap; it stays empty until
     * then.
     */
    public String currentUrl = "";
    /**
     * Language code of the current locale, captured in onCreate and read by the about_layout
     * branch; only "zh" selects the Chinese policy page.
     */
    private String systemLocal;

    /**
     * Every row and the back button share this activity as their click listener, so the switch on
     * the view id in onClick routes all taps.
     */
    private void initView() {
        vip_time = findViewById(R.id.vip_time);
        vip_layout =findViewById(R.id.vip_layout);
        vip_layout.setOnClickListener(this);
        order_layout =findViewById(R.id.order_layout);
        order_layout.setOnClickListener(this);
        about_layout =findViewById(R.id.about_layout);
        about_layout.setOnClickListener(this);
        info_layout =findViewById(R.id.info_layout);//隐私信息
        info_layout.setOnClickListener(this);
        plan_layout=findViewById(R.id.plan_layout);
        plan_layout.setOnClickListener(this);
        ImageView leftImgView = (ImageView)findViewById(R.id.backBtn);
        leftImgView.setOnClickListener(this);
    }

    /**
     * Sends the stored userId as muserId and iotId as eqCode. The context field must already be
     * set, so this can only run after onCreate assigns it.
     */
    private void searchVip() {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("muserId", SharedDataUtil.getSharedStringData(context,"userId"));
        jsonObject.put("eqCode",iotId);
      String url = "https://iot.vendor.example/provider/cloud/storage/inner/getLiberalData";
      OkHttpManager.getInstance().postRequest(url,
          new LoadCallBack<BaseNewBean<VipPaypalInfoBean>>(context) {
            @Override
            public void onError(Call call, int code, Exception e, String id){

                LogUtil.e("lgz Exception = " + e.toString());
                  Gson gson = new Gson();
                  try {
                      BaseNewBean loginBean = null;
                      String result = id;
                      loginBean = gson.fromJson(result, BaseNewBean.class);
                      if (loginBean != null) {
                          Toast.makeText(getContext(VIPServiceActivity.this), loginBean.getMessage(), Toast.LENGTH_LONG).show();
                      }
                  } catch (Exception ee) {
                      Toast.makeText(getContext(VIPServiceActivity.this), getString(R.string.http_post_failed), Toast.LENGTH_LONG).show();
                  }

                }

            @Override
            public void onSuccess(Call call, Response response, BaseNewBean<VipPaypalInfoBean> stringBaseNewBean) {
                if (stringBaseNewBean != null) {

                    Gson gson = new Gson();
                    LogUtil.e("URL_LOGIN onSuccess = " + gson.toJson(stringBaseNewBean));
                    String msg = stringBaseNewBean.getMessage();
                    String code = stringBaseNewBean.getCode();

                    // Only code "200" updates the label: isLiberal "0" shows the not-opened text,
                    // and any other value shows endTime as the server sent it. Other codes toast
                    // the server message, and a null bean does nothing.
                    if ("200".equals(code)) {
                        if (stringBaseNewBean.getData().getIsLiberal().equals("0")){
                            vip_time.setText( getResources().getString(R.string.NotOpened));
                        }else {
                            vip_time.setText( stringBaseNewBean.getData().getEndTime());
                        }
                    } else {

                        Toast.makeText(getContext(VIPServiceActivity.this), msg, Toast.LENGTH_LONG).show();
                    }
                }

            }
        }, jsonObject, context);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Refreshes the status only when both the request code and the result code match; all
        // other results are ignored.
        if (requestCode == 666 && resultCode == 999) {

            searchVip();

        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            // This row and plan_layout start the same plan screen with the same iotId extra.
            case R.id.vip_layout:
                Intent intent = new Intent(VIPServiceActivity.this, VIPPlanActivity.class);
                intent.putExtra("iotId",iotId);
                startActivity(intent);
                break;
            case R.id.order_layout:
                Intent OrderIntent = new Intent(VIPServiceActivity.this, MyOrderListActivity.class);
                OrderIntent.putExtra("iotId",iotId);
                OrderIntent.putExtra("eqId",eqId);
                // The order list receives both ids plus uiFlag 1.
                OrderIntent.putExtra("uiFlag",1);
                startActivity(OrderIntent);
                break;
            case R.id.about_layout:
                // Any language other than "zh" gets the English page.
                if (systemLocal.equals("zh")) {
                    currentUrl ="https://iot.vendor.example/provider/privacy/cloud/storage";
                } else {
                    currentUrl = "https://iot.vendor.example/provider/privacy/cloud/storage/en";
                }
                Intent battery = new Intent(context, PrivacyPolicy.class);
                battery.putExtra("title", getResources().getString(R.string.CloudStorageDescription));
                battery.putExtra("url", currentUrl);
                startActivity(battery);
                break;
            // Taps on the privacy info row are accepted but do nothing.
            case R.id.info_layout:
                break;
            case R.id.plan_layout:
                Intent VIPPlanActivity = new Intent(VIPServiceActivity.this, VIPPlanActivity.class);
                VIPPlanActivity.putExtra("iotId",iotId);
                startActivity(VIPPlanActivity);
                break;
            case R.id.backBtn:
                finish();
                break;
        }

    }

    /**
     * Returns the context field, which onCreate sets to the activity itself, for use inside the
     * request callbacks.
     */
    private static Context getContext(VIPServiceActivity activity) {
        return activity.context;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setTranslucentForImageView(this,0,null);
        setContentView(R.layout.activity_vip_service);
        context = this;
        eqId = getIntent().getStringExtra("eqId");
        iotId = getIntent().getStringExtra("iotId");
        LogUtil.i("eqId=" + eqId + "  iotId=" + iotId);

        systemLocal = getResources().getConfiguration().locale.getLanguage();
        Log.e(TAG, "language :" + systemLocal);

        // initView must come before searchVip, because the callbacks write into vip_time, which
        // initView assigns.
        initView();

        searchVip();

    }
    @Override
    public void onResume() {
        super.onResume();

        searchVip();

    }
}
