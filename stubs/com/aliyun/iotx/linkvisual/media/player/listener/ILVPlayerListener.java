package com.aliyun.iotx.linkvisual.media.player.listener;

import com.aliyun.iotx.linkvisual.media.player.bean.LVPlayerError;
import com.aliyun.iotx.linkvisual.media.player.bean.LVPlayerState;

/**
 * Stand-in for the camera SDK's player listener. Every call arrives on the main thread.
 */
public interface ILVPlayerListener {

    void onPlayerStateChange(LVPlayerState playerState);

    void onError(LVPlayerError error);

    void onVideoSizeChanged(int width, int height);

    void onVideoJitterBufferEmpty();

    void onSeiInfoUpdate(byte[] sei, int type, long timestamp);

    void onRenderedFirstFrame(int isHardwareRendered);
}
