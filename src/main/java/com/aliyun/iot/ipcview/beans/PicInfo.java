package com.aliyun.iot.ipcview.beans;

/**
 * A picture the camera stored in the cloud (queryDevPictureFileList: pictureId, pictureUrl,
 * thumbUrl, pictureTime). The album splits pictureTime into date ("yyyy/MM/dd"), the date's hash
 * as a grouping code, and the time of day; checked marks it in the album's edit mode.
 */
public class PicInfo {

    private String pictureId;
    private String pictureUrl;
    private String thumbUrl;
    private String pictureTime;
    private String date;
    private int dateCode;
    private boolean checked;
    /**
     * A local path shown when there is no picture URL.
     */
    public String data;

    public String getDate() {
        return date;
    }

    public int getDateCode() {
        return dateCode;
    }

    public String getPictureId() {
        return pictureId;
    }

    public String getPictureTime() {
        return pictureTime;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDateCode(int dateCode) {
        this.dateCode = dateCode;
    }

    public void setPictureId(String pictureId) {
        this.pictureId = pictureId;
    }

    public void setPictureTime(String pictureTime) {
        this.pictureTime = pictureTime;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }
}
