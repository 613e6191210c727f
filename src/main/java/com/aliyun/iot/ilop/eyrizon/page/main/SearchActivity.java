/*
 * Shows the device types available to add in a two-column grid and opens OneDeviceResetActivity
 * for the one tapped. On create it hides the title and action bar, then initView requests the
 * supported list from LinkVisualAPI. A 200 response carrying a JSONArray is parsed and handed to
 * initData through the Handler; initData builds the adapter and its click handler. A failure is
 * only logged, and any other response is dropped, so the grid stays empty.
 */
package com.aliyun.iot.ilop.eyrizon.page.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.ailabs.tg.utils.StatusBarUtil;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.ilop.R;
import com.aliyun.iot.ilop.eyrizon.BaseActivity;
import com.aliyun.iot.ilop.eyrizon.page.adapter.AllDeviceTypeAdapter;
import com.aliyun.iot.ilop.eyrizon.page.device.adddevice.OneDeviceResetActivity;
import com.aliyun.iot.ilop.eyrizon.page.device.bean.SupportDeviceListItem;
import com.aliyun.iotx.linkvisual.linkvisualapi.LinkVisualAPI;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.heytap.mcssdk.utils.LogUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends BaseActivity implements View.OnClickListener {
    private int uiFalg = 1;
    private ImageView leftImgview;
    private TextView titleText;
    private RelativeLayout topLayout;
    private RecyclerView devTypeListView;
    private AllDeviceTypeAdapter eqTypeAndDeviceAdapter;
    private Context context;
    /**
     * Created with the no-argument constructor during activity construction, so posted work runs
     * on the looper of the thread that built the activity.
     */
    private Handler mHandler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView. The framework rejects window
        // features requested after content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_search);
        StatusBarUtil.setTranslucentForCoordinatorLayout(this,0);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        context = SearchActivity.this;
        initView();
    }

    /**
     * Each call builds a new adapter over deviceList. The click handler indexes the same list, so
     * adapter positions and list indices line up.
     */
    private void initData(ArrayList<SupportDeviceListItem> deviceList) {
        Log.e("BaseActivity", "设备类型列表============================================" + deviceList);
        GridLayoutManager mGridLayoutManager = new GridLayoutManager(context, 2);
        eqTypeAndDeviceAdapter = new AllDeviceTypeAdapter(context);
        eqTypeAndDeviceAdapter.setNewData(deviceList);
        devTypeListView.setLayoutManager(mGridLayoutManager);
        devTypeListView.setAdapter(eqTypeAndDeviceAdapter);
        eqTypeAndDeviceAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                SupportDeviceListItem deviceListItem = deviceList.get(position);
                Intent intent = new Intent(context, OneDeviceResetActivity.class);
                // Only the product key travels to the next screen, under the extra name "pk". Name
                // and image are not passed.
                intent.putExtra("pk", deviceListItem.getProductKey());
                startActivityForResult(intent, 888);
            }
        });
    }

    private void initView() {
        topLayout = findViewById(R.id.topLayout);
        leftImgview = findViewById(R.id.leftImgview);
        leftImgview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleText = findViewById(R.id.titleText);
        titleText.setText(getResources().getString(R.string.selectDeviceType));
        devTypeListView = findViewById(R.id.devTypeListView);
        getSupportDeviceListFromSever();
    }

    public void getSupportDeviceListFromSever() {
        LinkVisualAPI.getInstance().getByAppKey(new IoTCallback() {
            @Override
            public void onFailure(IoTRequest ioTRequest, Exception e) {
                LogUtil.e("getByAppKey-e:" + e.getLocalizedMessage());
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                // Only code 200 with JSONArray data reaches the grid. Other codes, null data or a
                // non-array payload are ignored without a log.
                if (ioTResponse.getCode() == 200) {
                    Object obj = ioTResponse.getData();
                    if (obj != null && obj instanceof JSONArray) {
                        final JSONArray jsonArray = (JSONArray) obj;
                        // Parsing and adapter setup are posted through mHandler so they run on the
                        // handler's thread rather than the thread delivering the response.
                        mHandler.post(() -> {
                            initData(parseSupportDeviceListFromSever(jsonArray));
                        });
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.cancleTextView) {
            finish();
            overridePendingTransition(0, 0);
        }
    }


    /**
     * Each element must have string fields "name", "productKey" and "image". If any is missing,
     * getString throws before the item is added, and the catch skips just that element. For
     * example, three elements with the second lacking "image" yield a list of two. An empty array
     * yields an empty list.
     */
    public ArrayList<SupportDeviceListItem> parseSupportDeviceListFromSever(JSONArray jsonArray) {
        ArrayList deviceList = new ArrayList();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject zoneObj = null;
            try {
                zoneObj = jsonArray.getJSONObject(i);
                SupportDeviceListItem foundDevice = new SupportDeviceListItem();
                foundDevice.deviceName = zoneObj.getString("name");
                foundDevice.productKey = zoneObj.getString("productKey");
                foundDevice.image = zoneObj.getString("image");
                deviceList.add(foundDevice);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return deviceList;
    }
}
