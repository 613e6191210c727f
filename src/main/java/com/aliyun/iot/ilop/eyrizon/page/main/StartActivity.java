/*
 * Launch screen that decides where the app goes next. On a first install it shows a consent dialog
 * with two tappable agreement links: agreeing stores a flag in the "save_first_run" preferences
 * and moves on, while declining finishes the activity. Moving on initializes the SDK, language and
 * router in the main process. A background thread then waits two seconds and checks the stored
 * login flag and the IoT credential expiry times to open either the main page or the login flow.
 * The login flow goes either straight to login or through country selection first, and the
 * offActivity broadcast also starts it.
 */
package com.aliyun.iot.ilop.eyrizon.page.main;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.aliyun.alink.linksdk.tools.ThreadTools;
import com.aliyun.iot.aep.component.router.IUrlHandler;
import com.aliyun.iot.aep.routerexternal.RouterExternal;
import com.aliyun.iot.aep.sdk.IoTSmart;
import com.aliyun.iot.aep.sdk.credential.IotCredentialManager.IoTCredentialManage;
import com.aliyun.iot.aep.sdk.credential.IotCredentialManager.IoTCredentialManageImpl;
import com.aliyun.iot.aep.sdk.framework.AActivity;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.aep.sdk.framework.bundle.BundleManager;
import com.aliyun.iot.aep.sdk.framework.bundle.PageConfigure;
import com.aliyun.iot.aep.sdk.framework.config.GlobalConfig;
import com.aliyun.iot.aep.sdk.log.ALog;
import com.aliyun.iot.aep.sdk.threadpool.ThreadPool;
import com.aliyun.iot.ilop.R;
import com.aliyun.iot.ilop.eyrizon.SDKInitHelper;
import com.aliyun.iot.ilop.eyrizon.page.language.LanguageUtil;
import com.aliyun.iot.ilop.eyrizon.page.login.LoginActivity;
import com.aliyun.iot.ilop.eyrizon.page.login.PrivacyPolicy;
import com.aliyun.iot.ilop.eyrizon.utils.SharedDataUtil;
import com.aliyun.iot.ilop.startpage.list.main.countryselect.CountryListActivity;
import com.aliyun.iot.link.ui.component.LinkToast;
import com.example.lib_utils.Globals;

import java.util.ArrayList;
import java.util.Calendar;

public class StartActivity extends AActivity {
    /**
     * Set to this in the constructor so that anonymous classes and the background thread can use
     * the activity as a Context.
     */
    public Context activityContext;
    /**
     * Language code read from the device configuration in showNewDialog; the link spans read it
     * back through getSystemLocal when tapped.
     */
    private String systemLocal;

    private SharedPreferences preferences;
    private BroadcastReceiver offReceiver;

