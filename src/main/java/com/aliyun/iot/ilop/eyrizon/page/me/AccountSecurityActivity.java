/*
 * Shows the signed-in user's security details and lets them change the password, open two list
 * screens and delete the account. onCreate registers a broadcast receiver, fetches the user record
 * by the stored userId and binds the views. Both the receiver and the fetch end in
 * getSecurityInfo, whose callback fills the password and WeChat rows. Account deletion runs as a
 * chain: the confirm dialog calls outaccount, a "200" reply posts to handler1, and that handler
 * calls Cancelaccount. When the platform unregister then also returns 200, the local session is
 * cleared and the user is sent to a fresh login task.
 */
package com.aliyun.iot.ilop.eyrizon.page.me;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.ailabs.tg.utils.StatusBarUtil;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.sdk.android.tbrest.utils.LogUtil;
import com.aliyun.alink.linksdk.tmp.api.DeviceManager;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.emuns.Scheme;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.aliyun.iot.ilop.R;
import com.aliyun.iot.ilop.eyrizon.BaseActivity;
import com.aliyun.iot.ilop.eyrizon.page.bean.ByIdBean;
import com.aliyun.iot.ilop.eyrizon.page.login.LoginActivity;
import com.aliyun.iot.ilop.eyrizon.page.login.LoginUpPassPhoneActivity;
import com.aliyun.iot.ilop.eyrizon.utils.DataProcessing;
import com.aliyun.iot.ilop.eyrizon.utils.SharedDataUtil;
import com.aliyun.iot.ilop.eyrizon.utils.ToastUtils;
import com.aliyun.iot.ilop.eyrizon.utils.dialog.CustomDialogTS;
import com.aliyun.iot.ilop.eyrizon.utils.http.BaseBackBean;
import com.aliyun.iot.ilop.eyrizon.utils.http.BaseNewBean;
import com.aliyun.iot.ilop.eyrizon.utils.http.LoadCallBack;
import com.aliyun.iot.ilop.eyrizon.utils.http.OkHttpManager;
import com.aliyun.iot.ipcview.activity.vip.YsAndBzListActivity;
import com.google.gson.Gson;

import okhttp3.Call;
import okhttp3.Response;

public class AccountSecurityActivity extends BaseActivity implements View.OnClickListener {
    private TextView emailNumber, phoneNumber;
    private LinearLayout updatePass, bzzxLayout;
    private LinearLayout updatePhone;
    private LinearLayout updateEmail;
    /**
     * Holds fields for the user-list reply, written only by the handler built in the constructor.
     */
    public JSONObject response, monitorUser;
    public Context context = this;
    private TextView upPassword;
    private LinearLayout yszxLayout, logoff_btn;


    private ImageView hobutton;
    /**
     * Broadcast action that triggers a refetch of the security info; it is matched exactly in
     * updateReceiver.
     */
    public static final String updateFamilyList = "com.example.monitor.AllDevFragment.UPDATE";

    private TextView wxTextView;

    /**
     * Holds the framework's value for an exported receiver; registration here uses the
     * not-exported flag instead.
     */
    public int RECEIVER_EXPORTED = 0x02;

    /**
     * Uses the same value as the framework's not-exported receiver flag, so other apps cannot send
     * updateFamilyList to this receiver. Passing it as a plain int is why onCreate suppresses the
     * WrongConstant lint check.
     */
    private static final int RECEIVER_NOT_EXPORTED = 0x04;

    public BroadcastReceiver updateReceiver;

    /**
     * Holds the last successful getById payload and is replaced on every refresh.
     */
    private ByIdBean mineSecurityInfoBean;


