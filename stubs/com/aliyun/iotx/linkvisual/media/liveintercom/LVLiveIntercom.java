package com.aliyun.iotx.linkvisual.media.liveintercom;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.aliyun.iotx.linkvisual.media.audio.AudioParams;
import com.aliyun.iotx.linkvisual.media.liveintercom.bean.LVLiveIntercomError;
import com.aliyun.iotx.linkvisual.media.liveintercom.listener.ILVLiveIntercomListener;

/**
 * Stand-in for the camera SDK's talk-back to a camera (a camera and its speaker are not rebuilt;
 * no sound is recorded or sent). start reports the talk channel ready and the recorder started,
 * stop reports the recorder ended; a start without a camera, or a second start, reports an error.
 * Listener calls are posted to the main looper.
 */
public class LVLiveIntercom {

    /** start named no camera, or a talk is already running. */
    public static final int ERROR_INVALID_STATE = 1;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final AudioParams audioParams;
    private ILVLiveIntercomListener listener;
    private String talkingTo;

    public LVLiveIntercom(Context context, AudioParams audioParams) {
        this.audioParams = audioParams;
    }

    public void setLiveIntercomListener(ILVLiveIntercomListener listener) {
        this.listener = listener;
    }

    public void start(String iotId) {
        if (TextUtils.isEmpty(iotId) || talkingTo != null) {
            final LVLiveIntercomError error = new LVLiveIntercomError(ERROR_INVALID_STATE,
                    talkingTo != null ? "talk already running" : "no camera to talk to");
            mainHandler.post(() -> {
                if (listener != null) {
                    listener.onError(error);
                }
            });
            return;
        }
        talkingTo = iotId;
        mainHandler.post(() -> {
            if (listener != null && talkingTo != null) {
                listener.onTalkReady();
                listener.onRecorderStart();
            }
        });
    }

    public void stop() {
        if (talkingTo == null) {
            return;
        }
        talkingTo = null;
        mainHandler.post(() -> {
            if (listener != null) {
                listener.onRecorderEnd();
            }
        });
    }

    public void release() {
        stop();
        listener = null;
    }
}
