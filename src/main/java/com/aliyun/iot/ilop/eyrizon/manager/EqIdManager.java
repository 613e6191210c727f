/*
 * Holds app-wide device and account state in one eagerly created instance reached through
 * getInstance. It stores the current equipment, IoT and product identifiers, plus flags and
 * user/privacy text fields that other code reads and writes directly. getIsEqVip posts the stored
 * user id with a given equipment code to a cloud-storage endpoint. On a "200" reply the callback
 * sets isEqVip from the reply's liberal flag, and error replies are shown as toasts.
 */
package com.aliyun.iot.ilop.eyrizon.manager;

import android.media.AudioManager;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.ilop.R;
import com.aliyun.iot.ilop.eyrizon.page.bean.VipPaypalInfoBean;
import com.aliyun.iot.ilop.eyrizon.utils.SharedDataUtil;
import com.aliyun.iot.ilop.eyrizon.utils.ToastUtils;
import com.aliyun.iot.ilop.eyrizon.utils.http.BaseNewBean;
import com.aliyun.iot.ilop.eyrizon.utils.http.LoadCallBack;
import com.aliyun.iot.ilop.eyrizon.utils.http.OkHttpManager;
import com.google.gson.Gson;

import okhttp3.Call;
import okhttp3.Response;

public class EqIdManager {

    private static final String TAG = "BaseActivity";
    /**
     * Built when the class loads, and the constructor is private, so every caller shares this one
     * object and its public fields.
     */
    private static final EqIdManager INSTANCE = new EqIdManager();
    public boolean isEqVip = false;
    public boolean isHomefirst = true;
    public boolean isAssifirst = false;
    public boolean isVIPType = false;
    public int userId;
    public int PrivacyId;
    public String userTitle;
    public String userContent;
    public String PrivacyTitle;
    public String PrivacyContent;
    private AudioManager audioManager;
    /**
     * Empty-string defaults mean these getters return "" rather than null until a setter stores
     * something else.
     */
    private String eqId = "";
    private String iotId = "";
    private String pk = "";

    private EqIdManager() {
    }

    public String getEqId() {
        return eqId;
    }

    public String getIotId() {
        return iotId;
    }

    // Returns the last known value; the request updates it asynchronously.
    public boolean getIsEqVip(String eqId) {
        JSONObject jsonObject = new JSONObject();
        // The user id comes from shared preferences under the key "userId", not from the userId
        // field of this class.
        jsonObject.put("muserId", SharedDataUtil.getSharedStringData(AApplication.getInstance(), "userId"));
        jsonObject.put("eqCode", eqId);

        OkHttpManager.getInstance().postRequest("https://api.vendor.example/provider/cloud/storage/inner/getLiberalData", new LoadCallBack<BaseNewBean<VipPaypalInfoBean>>(AApplication.getInstance()) {
            @Override
            public void onSuccess(Call call, Response response, BaseNewBean<VipPaypalInfoBean> vipPaypalInfoBeanBaseNewBean) {

                Log.e(TAG, "onSuccess = " + new Gson().toJson(vipPaypalInfoBeanBaseNewBean));
                if (vipPaypalInfoBeanBaseNewBean != null) {
                    String msg = vipPaypalInfoBeanBaseNewBean.getMessage();
                    // The code is compared as the string "200". Any other code leaves isEqVip
                    // unchanged and shows the server's message as a toast.
                    if ("200".equals(vipPaypalInfoBeanBaseNewBean.getCode())) {
                        Log.e(TAG, "dev  token " + vipPaypalInfoBeanBaseNewBean.getData().getIsLiberal());
                        // Only the exact string "0" clears the flag; any other value, such as "1",
                        // sets it to true.
                        if (vipPaypalInfoBeanBaseNewBean.getData().getIsLiberal().equals("0")) {
                            isEqVip = false;
                        } else {
                            isEqVip = true;
                        }
                    } else {
                        ToastUtils.showToast(AApplication.getInstance(), msg);
                    }
                }

            }

            @Override
            public void onError(Call call, int statusCode, Exception e, String returnString) {
                Log.e("lgz", "Exception = " + e.toString());
                try {
                    // The raw body is parsed as a BaseNewBean to show the server's own message.
                    // Gson yields null for an empty body, which shows nothing, while malformed
                    // JSON throws and falls through to the generic failure text.
                    BaseNewBean bean = new Gson().fromJson(returnString, BaseNewBean.class);
                    if (bean != null) {
                        ToastUtils.showToast(AApplication.getInstance(), bean.getMessage());
                    }
                } catch (Exception e2) {
                    ToastUtils.showToast(AApplication.getInstance(), AApplication.getInstance().getString(R.string.http_post_failed));
                }
            }


        }, jsonObject, AApplication.getInstance());
        return isEqVip;
    }

    public String getPk() {
        return pk;
    }


    public void setEqId(String eqId) {
        this.eqId = eqId;
    }

    public void setIotId(String iotId) {
        this.iotId = iotId;
    }

    public void setPk(String pk) {
        this.pk = pk;
    }

    public static EqIdManager getInstance() {
        return INSTANCE;
    }
}
