/*
 * Lists the account's devices and lets the user start a feedback topic, either for one device or
 * as a general topic. Tapping a device stores its id, name and nickname and opens a bottom dialog
 * with types 1–3, while the header entry clears those fields and offers types 101–103. Picking a
 * type row starts AddFeedBackActivity with the chosen code, its label and the stored device
 * fields, so the selection must be stored before the dialog opens. The right-hand text opens the
 * list of existing topics. Device loading follows the same path as the topic list: network
 * callback, parse, then a post to the main-thread handler.
 */
package com.aliyun.iot.ilop.eyrizon.page.help;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.log.ALog;
import com.aliyun.iot.ilop.R;
import com.aliyun.iot.ilop.eyrizon.BaseActivity;
import com.aliyun.iot.ilop.eyrizon.page.adapter.AllDeviceAdapter;
import com.aliyun.iot.ilop.eyrizon.page.bean.DeviceInfoBean;
import com.aliyun.iot.link.ui.component.LinkToast;
import com.aliyun.iotx.linkvisual.linkvisualapi.LinkVisualAPI;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jaeger.library.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class ALiYunFeedBackActivity extends BaseActivity implements View.OnClickListener {
    private ImageView leftImgView ;
    private TextView rightText;
    private LinearLayout onlineLayout ;
    private TextView titleTextView;
    private RecyclerView deviceListView  ;
    private Context context;
    /**
     * The type dialog currently on screen; the cancel button and each type row dismiss this
     * instance.
     */
    private  Dialog mTypeDialog;
    /**
     * Together with deviceName and nickName, filled by a device tap or cleared by the header entry
     * and read when a type row is chosen; empty strings mark a general topic.
     */
    private String iotId = "";
    private String deviceName = "";
    private String nickName = "";
    private Handler mHandler = new Handler();
    private AllDeviceAdapter allDeviceAdapter;
    private List<DeviceInfoBean> deviceList = new ArrayList();
    /**
     * Last error text toasted for a non-200 reply, so the same text is not toasted twice in a row
     * until a 200 reply resets it.
     */
    private String displayingMessage = null;
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case  R.id.leftImgview:
                finish();
                overridePendingTransition(0, 0);
                break;
            // Opens the list of topics already submitted.
            case R.id.rText:
                Intent intent = new Intent(context, ALiYunFeedBacListkActivity.class);
                startActivity(intent);
                break;
            case R.id.online_layout:
                // The header entry opens the general feedback types (101–103) without picking a
                // device, so a device tapped earlier is cleared and the topic goes out as general.
                iotId = deviceName = nickName = "";
                initTypeDialog(false);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setTranslucentForImageView(this, 0, null);
        setContentView(R.layout.activity_aliyun_feedback);
        this.context = this;
        initView();
    }

    private void initView() {
        titleTextView = (TextView) findViewById(R.id.titleText);
        leftImgView = (ImageView) findViewById(R.id.leftImgview);
        leftImgView.setOnClickListener(this);
        rightText = (TextView) findViewById(R.id.rText);
        rightText.setOnClickListener(this);
        titleTextView.setText(R.string.problemFeedback);
        deviceListView = (RecyclerView) findViewById(R.id.deviceList);
        onlineLayout = (LinearLayout) findViewById(R.id.online_layout);
        onlineLayout.setOnClickListener(this);
        getDevListName();
    }

    /**
     * Builds a fresh single-column adapter on each call; a tap copies the three device fields from
     * the bean at that position before opening the dialog, so the type row that follows forwards
     * them.
     */
    private void initDevice(List<DeviceInfoBean> deviceInfos) {
        allDeviceAdapter = new AllDeviceAdapter(context);
        allDeviceAdapter.setNewData(deviceInfos);
        deviceListView.setAdapter(allDeviceAdapter);
        deviceListView.setLayoutManager(new GridLayoutManager(this, 1));
        allDeviceAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                //设备列表中设备的ID
                iotId = deviceInfos.get(position).getIotId();
                //设备名称
                deviceName = deviceInfos.get(position).getDeviceName();
                //设备昵称
                nickName = deviceInfos.get(position).getNickName();
                boolean isDeviceQuest = true ;
                initTypeDialog(isDeviceQuest);
            }
        });
    }



    public void getDevListName() {
        LinkVisualAPI.getInstance().listBindingByAccount(1, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest ioTRequest, final Exception e) {
                //请求失败
                ALog.d("BaseActivity", "onFailure");
                // Only the auth-error message is toasted, through the handler so it runs on the
                // main thread; other failures are only logged.
                if ("request auth error.".equals(e.getMessage())) {
                    mHandler.post(() -> LinkToast.makeText(ALiYunFeedBackActivity.this, e.getMessage()).show());
                }
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse response) {
                //请求返回
                int status = response.getCode();
                final String localizedMsg = response.getLocalizedMsg();
                // The toast is shown only when the text differs from the last one shown, yet
                // parsing still continues for a non-200 reply.
                if (status != 200) {
                    if (!Objects.equals(displayingMessage, localizedMsg)) {
                        displayingMessage = localizedMsg;
                        mHandler.post(() -> LinkToast.makeText(ALiYunFeedBackActivity.this, localizedMsg).show());
                    }
                } else {
                    displayingMessage = null;
                }
                Object data = response.getData();
                Log.e("BaseActivity", "data=   " + data);
                // Only an org.json JSONObject is parsed; getJSONArray throws if "data" is missing,
                // and the catch just prints the error.
                if (data == null || !(data instanceof JSONObject)) return;
                try {
                    JSONObject jsonObject = (JSONObject) data;
                    Log.e("BaseActivity", "jsonObject=" + jsonObject);
                    JSONArray devicelist = jsonObject.getJSONArray("data");
                    deviceList.clear();
                    deviceList = JSON.parseArray(devicelist.toString(),DeviceInfoBean.class);
                    // An empty device array skips initDevice, so no device rows are built.
                    if (deviceList.size() > 0) {
                        mHandler.post(() -> initDevice(deviceList));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }


    /**
     * Chooses the option set by origin: true gives codes 1, 2 and 3 for a device, false gives 101,
     * 102 and 103 for a general topic. The label of each option is the text later sent as the
     * topic.
     */
    private void initTypeDialog(boolean isDeviceQuest) {
        List<ListVo> list = new ArrayList<>();
        if(isDeviceQuest){
            list.add(new ListVo(1, getResources().getString(R.string.DeviceQuest)));
            list.add(new ListVo(2, getResources().getString(R.string.NetworkQuest)));
            list.add(new ListVo(3, getResources().getString(R.string.OtherQuest)));
        }else{
            list.add(new ListVo(101, getResources().getString(R.string.FeedbackFault)));
            list.add(new ListVo(102, getResources().getString(R.string.FunctionalSuggestions)));
            list.add(new ListVo(103, getResources().getString(R.string.OtherQuest)));
        }
        // A new dialog is created on each call and replaces the stored reference; it closes on an
        // outside tap or the back key.
        mTypeDialog = new Dialog(this, R.style.dialog_bottom_full);
        mTypeDialog.setCanceledOnTouchOutside(true);
        mTypeDialog.setCancelable(true);
        Window window = mTypeDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.share_animation); // 添加动画
        View view = View.inflate(this, R.layout.dialog_video_type, null);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView1);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(new typeAdapter(list));
        Button cancelBtn = (Button) view.findViewById(R.id.cancelBtn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                mTypeDialog.dismiss();
            }
        });

        // Content is set before the window is sized to full width and content height, and show
        // comes last.
        window.setContentView(view);
        window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        mTypeDialog.show();
    }


    /**
     * Binds each option's label to a row and launches the feedback form when that row is tapped.
     */
    public class typeAdapter extends BaseQuickAdapter<ListVo, BaseViewHolder> {

        public typeAdapter(@Nullable List<ListVo> data) {
            super(R.layout.device_type, data);
        }

        @Override
        public void convert(BaseViewHolder helper, final ListVo item  ) {
            helper.setText(R.id.eqid_tv, item.value);
            LinearLayout eqlayout =helper.getView(R.id.eqlayout);
            eqlayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //会话类型
                    String topic = item.value ;
                    int type = item.key ;
                    Intent intent = new Intent(context, AddFeedBackActivity.class );
                    intent.putExtra("topic", topic);
                    intent.putExtra("type", type);
                    intent.putExtra("iotId", iotId);
                    intent.putExtra("nickName", nickName);
                    intent.putExtra("deviceName", deviceName);
                    startActivity(intent);
                    // Closing the dialog after starting the form means it is gone when the user
                    // comes back.
                    mTypeDialog.dismiss();
                }
            });

        }
    }



    /**
     * Pairs a feedback type code with its display label; convert reads the public fields directly
     * rather than through the accessors.
     */
    public class ListVo {

        public int key;
        public String value;

        public ListVo(int key, String value) {
            this.setKey(key);
            this.setVlaue(value);
        }

        public int getKey() {
            return key;
        }

        public String getVlaue() {
            return value;
        }

        public void setKey(int key) {
            this.key = key;
        }

        public void setVlaue(String value) {
            this.value = value;
        }

    }
}
