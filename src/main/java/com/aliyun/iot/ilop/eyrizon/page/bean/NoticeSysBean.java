/*
 * Holds one notification's identifiers, text and flags as mutable fields and implements
 * Serializable, so instances can go through Java serialization. toString prints every field. The
 * only explicit default is isFormYun, set to false. The two int fields default to 0 and the
 * strings to null.
 */
package com.aliyun.iot.ilop.eyrizon.page.bean;

import java.io.Serializable;

/**
 * 系统通知数据bean
 **/
public class NoticeSysBean implements Serializable {

    /**
     * This boolean flag is read through isFormYun and written through setFormYun, and it is also
     * the first item toString prints.
     */
    private boolean isFormYun = false;
    private String initiatorIdentityId;
    private String targetId;
    private String recordId;
    private String receiverIdentityId;
    /**
     * newsId and muserId are primitive ints, so they read 0 rather than null when never set.
     */
    private int newsId;
    private String newsType;
    private int muserId;
    private String title;
    private String content;
    private String remark;
    /**
     * createdTime is kept as a String, so any date parsing or ordering is left to callers.
     */
    private String createdTime;
    private String delFlag;

    public String getInitiatorIdentityId() {
        return initiatorIdentityId;
    }

    public String getTargetId() {
        return targetId;
    }

    public String getRecordId() {
        return recordId;
    }

    public String getReceiverIdentityId() {
        return receiverIdentityId;
    }

    public int getNewsId() {
        return newsId;
    }

    public String getNewsType() {
        return newsType;
    }

    public int getMuserId() {
        return muserId;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getRemark() {
        return remark;
    }

    public String getCreatedTime() {
        return createdTime;
    }

    public String getDelFlag() {
        return delFlag;
    }

    /**
     * The getter has a boolean name, so tools that follow JavaBeans naming see the property as
     * formYun rather than isFormYun.
     */
    public boolean isFormYun() {
        return isFormYun;
    }

    public void setFormYun(boolean yun) {
        isFormYun = yun;
    }

    public void setInitiatorIdentityId(String initiatorIdentityId) {
        this.initiatorIdentityId = initiatorIdentityId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public void setReceiverIdentityId(String receiverIdentityId) {
        this.receiverIdentityId = receiverIdentityId;
    }

    public void setNewsId(int newsId) {
        this.newsId = newsId;
    }

    public void setNewsType(String newsType) {
        this.newsType = newsType;
    }

    public void setMuserId(int muserId) {
        this.muserId = muserId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setCreatedTime(String createdTime) {
        this.createdTime = createdTime;
    }

    public void setDelFlag(String delFlag) {
        this.delFlag = delFlag;
    }

    @Override
    public String toString() {
        // Lists all thirteen fields in declaration order and quotes the string values but not the
        // boolean or the ints. A null string prints as the word null inside the quotes, for
        // example title='null'.
        return "NoticeSysBean{" +
                "isFormYun=" + isFormYun +
                ", initiatorIdentityId='" + initiatorIdentityId + '\'' +
                ", targetId='" + targetId + '\'' +
                ", recordId='" + recordId + '\'' +
                ", receiverIdentityId='" + receiverIdentityId + '\'' +
                ", newsId=" + newsId +
                ", newsType='" + newsType + '\'' +
                ", muserId=" + muserId +
                ", title='" + title + '\'' +
                ", content='" + content + '\'' +
                ", remark='" + remark + '\'' +
                ", createdTime='" + createdTime + '\'' +
                ", delFlag='" + delFlag + '\'' +
                '}';
    }
}
