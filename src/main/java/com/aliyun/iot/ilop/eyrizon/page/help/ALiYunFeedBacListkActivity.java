/*
 * Fetches the account's feedback topics and shows them as a one-column list, and tapping a topic
 * opens ChatActivity for it. onCreate inflates the layout and calls initView, which wires the back
 * button and calls getDevListName. Its callback parses the reply into FeedbackBean objects and
 * posts initDevice to the main-thread handler, which builds the adapter and its click handler. The
 * parsed list, the last tapped device id and the last toasted error text are fields shared by
 * these callbacks.
 */
package com.aliyun.iot.ilop.eyrizon.page.help;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.log.ALog;
import com.aliyun.iot.ilop.R;
import com.aliyun.iot.ilop.eyrizon.BaseActivity;
import com.aliyun.iot.ilop.eyrizon.page.adapter.FeedbackListAdapter;
import com.aliyun.iot.ilop.eyrizon.page.bean.FeedbackBean;
import com.aliyun.iot.link.ui.component.LinkToast;
import com.aliyun.iotx.linkvisual.linkvisualapi.LinkVisualAPI;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.jaeger.library.StatusBarUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class ALiYunFeedBacListkActivity extends BaseActivity implements View.OnClickListener {
    private ImageView leftImgView ;
    private TextView rightText;
    private LinearLayout onlineLayout ;
    private TextView titleTextView;
    private RecyclerView feedbackListView  ;
    private Context context;
    private String iotId = "";
    private Handler mHandler = new Handler();
    private FeedbackListAdapter feedbackListAdapter;
    /**
     * Replaced by each successful parse, so initDevice always receives the list from the latest
     * reply.
     */
    private List<FeedbackBean> feedbackBeanList = new ArrayList();
    /**
     * Last error text toasted for a non-200 reply; the same text is not toasted again until a 200
     * reply resets it to null.
     */
    private String displayingMessage = null;

    @Override
    public void onClick(View v) {
        // Only the back image registers this listener, so only its id does anything; finishing
        // with zero transition animations closes the screen without a slide.
        switch (v.getId()) {
            case  R.id.leftImgview:
                finish();
                overridePendingTransition(0, 0);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setTranslucentForImageView(this, 0, null);
        setContentView(R.layout.activity_aliyun_feedback_list);
        this.context = this;
        initView();
    }

    private void initView() {
        titleTextView = (TextView) findViewById(R.id.titleText);
        leftImgView = (ImageView) findViewById(R.id.leftImgview);
        leftImgView.setOnClickListener(this);
        titleTextView.setText(R.string.problemFeedback);
        feedbackListView = (RecyclerView) findViewById(R.id.feedbackList);
        getDevListName();
    }


    /**
     * Builds a fresh adapter over the given beans on each call and attaches it as a single-column
     * grid; item clicks index into this same list, so a row position maps straight to a bean.
     */
    private void initDevice(List<FeedbackBean> feedbackBeans) {
        feedbackListAdapter = new FeedbackListAdapter(context);
        feedbackListAdapter.setNewData(feedbackBeans);
        feedbackListView.setAdapter(feedbackListAdapter);
        feedbackListView.setLayoutManager(new GridLayoutManager(this, 1));
        feedbackListAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

                FeedbackBean feedbackBean = feedbackBeans.get(position);

                iotId = feedbackBean.getIotId();
                //初始化主题
                String titleName = "";
                // Types 1–3 are device topics and get a trailing "-" so the device name follows,
                // while 101–103 get no dash; for example type 2 with device name "Cam" yields the
                // network-question text plus "-Cam", and any other type leaves only the device
                // name.
                if(feedbackBean.getType() == 1){
                    titleName = getResources().getString(R.string.DeviceQuest)+"-";
                }
                else if(feedbackBean.getType() == 2){
                    titleName = getResources().getString(R.string.NetworkQuest)+"-";
                }else if(feedbackBean.getType() == 3){
                    titleName = getResources().getString(R.string.OtherQuest)+"-";
                }else if(feedbackBean.getType() == 101){
                titleName = getResources().getString(R.string.FeedbackFault);
            }else if(feedbackBean.getType() == 102){
                titleName = getResources().getString(R.string.FunctionalSuggestions);
            }else if(feedbackBean.getType() == 103){
                titleName = getResources().getString(R.string.OtherQuest);
            }
                Log.e("BaseActivity", "feedbackTopicId   " + feedbackBean.getId());
                Intent intent = new Intent(context, ChatActivity.class);
                intent.putExtra("iotId", iotId);
                intent.putExtra("titleName", titleName+feedbackBean.getDevicename());
                // The id is passed on as a string, so getId must not be null here.
                intent.putExtra("feedbackTopicId", feedbackBean.getId().toString());
                startActivity(intent);
            }
        });
    }


    public void getDevListName() {
        Map<String,Object> map =new HashMap<>();
        // Asks for the first page with up to 200 topics; no later page is requested.
        map.put("pageSize",200);
        map.put("pageNo",1);
        LinkVisualAPI.getInstance().setFeedbackQuerybyuid(map ,new IoTCallback() {
            @Override
            public void onFailure(IoTRequest ioTRequest, final Exception e) {
                //请求失败
                ALog.d("BaseActivity", "onFailure");
                // Only the auth-error message reaches the user, and any other failure is only
                // logged. The toast is posted through the handler so it is made on the main thread
                // rather than the callback's thread.
                if ("request auth error.".equals(e.getMessage())) {
                    mHandler.post(() -> LinkToast.makeText(ALiYunFeedBacListkActivity.this, e.getMessage()).show());
                }
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse response) {
                //请求返回
                int status = response.getCode();
                final String localizedMsg = response.getLocalizedMsg();
                // A non-200 reply is toasted, but parsing still goes on below, so any body
                // carrying a data array is used whatever the code.
                if (status != 200) {
                    if (!Objects.equals(displayingMessage, localizedMsg)) {
                        displayingMessage = localizedMsg;
                        mHandler.post(() -> LinkToast.makeText(ALiYunFeedBacListkActivity.this, localizedMsg).show());
                    }
                } else {
                    displayingMessage = null;
                }
                Object data = response.getData();
                Log.e("BaseActivity", "data=   " + data);
                // Anything other than an org.json JSONObject is ignored, leaving the current list
                // untouched.
                if (data == null || !(data instanceof JSONObject)) return;
                try {
                    JSONObject jsonObject = (JSONObject) data;
                    Log.e("BaseActivity", "jsonObject=" + jsonObject);
                    // getJSONArray throws if "data" is missing or is not an array; the catch below
                    // only prints it.
                    JSONArray devicelist = jsonObject.getJSONArray("data");
                    feedbackBeanList.clear();
                    feedbackBeanList = JSON.parseArray(devicelist.toString(),FeedbackBean.class);
                    // An empty array skips initDevice, so the adapter is not rebuilt.
                    if (feedbackBeanList.size() > 0) {
                        mHandler.post(() -> initDevice(feedbackBeanList));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

}
