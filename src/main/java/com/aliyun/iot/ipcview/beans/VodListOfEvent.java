/*
 * A plain holder filled from a parsed answer. The outer object carries the list, and each
 * VodListBean carries one clip's file name and its begin and end times, kept as strings with no
 * parsing or checking.
 */
package com.aliyun.iot.ipcview.beans;

import java.util.List;

/**
 * The recordings that hold an alarm event (getVodByEventId).
 */
public class VodListOfEvent {

    /**
     * Null until set; nothing here turns a missing list into an empty one.
     */
    private List<VodListBean> vodList;

    public List<VodListBean> getVodList() {
        return vodList;
    }

    public void setVodList(List<VodListBean> vodList) {
        this.vodList = vodList;
    }

    /**
     * One recording: its file name and its begin and end, "yyyy-MM-dd HH:mm:ss".
     */
    public static class VodListBean {

        private String fileName;
        private String beginTime;
        private String endTime;

        public String getBeginTime() {
            return beginTime;
        }

        public String getEndTime() {
            return endTime;
        }

        public String getFileName() {
            return fileName;
        }

        public void setBeginTime(String beginTime) {
            this.beginTime = beginTime;
        }

        public void setEndTime(String endTime) {
            this.endTime = endTime;
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }
    }
}
