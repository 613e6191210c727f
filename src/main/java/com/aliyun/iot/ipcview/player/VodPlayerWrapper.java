/*
 * Adapts an on-demand playback player to the same capture interface. It forwards snapshot, start
 * recording and stop recording, and reports true only when the player returns its success code.
 */
package com.aliyun.iot.ipcview.player;

import android.graphics.Bitmap;

import com.aliyun.iotx.linkvisual.media.player.LVVodPlayer;
import com.aliyun.iotx.linkvisual.media.player.bean.LVPlayerCode;

import java.io.File;

public class VodPlayerWrapper implements IMediaPlayer {
    private LVVodPlayer mPlayer;

    public VodPlayerWrapper(LVVodPlayer player) {
        this.mPlayer = player;
    }

    @Override
    public Bitmap snapShot() {
        return mPlayer.snapShot();
    }

    @Override
    public boolean startRecordingContent(File file) {
        // The player is given the file's absolute path string, not the File itself.
        return mPlayer.startRecordingContent(file.getAbsolutePath()) == LVPlayerCode.LV_PLAYER_SUCCESS;
    }

    @Override
    public boolean stopRecordingContent() {
        return mPlayer.stopRecordingContent() == LVPlayerCode.LV_PLAYER_SUCCESS;
    }
}
