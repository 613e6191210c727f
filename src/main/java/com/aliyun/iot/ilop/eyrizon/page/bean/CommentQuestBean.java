package com.aliyun.iot.ilop.eyrizon.page.bean;

import java.io.Serializable;

/**
 * A common question of the customer-service tab: a title and an HTML answer.
 */
public class CommentQuestBean implements Serializable {

    private String noticeTitle;
    private String noticeContent;

    public String getNoticeContent() {
        return noticeContent;
    }

    public String getNoticeTitle() {
        return noticeTitle;
    }
}
