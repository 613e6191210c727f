/*
 * Lets the host activity follow the album's mode and selection changes.
 */
package com.aliyun.iot.ipcview.activity.album;

public interface AlbumHeaderCallback {
    void changeToCheckAll();

    void changeToCheckNone();

    void changeToModeCheck();

    void changeToModeNormal();
}
