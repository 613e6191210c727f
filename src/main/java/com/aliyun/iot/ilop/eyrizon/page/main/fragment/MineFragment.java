/*
 * Shows the profile tab: user name and avatar, the number of bound devices, and rows that open the
 * personal info, album, settings, system notice and order screens. User data comes from
 * UserManager and is shown by getUserInfo. The device count comes from LinkVisualAPI through
 * getDevList, whose callbacks post their view updates to mHandler. Both run again in onResume, so
 * the tab refreshes on each return. displayingMessage is shared between calls so that a repeated
 * error message is not toasted twice in a row.
 */
package com.aliyun.iot.ilop.eyrizon.page.main.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.log.ALog;
import com.aliyun.iot.ilop.R;
import com.aliyun.iot.ilop.eyrizon.manager.UserManager;
import com.aliyun.iot.ilop.eyrizon.page.bean.AppUser;
import com.aliyun.iot.ilop.eyrizon.page.bean.DeviceInfoBean;
import com.aliyun.iot.ilop.eyrizon.page.me.AllIPCameraAlbumActivity;
import com.aliyun.iot.ilop.eyrizon.page.me.MeSettingActivity;
import com.aliyun.iot.ilop.eyrizon.page.me.NoticeSysNoticeListActivity;
import com.aliyun.iot.ilop.eyrizon.page.me.PersonalActivity;
import com.aliyun.iot.ipcview.activity.vip.MyOrderListActivity;
import com.aliyun.iot.link.ui.component.LinkToast;
import com.aliyun.iotx.linkvisual.linkvisualapi.LinkVisualAPI;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class MineFragment extends Fragment implements View.OnClickListener {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Filled from the arguments in onCreate, but newInstance sets neither key, so both stay null.
     */
    private String mParam1, mParam2;
    private Context context;
    private LinearLayout hNameLayout, sharebtn, piture, setlayout, yunOrderLayout;
    private TextView userNameText, eqNumberText;
    private ImageView avatarImg;

    /**
     * Set by getUserInfo and read by onClick to fill the personal screen's extras.
     */
    private AppUser mineUserInfoBean;

    /**
     * Bound to the looper of the thread that creates the fragment; the SDK callbacks post every
     * view change through it.
     */
    private Handler mHandler = new Handler();

    /**
     * For example, two failing responses both carrying message "X" toast once; a 200 in between
     * resets this to null, so the next "X" toasts again.
     */
    private String displayingMessage = null; // 用于记录当前正在显示的提示

    private void getDevList() {
        LinkVisualAPI.getInstance().listBindingByAccount(1, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest ioTRequest, Exception e) {
                ALog.d("BaseActivity", "onFailure");
                // Only this exact failure message is shown; every other failure is just logged.
                if ("request auth error.".equals(e.getMessage())) {
                    // Nothing is shown if the fragment is no longer attached when the posted task
                    // runs.
                    mHandler.post(() -> {
                        if (getActivity() != null) {
                            LinkToast.makeText(getActivity(), e.getMessage()).show();
                        }
                    });
                }
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                int responseCode = ioTResponse.getCode();
                String displayMessage = ioTResponse.getLocalizedMsg();
                // 检查提示是否已经被显示
                // 如果不等于200，且尚未显示过该提示，则显示它
                if (responseCode != 200 && !Objects.equals(displayingMessage, displayMessage)) {
                    displayingMessage = displayMessage; // 更新当前正在显示的提示
                    // The lambda captures the local displayMessage, so a later response changing
                    // the field does not alter this toast.
                    mHandler.post(() -> {
                        if (getActivity() != null) {
                            LinkToast.makeText(getActivity(), displayMessage).show();
                        }
                    });
                } else if (responseCode == 200) {
                    displayingMessage = null;
                }

                Object data = ioTResponse.getData();   //原始数据
                if (data == null) {
                    return;
                }
                // Only an org.json JSONObject goes on; any other data type returns and leaves the
                // shown count as it was.
                if (!(data instanceof JSONObject)) {
                    return;
                }
                JSONObject jsonObject = (JSONObject) data;
                try {
                    // The count is the size of the "data" array; for example, 3 entries format
                    // smartDevicesNums with 3. If parsing fails, the stack trace is printed and
                    // the text is left unchanged, as it is once the fragment has been detached.
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    mHandler.post(() -> {
                        if (getActivity() != null) {
                            eqNumberText.setText(getString(R.string.smartDevicesNums, JSON.parseArray(jsonArray.toString(), DeviceInfoBean.class).size()));
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void getUserInfo() {
        // UserManager must return a bean here, because getNickName is called without a null check;
        // the nickname is shown when present, otherwise muserName.
        mineUserInfoBean = UserManager.getCurrentMonitorUserBean();
        if (!TextUtils.isEmpty(mineUserInfoBean.getNickName())) {
            userNameText.setText(mineUserInfoBean.getNickName());
        } else {
            userNameText.setText(mineUserInfoBean.getMuserName());
        }
        // The avatar is cropped to a circle, and the default head icon shows while loading and
        // when loading fails.
        RequestOptions requestOptions = new RequestOptions()
                .circleCrop()
                .error(R.mipmap.icon_head_img)
                .placeholder(R.mipmap.icon_head_img);
        Glide.with(getContext()).load(mineUserInfoBean.getAvatar()).apply(requestOptions).into(avatarImg);
    }

    public static MineFragment newInstance() {
        MineFragment fragment = new MineFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onClick(View v) {
        // Most cases reuse this intent; the settings case replaces it with a new one.
        Intent i = new Intent();
        switch (v.getId()) {
            case R.id.avatar:
            case R.id.userName:
                Intent intent1 = new Intent();
                String phones = "";
                String value = "";
                // With no user bean a tap does nothing. The phone is preferred; with no phone the
                // email is sent as textNumber and phones stays "". For example, an empty phone and
                // email "a@b" give textNumber "a@b" and phones "".
                if (mineUserInfoBean != null) {
                    if (!TextUtils.isEmpty(mineUserInfoBean.getMuserPhone())) {
                        value = mineUserInfoBean.getMuserPhone();
                        phones = mineUserInfoBean.getMuserPhone();
                    } else {
                        value = mineUserInfoBean.getMuserEmail();
                    }
                    // The displayed text is passed, so the personal screen receives the nickname
                    // when one is set.
                    intent1.putExtra("userName", userNameText.getText());
                    intent1.putExtra("textNumber", value);
                    intent1.putExtra("phones", phones);
                    intent1.putExtra("id", mineUserInfoBean.getId());
                    intent1.putExtra("avatar", mineUserInfoBean.getAvatar());
                    intent1.setClass(context, PersonalActivity.class);
                    startActivity(intent1);
                }
                break;
            case R.id.piture_tv:  //相册
                i.setClass(context, AllIPCameraAlbumActivity.class);
                startActivity(i);
                break;
            case R.id.set_layout:  //设置
                i = new Intent(context, MeSettingActivity.class);
                startActivity(i);
                break;
            case R.id.sharebtn:  //系统消息
                i.setClass(context, NoticeSysNoticeListActivity.class);
                startActivity(i);
                break;
            case R.id.yunOrderSt:  //我的订单
                i.setClass(context, MyOrderListActivity.class);
                i.putExtra("uiFlag", 0);
                startActivity(i);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getContext();
        // Inflating with a null parent means the root layout_* attributes in fragment_mine are not
        // applied.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_mine, null);
        hNameLayout = (LinearLayout) view.findViewById(R.id.hName);
        piture = (LinearLayout) view.findViewById(R.id.piture_tv);
        piture.setOnClickListener(this);
        hNameLayout.setOnClickListener(this);
        sharebtn = (LinearLayout) view.findViewById(R.id.sharebtn);
        sharebtn.setOnClickListener(this);
        userNameText = view.findViewById(R.id.userName);
        eqNumberText = view.findViewById(R.id.eqNumber);
        avatarImg = (ImageView) view.findViewById(R.id.avatar);
        avatarImg.setOnClickListener(this);
        userNameText.setOnClickListener(this);

        setlayout = (LinearLayout) view.findViewById(R.id.set_layout);
        setlayout.setOnClickListener(this);

        yunOrderLayout = (LinearLayout) view.findViewById(R.id.yunOrderSt);
        yunOrderLayout.setOnClickListener(this);

        // Called after binding because it writes userNameText and avatarImg; on first display
        // onResume loads the same data again.
        getUserInfo();
        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Refreshing here keeps the device count and profile current each time the tab comes back
        // into view.
        getDevList();
        getUserInfo();
    }
}
