/*
 * Shows the signed-in user's orders in a one-column RecyclerView, either all of them or only those
 * for one device. onCreate reads the "iotId" and "uiFlag" extras, and initView binds the views,
 * attaches the adapter to the activity's own orderBeanList and then calls getOrderList. The
 * success callback refills that same list, hands it to the adapter and switches between the list
 * and the empty-state layout. Failures and non-200 replies end in a toast. The static getters let
 * the anonymous callback reach the activity's fields.
 */
package com.aliyun.iot.ipcview.activity.vip;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.sdk.android.tbrest.utils.LogUtil;
import com.aliyun.iot.ilop.R;
import com.aliyun.iot.ilop.eyrizon.BaseActivity;
import com.aliyun.iot.ilop.eyrizon.page.bean.BaseNewListBean;
import com.aliyun.iot.ilop.eyrizon.utils.SharedDataUtil;
import com.aliyun.iot.ilop.eyrizon.utils.ToastUtils;
import com.aliyun.iot.ilop.eyrizon.utils.http.BaseNewBean;
import com.aliyun.iot.ilop.eyrizon.utils.http.LoadCallBack;
import com.aliyun.iot.ilop.eyrizon.utils.http.OkHttpManager;
import com.aliyun.iot.ipcview.adapter.OrederAdapter;
import com.aliyun.iot.ipcview.beans.NewOrderBean;
import com.google.gson.Gson;
import com.jaeger.library.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class MyOrderListActivity extends BaseActivity implements View.OnClickListener{
    private static final String TAG = MyOrderListActivity.class.getSimpleName();
    private TextView titleTextView;
    private ImageView leftImgView;
    private ImageView rightImgView;
    private Context context;
    private LinearLayout noDateLayout;
    private String iotId;
    /**
     * Owned by the activity and shared with the adapter. It is refreshed in place with clear and
     * addAll, so both keep referring to one list.
     */
    private List<NewOrderBean> orderBeanList=new ArrayList<>();
    private RecyclerView orderListView;
    private OrederAdapter orederAdapter;
    /**
     * 0 is also the default when the extra is missing and requests every order. Any other value
     * limits the request to the device in iotId.
     */
    private int uiFlag=0;

    /**
     * Posts muserId, taken from shared preferences, together with eqCode to the order-list
     * endpoint. The answer is parsed into BaseNewListBean of NewOrderBean.
     */
    private void getOrderList() {
        JSONObject requestParams = new JSONObject();
        requestParams.put("muserId", SharedDataUtil.getSharedStringData(context, "userId"));
        // With uiFlag 0, eqCode is sent as an empty string. With uiFlag 1 and iotId "abc", it is
        // sent as "abc".
        if (uiFlag==0)
        {
            requestParams.put("muserId", SharedDataUtil.getSharedStringData(context, "userId"));
            requestParams.put("eqCode","");
        }else
        {
            requestParams.put("muserId", SharedDataUtil.getSharedStringData(context, "userId"));
            requestParams.put("eqCode", iotId);
        }
        OkHttpManager.getInstance().postRequest("https://iot.vendor.example/provider/equipment/order/inner/getOrderList", new LoadCallBack<BaseNewListBean<NewOrderBean>>(context) {
            @Override
            public void onSuccess(Call call, Response response, BaseNewListBean<NewOrderBean> object) {
                LogUtil.e("getDevInfo onSuccess = " + new Gson().toJson(object));
                // A null body changes nothing on screen. A code other than "200" only shows the
                // server message and leaves the current list and visibility as they were.
                if (object != null) {
                    if ("200".equals(object.getCode())) {
                        getOrderBeanList(MyOrderListActivity.this).clear();
                        getOrderBeanList(MyOrderListActivity.this).addAll(object.getData());
                        getOrederAdapter(MyOrderListActivity.this).setNewData(getOrderBeanList(MyOrderListActivity.this));
                        // An empty data list shows noDateLayout and hides the RecyclerView. One or
                        // more orders reverse that.
                        if (getOrderBeanList(MyOrderListActivity.this).size()>0){
                            getNoDateLayout(MyOrderListActivity.this).setVisibility(View.GONE);
                            getOrderListView(MyOrderListActivity.this).setVisibility(View.VISIBLE);
                        }else {
                            getNoDateLayout(MyOrderListActivity.this).setVisibility(View.VISIBLE);
                            getOrderListView(MyOrderListActivity.this).setVisibility(View.GONE);
                        }
                    } else {
                        ToastUtils.showToast(getContext(MyOrderListActivity.this), object.getMessage());
                    }
                }
            }
            @Override
            public void onError(Call call, int errorNum, Exception e, String text) {
                LogUtil.e("lgz Exception = " + e.toString());
                // The error text is parsed as a BaseNewBean so the server's own message can be
                // shown. If parsing throws, a generic failure string is shown instead. If parsing
                // returns null, nothing is shown.
                try {
                    BaseNewBean loginBean = new Gson().fromJson(text, BaseNewBean.class);
                    if (loginBean != null) {
                        ToastUtils.showToast(getContext(MyOrderListActivity.this), loginBean.getMessage());
                    }
                } catch (Exception e1) {
                    ToastUtils.showToast(getContext(MyOrderListActivity.this), MyOrderListActivity.this.getString(R.string.http_post_failed));
                }
            }
        }, requestParams, context);
    }

    private void initView() {
        titleTextView = findViewById(R.id.titleText);
        leftImgView = findViewById(R.id.leftImgview);
        rightImgView = findViewById(R.id.rightImgview);
        leftImgView.setOnClickListener(this);
        titleTextView.setText(R.string.myOrder);
        noDateLayout=findViewById(R.id.noDateLayout);
        orderListView=findViewById(R.id.orderList);
        // The adapter starts out bound to the still-empty list, so nothing is listed until the
        // request answers.
        orederAdapter=new OrederAdapter();
        orederAdapter.setNewData(orderBeanList);
        orderListView.setAdapter(orederAdapter);
        // A span count of 1 makes the grid a single vertical column.
        GridLayoutManager layoutManager= new GridLayoutManager(this,1);
        orderListView.setLayoutManager(layoutManager);
        orderListView.setAdapter(orederAdapter);
        // The request is sent last because its callback writes to the views bound above.
        getOrderList();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.leftImgview:
                finish();
                // Passing 0 for both animations closes the screen with no transition.
                overridePendingTransition(0, 0);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setTranslucentForImageView(this, 0, null);
        setContentView(R.layout.activity_ipcamera_myorder);
        context=this;
        // This can be null when the extra is absent. It only matters when uiFlag is non-zero.
        iotId=getIntent().getStringExtra("iotId");
        uiFlag=getIntent().getIntExtra("uiFlag",0);
        initView();
    }

    /**
     * These static accessors return the given activity's fields for the callback in getOrderList.
     * getOrderBeanList returns the raw list type.
     */
    public static Context getContext(MyOrderListActivity myOrderActivity) {
        return myOrderActivity.context;
    }

    public static LinearLayout getNoDateLayout(MyOrderListActivity myOrderActivity) {
        return myOrderActivity.noDateLayout;
    }

    public static List getOrderBeanList(MyOrderListActivity myOrderActivity) {
        return myOrderActivity.orderBeanList;
    }

    public static RecyclerView getOrderListView(MyOrderListActivity myOrderActivity) {
        return myOrderActivity.orderListView;
    }

    public static OrederAdapter getOrederAdapter(MyOrderListActivity myOrderActivity) {
        return myOrderActivity.orederAdapter;
    }
}
