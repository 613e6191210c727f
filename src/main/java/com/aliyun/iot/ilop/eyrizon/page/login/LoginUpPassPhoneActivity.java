/*
 * Lets a user reset a forgotten password, or change the bound phone or email, by requesting a
 * verification code and then posting the account, new password and code. onCreate reads the launch
 * flag and the SDK country code, and these two values decide the endpoint and whether a phone
 * number or only an email is accepted. onClick routes every tap: the code button validates the
 * account and calls getCode, while confirm checks the agreement box and inputs before calling
 * toUpPassWord. The isPhone and isChecked flags are shared state read by the validation branches
 * and by both request methods.
 */
package com.aliyun.iot.ilop.eyrizon.page.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.aliyun.iot.aep.sdk.IoTSmart;
import com.aliyun.iot.ilop.R;
import com.aliyun.iot.ilop.eyrizon.BaseActivity;
import com.aliyun.iot.ilop.eyrizon.utils.CountDownTimerUtils;
import com.aliyun.iot.ilop.eyrizon.utils.SharedDataUtil;
import com.aliyun.iot.ilop.eyrizon.utils.ToastUtils;
import com.aliyun.iot.ilop.eyrizon.utils.Utils;
import com.aliyun.iot.ilop.eyrizon.utils.http.BaseNewBean;
import com.aliyun.iot.ilop.eyrizon.utils.http.LoadCallBack;
import com.aliyun.iot.ilop.eyrizon.utils.http.OkHttpManager;
import com.google.gson.Gson;

import okhttp3.Call;
import okhttp3.Response;

public class LoginUpPassPhoneActivity extends BaseActivity implements View.OnClickListener {
    private ImageView leftImgView;
    private EditText account, password, password_old, editTextCode;
    private ImageView isPwdShowIv,isPwdShowIv2, checkBox;
    /**
     * True while the new-password field shows plain text; isShowPassword flips it along with the
     * eye icon, and isHide2 does the same for the second password field.
     */
    private boolean isHide = false;
    private boolean isHide2 = false;
    private TextView tvGetNum;
    public Context context = this;
    private TextView phone_tv, email_tv, tvXieyi, tvYinsi;
    /**
     * Read from the launch intent in onCreate. A value of 1 posts to the retrieve-password
     * endpoint and opens LoginActivity on success. Any other value posts to the phone and mail
     * update endpoint with the stored user id.
     */
    private int uiFlag = 1;//0  Profile修改手机号  1 忘记密码
    private boolean isChecked = false;
    /**
     * Selects phone or email for both the code request and the confirm payload; set in onCreate
     * from the country code and changed by the phone and email tabs.
     */
    private boolean isPhone = true;
    public String privacyUrl = "";
    private String systemLocal;
    /**
     * Country code compared with "86" to decide whether phone accounts are offered; onCreate
     * overwrites it with the SDK value before any use.
     */
    private String rIndex = "86";
    private TextView xg1;
    private LinearLayout confirm;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题
        setContentView(R.layout.activity_up_password_phone);
        if(getSupportActionBar()!=null){
            getSupportActionBar().hide();
        }
        rIndex = IoTSmart.getCountry().code;
        systemLocal = getResources().getConfiguration().locale.getLanguage();
        // A missing extra defaults to 1, the forgot-password flow.
        uiFlag = getIntent().getIntExtra("uiFlag", 1);
        //勾选按钮
        checkBox = (ImageView) findViewById(R.id.checkBox);
        checkBox.setOnClickListener(this);
        checkBox.setBackgroundResource(R.mipmap.no_select_icon);
        leftImgView = (ImageView) findViewById(R.id.leftImgview);
        leftImgView.setOnClickListener(this);
        phone_tv = (TextView) findViewById(R.id.phone_tv);
        phone_tv.setOnClickListener(this);
        email_tv = (TextView) findViewById(R.id.email_tv);
        email_tv.setOnClickListener(this);
        account = (EditText) findViewById(R.id.editTextPhoneNum);
        password = (EditText) findViewById(R.id.upass);
        password_old = (EditText) findViewById(R.id.upass_old);
        editTextCode = (EditText) findViewById(R.id.editTextCode);
        checkBox = (ImageView) findViewById(R.id.checkBox);

        confirm = (LinearLayout) findViewById(R.id.confirm);
        confirm.setOnClickListener(this);
        tvGetNum = (TextView) findViewById(R.id.tvGetNum);
        tvGetNum.setOnClickListener(this);

