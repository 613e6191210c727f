/*
 * Lists privacy or help articles and opens the tapped one in the detail screen. onCreate reads
 * uiFlag from the intent, then initView builds the list and picks the title from uiFlag. getList
 * posts uiFlag as type and hands the returned items to the adapter. Item taps send the matching
 * YsAndHelpBan as a Serializable extra.
 */
package com.aliyun.iot.ipcview.activity.vip;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.aliyun.iot.ilop.R;
import com.aliyun.iot.ilop.eyrizon.BaseActivity;
import com.aliyun.iot.ilop.eyrizon.page.bean.BaseNewListBean;
import com.aliyun.iot.ilop.eyrizon.utils.ToastUtils;
import com.aliyun.iot.ilop.eyrizon.utils.http.LoadCallBack;
import com.aliyun.iot.ilop.eyrizon.utils.http.OkHttpManager;
import com.aliyun.iot.ipcview.adapter.YsAndHelpAdapter;
import com.aliyun.iot.ipcview.beans.YsAndHelpBan;
import com.jaeger.library.StatusBarUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/*
* 隐私安全和帮助中心列表页
* */


public class YsAndBzListActivity extends BaseActivity implements View.OnClickListener {
    private final static String TAG = "YsAndBzListActivity";
    private TextView titleTextView;
    private ImageView leftImgView;
    private ImageView rightImgView;
    private ListView listView;
    /**
     * Starts empty and is given to the adapter at construction; getList replaces it with the
     * server list. Item clicks index whatever list this field holds at that moment.
     */
    private List<YsAndHelpBan> ysAndHelpBans = new ArrayList<>();
    private YsAndHelpAdapter ysAndHelpAdapter;
    private Context context;
    /**
     * 0 selects the privacy center title and any other value the help center title. The same value
     * is sent to the server as type.
     */
    private int uiFlag = 0;


    private void initView(){
        titleTextView = (TextView)findViewById(R.id.titleText);
        leftImgView = (ImageView)findViewById(R.id.leftImgview);
        rightImgView = (ImageView)findViewById(R.id.rightImgview);
        leftImgView.setOnClickListener(this);
        listView = (ListView)findViewById(R.id.listView);
        ysAndHelpAdapter = new YsAndHelpAdapter(context,ysAndHelpBans);
        listView.setAdapter(ysAndHelpAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(YsAndBzListActivity.this,YsAndBzDetailActivity.class);
                // The position comes from the list view, so it matches this field only while the
                // field holds what the adapter shows.
                intent.putExtra("YsAndHelpBan", (Serializable)ysAndHelpBans.get(position));
                startActivity(intent);
            }
        });
        if (uiFlag == 0){
            titleTextView.setText(R.string.privacyCenter);
        } else {
            titleTextView.setText(R.string.helpCenter);
        }
    }

    /** The privacy (uiFlag 0) or help (uiFlag 1) articles; the list takes the answer's items. */
    private void getList() {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("type", uiFlag);
        OkHttpManager.getInstance().postRequest("https://iot.vendor.example/provider/help/data/inner/getList", new LoadCallBack<BaseNewListBean<YsAndHelpBan>>(context) {
            @Override
            public void onSuccess(Call call, Response response, BaseNewListBean<YsAndHelpBan> bean) {
                // A null bean is ignored without any message. A non-200 answer shows the server
                // message and leaves the list untouched.
                if (bean != null && "200".equals(bean.getCode())) {
                    ysAndHelpBans = bean.getData();
                    ysAndHelpAdapter.setList(ysAndHelpBans);
                } else if (bean != null) {
                    ToastUtils.showToast(context, bean.getMessage());
                }
            }

            @Override
            public void onError(Call call, int errorCode, Exception e, String errorMsg) {
                // Any request failure shows the same generic text, and the list keeps its previous
                // items.
                ToastUtils.showToast(context, getString(R.string.http_post_failed));
            }
        }, jsonObject, context);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id){
            case R.id.leftImgview:
                finish();
                overridePendingTransition(0, 0);
                break;

        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setTranslucentForImageView(this,0,null);
        setContentView(R.layout.activity_notice_fk);
        context = this;
        // Read before initView, because the title choice there depends on it; a missing extra
        // means the privacy center.
        uiFlag = getIntent().getIntExtra("uiFlag",0);
        initView();
        getList();
    }

}
