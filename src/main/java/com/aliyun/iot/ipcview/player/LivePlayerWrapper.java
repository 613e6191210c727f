/*
 * Adapts a live-stream player to the capture interface by passing each call straight through. The
 * player's result codes become booleans that are true only for the success code.
 */
package com.aliyun.iot.ipcview.player;

import android.graphics.Bitmap;

import com.aliyun.iotx.linkvisual.media.player.LVLivePlayer;
import com.aliyun.iotx.linkvisual.media.player.bean.LVPlayerCode;

import java.io.File;

public class LivePlayerWrapper implements IMediaPlayer {

    public LVLivePlayer player;

    public LivePlayerWrapper(LVLivePlayer player) {
        this.player = player;
    }

    @Override
    public Bitmap snapShot() {
        return player.snapShot();
    }

    @Override
    public boolean startRecordingContent(File file) {
        // Any exception from the path lookup or from the player is printed and reported as false,
        // so callers see a failed start instead of a throw.
        try {
            return player.startRecordingContent(file.getAbsolutePath()) == LVPlayerCode.LV_PLAYER_SUCCESS;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean stopRecordingContent() {
        return player.stopRecordingContent() == LVPlayerCode.LV_PLAYER_SUCCESS;
    }
}
