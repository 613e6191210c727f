package com.aliyun.iotx.linkvisual.media.player.bean;

/**
 * Stand-in for the camera SDK's player state (the vendor video SDK is not served by any registry).
 * The app switches on these constants.
 */
public enum LVPlayerState {
    STATE_IDLE,
    STATE_BUFFERING,
    STATE_READY,
    STATE_ENDED
}
