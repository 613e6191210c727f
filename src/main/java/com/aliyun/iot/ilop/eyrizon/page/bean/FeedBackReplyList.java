/*
 * Holds one reply's fields as plain mutable state with no logic. TopicBean keeps a list of these,
 * so a topic and its replies travel together as one object.
 */
package com.aliyun.iot.ilop.eyrizon.page.bean;

public class FeedBackReplyList {
    private String appVersion;
    private String content;
    /**
     * gmtCreate, id and topicid are Long wrappers and may be null, and unboxing a null into a long
     * throws NullPointerException.
     */
    private Long gmtCreate;
    private Long id;
    private Long topicid;
    /**
     * type is a primitive int, so a value that was never set reads as 0 rather than null.
     */
    private int type;

    public String getAppVersion() {
        return appVersion;
    }

    public String getContent() {
        return content;
    }

    public Long getGmtCreate() {
        return gmtCreate;
    }

    public Long getId() {
        return id;
    }

    public Long getTopicid() {
        return topicid;
    }

    public int getType() {
        return type;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setGmtCreate(Long gmtCreate) {
        this.gmtCreate = gmtCreate;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setTopicid(Long topicid) {
        this.topicid = topicid;
    }

    public void setType(int type) {
        this.type = type;
    }
}
