/*
 * Drives a sign-up screen where a new user registers with a phone number or an email address, a
 * password and a verification code. onCreate binds the views and picks phone or email mode from
 * the SDK's country code. onClick sends each tap, by view id, to one handler: checkbox toggling,
 * mode switching, opening the agreement pages, requesting a code, or registering. getCode and
 * toRegister post JSON to the backend through OkHttpManager, and their callbacks toast the server
 * reply. On a successful send, getCode starts a countdown on the code button; on a successful
 * registration, toRegister closes the screen. The ispsd flag is shared state that decides the
 * validation rules, the request fields and the endpoint.
 */
package com.aliyun.iot.ilop.eyrizon.page.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSONObject;
import com.aliyun.iot.aep.sdk.IoTSmart;
import com.aliyun.iot.ilop.R;
import com.aliyun.iot.ilop.eyrizon.BaseActivity;
import com.aliyun.iot.ilop.eyrizon.utils.CountDownTimerUtils;
import com.aliyun.iot.ilop.eyrizon.utils.ToastUtils;
import com.aliyun.iot.ilop.eyrizon.utils.Utils;
import com.aliyun.iot.ilop.eyrizon.utils.http.BaseNewBean;
import com.aliyun.iot.ilop.eyrizon.utils.http.LoadCallBack;
import com.aliyun.iot.ilop.eyrizon.utils.http.OkHttpManager;
import com.google.gson.Gson;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Registers itself as the click listener of every interactive view, so all user actions meet in
 * one switch inside onClick.
 */
public class LoginPhoneRegisterActivity extends BaseActivity implements View.OnClickListener {
    private EditText password, editTextCode;
    private ImageView checkBox;
    private LinearLayout loginRegister;
    private ImageView leftImgView;
    /**
     * Despite its name, true means the password is currently shown as plain text; it starts false
     * to match the closed-eye icon set in onCreate.
     */
    private boolean isHide = false;
    private ImageView isPwdShowIv;
    private TextView tvGetNum;
    private EditText  editTextPhoneNum;
    public Context context = this;
    /**
     * Tracks the agreement checkbox; registration is refused with a toast while this is false.
     */
    private boolean  isChecked = false;
    /**
     * True for phone mode and false for email mode; onClick validation, the fields and URL in
     * getCode, and the type sent by toRegister all branch on it.
     */
    private boolean ispsd = true;
    private TextView tvXieyi;
    private TextView tvYinsi;
    /**
     * Overwritten on every agreement or privacy tap, so it only ever holds the last link opened.
     */
    public String privacyUrl = "";
    /**
     * Read once in onCreate, and compared with "zh" to choose which language's policy pages to
     * open.
     */
    private String systemLocal;
    private TextView phone_tv;
    private TextView email_tv;
    /**
     * Defaults to "86" and is replaced by the SDK's selected country when one exists; it also goes
     * to the server as the "region" field on registration.
     */
    public String countryCode = "86";
    private TextView regionTipView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this call has to stay ahead
        // of the layout inflation.
        requestWindowFeature(Window.FEATURE_NO_TITLE);   //隐藏标题
        setContentView(R.layout.activity_login_phone_register);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        if (IoTSmart.getCountry() != null) {
            countryCode = IoTSmart.getCountry().code;
        }
        //获取系统语言
        systemLocal = getResources().getConfiguration().locale.getLanguage();
        checkBox = (ImageView) findViewById(R.id.checkBox);
        checkBox.setOnClickListener(this);
        // Starts unchecked, matching isChecked's initial false.
        checkBox.setBackgroundResource(R.mipmap.no_select_icon);