        tvXieyi = (TextView) findViewById(R.id.tv_xieyi);
        tvXieyi.setOnClickListener(this);
        tvYinsi = (TextView) findViewById(R.id.tv_yinsi);
        tvYinsi.setOnClickListener(this);
        isPwdShowIv = (ImageView) findViewById(R.id.login_is_show_pwd);
        isPwdShowIv.setOnClickListener(this);
        isPwdShowIv.setImageResource(R.mipmap.eye_close);
        isPwdShowIv2 = (ImageView) findViewById(R.id.login_is_show_pwd_old);
        isPwdShowIv2.setOnClickListener(this);
        isPwdShowIv2.setImageResource(R.mipmap.eye_close);
        xg1 = (TextView) findViewById(R.id.xg1);
        // Only for country code 86 are the phone tab and phone mode kept. Elsewhere the phone tab
        // is removed, the email tab is highlighted and the hint asks for an email, so the user
        // cannot switch back to phone mode.
        if(rIndex.equals("86")){
            phone_tv.setVisibility(View.VISIBLE);
            xg1.setVisibility(View.VISIBLE);
            isPhone = true;
        }else {
            email_tv.setTextColor(getResources().getColor(R.color.blue_2B47FC));
            phone_tv.setVisibility(View.GONE);
            xg1.setVisibility(View.GONE);
            account.setHint(R.string.userEmail);
            isPhone = false;
        }
    }

    /**
     * Asks the server to send a verification code to txt, by SMS in phone mode (type 3) or by mail
     * otherwise (type 2). Only a result code of "200" starts the 60 second countdown on the code
     * button, ticking each second. The reply's data field is shown as a toast whether or not the
     * request succeeded.
     */
    private void getCode(String txt) {
        JSONObject param = new JSONObject();
        String url1;
        if (isPhone) {
            param.put("muserPhone", txt);
            param.put("type", "3");
            url1 = "https://iot.vendor.example/provider/sms/util/inner/sendSms";
        } else {
            param.put("muserEmail", txt);
            param.put("type", "2");
            url1 = "https://iot.vendor.example/provider/sms/util/inner/sendMail";
        }
        OkHttpManager.getInstance().postRequest(url1, new LoadCallBack<BaseNewBean<String>>(this) {
            @Override
            public void onSuccess(Call call, Response response, BaseNewBean<String> result) {
                Log.e("URL_LOGIN", "onSuccess = " + new Gson().toJson(result));
                if (result != null) {
                    String Token = result.getData();
                    if ("200".equals(result.getCode())) {
                        CountDownTimerUtils t = new CountDownTimerUtils(tvGetNum, 60000, 1000);//倒计时
                        t.start();
                        ToastUtils.showToast(context,Token);
                    }else{
                        ToastUtils.showToast(context,Token);
                    }
                }
            }

            @Override
            public void onError(Call call, int responseCode, Exception exception, String errorMsg) {
                Log.e("lgz", "Exception = " + exception.toString());
                try {
                    BaseNewBean sResponseBean = new Gson().fromJson(errorMsg, BaseNewBean.class);
                    if (sResponseBean != null) {
                        ToastUtils.showToast(LoginUpPassPhoneActivity.this,sResponseBean.getMessage());
                    }
                } catch (Exception e) {
                    ToastUtils.showToast(LoginUpPassPhoneActivity.this,getString(R.string.http_post_failed));
                }
            }
        }, param, context);
    }

    /**
     * 显示密码
     */
    private void isShowPassword() {
        // Toggles the new-password field between plain and masked text and swaps the eye icon to
        // match, then puts the cursor after the last character so typing continues at the end.
        if (!isHide) {
            isPwdShowIv.setImageResource(R.mipmap.password_show);
            HideReturnsTransformationMethod method = HideReturnsTransformationMethod.getInstance();
            password.setTransformationMethod(method);
            isHide = true;
        } else {
            isPwdShowIv.setImageResource(R.mipmap.eye_close);
            PasswordTransformationMethod method = PasswordTransformationMethod.getInstance();
            password.setTransformationMethod(method);
            isHide = false;
        }
        int pwdLength = password.getText().toString().length();
        password.setSelection(pwdLength);
    }
    /**
     * Same toggle for the second password field, driven by isHide2 and the second eye icon.
     */
    private void isShowPassword2() {
        if (!isHide2) {
            isPwdShowIv2.setImageResource(R.mipmap.password_show);
            HideReturnsTransformationMethod method = HideReturnsTransformationMethod.getInstance();
            password_old.setTransformationMethod(method);
            isHide2 = true;
        } else {
            isPwdShowIv2.setImageResource(R.mipmap.eye_close);
            PasswordTransformationMethod method = PasswordTransformationMethod.getInstance();
            password_old.setTransformationMethod(method);
            isHide2 = false;
        }
        int pwdLength2 = password_old.getText().toString().length();
        password_old.setSelection(pwdLength2);
    }

    /**
     * Posts the account, new password and verification code; uiFlag picks the endpoint, and the
     * update flow also sends the user id saved in shared data under "userId". The payload always
     * carries bindType 0 and type 5, with the account under a phone or email key according to
     * isPhone.
     */
    private void toUpPassWord(String account,String password,String code) {
        JSONObject param = new JSONObject();
        String url1;
        if (uiFlag == 1) {
            url1 = "https://iot.vendor.example/provider/app/user/inner/retrievePwd";
        } else {
            url1 = "https://iot.vendor.example/provider/app/user/inner/updatePhoneAndMail";
            param.put("id", SharedDataUtil.getSharedStringData(context, "userId"));
        }
        param.put("password",password);
        param.put("code",code);
        param.put("bindType","0");
        if(isPhone){
            param.put("type","5");
            param.put("muserPhone",account);
        }else{
            param.put("type","5");
            param.put("muserEmail",account);
        }
        OkHttpManager.getInstance().postRequest(url1, new LoadCallBack<BaseNewBean<String>>(this) {
            @Override
            public void onSuccess(Call call, Response response, BaseNewBean<String> result) {
                Log.e("URL_LOGIN", "onSuccess = " + new Gson().toJson(result));
                if (result != null) {
                    String msg = result.getMessage();
                    // On code "200" the forgot-password flow opens LoginActivity before finishing,
                    // while the update flow just finishes back to its caller. Any other code
                    // leaves the screen open and only shows the server message.
                    if ("200".equals(result.getCode())) {
                        if (uiFlag == 1) {
                            Intent intent = new Intent(context, LoginActivity.class);
                            startActivity(intent);
                        }
                        ToastUtils.showToast(context, msg);
                        finish();
                    } else {
                        ToastUtils.showToast(context, msg);
                    }
                }
            }

            @Override
            public void onError(Call call, int responseCode, Exception exception, String errorMsg) {
                Log.e("lgz", "Exception = " + exception.toString());
                try {
                    BaseNewBean sResponseBean = new Gson().fromJson(errorMsg, BaseNewBean.class);
                    if (sResponseBean != null) {
                        ToastUtils.showToast(LoginUpPassPhoneActivity.this,sResponseBean.getMessage());
                    } else {
                        ToastUtils.showToast(LoginUpPassPhoneActivity.this,getString(R.string.ipc_dialog_url_request_err));
                    }
                } catch (Exception e) {
                    ToastUtils.showToast(LoginUpPassPhoneActivity.this,getString(R.string.ipc_dialog_url_request_err));
                }
            }
        }, param , context);
    }



    @Override
    public void onClick(View view) {
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.leftImgview:
                finish();
                // Passing 0 for both animations closes the screen without a transition.
                overridePendingTransition(0, 0);
                break;
            case R.id.checkBox:
                // The agreement box is an ImageView, so its checked state lives only in isChecked
                // and its background image.
                if (isChecked) {
                    checkBox.setBackgroundResource(R.mipmap.no_select_icon);
                    isChecked = false;
                } else {
                    checkBox.setBackgroundResource(R.mipmap.select_icon);
                    isChecked = true;
                }
                break;
            case R.id.confirm:
                // Checks run in a fixed order and stop at the first failure: agreement box, empty
                // account, empty new password, empty second password, empty code, then whether the
                // two passwords match, and only then the account format.
                if (isChecked) {
                    String account_num = account.getText().toString();
                    String passw = password.getText().toString();
                    String passw_old = password_old.getText().toString();
                    String code = editTextCode.getText().toString();
                    if (account_num.equals("")) {
                        ToastUtils.showToast(context,getString(R.string.phoneNotNull));
                    } else if (passw.equals("")) {
                        ToastUtils.showToast(context,getString(R.string.passNotNull));
                    }else if (passw_old.equals("")) {
                        ToastUtils.showToast(context,getString(R.string.oldPassNotNull));
                    }else if (code.equals("")) {
                        ToastUtils.showToast(context,getString(R.string.captchaNotNUll));
                    }  else if(!passw.equals(passw_old)){
                        ToastUtils.showToast(context,getString(R.string.oldPassNotPass));
                    } else {
                        // An account counts as an email when splitting on @ yields more than one
                        // piece. For example "a@b" gives two pieces and passes, "ab" gives one and
                        // fails, and "a@" also fails because split drops the trailing empty piece.
                        String[] arr = account_num.split("@");
                        // In country 86, phone mode checks the format with Utils.isPhoneNo; email
                        // mode and every other country use the @ check instead.
                        if (rIndex.equals("86")) {//表示的是中国
                            if (isPhone) {//手机验证
                                if (!Utils.isPhoneNo(account_num)) {//手机号码格式验证
                                    ToastUtils.showToast(context,getString(R.string.userPhone));
                                } else {
                                    toUpPassWord(account_num, passw, code);
                                }
                            } else {//邮件
                                if (arr.length > 1) {
                                    toUpPassWord(account_num, passw, code);
                                } else {
                                    ToastUtils.showToast(context,getString(R.string.userEmail));
                                }

                            }
                        } else {
                            if (arr.length > 1) {
                                toUpPassWord(account_num, passw, code);
                            } else {
                                ToastUtils.showToast(context,getString(R.string.userEmail));
                            }
                        }

                    }
                } else {
                    ToastUtils.showToast(context,getString(R.string.notSelected));
                }
                break;
            case R.id.tvGetNum:
                // The code button validates the account the same way as confirm but skips the
                // agreement box and password checks; an empty account shows its own message.
                String account_num = account.getText().toString();
                System.out.println(account_num);
                String[] arr = account_num.split("@");
                if (account_num.equals("")) {
                    ToastUtils.showToast(context,getString(R.string.peNotNull));
                } else {
                    if (rIndex.equals("86")) {//表示的是中国
                        if (isPhone) {//手机验证
                            if (!Utils.isPhoneNo(account_num)) {//手机号码格式验证
                                ToastUtils.showToast(context,getString(R.string.userPhone));
                            } else {
                                getCode(account_num);
                            }
                        } else {//邮件
                            if (arr.length > 1) {
                                getCode(account_num);
                            } else {
                                ToastUtils.showToast(context,getString(R.string.userEmail));
                            }

                        }
                    } else {
                        if (arr.length > 1) {
                            getCode(account_num);
                        } else {
                            ToastUtils.showToast(context,getString(R.string.userEmail));
                        }
                    }
                }
                break;
            case R.id.tv_xieyi:
                // A system language of zh picks the first page and any other language the second.
                // The chosen address is stored in privacyUrl and handed to PrivacyPolicy along
                // with the agreement title.
                if (systemLocal.equals("zh")) {
                    privacyUrl = "https://iot.vendor.example/provider/privacy/index";//中文
                } else {
                    privacyUrl = "https://iot.vendor.example/provider/privacy/yuncunchu";//英文
                }
                intent = new Intent(context, PrivacyPolicy.class);
                intent.putExtra("title",this.getResources().getString(R.string.UserAgreement));
                intent.putExtra("url", privacyUrl);
                startActivity(intent);
                break;
            case R.id.tv_yinsi:
                // Same language choice as the agreement link, but for the privacy pages and the
                // privacy title.
                if (systemLocal.equals("zh")) {
                    privacyUrl = "https://iot.vendor.example/provider/privacy/yinsi";
                } else {
                    privacyUrl = "https://iot.vendor.example/provider/privacy/cloud/storage/services";
                }
                intent = new Intent(context, PrivacyPolicy.class);
                intent.putExtra("url", privacyUrl);
                intent.putExtra("title",this.getResources().getString(R.string.PrivacyPolicy));
                startActivity(intent);
                break;

            // Switches to phone mode: highlights the phone tab, greys the email tab and changes
            // the input hint; any typed text is kept.
            case R.id.phone_tv:
                phone_tv.setTextColor(getResources().getColor(R.color.blue_2B47FC));
                email_tv.setTextColor(getResources().getColor(R.color.color_9B9B9B));
                account.setHint(getResources().getString(R.string.userPhone));
                isPhone = true;
                break;
            // Switches to email mode the same way; outside country 86 this is the only tab that
            // remains visible.
            case R.id.email_tv:
                email_tv.setTextColor(getResources().getColor(R.color.blue_2B47FC));
                phone_tv.setTextColor(getResources().getColor(R.color.color_9B9B9B));
                account.setHint(getResources().getString(R.string.userEmail));
                isPhone = false;
                break;
            case R.id.login_is_show_pwd:
                isShowPassword();
                break;
            case R.id.login_is_show_pwd_old:
                isShowPassword2();
                break;
            default:
                break;
        }

    }
}
