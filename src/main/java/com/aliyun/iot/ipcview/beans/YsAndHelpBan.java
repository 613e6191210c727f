package com.aliyun.iot.ipcview.beans;

import java.io.Serializable;

/**
 * An item of the privacy or help list: a title and an HTML text.
 */
public class YsAndHelpBan implements Serializable {

    private String title;
    private String content;

    public String getContent() {
        return content;
    }

    public String getTitle() {
        return title;
    }
}
