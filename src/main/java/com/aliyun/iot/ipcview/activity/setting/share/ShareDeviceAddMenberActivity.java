/*
 * Shares one device with another account. The device id and title come from the launching intent.
 * While the user types, the entered account is checked as either digits or a lowercase e-mail. On
 * confirm, the account is posted to a lookup endpoint to resolve an identity id, and LinkVisualAPI
 * is then asked to share the single-id iotIdList with that identity. Success toasts and closes the
 * screen; failures toast and keep it open. In onCreate, setContentView must precede initView, and
 * initBundle must precede it too so that eqName is already set when the title is shown.
 */
package com.aliyun.iot.ipcview.activity.setting.share;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.sdk.android.tbrest.utils.LogUtil;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.threadpool.ThreadPool;
import com.aliyun.iot.ilop.R;
import com.aliyun.iot.ilop.eyrizon.BaseActivity;
import com.aliyun.iot.ilop.eyrizon.page.bean.IdentityIdBean;
import com.aliyun.iot.ilop.eyrizon.utils.StringUtils;
import com.aliyun.iot.ilop.eyrizon.utils.ToastUtils;
import com.aliyun.iot.ilop.eyrizon.utils.http.BaseCallBack;
import com.aliyun.iot.ilop.eyrizon.utils.http.BaseNewBean;
import com.aliyun.iot.ilop.eyrizon.utils.http.OkHttpManager;
import com.aliyun.iot.link.ui.component.LinkToast;
import com.aliyun.iot.link.ui.component.LoadingCompact;
import com.aliyun.iotx.linkvisual.linkvisualapi.LinkVisualAPI;
import com.google.gson.Gson;
import com.jaeger.library.StatusBarUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class ShareDeviceAddMenberActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "ShareDeviceAddMenberActivity";

    private LinearLayout qdBtn;
    private TextView titleTextView;
    private ImageView leftImgView;
    /**
     * Assigned to this in onCreate; used for toasts and passed to OkHttpManager as the request
     * context.
     */
    private Context context;
    /**
     * Reads the "iotId" and "title" extras. A missing intent or an empty id calls finish(), but
     * finish() does not stop onCreate, so initView still runs afterwards.
     */
    private void initBundle() {
        Intent intent = this.getIntent();
        if (intent != null) {
            // Recreated here so the list holds exactly one entry, the id read below; that list is
            // what the share request sends.
            iotIdList = new ArrayList<String>();
            iotId = intent.getStringExtra("iotId");
            eqName = intent.getStringExtra("title");
            iotIdList.add(iotId);
            ALog.w(TAG, "iotId:" + iotId);
            if (StringUtils.isNullOrEmpty(iotId)) {
                this.finish();
            }
        } else {
            this.finish();
        }
    }

    private String iotId;
    private List<String> iotIdList = new ArrayList<>();
    private ImageView eqImageView;
    private TextView devNameTextView;
    /**
     * getStringExtra returns null when "title" is absent, so after initBundle this may be null
     * rather than the "" default.
     */
    private String eqName = "";
    private EditText accountEditText;
    private void initView() {
        titleTextView = findViewById(R.id.titleText);
        leftImgView = findViewById(R.id.leftImgview);
        leftImgView.setOnClickListener(this);
        titleTextView.setText(R.string.addAccount);

        eqImageView  = findViewById(R.id.eqImageView);
        devNameTextView = findViewById(R.id.devNameTextView);
        devNameTextView.setText(eqName);
        accountEditText = this.findViewById(R.id.accountEditText);
        qdBtn = findViewById(R.id.qdBtn);
        qdBtn.setOnClickListener(this);

        accountEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                accountEditText.setError(null);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // 获取当前的输入值
                String emailOrPhone = s.toString();
                // 验证邮箱或者手机号
                boolean isValid = validate(emailOrPhone);
                // 设置错误信息
                if (!TextUtils.isEmpty(s) && !isValid) {
                    accountEditText.setError("invalid phone number or e-mail");
                } else {
                    // 清除错误信息
                    accountEditText.setError(null);
                }
            }
        });
    }

    /**
     * True for any all-digit string of any length ("12" passes) or for a string the e-mail pattern
     * accepts. TextUtils.isDigitsOnly("") is true, so an empty string counts as valid.
     */
    private boolean validate(String loginAccount) {
        return TextUtils.isDigitsOnly(loginAccount) || isEmail(loginAccount);
    }

    private boolean isEmail(String loginAccount) {
        try {
            String check = "^[_a-z0-9-]+(\\.[_a-z0-9-]+)*@[a-z0-9-]+(\\.[a-z0-9-]+)*(\\.[a-z]{2,})$";
            Pattern regex = Pattern.compile(check);
            Matcher matcher = regex.matcher(loginAccount);
            return matcher.matches();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Takes whatever account text was entered, phone or e-mail, despite the parameter name. Step
     * one resolves it to an identity id over HTTP; step two shares the device through
     * LinkVisualAPI.
     */
    private void onShare(String email) {
        JSONObject userName = new JSONObject();
        // Request body is {"userName": account}, passed to postRequest together with the context.
        userName.put("userName", email);
        OkHttpManager.getInstance().postRequest("https://service.example/provider/app/user/inner/getByPhoneAndMail", new BaseCallBack<BaseNewBean<IdentityIdBean>>() {

            @Override
            public void onStart(Request request) {
                LogUtil.e(request.url() + "");
            }

            @Override
            public void onError(Call call, int errorNo, Exception e, String errorMsg) {
                Log.e("BaseActivity", e.getMessage());
                Log.e("BaseActivity", errorMsg.toString() + "");
                // errorMsg is treated as a JSON body in BaseNewBean shape so the server's own
                // message can be shown; a null parse result or a parse exception falls back to the
                // generic request-error string.
                try {
                    Gson gson = new Gson();
                    BaseNewBean baseBean = gson.fromJson(errorMsg, BaseNewBean.class);
                    if (baseBean != null) {
                        ToastUtils.showToast(ShareDeviceAddMenberActivity.this,baseBean.getMessage());
                    } else {
                        ToastUtils.showToast(ShareDeviceAddMenberActivity.this, getString(R.string.ipc_dialog_url_request_err));
                    }
                } catch (Exception e2) {
                    ToastUtils.showToast(ShareDeviceAddMenberActivity.this, getString(R.string.ipc_dialog_url_request_err));
                }


            }

            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.e(e.getMessage());
                ToastUtils.showToast(ShareDeviceAddMenberActivity.this, getString(R.string.ipc_dialog_url_request_err));

            }

            @Override
            public void onResponse(Response response) {
                LogUtil.e(response.message());

            }

            @Override
            public void onSuccess(Call call, Response response, BaseNewBean<IdentityIdBean> baseNewBean) {
                // Used only for the log line below; the branch re-reads the id from getData().
                String identityId = baseNewBean.getData() != null ? baseNewBean.getData().getIdentityId() : null;
                Log.e("BaseActivity", "getALiYunIdentity getIdentityId " + identityId + "  " + iotId + "   " + TextUtils.isEmpty(identityId));
                // The code is compared as the string "200"; any other code reaches neither toast
                // in this method.
                if ("200".equals(baseNewBean.getCode())) {
                    if (baseNewBean.getData() != null && !TextUtils.isEmpty(baseNewBean.getData().getIdentityId())) {
                        Map<String,Object> map = new HashMap<>();
                        map.put("iotIdList", iotIdList);
                        map.put("targetIdentityId", baseNewBean.getData().getIdentityId());
                        // Both callbacks post their work to the main-thread handler before
                        // dismissing loading or showing a toast.
                        LinkVisualAPI.getInstance().meDeviceShareExecute(map, new IoTCallback() {
                            @Override
                            public void onFailure(IoTRequest request, Exception e) {
                                ThreadPool.MainThreadHandler.getInstance().post(()->{
                                    LoadingCompact.dismissLoading(ShareDeviceAddMenberActivity.this);
                                    String msg =  "share failed";
                                    // The exception may be null, in which case the fixed "share
                                    // failed" text is kept.
                                    if(e != null){
                                        msg = e.getLocalizedMessage();
                                    }
                                    Toast.makeText(ShareDeviceAddMenberActivity.this,msg,Toast.LENGTH_LONG).show();
                                });
                            }

                            @Override
                            public void onResponse(IoTRequest request, IoTResponse ioTResponse) {
                                ThreadPool.MainThreadHandler.getInstance().post(()-> {
                                    LoadingCompact.dismissLoading(ShareDeviceAddMenberActivity.this);
                                    // A code other than 200 shows the server's localized message
                                    // and leaves the screen open for another try; 200 confirms the
                                    // share and closes the activity.
                                    if (200 != ioTResponse.getCode()) {
                                        String msg = ioTResponse.getLocalizedMsg();
                                        Toast.makeText(ShareDeviceAddMenberActivity.this, msg, Toast.LENGTH_LONG).show();
                                    } else {
                                        LinkToast.makeText(ShareDeviceAddMenberActivity.this, "share succeed").show();
                                        ShareDeviceAddMenberActivity.this.finish();
                                    }
                                });
                            }
                        });
                    } else {
                        // The lookup succeeded but returned no identity id, so the user is asked
                        // to enter a correct account.
                        ToastUtils.showToast(context, getString(R.string.pleaseEnterTheCorrectAccount));
                    }

                }
            }


            @Override
            public void onProgress(int progress, long total, int id) {

            }
        }, userName, context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout must be set before initView, because findViewById resolves against it.
        super.onCreate(savedInstanceState);
        StatusBarUtil.setTranslucentForImageView(this, 0, null);
        setContentView(R.layout.activity_ipcamera_add_account);
        context = this;
        initBundle();
        initView();

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.leftImgview) {
            finish();
            // Passing zero for both animations closes the screen without a transition.
            overridePendingTransition(0, 0);
        } else if (id == R.id.qdBtn) {
            // Only emptiness is checked here. The format error from the watcher does not block the
            // request, so any non-empty text is sent to the lookup.
            if (TextUtils.isEmpty(accountEditText.getText())) {
                Toast.makeText(context, getString(R.string.userPE), Toast.LENGTH_LONG).show();
                return;
            }
            onShare(accountEditText.getText().toString());
        }
    }
}
