/*
 * Shows the video clips downloaded for one device in a two-column grid and lets the user open or
 * delete them. Clip records come from the LitePal VideoFileDB table filtered by iotId, and a
 * record is listed only while its mp4 file exists in the app's external Downloads folder, named
 * from the record's begin and end times. Tapping a clip hands it to an outside video player. The
 * edit button switches the adapter into select mode, the adapter reports the selection back into
 * videoSelectList, and the delete button removes each selected record and file before reloading.
 */
package com.aliyun.iot.ipcview.activity.vip;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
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
import com.aliyun.iot.ipcview.activity.litepal.VideoFileDB;
import com.aliyun.iot.ipcview.adapter.DownLoadVideoListAdapter;
import com.aliyun.iot.ipcview.beans.ImgDownLoadFileBean;
import com.heytap.mcssdk.utils.LogUtil;
import com.jaeger.library.StatusBarUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;

public class IPCameraDownLoadActivity extends BaseActivity implements View.OnClickListener {

    private Context context;
    private RecyclerView recyclerView;
    private TextView titleTextView;
    private ImageView leftImgView;
    private ImageView rightImgView;
    private TextView deleteText;
    private LinearLayout bottomLayout;
    private String iotId;
    private String eqId;
    private DownLoadVideoListAdapter downLoadVideoListAdapter;
    private List<VideoFileDB> videoFileDBList = new ArrayList<>();

    private List<VideoFileDB> videoSelectList = new ArrayList<>();
    private int uiFlag = 0;
    private List<ImgDownLoadFileBean> imgFileList = new ArrayList<>();


