/*
 * Shows the devices shared with the signed-in account in a pull-to-refresh list of one or two
 * columns. listByAccount asks LinkVisualAPI for the account's bindings. On HTTP 200 it parses the
 * response's "data" array into deviceList and posts updateEquipmentView, which rebuilds the
 * adapters and the layout manager for the current layoutMode. A reload starts when the view is
 * built, on resume while logged in, on pull-to-refresh, on a layout toggle and on an
 * updateFamilyList broadcast. An auth failure sends the user back to country selection in a new
 * task.
 */
package com.aliyun.iot.ilop.eyrizon.page.main.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.log.ALog;
import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.aliyun.iot.ilop.R;
import com.aliyun.iot.ilop.eyrizon.page.adapter.HomeShareDevAdapter;
import com.aliyun.iot.ilop.eyrizon.page.adapter.HomeShareModelAdapter;
import com.aliyun.iot.ilop.eyrizon.page.bean.DeviceInfoBean;
import com.aliyun.iot.ilop.startpage.list.main.countryselect.CountryListActivity;
import com.aliyun.iot.ipcview.activity.play.live.IPCameraActivity;
import com.aliyun.iot.link.ui.component.LinkToast;
import com.aliyun.iotx.linkvisual.linkvisualapi.LinkVisualAPI;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShareDevFragment extends Fragment {

    private Context context;
    private View mainView;
    private TextView listText;
    private RecyclerView equipentGridView;
    private SmartRefreshLayout refreshLayout;
    private LinearLayout noDateLayout;
    /**
     * Replaced by a new list after each successful load; both item click handlers look up the
     * tapped adapter position in this list.
     */
    private List<DeviceInfoBean> deviceList = new ArrayList<>();

    /**
     * The toggle in initView sends any value other than 1 back to 1, while updateEquipmentView
     * draws any value other than 1 as two columns.
     */
    public int layoutMode = 1;//1单列，2双列
    private HomeShareDevAdapter adapter;
    private HomeShareModelAdapter modelAdapter;


    /**
     * The receiver is built here so that it already exists when onCreateView registers it.
     */
    public ShareDevFragment() {
        //广播自定义接收器
        updateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The filter already admits only this action, so the check only guards against a
                // null intent reaching the receiver.
                if (intent != null && intent.getAction().equals(ShareDevFragment.updateFamilyList)) {
                    Log.e("BaseActivity", "share---updateFamilyList收到广播刷新列表");
                    //刷新列表
                    listByAccount();
                }
            }
        };
    }

    //广播接收动作
    public static final String updateFamilyList = "com.example.monitor.ShareDevFragment.UPDATE";

    /**
     * Wires the layout toggle and pull-to-refresh, then starts the first load.
     */
    private void initView(View view) {
        ImageView changeListView = (ImageView) view.findViewById(R.id.changelist);
        listText = (TextView) view.findViewById(R.id.listText);
        changeListView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: in mode 1 a tap sets mode 2 and the more_dev_icon image. The list is
                // then fetched again, so the two-column grid appears only once the response is
                // drawn.
                if (layoutMode == 1) {
                    layoutMode = 2;
                    changeListView.setBackgroundResource(R.mipmap.more_dev_icon);
                } else {
                    layoutMode = 1;
                    changeListView.setBackgroundResource(R.mipmap.three_dev_icon);
                }
                listByAccount();
            }
        });
        equipentGridView = (RecyclerView) view.findViewById(R.id.gviewTwo);
        refreshLayout = (SmartRefreshLayout) view.findViewById(R.id.refreshLayout);
        // Load-more is off, so the empty onLoadMore is never reached and only onRefresh reloads.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {

            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                listByAccount();
            }
        });

        listByAccount();
    }

    /**
     * Starts CountryListActivity from the application context, which is why FLAG_ACTIVITY_NEW_TASK
     * is set, and finishes the host activity. Nothing happens once the fragment is detached.
     */
    private void onLogout() {
        Intent intent = new Intent(getContext(), CountryListActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        if (getActivity() != null) {
            getActivity().getApplicationContext().startActivity(intent);
            getActivity().finish();
        }
    }

    /**
     * 根据绑定用户的账号 查询绑定的设备列表数据
     */

    public void listByAccount() {
        // Every outcome stops the refresh spinner. Toasts and list redraws go through mHandler.
        LinkVisualAPI.getInstance().listBindingByAccount(0, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest ioTRequest, final Exception e) {
                ALog.d("BaseActivity", "onFailure");
                refreshLayout.finishRefresh();
                // Only this exact message logs the user out; any other failure just ends the
                // refresh and leaves the list as it was.
                if ("request auth error.".equals(e.getMessage())) {
                    onLogout();
                }
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                int code = ioTResponse.getCode();
                final String msg = ioTResponse.getLocalizedMsg();
                refreshLayout.finishRefresh();
                if (code != HttpURLConnection.HTTP_OK) {
                    // A toast appears only when the message differs from the last one shown.
                    // A success clears displayingMessage again.
                    if (!Objects.equals(displayingMessage, msg)) {
                        displayingMessage = msg;
                        mHandler.post(() -> {
                            FragmentActivity activity = getActivity();
                            // Nothing is shown if the fragment is detached by the time the posted task runs.
                            if (activity != null) {
                                LinkToast.makeText(activity, msg).show();
                            }
                        });
                    }
                    // A 401 logs the user out after the error toast has been posted.
                    if (code == 401) {
                        onLogout();
                    }
                    return;
                }
                displayingMessage = null;
                Object data = ioTResponse.getData();
                if (data == null) {
                    return;
                }
                // Only an org.json JSONObject is used; any other data type is ignored, and the
                // list and screen stay unchanged.
                if (!(data instanceof JSONObject)) {
                    return;
                }
                try {
                    JSONObject object = (JSONObject) data;
                    // getJSONArray throws if "data" is missing or is not an array. The catch below
                    // then leaves deviceList as it was.
                    JSONArray jsonArray = object.getJSONArray("data");
                    //json转list, parsed before the old list is replaced so that a parse error keeps both
                    List<DeviceInfoBean> items = JSON.parseArray(jsonArray.toString(), DeviceInfoBean.class);
                    deviceList = new ArrayList<>();
                    deviceList.addAll(items);

                    if (deviceList == null) {
                        return;
                    }
                    // An empty result is shown too; the redraw is skipped once the fragment is detached.
                    mHandler.post(() -> {
                        if (getActivity() != null) {
                            updateEquipmentView();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The handler uses the looper of the thread that constructs the fragment, and posted toasts
     * and redraws run there.
     */
    private Handler mHandler = new Handler();

    private String displayingMessage = null;//正在显示的 toast，与响应回来的 Message 一致则不展示
    private BroadcastReceiver updateReceiver;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The receiver is registered here and unregistered in onDestroyView, so a recreated view
        // registers it again without a second live registration.
        mainView = inflater.inflate(R.layout.fragment_share, container, false);
        context = getActivity();
        initView(mainView);
        requireContext().registerReceiver(updateReceiver, new IntentFilter(updateFamilyList), Context.RECEIVER_NOT_EXPORTED);

        return mainView;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        requireContext().unregisterReceiver(updateReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // On first display this comes after the load in initView, so two requests go out. It also
        // refreshes the list after returning from the camera screen.
        if (LoginBusiness.isLogin()) {
            listByAccount();
        }
    }

    /**
     * 更新设备列表列表
     */
    public void updateEquipmentView() {
        // Both adapters are rebuilt on every redraw and both get click listeners, though only the
        // one for the current mode is attached.
        adapter = new HomeShareDevAdapter();
        modelAdapter = new HomeShareModelAdapter();
        // Example: three devices give the shareeqList string followed by "(3)".
        listText.setText(getResources().getString(R.string.shareeqList)+"("+deviceList.size()+")");
        // Mode 1 uses HomeShareDevAdapter in a one-span grid; any other mode uses
        // HomeShareModelAdapter in a two-span grid.
        if (layoutMode == 1) {
            adapter.setNewData(deviceList);
            equipentGridView.setAdapter(adapter);
            equipentGridView.setLayoutManager(new GridLayoutManager(getActivity(), 1));
        } else {
            modelAdapter.setNewData(deviceList);
            equipentGridView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
            equipentGridView.setAdapter(modelAdapter);
        }
        /**
         * 客户端绑定设备之后列表数据刷新的adapter适配器点击事件
         */
        modelAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The adapter position indexes deviceList directly, so the adapter must have been
                // given this same list.
                DeviceInfoBean bean = deviceList.get(position);
                Intent intent = new Intent(getActivity(), IPCameraActivity.class);
                intent.putExtra("iotId", bean.getIotId());
                // The title falls back to the device name when the nickname is null or empty.
                if (bean.getNickName() != null && !bean.getNickName().equals("")) {
                    intent.putExtra("title", bean.getNickName());
                } else {
                    intent.putExtra("title", bean.getDeviceName());
                }
                intent.putExtra("isDormancy", bean.getStatus());
                intent.putExtra("owned", "0");
                // The camera screen's result comes back with request code 168.
                startActivityForResult(intent, 168);
            }
        });

        // Same launch as the two-column handler: iotId, title, status as isDormancy and owned "0".
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                DeviceInfoBean bean = deviceList.get(position);
                Intent intent = new Intent(getActivity(), IPCameraActivity.class);
                intent.putExtra("iotId", bean.getIotId());
                if (bean.getNickName() != null && !bean.getNickName().equals("")) {
                    intent.putExtra("title", bean.getNickName());
                } else {
                    intent.putExtra("title", bean.getDeviceName());
                }
                intent.putExtra("isDormancy", bean.getStatus());
                intent.putExtra("owned", "0");
                startActivityForResult(intent, 168);
            }
        });

        // Only the adapter attached for the current mode is told to redraw.
        if (layoutMode == 1) {
            adapter.notifyDataSetChanged();
        } else {
            modelAdapter.notifyDataSetChanged();
        }

    }

}
