/*
 * Login helpers on one lazily created singleton: they refresh the IoT credential, send the new
 * identity to a backend endpoint, map credential error codes to messages and open the login
 * screen. On success, asyncRefreshCredential stores the refreshed identity in shared data and then
 * posts saveIdentity to the main thread. saveIdentity reads the stored userId and identity back
 * and POSTs them. On failure, the main thread shows the mapped message and broadcasts a fixed
 * intent action. The handler and the error-code array are created on first use and then reused.
 */
package com.aliyun.iot.ilop.eyrizon.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.sdk.android.tbrest.utils.LogUtil;
import com.aliyun.iot.aep.sdk.credential.IotCredentialManager.IoTCredentialListener;
import com.aliyun.iot.aep.sdk.credential.IotCredentialManager.IoTCredentialManage;
import com.aliyun.iot.aep.sdk.credential.IotCredentialManager.IoTCredentialManageError;
import com.aliyun.iot.aep.sdk.credential.IotCredentialManager.IoTCredentialManageImpl;
import com.aliyun.iot.aep.sdk.credential.data.IoTCredentialData;
import com.aliyun.iot.ilop.eyrizon.page.login.LoginActivity;
import com.aliyun.iot.ilop.eyrizon.utils.http.BaseNewBean;
import com.aliyun.iot.ilop.eyrizon.utils.http.LoadCallBack;
import com.aliyun.iot.ilop.eyrizon.utils.http.OkHttpManager;
import com.example.lib_utils.Globals;
import com.example.lib_utils.StorageUtil;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

public class LoginUtil {

    /**
     * Main-thread handler, created by the first credential callback that needs it.
     */
    public Handler handler;
    /**
     * Caches the result of ErrorCodeEnum.values(); it is filled on the first lookup.
     */
    public ErrorCodeEnum[] errorCodes;

    /**
     * The holder class is initialised on the first getInstance call, so the class loader creates
     * the single instance lazily and only once.
     */
    public static class LoginUtilHolder {
        public static final LoginUtil INSTANCE = new LoginUtil();
    }

    public static LoginUtil getInstance() {
        return LoginUtilHolder.INSTANCE;
    }

    private void saveALiYunIdentity(Context context) {
        // The stored userId must be a numeric string; otherwise parseInt throws
        // NumberFormatException.
        int userId = Integer.parseInt(SharedDataUtil.getSharedStringData(context, "userId"));
        String identityId = SharedDataUtil.getSharedStringData(context, "ALiYunIdentity");
        JSONObject jsonObject = new JSONObject();
        // The request body carries muserId and identityId. The overridden callbacks only pass
        // through to the LoadCallBack defaults.
        jsonObject.put("muserId", userId);
        jsonObject.put("identityId", identityId);
        OkHttpManager.getInstance().postRequest("https://api.vendor.example/provider/app/user/inner/updateIdentityId", new LoadCallBack<BaseNewBean<String>>(context, false) {
            @Override
            public void onSuccess(Call call, Response response, BaseNewBean<String> baseNewBean) {
                super.onSuccess(call, response, baseNewBean);
            }

            @Override
            public void onError(Call call, int errno, Exception e, String id) {
                super.onError(call, errno, e, id);
            }

            @Override
            public void onFailure(Call call, IOException e) {
                super.onFailure(call, e);
            }
        }, jsonObject, context);
    }

