/*
 * Collects a free-text feedback message and submits it to the feedback service through
 * LinkVisualAPI, together with phone, app and device details. onCreate reads the type, device id,
 * names and topic from the launching intent, then calls initView, which wires the back and send
 * buttons and a live character counter. Pressing send checks that the text is not empty before
 * toFeedBack builds the request map. A response with code 200 closes the screen, and a failure
 * shows the exception message as a long toast.
 */
package com.aliyun.iot.ilop.eyrizon.page.help;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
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

import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.ilop.R;
import com.aliyun.iot.ilop.eyrizon.BaseActivity;
import com.aliyun.iot.ilop.eyrizon.utils.SharedDataUtil;
import com.aliyun.iot.ilop.eyrizon.utils.ToastUtils;
import com.aliyun.iot.ilop.eyrizon.utils.Utils;
import com.aliyun.iotx.linkvisual.linkvisualapi.LinkVisualAPI;
import com.jaeger.library.StatusBarUtil;

import java.util.HashMap;
import java.util.Map;

public class AddFeedBackActivity extends BaseActivity implements View.OnClickListener {

    private TextView titleTextView;
    private ImageView leftImgView;
    private Context context;
    private String iotId;
    private String deviceName = "";
    private String nickName = "";
    private LinearLayout sendBtn;
    private EditText contentEditText;
    private TextView contentLTextView;
    private String topic;

    /**
     * Feedback category sent as the type parameter; onCreate sets it to 0 when the intent carries
     * no type extra.
     */
    private Integer type;

    private void initView() {
        titleTextView = (TextView) findViewById(R.id.titleText);
        leftImgView = (ImageView) findViewById(R.id.leftImgview);
        leftImgView .setOnClickListener(this);
        titleTextView.setText(getString(R.string.fill_feedback));
        sendBtn = (LinearLayout) findViewById(R.id.sendBtn);
        sendBtn.setOnClickListener(this);
        contentEditText = (EditText) findViewById(R.id.contentEditText);
        contentLTextView = (TextView) findViewById(R.id.contentLTextView);
        // Only afterTextChanged does any work. The counter shows the current length over 200, so
        // typing hello gives 5/200 and clearing the field gives 0/200.
        contentEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s.toString())) {
                    contentLTextView.setText("0/200");
                }else {
                    contentLTextView.setText(s.toString().length()+"/200");
                }
            }
        });
    }
    /**
     * Builds the request from the system release, the manufacturer, the app version name, the
     * fields read in onCreate, the stored username as contact and the current text. It then posts
     * the request asynchronously, and nothing on screen changes until the callback runs.
     */
    private void toFeedBack() {
        Map<String,Object> params = new HashMap<>();
        params.put("mobileSystem","Android"+Build.VERSION.RELEASE);
        params.put("mobileModel", Build.MANUFACTURER);
        params.put("appVersion","Version "+ Utils.getVersionName(context));
        params.put("type",type);
        // A non-empty device id is sent as iotId. An empty one is replaced by a fixed productKey
        // of 1, so each request carries one of the two.
        if (!iotId.equals("")) {
            params.put("iotId", iotId);
        }else {
            params.put("productKey", "1");
        }
        params.put("deviceName", deviceName);
        params.put("nickName",nickName);
        // The contact comes from the value saved under the username key, not from anything typed
        // on this screen.
        params.put("contact", SharedDataUtil.getSharedStringData(context, "username"));
        params.put("content",contentEditText.getText().toString());
        params.put("topic", topic);

        Log.e("BaseActivity",params.toString());

        LinkVisualAPI.getInstance().setFeedbackAdd(params, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest ioTRequest, Exception e) {
                Log.e("BaseActivity", "meDeviceShareExecute " + e.getMessage());
                Toast.makeText(context, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                Log.e("BaseActivity", "meDeviceShareExecute " + ioTResponse.getCode() + "   " + ioTResponse.getLocalizedMsg());
                // Only code 200 closes the activity. Any other code is just logged, and the screen
                // stays open with the text kept, so the user can send again.
                if (ioTResponse.getCode() == 200) {

                    ToastUtils.showToast(context, "");
                    AddFeedBackActivity.this.finish();
                }
            }
        });
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.leftImgview:
                finish();
                overridePendingTransition(0, 0);
                break;
            case R.id.sendBtn:
                // Blocks sending an empty message and shows a prompt instead; text made only of
                // spaces is not empty and is sent.
                if (TextUtils.isEmpty(contentEditText.getText().toString())) {
                    ToastUtils.showToast(context,getString(R.string.pleaseEnterTheContent));
                }else {
                    toFeedBack();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setTranslucentForImageView(this, 0, null);
        setContentView(R.layout.activity_add_feedback);
        context = this;
        type = getIntent().getIntExtra("type",0);
        iotId = getIntent().getStringExtra("iotId");
        nickName = getIntent().getStringExtra("nickName");
        deviceName = getIntent().getStringExtra("deviceName");
        topic = getIntent().getStringExtra("topic");
        initView();
    }
}
