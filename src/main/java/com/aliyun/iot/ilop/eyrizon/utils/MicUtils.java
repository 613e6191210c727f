/*
 * Reads the current music-stream volume index, returning -1 when the audio service is unavailable.
 */
package com.aliyun.iot.ilop.eyrizon.utils;

import android.content.Context;
import android.media.AudioManager;

public class MicUtils {

    public static int getVolume(Context context){
        AudioManager mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (mAudioManager==null)return -1;
        return mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

}
