/*
 * Callbacks reporting a download's preparation, progress percent, success with the saved file
 * path, or failure.
 */
package com.aliyun.iot.ipcview.download;

import com.aliyun.iot.ipcview.beans.VideoInfo;

public interface DownloadManagerListener {
    void onSuccess(VideoInfo videoInfo, String path);
    void downLoading(int progress);
    void onFailed(Throwable e);
    void onPrepare();
}