    public Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setTranslucentForImageView(this, 0, null);
        setContentView(R.layout.activity_ipcamera_download_list);
        context = this;
        iotId = getIntent().getStringExtra("iotId");
        eqId = getIntent().getStringExtra("eqId");
        initView();
    }

    /**
     * The file name is beginTime, a dash, endTime and ".mp4"; with beginTime 100 and endTime 160
     * it looks for "100-160.mp4".
     */
    private boolean checkIfHaveFile(VideoFileDB videoFileDB) {
        File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), videoFileDB.beginTime + "-" + videoFileDB.endTime + ".mp4");
        if (file.exists()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Uses the same naming rule as checkIfHaveFile; a file that is already gone is skipped.
     */
    private void deleteVideoFile(VideoFileDB videoFileDB) {
        File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), videoFileDB.beginTime + "-" + videoFileDB.endTime + ".mp4");
        LogUtil.e("删除本地文件" + file.getAbsolutePath());
        if (file.exists()) {
            LogUtil.e("删除本地文件");
            file.delete();
        }
    }

    /**
     * Rebuilds the shown list: rows for this iotId whose file still exists are kept, and
     * contains() skips a row equal to one already added. The adapter is then set to browse mode.
     */
    private void getVideoFileList() {
        List<VideoFileDB> videoFileDBListTmp = LitePal.where("iotId = ?", iotId).find(VideoFileDB.class);
        LogUtil.e("videoFileDBListTmp = " + videoFileDBListTmp.size());
        videoFileDBList.clear();
        for (VideoFileDB fileDB : videoFileDBListTmp) {
            if (checkIfHaveFile(fileDB) && !videoFileDBList.contains(fileDB)) {
                videoFileDBList.add(fileDB);
            }
        }
        downLoadVideoListAdapter.setList(videoFileDBList, false);

    }

    private void initView() {
        titleTextView = findViewById(R.id.titleText);
        leftImgView = findViewById(R.id.leftImgview);
        rightImgView = findViewById(R.id.rightImgview);
        rightImgView.setVisibility(View.VISIBLE);
        rightImgView.setImageResource(R.mipmap.edit_icon);
        rightImgView.setOnClickListener(this);
        leftImgView.setOnClickListener(this);
        titleTextView.setText(R.string.downloadList);
        recyclerView = findViewById(R.id.gridView);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 2);
        recyclerView.setLayoutManager(gridLayoutManager);
        downLoadVideoListAdapter = new DownLoadVideoListAdapter(context, videoFileDBList);
        downLoadVideoListAdapter.setHasStableIds(true);
        recyclerView.setAdapter(downLoadVideoListAdapter);


        downLoadVideoListAdapter.setVideoSelectListener(new DownLoadVideoListAdapter.VideoSelectListener() {
            @Override
            public void onVideoClick(int pos) {
                // pos indexes videoFileDBList, the list the adapter shows, so the position matches
                // the tapped cell.
                final VideoFileDB videoFileDB = videoFileDBList.get(pos);
                File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), videoFileDB.beginTime + "-" + videoFileDB.endTime + ".mp4");
                if (!file.getName().endsWith(".jpg")) {
                    Intent intent = null;
                    if (Build.VERSION.SDK_INT >= 24) {
                        intent = new Intent(Intent.ACTION_VIEW);
                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        Uri contentUri = FileProvider.getUriForFile(
                                IPCameraDownLoadActivity.this,
                                getPackageName() + ".fileprovider",
                                file);
                        intent.setDataAndType(contentUri,
                                "video/*");
                    } else {
                        Uri uri = Uri.fromFile(file);
                        intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(uri, "video/*");
                    }

                    startActivity(intent);
                }

            }

            @Override
            public void selectVideoList(List<VideoFileDB> selectVideoList, List<String> currentVideoList) {
                // The adapter passes its full current selection, so the old one is replaced, not
                // appended to.
                videoSelectList.clear();
                videoSelectList.addAll(selectVideoList);
                LogUtil.e("VideoListAdapter2 " + selectVideoList.size());
            }
        });


        deleteText = findViewById(R.id.deleteText);
        deleteText.setOnClickListener(this);
        bottomLayout = findViewById(R.id.bottomLayout);


        // Runs after the adapter is attached, since getVideoFileList calls its setList.
        getVideoFileList();

    }


    /**
     * Mode 1 passes true to the adapter's setList, shows the edit icon and reveals the bottom
     * delete bar; any other value goes back to browse mode and hides the bar. Both paths schedule
     * a redraw.
     */
    private void uiChangeTo(int uiFlagNew) {
        if (uiFlagNew == 1) {
            uiFlag = 1;
            rightImgView.setImageResource(R.mipmap.icon_top_edit);
            downLoadVideoListAdapter.setList(videoFileDBList, true);
            bottomLayout.setVisibility(View.VISIBLE);
        } else {
            uiFlag = 0;
            rightImgView.setImageResource(R.mipmap.edit_icon);
            downLoadVideoListAdapter.setList(videoFileDBList, false);
            bottomLayout.setVisibility(View.GONE);
        }
        updateListView();
    }

    private void updateListView() {
        // The redraw runs on the handler 500 ms later, not at once.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                IPCameraDownLoadActivity.getRecyclerView(IPCameraDownLoadActivity.this).getAdapter().notifyDataSetChanged();
            }
        }, 500);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.leftImgview:
                finish();
                overridePendingTransition(0, 0);
                break;
            case R.id.rightImgview:
                if (uiFlag == 0) {
                    uiChangeTo(1);
                } else {
                    uiChangeTo(0);
                }
                // The selection is cleared on every toggle, so each mode change starts with
                // nothing selected.
                videoSelectList.clear();

                break;
            case R.id.deleteText:
                if (videoSelectList.size() > 0) {
                    // For each selected clip the row and file are deleted, browse mode is restored
                    // and the list is rebuilt; with three clips selected the list is rebuilt three
                    // times, and the last rebuild reflects all deletions.
                    for (final VideoFileDB videoFileDB : videoSelectList) {
                        videoFileDB.delete();
                        deleteVideoFile(videoFileDB);
                        uiChangeTo(0);
                        getVideoFileList();

                    }
                } else {
                    Toast.makeText(context, getString(R.string.pleaseSelectVideo), Toast.LENGTH_LONG).show();
                }

                break;
        }
    }

    /**
     * Static helpers that hand out the activity's private fields.
     */
    public static RecyclerView getRecyclerView(IPCameraDownLoadActivity iPCameraDownLoadActivity) {
        return iPCameraDownLoadActivity.recyclerView;
    }

    public static List getVideoList(IPCameraDownLoadActivity iPCameraDownLoadActivity) {
        return iPCameraDownLoadActivity.videoFileDBList;
    }

    public static List getVideoSelectList(IPCameraDownLoadActivity iPCameraDownLoadActivity) {
        return iPCameraDownLoadActivity.videoSelectList;
    }

    public static Context getContext(IPCameraDownLoadActivity iPCameraDownLoadActivity) {
        return iPCameraDownLoadActivity.context;
    }
}
