package com.aliyun.iotx.linkvisual.media.player.listener;

/**
 * Stand-in for the camera SDK's playback completion listener, called on the main thread when a
 * recorded clip has played to its end.
 */
public interface ILVVodPlayerCompletionListener {

    void onCompletion();
}
