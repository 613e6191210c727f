/*
 * Fetches a music list over HTTP, shows it in a one-column list, and sends play commands for the
 * chosen track to the device named by the iotId extra. onCreate reads the extra, then initView
 * wires the views, starts the list request and installs the handlers. A successful response goes
 * through initData into musicBeanList, which the item, stop, next and previous handlers read on
 * each press. Each handler ends in updateDeviceSetting, whose device callback sets actionB, the
 * flag the stop button uses to pick its next command.
 */
package com.aliyun.iot.ipcview.activity.play.mus;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.sdk.android.tbrest.utils.LogUtil;
import com.aliyun.alink.linksdk.tmp.device.panel.listener.IPanelCallback;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.iot.ilop.R;
import com.aliyun.iot.ilop.eyrizon.BaseActivity;
import com.aliyun.iot.ilop.eyrizon.page.bean.BaseNewListBean;
import com.aliyun.iot.ilop.eyrizon.utils.http.BaseNewBean;
import com.aliyun.iot.ilop.eyrizon.utils.http.LoadCallBack;
import com.aliyun.iot.ilop.eyrizon.utils.http.OkHttpManager;
import com.aliyun.iot.ipcview.adapter.MusicAdapter;
import com.aliyun.iot.ipcview.manager.SharedPreferenceManager;
import com.aliyun.iotx.linkvisual.devmodel.IPCDevice;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.jaeger.library.StatusBarUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class MusicListActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Kept so the HTTP callback and the toasts can reach the activity as a Context.
     */
    private Context context;

    private TextView song, next, stop, up;


    private ImageView leftImgView;
    private TextView titleTextView;
    private ImageView rightImgView;
    private LinearLayout noDateLayout;

    private RecyclerView musicListView;
    /**
     * initData replaces this list rather than appending to it, and the click handlers read the
     * field on each press, so they use the latest list.
     */
    private List<MusicBean> musicBeanList = new ArrayList<>();
    /**
     * The track last chosen by a tap, next or previous. Stop falls back to the first entry while
     * this is null or has a null id.
     */
    private MusicBean musicBean;

    private MusicAdapter musicAdapter;

    private String iotId;
    private static final String TAG = "MusicListActivity";
    /**
     * Starts true, so a stop press before any device callback sends command 1. The callback in
     * updateDeviceSetting sets it true only after a successful command 0, and false otherwise.
     */
    private boolean actionB = true;
    /**
     * Changed only by the next and up buttons, not by tapping an item.
     */
    private int id = 0;//音乐播放ID包括上一首、下一首

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setTranslucentForCoordinatorLayout(this, 0);
        setContentView(R.layout.activity_music_list);
        StatusBarUtil.setTranslucentForCoordinatorLayout(this, 0);
        context = this;
        initBundle();
        // initView declares IOException, so it is rethrown unchecked and creation fails instead of
        // going on with unwired views.
        try {
            initView();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private void initBundle() {
        Intent intent = getIntent();
        // Without an intent there is no iotId to target, so the activity closes.
        if (intent != null) {
            iotId = intent.getStringExtra("iotId");
            ALog.w(TAG, "iotId:" + iotId);
            SharedPreferenceManager.getInstance().registerOnCallSetListener(definitionChangeListener);
        } else {
            finish();
        }
    }

    private void initData(List<MusicBean> musicBeanList) {
        // A fresh list is built, so the field no longer shares the list object the caller passed
        // in.
        this.musicBeanList = new ArrayList<>();
        this.musicBeanList.addAll(musicBeanList);
        musicAdapter.setNewData(this.musicBeanList);
        musicListView.setAdapter(musicAdapter);
        // A GridLayoutManager with span count 1 lays the items out in a single column. The adapter
        // and the layout manager are set again on every call.
        musicListView.setLayoutManager(new GridLayoutManager(this, 1));
    }

    private void initView() throws IOException {
        leftImgView = findViewById(R.id.leftImgview);
        rightImgView = findViewById(R.id.rightImgview);
        leftImgView.setOnClickListener(this);
        noDateLayout = findViewById(R.id.noDateLayout);
        song = findViewById(R.id.song);
        next = findViewById(R.id.next);
        stop = findViewById(R.id.stop);
        up = findViewById(R.id.up);
        musicListView = findViewById(R.id.orderList);
        //获取音乐列表
        musicAdapter = new MusicAdapter();
        getMusicList();

        musicAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The position indexes musicBeanList, the same list that initData handed to the
                // adapter.
                musicBean = musicBeanList.get(position);
                song.setText(musicBean.getMusicName());
                //开始
                updateDeviceSetting(0, musicBean);
            }
        });
        stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing selected yet, stop acts on the first track. With an empty list it
                // does nothing.
                if (musicBean==null||musicBean.getId() == null) {
                    if (musicBeanList.isEmpty()) {
                        return;
                    }
                    musicBean = musicBeanList.get(0);
                }
                // A press after a successful command 0 sends 1. After a 1, or after a failed call,
                // the next press sends 0.
                if (actionB) {
                    updateDeviceSetting(1, musicBean);
                } else {
                    updateDeviceSetting(0, musicBean);
                }
            }
        });
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (musicBeanList.isEmpty()) {
                    return;
                }
                // The modulo pulls an id left over from a longer list back into range before
                // stepping. With size 3, id 0 becomes 1, and id 2 becomes 3, which wraps to 0. Id
                // 5 becomes 2, then 3, then 0.
                id = id % musicBeanList.size();
                id++;
                if (id >= musicBeanList.size()) {
                    id = 0;
                }
                musicBean = musicBeanList.get(id);
                song.setText(musicBean.getMusicName());
                updateDeviceSetting(0, musicBean);

            }
        });
        up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (musicBeanList.isEmpty()) {
                    return;
                }
                // Stepping back from 0 wraps to the last index. With size 3 that is 2.
                id--;
                if (id < 0) {
                    id = musicBeanList.size()-1;
                }
                musicBean = musicBeanList.get(id);
                song.setText(musicBean.getMusicName());
                updateDeviceSetting(0, musicBean);

            }
        });
    }

    private void getMusicList() {

        // The request body is an empty JSON object.
        JSONObject jsonObject = new JSONObject();
        OkHttpManager.getInstance()
                .postRequest("https://iot.vendor.example/provider/music/data/inner/getList", new LoadCallBack<BaseNewListBean<MusicBean>>(context) {


                    @Override
                    public void onError(Call call, int errorCode, Exception e, String errorMsg) {
                        LogUtil.e("dev Exception = " + e.toString());
                        // A 200 status with a JsonSyntaxException means the body did not fit the
                        // list type, so it is parsed again as BaseNewBean to show the server's
                        // message. A parse failure, or any other error, shows the generic failure
                        // text. A null parse result shows nothing.
                        if (errorCode == 200 && e instanceof JsonSyntaxException && !TextUtils.isEmpty(errorMsg)) {
                            try {
                                BaseNewBean beanNew = new Gson().fromJson(errorMsg, BaseNewBean.class);
                                if (beanNew != null) {
                                    Toast.makeText(MusicListActivity.this.context, beanNew.getMessage(), Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception x) {
                                Toast.makeText(MusicListActivity.this.context, getString(R.string.http_post_failed), Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(MusicListActivity.this.context, getString(R.string.http_post_failed), Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onSuccess(Call call, Response response, BaseNewListBean<MusicBean> baseBean) {
                        Log.e("BaseActivity", "URL_List onSuccess = " + new Gson().toJson(baseBean));
                        // A null body is ignored. The code is a string, so it is compared to
                        // "200", and any other code shows the server's message.
                        if (baseBean != null) {
                            final String message = baseBean.getMessage();
                            final String code = baseBean.getCode();
                            if ("200".equals(code)) {
                                initData(baseBean.getData());
                            } else {
                                Toast.makeText(MusicListActivity.this.context, message, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }, jsonObject, context);
    }

    /**
     * Registered in initBundle. The handler takes no action, even for the IPCMusicPlayerStatus
     * key.
     */
    private SharedPreferenceManager.OnCallSetListener definitionChangeListener = new SharedPreferenceManager.OnCallSetListener() {
        @Override
        public void onCallSet(String key) {
            if (key.equals("IPCMusicPlayerStatus")) {

            }
        }

    };

    /**
     * Sends one musicPlay command. The index is 0 from item taps, next and previous, and 0 or 1
     * from stop.
     */
    public void updateDeviceSetting(int index, MusicBean musicBean) {
        // The file name is the last "/"-separated segment of the URL, e.g. "a/b/song.mp3" gives
        // "song.mp3". String.split drops trailing empty strings, so "a/b/" gives "b".
        String[] strings = musicBean.getUrl().split("/");
        // A new IPCDevice is built for every command.
        IPCDevice device = new IPCDevice(context, iotId);
        device.musicPlay(index, strings[strings.length - 1].toString(), musicBean.getHost(), musicBean.getUser(), musicBean.getSize(), musicBean.getPort(), musicBean.getPath(), musicBean.getSecret(), new IPanelCallback() {
            @Override
            public void onComplete(boolean isSuccess, @Nullable Object result) {
                // Sets the flag that the stop button reads.
                if (index == 0 && isSuccess) {
                    actionB = true;
                } else {
                    actionB = false;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the back image is registered with this listener. It closes the screen with no
        // transition animation.
        switch (v.getId()) {
            case R.id.leftImgview:
                finish();
                overridePendingTransition(0, 0);
                break;

        }
    }
}
