/*
 * Collects a problem report (a bound device, a problem category, free text, a contact email and up
 * to three images) and posts it as JSON to the feedback endpoint. Tapping the grid's empty slot
 * runs a permission check, which either opens the picture selector or first shows an explanation
 * dialog. The picker's result rebuilds imagePaths and starts one upload per image right away, and
 * the returned server URLs are collected in uploadedUrls. Tapping the device row fetches the
 * account's bound devices into a bottom dialog, and the category row shows a fixed list of five
 * types. The send button checks that a device, text, type and email are present, then toFeedBack
 * sends the report with whatever URLs have arrived by then.
 */
package com.aliyun.iot.ilop.eyrizon.page.help;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.sdk.android.tbrest.utils.LogUtil;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.log.ALog;
import com.aliyun.iot.ilop.R;
import com.aliyun.iot.ilop.eyrizon.BaseActivity;
import com.aliyun.iot.ilop.eyrizon.page.adapter.GridImageAdapter;
import com.aliyun.iot.ilop.eyrizon.page.bean.DeviceInfoBean;
import com.aliyun.iot.ilop.eyrizon.utils.SharedDataUtil;
import com.aliyun.iot.ilop.eyrizon.utils.ToastUtils;
import com.aliyun.iot.ilop.eyrizon.utils.Utils;
import com.aliyun.iot.ilop.eyrizon.utils.dialog.CustomDialogTS;
import com.aliyun.iot.ilop.eyrizon.utils.dialog.LoadingDialog;
import com.aliyun.iot.ilop.eyrizon.utils.http.BaseNewBean;
import com.aliyun.iot.ilop.eyrizon.utils.http.LoadCallBack;
import com.aliyun.iot.ilop.eyrizon.utils.http.OkHttpManager;
import com.aliyun.iot.link.ui.component.LinkToast;
import com.aliyun.iotx.linkvisual.linkvisualapi.LinkVisualAPI;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.jaeger.library.StatusBarUtil;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;

/**
 * One onClick handles every click and dispatches by view id: back, device row, category row and
 * send. The grid and the dialogs use their own listeners.
 */
