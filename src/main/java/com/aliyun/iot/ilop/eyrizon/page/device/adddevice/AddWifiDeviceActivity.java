/*
 * Drives the add-device screen. On creation it fetches the supported product types from the cloud
 * and starts local device discovery, which fill two grids independently. Tapping a type, or
 * scanning a QR code from the popup menu, opens OneDeviceResetActivity with a product key. Tapping
 * a discovered device first fetches a device token and then opens BindDeviceActivity. findList is
 * shared by the discovery callback, the found-device adapter and the tap handler, discovery stops
 * in onDestroy, and child result code 888 is passed upward by finishing.
 */
package com.aliyun.iot.ilop.eyrizon.page.device.adddevice;

import static android.Manifest.permission.CAMERA;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alibaba.ailabs.tg.utils.StatusBarUtil;
import com.alibaba.fastjson.JSON;
import com.aliyun.alink.business.devicecenter.api.add.DeviceInfo;
import com.aliyun.alink.business.devicecenter.api.discovery.DiscoveryType;
import com.aliyun.alink.business.devicecenter.api.discovery.IDeviceDiscoveryListener;
import com.aliyun.alink.business.devicecenter.api.discovery.IOnDeviceTokenGetListener;
import com.aliyun.alink.business.devicecenter.api.discovery.LocalDeviceMgr;
import com.aliyun.alink.linksdk.tmp.extbone.PermissionPageUtils;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.ilop.R;
import com.aliyun.iot.ilop.eyrizon.BaseActivity;
import com.aliyun.iot.ilop.eyrizon.page.adapter.EquipmentTypeGridAdapter;
import com.aliyun.iot.ilop.eyrizon.page.adapter.FindEquipmentAdapter;
import com.aliyun.iot.ilop.eyrizon.page.device.bean.SupportDeviceListItem;
import com.aliyun.iot.ilop.eyrizon.page.main.SearchActivity;
import com.aliyun.iot.ilop.eyrizon.utils.Constant;
import com.aliyun.iot.ilop.eyrizon.utils.ToastUtils;
import com.aliyun.iot.ilop.eyrizon.utils.Utils;
import com.aliyun.iot.ilop.eyrizon.utils.customLabel.MyGridView;
import com.aliyun.iotx.linkvisual.linkvisualapi.LinkVisualAPI;
import com.google.zxing.activity.CaptureActivity;
import com.heytap.mcssdk.utils.LogUtil;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;

public class AddWifiDeviceActivity extends BaseActivity implements View.OnClickListener{
    private Context context;
    private ImageView leftImgView, rightImgView, rightImgview2, searchImg1, searchImg2;
    private TextView titleTextView, notFoundTextView ,searchStateTextView;
    private MyGridView devTypeGridView, hasDevGridView;

    private Animation searchingAnim;

    private EquipmentTypeGridAdapter typeGridAdapter;
    private List<SupportDeviceListItem> equipmentTypeBeans = new ArrayList<>();
    private List<DeviceInfo> findList = new ArrayList<>();
    private FindEquipmentAdapter equipmentGridAdapter;


    /**
     * Created while the activity is constructed on the main thread, so runnables posted from SDK
     * and network callbacks run UI work on that thread.
     */
    private Handler mHandler = new Handler();

