/*
 * Carries a feedback record as fourteen private fields, each with a plain getter and setter and no
 * checks, so any value, null included, is stored as given. It shares most field names with
 * TopicBean but has no reply list, and it keeps replyStatus and type as Integer where TopicBean
 * uses int.
 */
package com.aliyun.iot.ilop.eyrizon.page.bean;

public class FeedbackBean {
    private String appVersion;
    private String contact;
    private String content;
    private String devicename;
    /**
     * Both timestamps and id are Long wrappers, so code that unboxes them into long must check for
     * null first or it throws NullPointerException.
     */
    private Long gmtCreate;
    private Long gmtModified;
    private Long id;
    private String iotId;
    private String mobileModel;
    private String mobileSystem;
    private String productKey;
    /**
     * replyStatus and type are Integer, so a value that was never set stays null, whereas the same
     * names in TopicBean default to 0. Comparing either one with == against an int unboxes it and
     * fails on null.
     */
    private Integer replyStatus;
    private String topic;
    private Integer type;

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
     * Returns the boxed value unchanged, and null means it was never set.
     */
    public Integer getReplyStatus() {
        return replyStatus;
    }

    public String getTopic() {
        return topic;
    }

    public Integer getType() {
        return type;
    }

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

    public void setReplyStatus(Integer replyStatus) {
        this.replyStatus = replyStatus;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public void setType(Integer type) {
        this.type = type;
    }
}
