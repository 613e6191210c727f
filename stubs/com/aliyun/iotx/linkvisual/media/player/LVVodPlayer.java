package com.aliyun.iotx.linkvisual.media.player;

import android.content.Context;
import android.text.TextUtils;

import com.aliyun.iotx.linkvisual.media.player.bean.LVPlayerError;
import com.aliyun.iotx.linkvisual.media.player.listener.ILVVodPlayerCompletionListener;

import standin.iot.IoTStore;

/**
 * Stand-in for the camera SDK's playback player for recordings on the camera's card and in the
 * cloud (a camera and a video renderer are not rebuilt). The clip's length comes from its data
 * source: the begin and end times of a card recording, or the length the IoT store
 * (standin.iot.IoTStore) keeps for the camera's recording of the file name given. A name the
 * camera has no recording of can't be opened, and start reports an error.
 */
public class LVVodPlayer extends StandInPlayer {

    private String iotId;
    private long clipMs;
    private long startMs;
    private ILVVodPlayerCompletionListener completionListener;

    public LVVodPlayer(Context context) {
        super(context);
    }

    public void setVodCompletionListener(ILVVodPlayerCompletionListener listener) {
        this.completionListener = listener;
    }

    /** A card recording from beginTime to endTime (epoch seconds), starting seekMs into it. */
    public synchronized void setDataSourceByLocalRecordTime(String iotId, int beginTime, int endTime, long seekMs, int streamType) {
        this.iotId = iotId;
        this.clipMs = Math.max(0, (endTime - (long) beginTime) * 1000L);
        this.startMs = seekMs;
    }

    public void setDataSourceByCloudRecordFileName(String iotId, String fileName) {
        setDataSourceByCloudRecordFileName(iotId, fileName, 0);
    }

    /** A cloud recording, starting startPlayMs into it. */
    public synchronized void setDataSourceByCloudRecordFileName(String iotId, String fileName, long startPlayMs) {
        this.iotId = iotId;
        this.clipMs = IoTStore.get().recordSeconds(iotId, fileName) * 1000L;
        this.startMs = startPlayMs;
    }

    public long getDurationMs() {
        return durationMs();
    }

    public long getCurrentPositionMs() {
        return positionMs();
    }

    public void pause() {
        pausePlayback();
    }

    public void resume() {
        resumePlayback();
    }

    public void seekTo(long positionMs) {
        seekPlayback(positionMs);
    }

    @Override
    void onCompletion() {
        if (completionListener != null) {
            completionListener.onCompletion();
        }
    }

    @Override
    LVPlayerError checkSource() {
        if (TextUtils.isEmpty(iotId) || clipMs <= 0) {
            return new LVPlayerError(LVPlayerError.CODE_INVALID_SOURCE, LVPlayerError.CODE_INVALID_SOURCE, "no recording for this source");
        }
        return null;
    }

    @Override
    long sourceDurationMs() {
        return clipMs;
    }

    @Override
    long sourceStartMs() {
        return startMs;
    }

    @Override
    int videoWidth() {
        return 1280;
    }

    @Override
    int videoHeight() {
        return 720;
    }
}
