/*
 * Shows the device tab: a pager with an all-devices page and a shared-devices page under two tab
 * labels, plus an add menu that opens a QR scanner or a search screen. onCreateView binds the
 * views and click handlers, then initView builds the pager. Tab clicks only move the pager, and
 * the page listener records the index and restyles the labels through setTopTab. Scanning runs
 * startQrCode, which either asks for the camera through DialogsTS or opens the scanner.
 * onActivityResult then takes the "pk" query value from the scanned text and passes it to the
 * device reset screen.
 */
package com.aliyun.iot.ilop.eyrizon.page.main.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.aliyun.iot.ilop.R;
import com.aliyun.iot.ilop.eyrizon.page.device.adddevice.OneDeviceResetActivity;
import com.aliyun.iot.ilop.eyrizon.page.main.SearchActivity;
import com.aliyun.iot.ilop.eyrizon.page.viewpager.MainPagerAdapter;
import com.aliyun.iot.ilop.eyrizon.page.viewpager.NoScrollViewPager;
import com.aliyun.iot.ilop.eyrizon.utils.Constant;
import com.aliyun.iot.ilop.eyrizon.utils.ToastUtils;
import com.aliyun.iot.ilop.eyrizon.utils.dialog.CustomDialogTS;
import com.google.zxing.activity.CaptureActivity;

import java.util.ArrayList;

public class HomeTabDevFragment extends Fragment implements View.OnClickListener { //设备界面

    /**
     * Reassigned to the hosting activity in onCreateView; the scan-result toasts in
     * onActivityResult use it.
     */
    private Context context = getActivity();
    private NoScrollViewPager mViewPager;
    public MainPagerAdapter pagerAdapter;
    private ImageView mIlopMainAddBtn;
    private FrameLayout mIlopMainMenu;
    private TextView allDev, shareDev;
    /**
     * Index of the selected page, 0 for all devices and 1 for shared devices; it outlives the
     * view, so a rebuilt view reopens the last selected page.
     */
    private int mCurrentItem = 0;

    /**
     * Must run after the pager and both tab labels are bound, because setTopTab styles those
     * labels; the list order fixes page 0 and page 1, which onClick and setTopTab rely on.
     */
    private void initView() {
        ArrayList<Fragment> list = new ArrayList<Fragment>();
        list.add(new AllDevFragment());
        list.add(new ShareDevFragment());
        // The child fragment manager makes both pages owned by this fragment rather than by the
        // activity.
        pagerAdapter = new MainPagerAdapter(getChildFragmentManager(), list);
        // With a limit of 2 and only two pages, neither page is destroyed when the other is shown.
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.setAdapter(pagerAdapter);
        mViewPager.setNoScroll(false);
        // The listener is attached after this call, so setTopTab is called here for the initial page
        // to match the tab styles to it.
        mViewPager.setCurrentItem(mCurrentItem);
        setTopTab(mCurrentItem);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Kept so a later initView call restores this page instead of page 0.
                mCurrentItem = i;
                setTopTab(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    /**
     * Arguments are an empty bundle; nothing in this class reads them.
     */
    public static HomeTabDevFragment newInstance() {
        HomeTabDevFragment fragment = new HomeTabDevFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dev, container, false);
        context = getActivity();

        mIlopMainAddBtn = view.findViewById(R.id.ilop_main_add_btn);
        mIlopMainMenu = view.findViewById(R.id.ilop_main_menu);

        mIlopMainAddBtn.setOnClickListener(this);
        mIlopMainMenu.setOnClickListener(this);
        view.findViewById(R.id.scan_iv).setOnClickListener(this);
        view.findViewById(R.id.ivAdd).setOnClickListener(this);
        mViewPager = (NoScrollViewPager) view.findViewById(R.id.viewpager);
        allDev = view.findViewById(R.id.allDev);
        allDev.setOnClickListener(this);
        shareDev = view.findViewById(R.id.shareDev);
        shareDev.setOnClickListener(this);

        // Runs last because initView needs every view bound above.
        initView();

        return view;
    }

    @Override
    public void onClick(View v) {
        // The scan and search entries also hide the add menu after they start their screen.
        switch (v.getId()) {
            case R.id.scan_iv:
                // 判断是否有相机权限
                startQrCode();
                mIlopMainMenu.setVisibility(View.INVISIBLE);
                break;
            case R.id.allDev:
                mViewPager.setCurrentItem(0);
                break;
            case R.id.shareDev:
                mViewPager.setCurrentItem(1);
                break;
            case R.id.ilop_main_add_btn:
                // bringToFront draws the menu overlay above the pager; a tap on the overlay itself
                // hides it again.
                mIlopMainMenu.setVisibility(View.VISIBLE);
                mIlopMainMenu.bringToFront();
                break;
            case R.id.ilop_main_menu:
                mIlopMainMenu.setVisibility(View.INVISIBLE);
                break;
            case R.id.ivAdd:
                startActivity(new Intent(getActivity(), SearchActivity.class));
                mIlopMainMenu.setVisibility(View.INVISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Builds a dialog whose message is the given permission text followed by a full-width comma
     * and the grant prompt; its positive button opens this app's system settings page, and its
     * negative button only closes the dialog.
     */
    private void openAppDetails(String permission) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(permission + "，" + getString(R.string.please_grant));
        builder.setPositiveButton(getString(R.string.manual_authorization), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                // The "package:" URI selects this app's own details page in system settings.
                intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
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
     * Position 0 bolds and colours the all-devices label blue and greys the other; position 1 does
     * the reverse; any other value leaves both labels unchanged.
     */
    private void setTopTab(int position) {
        if (position == 0) {
            allDev.setTypeface(Typeface.DEFAULT_BOLD);
            allDev.setTextColor(getResources().getColor(R.color.blue_2B47FC));
            shareDev.setTypeface(Typeface.DEFAULT);
            shareDev.setTextColor(getResources().getColor(R.color.grey_B9B9B9));
        } else if (position == 1) {
            allDev.setTypeface(Typeface.DEFAULT);
            allDev.setTextColor(getResources().getColor(R.color.grey_B9B9B9));
            shareDev.setTypeface(Typeface.DEFAULT_BOLD);
            shareDev.setTextColor(getResources().getColor(R.color.blue_2B47FC));
        }
    }

    //权限-----------------------------------------start--------------------------------------------
    private void startQrCode() {
        //判断系统权限
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.S) {//Android 12L及以上
            //检查是否有相机权限
            int permission = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA);
            // Without camera permission the user first sees the explanation dialog; with it, the
            // scanner opens and its result comes back to onActivityResult under REQ_QR_CODE.
            if (permission != PackageManager.PERMISSION_GRANTED) {//没有权限
                ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.CAMERA);
                DialogsTS();//权限申请弹窗
            } else {//有权限走页面
                Intent i = new Intent(getActivity(), CaptureActivity.class);
                startActivityForResult(i, Constant.REQ_QR_CODE);
            }
        } else {
            // 判断是否有相机权限
            int permission = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA);
            if (permission != PackageManager.PERMISSION_GRANTED) {//没有权限
                ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.CAMERA);
                DialogsTS();//权限申请弹窗
            } else {//有权限走页面
                Intent i = new Intent(getActivity(), CaptureActivity.class);
                startActivityForResult(i, Constant.REQ_QR_CODE);
            }
        }
    }

