/*
 * Runs the login screen. onCreate binds the views, takes the selected country from IoTSmart into
 * rIndex and the UI language into systemLocal, and sends every click to onClick. A login tap
 * checks the input by country and mode; isLogin then passes the password or SMS code to toLogin,
 * which posts to the backend. On a "200" reply whose region matches, the returned auth code goes
 * to LoginBusiness.authCodeLogin; after that succeeds, the session is saved to shared preferences
 * and MainActivity opens. getCode requests an SMS code and starts a 60-second countdown on the
 * get-code view.
 */
package com.aliyun.iot.ilop.eyrizon.page.login;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.ailabs.tg.utils.StatusBarUtil;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.iot.aep.sdk.IoTSmart;
import com.aliyun.iot.aep.sdk.login.ILoginCallback;
import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.aliyun.iot.ilop.R;
import com.aliyun.iot.ilop.eyrizon.BaseActivity;
import com.aliyun.iot.ilop.eyrizon.manager.UserManager;
import com.aliyun.iot.ilop.eyrizon.page.bean.LoginBack;
import com.aliyun.iot.ilop.eyrizon.page.bean.LoginBean;
import com.aliyun.iot.ilop.eyrizon.page.main.MainActivity;
import com.aliyun.iot.ilop.eyrizon.utils.CountDownTimerUtils;
import com.aliyun.iot.ilop.eyrizon.utils.SharedDataUtil;
import com.aliyun.iot.ilop.eyrizon.utils.ToastUtils;
import com.aliyun.iot.ilop.eyrizon.utils.Utils;
import com.aliyun.iot.ilop.eyrizon.utils.dialog.LoadingDialog;
import com.aliyun.iot.ilop.eyrizon.utils.http.BaseBackBean;
import com.aliyun.iot.ilop.eyrizon.utils.http.BaseNewBean;
import com.aliyun.iot.ilop.eyrizon.utils.http.LoadCallBack;
import com.aliyun.iot.ilop.eyrizon.utils.http.OkHttpManager;
import com.aliyun.iot.ilop.startpage.list.main.countryselect.CountryListActivity;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.Locale;

import okhttp3.Call;
import okhttp3.Response;

