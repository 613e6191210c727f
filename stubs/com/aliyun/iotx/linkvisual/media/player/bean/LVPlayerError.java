package com.aliyun.iotx.linkvisual.media.player.bean;

/**
 * Stand-in for the camera SDK's player error: a code (e.g. 6 device offline), a sub code (e.g.
 * 1000 stream could not be opened) and a message.
 */
public class LVPlayerError extends Exception {

    /** No data source was set, or the one set names no device or clip. */
    public static final int CODE_INVALID_SOURCE = 1000;
    /** The camera is offline. */
    public static final int CODE_DEVICE_OFFLINE = 6;
    /** The stream could not be opened. */
    public static final int SUB_CODE_STREAM_NOT_OPENED = 1000;

    private final int code;
    private final int subCode;

    public LVPlayerError(int code, int subCode, String message) {
        super(message);
        this.code = code;
        this.subCode = subCode;
    }

    public int getCode() {
        return code;
    }

    public int getSubCode() {
        return subCode;
    }
}
