package com.aliyun.iotx.linkvisual.media.player;

import android.content.Context;
import android.text.TextUtils;

import com.aliyun.iotx.linkvisual.media.player.bean.LVPlayInfo;
import com.aliyun.iotx.linkvisual.media.player.bean.LVPlayerError;
import com.aliyun.iotx.linkvisual.media.player.bean.LVPlayerState;
import com.aliyun.iotx.linkvisual.media.player.bean.LVStreamConnectType;
import com.aliyun.iotx.linkvisual.media.player.bean.LVStreamType;

import standin.iot.IoTStore;

/**
 * Stand-in for the camera SDK's live player (a camera and a video renderer are not rebuilt). A
 * live stream has no length and never ends by itself; its size, frame rate and bit rate follow the
 * stream chosen (main 1280x720 at 25 fps and 2 Mbit/s, sub 640x360 at 15 fps and 512 kbit/s), and
 * it reports a connection on the local network while it plays. A camera that the IoT cloud stand-in
 * lists as offline can't be streamed: start reports an error.
 */
public class LVLivePlayer extends StandInPlayer {

    private String iotId;
    private LVStreamType streamType = LVStreamType.LV_STREAM_TYPE_MAJOR;

    public LVLivePlayer(Context context) {
        super(context);
    }

    /**
     * @param bufferMs how much stream the player buffers before it shows it; the stand-in has
     *                 nothing to buffer
     */
    public synchronized void setLiveDataSource(String iotId, LVStreamType streamType, int bufferMs) {
        this.iotId = iotId;
        this.streamType = streamType;
    }

    public LVStreamConnectType getStreamConnectType() {
        return getPlayerState() == LVPlayerState.STATE_READY ? LVStreamConnectType.LV_STREAM_CONNECT_TYPE_LOCAL : null;
    }

    public LVPlayInfo getCurrentPlayInfo() {
        if (!isPlaying()) {
            return new LVPlayInfo(0, 0);
        }
        return major() ? new LVPlayInfo(25, 2 * 1024 * 1024) : new LVPlayInfo(15, 512 * 1024);
    }

    @Override
    LVPlayerError checkSource() {
        if (TextUtils.isEmpty(iotId)) {
            return new LVPlayerError(LVPlayerError.CODE_INVALID_SOURCE, LVPlayerError.CODE_INVALID_SOURCE, "no live source set");
        }
        if (!IoTStore.get().online(iotId)) {
            return new LVPlayerError(LVPlayerError.CODE_DEVICE_OFFLINE, LVPlayerError.SUB_CODE_STREAM_NOT_OPENED, "device offline");
        }
        return null;
    }

    @Override
    long sourceDurationMs() {
        return 0;
    }

    @Override
    long sourceStartMs() {
        return 0;
    }

    @Override
    int videoWidth() {
        return major() ? 1280 : 640;
    }

    @Override
    int videoHeight() {
        return major() ? 720 : 360;
    }

    private synchronized boolean major() {
        return streamType != LVStreamType.LV_STREAM_TYPE_MINOR;
    }
}
