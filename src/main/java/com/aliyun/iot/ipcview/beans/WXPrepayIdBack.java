package com.aliyun.iot.ipcview.beans;

/**
 * The backend's answer to a membership order: the WeChat Pay request fields (appid, mchid,
 * prepay_id, randomString, timeStamp, sign) or, for Alipay, the signed order string (splicing).
 */
public class WXPrepayIdBack {

    private String appid;
    private String mchid;
    private String prepay_id;
    private String randomString;
    private String timeStamp;
    private String sign;
    private String splicing;

    public String getAppid() {
        return appid;
    }

    public String getMchid() {
        return mchid;
    }

    public String getPrepay_id() {
        return prepay_id;
    }

    public String getRandomString() {
        return randomString;
    }

    public String getSign() {
        return sign;
    }

    public String getSplicing() {
        return splicing;
    }

    public String getTimeStamp() {
        return timeStamp;
    }
}
