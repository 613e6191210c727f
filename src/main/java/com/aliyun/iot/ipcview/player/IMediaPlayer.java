/*
 * Snapshot and record-to-file operations shared by the live and on-demand player wrappers, so
 * callers can drive either one the same way.
 */
package com.aliyun.iot.ipcview.player;

import android.graphics.Bitmap;

import java.io.File;
import java.io.IOException;

public interface IMediaPlayer {

    /**
     * 截图
     */
    Bitmap snapShot();

    /**
     * 录像
     */
    boolean startRecordingContent(File file) throws IOException;

    boolean stopRecordingContent();

}
