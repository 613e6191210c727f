/*
 * Shows an empty list at first and then sends one POST for the stored user's notices. When the
 * answer comes back, the adapter's list is filled and the "no notices" text is shown only if the
 * list stayed empty. The notices are not cached or reloaded here; each creation of the screen
 * sends a fresh request.
 */
package com.aliyun.iot.ilop.eyrizon.page.me;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.ailabs.tg.utils.StatusBarUtil;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.iot.ilop.R;
import com.aliyun.iot.ilop.eyrizon.BaseActivity;
import com.aliyun.iot.ilop.eyrizon.page.adapter.NoticeSysAdapter;
import com.aliyun.iot.ilop.eyrizon.page.bean.BaseNewListBean;
import com.aliyun.iot.ilop.eyrizon.page.bean.NoticeSysBean;
import com.aliyun.iot.ilop.eyrizon.utils.SharedDataUtil;
import com.aliyun.iot.ilop.eyrizon.utils.ToastUtils;
import com.aliyun.iot.ilop.eyrizon.utils.http.LoadCallBack;
import com.aliyun.iot.ilop.eyrizon.utils.http.OkHttpManager;

import okhttp3.Call;
import okhttp3.Response;

/**
 * System messages of the logged-in user, from the backend's notice list, shown with NoticeSysAdapter.
 */
public class NoticeSysNoticeListActivity extends BaseActivity {

    private NoticeSysAdapter noticeSysAdapter;
    private TextView noNoticeText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setTranslucentForImageView(this, 0, null);
        setContentView(R.layout.activity_notice_sys_list);
        ((TextView) findViewById(R.id.titleText)).setText(R.string.system_notices);
        findViewById(R.id.leftImgview).setOnClickListener(v -> finish());
        noNoticeText = findViewById(R.id.noNoticeText);
        // The adapter starts with no list; it is filled only when the request answers.
        noticeSysAdapter = new NoticeSysAdapter(this, null);
        ((ListView) findViewById(R.id.noticeList)).setAdapter(noticeSysAdapter);
        getNoticeList();
    }

    private void getNoticeList() {
        JSONObject requestParams = new JSONObject();
        // The user is named by the "userId" value in shared data, which means the request depends
        // on a login having stored it there.
        requestParams.put("muserId", SharedDataUtil.getSharedStringData(this, "userId"));
        OkHttpManager.getInstance().postRequest("https://iot.vendor.example/provider/news/data/inner/getList", new LoadCallBack<BaseNewListBean<NoticeSysBean>>(this) {
            @Override
            public void onSuccess(Call call, Response response, BaseNewListBean<NoticeSysBean> bean) {
                if (bean != null && "200".equals(bean.getCode())) {
                    noticeSysAdapter.setList(bean.getData(), false);
                    // Shown whenever the adapter holds no items, for example when the answer's
                    // data is empty; otherwise hidden.
                    noNoticeText.setVisibility(noticeSysAdapter.getCount() > 0 ? View.GONE : View.VISIBLE);
                } else if (bean != null) {
                    // A non-200 answer shows the server's own message and leaves the list as it
                    // was.
                    ToastUtils.showToast(NoticeSysNoticeListActivity.this, bean.getMessage());
                }
            }

            @Override
            public void onError(Call call, int code, Exception e, String body) {
                // Any transport or HTTP error shows one generic message; the list and the "no
                // notices" text keep their current state.
                ToastUtils.showToast(NoticeSysNoticeListActivity.this, getString(R.string.http_post_failed));
            }
        }, requestParams, this);
    }
}
