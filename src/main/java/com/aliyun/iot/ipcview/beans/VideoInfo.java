package com.aliyun.iot.ipcview.beans;

/**
 * A recorded clip of a camera. beginTime and endTime are epoch seconds as strings, dayTime the
 * epoch second at which the clip's day starts.
 */
public class VideoInfo implements Comparable<VideoInfo> {
    public String iotId;
    public String fileName;
    public int streamType;
    public int fileSize;
    public int recordType;
    public String beginTime;
    public String endTime;
    public long dayTime;
    public String snapshotUrl;
    public boolean isSelect = false;

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    // Latest first: the play-back search walks the list from the latest clip down.
    @Override
    public int compareTo(VideoInfo videoInfo) {
        return Long.compare(Long.parseLong(videoInfo.beginTime), Long.parseLong(beginTime));
    }
}
