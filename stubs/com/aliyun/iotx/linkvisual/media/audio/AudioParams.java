package com.aliyun.iotx.linkvisual.media.audio;

/**
 * Stand-in for the camera SDK's talk-back audio format: sample rate, channels and codec of the
 * sound sent to the camera.
 */
public class AudioParams {

    public static final AudioParams AUDIOPARAM_MONO_8K_G711A = new AudioParams(8000, 1, "G711A");

    public static final AudioParams AUDIOPARAM_MONO_16K_AAC_LC = new AudioParams(16000, 1, "AAC_LC");

    public final int sampleRate;
    public final int channels;
    public final String codec;

    public AudioParams(int sampleRate, int channels, String codec) {
        this.sampleRate = sampleRate;
        this.channels = channels;
        this.codec = codec;
    }
}