    public void asyncRefreshCredential(Context context) {
        IoTCredentialManage ioTCredentialManage = IoTCredentialManageImpl.getInstance(Globals.getApplication());
        if (ioTCredentialManage != null) {

            LogUtil.e("ioTCredentialManage.." + ioTCredentialManage.getIoTCredential().identity);
            ioTCredentialManage.asyncRefreshIoTCredential(new IoTCredentialListener() {
                @Override
                public void onRefreshIoTCredentialSuccess(IoTCredentialData iotCredentialData) {
                    // The identity is stored before the post because saveALiYunIdentity reads it
                    // back from shared data, so the request sends the new value.
                    SharedDataUtil.setSharedStringData(context, "ALiYunIdentity", iotCredentialData.identity);
                    if (handler == null) {
                        handler = new Handler(Looper.getMainLooper());
                    }
                    // Posting to the main looper means the identity request is started from the
                    // main thread, not from the callback's thread.
                    LoginUtil.this.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            saveIdentity(LoginUtil.this, context);
                        }
                    });
                    LogUtil.e("refresh IoTCredentailData success :" + iotCredentialData.identity);

                }

                @Override
                public void onRefreshIoTCredentialFailed(IoTCredentialManageError ioTCredentialManageError) {
                    LogUtil.e("refresh IoTCredentailData failed ");
                    // A null error shows nothing and sends no broadcast; only the failure log line
                    // is written.
                    if (ioTCredentialManageError != null) {
                        if (handler == null) {
                            handler = new Handler(Looper.getMainLooper());
                        }
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The toast text is empty when the error code matches no enum
                                // entry.
                                ToastUtils.showToast(context, getInstance().getCodetoDesc(context,ioTCredentialManageError));
                                context.sendBroadcast(new Intent("com.example.monitor.StartActivity.offActivity"));
                            }
                        });

                        LogUtil.e("error code is:" + ioTCredentialManageError.errorCode);
                    }
                }
            });

        }
    }

    /**
     * Does a linear search over the enum; codes 4 and -1 are written to the crash log file first.
     * For example, errorCode 3 returns CODE_3's description, and 9 returns an empty string.
     */
    public String getCodetoDesc(Context ctx, IoTCredentialManageError e) {
        if (errorCodes == null) {
            errorCodes = ErrorCodeEnum.values();
        }
        if (e.errorCode == 4 || e.errorCode == -1) {
            saveLog(ctx, e.toString());
        }
        for (ErrorCodeEnum c : errorCodes) {
            if (ErrorCodeEnum.codeOf(c) == e.errorCode) {
                return ErrorCodeEnum.descOf(c);
            }
        }
        return "";
    }

    public void jumpLogin(Context ctx) {
        Intent intent = new Intent(ctx, LoginActivity.class);
        // A context that is not an Activity has no task to launch into, so FLAG_ACTIVITY_NEW_TASK
        // is added before starting the login screen.
        if (!(ctx instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ctx.startActivity(intent);
    }

    public void saveLog(Context ctx, String log) {
        StorageUtil.saveCrashInfo2File(ctx, log);
    }

    public enum ErrorCodeEnum {
        CODE_0(0, "账号未登录"),
        CODE_1(1, "账号类型错误"),
        CODE_2(2, "账号授权无效"),
        CODE_3(3, "权限过期，需要重新登录"),
        CODE_4(4, "服务器相应的报文格式错误，请重新登录"),
        CODE_5(5, "账号授权校验失败"),
        CODE_6(6, "账号校验失败，请重新登录"),
        /**
         * CODE_7 carries code -1, so codes do not follow the enum's ordinal order.
         */
        CODE_7(-1, "授权失败，请重新登录");

        private int code;
        private String desc;

        ErrorCodeEnum(int code, String desc) {
            this.code = code;
            this.desc = desc;
        }

        public int getCode() {
            return this.code;
        }

        public String getDesc() {
            return this.desc;
        }

        /**
         * Setters change the shared enum constants, and every later getCodetoDesc lookup sees the
         * change.
         */
        public void setCode(int code) {
            this.code = code;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public static int codeOf(ErrorCodeEnum e) {
            return e.getCode();
        }

        public static String descOf(ErrorCodeEnum e) {
            return e.getDesc();
        }
    }

    public static void saveIdentity(LoginUtil loginUtil, Context context) {
        loginUtil.saveALiYunIdentity(context);
    }

}