/**
 * @Desc: 用户登录界面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Created in onCreate. toLogin shows it before the request, and every branch of the result
     * callbacks dismisses it; the success path waits until the IoT SDK login has finished.
     */
    private LoadingDialog loadingDialog;

    private TextView updateCountry;
    private LinearLayout selectLayout;
    private EditText account;
    private EditText password;
    /**
     * The image shown follows isChecked, which is read only here, when the box is tapped again.
     */
    private ImageView checkBox;
    private TextView registerLogin;  //用户注册
    private TextView tvGetNum;
    private TextView code_tv;
    private TextView psw_tv;
    private TextView phone_tv;
    private TextView email_tv;
    private TextView xg1;
    private TextView xg2;

    private TextView forgotPassword; //忘记密码
    private TextView tvXieyi;
    private TextView tvYinsi;
    private LinearLayout loginss;

    private ImageView isPwdShowIv;
    /**
     * True while the password text is shown in plain form. isShowPassword flips it, and the two
     * mode tabs set it directly.
     */
    private boolean isHide = false;
    public Context context = this;
    /**
     * True for password login and false for SMS code login. isLogin and toLogin both read it.
     * onCreate forces it to true for any country code other than "86".
     */
    private boolean ispsd = true;
    private boolean isChecked = false;

    /**
     * Overwritten each time the policy or agreement link is tapped; systemLocal picks which
     * address is used.
     */
    public String privacyUrl = "";
    /**
     * Keeps the default "86" when IoTSmart.getCountry() is null. It is compared with the rIndex of
     * the account returned by login, and it decides which input modes are shown and accepted.
     */
    private String rIndex = "86";
    /**
     * Language code of the configured locale, such as "zh". It is set in onCreate before any click
     * can read it.
     */
    private String systemLocal;

    /**
     * Posts the phone number with type "1". On code "200", CountDownTimerUtils runs on tvGetNum
     * for 60000 ms in 1000 ms steps, which is 60 ticks, and the data string is shown. Any other
     * code shows the message, and a null bean is ignored.
     */
    private void getCode(String phone) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("muserPhone", phone);
        jsonObject.put("type", "1");
        OkHttpManager.getInstance().postRequest("https://iot.vendor.example/provider/sms/util/inner/sendSms", new LoadCallBack<BaseNewBean<String>>(LoginActivity.this) {
            @Override
            public void onSuccess(Call call, Response response, BaseNewBean<String> baseBean) {
                Log.e("URL_LOGIN", "onSuccess = " + new Gson().toJson(baseBean));
                if (baseBean != null) {
                    String msg = baseBean.getMessage();
                    if ("200".equals(baseBean.getCode())) {
                        new CountDownTimerUtils(tvGetNum, 60000, 1000).start();
                        ToastUtils.showToast(context, baseBean.getData());
                    } else {
                        ToastUtils.showToast(context, msg);
                    }
                }
            }

            @Override
            public void onError(Call call, int statusCode, Exception e, String response) {
                Log.e("lgz", "Exception = " + e.toString());
                try {
                    // Tries to read the error body as BaseNewBean so the server's message can be
                    // shown. Any failure, including a null result from an empty body, falls back
                    // to the generic http_post_failed text.
                    BaseNewBean<String> baseBackBean = new Gson().fromJson(response, BaseNewBean.class);
                    Log.e("baseBackBean", "Exception = " + baseBackBean.getMessage());
                    ToastUtils.showToast(LoginActivity.this, baseBackBean.getMessage());
                } catch (Exception jsonSyntaxException) {
                    ToastUtils.showToast(LoginActivity.this, getString(R.string.http_post_failed));
                }
            }
        }, jsonObject, context);
    }

    /**
     * @Desc: 按当前登录方式（密码或验证码）提交登录
     */
    private void isLogin(String account, String pass) {
        // The one password field holds either the password or the SMS code. ispsd decides which
        // toLogin parameter receives it, and the other parameter gets "".
        if (ispsd) {   //密码登录
            toLogin(account, pass, "");
        } else {
            toLogin(account, "", pass);
        }

    }

    /**
     * @Desc: 切换密码的显示与隐藏
     */
    private void isShowPassword() {
        // isHide records the current state, so each call inverts it and swaps the eye image to
        // match.
        if (!isHide) {
            //设置密码显示
            isPwdShowIv.setImageResource(R.mipmap.password_show);
            HideReturnsTransformationMethod hide = HideReturnsTransformationMethod.getInstance();
            password.setTransformationMethod(hide);
            isHide = true;
        } else {
            //密码隐藏
            isPwdShowIv.setImageResource(R.mipmap.eye_close);
            PasswordTransformationMethod show = PasswordTransformationMethod.getInstance();
            password.setTransformationMethod(show);
            isHide = false;
        }
        //切换后将EditText光标置于末尾
        CharSequence charSequence = password.getText().toString();
        // With 8 characters typed, index is 8, which puts the cursor after the last character.
        int index = charSequence.length();
        password.setSelection(index);
    }

    /**
     * account  登录名
     * password 登录密码
     * code 验证码
     * type 	登录方式 1验证码登录  2密码登录
     */
    private void toLogin(String account, String pass, String code) {
        // When called through isLogin, exactly one of password and code is non-empty, and type
        // tells the server which one to check.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("userName", account);
        jsonObject.put("password", pass);
        jsonObject.put("code", code);
        if (ispsd) {
            jsonObject.put("type", "2");
        } else {
            jsonObject.put("type", "1");
        }
        if (loadingDialog != null) {
            loadingDialog.show();
        }
        Log.e("BaseActivity", "登录--请求 https://iot.vendor.example/provider/app/user/inner/login");
        OkHttpManager.getInstance().postRequest("https://iot.vendor.example/provider/app/user/inner/login", new LoadCallBack<BaseBackBean<LoginBean>>(LoginActivity.this) {
            @Override
            public void onSuccess(Call call, Response response, BaseBackBean<LoginBean> baseBean) {
                Log.e("BaseActivity", "URL_LOGIN onSuccess");
                if (baseBean != null) {
                    Log.e("BaseActivity", "登录--请求返回 onSuccess");
                    // A "200" code means success; any other code shows the server's msg text.
                    if ("200".equals(baseBean.getCode())) {
                        LoginBean loginBean = baseBean.getData();
                        // The region stored on the account must equal the country chosen on this
                        // screen. For example, an account with "86" logged in while another
                        // country is selected gets region_mismatch and never reaches the IoT SDK.
                        if (loginBean.getAppUser().getrIndex().equals(rIndex.toString())) {
                            Log.e("BaseActivity", "登录--阿里授权开始");
                            // The backend's auth code is exchanged through the IoT SDK. Nothing is
                            // stored until this exchange reports success.
                            LoginBusiness.authCodeLogin(loginBean.getAppUser().getAuthCode(), new ILoginCallback() {
                                @Override
                                public void onLoginSuccess() {
                                    Log.e("BaseActivity", "登录--阿里授权成功");
                                    Log.e("BaseActivity", "LoginBusiness onLoginSuccess");
                                    LoginBack.UserBean userBean = new LoginBack.UserBean();
                                    // Stores the app user returned by the backend in UserManager.
                                    UserManager.setCurrentMonitorUserBean(baseBean.getData().getAppUser());

                                    // Saves accessToken, the username as typed in the account
                                    // field, userId, the IoTSmart short region id and
                                    // isLogin=true.
                                    SharedDataUtil.setSharedStringData(context, "accessToken", loginBean.getToken());
                                    SharedDataUtil.setSharedStringData(context, "username", LoginActivity.this.account.getText().toString());
                                    SharedDataUtil.setSharedStringData(context, "userId", loginBean.getAppUser().getId() + "");
                                    SharedDataUtil.setSharedStringData(context, "regionId", IoTSmart.getShortRegionId());
                                    SharedDataUtil.setSharedBooleanData(context, "isLogin", true);
                                    if (loadingDialog != null) {
                                        loadingDialog.dismiss();
                                    }
                                    Log.e("BaseActivity", "登录--阿里授权成功--跳转界面");
                                    Intent loginBusinessIntent = new Intent();
                                    loginBusinessIntent.setClass(context, MainActivity.class);
                                    startActivity(loginBusinessIntent);
                                    // finish removes the login screen, so pressing back in
                                    // MainActivity does not come back here.
                                    finish();
                                }

                                @Override
                                public void onLoginFailed(int i, final String s) {
                                    if (loadingDialog != null) {
                                        loadingDialog.dismiss();
                                    }
                                    Log.e("BaseActivity", "LoginBusiness-code: " + i + ", str: " + s);
                                    // The SDK's code and text go only to the log; the user sees
                                    // the generic login_failed_try_again text.
                                    ToastUtils.showToast(context, getString(R.string.login_failed_try_again));
                                }
                            });
                        } else {
                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                            }
                            ToastUtils.showToast(context, getString(R.string.region_mismatch));
                        }
                    } else {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                        ToastUtils.showToast(context, baseBean.getMsg());
                    }
                } else if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void onError(Call call, int statusCode, Exception e, String response) {
                Log.e("baseBackBean", "Exception = " + e.toString());
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                // A 200 status with a JsonSyntaxException and a body means the call itself
                // succeeded but the body did not fit BaseBackBean<LoginBean>. The raw body is
                // parsed again as a plain BaseBackBean to show its msg.
                if (statusCode == 200 && e instanceof JsonSyntaxException && !TextUtils.isEmpty(response)) {
                    try {
                        BaseBackBean<LoginBack> baseBackBean = new Gson().fromJson(response, BaseBackBean.class);
                        if (baseBackBean != null) {
                            ToastUtils.showToast(LoginActivity.this, baseBackBean.getMsg());
                        }
                    } catch (Exception jsonSyntaxException) {
                        ToastUtils.showToast(LoginActivity.this, getString(R.string.http_post_failed));
                    }
                } else if (!TextUtils.isEmpty(response) && response.contains("\"message\":")) {
                    try {
                        JSONObject jsonObject = JSON.parseObject(response);
                        String msg = jsonObject.getString("message");
                        ToastUtils.showToast(LoginActivity.this, msg);
                    } catch (Exception jsonSyntaxException) {
                        ToastUtils.showToast(LoginActivity.this, getString(R.string.http_post_failed));
                    }
                } else {
                    // For any other body, Gson tries the BaseBackBean shape. An empty body gives a
                    // null bean and no toast, and a parse failure shows http_post_failed.
                    try {
                        BaseBackBean<LoginBack> baseBackBean = new Gson().fromJson(response, BaseBackBean.class);
                        if (baseBackBean != null) {
                            ToastUtils.showToast(LoginActivity.this, baseBackBean.getMsg());
                        }
                    } catch (Exception jsonSyntaxException) {
                        ToastUtils.showToast(LoginActivity.this, getString(R.string.http_post_failed));
                    }
                }
            }
        }, jsonObject, context);
    }

    @Override
    public void onClick(View v) {
        // Only the forgotPassword and register cases use this shared intent; the other cases build
        // their own.
        Intent intent = new Intent();
        String name;
        String pass;
        switch (v.getId()) {
            case R.id.forgotPassword:
                intent.setClass(context, LoginUpPassPhoneActivity.class);
                intent.putExtra("uiFlag", 1);
                startActivity(intent);
                overridePendingTransition(0, 0);
                break;
            case R.id.tv_yinsi:
                // Only "zh" picks the first address; every other language gets the second. The
                // agreement link below uses the same rule.
                if (systemLocal.equals("zh")) {
                    //隐私政策
                    privacyUrl = "https://iot.vendor.example/provider/privacy/yinsi";
                } else {
                    //隐私政策
                    privacyUrl = "https://iot.vendor.example/provider/privacy/cloud/storage/services";
                }
                Intent updateIntent = new Intent(context, PrivacyPolicy.class);
                updateIntent.putExtra("url", privacyUrl);
                updateIntent.putExtra("title", getResources().getString(R.string.PrivacyPolicy));
                startActivity(updateIntent);
                break;
            case R.id.tv_xieyi:
                if (systemLocal.equals("zh")) {
                    //用户协议
                    privacyUrl = "https://iot.vendor.example/provider/privacy/index";
                } else {
                    //用户协议
                    privacyUrl = "https://iot.vendor.example/provider/privacy/yuncunchu";
                }
                Intent update = new Intent(context, PrivacyPolicy.class);
                update.putExtra("title", getResources().getString(R.string.UserAgreement));
                update.putExtra("url", privacyUrl);
                startActivity(update);
                break;
            case R.id.register:
                // 跳转到用户名注册界面
                intent.setClass(context, LoginPhoneRegisterActivity.class);
                intent.putExtra("type", "phone");
                startActivity(intent);
                overridePendingTransition(0, 0);
                break;
            // Both the country text and its layout open CountryListActivity. rIndex is only
            // assigned in onCreate, so a new choice takes effect when this activity is created
            // again.
            case R.id.updateCountry:
            case R.id.select_layout:
                startActivity(new Intent(LoginActivity.this, CountryListActivity.class));
                overridePendingTransition(0, 0);
                break;
            case R.id.checkBox:
                if (isChecked) {
                    checkBox.setBackgroundResource(R.mipmap.no_select_icon);
                    isChecked = false;
                } else {
                    checkBox.setBackgroundResource(R.mipmap.select_icon);
                    isChecked = true;
                }
                break;
            case R.id.loginss:
                name = account.getText().toString();
                pass = password.getText().toString();
                // The account is checked before the password, so only one toast appears even if
                // both are empty.
                if (TextUtils.isEmpty(name)) {
                    ToastUtils.showToast(context, getString(R.string.peNotNull));
                    account.setVisibility(View.VISIBLE);
                } else if (TextUtils.isEmpty(pass)) {
                    ToastUtils.showToast(context, getString(R.string.passNotNull));
                    password.setVisibility(View.VISIBLE);
                } else {
                    // The only email test is that splitting on "@" gives more than one part. "a@b"
                    // gives 2 parts and is accepted, "ab" gives 1 and is rejected, and "a@" also
                    // gives 1 because split drops the trailing empty string.
                    String[] accounts = name.split("@");
                    if (rIndex.equals("86")) {
                        // For "86", psw_tv's clickable state also marks phone or email mode: the
                        // phone tab sets it true and the email tab sets it false. When it is true
                        // the account must pass Utils.isPhoneNo; otherwise the email test applies.
                        if (psw_tv.isClickable()) {
                            if (Utils.isPhoneNo(name)) {
                                isLogin(name, pass);
                            } else {
                                ToastUtils.showToast(context, getString(R.string.userPhone));
                            }
                        } else {
                            if (accounts.length > 1) {
                                isLogin(name, pass);
                            } else {
                                ToastUtils.showToast(context, getString(R.string.userEmail));
                            }
                        }
                    } else {
                        // Outside "86", only email-style accounts are accepted, because the phone
                        // and code tabs are hidden.
                        if (accounts.length > 1) {
                            isLogin(name, pass);
                        } else {
                            ToastUtils.showToast(context, getString(R.string.userEmail));
                        }
                    }
                }
                break;
            case R.id.login_is_show_pwd:
                //是否显示密码
                isShowPassword();
                break;
            // Password mode masks the field again, hides the get-code view and shows the eye
            // toggle.
            case R.id.psw_tv://选中密码登录
                psw_tv.setTextColor(getResources().getColor(R.color.blue_2B47FC));
                code_tv.setTextColor(getResources().getColor(R.color.color_9B9B9B));
                PasswordTransformationMethod show = PasswordTransformationMethod.getInstance();
                password.setTransformationMethod(show);
                isHide = false;
                ispsd = true;
                tvGetNum.setVisibility(View.GONE);
                isPwdShowIv.setVisibility(View.VISIBLE);
                //密码登录时，邮箱登录可点击
                email_tv.setClickable(true);
                break;
            // Code mode shows the field in plain text, since it holds the SMS code, and hides the
            // eye toggle. Disabling the email tab keeps code login tied to a phone number.
            case R.id.code_tv://选中验证码登录
                code_tv.setTextColor(getResources().getColor(R.color.blue_2B47FC));
                psw_tv.setTextColor(getResources().getColor(R.color.color_9B9B9B));
                HideReturnsTransformationMethod hide = HideReturnsTransformationMethod.getInstance();
                password.setTransformationMethod(hide);
                isHide = true;
                ispsd = false;
                tvGetNum.setVisibility(View.VISIBLE);
                isPwdShowIv.setVisibility(View.GONE);
                //当验证码登录时，邮箱登录不可点击
                email_tv.setClickable(false);
                break;
            // Only an empty account is rejected here. Unlike the login path, the number format is
            // not checked before the SMS request.
            case R.id.tvGetNum:
                String phone = account.getText().toString();
                System.out.println(phone);
                if (phone.equals("")) {
                    ToastUtils.showToast(context, getString(R.string.phoneNotNull));
                } else {
                    getCode(phone);
                }
                break;
            // The phone and email tabs only change colours and the clickability of the mode tabs;
            // ispsd keeps its current value.
            case R.id.phone_tv: //点击手机登录
                phone_tv.setTextColor(getResources().getColor(R.color.blue_2B47FC));
                email_tv.setTextColor(getResources().getColor(R.color.color_9B9B9B));
                psw_tv.setClickable(true);
                code_tv.setClickable(true);
                break;
            case R.id.email_tv:  //点击邮箱登录
                email_tv.setTextColor(getResources().getColor(R.color.blue_2B47FC));
                phone_tv.setTextColor(getResources().getColor(R.color.color_9B9B9B));
                //当邮箱登录时，密码登录与验证码登录不可选
                psw_tv.setClickable(false);
                code_tv.setClickable(false);
                break;
            default:
                break;
        }
    }

    @SuppressLint("MissingInflatedId")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The order matters: rIndex must be read from IoTSmart before the "86" visibility block,
        // and systemLocal must be set before any click can use it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        StatusBarUtil.setTranslucentForCoordinatorLayout(this, 0);

        //展示语言
        Locale locale = getResources().getConfiguration().locale;
        systemLocal = locale.getLanguage();
        Log.e("BaseActivity", "language " + systemLocal);
        loadingDialog = new LoadingDialog(LoginActivity.this);
        updateCountry = findViewById(R.id.updateCountry);
        updateCountry.setOnClickListener(this);
        selectLayout = findViewById(R.id.select_layout);
        selectLayout.setOnClickListener(this);
        // A null country keeps rIndex at its default "86" and leaves the country text unchanged.
        if (IoTSmart.getCountry() != null) {
            updateCountry.setText(IoTSmart.getCountry().areaName);
            rIndex = IoTSmart.getCountry().code;
        }
        account = findViewById(R.id.uname);  //用户名输入框
        password = findViewById(R.id.upass); //用户密码输入框
        checkBox = findViewById(R.id.checkBox); //选择框
        checkBox.setOnClickListener(this);
        checkBox.setBackgroundResource(R.mipmap.no_select_icon);
        //注册--跳转到注册界面
        registerLogin = findViewById(R.id.register);
        registerLogin.setOnClickListener(this);
        //获取验证码
        tvGetNum = findViewById(R.id.tvGetNum);
        tvGetNum.setOnClickListener(this);
        //忘记密码
        forgotPassword = findViewById(R.id.forgotPassword);
        forgotPassword.setOnClickListener(this);
        tvXieyi = findViewById(R.id.tv_xieyi);
        tvXieyi.setOnClickListener(this);
        tvYinsi = findViewById(R.id.tv_yinsi);
        tvYinsi.setOnClickListener(this);
        loginss = findViewById(R.id.loginss);
        loginss.setOnClickListener(this);
        //密码是否显示
        isPwdShowIv = findViewById(R.id.login_is_show_pwd);
        isPwdShowIv.setOnClickListener(this);
        // The closed-eye image matches the starting state: the field is masked and isHide is
        // false.
        isPwdShowIv.setImageResource(R.mipmap.eye_close);
        //密码登录
        psw_tv = findViewById(R.id.psw_tv);
        psw_tv.setOnClickListener(this);
        //验证码登录
        code_tv = findViewById(R.id.code_tv);
        code_tv.setOnClickListener(this);
        //手机登录
        phone_tv = findViewById(R.id.phone_tv);
        phone_tv.setOnClickListener(this);
        //邮箱登录
        email_tv = findViewById(R.id.email_tv);
        email_tv.setOnClickListener(this);
        //默认密码登录与验证码登录可点击
        psw_tv.setClickable(true);
        code_tv.setClickable(true);

        xg1 = findViewById(R.id.xg1);
        xg2 = findViewById(R.id.xg2);

        // "86" shows phone_tv, code_tv, xg1 and xg2. Any other country hides them, highlights the
        // email tab and forces password mode, so login there is email plus password.
        if (rIndex.equals("86")) {
            phone_tv.setVisibility(View.VISIBLE);
            xg1.setVisibility(View.VISIBLE);
            xg2.setVisibility(View.VISIBLE);
            code_tv.setVisibility(View.VISIBLE);
        } else {
            //设置邮箱登录默认选中
            email_tv.setTextColor(getResources().getColor(R.color.blue_2B47FC));
            phone_tv.setVisibility(View.GONE);
            xg1.setVisibility(View.GONE);
            xg2.setVisibility(View.GONE);
            code_tv.setVisibility(View.GONE);
            //设置密码登录默认选中
            ispsd = true;
        }

    }

}