public class FeedBackActivity extends BaseActivity implements OnClickListener {
    private TextView titleTextView;
    private ImageView leftImgView;
    private ImageView rightImgView;
    public TextView eqTextView;
    private LinearLayout eq_layout;
    private LinearLayout problem_layout;
    private LinearLayout sendBtn;
    private EditText contentEditText;
    private EditText emailEditText;
    private Context context;
    public GridImageAdapter imageAdapter;
    private TextView ImgeTextView;
    private TextView contentLTextView;
    /**
     * Localized text of the category picked in the type dialog. It stays null until a pick, and an
     * empty value blocks sending.
     */
    private String type;
    /**
     * Paths shown in the image grid. The last entry is an empty string that acts as the add slot,
     * so the real image count is size minus one.
     */
    public List<String> imagePaths;
    /**
     * Server URLs returned by finished uploads, in the order they came back. This list is sent as
     * urlList.
     */
    public List<String> uploadedUrls;
    /**
     * Maps each uploaded local path to the URL the server returned for it, so deleting a grid item
     * can drop the matching URL from uploadedUrls.
     */
    private Map<String, String> uploadedUrlByPath = new HashMap<>();
    /**
     * The picker's current selection, kept at the same index as the real images in imagePaths. It
     * is handed back to the picker as the preselected set.
     */
    public List<LocalMedia> selectedMedia = new ArrayList<>();
    private TextView problem_tv;
    /**
     * One request code serves both permission sets, and onRequestPermissionsResult matches on it.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    /**
     * True while a device-list fetch is running. The fetch callbacks clear it, and so does picking
     * a device.
     */
    private boolean sele = false;
    /**
     * iotId of the chosen device. It stays null until a device is picked, and while it is null the
     * send button only shows a prompt.
     */
    private String eqId;
    private LoadingDialog loadingDialog;
    private Dialog mShareDialog;
    private Dialog mTypeDialog;
    /**
     * Created while the activity is being built, so runnables posted from network callbacks run on
     * the activity's thread, where views and dialogs may be touched.
     */
    private Handler mHandler = new Handler();
    private List<DeviceInfoBean> deviceList = new ArrayList<>();
    /**
     * Runtime permissions requested at SDK 32 and below. The newer set is PERMISSIONS_STORAGE.
     */
    public String[] storagePermissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,};
    private boolean havePermission = false;
    /**
     * Last non-200 message already toasted by the device fetch. It is used to show the same error
     * only once in a row and is reset on a 200 response.
     */
    private String displayingMessage = null;
    /**
     * Requested above SDK 32. The result handler only looks at the READ_MEDIA_IMAGES grant.
     */
    private static String[] PERMISSIONS_STORAGE = {
            "android.permission.CAMERA",
            "android.permission.READ_MEDIA_VIDEO",
            "android.permission.READ_MEDIA_IMAGES",
            "android.permission.READ_MEDIA_AUDIO"};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Alpha 0 and no view to offset, so the layout draws under a fully transparent status bar.
        StatusBarUtil.setTranslucentForImageView(this, 0, null);
        setContentView(R.layout.activity_feedback);
        // Kept for toasts, shared-preference reads and the HTTP callbacks that outlive the current
        // call.
        context = FeedBackActivity.this;

        initView();

    }

    private void initView() {
        titleTextView = findViewById(R.id.titleText);
        leftImgView = findViewById(R.id.leftImgview);//返回
        rightImgView = findViewById(R.id.rightImgview);
        leftImgView.setOnClickListener(this);
        titleTextView.setText(R.string.problemFeedback);
        eqTextView = findViewById(R.id.eq_tv);
        ImgeTextView = findViewById(R.id.ImgeTextView);
        problem_tv = findViewById(R.id.problem_tv);
        eq_layout = findViewById(R.id.eq_layout);
        eq_layout.setOnClickListener(this);
        problem_layout = findViewById(R.id.problem_layout);
        problem_layout.setOnClickListener(this);
        sendBtn = findViewById(R.id.sendBtn);
        sendBtn.setOnClickListener(this);
        contentEditText = findViewById(R.id.contentEditText);
        contentLTextView = findViewById(R.id.contentLTextView);
        emailEditText = findViewById(R.id.emailEditText);
        // Keeps the character counter in step with the feedback text.
        contentEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty box shows "0/2000". Typing "hello" gives "5/2000". The counter is only
                // a display here, and any length limit would have to come from the layout.
                if (TextUtils.isEmpty(s.toString())) {
                    contentLTextView.setText("0/2000");
                } else {
                    contentLTextView.setText(s.toString().length() + "/2000");
                }
            }
        });

        // Three columns, so three images plus the add slot wrap onto a second row.
        RecyclerView recyclerViewpicture = findViewById(R.id.recyclerViewpicture);
        recyclerViewpicture.setLayoutManager(new GridLayoutManager(this, 3));
        imagePaths = new ArrayList<>();
        uploadedUrls = new ArrayList<>();
        // The grid starts with only the empty add slot, which gives a count of 0.
        imagePaths.add("");
        imageAdapter = new GridImageAdapter(this, imagePaths);
        imageAdapter.setOnItemClickListener(new GridImageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Only the empty slot opens the permission check and picker. Tapping a real image
                // does nothing here.
                if (TextUtils.isEmpty(imagePaths.get(position))) {
                    requestPermission();
                }

            }

            @Override
            public void onItemDeleteClick(int position) {
                // The adapter has already removed the path from imagePaths. selectedMedia is removed
                // at the same index, so both lists must stay in the same order.
                if (position < selectedMedia.size()) {
                    LocalMedia media = selectedMedia.remove(position);
                    String path = TextUtils.isEmpty(media.getCompressPath()) ? media.getAndroidQToPath() : media.getCompressPath();
                    uploadedUrls.remove(uploadedUrlByPath.remove(path));
                }
                // imagePaths has already shrunk, so this recounts without the placeholder. For
                // example, [a, b, ""] after deleting a becomes [b, ""] and shows "1/3".
                ImgeTextView.setText((imagePaths.size() - 1) + "/3");
            }
        });
        recyclerViewpicture.setAdapter(imageAdapter);

    }

    /**
     * Both branches open this app's details page.
     */
    private void openAppDetails(String tips) {
        //跳到APP详情页
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The caller's tip and the please_grant string are joined with a full-width comma into one
        // message.
        builder.setMessage(tips + "，" + getString(R.string.please_grant));
        builder.setPositiveButton(getString(R.string.manual_authorization), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();
                //跳转
                if (Utils.isHarmonyOS()) {
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.setData(Uri.parse("package:" + getPackageName()));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    startActivity(intent);
                } else {
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.parse("package:" + getPackageName());
                    intent.setData(uri);
                    startActivity(intent);
                }
            }
        });
        // Cancel only closes the alert. The permission stays missing and the next tap on the add
        // slot asks again.
        builder.setNegativeButton(getString(R.string.cancel), null);
        builder.show();
    }

    /**
     * Above SDK 32, gallery access is gated by READ_MEDIA_IMAGES. Below that, it is gated by
     * WRITE_EXTERNAL_STORAGE. If the permission is missing, the explanation dialog is shown before
     * any system prompt.
     */
    private void requestPermission() {
        // "> 32" means API 33 and above, where per-media read permissions replace broad storage
        // access.
        if (Build.VERSION.SDK_INT > 32) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED) {
                DialogsTS();
            } else {
                choicePhotoWrapper();
            }
        } else {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                DialogsTS();
            } else {
                choicePhotoWrapper();
            }

        }
    }

    private void choicePhotoWrapper() {
        // Opens a multi-select image gallery capped at three picks, with compression on, so
        // results usually carry a compress path. The current selection is passed back in, so
        // reopening keeps earlier picks checked. Request code 188 must match the check in
        // onActivityResult.
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .maxSelectNum(3)
                .minSelectNum(1)
                .imageSpanCount(4)
                .selectionMode(PictureConfig.MULTIPLE)
                .previewImage(true)
                .previewVideo(true)
                .enablePreviewAudio(true)
                .isCamera(true)
                .isZoomAnim(true)
                .sizeMultiplier(0.5f)
                .setOutputCameraPath("/CustomPath")
                .enableCrop(false)
                .compress(true)
                .isGif(false)
                .freeStyleCropEnabled(true)
                .circleDimmedLayer(false)
                .showCropFrame(true)
                .showCropGrid(true)
                .openClickSound(true)
                .previewEggs(true)
                .videoQuality(60)
                .selectionMedia(selectedMedia)
                .forResult(188);
    }

    /**
     * 获取硬件设备
     */
    private void initShareDialog(List<DeviceInfoBean> eqid) {

        Log.e("BaseActivity", "到dialog");
        // A new bottom dialog is built on every fetch, and mShareDialog points at the newest one
        // so the row click can dismiss it.
        mShareDialog = new Dialog(this, R.style.dialog_bottom_full);
        // Outside taps are ignored, but back still closes the dialog because it stays cancelable.
        mShareDialog.setCanceledOnTouchOutside(false);
        mShareDialog.setCancelable(true);
        Window window = mShareDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.share_animation);
        View dialog = View.inflate(this, R.layout.dialog_video_eqid, null);
        RecyclerView date_recylcerView = dialog.findViewById(R.id.recyclerView1);
        date_recylcerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // The rows come straight from the fetched device list. Each row's click writes the choice
        // back into this activity.
        Adapter typeDateAdapter = new Adapter(eqid);
        date_recylcerView.setAdapter(typeDateAdapter);
        window.setContentView(dialog);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        mShareDialog.show();
    }

    private void initTypeDialog() {
        // Five fixed categories. The chosen row's localized text itself becomes type, so the
        // request carries display text, not a code.
        List<String> typeList = new ArrayList<>();
        typeList.add(getResources().getString(R.string.DeviceQuest));
        typeList.add(getResources().getString(R.string.AppQuest));
        typeList.add(getResources().getString(R.string.Suggestions));
        typeList.add(getResources().getString(R.string.NetworkQuest));
        typeList.add(getResources().getString(R.string.OtherQuest));


        // Same full-width bottom sheet setup as the device dialog, plus a cancel button. A fresh
        // dialog replaces mTypeDialog on every tap of the category row.
        mTypeDialog = new Dialog(this, R.style.dialog_bottom_full);
        mTypeDialog.setCanceledOnTouchOutside(false);
        mTypeDialog.setCancelable(true);
        Window window = mTypeDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.share_animation);
        View dialog = View.inflate(this, R.layout.dialog_video_type, null);
        RecyclerView date_recylcerView = dialog.findViewById(R.id.recyclerView1);
        date_recylcerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        typeAdapter typeDateAdapter = new typeAdapter(typeList);
        date_recylcerView.setAdapter(typeDateAdapter);
        Button cancelBtn = dialog.findViewById(R.id.cancelBtn);
        cancelBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mTypeDialog.dismiss();
            }
        });
        window.setContentView(dialog);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        mTypeDialog.show();
    }

    /**
     * Rows of the device dialog. Picking a row sets eqId, which the send button needs.
     */
    public class Adapter extends BaseQuickAdapter<DeviceInfoBean, BaseViewHolder> {
        public Adapter(@Nullable List<DeviceInfoBean> data) {
            super(R.layout.device_eqid, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, DeviceInfoBean item) {
            // A device shows its nickname when it has a non-empty one and its device name
            // otherwise. The click handler below uses the same rule for the label.
            if (item.getNickName() != null && !item.getNickName().equals("")) {
                helper.setText(R.id.eqid_tv, "" + item.getNickName());

            } else {
                helper.setText(R.id.eqid_tv, "" + item.getDeviceName());
            }
            LinearLayout item_device_layout_home = helper.getView(R.id.eqlayout);
            item_device_layout_home.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item.getNickName() != null && !item.getNickName().equals("")) {
                        eqTextView.setText(item.getNickName());

                    } else {
                        eqTextView.setText(item.getDeviceName());

                    }
                    // The iotId, not the shown name, is what goes into eqCode. Clearing sele lets
                    // the device row fetch again.
                    eqId = item.getIotId();
                    sele = false;
                    mShareDialog.dismiss();

                }
            });
        }
    }

    /**
     * Rows of the category dialog. Picking a row sets type, which the send button needs.
     */
    public class typeAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
        public typeAdapter(@Nullable List<String> data) {
            super(R.layout.device_type, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, String item) {
            helper.setText(R.id.eqid_tv, "" + item);
            LinearLayout item_device_layout_home = helper.getView(R.id.eqlayout);
            item_device_layout_home.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    problem_tv.setText(item);
                    // Stored text is sent as feedbackTitle.
                    type = item;
                    mTypeDialog.dismiss();
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picker result is only handled while the activity still has an intent.
        if (this.getIntent() != null) {
            // 188 is the request code given to the picture selector in choicePhotoWrapper.
            if (requestCode == 188) {
                // The picker returns the whole selection, so it replaces selectedMedia instead of
                // adding to it.
                selectedMedia = PictureSelector.obtainMultipleResult(data);
                imagePaths.clear();
                // Earlier URLs are thrown away because every picked image is uploaded again below.
                uploadedUrls.clear();
                for (int i = 0; i < selectedMedia.size(); i++) {
                    // The compressed file is preferred. Otherwise the copied path is used, and a
                    // pick with neither path is left out of the grid.
                    if (!TextUtils.isEmpty(selectedMedia.get(i).getCompressPath())) {
                        imagePaths.add(selectedMedia.get(i).getCompressPath());
                    } else {
                        if (!TextUtils.isEmpty(selectedMedia.get(i).getAndroidQToPath())) {
                            imagePaths.add(selectedMedia.get(i).getAndroidQToPath());
                        }
                    }

                }
                // Puts back the add slot. With at most three picks, the list is at most three long
                // here.
                if (imagePaths.size() < 6) {
                    imagePaths.add("");
                }
                // The count excludes the placeholder. Two picks give [a, b, ""] and "2/3".
                ImgeTextView.setText((imagePaths.size() - 1) + "/3");
                imageAdapter.setData(imagePaths);

                // Each real path starts its own upload right away. These run at the same time, so
                // URLs may arrive in any order.
                for (int i = 0; i < imagePaths.size(); i++) {
                    if (!TextUtils.isEmpty(imagePaths.get(i))) {
                        File file = new File(imagePaths.get(i));
                        updateImg(file);
                    }

                }
            }
        }
    }

    private void toFeedBack() {
        // The user id comes from shared preferences, and the images are sent as URLs already
        // uploaded, not as files.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("muserId", SharedDataUtil.getSharedStringData(context, "userId"));
        jsonObject.put("eqCode", eqId);
        jsonObject.put("feedbackTitle", type);//反馈标题
        jsonObject.put("feedbackEmail", emailEditText.getText().toString());
        jsonObject.put("feedbackContent", contentEditText.getText().toString());//反馈内容
        // Only uploads that have finished by the time of sending appear here.
        jsonObject.put("urlList", uploadedUrls);//反馈图片链接
        jsonObject.put("handleStatus", "0");

        // On success the callback checks the body's code, and on failure it tries to read the
        // server message from the error body.
        OkHttpManager.getInstance().postRequest("https://iot.example/provider/email/feedback/inner/add", new LoadCallBack<BaseNewBean<Object>>(context) {

            @Override
            public void onError(okhttp3.Call call, int code, Exception e, String data) {
                LogUtil.e("dev" + " Exception = " + e.toString());
                try {
                    Gson gson = new Gson();
                    // The error body is parsed only to show its message. If parsing throws, a
                    // generic post-failed toast is shown instead.
                    BaseNewBean<Object> baseNewBean = gson.fromJson(data, BaseNewBean.class);
                    if (baseNewBean != null) {
                        ToastUtils.showToast(context, baseNewBean.getMessage());
                    }
                } catch (Exception e1) {
                    ToastUtils.showToast(context, getString(R.string.http_post_failed));
                }
            }

            @Override
            public void onSuccess(Call call, Response response, BaseNewBean<Object> baseNewBean) {
                if (baseNewBean != null) {
                    String message = baseNewBean.getMessage();
                    // The body's code is compared as the string "200", separately from the HTTP
                    // status.
                    if ("200".equals(baseNewBean.getCode())) {
                        // On acceptance the server's data is toasted as text and the screen
                        // closes. Any other code leaves the form open with the server message.
                        ToastUtils.showToast(context, "" + baseNewBean.getData());
                        FeedBackActivity.this.finish();
                    } else {
                        ToastUtils.showToast(context, message);
                    }
                }
            }
        }, jsonObject, context);
    }

    /**
     * Last URL returned by an upload, overwritten by each success.
     */
    private String imgUrlHttp = "";

    private void updateImg(File file) {
        // Each upload carries the stored user id as a form parameter next to the file.
        Map<String, String> params = new Hashtable<>();
        params.put("userId", SharedDataUtil.getSharedStringData(context, "userId"));
        OkHttpManager.getInstance().postUploadSingleImage("https://iot.example/provider/email/feedback/inner/upload", new LoadCallBack<BaseNewBean<String>>(context) {
            @Override
            public void onError(Call call, int code, Exception e, String data) {
                LogUtil.e("dev" + " Exception = " + e.toString());
                try {
                    Gson gson = new Gson();
                    BaseNewBean<String> baseNewBean = gson.fromJson(data, BaseNewBean.class);
                    if (baseNewBean != null) {
                        ToastUtils.showToast(context, baseNewBean.getMessage());
                    }
                } catch (Exception e1) {
                    ToastUtils.showToast(context, getString(R.string.http_post_failed));
                }
            }

            @Override
            public void onSuccess(Call call, Response response, BaseNewBean<String> baseNewBean) {
                if (baseNewBean != null) {
                    String message = baseNewBean.getMessage();
                    if ("200".equals(baseNewBean.getCode())) {
                        // A returned URL is recorded in two places: the list that is sent and the
                        // path map that deletes rely on.
                        imgUrlHttp = baseNewBean.getData();
                        uploadedUrls.add(imgUrlHttp);
                        uploadedUrlByPath.put(file.getPath(), imgUrlHttp);
                        // When the number of URLs equals the size of imagePaths, the list is
                        // reversed in place. This changes only the order of the URLs, not which
                        // ones are sent.
                        if (uploadedUrls.size() == imagePaths.size()) {
                            Collections.reverse(uploadedUrls);
                        }
                    } else {
                        // A rejected upload records nothing, so that image has no URL in the
                        // report.
                        ToastUtils.showToast(context, message);
                    }
                }
            }

        }, file, "file", params);
    }

    /**
     * Explains why access is needed before any system prompt. Its allow button is the only path
     * here to the runtime permission request.
     */
    public void DialogsTS() {
        final CustomDialogTS dialog = new CustomDialogTS(this);
        dialog.setTitle(getString(R.string.qxsm1));
        dialog.setYesOnclickListener(getString(R.string.ipc_allow), new CustomDialogTS.onYesOnclickListener() {
            @Override
            public void onYesClick() {
                // On HarmonyOS the user is sent to the app's settings page instead of getting a
                // runtime prompt.
                if (Utils.isHarmonyOS()) {
                    openAppDetails(getString(R.string.hmqxsm1));
                } else {
                    if (Build.VERSION.SDK_INT > 32) {
                        //SDK 32 以上的权限申请
                        ActivityCompat.requestPermissions(FeedBackActivity.this, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
                    } else {
                        ActivityCompat.requestPermissions(FeedBackActivity.this, storagePermissions, REQUEST_EXTERNAL_STORAGE);
                    }
                }

                // The explanation dialog closes whichever route was taken, and the outcome arrives
                // later in onRequestPermissionsResult or on return from settings.
                dialog.dismiss();
            }
        });
        dialog.setNoOnclickListener(getString(R.string.ipc_prohibit), new CustomDialogTS.onNoOnclickListener() {
            @Override
            public void onNoClick() {
                // Prohibit only closes the dialog without requesting anything.
                dialog.dismiss();

            }
        });
        dialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The gallery permission decides the outcome: READ_MEDIA_IMAGES for the newer set,
        // WRITE_EXTERNAL_STORAGE for the older one. On denial the user is pointed to the settings
        // screen.
        if (requestCode == REQUEST_EXTERNAL_STORAGE) {
            // 如果请求被取消，数组会为空
            if (grantResults.length > 0 && ContextCompat.checkSelfPermission(this, Build.VERSION.SDK_INT > 32 ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                // 权限被授予
                choicePhotoWrapper();
            } else {
                // 权限被拒绝
                ToastUtils.showToast(this, "权限被拒绝了");
                // Any denial, including a cancelled prompt with empty results, leads to the
                // settings dialog.
                openAppDetails(getString(R.string.hmqxsm1));
            }
        }
    }

    public void getDevListName() {
        // Fetches devices bound to the logged-in account. Both callbacks reach the UI only through
        // mHandler.
        LinkVisualAPI.getInstance().listBindingByAccount(1, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest request, Exception e) {//失败回调
                ALog.d("BaseActivity", "onFailure");
                // On failure sele is cleared so the device row can be tapped again. Only the auth
                // error message is shown to the user.
                mHandler.post(() -> sele = false);
                if ("request auth error.".equals(e.getMessage())) {
                    mHandler.post(() -> {
                        LinkToast.makeText(FeedBackActivity.this, e.getMessage()).show();
                    });
                    return;
                }
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {//成功回调
                mHandler.post(() -> sele = false);
                int code = ioTResponse.getCode();
                String localizedMsg = ioTResponse.getLocalizedMsg();
                // A failing code toasts its localized message only when it differs from the last
                // one shown. Two identical failures in a row show one toast, and a 200 response
                // resets this.
                if (code != 200 && !Objects.equals(displayingMessage, localizedMsg)) {
                    displayingMessage = localizedMsg;
                    mHandler.post(() -> {
                        LinkToast.makeText(FeedBackActivity.this, localizedMsg).show();
                    });
                } else if (code == 200) {
                    displayingMessage = null;
                }
                Object data = ioTResponse.getData();
                Log.e("BaseActivity", "data=   " + data);
                if (data == null) {
                    return;
                }
                // Only an org.json object is parsed. Any other payload type is logged and ignored.
                if (data instanceof org.json.JSONObject) {
                    try {
                        org.json.JSONObject jsonObject = (org.json.JSONObject) data;
                        Log.e("BaseActivity", "jsonObject=" + jsonObject);
                        // The device array sits under "data" inside the payload. fastjson then
                        // maps each element to DeviceInfoBean.
                        JSONArray itemListString = jsonObject.getJSONArray("data");
                        deviceList.clear();
                        deviceList = JSON.parseArray(itemListString.toString(), DeviceInfoBean.class);
                        // An empty list opens no dialog, so the tap shows nothing.
                        if (deviceList.size() > 0) {
                            mHandler.post(() -> {
                                initShareDialog(deviceList);
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Ids without a case are ignored.
        switch (v.getId()) {
            case R.id.leftImgview:
                finish();
                // Zero animations close the screen without a transition.
                overridePendingTransition(0, 0);
                break;
            case R.id.eq_layout:
                // Guards against repeated fetches while the device list is pending. The flag stays
                // set until the device list call returns.
                if (!sele) {
                    getDevListName();
                    sele = true;

                }
                break;
            case R.id.problem_layout:
                initTypeDialog();
                break;
            case R.id.sendBtn:
                // Checks run in a fixed order: device, text, category, email. Only the first
                // missing item is reported, and the email is checked only for being non-empty.
                if (eqId == null) {
                    ToastUtils.showToast(context, getString(R.string.select_device));
                } else {
                    if (TextUtils.isEmpty(contentEditText.getText().toString())) {
                        ToastUtils.showToast(context, getString(R.string.pleaseEnterTheContent));
                    } else if (TextUtils.isEmpty(type)) {
                        ToastUtils.showToast(context, getResources().getString(R.string.SelectQuestionType));

                    } else {
                        if (TextUtils.isEmpty(emailEditText.getText().toString())) {
                            ToastUtils.showToast(context, getString(R.string.pleaseEnterTheContactInformation));
                        } else {
                            toFeedBack();
                        }

                    }
                }
                break;
        }
    }
}
