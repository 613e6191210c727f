/*
 * Lists the accounts a camera device is shared with and lets the user remove one of them. onCreate
 * reads the device id from the intent, and initView binds the views and starts the first load;
 * pull-to-refresh and each successful removal load the list again through listBindingByDev. SDK
 * callbacks post UI work to mHandler and reach the activity's private fields through the static
 * accessors at the bottom. Each successful load replaces deviceList and rebuilds the adapter, and
 * tapping an entry asks for confirmation before unbindByManager removes that binding.
 */
package com.aliyun.iot.ipcview.activity.setting.share;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.log.ALog;
import com.aliyun.iot.ilop.R;
import com.aliyun.iot.ilop.eyrizon.BaseActivity;
import com.aliyun.iot.ilop.eyrizon.page.bean.DeviceInfoBean;
import com.aliyun.iot.ipcview.adapter.ShareManagerAdapter;
import com.aliyun.iot.link.ui.component.LinkAlertDialog;
import com.aliyun.iot.link.ui.component.LinkToast;
import com.aliyun.iotx.linkvisual.linkvisualapi.LinkVisualAPI;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.jaeger.library.StatusBarUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShareManagerActivity extends BaseActivity {

    /**
     * Holds the activity itself; getContext hands it to the toasts and dialogs built inside
     * callbacks.
     */
    private Context context;
    private static final String TAG = "ShareManagerActivity";
    private RecyclerView equipentGridView;
    public ShareManagerAdapter shareAdapter;
    /**
     * Empty until onCreate copies the intent extra, so a load must not start before then.
     */
    private String iotId = "";
    private TextView listText;
    /**
     * Replaced wholesale by each successful load and passed to the adapter in updateEquipmentView.
     */
    private List<DeviceInfoBean> deviceList = new ArrayList<>();
    private SmartRefreshLayout refreshLayout;
    /**
     * Built with no Looper argument, so it posts to the thread that constructs the activity, the
     * main thread; callbacks use it to run UI code there.
     */
    private Handler mHandler = new Handler();

    /**
     * Asks the SDK to remove the binding of the given identity from this device. On failure the
     * exception text is toasted; on code 200 a success toast is shown and the list reloads.
     */
    private void DeleteAliyunShare(String id) {
        LinkVisualAPI.getInstance().unbindByManager(iotIdList, id, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest request, final Exception e) {
                Log.e(TAG, "meDeviceShareExecute " + e.getMessage());
                ShareManagerActivity.getHandler(ShareManagerActivity.this).post(() -> Toast.makeText(getContext(ShareManagerActivity.this), e.getLocalizedMessage(), Toast.LENGTH_LONG).show());
            }

            @Override
            public void onResponse(IoTRequest request, IoTResponse response) {
                Log.e(TAG, "meDeviceShareExecute " + response.getCode() + "   " + response.getLocalizedMsg());
                // Only 200 counts as success; any other code is just logged, with no toast and no
                // reload.
                if (response.getCode() == 200) {
                    ShareManagerActivity.getHandler(ShareManagerActivity.this).post(() -> Toast.makeText(getContext(ShareManagerActivity.this), getString(R.string.ipc_album_delete_success), Toast.LENGTH_LONG).show());
                    // Reloading makes the removed entry disappear and updates the count in the
                    // header.
                    ShareManagerActivity.getHandler(ShareManagerActivity.this).post(()-> ShareManagerActivity.refreshShareList(ShareManagerActivity.this));
                }
            }
        });
    }

    /**
     * Fetches the bindings of iotId, stops the refresh indicator, reports a failed status, then
     * parses the "data" array into DeviceInfoBean items and posts a view rebuild.
     */
    private void getShareList() {
        LinkVisualAPI.getInstance().listBindingByDev(iotId, new IoTCallback() {

            @Override
            public void onFailure(IoTRequest ioTRequest, Exception e) {
                ALog.d(TAG, "onFailure");
                ShareManagerActivity.getRefreshLayout(ShareManagerActivity.this).finishRefresh();
            }

            @Override
            public void onResponse(IoTRequest request, IoTResponse ioTResponse) {
                ShareManagerActivity.getRefreshLayout(ShareManagerActivity.this).finishRefresh();
                int code = ioTResponse.getCode();
                String localizedMsg = ioTResponse.getLocalizedMsg();

                // A failure text is toasted only when it differs from the last one shown. Example:
                // two loads that both fail with "timeout" show one toast, while a successful load
                // in between resets the stored text, so the second one shows again.
                if (code != 200) {
                    if (!Objects.equals(ShareManagerActivity.getDisplayingMessage(ShareManagerActivity.this), localizedMsg)) {
                        ShareManagerActivity.setDisplayingMessage(ShareManagerActivity.this, localizedMsg);
                        ShareManagerActivity.getHandler(ShareManagerActivity.this).post(() -> {
                            LinkToast.makeText(ShareManagerActivity.this, localizedMsg).show();
                        });
                    }
                } else {
                    ShareManagerActivity.setDisplayingMessage(ShareManagerActivity.this, null);
                }

                ShareManagerActivity.getRefreshLayout(ShareManagerActivity.this).finishRefresh();

                Object data = ioTResponse.getData();
                // Without a JSONObject payload the list and the view stay as they were.
                if (data == null) return;
                if (!(data instanceof JSONObject)) return;

                try {
                    JSONObject jsonObject = (JSONObject) data;
                    // A missing or non-array "data" key makes getJSONArray throw before the field
                    // is replaced, so the catch below leaves the old list and view in place.
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    // Swapping in a fresh list means the list object held by the current adapter
                    // is not refilled from this callback thread.
                    ShareManagerActivity.setDeviceList(ShareManagerActivity.this, new ArrayList<>());
                    ShareManagerActivity.getDeviceList(ShareManagerActivity.this).clear();
                    ShareManagerActivity.getDeviceList(ShareManagerActivity.this).addAll(JSON.parseArray(jsonArray.toString(), DeviceInfoBean.class));
                    List<DeviceInfoBean> infoBeansList = ShareManagerActivity.getDeviceList(ShareManagerActivity.this);
                    if (infoBeansList == null) return;
                    // updateEquipmentView touches views, so it runs on the main thread through the
                    // handler.
                    ShareManagerActivity.getHandler(ShareManagerActivity.this).post(() -> ShareManagerActivity.this.updateEquipmentView());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Binds the header text, back button, list and refresh layout, then starts the first load;
     * views must be bound first because the load's callback uses refreshLayout and listText.
     */
    private void initView() {

        listText = findViewById(R.id.listText);

        LinearLayout backBtn1 = findViewById(R.id.back_btn1);
        backBtn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShareManagerActivity.this.finish();
            }
        });

        equipentGridView = findViewById(R.id.gviewTwo);
        refreshLayout = findViewById(R.id.refreshLayout);
        // Only pull-down refresh stays active, though onLoadMore would reload the same way.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                refreshShareList(ShareManagerActivity.this);
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                refreshShareList(ShareManagerActivity.this);
            }
        });
        getShareList();
    }

    /**
     * unbindByManager takes a list of device ids; this one holds just the current device.
     */
    private List<String> iotIdList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setTranslucentForImageView(this, 0, null);
        setContentView(R.layout.activity_ipcamera_share);
        context = this;
        // An absent extra leaves iotId null, and that null is what goes into iotIdList and the
        // requests.
        iotId = getIntent().getStringExtra("iotId");
        iotIdList.add(iotId);
        initView();
    }

    /**
     * Builds a new adapter on each call and sets the header to the entry count, e.g. three
     * bindings give the shareList text followed by " (3)". Tapping an entry opens a confirmation
     * dialog.
     */
    public void updateEquipmentView() {

        shareAdapter = new ShareManagerAdapter();
        listText.setText(getResources().getString(R.string.shareList) + " (" + deviceList.size() + ")");
        shareAdapter.setNewData(deviceList);
        equipentGridView.setAdapter(shareAdapter);
        equipentGridView.setLayoutManager(new GridLayoutManager(this, 1));

        shareAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                final DeviceInfoBean item = (DeviceInfoBean) adapter.getItem(position);
                // The positive button carries the cancel label and only dismisses; the negative
                // button carries the confirm label and starts the removal.
                new LinkAlertDialog.Builder(getContext(ShareManagerActivity.this)).setCancelable(true)
                        .setPositiveButton(getString(R.string.action_cancel), (d) -> d.dismiss())
                        .setNegativeButton(ShareManagerActivity.this.getString(R.string.action_confirm), (d) -> {
                            d.dismiss();
                            // The item is taken from the adapter when it is tapped, so it stays
                            // the one shown even if the list is reloaded meanwhile.
                            ShareManagerActivity.requestDeleteShare(ShareManagerActivity.this, item.getIdentityId());
                        })
                        .setTitle(ShareManagerActivity.this.getString(R.string.deleteRels))
                        .setMessage(ShareManagerActivity.this.getString(R.string.delete_rels))
                        .create().show();
            }
        });
    }

    /**
     * These static helpers take the activity and read or write its private fields; the anonymous
     * callbacks above go through them.
     */
    public static Context getContext(ShareManagerActivity shareManagerActivity) {
        return shareManagerActivity.context;
    }

    public static void requestDeleteShare(ShareManagerActivity shareManagerActivity, String string) {
        shareManagerActivity.DeleteAliyunShare(string);
    }


    public static List getDeviceList(ShareManagerActivity shareManagerActivity) {
        return shareManagerActivity.deviceList;
    }

    /**
     * Takes a raw List, so callers must pass DeviceInfoBean items, since the click handler casts
     * each adapter item to that type.
     */
    public static void setDeviceList(ShareManagerActivity shareManagerActivity, List deviceList) {
        shareManagerActivity.deviceList = deviceList;
    }

    public static Handler getHandler(ShareManagerActivity shareManagerActivity) {
        return shareManagerActivity.mHandler;
    }

    public static void setDisplayingMessage(ShareManagerActivity shareManagerActivity, String localizedMsg) {
        shareManagerActivity.displayingMessage = localizedMsg;
    }

    public static String getDisplayingMessage(ShareManagerActivity shareManagerActivity) {
        return shareManagerActivity.displayingMessage;
    }

    /**
     * Used by pull-to-refresh and after a successful removal.
     */
    public static void refreshShareList(ShareManagerActivity shareManagerActivity) {
        shareManagerActivity.getShareList();
    }

    public static SmartRefreshLayout getRefreshLayout(ShareManagerActivity shareManagerActivity) {
        return shareManagerActivity.refreshLayout;
    }

    /**
     * Last error text shown; null until the first failed load and again after a successful one.
     */
    private String displayingMessage = null;
}
