/*
 * Shows one feedback conversation as a chat list and lets the user append replies. onCreate reads
 * the topic id and title from the intent, then initMsgs fetches the topic. The response is parsed
 * into topicBean and posted to initTopic, which puts the topic text among its replies, sorts them
 * by creation time and installs a new MsgAdapter. Sending only works once that adapter exists:
 * replyAdd posts the text, and on code 200 refreshMsgs fetches the whole topic again. Network
 * callbacks hand all view work to mHandler.
 */
package com.aliyun.iot.ilop.eyrizon.page.help;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.log.ALog;
import com.aliyun.iot.ilop.R;
import com.aliyun.iot.ilop.eyrizon.BaseActivity;
import com.aliyun.iot.ilop.eyrizon.page.adapter.MsgAdapter;
import com.aliyun.iot.ilop.eyrizon.page.bean.FeedBackReplyList;
import com.aliyun.iot.ilop.eyrizon.page.bean.TopicBean;
import com.aliyun.iot.ilop.eyrizon.utils.SoftHideKeyBoardUtil;
import com.aliyun.iot.link.ui.component.LinkToast;
import com.aliyun.iotx.linkvisual.linkvisualapi.LinkVisualAPI;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ChatActivity extends BaseActivity  {

    private String iotId;

    private String feedbackTopicId;

    private TextView titleTextView;

    private String titleName;

    private ImageView leftImgView;

    private TextView rightText;

    public ListView msgListView;

    public EditText inputText;

    public Button sendButton;

    /**
     * Starts as an empty bean and is replaced by each fetched topic; the send button copies device
     * fields from it.
     */
    private TopicBean topicBean = new TopicBean();

    private MsgAdapter adapter;

    /**
     * Created together with the activity, so runnables posted from the network callbacks run on
     * the thread that owns the views.
     */
    private Handler mHandler=new Handler();

    private String displayingMessage = null;

    private  void initMsgs(){

        Map<String,Object> map = new HashMap<>();

        map.put("feedbackTopicId",feedbackTopicId);

        LinkVisualAPI.getInstance().setFeedbackGetbytopicId(map, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest ioTRequest, Exception e) {
                ALog.d("BaseActivity", "onFailure");
                // Only an auth error message is shown to the user; any other failure is just
                // logged.
                if ("request auth error.".equals(e.getMessage())) {
                    mHandler.post(()->{LinkToast.makeText(ChatActivity.this, e.getMessage()).show();});
                }
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                Object data = ioTResponse.getData();
                Log.e("BaseActivity", "data=   " + data);
                if(data==null){
                    return;
                }
                // The data has to be an org.json JSONObject; any other type is ignored and the
                // list stays as it was.
                if (!(data instanceof JSONObject)) {
                    return;
                }
                try {
                    JSONObject jsonObject = (JSONObject)data;

                    Log.e("BaseActivity", "jsonObject=" + jsonObject);

                    topicBean=new TopicBean();

                    // The object is turned back into JSON text so fastjson can map it onto
                    // TopicBean. A parse error is caught and printed, and the screen stays
                    // unchanged.
                    topicBean = JSON.parseObject(jsonObject.toString(),TopicBean.class);

                    mHandler.post(() -> {
                        initTopic(topicBean);
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    private void initTopic(TopicBean topicBean) {

        // The topic's own text is wrapped as an entry with type 1, so the adapter can show it like
        // a message next to the replies.
        FeedBackReplyList feedBackReplyList = new FeedBackReplyList();

        feedBackReplyList.setId(topicBean.getId());

        feedBackReplyList.setContent(topicBean.getContent());

        feedBackReplyList.setType(1);

        feedBackReplyList.setGmtCreate(topicBean.getGmtCreate());

        List<FeedBackReplyList> replyList = topicBean.getFeedBackReplyList();
        replyList.add(0,feedBackReplyList);
        // The sort needs API 24 or later; on older systems the topic entry stays first and the
        // replies keep server order. For example, a topic at 100 with replies at 300 and 200 ends
        // up ordered 100, 200, 300.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            replyList.sort(new Comparator<FeedBackReplyList>() {
                @Override
                public int compare(FeedBackReplyList o1, FeedBackReplyList o2) {
                    // Long.compare avoids the overflow that subtracting two long times and casting
                    // the result to int could give.
                    return Long.compare(o1.getGmtCreate(), o2.getGmtCreate());
                }
            });
        }
        topicBean.setFeedBackReplyList(replyList);

        adapter = new MsgAdapter(ChatActivity.this, R.layout.msg_item,  topicBean.getFeedBackReplyList());

        msgListView.setAdapter(adapter);

        // Scrolls to the newest entry, which is the last one after sorting.
        msgListView.setSelection(adapter.getCount() - 1);
    }

    private  void replyAdd(Map<String, Object> params){
        LinkVisualAPI.getInstance().setFeedbackReplyAdd(params, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest ioTRequest, Exception e) {
                ALog.d("BaseActivity", "onFailure");
                if ("request auth error.".equals(e.getMessage())) {
                    mHandler.post(()->{LinkToast.makeText(ChatActivity.this, e.getMessage()).show();});
                }
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {

                // A successful response triggers a reload of the conversation; an error code keeps
                // the input and shows the server message.
                Log.e("BaseActivity","ioTResponse   "+ioTResponse.getCode()+"  "+ioTResponse.getData()+"  "+ioTResponse.getMessage());
                if (ioTResponse.getCode() != 200) {
                    mHandler.post(()->{LinkToast.makeText(ChatActivity.this, ioTResponse.getMessage()).show();});
                    return;
                }
                mHandler.post(()->{
                    refreshMsgs();
                });
            }
        });
    }

    /**
     * initMsgs returns before the reply arrives, so notifyDataSetChanged acts on the current
     * adapter. The reloaded list appears when initTopic installs its new one. The input is cleared
     * only after a successful send.
     */
    private void refreshMsgs() {
        initMsgs();
        adapter.notifyDataSetChanged();
        inputText.setText("");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        SoftHideKeyBoardUtil.assistActivity(this);

        iotId = getIntent().getStringExtra("iotId");
        titleName = getIntent().getStringExtra("titleName");
        feedbackTopicId = getIntent().getStringExtra("feedbackTopicId");
        Log.e("BaseActivity","feedbackTopicId   "+feedbackTopicId);

        titleTextView = (TextView) findViewById(R.id.titleText);
        titleTextView.setText(titleName);

        leftImgView = (ImageView) findViewById(R.id.leftImgview);
        leftImgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChatActivity.this.finish();
                overridePendingTransition(0,0);
            }
        });

        msgListView = (ListView) findViewById(R.id.msg_list_view);
        inputText = (EditText) findViewById(R.id.input_text);
        sendButton = (Button) findViewById(R.id.send);

        // Until this load finishes, adapter is null and the send button does nothing.
        initMsgs(); // 初始化消息数据

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String content = inputText.getText().toString();
                // Empty input, or a topic that has not loaded yet, sends nothing and leaves the
                // field as it is.
                if (adapter != null && content!= null &&!content.equals("")) {
                    Map<String ,Object> params = new HashMap<>();
                    // Device fields are copied from the loaded topic.
                    params.put("topicid",topicBean.getId());
                    // Uses the same type value that initTopic gives to the topic's own entry.
                    params.put("type",1);
                    params.put("content",content);
                    params.put("mobileSystem",topicBean.getMobileSystem());
                    params.put("mobileModel",topicBean.getMobileModel());
                    params.put("appVersion",topicBean.getAppVersion());

                    replyAdd(params);

                }
            }
        });
    }
}