        leftImgView = (ImageView) findViewById(R.id.leftImgview);
        leftImgView.setOnClickListener(this);
        password = (EditText) findViewById(R.id.upass);
        editTextCode = (EditText) findViewById(R.id.editTextCode);
        editTextPhoneNum =(EditText) findViewById(R.id.editTextPhoneNum);
        tvGetNum=(TextView) findViewById(R.id.tvGetNum);
        tvGetNum.setOnClickListener(this);
        checkBox = (ImageView) findViewById(R.id.checkBox);
        //注册
        loginRegister = (LinearLayout) findViewById(R.id.loginRegister);
        loginRegister.setOnClickListener(this);
        //密码隐藏按钮
        isPwdShowIv = (ImageView) findViewById(R.id.login_is_show_pwd);
        isPwdShowIv.setOnClickListener(this);
        isPwdShowIv.setImageResource(R.mipmap.eye_close);
        tvXieyi=(TextView) findViewById(R.id.tv_xieyi);
        tvXieyi.setOnClickListener(this);
        tvYinsi=(TextView) findViewById(R.id.tv_yinsi);
        tvYinsi.setOnClickListener(this);
        //手机、邮箱
        phone_tv = (TextView) findViewById(R.id.phone_tv);
        phone_tv.setOnClickListener(this);
        email_tv = (TextView) findViewById(R.id.email_tv);
        email_tv.setOnClickListener(this);
        regionTipView = findViewById(R.id.xg1);

