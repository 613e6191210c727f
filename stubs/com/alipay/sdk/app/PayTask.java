package com.alipay.sdk.app;

import android.app.Activity;
import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Alipay SDK's PayTask (com.alipay.sdk:alipaysdk-android). Payment is a billing
 * service and the served SDK reaches for Alipay's hosts over the network, which no run here may
 * do, so this one reaches no payment service: every payment answers unpaid, as the SDK answers
 * when its service can't be reached (resultStatus 6002). Only test code in this package may set
 * it to paid; it then answers 9000 with the order's out_trade_no.
 */
public class PayTask {
    /** Set by tests alone. */
    static boolean paid;

    public PayTask(Activity activity) {
    }

    public synchronized Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> answer = new HashMap<>();
        if (!paid) {
            answer.put("resultStatus", "6002");
            answer.put("result", "");
            answer.put("memo", "The payment service can't be reached");
            return answer;
        }
        try {
            JSONObject biz = new JSONObject(Uri.parse("?" + orderInfo).getQueryParameter("biz_content"));
            JSONObject response = new JSONObject().put("code", "10000").put("out_trade_no", biz.getString("out_trade_no"))
                    .put("total_amount", biz.optString("total_amount"));
            answer.put("resultStatus", "9000");
            answer.put("result", new JSONObject().put("alipay_trade_app_pay_response", response).toString());
        } catch (JSONException | NullPointerException e) {
            answer.put("resultStatus", "4001");
            answer.put("result", "");
        }
        return answer;
    }
}
