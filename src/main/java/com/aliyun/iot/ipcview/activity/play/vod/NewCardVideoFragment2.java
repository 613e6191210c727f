package com.aliyun.iot.ipcview.activity.play.vod;

import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.ipcview.beans.VideoInfo;
import com.aliyun.iotx.linkvisual.IPCManager;

/**
 * SD-card tab of the playback screen: plays the latest recording of today on the camera's card,
 * by its begin and end time.
 */
public class NewCardVideoFragment2 extends NewCardEventVideoBarFragment {

    public static NewCardVideoFragment2 newInstance(String iotId) {
        return withIotId(new NewCardVideoFragment2(), iotId);
    }

    @Override
    public void queryVideos(int beginTime, int endTime, IoTCallback callback) {
        IPCManager.getInstance().getDevice(iotId).queryCardVideoLst(beginTime, endTime, 0, 500, callback);
    }

    @Override
    public void setDataSource(VideoInfo videoInfo) {
        vodPlayer.setDataSourceByLocalRecordTime(iotId, Integer.parseInt(videoInfo.beginTime),
                Integer.parseInt(videoInfo.endTime), 0, 1);
    }
}