    /**
     * Checks only coarse location, not fine location. Below API 23 it asks PackageManager about
     * this package, because install-time grants apply there; from API 23 it uses the runtime
     * permission check.
     */
    public static boolean checkLocationCompetence(Context context) {
        if (Build.VERSION.SDK_INT < 23) {
            return context.getPackageManager()
                    .checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION, context.getPackageName())
                    == PackageManager.PERMISSION_GRANTED;
        }
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_add_device_new);
        StatusBarUtil.setTranslucentForCoordinatorLayout(this, 0);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        // Must be set before initView and the other calls below, because the adapters and
        // isWifiEnabled read this field.
        context = this;
        // initView must run before startSearchEq, which uses searchImg1, searchingAnim and
        // equipmentGridAdapter set up there.
        initView();
        getTypeDate();
        startSearchEq();
    }


    /**
     * Builds a new adapter on each call. The click handler indexes the same typeList by grid
     * position, so the list and the grid must stay in step. Request code 888 ties the child's
     * result to the forwarding branch in onActivityResult.
     */
    private void initTypeData(ArrayList<SupportDeviceListItem> typeList){
        typeGridAdapter = new EquipmentTypeGridAdapter(context, typeList);
        devTypeGridView.setAdapter(typeGridAdapter);
        devTypeGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {

                Intent intent = new Intent(context, OneDeviceResetActivity.class);
                intent.putExtra("pk", typeList.get(pos).getProductKey());
                intent.putExtra("uiFlag",2);//from选择设备进入的
                intent.putExtra("modelName",typeList.get(pos).getDeviceName());
                startActivityForResult(intent, 888);
            }
        });
    }
    /**
     * Acts only on a response with code 200 whose data is an org.json JSONArray. Any other
     * response is dropped silently, and a failure is only logged, so the type grid then stays
     * empty.
     */
    private void getTypeDate(){
        LinkVisualAPI.getInstance().getByAppKey(new IoTCallback() {

            @Override
            public void onFailure(IoTRequest ioTRequest, Exception e) {
                LogUtil.e("getByAppKey-e:"+e.getLocalizedMessage());
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                if(ioTResponse.getCode()!=200)
                    return;
                Object obj = ioTResponse.getData();
                if(obj==null || !(obj instanceof JSONArray))
                    return;

                // Parses with a SearchActivity instance made only to call its parser, then hands
                // the list to initTypeData through mHandler so the grid is set on the main thread.
                mHandler.post(() -> initTypeData(new SearchActivity().parseSupportDeviceListFromSever((JSONArray) obj)));
            }
        });
    }

    /**
     * 提示前往设置页手动授权
     *
     * @param permissionName 需要的权限名字
     */
    private void openAppDetails(String permissionName) {
        // The positive button opens this app's system details page in a new task, without history
        // and excluded from recents. The negative button only dismisses the dialog.
        @SuppressLint("WrongConstant") AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(permissionName + "，" + getString(R.string.please_grant));
        builder.setPositiveButton(getString(R.string.manual_authorization), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setData(Uri.parse("package:" + getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                startActivity(intent);
            }
        });

        builder.setNegativeButton(getString(R.string.cancel), null);
        builder.show();
    }

    /**
     * 请求定位权限
     */
    private void requesLocation(Activity context) {
        // Skips the request when there is no activity or it is already closing.
        if (context == null || context.isFinishing()) {
            return;
        }
        // From Android M on, coarse and fine location are requested at runtime with request code
        // 2. Older versions instead jump to a permission settings page, and any exception from
        // that is only printed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ActivityCompat.requestPermissions(context,
                    new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                    2);
        } else {
            try {
                PermissionPageUtils permissionPageUtils = new PermissionPageUtils(context);
                permissionPageUtils.jumpPermissionPage();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
    /**
     * 获取WIFI开关状态
     */
    public boolean isWifiEnabled() {
        // Returns true only when the Wi-Fi radio is enabled and a Wi-Fi network is connected.
        // requireNonNull throws a NullPointerException with that message if it is called before
        // onCreate sets context.
        Context tempContext = context;

        Objects.requireNonNull(tempContext, "Global context is null");
        WifiManager wm = (WifiManager) tempContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        boolean isWifiEnabled = wm.getWifiState() == WifiManager.WIFI_STATE_ENABLED;
        if (isWifiEnabled) {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            boolean connected = activeInfo.isConnected();
            return connected;
        }
        return false;
    }

    private void initView(){
        titleTextView = findViewById(R.id.titleText);
        leftImgView = findViewById(R.id.leftImgview);
        rightImgView = findViewById(R.id.rightImgview);
        // Both top-right icons are made visible and tinted white. Every clickable view here routes
        // to this activity's onClick switch.
        rightImgView.setVisibility(View.VISIBLE);
        rightImgView.setImageResource(R.mipmap.right_more_icon);
        rightImgView.setColorFilter(Color.WHITE);
        rightImgView.setOnClickListener(this);

        rightImgview2 = findViewById(R.id.rightImgview2);
        rightImgview2.setVisibility(View.VISIBLE);
        rightImgview2.setImageResource(R.mipmap.icon_search_top);
        rightImgview2.setColorFilter(Color.WHITE);
        rightImgview2.setOnClickListener(this);

        leftImgView.setOnClickListener(this);

        titleTextView.setText(R.string.addDevice);

        searchImg1 = findViewById(R.id.searchImg1);
        searchImg2 = findViewById(R.id.searchImg2);
        searchImg2.setOnClickListener(this);

        searchStateTextView = findViewById(R.id.searchStateTextView);
        notFoundTextView = findViewById(R.id.notFoundTextView);
        // Its case in onClick does nothing, so tapping this text has no effect.
        notFoundTextView.setOnClickListener(this);

        devTypeGridView = findViewById(R.id.devTypeGridView);

        hasDevGridView =findViewById(R.id.hasDevGridView);

        // The adapter is given the same findList that startSearchEq appends to and the tap handler
        // below indexes.
        equipmentGridAdapter = new FindEquipmentAdapter(context, findList);
        hasDevGridView.setAdapter(equipmentGridAdapter);
        hasDevGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The position indexes findList directly, so it must hold the same order as the
                // adapter's list.
                DeviceInfo deviceInfo = findList.get(position);

                LocalDeviceMgr  mIDeviceMgr = LocalDeviceMgr.getInstance();
                // The token is handed to BindDeviceActivity together with the DeviceInfo. If
                // getting the token fails, a toast is shown and the user can tap again.
                mIDeviceMgr.getDeviceToken(context, deviceInfo.productKey, deviceInfo.deviceName, 60000, 5000,
                        new IOnDeviceTokenGetListener() {
                            @Override
                            public void onSuccess(String s) {

                                System.out.println("===================================token====================================="+s);
                                Intent intent = new Intent();
                                intent.putExtra("deviceInfo", deviceInfo);
                                intent.putExtra("deviceToken", s);
                                intent.setClass(AddWifiDeviceActivity.this, BindDeviceActivity.class);
                                // Uses request code 888 like the type grid, so a result code of
                                // 888 from the bind screen also closes this screen.
                                startActivityForResult(intent, 888);
                            }

                            @Override
                            public void onFail(String s) {
                                mHandler.post(() -> ToastUtils.showToast(context, "获取设备令牌失败"));
                            }
                        });
            }
        });


        // A linear interpolator keeps the searching animation at a constant rate, instead of the
        // default easing at each start and end.
        searchingAnim = AnimationUtils.loadAnimation(this, R.anim.searching_bg);
        LinearInterpolator lin = new LinearInterpolator();
        searchingAnim.setInterpolator(lin);
    }

    /**
     * Opens the scanner only if camera permission is already held. On HarmonyOS a missing
     * permission only shows the settings dialog and never requests it. Elsewhere the dialog
     * appears when a rationale is due, and the permission is requested in both cases. The method
     * then returns, so the user must tap scan again after granting.
     */
    private void startQrCode(){
        if (Utils.isHarmonyOS()) { //鸿蒙系统
            if (ContextCompat.checkSelfPermission(context, CAMERA) != PackageManager.PERMISSION_GRANTED) {
                openAppDetails(getString(R.string.hmqxsm1));
                return;
            }
        } else {
            if (ContextCompat.checkSelfPermission(context, CAMERA) != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, CAMERA)) {
                    openAppDetails(getString(R.string.hmqxsm1));
                }
                ActivityCompat.requestPermissions(this, new String[]{CAMERA}, Constant.REQ_PERM_CAMERA);
                return;
            }
        }
        Intent starter = new Intent(context, CaptureActivity.class);
        startActivityForResult(starter, Constant.REQ_QR_CODE);
    }

    /**
     * Clearing findList empties the list the grid shares, but the grid is redrawn only when the
     * next non-empty batch arrives through setList. Discovery covers every DiscoveryType value.
     */
    private void startSearchEq(){
        findList.clear();
        searchImg1.startAnimation(searchingAnim);
        EnumSet set = EnumSet.allOf(DiscoveryType.class);
        LocalDeviceMgr.getInstance().startDiscovery(this, set, null, new IDeviceDiscoveryListener() {
            @Override
            public void onDeviceFound(DiscoveryType discoveryType, List<DeviceInfo> list) {
                Log.d("DeviceAddBusiness", "--发现局域网内设备以及WiFi热点设备--" + JSON.toJSONString(list));
                // Null or empty batches are ignored. The first real batch hides the searching
                // layout and shows the grid. Batches are appended without removing duplicates, so
                // a device reported in two batches is listed twice.
                if (list != null && list.size() > 0) {
                    findViewById(R.id.searhIngLayout).setVisibility(View.GONE);
                    hasDevGridView.setVisibility(View.VISIBLE);
                    findList.addAll(list);
                    equipmentGridAdapter.setList(findList);
                }
            }
        });
    }
    @Override
    public void onClick(View view) {
        // Dispatches on the tapped view's id. The back icon finishes with no transition animation,
        // searchImg2 restarts discovery, and rightImgview2 opens SearchActivity.
        switch (view.getId()){
            case R.id.leftImgview:
                finish();
                overridePendingTransition(0, 0);
                break;
            case R.id.rightImgview:
                PopupMenu popup = new PopupMenu(this, view);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.popu_menu_add_dev, popup.getMenu());
                popup.show();
                // Only the "sao" item does something, which is to start QR scanning. Returning
                // false leaves the click unconsumed.
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        int id = item.getItemId();
                        if (id == R.id.sao){
                            startQrCode();
                        }
                        return false;
                    }
                });
                break;
            case R.id.rightImgview2:
                startActivity(new Intent(this, SearchActivity.class));
                break;
            case R.id.searchImg2:
                startSearchEq();
                break;
            case R.id.notFoundTextView:
                break;
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Constant.REQ_QR_CODE && resultCode == RESULT_OK) {
            // The payload is read first as the "pk" query parameter of a URI. If that throws or
            // finds no "pk", a result that is not a JSON object gets a toast and stops here.
            // Otherwise the payload is parsed as JSON and its "b" field is used.
            Bundle bundle = data.getExtras();
            String result = bundle.getString(Constant.INTENT_EXTRA_KEY_QR_SCAN);
            Uri uri = Uri.parse(result);
            String productKey;
            try {
                productKey = uri.getQueryParameter("pk");
                if (TextUtils.isEmpty(productKey)) throw new IllegalArgumentException("pk");
            } catch (Exception e) {
                if (TextUtils.isEmpty(result) || !JSON.isValidObject(result)) {
                    ToastUtils.showToast(this, "二维码链接解析错误");
                    return;
                }
                // For example, a payload of {"b":"abc"} gives productKey "abc". A JSON object
                // without "b" gives a null key, which is still passed on.
                productKey = (String) JSON.parseObject(result).get("b");
            }
            // The permission request does not wait for an answer; the reset screen is opened below
            // whether or not location is granted.
            if (!checkLocationCompetence(context)) {
                requesLocation(this);
            }

            Intent intent = new Intent(context, OneDeviceResetActivity.class);
            intent.putExtra("pk", productKey);
            startActivityForResult(intent, 888);
            // Finishing right after the launch removes this screen from the back stack, so the
            // reset screen returns past it.
            finish();
        }
        // A child that answers with 888 gets this screen to answer 888 to its own caller as well,
        // so a chain of screens started with 888 closes together.
        if (requestCode == 888 && resultCode == 888 ){
            setResult(888);
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the discovery begun in startSearchEq, so scanning does not keep running after the
        // screen is destroyed.
        LocalDeviceMgr.getInstance().stopDiscovery();
    }

}