    /**
     * Shows an explanation before the system prompt; only the allow button calls
     * requestPermissions, and the prohibit button just closes the dialog.
     */
    public void DialogsTS() {
        CustomDialogTS dialog = new CustomDialogTS(getActivity());
        dialog.setTitle(getString(R.string.qxsm6));
        dialog.setYesOnclickListener(getString(R.string.ipc_allow), new CustomDialogTS.onYesOnclickListener() {
            @Override
            public void onYesClick() {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.S) {
                    // The request goes through the hosting activity, so the grant result is
                    // delivered to that activity's callback, not to this fragment, and scanning
                    // does not start by itself.
                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, Constant.REQ_PERM_CAMERA);
                } else {
                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, Constant.REQ_PERM_CAMERA);
                }
                dialog.dismiss();
            }
        });
        dialog.setNoOnclickListener(getString(R.string.ipc_prohibit), new CustomDialogTS.onNoOnclickListener() {
            @Override
            public void onNoClick() {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled scans and any other request code, including 888 from the reset screen, skip
        // this block.
        if (requestCode == Constant.REQ_QR_CODE && resultCode == Activity.RESULT_OK) {
            Bundle bundle = null;
            try {
                // A null intent or missing extras throws here and ends in the catch below with the
                // same toast as a wrong code.
                bundle = data.getExtras();

                String scanResult = bundle.getString(Constant.INTENT_EXTRA_KEY_QR_SCAN);
                Log.e("BaseActivity", "scanResult " + scanResult);
                // A text with no "pk=" anywhere is rejected before any parsing.
                if (TextUtils.isEmpty(scanResult) || !scanResult.contains("pk=")) {
                    ToastUtils.showToast(context, getString(R.string.PleaseScanTheQRCodeOnTheEquipment));
                    return;
                }
                // For example, "x?pk=abc&n=2" parses to a hierarchical URI, and
                // getQueryParameter("pk") returns "abc". An opaque text such as "a:pk=1" makes
                // getQueryParameter throw, and the catch shows the toast.
                Uri uri = Uri.parse(scanResult);
                String sharecode = uri.getQueryParameter("pk");
                Log.e("BaseActivity", "sharecode " + sharecode);
                Intent intent = new Intent(getActivity(), OneDeviceResetActivity.class);
                intent.putExtra("pk", sharecode);
                // The extra holds whatever getQueryParameter returned, which is null if "pk="
                // appeared only outside a parameter named pk.
                startActivityForResult(intent, 888);
            } catch (Exception e) {
                // Any failure above reaches the user as the same "scan the code on the equipment"
                // message.
                ToastUtils.showToast(context, getString(R.string.PleaseScanTheQRCodeOnTheEquipment));
            }
        }
    }
//权限-----------------------------------------end--------------------------------------------
}
