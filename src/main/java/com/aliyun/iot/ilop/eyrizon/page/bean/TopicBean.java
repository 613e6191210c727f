/*
 * Holds one topic with the same field set as FeedbackBean plus a list of FeedBackReplyList
 * replies. The getters and setters only store and return values, so the reply list is shared by
 * reference with whoever set it and may be null. replyStatus, topic and type are declared after
 * the getters, which Java allows. replyStatus and type are primitive, so they read 0 when unset.
 */
package com.aliyun.iot.ilop.eyrizon.page.bean;

import java.util.List;

public class TopicBean {
    private String appVersion;
    private String contact;
    private String content;
    private String devicename;
    /**
     * The list is stored as passed, not copied. Adding to the list returned by
     * getFeedBackReplyList changes this topic's replies too, and a null that is set is kept.
     */
    private List<FeedBackReplyList> feedBackReplyList;
    private Long gmtCreate;
    private Long gmtModified;
    private Long id;
    private String iotId;
    private String mobileModel;
    private String mobileSystem;
    private String productKey;

    public String getAppVersion() {
        return appVersion;
    }

    public String getContact() {
        return contact;
    }

    public String getContent() {
        return content;
    }

    public String getDevicename() {
        return devicename;
    }

    public List<FeedBackReplyList> getFeedBackReplyList() {
        return feedBackReplyList;
    }

    public Long getGmtCreate() {
        return gmtCreate;
    }

    public Long getGmtModified() {
        return gmtModified;
    }

    public Long getId() {
        return id;
    }

    public String getIotId() {
        return iotId;
    }

    public String getMobileModel() {
        return mobileModel;
    }

    public String getMobileSystem() {
        return mobileSystem;
    }

    public String getProductKey() {
        return productKey;
    }

    /**
     * Returns a primitive int, so unlike FeedbackBean.getReplyStatus it never yields null, and 0
     * stands for both an unset value and a real 0.
     */
    public int getReplyStatus() {
        return replyStatus;
    }

    public String getTopic() {
        return topic;
    }

    public int getType() {
        return type;
    }

    /**
     * Placing these fields below the getters has no effect on behaviour, because Java resolves
     * fields declared anywhere in the class body.
     */
    private int replyStatus;
    private String topic;
    private int type;

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setDevicename(String devicename) {
        this.devicename = devicename;
    }

    public void setFeedBackReplyList(List<FeedBackReplyList> feedBackReplyList) {
        this.feedBackReplyList = feedBackReplyList;
    }

    public void setGmtCreate(Long gmtCreate) {
        this.gmtCreate = gmtCreate;
    }

    public void setGmtModified(Long gmtModified) {
        this.gmtModified = gmtModified;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setIotId(String iotId) {
        this.iotId = iotId;
    }

    public void setMobileModel(String mobileModel) {
        this.mobileModel = mobileModel;
    }

    public void setMobileSystem(String mobileSystem) {
        this.mobileSystem = mobileSystem;
    }

    public void setProductKey(String productKey) {
        this.productKey = productKey;
    }

    public void setReplyStatus(int replyStatus) {
        this.replyStatus = replyStatus;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public void setType(int type) {
        this.type = type;
    }
}