    public AccountSecurityActivity() {
        // This handler is created but never stored, so no message reaches it
        new Handler(){
            @Override
            public void handleMessage(Message msg) {
                if(msg.what == 2){
                    response = (JSONObject) msg.obj;
                    System.out.println("-------------------------userList------------------------------");
                    System.out.println(response);
                    String ms = response.get("msg").toString();
                    if(Integer.parseInt(response.get("code").toString()) == 200) {
                        monitorUser = JSON.parseObject(response.get("MonitorUser").toString());
                        if(monitorUser.get("muserPhone") != null && !monitorUser.get("muserPhone").toString().equals("")) {
                            DataProcessing.changPhoneNumber(monitorUser.get("muserPhone").toString());
                        }else{
                            monitorUser.get("muserEmail").toString();
                        }

                            upPassword.setText(DataProcessing.changPhoneNumber(monitorUser.get("muserPhone").toString()));

                    } else{
                        Toast.makeText(context, ms, Toast.LENGTH_SHORT).show();
                    }

                }
            }
        };
        // Refetches the security info whenever the update action is broadcast, so the rows follow
        // changes made on other screens. Intents with any other action are ignored.
        updateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent == null || !intent.getAction().equals(updateFamilyList)) return;
                LogUtil.e("收到广播刷新 家庭列表");
                getSecurityInfo();
            }
        };
    }

    /**
     * Any message triggers Cancelaccount, whatever its what value. The no-arg Handler binds to the
     * looper of the constructing thread, which is the activity's main thread, so the deletion step
     * starts there whichever thread delivered outaccount's reply.
     */
    public Handler handler1 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Cancelaccount();
        }
    };
    @Override
    @SuppressLint({"WrongConstant", "UnspecifiedRegisterReceiverFlag"})
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setTranslucentForImageView(this, 0, null);
        setContentView(R.layout.activity_confidentiality);
        // The registerReceiver overload that takes a flags argument only exists from API 26, so
        // older devices use the two-argument form.
        if (Build.VERSION.SDK_INT >= 26) {
            registerReceiver(updateReceiver, new IntentFilter(updateFamilyList),RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(updateReceiver, new IntentFilter(updateFamilyList));
        }

        ImageView imageView=(ImageView) findViewById(R.id.btn_back);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // The request is asynchronous, and its onSuccess writes into upPassword and wxTextView,
        // which initView binds.
        getSecurityInfo();
        initView();
    }

    /**
     * Posts {"id": stored userId} to the getById endpoint. Only a reply with code string "200"
     * updates the view, and a null reply body is ignored without a toast.
     */
    private void getSecurityInfo() {
        JSONObject json = new JSONObject();
        json.put("id", SharedDataUtil.getSharedStringData(context, "userId"));

        OkHttpManager.getInstance().postRequest("https://iot.vendor.example/provider/app/user/inner/getById", new LoadCallBack<BaseNewBean<ByIdBean>>(context) {
                    @Override
                    public void onError(Call call, int errorCode, Exception e, String errorMsg) {
                        // On failure, errorMsg is read as a BaseNewBean so the server's own
                        // message can be shown. If parsing throws, a generic failure string is
                        // shown instead, and if it yields null nothing is shown.
                        Log.e("BaseActivity", "dev Exception = " + e.toString());
                        try {
                            BaseNewBean resultBean = null;
                            Gson gson = new Gson();
                            resultBean = gson.fromJson(errorMsg, BaseNewBean.class);
                            if (resultBean != null) {
                                ToastUtils.showToast(context, resultBean.getMessage());
                            }
                        } catch (Exception e1) {
                            ToastUtils.showToast(context, getString(R.string.http_post_failed));
                        }
                    }

                    @Override
                    public void onSuccess(Call call, Response response, BaseNewBean<ByIdBean> data) {
                        Log.e("BaseActivity", "URL_LOGIN onSuccess");
                        if (data != null) {
                            String msg = data.getMessage();
                            String code = data.getCode();
                            if ("200".equals(code)) {
                                mineSecurityInfoBean=data.getData();
                                // An empty password field shows the localized Unbound text;
                                // otherwise the field's value is shown as-is.
                                upPassword.setText(TextUtils.isEmpty(mineSecurityInfoBean.getMuserPassword())?getString(R.string.Unbound):mineSecurityInfoBean.getMuserPassword());
                                // Shows Unbound when the WeChat field is empty or already holds
                                // the localized Unbound text. For example, an empty value and the
                                // literal Unbound string both render as Unbound.
                                wxTextView.setText(TextUtils.isEmpty(mineSecurityInfoBean.getWeChat())||mineSecurityInfoBean.getWeChat().equals(getString(R.string.Unbound))?getString(R.string.Unbound):mineSecurityInfoBean.getWeChat());
                            }else{
                                ToastUtils.showToast(context, msg);
                            }
                        }
                    }
                }, json, context);
    }

    /**
     * Binds the rows and attaches this activity as the click listener for each of them; onClick
     * tells them apart by view id.
     */
    private void initView() {
        hobutton=(ImageView) findViewById(R.id.hoprevious);
        hobutton.setOnClickListener(this);
        upPassword = findViewById(R.id.upPassword);
        wxTextView = findViewById(R.id.wxTextView);
        updatePass = findViewById(R.id.updatePass);
        updatePass.setOnClickListener(this);
        yszxLayout = findViewById(R.id.yszxLayout);
        yszxLayout.setOnClickListener(this);
        bzzxLayout = findViewById(R.id.bzzxLayout);
        bzzxLayout.setOnClickListener(this);
        logoff_btn = findViewById(R.id.logoff_btn);
        logoff_btn.setOnClickListener(this);

    }

    /**
     * Builds a two-button confirmation. Yes starts deletion through outaccount and then dismisses,
     * and No only dismisses, so deletion needs an explicit confirm.
     */
    public void DialogsTS1(String title, LinearLayout l1, int i) {
        CustomDialogTS dialog = new CustomDialogTS(this);
        dialog.setTitle(title);
        dialog.setYesOnclickListener(getString(R.string.ipc_confirm), new CustomDialogTS.onYesOnclickListener() {
            @Override
            public void onYesClick() {
                outaccount();
                dialog.dismiss();
            }
        });
        dialog.setNoOnclickListener(getString(R.string.ipc_cancle), new CustomDialogTS.onNoOnclickListener() {
            @Override
            public void onNoClick() {
                dialog.dismiss();
            }
        });
        dialog.show();

    }

    @Override
    public void onClick(View view) {
        // A single Intent is shared by all branches, and each branch sets its own target class and
        // uiFlag extra before starting it.
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.hoprevious:
                finish();
                // Passing 0, 0 turns off the exit animation for the back button.
                overridePendingTransition(0, 0);

                break;
            case R.id.updatePass:
                // 跳转更新密码界面
                intent.setClass(context, LoginUpPassPhoneActivity.class);
                intent.putExtra("uiFlag", 2);
                startActivity(intent);
                break;
            case R.id.yszxLayout:
                // yszxLayout and bzzxLayout open the same activity and differ only in uiFlag, 0
                // versus 1.
                intent.setClass(context, YsAndBzListActivity.class);
                intent.putExtra("uiFlag", 0);
                startActivity(intent);
                break;
            case R.id.bzzxLayout:
                intent.setClass(context, YsAndBzListActivity.class);
                intent.putExtra("uiFlag", 1);
                startActivity(intent);
                break;
            case R.id.logoff_btn:
                DialogsTS1(getString(R.string.doYouWantToLogOffCurrentLogin), logoff_btn, R.id.logoff_btn);
                break;
            default:
                break;
        }
    }

    /**
     * 注销账号
     */
    private void outaccount() {
        // This is the first of two deletion steps: it asks the app backend to unregister the
        // stored userId. Only a "200" code moves on to the platform step through handler1, and any
        // other code shows the server message.
        JSONObject json = new JSONObject();
        json.put("id", SharedDataUtil.getSharedStringData(context, "userId"));

        OkHttpManager.getInstance().postRequest("https://iot.vendor.example/provider/app/user/inner/unRegister", new LoadCallBack<BaseBackBean<String>>(context) {
                    @Override
                    public void onError(Call call, int errorCode, Exception e, String errorMsg) {
                        Log.e("BaseActivity", "dev Exception = " + e.toString());
                        try {
                            BaseBackBean<String> resultBean = null;
                            Gson gson = new Gson();
                            // Parses the error body against the raw BaseBackBean class so that
                            // getMsg can be read. Parse exceptions fall back to the generic
                            // failure toast.
                            resultBean = gson.fromJson(errorMsg, BaseBackBean.class);
                            if (resultBean != null) {
                                ToastUtils.showToast(context, resultBean.getMsg());
                            }
                        } catch (Exception e1) {
                            ToastUtils.showToast(context, getString(R.string.http_post_failed));
                        }
                    }

                    @Override
                    public void onSuccess(Call call, Response response, BaseBackBean<String> data) {
                        Log.e("BaseActivity", "URL_LOGIN onSuccess = " + new Gson().toJson(data));
                        if (data != null) {
                            String msg = data.getMsg();
                            String code = data.getCode();
                            if ("200".equals(code)) {
                                handler1.sendEmptyMessage(1);
                            }else{
                                ToastUtils.showToast(context, msg);
                            }
                        }
                    }
                }, json, context);
    }
    /**
     * 注销账号
     */
    private void Cancelaccount() {
        // This second step unregisters the account on the IoT platform, using the platform's own
        // auth over HTTPS with API version 1.0.6. It goes through the platform client, so it does
        // not use the userId.
        IoTRequest request = new IoTRequestBuilder()
                .setAuthType("iotAuth")
                .setScheme(Scheme.HTTPS).setPath("/account/unregister").setApiVersion("1.0.6")
                .build();
        new IoTAPIClientFactory().getClient().send(request, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest request, Exception e) {
                // On transport failure only a log line is written, and the user stays on this
                // screen.
                LogUtil.e(e.getLocalizedMessage());
            }
            @Override
            public void onResponse(IoTRequest request, IoTResponse response) {
                if (response.getCode() == 200) {
                    // The stored token and login flag are cleared before LoginActivity starts, so
                    // the app does not treat the user as logged in on its next start.
                    SharedDataUtil.setSharedStringData(context, "accessToken", "");
                    SharedDataUtil.setSharedBooleanData(context, "isLogin", false);
                    System.out.println("跳转页面");
                    Intent intent = new Intent(context, LoginActivity.class);
                    // Combined with NEW_TASK, CLEAR_TASK removes every existing activity in the
                    // task, so pressing back from login cannot return to any signed-in screen.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    // This also clears the device SDK's cached token, so device calls stop using
                    // the deleted account's credentials.
                    DeviceManager.getInstance().clearAccessTokenCache();
                    finish();
                } else {
                    // For any non-200 code, the platform's localized message is shown and the
                    // local session is left untouched.
                    ToastUtils.showToast(context, response.getLocalizedMsg());
                }
            }
        });
    }

}
