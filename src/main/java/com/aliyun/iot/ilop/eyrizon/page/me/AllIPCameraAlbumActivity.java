/*
 * Shows the photos or videos saved on the device for the account's bound cameras in a three-column
 * grid, either for every camera at once or for one camera picked from a bottom dialog. Start-up
 * fetches the bound device list from the cloud, and the response either loads files for all
 * devices or opens the picker, depending on isAll. getImgFileList builds folder paths from the
 * shared downLoadPath, isPicture and deviceList fields and hands them to addFile. addFile wraps
 * each file, sorts the list and attaches a new grid adapter. The trash icon toggles an edit mode
 * in which taps no longer open items, and the delete button removes the selected files after
 * confirmation and reloads the grid.
 */
package com.aliyun.iot.ilop.eyrizon.page.me;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.ailabs.tg.utils.StatusBarUtil;
import com.alibaba.fastjson.JSON;
import com.alibaba.sdk.android.tbrest.utils.LogUtil;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.log.ALog;
import com.aliyun.iot.ilop.R;
import com.aliyun.iot.ilop.eyrizon.BaseActivity;
import com.aliyun.iot.ilop.eyrizon.manager.UserManager;
import com.aliyun.iot.ilop.eyrizon.page.bean.DeviceInfoBean;
import com.aliyun.iot.ilop.eyrizon.utils.ToastUtils;
import com.aliyun.iot.ilop.eyrizon.utils.dialog.CustomDialogTS;
import com.aliyun.iot.ilop.eyrizon.utils.imageselector.PreviewActivity;
import com.aliyun.iot.ipcview.adapter.DownLoadImgListAdapter;
import com.aliyun.iot.ipcview.beans.ImgDownLoadFileBean;
import com.aliyun.iot.ipcview.manager.SettingsCtrl;
import com.aliyun.iot.link.ui.component.LinkToast;
import com.aliyun.iotx.linkvisual.linkvisualapi.LinkVisualAPI;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.donkingliang.imageselector.entry.Image;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class AllIPCameraAlbumActivity extends BaseActivity implements View.OnClickListener {
    private ImageView leftImgView;
    private ImageView rightImgView;
    private RecyclerView recyclerView;
    private DownLoadImgListAdapter imgListAdapter;
    private List<ImgDownLoadFileBean> imgFileList = new ArrayList<>();//存在本地的所有照片信息数据
    private List<ImgDownLoadFileBean> imgSelectList = new ArrayList<>();//存在本地的已经在list中选中的照片信息
    private ArrayList<Image> imgPreviewList = new ArrayList<>();//imgPreviewList的数据为了PreviewAcivity手势左右滑动的
    private String downLoadPath;//相册SDK的根目录文件夹
    private String downLoadImgPath;//存在本地的全部图片文件夹
    private String downLoadVdPath;//存在本地的全部视频文件夹
    private int uiFlag = 0;   //0:正常浏览模式; 1:编辑模式
    private TextView titleTextView;
    private TextView photoTv;
    private TextView videoTv;
    private TextView deleteText;
    private LinearLayout bottomLayout;
    private TextView AllTv;
    private boolean isPicture = true;//true为相册false为 视频
    private List<DeviceInfoBean> deviceList = new ArrayList<>();
    /**
     * Starts true, so the first load covers every device; tapping AllTv or a device row sets it to
     * false, and nothing in this class sets it back to true.
     */
    private boolean isAll = true;//true为全部
    private Dialog mShareDialog;
    private Handler mHandler = new Handler();
    private Activity activity;
    private Context context;
    private LinearLayout sele_layout;
    private String iotId, eqId;
    /**
     * Last error text toasted for the device request; it is reset to null after a successful
     * response, so the same error is not toasted twice in a row.
     */
    private String displayingMessage = null;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setTranslucentForImageView(this, 0, null);
        setContentView(R.layout.activity_ipcamera_album);
        activity = this;
        context = this;
        // initView ends by requesting the device list, so the grid fills only after the cloud
        // response arrives.
        initView();
    }

    /**
     * Fills the picker dialog with one row per device, labelled by nickname or, when that is null
     * or empty, by device name; tapping a row switches to single-device mode for that device.
     */
    public class Adapter extends BaseQuickAdapter<DeviceInfoBean, BaseViewHolder> {

        public Adapter(@Nullable List<DeviceInfoBean> data) {
            super(R.layout.device_eqid, data);
        }

        @Override
        public void convert(BaseViewHolder helper, DeviceInfoBean item) {
            if (item.getNickName() != null && !item.getNickName().equals("")) {
                helper.setText(R.id.eqid_tv, item.getNickName() + "");
            } else
                helper.setText(R.id.eqid_tv, item.getDeviceName() + "");
            LinearLayout linearLayout = helper.getView(R.id.eqlayout);
            linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isAll = false;
                    if (item.getNickName() != null && !item.getNickName().equals("")) {
                        AllTv.setText(item.getNickName());
                    } else
                        AllTv.setText(item.getDeviceName());
                    // mShareDialog was assigned in initShareDialog before this adapter was built,
                    // so it is the dialog that holds this row.
                    mShareDialog.dismiss();
                    SettingsCtrl.getInstance().getProperties(item.getIotId());
                    Log.e("AssistantFragment", item.getIotId() + "");
                    // In single-device mode getImgFileList appends "IMG" or "VIDEO" to this folder
                    // path, so it must be set before that call.
                    downLoadPath = UserManager.SDK_FILE_PATH + item.getIotId() + "/";
                    getImgFileList();
                }
            });
        }
    }

    //初始化file
    private void addFile(String downLoadImgPath, String downLoadVdPath) {
        // Only the folder that matches isPicture is read, and the other argument is ignored. Beans
        // are appended to imgFileList, which getImgFileList clears only once, so in all-devices
        // mode the list builds up across calls.
        if (isPicture) {
            File directory = new File(downLoadImgPath);
            if (directory.exists() && directory.isDirectory()) {
                for (File file : Arrays.asList(directory.listFiles())) {
                    ImgDownLoadFileBean downLoadFileBean = new ImgDownLoadFileBean();
                    downLoadFileBean.setImgFile(file);
                    downLoadFileBean.setSelect(false);
                    imgFileList.add(downLoadFileBean);//将file文件封装到实体中，方便点击时获取文件名称
                }
            }
        } else {
            File videodirectory = new File(downLoadVdPath);
            if (videodirectory.exists() && videodirectory.isDirectory()) {
                for (File file : Arrays.asList(videodirectory.listFiles())) {
                    ImgDownLoadFileBean downLoadFileBean = new ImgDownLoadFileBean();
                    downLoadFileBean.setImgFile(file);
                    downLoadFileBean.setSelect(false);
                    imgFileList.add(downLoadFileBean);//将file文件封装到实体中，方便点击时获取文件名称
                }
            }
        }


        //照片排序
        if (imgFileList != null && imgFileList.size() > 0) {
            // Uses ImgDownLoadFileBean's own ordering, and reruns over the whole accumulated list
            // on each call.
            Collections.sort(imgFileList);
            for (ImgDownLoadFileBean imgFile : imgFileList) {
                File file = imgFile.getImgFile();
                // File names are expected to be a number plus an extension: "12345.jpg" gives an
                // image time of 12345. A name that is not numeric once the extension is removed
                // makes Long.parseLong throw NumberFormatException.
                if (file.getName().endsWith("jpg")) {
                    long imageTime = Long.parseLong(file.getName().replace(".jpg", ""));
                    Image i = new Image(file.getAbsolutePath(), imageTime, file.getName(), ".jpg", Uri.fromFile(file));
                    imgPreviewList.add(i);
                } else {
                    long imageTime = Long.parseLong(file.getName().replace(".mp4", ""));
                    Image i = new Image(file.getAbsolutePath(), imageTime, file.getName(), ".mp4", Uri.fromFile(file));
                    imgPreviewList.add(i);
                }
            }
        }
        // A new adapter is built on every call, so in all-devices mode each device replaces the
        // one before. The last adapter shows the full list because every call passes the same
        // imgFileList.
        imgListAdapter = new DownLoadImgListAdapter(context, imgFileList, downLoadPath);
        imgListAdapter.setHasStableIds(true);
        recyclerView.setAdapter(imgListAdapter);
        //点击事件
        imgListAdapter.setVideoSelectListener(new DownLoadImgListAdapter.ImgSelectListener() {
            @Override
            public void onImgClick(int position) {
                if (uiFlag == 0) {//编辑模式不可点击
                    if (imgFileList.size() > 0) {
                        // position indexes imgFileList directly, which is the same list object the
                        // adapter was given.
                        File file = imgFileList.get(position).getImgFile();
                        if (file.getName().endsWith(".jpg")) {
                            // This local list hides the field and contains only the tapped photo.
                            ArrayList<Image> imgPreviewList = new ArrayList<>();
                            long imageTime = Long.parseLong(file.getName().replace(".jpg", ""));
                            Image image = new Image(file.getAbsolutePath(), imageTime, file.getName(), ".jpg", Uri.fromFile(file));
                            imgPreviewList.add(image);
                            PreviewActivity.openActivity(activity, imgPreviewList, new ArrayList<Image>(), true, position);
                        } else {
                            //调用系统播放播放器，播放视频
                            Uri uri;
                            if (Build.VERSION.SDK_INT >= 24) {
                                uri = FileProvider.getUriForFile(AllIPCameraAlbumActivity.this, AllIPCameraAlbumActivity.this.getPackageName() + ".fileprovider", file);
                            } else {
                                uri = Uri.fromFile(file);
                            }
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            if (Build.VERSION.SDK_INT >= 24) {
                                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            }
                            intent.setDataAndType(uri, "video/*");
                            startActivity(intent);
                        }
                    }

                }
            }

            @Override
            public void selectVideoList(List<ImgDownLoadFileBean> videoFileBeanList, List<String> uriList) {
                // The adapter reports the whole current selection each time, so the list is
                // replaced rather than appended to.
                imgSelectList.clear();
                imgSelectList.addAll(videoFileBeanList);
                LogUtil.e("VideoListAdapter2 " + videoFileBeanList.size());
            }
        });
        // false shows the items in browse style, the same value uiChangeTo(0) passes.
        imgListAdapter.setList(imgFileList, false);
        imgListAdapter.notifyDataSetChanged();
    }

    //    获取文件
    private void getImgFileList() {
        // Both lists are emptied first because addFile only appends.
        imgFileList.clear();
        imgPreviewList.clear();
        // When this loop ends, downLoadPath points at the last device's folder.
        if (isAll) {
            for (int i = 0; i < deviceList.size(); i++) {
                downLoadPath = UserManager.SDK_FILE_PATH + deviceList.get(i).getIotId() + "/";
                if (isPicture) {
                    downLoadImgPath = downLoadPath + "IMG";//存在本地的全部图片文件夹
                } else {
                    downLoadVdPath = downLoadPath + "VIDEO";//存在本地的全部视频文件夹
                }
                // Only the path for the current type is refreshed; the other keeps its earlier
                // value, and addFile ignores it.
                addFile(downLoadImgPath, downLoadVdPath);
            }
        } else {
            // Depends on downLoadPath having been set by a row tap in the picker dialog.
            if (isPicture) {
                downLoadImgPath = downLoadPath + "IMG";//存在本地的全部图片文件夹
            } else {
                downLoadVdPath = downLoadPath + "VIDEO";//存在本地的全部视频文件夹
            }
            addFile(downLoadImgPath, downLoadVdPath);
        }

    }


    private void initView() {
        titleTextView = (TextView) findViewById(R.id.titleText);
        leftImgView = (ImageView) findViewById(R.id.leftImgview);
        rightImgView = (ImageView) findViewById(R.id.rightImgview);
        rightImgView.setVisibility(View.VISIBLE);
        rightImgView.setImageResource(R.mipmap.del1);
        rightImgView.setOnClickListener(this);
        leftImgView.setOnClickListener(this);
        photoTv = (TextView) findViewById(R.id.photoTv);
        photoTv.setOnClickListener(this);
        videoTv = (TextView) findViewById(R.id.videoTv);
        videoTv.setOnClickListener(this);
        sele_layout = (LinearLayout) findViewById(R.id.sele_layout);
        AllTv = (TextView) findViewById(R.id.AllTv);
        AllTv.setOnClickListener(this);
        titleTextView.setText(R.string.album);
        recyclerView = (RecyclerView) findViewById(R.id.gridView);
        // Three columns per row in the file grid.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 3);
        recyclerView.setLayoutManager(gridLayoutManager);
        deleteText = (TextView) findViewById(R.id.deleteText);
        deleteText.setOnClickListener(this);
        bottomLayout = (LinearLayout) findViewById(R.id.bottomLayout);
        getDevList();
    }

    //    获取设备
    private void getDevList() {
        // The callback posts its UI work through mHandler. mHandler was created with the activity
        // on the main thread, so toasts and the dialog run on the UI thread.
        LinkVisualAPI.getInstance().listBindingByAccount(1, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest ioTRequest, Exception e) {
                ALog.d("BaseActivity", "onFailure");
                // Only this exact message is toasted; every other failure is only logged.
                if ("request auth error.".equals(e.getMessage())) {
                    mHandler.post(() -> {
                        LinkToast.makeText(context, e.getMessage()).show();
                    });
                }
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                int state = ioTResponse.getCode();
                String localizedError = ioTResponse.getLocalizedMsg();
                // 请求失败且该提示尚未显示过时才弹出提示
                if (state != 200 && !Objects.equals(displayingMessage, localizedError)) {
                    displayingMessage = localizedError;
                    mHandler.post(() -> {
                        LinkToast.makeText(context, localizedError).show();
                    });
                } else if (state == 200) {
                    displayingMessage = null;
                }
                Object data = ioTResponse.getData();
                Log.e("BaseActivity", "data=   " + data);
                if (data == null) {
                    return;
                }
                // The payload must be an org.json JSONObject that holds a "data" array; any other
                // shape ends the handling with no message.
                if (!(data instanceof JSONObject)) {
                    return;
                }
                try {
                    JSONObject dataJson = (JSONObject) data;
                    Log.e("BaseActivity", "jsonObject=" + dataJson);
                    final JSONArray array = dataJson.getJSONArray("data");
                    deviceList.clear();
                    // fastjson's parseArray replaces deviceList with a new list; the clear before
                    // it only empties the old list object.
                    deviceList = JSON.parseArray(array.toString(), DeviceInfoBean.class);
                    // With no bound devices, no files load and no dialog appears.
                    if (deviceList.size() > 0) {
                        mHandler.post(() -> initShareDialog(deviceList));
                    } else {
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void initShareDialog(final List<DeviceInfoBean> list) {
        //不是全部时弹出设备选择框，否则直接加载全部文件
        if (!isAll) {
            Log.e("BaseActivity", "到dialog");
            // A new dialog is built on each call. Its window is pinned to the bottom at full width
            // with wrapped height.
            mShareDialog = new Dialog(this, R.style.dialog_bottom_full);
            mShareDialog.setCanceledOnTouchOutside(true);
            mShareDialog.setCancelable(true);
            Window window = mShareDialog.getWindow();
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.share_animation);
            View root = View.inflate(this, R.layout.dialog_video_eqid, null);

            RecyclerView recyclerView = root.findViewById(R.id.recyclerView1);
            recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            Adapter adapter = new Adapter(list);
            recyclerView.setAdapter(adapter);
            window.setContentView(root);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mShareDialog.show(); // 调用弹出框
        } else {
            // This branch ignores the list argument; getImgFileList reads the deviceList field
            // instead.
            getImgFileList();
        }

    }

    /**
     * Returns early while no adapter exists, that is before any file load. Flag 1 enters edit mode
     * (close icon, selectable items, delete bar visible), and any other value returns to browse
     * mode.
     */
    private void uiChangeTo(int flag) {//ui的变化，flag值：0or1
        if (imgListAdapter == null) {
            return;
        }
        if (flag == 1) {//进入编辑模式
            uiFlag = 1;
            rightImgView.setImageResource(R.mipmap.cha2);
            imgListAdapter.setList(imgFileList, true);
            bottomLayout.setVisibility(View.VISIBLE);
        } else {
            uiFlag = 0;
            rightImgView.setImageResource(R.mipmap.del1);
            imgListAdapter.setList(imgFileList, false);
            bottomLayout.setVisibility(View.GONE);
        }
        updateListView();//更新list视图
    }

    public Handler handler = new Handler();

    /**
     * The refresh runs 500 ms later through handler, on whichever adapter recyclerView holds at
     * that moment.
     */
    private void updateListView() {
        // 新建一个Runnable对象
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // 调用Adapter中的notifyDataSetChanged()
                recyclerView.getAdapter().notifyDataSetChanged();
            }
        };
        // 让runnable在500毫秒后被放入UI线程中运行
        handler.postDelayed(runnable, 500);
    }

    // 使用内部类
    public void DialogsTS() {
        // Asks for confirmation before deleting the files in imgSelectList.
        final CustomDialogTS normalTipDialogs = new CustomDialogTS(context);
        normalTipDialogs.setTitle(getString(R.string.album_del));
        normalTipDialogs.setYesOnclickListener(getString(R.string.ipc_confirm), new CustomDialogTS.onYesOnclickListener() {
            @Override
            public void onYesClick() {
                if (imgSelectList.size() > 0) {
                    for (ImgDownLoadFileBean videoFileBean : imgSelectList) {
                        final File filesTest1 = videoFileBean.getImgFile();
                        // Each successful delete returns to browse mode and reloads everything, so
                        // three deleted files mean three reloads. A file whose delete returns
                        // false is passed over without a message.
                        if (filesTest1.delete()) {
                            uiChangeTo(0);
                            getImgFileList();
                        }
                    }
                } else {
                    // Nothing is selected, so the user is only prompted and the dialog closes.
                    ToastUtils.showToast(context, getString(R.string.pleaseSelect));
                }
                normalTipDialogs.dismiss();
            }
        });
        normalTipDialogs.setNoOnclickListener(getString(R.string.ipc_cancle), new CustomDialogTS.onNoOnclickListener() {
            @Override
            public void onNoClick() {
                normalTipDialogs.dismiss();
            }
        });
        normalTipDialogs.show();
    }

    /**
     * Time of the last AllTv tap that was accepted, used for a 2000 ms guard against repeat taps.
     */
    public long lastClickTime = 0;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.AllTv:
                // Example: a second tap 1500 ms after an accepted one is ignored, and one 2500 ms
                // after is accepted.
                if (System.currentTimeMillis() - lastClickTime > 2000) {
                    // isAll is cleared before the refetch so that the response opens the picker
                    // instead of loading all devices.
                    isAll = false;
                    getDevList();
                    lastClickTime = System.currentTimeMillis();
                }
                break;
            case R.id.deleteText:
                DialogsTS();

                break;
            case R.id.leftImgview:
                finish();
                // Passing 0 for both animations removes the exit transition.
                AllIPCameraAlbumActivity.this.overridePendingTransition(0, 0);

                break;
            case R.id.rightImgview:
                if (uiFlag == 0) {//进入编辑模式
                    uiChangeTo(1);
                } else {//进入浏览模式
                    uiChangeTo(0);
                }
                // Clearing on every toggle means the delete button sees no selection until the
                // adapter reports a new one.
                imgSelectList.clear();
                break;
            case R.id.photoTv:
                // Switches to photos, moves the tab highlight and reloads with the current isAll
                // and downLoadPath.
                isPicture = true;
                sele_layout.setBackgroundResource(R.mipmap.left_sel_icon);
                photoTv.setTextColor(getResources().getColor(R.color.textMain));
                videoTv.setTextColor(getResources().getColor(R.color.white));
                getImgFileList();
                break;
            case R.id.videoTv:
                // Same as the photo tab, but for the video folders.
                isPicture = false;
                sele_layout.setBackgroundResource(R.mipmap.right_sel_icon);
                videoTv.setTextColor(getResources().getColor(R.color.textMain));
                photoTv.setTextColor(getResources().getColor(R.color.white));
                getImgFileList();
                break;
        }
    }


}
