package com.aliyun.iotx.linkvisual.media.liveintercom.listener;

import com.aliyun.iotx.linkvisual.media.liveintercom.bean.LVLiveIntercomError;

/**
 * Stand-in for the camera SDK's talk-back listener. Every call arrives on the main thread.
 */
public interface ILVLiveIntercomListener {

    void onError(LVLiveIntercomError error);

    void onTalkReady();

    void onRecorderStart();

    void onRecorderEnd();

    void onRecorderVolume(int volume);
}