        // Region "86" keeps phone mode and the region tip. Any other region hides the phone tab
        // and tip, highlights email, and sets ispsd to false. The user then has no visible way
        // back to phone mode.
        if (countryCode.equals("86")) {
            phone_tv.setVisibility(View.VISIBLE);
            regionTipView.setVisibility(View.VISIBLE);
        } else {
            email_tv.setTextColor(getResources().getColor(R.color.blue_2B47FC));
            phone_tv.setVisibility(View.GONE);
            regionTipView.setVisibility(View.GONE);
            editTextPhoneNum.setHint(R.string.userEmail);
            ispsd = false;
        }
    }

    /**
     * Gives the anonymous network callback in getCode access to the code button, so it can drive
     * the resend countdown.
     */
    public static TextView getCodeButton(final LoginPhoneRegisterActivity registerActivity) {
        return registerActivity.tvGetNum;
    }

    @Override
    public void onClick(View v) {
        // Only the two policy cases replace and start this intent; every other case leaves it
        // unused.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.checkBox: {
                // Flips both the stored flag and the background image together, so the image
                // always reflects what registration will check.
                if (isChecked) {
                    checkBox.setBackgroundResource(R.mipmap.no_select_icon);
                    isChecked = false;
                } else {
                    checkBox.setBackgroundResource(R.mipmap.select_icon);
                    isChecked = true;
                }
                break;
            }
            case R.id.tvGetNum: {
                //获取验证码
                String account = editTextPhoneNum.getText().toString();
                // An empty field is rejected before the mode is considered. Only phone mode then
                // checks the format with Utils.isPhoneNo.
                if (TextUtils.isEmpty(account)) {
                    ToastUtils.showToast(context, getString(R.string.peNotNull));
                } else if (ispsd) {
                    Log.e("xxxx", "手机" + Utils.isPhoneNo(account));
                    if (Utils.isPhoneNo(account)) {
                        getCode(account);
                    } else {
                        ToastUtils.showToast(context, getString(R.string.userPhone));
                    }
                } else {
                    Log.e("xxxx", "邮箱");
                    getCode(account);
                }
                break;
            }
            case R.id.tv_xieyi: {
                //登录协议
                if (systemLocal.equals("zh")) {
                    privacyUrl = "https://iot.vendor.example/provider/privacy/index";
                } else {
                    privacyUrl = "https://iot.vendor.example/provider/privacy/yuncunchu";
                }
                intent = new Intent(context, PrivacyPolicy.class);
                intent.putExtra("title", getResources().getString(R.string.UserAgreement));
                intent.putExtra("url", privacyUrl);
                startActivity(intent);
                break;
            }
            case R.id.tv_yinsi: {
                //隐私政策
                if (systemLocal.equals("zh")) {
                    privacyUrl = "https://iot.vendor.example/provider/privacy/yinsi";
                } else {
                    privacyUrl = "https://iot.vendor.example/provider/privacy/cloud/storage/services";
                }

                intent = new Intent(context, PrivacyPolicy.class);
                intent.putExtra("url", privacyUrl);
                intent.putExtra("title", getResources().getString(R.string.PrivacyPolicy));
                startActivity(intent);
                break;
            }
            // Switching modes changes only the colours, the hint and ispsd; text already typed
            // stays in the field and is revalidated under the new mode.
            case R.id.phone_tv: {
                phone_tv.setTextColor(getResources().getColor(R.color.blue_2B47FC));
                email_tv.setTextColor(getResources().getColor(R.color.color_9B9B9B));

                editTextPhoneNum.setHint(R.string.userPhone);
                ispsd = true;

                break;
            }
            case R.id.email_tv: {
                email_tv.setTextColor(getResources().getColor(R.color.blue_2B47FC));
                phone_tv.setTextColor(getResources().getColor(R.color.color_9B9B9B));

                editTextPhoneNum.setHint(R.string.userEmail);
                ispsd = false;
                break;
            }
            case R.id.loginRegister: {
                //注册验证
                if (isChecked) {
                    String account = editTextPhoneNum.getText().toString();
                    String pass = password.getText().toString();
                    String code = editTextCode.getText().toString();
                    if (account.equals("")) {
                        ToastUtils.showToast(context, getString(R.string.phoneNotNull));
                    } else if (pass.equals("")) {
                        ToastUtils.showToast(context, getString(R.string.passNotNull));
                    } else if (code.equals("")) {
                        ToastUtils.showToast(context, getString(R.string.captchaNotNUll));
                    } else {
                        // The email check only tests for text after an "@". For example, "a@b"
                        // splits to two parts and passes, and "abc" gives one part and fails. "a@"
                        // also fails, because split drops trailing empty strings. "@b" gives two
                        // parts and passes.
                        String[] accounts=account.split("@");
                        // Phone validation is reachable only in region "86". Elsewhere the email
                        // rule applies whatever ispsd says.
                        if(countryCode.equals("86")){
                            if(ispsd){
                                if (Utils.isPhoneNo(account)) {
                                    toRegister(account, pass, code);
                                } else {
                                    ToastUtils.showToast(context, getString(R.string.userPhone));
                                }

                            }else{
                                if (accounts.length > 1) {
                                    toRegister(account, pass, code);
                                } else {
                                    ToastUtils.showToast(context, getString(R.string.userEmail));

                                }
                            }
                        }else{
                            if (accounts.length > 1) {
                                toRegister(account, pass, code);
                            } else {
                                ToastUtils.showToast(context, getString(R.string.userEmail));

                            }

                        }
                    }
                }else{
                    ToastUtils.showToast(context, getString(R.string.notSelected));

                }

                break;
            }
            case R.id.leftImgview: {
                finish();
                // Passing zero for both animations closes the screen without a transition.
                overridePendingTransition(0,0);
                break;
            }
            case R.id.login_is_show_pwd: {
                //密码是否隐藏
                isShowPassword();
                break;
            }
        }

    }

    /**
     * Builds the request body and URL from ispsd: phone mode sends the number with type "2" to the
     * SMS endpoint, and email mode sends the address with type "1" to the mail endpoint. The reply
     * is handled asynchronously in the callback.
     */
    private void getCode(String account) {

        final JSONObject object = new JSONObject();
        String url;
        if(ispsd){
            object.put("muserPhone",account);
            object.put("type","2");
            url = "https://iot.vendor.example/provider/sms/util/inner/sendSms";
        }else{
            object.put("muserEmail",account);
            object.put("type","1");
            url = "https://iot.vendor.example/provider/sms/util/inner/sendMail";
        }
        OkHttpManager.getInstance().postRequest(url, new LoadCallBack<BaseNewBean<String>>(this) {
            @Override
            public void onError(Call call, int errorNum, Exception e, String errmsg) {
                Log.e("dbg","Exception = "+e.toString());
                try {
                    // The error text is parsed as a BaseNewBean to show the server's own message.
                    // If parsing throws, a generic failure toast is shown instead. If it yields
                    // null, nothing is shown.
                    BaseNewBean errorBean = new Gson().fromJson(errmsg, BaseNewBean.class);
                    if (errorBean != null) {
                        ToastUtils.showToast(LoginPhoneRegisterActivity.this, errorBean.getMessage());
                    }
                } catch (Exception se) {
                    ToastUtils.showToast(LoginPhoneRegisterActivity.this, getString(R.string.http_post_failed));
                }
            }

            @Override
            public void onSuccess(Call call, Response response, BaseNewBean<String> resultBean) {
                Log.e("URL_LOGIN", "onSuccess = " + new Gson().toJson(resultBean));
                if (resultBean != null) {

                    String message = resultBean.getMessage();
                    // Success is a string comparison with "200". On success the toast shows the
                    // data field; otherwise it shows the message field.
                    if ("200".equals(resultBean.getCode())) {
                        //发送验证码成功，开始验证码倒计时
                        final CountDownTimerUtils mCountDownTimerUtils = new CountDownTimerUtils(getCodeButton(LoginPhoneRegisterActivity.this), 60000L, 1000L);
                        mCountDownTimerUtils.start();

                        ToastUtils.showToast(context, resultBean.getData());
                    } else {
                        ToastUtils.showToast(context, message);
                    }

                }
            }
        }, object,context);


    }

    /**
     * Sends account, password, code and region in one JSON body. Callers have already checked that
     * none of the first three is empty.
     */
    private void toRegister(String account, String pass, String code) {
        final JSONObject object = new JSONObject();
        object.put("userName",account);
        object.put("password",pass);
        object.put("code",code);
        object.put("region",countryCode);
        // The type sent here is "1" for phone mode and "2" for email mode.
        if(ispsd){
            object.put("type","1");
        }else{
            object.put("type","2");
        }


        OkHttpManager.getInstance().postRequest("https://iot.vendor.example/provider/app/user/inner/register", new LoadCallBack<BaseNewBean<String>>(this) {
            @Override
            public void onError(Call call, int errorNum, Exception e, String errmsg) {
                Log.e("dbg","Exception = "+e.toString());
                try {
                    BaseNewBean errorBean = new Gson().fromJson(errmsg, BaseNewBean.class);
                    if (errorBean != null) {
                        ToastUtils.showToast(LoginPhoneRegisterActivity.this, errorBean.getMessage());
                    }
                } catch (Exception se) {
                    ToastUtils.showToast(LoginPhoneRegisterActivity.this, getString(R.string.http_post_failed));
                }

            }

            @Override
            public void onSuccess(Call call, Response response, BaseNewBean<String> resultBean) {
                Log.e("URL_LOGIN", "onSuccess = " + new Gson().toJson(resultBean));
                if (resultBean != null) {
                    // Both branches toast the data field rather than the message, so that field
                    // carries the text the user sees whether registration succeeds or fails.
                    String message = resultBean.getData();
                    if ("200".equals(resultBean.getCode())) {
                        ToastUtils.showToast(context, message);
                        // Closing the screen on success returns the user to whatever screen opened
                        // registration.
                        finish();
                    } else {
                        ToastUtils.showToast(context, message);
                    }
                }
            }
        }, object,context);
    }


    /**
     * Each call toggles between plain text and masked input, swapping the eye icon and flipping
     * isHide in the same branch so the three stay in step.
     */
    private void isShowPassword() {
        if (!isHide) {
            isPwdShowIv.setImageResource(R.mipmap.password_show);
            HideReturnsTransformationMethod returnsTransformationMethod = HideReturnsTransformationMethod.getInstance();// 密码可见
            password.setTransformationMethod(returnsTransformationMethod);
            isHide = true;
        } else {
            isPwdShowIv.setImageResource(R.mipmap.eye_close);
            PasswordTransformationMethod method = PasswordTransformationMethod.getInstance();// 密码不可见
            password.setTransformationMethod(method);
            isHide = false;
        }
        // Moves the cursor to the end of the text after the transformation change, so typing
        // continues where the user left off.
        int length = password.getText().toString().length();
        password.setSelection(length);//设置光标位置

    }

    //处理Activity回调信息
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only this exact request and result code pair closes the screen, again without a
        // transition; any other result is ignored.
        if (requestCode == 0x238 && resultCode == 0x361) {
            finish();
            overridePendingTransition(0,0);
        }


    }



}
