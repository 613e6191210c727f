/*
 * Shows the devices bound to the logged-in account, either as a one-column list or as a two-column
 * grid, and opens the live camera screen when a device is tapped. listByAccount requests page 1
 * through LinkVisualAPI, parses the "data" array into deviceList, then posts updateEquipmentView
 * through mHandler, which builds fresh adapters and updates the count label. A fetch is started
 * when the view is created, on onResume while logged in, on pull-to-refresh, on the layout toggle
 * and on the update broadcast. That receiver is registered in onCreateView and unregistered in
 * onDestroyView. An auth failure or a 401 response clears the task and returns to the country list
 * screen.
 */
package com.aliyun.iot.ilop.eyrizon.page.main.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.log.ALog;
import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.aliyun.iot.ilop.R;
import com.aliyun.iot.ilop.eyrizon.page.adapter.HomeDevAdapter;
import com.aliyun.iot.ilop.eyrizon.page.adapter.HomeModelAdapter;
import com.aliyun.iot.ilop.eyrizon.page.bean.DeviceInfoBean;
import com.aliyun.iot.ilop.startpage.list.main.countryselect.CountryListActivity;
import com.aliyun.iot.ipcview.activity.play.live.IPCameraActivity;
import com.aliyun.iot.link.ui.component.LinkToast;
import com.aliyun.iotx.linkvisual.linkvisualapi.LinkVisualAPI;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.heytap.mcssdk.utils.LogUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class AllDevFragment extends Fragment{
    private TextView listText;                      // 当前设备数量
    private RecyclerView equipentGridView;          // 设备列表布局
    private Context context;
    private View mainView;
    private HomeDevAdapter adapter;
    private HomeModelAdapter modelAdapter;
    private List<DeviceInfoBean> deviceList = new ArrayList<>();
    /**
     * Action of the broadcast that makes the fragment reload its device list; the receiver's
     * filter in onCreateView matches only this action.
     */
    public static final String updateFamilyList = "com.example.monitor.AllDevFragment.UPDATE";
    private BroadcastReceiver updateReceiver;
    /**
     * 1 selects the single-column HomeDevAdapter list; any other value selects the two-column
     * HomeModelAdapter grid.
     */
    public int layoutMode = 1;
    private SmartRefreshLayout refreshLayout;        // 上拉刷新，下加刷新
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment; the
     * API callbacks post their toast and view updates through it.
     */
    private Handler mHandler = new Handler();
    /**
     * The last error message that was toasted, so that the same error arriving twice in a row
     * shows only one toast; a 200 response resets it to null.
     */
    private String displayingMessage = null;
    private LinearLayout noDateLayout;                 // 信息
    /**
     * 创建刷新设备列表的广播接收器（在 onCreateView 注册）
     */
    public AllDevFragment() {
        // 广播接收器
        updateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent == null) {
                    return;
                }
                switch (intent.getAction()) {
                    // Any other action is ignored, so a broadcast reaches the server only when it
                    // carries updateFamilyList.
                    case updateFamilyList:
                        LogUtil.e("收到广播刷新 设备列表");
                        listByAccount();
                        break;
                    default:
                        break;
                }
            }
        };
    }
    /**
     * 初始化控件
     */
    private void initView(View v){
        ImageView changeListView = v.findViewById(R.id.changelist);
        listText = v.findViewById(R.id.listText);

        changeListView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips between mode 1 and mode 2 and swaps the icon, then refetches from
                // the server instead of only rebinding the current list.
                if(layoutMode == 1){
                    layoutMode = 2;
                    changeListView.setBackgroundResource(R.mipmap.more_dev_icon);
                }else {
                    layoutMode = 1;
                    changeListView.setBackgroundResource(R.mipmap.three_dev_icon);
                }
                listByAccount();
            }
        });
        equipentGridView = v.findViewById(R.id.gviewTwo);
        refreshLayout = v.findViewById(R.id.refreshLayout);
        // Load-more is turned off because listByAccount only ever requests page 1.
        refreshLayout.setEnableLoadMore(false);         // 去掉上拉加载
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {

            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Both API callbacks call finishRefresh, so the spinner stops whether the request
                // succeeds or fails.
                listByAccount();
            }
        });
        // First load when the view is built; onResume also loads while logged in, so the first
        // display can send two requests.
        listByAccount();
    }
    /**
     * 退出登录，返回至索引页
     */
    private void onLogout() {
        Intent intent = new Intent(getContext(), CountryListActivity.class);
        // NEW_TASK is needed because the activity is started from the application context, and
        // CLEAR_TASK drops the existing back stack. If the fragment has no activity, nothing
        // happens.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        if (getActivity() != null) {
            getActivity().getApplicationContext().startActivity(intent);
            getActivity().finish();
        }
    }
    /**
     * 获取设备列表，并更新视图
     */
    public void listByAccount() {
        // Always page 1, so only the first page of bindings is ever shown.
        int currentPage=1;
        LinkVisualAPI.getInstance().listBindingByAccount(currentPage, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest ioTRequest, Exception e) {
                ALog.d("BaseActivity", "onFailure");
                refreshLayout.finishRefresh();
                // Only this exact message triggers logout; any other failure just stops the
                // refresh spinner and shows nothing.
                if ("request auth error.".equals(e.getMessage())) {
                    onLogout();
                }
            }
            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                int code = ioTResponse.getCode();
                String localizedMsg = ioTResponse.getLocalizedMsg();
                refreshLayout.finishRefresh();
                if(code == 200){
                    displayingMessage = null;
                }else{
                    // Example: two failures in a row with message "X" give one toast; a success
                    // then resets the field, so the next "X" toasts again.
                    if (!Objects.equals(displayingMessage, localizedMsg)){
                        displayingMessage = localizedMsg;
                        mHandler.post(() -> {
                            // Nothing is shown if the fragment has been detached by the time the post runs.
                            if (getActivity() != null) {
                                LinkToast.makeText(getActivity(), localizedMsg).show();
                            }
                        });
                    }
                    // A 401 logs out after the toast has been posted; every non-200 code returns
                    // here without touching deviceList.
                    if (code == 401){
                        onLogout();
                    }
                    return;
                }
                Object data = ioTResponse.getData();
                if (data == null) {
                    return;
                }
                // Only an org.json JSONObject payload is parsed, and the items are expected under
                // its "data" key; any other payload type is ignored.
                if(data instanceof JSONObject){
                    JSONObject dataJsonObject = (JSONObject)data;
                    try {
                        JSONArray itemArray = dataJsonObject.getJSONArray("data");
                        // Parsed before the old list is replaced: if parsing throws, the list and
                        // the screen both keep the old items.
                        List<DeviceInfoBean> items = JSON.parseArray(itemArray.toString(),DeviceInfoBean.class);
                        deviceList = new ArrayList<>();
                        deviceList.clear();
                        deviceList.addAll(items);
                        if (null != deviceList) {
                            // The view update runs through mHandler, and only while the fragment
                            // is still attached to an activity.
                            mHandler.post(() -> {
                                // 刷新设备列表
                                if (getActivity() != null) {
                                    updateEquipmentView();
                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.fragment_alldev, container, false);
        context = getActivity();
        initView(mainView);
        // RECEIVER_NOT_EXPORTED means only broadcasts sent from within this app reach the
        // receiver. Each registration here must be paired with the unregister in onDestroyView.
        requireContext().registerReceiver(updateReceiver, new IntentFilter(updateFamilyList), Context.RECEIVER_NOT_EXPORTED);
        return mainView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering a receiver that is not registered throws IllegalArgumentException, so this
        // relies on onCreateView having run for this view.
        requireContext().unregisterReceiver(updateReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A logged-out user gets no request, which avoids an auth failure that would trigger
        // onLogout.
        if(LoginBusiness.isLogin()){
            // 刷新设备列表
            listByAccount();
        }
    }


    /**
    @description: 刷新设备展示UI
     */
    public void updateEquipmentView(){
        // Both adapters are recreated on every update and both get click listeners, although only
        // the adapter for the current layoutMode is attached.
        modelAdapter = new HomeModelAdapter();
        adapter = new HomeDevAdapter();
        // The label is the eqList string followed by the count in parentheses; for three devices
        // it ends in "(3)".
        listText.setText(getResources().getString(R.string.eqList)+"("+deviceList.size()+")");
        if(layoutMode == 1){
            adapter.setNewData(deviceList);
            equipentGridView.setAdapter(adapter);
            // A GridLayoutManager with span 1 lays the items out as a plain vertical list.
            equipentGridView.setLayoutManager(new GridLayoutManager(getActivity(), 1));
        }else{
            modelAdapter.setNewData(deviceList);
            equipentGridView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
            equipentGridView.setAdapter(modelAdapter);
        }
        modelAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The position indexes deviceList, which matches the rows only while the adapter
                // holds the same items as that field.
                DeviceInfoBean deviceInfoBean = deviceList.get(position);
                Intent intent = new Intent(getActivity(), IPCameraActivity.class);
                intent.putExtra("iotId", deviceInfoBean.getIotId());
                // The screen title falls back to the device name when the nickname is null or
                // empty.
                if(deviceInfoBean.getNickName() == null || deviceInfoBean.getNickName().equals("")){
                    intent.putExtra("title", deviceInfoBean.getDeviceName());
                }else{
                    intent.putExtra("title", deviceInfoBean.getNickName());
                }
                intent.putExtra("isDormancy",deviceInfoBean.getStatus());
                intent.putExtra("owned", "1");
                startActivityForResult(intent, 168);
            }
        });
        // This listener is the same as the grid one, so both layouts open the camera screen with
        // the same extras.
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                DeviceInfoBean deviceInfoBean = deviceList.get(position);
                Intent intent = new Intent(getActivity(), IPCameraActivity.class);
                intent.putExtra("iotId", deviceInfoBean.getIotId());
                if(deviceInfoBean.getNickName() == null || deviceInfoBean.getNickName().equals("")){
                    intent.putExtra("title", deviceInfoBean.getDeviceName());
                }else{
                    intent.putExtra("title", deviceInfoBean.getNickName());
                }
                intent.putExtra("isDormancy",deviceInfoBean.getStatus());
                intent.putExtra("owned", "1");
                startActivityForResult(intent, 168);
            }
        });
        // Tells only the attached adapter to redraw with the data it was just given.
        if(layoutMode ==1){
            adapter.notifyDataSetChanged();
        }else{
            modelAdapter.notifyDataSetChanged();
        }
    }
}
