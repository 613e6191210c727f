package com.aliyun.iotx.linkvisual.media.player.bean;

/**
 * Stand-in for the camera SDK's player result code: success, or a call made in a state that
 * does not allow it (e.g. recording while nothing plays).
 */
public enum LVPlayerCode {
    LV_PLAYER_SUCCESS,
    LV_PLAYER_ERROR_INVALID_STATE
}
