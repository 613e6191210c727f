package com.aliyun.iot.ilop;

import static com.aliyun.iot.ilop.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.aliyun.iot.ilop.eyrizon.utils.http.BaseNewBean;
import com.aliyun.iot.ilop.eyrizon.utils.http.LoadCallBack;
import com.aliyun.iot.ilop.eyrizon.utils.http.OkHttpManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import okhttp3.Call;
import okhttp3.Response;

/** Rules of the foundation the screens rest on: the backend address and error answers. */
@RunWith(RobolectricTestRunner.class)
public class FoundationRulesTest {

    @Test
    public void anyHostReachesTheBackendSettingAndAnErrorAnswerReachesOnError() {
        TestBackend.start();
        Context context = RuntimeEnvironment.getApplication();
        final Object[] error = new Object[2];
        final boolean[] success = new boolean[1];
        OkHttpManager.getInstance().postRequest("https://api.vendor.example:8443/provider/no/such/service",
                new LoadCallBack<BaseNewBean<String>>(context) {
                    @Override
                    public void onSuccess(Call call, Response response, BaseNewBean<String> bean) {
                        success[0] = true;
                    }

                    @Override
                    public void onError(Call call, int code, Exception e, String body) {
                        error[0] = code;
                        error[1] = body;
                    }
                }, new JSONObject(), context);
        waitFor(() -> error[1] != null);
        assertFalse(success[0]);
        assertEquals(404, error[0]);
        assertTrue((String) error[1], ((String) error[1]).contains("/provider/no/such/service"));
    }
}
