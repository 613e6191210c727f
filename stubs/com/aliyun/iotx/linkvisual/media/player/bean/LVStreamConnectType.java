package com.aliyun.iotx.linkvisual.media.player.bean;

/**
 * Stand-in for the camera SDK's report of how a live stream reached the phone.
 */
public enum LVStreamConnectType {
    LV_STREAM_CONNECT_TYPE_LOCAL,
    LV_STREAM_CONNECT_TYPE_RELAY,
    LV_STREAM_CONNECT_TYPE_SRFLX,
    LV_STREAM_CONNECT_TYPE_IPV6
}
