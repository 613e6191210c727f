package com.aliyun.iotx.linkvisual.media.player.bean;

/**
 * Stand-in for the camera SDK's video scaling mode; fill stretches the frame over the whole view.
 */
public enum LVVideoScalingMode {
    LV_VIDEO_SCALING_MODE_FILL
}
