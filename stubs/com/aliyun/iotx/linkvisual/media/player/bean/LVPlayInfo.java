package com.aliyun.iotx.linkvisual.media.player.bean;

/**
 * Stand-in for the camera SDK's playback statistics: frames per second and bits per second of the
 * stream now playing (both 0 while nothing plays).
 */
public class LVPlayInfo {

    public int frameRate;

    public int bitRate;

    public LVPlayInfo(int frameRate, int bitRate) {
        this.frameRate = frameRate;
        this.bitRate = bitRate;
    }
}
