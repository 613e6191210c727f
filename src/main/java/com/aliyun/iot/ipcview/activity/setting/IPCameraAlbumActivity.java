/*
 * Shows the pictures or videos saved for one device under the app's external Pictures directory in
 * a three-column grid, and lets the user open them or delete a selection. onCreate builds the
 * per-device base path from the iotId extra, and the flag extra picks the starting tab.
 * getImgFileList and addFile then rescan the IMG or VIDEO subfolder, rebuild imgFileList and
 * imgPreviewList, and install a fresh adapter. The top-right button toggles uiFlag between browse
 * and select mode, and the adapter reports checked items into imgSelectList. The delete dialog
 * removes those files and rescans, and isPicture is the switch every rescan reads.
 */
package com.aliyun.iot.ipcview.activity.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.iot.ilop.R;
import com.aliyun.iot.ilop.eyrizon.BaseActivity;
import com.aliyun.iot.ilop.eyrizon.utils.dialog.CustomDialogTS;
import com.aliyun.iot.ilop.eyrizon.utils.imageselector.PreviewActivity;
import com.aliyun.iot.ipcview.adapter.DownLoadImgListAdapter;
import com.aliyun.iot.ipcview.beans.ImgDownLoadFileBean;
import com.donkingliang.imageselector.entry.Image;
import com.jaeger.library.StatusBarUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class IPCameraAlbumActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "IPCameraAlbumActivity";
    private Context context;
    private Activity activity;
    private String iotId, eqId, eqName;
    private ImageView iconIv, leftImgView, rightImgView;
    private TextView titleTextView, AllTv, deleteText, videoTv, photoTv;

    private LinearLayout sele_layout, bottomLayout;
    /**
     * imgFileList backs the grid and is refilled from disk on every rescan. imgSelectList holds
     * the items the adapter last reported as checked, and is cleared whenever the top-right button
     * switches mode.
     */
    private List<ImgDownLoadFileBean> imgFileList = new ArrayList<>(), imgSelectList = new ArrayList<>();
    /**
     * Preview entries built in the same sorted order as imgFileList, cleared and refilled on each
     * rescan.
     */
    private ArrayList<Image> imgPreviewList = new ArrayList<>();
    private DownLoadImgListAdapter imgListAdapter;
    private RecyclerView recyclerView;
    /**
     * Ends with "/<iotId>/", so the subfolders scanned are "<base>/<iotId>/IMG" and
     * "<base>/<iotId>/VIDEO".
     */
    private String downLoadPath;
    private String downLoadImgPath, downLoadVdPath;
    private boolean isPicture = true; //true:表示显示图片，false:显示视频

    private int uiFlag = 0; //0:浏览模式, 1:选择删除模式
    private String flag = "1";  //1:图片, 2:视频



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setTranslucentForImageView(this, 0, null);
        setContentView(R.layout.activity_ipcamera_album);
        activity = IPCameraAlbumActivity.this;
        context = this;
        iotId = getIntent().getStringExtra("iotId");
        eqName = getIntent().getStringExtra("eqName");
        flag = getIntent().getStringExtra("flag");
        // When the iotId extra is absent, string concatenation puts the text "null" into the path,
        // so a folder named null is scanned.
        downLoadPath = getApplication().getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/" + iotId + "/";
        downLoadVdPath = downLoadPath + "VIDEO";
        initView();
    }

    private void initView() {
        titleTextView = findViewById(R.id.titleText);

        leftImgView = findViewById(R.id.leftImgview);
        rightImgView = findViewById(R.id.rightImgview);
        rightImgView.setVisibility(View.VISIBLE);
        rightImgView.setImageResource(R.drawable.del1);
        rightImgView.setOnClickListener(this);
        leftImgView.setOnClickListener(this);
        titleTextView.setText(R.string.album);

        AllTv = findViewById(R.id.AllTv);
        AllTv.setText(eqName);

        iconIv = findViewById(R.id.iconIv);
        iconIv.setVisibility(View.INVISIBLE);


        photoTv = findViewById(R.id.photoTv);
        photoTv.setOnClickListener(this);
        videoTv = findViewById(R.id.videoTv);
        videoTv.setOnClickListener(this);

        sele_layout = findViewById(R.id.sele_layout);

        recyclerView = findViewById(R.id.gridView);
        // 三列网格布局
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 3);
        recyclerView.setLayoutManager(gridLayoutManager);

        deleteText = findViewById(R.id.deleteText);
        deleteText.setOnClickListener(this);

        bottomLayout = findViewById(R.id.bottomLayout);

        // Any flag other than "1" or "2", including null, leaves isPicture at its default of true
        // but sets no tab background or colours.
        if ("1".equals(flag)) {
            isPicture = true;
            sele_layout.setBackgroundResource(R.drawable.left_sel_icon);
            photoTv.setTextColor(getResources().getColor(R.color.textMain));
            videoTv.setTextColor(getResources().getColor(R.color.white));
        } else if ("2".equals(flag)) {
            isPicture = false;
            sele_layout.setBackgroundResource(R.drawable.right_sel_icon);
            videoTv.setTextColor(getResources().getColor(R.color.textMain));
            photoTv.setTextColor(getResources().getColor(R.color.white));
        }

        getImgFileList();

    }

    /**
     * Empties both lists before the rescan so that entries from the other tab or from deleted
     * files do not remain.
     */
    private void getImgFileList() {
        imgFileList.clear();
        imgPreviewList.clear();
        // Only the path for the current tab is refreshed. addFile branches on isPicture too, so it
        // never reads the other path, even if that path is still null.
        if (isPicture) {
            downLoadImgPath = downLoadPath + "IMG";
        } else {
            downLoadVdPath = downLoadPath + "VIDEO";
        }
        addFile(downLoadImgPath, downLoadVdPath);
    }

    private void addFile(String downLoadImgPath, String downLoadVdPath) {
        if (isPicture) {
            File file = new File(downLoadImgPath);
            // A missing folder leaves imgFileList empty, and the grid is then shown with no items.
            if (file.exists() && file.isDirectory()) {
                File[] tempFiles = file.listFiles();
                //图片
                List<File> files = Arrays.asList(tempFiles);
                for (File f : files) {
                    ImgDownLoadFileBean vb = new ImgDownLoadFileBean();
                    vb.setImgFile(f);
                    vb.setSelect(false);
                    imgFileList.add(vb);
                }
            }
        } else {
            File file = new File(downLoadVdPath);
            if (file.exists() && file.isDirectory()) {
                File[] tempFiles = file.listFiles();
                //视频
                List<File> files = Arrays.asList(tempFiles);
                for (File f : files) {
                    ImgDownLoadFileBean vb = new ImgDownLoadFileBean();
                    vb.setImgFile(f);
                    vb.setSelect(false);
                    imgFileList.add(vb);
                }
            }
        }

        // Sorting uses the bean's own natural ordering. Each file name must be a number followed
        // by .jpg or .mp4, because the name minus its extension goes to Long.parseLong, which
        // throws on any other text. For example, "1700000000000.jpg" gives the time 1700000000000.
        if (imgFileList != null && imgFileList.size() > 0) {
            Collections.sort(imgFileList);
            for (ImgDownLoadFileBean file : imgFileList) {
                File imgFile = file.getImgFile();
                if (imgFile.getName().endsWith("jpg")) {
                    long time = Long.parseLong(imgFile.getName().replace(".jpg", ""));
                    Image image = new Image(imgFile.getAbsolutePath(), time, imgFile.getName(), ".jpg", Uri.fromFile(imgFile));
                    imgPreviewList.add(image);
                } else {
                    long time = Long.parseLong(imgFile.getName().replace(".mp4", ""));
                    Image image = new Image(imgFile.getAbsolutePath(), time, imgFile.getName(), ".mp4", Uri.fromFile(imgFile));
                    imgPreviewList.add(image);
                }
            }
        }

        // A new adapter is created on each rescan, so any check state held by the previous adapter
        // is dropped along with it.
        imgListAdapter = new DownLoadImgListAdapter(context, imgFileList, downLoadPath);
        imgListAdapter.setHasStableIds(true);
        recyclerView.setAdapter(imgListAdapter);

        imgListAdapter.setVideoSelectListener(new DownLoadImgListAdapter.ImgSelectListener() {
            @Override
            public void onImgClick(int index) {
                if (imgFileList.size() > 0) {
                    ImgDownLoadFileBean imgFileBean = imgFileList.get(index);
                    File imgFile = imgFileBean.getImgFile();
                    // Only the tapped file is put in the preview list. Other names fall to the
                    // video branch and are handed to an external player.
                    if (imgFile.getName().endsWith(".jpg")) {
                        ArrayList<Image> images = new ArrayList<>();
                        long time = Long.parseLong(imgFile.getName().replace(".jpg", ""));
                        Image image = new Image(imgFile.getAbsolutePath(), time, imgFile.getName(), ".jpg", Uri.fromFile(imgFile));
                        images.add(image);
                        PreviewActivity.openActivity(activity, images, new ArrayList<Image>(), true, index);

                    } else {
                        Intent intent;
                        if (Build.VERSION.SDK_INT >= 24) {
                            Uri uri = FileProvider.getUriForFile(IPCameraAlbumActivity.this, getPackageName() + ".fileprovider", imgFile);
                            intent = new Intent(Intent.ACTION_VIEW);
                            // Lets the receiving player read the content URI without holding
                            // storage permission itself.
                            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            intent.setDataAndType(uri, "video/*");
                        } else {
                            Uri data = Uri.fromFile(imgFile);
                            intent = new Intent(Intent.ACTION_VIEW);
                            intent.setDataAndType(data, "video/*");
                        }
                        startActivity(intent);
                    }
                    }
                }

            @Override
            public void selectVideoList(List<ImgDownLoadFileBean> vd, List<String> vdNames) {
                // Replaces, rather than appends to, the selection with the list the adapter passes
                // in, so imgSelectList mirrors the latest callback.
                imgSelectList.clear();
                imgSelectList.addAll(vd);

                Log.e(TAG, "VideoListAdapter2 " + vd.size());

            }
        });

        // Passing false matches browse mode, as uiChangeTo(0) does, so a rescan always starts
        // without checkboxes.
        imgListAdapter.setList(imgFileList, false);
        imgListAdapter.notifyDataSetChanged();
    }


    /**
     * Mode 1 shows the cancel icon, the checkbox list and the bottom delete bar. Any other value
     * restores browse mode. The adapter keeps the same imgFileList in both modes.
     */
    private  void uiChangeTo(int flag) {
        if (flag == 1) {
            uiFlag = 1;
            rightImgView.setImageResource(R.drawable.cha2);
            imgListAdapter.setList(imgFileList, true);
            bottomLayout.setVisibility(View.VISIBLE);
        } else {
            uiFlag = 0;
            rightImgView.setImageResource(R.drawable.del1);
            imgListAdapter.setList(imgFileList, false);
            bottomLayout.setVisibility(View.GONE);
        }
        updateListView();
    }

    //  延迟刷新整个列表
    private void updateListView(){
        // Runs on the main thread because handler is created with the activity. It redraws the
        // whole grid 500 ms after the mode change.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                recyclerView.getAdapter().notifyDataSetChanged();
            }
        }, 500);
    }

    //删除确认对话框
    public void DialogsTS() {
        CustomDialogTS dialog1 = new CustomDialogTS(context);
        dialog1.setTitle(getString(R.string.album_del));
        dialog1.setYesOnclickListener(getString(R.string.ipc_confirm), new CustomDialogTS.onYesOnclickListener() {
            @Override
            public void onYesClick() {
                // For each selected file, deletes it, returns to browse mode and reloads the list
                // from disk. The dialog closes in every case.
                if (imgSelectList.size() > 0) {
                    for (ImgDownLoadFileBean selectFile : imgSelectList) {
                        File imgFile = selectFile.getImgFile();
                        imgFile.delete();
                        uiChangeTo(0);
                        getImgFileList();
                    }
                } else {
                    // With nothing checked, only a toast is shown and no file is touched.
                    Toast.makeText(context, getString(R.string.pleaseSelect), Toast.LENGTH_LONG).show();
                }
                dialog1.dismiss();
            }
        });
        dialog1.setNoOnclickListener(getString(R.string.ipc_cancle), new CustomDialogTS.onNoOnclickListener() {
            @Override
            public void onNoClick() {
                dialog1.dismiss();
            }
        });
        dialog1.show();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.photoTv) {
            isPicture = true;
            sele_layout.setBackgroundResource(R.drawable.left_sel_icon);
            photoTv.setTextColor(getResources().getColor(R.color.textMain));
            videoTv.setTextColor(getResources().getColor(R.color.white));
            getImgFileList();

        } else if (id == R.id.videoTv) {
            isPicture = false;
            sele_layout.setBackgroundResource(R.drawable.right_sel_icon);
            videoTv.setTextColor(getResources().getColor(R.color.textMain));
            photoTv.setTextColor(getResources().getColor(R.color.white));
            getImgFileList();

        } else if (id == R.id.leftImgview) {
            finish();
            overridePendingTransition(0, 0);

        } else if (id == R.id.rightImgview) {
            // Toggles between browse and select mode. The selection is cleared in both directions,
            // so a fresh select mode starts empty.
            if (uiFlag == 0) {
                uiChangeTo(1);
            } else {
                uiChangeTo(0);
            }
            imgSelectList.clear();

        } else if (id == R.id.deleteText) {
            DialogsTS();


        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread building the activity, the main
     * thread, so posted runnables may touch views.
     */
    public Handler handler = new Handler();
}