    private static final String TAG = "StartActivity";
    public StartActivity(){
        activityContext = this;
        // Built in the constructor but only registered in onCreate; receiving the offActivity
        // action sends the user into the login flow from wherever this activity is.
        offReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if(intent!=null && intent.getAction().equals(offActivity)){
                    coLogin();
                }
            }
        };
    }

    /**
     * The receiver is registered on the application context with RECEIVER_NOT_EXPORTED, so only
     * broadcasts from this app reach it. A missing "isNewApp" key counts as true, so a fresh
     * install always sees the consent dialog first.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.start_activity);
        getApplicationContext().registerReceiver(offReceiver, new IntentFilter(offActivity), RECEIVER_NOT_EXPORTED);
        preferences = getSharedPreferences("save_first_run", MODE_PRIVATE);
        if (preferences.getBoolean("isNewApp", true)) {
            showNewDialog();
        } else {
            chooseGo();     //跳转
        }
    }

    private void chooseGo() {
        // SDK and router setup run on the calling thread before the delay thread starts, so they
        // are done before any page is opened.
        AliSDKInitialization();   //初始化SDK
        //处理当前应用程序逻辑
        new Thread() {
            public void run() {
                try {
                    super.run();
                    // The two-second sleep keeps the launch screen visible before navigating.
                    Thread.sleep(2000);

                    // Both the "isLogin" flag and a non-empty access token are needed; if either
                    // is missing the user is sent to login.
                    boolean login = SharedDataUtil.getSharedBooleanData(activityContext, "isLogin", false);
                    String accessToken = SharedDataUtil.getSharedStringData(activityContext, "accessToken");
                    Log.e(TAG,login+ "  V  "+ !TextUtils.isEmpty(accessToken));
                    if (login && !TextUtils.isEmpty(accessToken)) {
                        // If the credential manager comes back null, none of the branches below
                        // runs and this thread ends without navigating.
                        IoTCredentialManage iotCredentialManage = IoTCredentialManageImpl.getInstance(Globals.getApplication());
                        if (iotCredentialManage != null) {
                            String iotToken = iotCredentialManage.getIoTCredential().iotToken;
                            Long iotTokenCreateTime = iotCredentialManage.getIoTCredential().iotTokenCreateTime;
                            Long iotTokenExpireTime = iotCredentialManage.getIoTCredential().iotTokenExpireTime;
                            Long refreshTokenCreateTime = iotCredentialManage.getIoTCredential().refreshTokenCreateTime;
                            Long refreshTokenExpireTime = iotCredentialManage.getIoTCredential().refreshTokenExpireTime;

                            Log.e(TAG, "Calendar.getInstance().getTimeInMillis():" + Calendar.getInstance().getTimeInMillis());
                            Log.e(TAG, "iotTokenCreateTime+iotTokenExpireTime:" + (iotTokenCreateTime + iotTokenExpireTime));
                            Log.e(TAG, "iotTokenCreateTime:" + iotTokenCreateTime + " refreshTokenCreateTime:" + refreshTokenCreateTime);
                            Log.e(TAG, "iotTokenExpireTime:" + iotTokenExpireTime + " refreshTokenExpireTime:" + refreshTokenExpireTime);

                            // An expiry time is creation time plus its lifetime. For example, with
                            // an IoT token created at 1000 and a lifetime of 500, any time from
                            // 1500 on counts as expired. The refresh token is then checked the
                            // same way: if it is still valid, the main page opens, and if it has
                            // also expired, the user must log in.
                            if (Calendar.getInstance().getTimeInMillis() >= (iotTokenCreateTime + iotTokenExpireTime)) {
                                if (Calendar.getInstance().getTimeInMillis() >= (refreshTokenCreateTime + refreshTokenExpireTime)) {
                                    coLogin();//去登陆
                                } else {
                                    startMain();     //去首页
                                }
                            } else {
                                startMain();         //去首页
                            }
                        }
                    } else {
                        coLogin();
                    }
                } catch (Exception e) {
                    // Any exception in the try block falls back to the login flow, so launch never
                    // stalls on a failed credential read or a null time value.
                    e.printStackTrace();
                    coLogin();
                }
            }
        }.start();
    }


    private void coLogin() {
        // A region type of 1 skips country selection and opens login directly; every other value
        // opens the country list first.
        int region = GlobalConfig.getInstance().getInitConfig().getRegionType();
        if (region == 1) {
            startLogin();
        } else {
            gotoCountryList();
        }
    }

    private void gotoCountryList() {
        // The callback is stored statically on CountryListActivity before that activity starts,
        // because the activity needs it in place when a country is picked.
        IoTSmart.ICountrySelectCallBack listener = new IoTSmart.ICountrySelectCallBack() {
            @Override
            public void countrySelectSuccess(final IoTSmart.Country country) {
                IoTSmart.setCountry(country, new IoTSmart.ICountrySetCallBack() {
                    @Override
                    public void onCountrySet(boolean isDomainChanged) {
                        // A changed domain needs a fresh process, so the app is killed instead of
                        // going on to login.
                        if (isDomainChanged) {
                            killProcess();
                        } else {
                            startLogin();
                        }
                    }
                });
            }
        };
        CountryListActivity.setCountrySelectCallBack(listener);
        Intent intent = new Intent(this, CountryListActivity.class);
        startActivity(intent);
        overridePendingTransition(0,0) ;
        // Finishing is delayed by 500 ms so that the country list is already on screen when this
        // activity closes.
        finishLater();

    }

    private void killProcess() {
        LinkToast.makeText(this, R.string.region_restart_confirm).show();
        // The toast gets two seconds to show before the process kills itself.
        ThreadPool.MainThreadHandler.getInstance().post(() -> android.os.Process.killProcess(android.os.Process.myPid()), 2000);
    }
    //在ThreadPool的子线程中调用后，会在主线程执行
    private void finishLater() {
        ThreadPool.MainThreadHandler.getInstance().post(this::finish, 500);
    }

    private void showNewDialog() {
        final Dialog dialog = new Dialog(activityContext, R.style.customDialog);
        dialog.setContentView(R.layout.dialog_show_initial);
        dialog.setCanceledOnTouchOutside(false);
        // The dialog can't be dismissed by touching outside it or pressing back, so the user has
        // to choose one of the two buttons.
        dialog.setCancelable(false);
        dialog.show();
        TextView textView = dialog.findViewById(R.id.tv_content);
        systemLocal = getResources().getConfiguration().locale.getLanguage();
        Log.e(TAG, "language " + systemLocal);
        // size and end are the lengths of the two bracketed link titles. In Chinese each title,
        // with its brackets, is 6 characters long. In English the "User Agreement" title is 16
        // characters (14 letters and spaces plus 2 brackets), and so is the "Privacy Policy" one.
        int size = 16;
        int end = 6;
        String text;
        if (systemLocal.equals("zh")) {
            text = "请您务必审慎阅读、充分理解“用户协议”和“隐私政策”各条款，包括但不限于：为了向您提供交易相关基本功能，我们会收集、使用必要的信息。你可阅读《用户协议》和《隐私政策》了解详细信息。如您同意，请点击“同意”接受我们的服务。";
            size = 6;
        } else {
            text ="Please do carefully read and fully understand the terms and conditions of the \"User Agreement\" and \"Privacy Policy,\" including but not limited to the collection and use of necessary information to provide you with transaction-related basic functionality. You may read the 《User Agreement》 and 《Privacy Policy》 for detailed information. If you agree, please click \"agree\" to accept our services." ;
            end = 16;
        }
        //需要加入到StringBuilder的字符串集合
        SpannableStringBuilder spannableString = new SpannableStringBuilder();
        spannableString.append(text);
        // The first 《 in the text marks the user agreement link, and the span covers start up to
        // start + end.
        int start = text.indexOf("《");
        spannableString.setSpan(new ClickableSpan() {
            //对TextView进行点击事件的监听
            @Override
            public void onClick(View widget) {
                // The language is read again when the link is tapped, which chooses between the
                // Chinese and English agreement pages.
                String url ;
                if (getSystemLocal(StartActivity.this).equals("zh")){
                    //中文
                    url = "https://iot.vendor.example/provider/privacy/index";
                } else {
                    //英文
                    url = "https://iot.vendor.example/provider/privacy/yuncunchu";
                }

                if (!TextUtils.isEmpty(url)) {
                    Intent intent = new Intent(activityContext, PrivacyPolicy.class);
                    intent.putExtra("title", getResources().getString(R.string.UserAgreement));
                    intent.putExtra("url", url);
                    startActivity(intent);
                }

            }

            //点击状态改变
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.blue_2743FD));//设置点击后的颜色
                ds.setUnderlineText(false);//设置是否显示下划线
            }
        }, start, start + end, 0);

        // The last 《 marks the privacy policy link, which spans start1 up to start1 + size.
        int start1 = text.lastIndexOf("《");
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                String url ;
                if (getSystemLocal(StartActivity.this).equals("zh")){
                    //中文
                    url = "https://iot.vendor.example/provider/privacy/yinsi";
                } else {
                    //英文
                    url = "https://iot.vendor.example/provider/privacy/cloud/storage/services";
                }
                if (!TextUtils.isEmpty(url)) {
                    Intent intent = new Intent(activityContext, PrivacyPolicy.class);
                    intent.putExtra("url", url);
                    intent.putExtra("title", getResources().getString(R.string.PrivacyPolicy));
                    startActivity(intent);
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.blue_2743FD));//设置点击后的颜色
                ds.setUnderlineText(false);//设置是否显示下划线
            }
        }, start1, start1 + size, 0);

        // Without LinkMovementMethod the ClickableSpans would be drawn but would not react to
        // taps.
        textView.setMovementMethod(LinkMovementMethod.getInstance());//开始响应点击事件
        textView.setText(spannableString, TextView.BufferType.SPANNABLE);
        textView.setHighlightColor(ContextCompat.getColor(this, R.color.transparent));//去除背景

        dialog.findViewById(R.id.tv_cancel).setOnClickListener((v) -> {
            dialog.dismiss();
            // Declining only finishes the activity; "isNewApp" stays true, so the dialog shows
            // again on the next launch.
            finish();
        });
        dialog.findViewById(R.id.tv_sure).setOnClickListener((v) -> {
            dialog.dismiss();
            // The flag is saved before chooseGo runs, so later launches skip the dialog and go
            // straight to navigation.
            SharedPreferences.Editor preferencesEdit = preferences.edit();
            preferencesEdit.putBoolean("isNewApp", false);
            preferencesEdit.apply();

            chooseGo();

        });
    }
    //初始化SDK 根据需要传入配置参数
    public void AliSDKInitialization() {
        // Setup runs only in the main process, which is found by comparing the package name with
        // the name of the current process; any other process returns right away.
        if (!this.getPackageName().equals(ThreadTools.getProcessName(this, android.os.Process.myPid()))) {
            return;
        }

        SDKInitHelper.init(AApplication.getInstance());

        String languageSet = SharedDataUtil.getSharedStringData(activityContext, "Language_APP_DEF");
        // With no stored choice, only the preference is written here, from the system locale:
        // "zh_CN_#Hans" maps to Chinese and anything else to English. IoTSmart.setLanguage is
        // called only when a stored value already exists.
        if (languageSet == null || languageSet.equals("")) {
            // 获取系统的默认语言参数
            String systemLocal = String.valueOf(LanguageUtil.getSystemLocal());
            if (systemLocal.equals("zh_CN_#Hans")) {
                SharedDataUtil.setSharedStringData(this, "Language_APP_DEF", "Language_CHINESE");
            } else {
                SharedDataUtil.setSharedStringData(this, "Language_APP_DEF", "Language_ENGLISH");
            }
        } else {
            // Both "Language_CHINESE" and "language zh" count as Chinese; any other stored value
            // selects en-US.
            if (languageSet.equals("Language_CHINESE") || languageSet.equals("language zh")) {
                IoTSmart.setLanguage("zh-CN");
            } else {
                IoTSmart.setLanguage("en-US");
            }
        }

        // 初始化路由框架逻辑
        BundleManager.init(this.getApplication(), (context, pageConfigure) -> {
            // Entries that lack a navigation code or an intent URL are skipped. Each valid entry
            // is copied, its code is mapped to its URL, and a NativeUrlHandler bound to that copy
            // is registered for the URL.
            if (pageConfigure == null || pageConfigure.navigationConfigures == null) {
                return;
            }
            ArrayList<String> urlsForNativePage = new ArrayList<>();
            ArrayList<PageConfigure.NavigationConfigure> navigationConfigures = new ArrayList<>();
            for (PageConfigure.NavigationConfigure item : pageConfigure.navigationConfigures) {
                // 判断是否合法
                if (item.navigationCode == null || item.navigationCode.isEmpty()) {
                    continue;
                }
                if (item.navigationIntentUrl == null || item.navigationIntentUrl.isEmpty()) {
                    continue;
                }
                PageConfigure.NavigationConfigure configure = new PageConfigure.NavigationConfigure();
                configure.navigationCode = item.navigationCode;
                configure.navigationIntentUrl = item.navigationIntentUrl;
                configure.navigationIntentAction = item.navigationIntentAction;
                configure.navigationIntentCategory = item.navigationIntentCategory;
                navigationConfigures.add(configure);
                urlsForNativePage.add(configure.navigationIntentUrl);
                ALog.d("BundleManager", "register-native-page: " + item.navigationCode + ", " + item.navigationIntentUrl);
                RouterExternal.getInstance().registerNativeCodeUrl(configure.navigationCode, configure.navigationIntentUrl);
                ArrayList<String> pageUrls = new ArrayList<>();
                pageUrls.add(configure.navigationIntentUrl);
                RouterExternal.getInstance().registerNativePages(pageUrls, new NativeUrlHandler(configure));
            }
        });


        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        if (Build.VERSION.SDK_INT >= 24) {
            builder.detectFileUriExposure();
        }
    }

    /**
     * 将原生页面URL分发到对应的页面
     */
    public final static class NativeUrlHandler implements IUrlHandler {
        /**
         * Each handler keeps one navigation configuration, and its action and category shape every
         * intent it builds.
         */
        private final String TAG = "NativeUrlHandler";
        private final PageConfigure.NavigationConfigure navigationConfigure;

        public NativeUrlHandler(PageConfigure.NavigationConfigure configure) {
            this.navigationConfigure = configure;
        }

        /**
         * Handling stops quietly on a null context or an empty URL. Otherwise the URL becomes the
         * intent data, and the configured action and category are added only when they are set.
         */
        @Override
        public void onUrlHandle(Context context, String url, Bundle bundle, boolean startActForResult, int reqCode) {
            ALog.d(TAG, "onUrlHandle: url: " + url);
            if (context == null) {
                return;
            }
            if (url == null || url.isEmpty()) {
                return;
            }
            Intent intent = new Intent();
            intent.setData(Uri.parse(url));
            if (navigationConfigure.navigationIntentAction != null) {
                intent.setAction(navigationConfigure.navigationIntentAction);
            }
            if (navigationConfigure.navigationIntentCategory != null) {
                intent.addCategory(navigationConfigure.navigationIntentCategory);
            }
            // Android 8.0及以上设置package
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // On Android 8.0 and later the intent is limited to this app's package, so only
                // this app's own activities can resolve it.
                intent.setPackage(context.getPackageName());
            }
            ALog.d(TAG, "startActivity(): url: " + navigationConfigure.navigationIntentUrl +
                    ", startActForResult: " + startActForResult + ", reqCode: " + reqCode);
            startActivity(context, intent, bundle, startActForResult, reqCode);
        }

        /**
         * A for-result start works only from an Activity context; any other context starts
         * nothing. A normal start from an Application context needs FLAG_ACTIVITY_NEW_TASK because
         * there is no calling task, while Activity and Service contexts start the intent as it is,
         * and other context types start nothing.
         */
        private void startActivity(Context context, Intent intent, Bundle bundle, boolean startActForResult, int reqCode) {
            if ((context == null) || (intent == null)) {
                return;
            }
            if (bundle != null) {
                intent.putExtras(bundle);
            }

            if (startActForResult) {
                if (context instanceof Activity) {
                    Activity activity = (Activity) context;
                    activity.startActivityForResult(intent, reqCode);
                }
            } else {
                if (context instanceof Application) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } else if (context instanceof Activity) {
                    context.startActivity(intent);
                } else if (context instanceof Service) {
                    context.startActivity(intent);
                }
            }
        }
    }
    //打开登录
    private void startLogin() {
        // Unlike startMain, the finish is posted with a delay, since this can be called from the
        // background thread or a callback.
        Intent intent = new Intent();
        intent.setClass(activityContext, LoginActivity.class);
        startActivity(intent);
        finishLater();
    }

    private void startMain() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
        // Zero animations, set right after finish, make the switch to the main page happen without
        // a transition.
        overridePendingTransition(0,0) ;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * The same action string is used for the receiver's IntentFilter and for the check in
     * onReceive.
     */
    public final static String offActivity = "com.example.monitor.StartActivity.offActivity";

    /**
     * Returns null until showNewDialog has set the field; only the dialog's link spans call it.
     */
    public static String getSystemLocal(StartActivity startActivity) {
        return startActivity.systemLocal;
    }
}
