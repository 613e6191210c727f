/*
 * Wraps the Android system DownloadManager to fetch one URL into the app's external Downloads
 * folder and report its status to a DownloadManagerListener. Callers build an instance, optionally
 * call setListener, then call download(), which enqueues the request and stores its id and
 * destination path in fields. It also registers one receiver for completion and notification-click
 * broadcasts. The receiver queries the stored id, turns the status into listener calls and
 * unregisters itself after success or failure. A second download() on the same instance overwrites
 * the stored id, so one instance follows one download at a time.
 */
package com.aliyun.iot.ipcview.download;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.aliyun.iot.ilop.R;
import com.aliyun.iot.ipcview.beans.VideoInfo;

import java.io.File;

public class FileDownloadManager {

    private Context context;
    private long downloadId;
    private DownloadManager downloadManager;
    private String url;
    private String path;
    private String name;
    private DownloadManagerListener listener;
    private VideoInfo videoInfo;

    /**
     * A single receiver instance serves both broadcast actions, so unregistering it drops both
     * registrations together.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                    DownloadManager.Query query = new DownloadManager.Query();
                    query.setFilterById(downloadId);//筛选下载任务，传入任务ID，可变参数
                    Cursor c = downloadManager.query(query);
                    if (c.moveToFirst()) {
                        int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                        long totalSize = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                        long downloadSize = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                        // Multiplying before dividing keeps the percentage in long arithmetic,
                        // e.g. 512 of 2048 bytes gives 51200 / 2048 = 25.
                        int progress = (int) (downloadSize * 100L / totalSize);
                        switch (status) {
                            case DownloadManager.STATUS_PAUSED://暂停
                                break;
                            case DownloadManager.STATUS_PENDING://准备中
                                break;
                            case DownloadManager.STATUS_RUNNING://下载中
                                if(listener!=null){
                                    listener.downLoading(progress);
                                }
                                break;
                            case DownloadManager.STATUS_SUCCESSFUL://完成
                                if(listener!=null){
                                    listener.onSuccess(videoInfo,path);
                                }
                                c.close();
                                // Unregistering removes every filter this receiver was registered
                                // with, so after this notification clicks are no longer handled
                                // either.
                                context.unregisterReceiver(receiver);
                                break;
                            case DownloadManager.STATUS_FAILED://失败
                                if(listener!=null){
                                    listener.onFailed(new Exception(context.getString(R.string.downloadedFailed)));
                                }
                                c.close();
                                context.unregisterReceiver(receiver);
                                break;
                        }
                    }
                    c.close();
            }
            // Opens the system downloads list; FLAG_ACTIVITY_NEW_TASK is needed because the
            // context here need not be an Activity.
            if(DownloadManager.ACTION_NOTIFICATION_CLICKED.equals(action)){
                Log.e("DownloadManager","点击了下载通知栏");
                Intent vIntent = new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS);
                vIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(vIntent);
            }
        }
    };

    /**
     * The saved file name comes from the URL's last path segment.
     */
    public FileDownloadManager(Context context, String url){
        this(context, url, getFileNameByUrl(url));
    }

    /**
     * Takes the text after the last '/' and cuts it at the first '?', e.g. "a/b/clip.mp4?x=1"
     * gives "clip.mp4"; with no '/', lastIndexOf gives -1, so the search starts at index 0.
     */
    private static final String getFileNameByUrl(String url){
        String s = url.substring(url.lastIndexOf("/")+1);
        return s.substring(0, s.indexOf("?") == -1 ? s.length() : s.indexOf("?"));
    }

    public void download(){
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setAllowedOverRoaming(true);
        request.setTitle(context.getString(R.string.monitorMonitoringVideo));
        request.setDescription(context.getString(R.string.downloading));
        request.setVisibleInDownloadsUi(true);

        // The notification shows while the download runs and stays after it completes.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

        request.allowScanningByMediaScanner();
        // Saves into the app-specific external Downloads directory. The absolute path is kept so
        // the receiver can hand it to onSuccess.
        File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), name);
        request.setDestinationUri(Uri.fromFile(file));
        path = file.getAbsolutePath();

        // The service is looked up once and reused by later download() calls and by the receiver's
        // query.
        if(downloadManager == null) {
            downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        }

        // If no DownloadManager service is available, nothing is enqueued and onPrepare is not
        // called, but the receiver is still registered below.
        if(downloadManager!=null){
            if(listener!=null){
                listener.onPrepare();
            }
            // The receiver filters its status query by this id.
            downloadId = downloadManager.enqueue(request);//添加一个下载任务
        }

        //设置下载状态监听
        context.registerReceiver(receiver,new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        //监听通知栏点击
        context.registerReceiver(receiver,new IntentFilter(DownloadManager.ACTION_NOTIFICATION_CLICKED));
    }


    /**
     * Returns this so it can be chained before download(); the listener must be set before
     * download() to receive onPrepare.
     */
    public FileDownloadManager setListener(DownloadManagerListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * With this constructor videoInfo stays null, so onSuccess receives null for it.
     */
    public FileDownloadManager(Context context, String url, String name) {
        this.context = context;
        this.url = url;
        this.name = name;
    }

    /**
     * The VideoInfo is only carried along and passed back unchanged in onSuccess.
     */
    public FileDownloadManager(Context context, VideoInfo videoInfo, String url, String name) {
        this.context = context;
        this.url = url;
        this.name = name;
        this.videoInfo = videoInfo;
    }
}
