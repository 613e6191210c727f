package com.aliyun.iotx.linkvisual.media.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.TextureView;

import com.aliyun.iotx.linkvisual.media.player.bean.LVPlayerCode;
import com.aliyun.iotx.linkvisual.media.player.bean.LVPlayerError;
import com.aliyun.iotx.linkvisual.media.player.bean.LVPlayerState;
import com.aliyun.iotx.linkvisual.media.player.bean.LVVideoScalingMode;
import com.aliyun.iotx.linkvisual.media.player.listener.ILVPlayerListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stand-in for the common part of the camera SDK's live and playback players. No camera streams
 * and nothing is decoded or rendered here: the player keeps the state, the clip clock and the
 * recording a real one would have. {@link #start} goes BUFFERING then READY and reports the first
 * frame; the position follows {@link SystemClock#uptimeMillis()} while playing; a clip with a
 * length ends (ENDED) when its position reaches that length. Listener calls are posted to the main
 * looper in the order the state changed. A snapshot is a plain solid bitmap.
 */
abstract class StandInPlayer {

    /** Colour of every snapshot frame. */
    private static final int FRAME_COLOR = 0xFF37474F;

    final Handler mainHandler = new Handler(Looper.getMainLooper());
    final Context context;

    private ILVPlayerListener listener;
    private TextureView textureView;
    private LVVideoScalingMode scalingMode;
    private boolean muted;

    private LVPlayerState state = LVPlayerState.STATE_IDLE;
    /** Raised by every start, seek and stop, so a queued step of an older one is dropped. */
    private int generation;
    /** Clip length; 0 for a live stream, which never ends by itself. */
    private long durationMs;
    /** Position at {@link #anchorUptime}, or the whole position while the clock stands. */
    private long positionMs;
    /** Uptime when the clock last started; -1 while it stands (not playing, or paused). */
    private long anchorUptime = -1;
    private boolean paused;
    private String recordingPath;

    private final Runnable endCheck = this::checkEnd;

    StandInPlayer(Context context) {
        this.context = context;
    }

    /** @return why the current data source can't play, or null when it can. */
    abstract LVPlayerError checkSource();

    /** Clip length of the current data source in ms (0 for live). */
    abstract long sourceDurationMs();

    /** Position the current data source starts from, in ms. */
    abstract long sourceStartMs();

    abstract int videoWidth();

    abstract int videoHeight();

    /** Called on the main thread when the clip has played to its end. */
    void onCompletion() {
    }

    public void setPlayerListener(ILVPlayerListener listener) {
        this.listener = listener;
    }

    public void setTextureView(TextureView textureView) {
        this.textureView = textureView;
    }

    public void setVideoScalingMode(LVVideoScalingMode mode) {
        this.scalingMode = mode;
    }

    public void mute(boolean mute) {
        this.muted = mute;
    }

    public boolean isMute() {
        return muted;
    }

    /** Takes the audio focus for the stream's sound. */
    public void audioFocus() {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (am != null) {
            am.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }
    }

    public synchronized LVPlayerState getPlayerState() {
        return state;
    }

    public void start() {
        final int gen;
        synchronized (this) {
            gen = ++generation;
            stopClock();
            paused = false;
            recordingPath = null;
            final LVPlayerError error = checkSource();
            if (error != null) {
                setState(LVPlayerState.STATE_IDLE);
                mainHandler.post(() -> {
                    if (listener != null) {
                        listener.onError(error);
                    }
                });
                return;
            }
            durationMs = sourceDurationMs();
            positionMs = clamp(sourceStartMs());
            setState(LVPlayerState.STATE_BUFFERING);
        }
        mainHandler.post(() -> {
            if (becomeReady(gen)) {
                // Posted behind the READY report, so the first frame follows it.
                mainHandler.post(() -> {
                    if (listener != null) {
                        listener.onVideoSizeChanged(videoWidth(), videoHeight());
                        listener.onRenderedFirstFrame(0);
                    }
                });
            }
        });
    }

    public void stop() {
        synchronized (this) {
            generation++;
            stopClock();
            paused = false;
            positionMs = 0;
            recordingPath = null;
            setState(LVPlayerState.STATE_IDLE);
        }
    }

    public void release() {
        stop();
        listener = null;
        textureView = null;
    }

    /** Stops the clock; the state stays READY, so resume goes on from the same position. */
    synchronized void pausePlayback() {
        if (paused || state == LVPlayerState.STATE_IDLE || state == LVPlayerState.STATE_ENDED) {
            return;
        }
        stopClock();
        paused = true;
    }

    synchronized void resumePlayback() {
        if (!paused) {
            return;
        }
        paused = false;
        if (state == LVPlayerState.STATE_READY) {
            startClock();
        }
    }

    /** Moves to the position (kept within the clip), through BUFFERING back to READY. */
    void seekPlayback(long ms) {
        final int gen;
        synchronized (this) {
            if (state == LVPlayerState.STATE_IDLE) {
                return;
            }
            gen = ++generation;
            stopClock();
            positionMs = clamp(ms);
            setState(LVPlayerState.STATE_BUFFERING);
        }
        mainHandler.post(() -> becomeReady(gen));
    }

    synchronized long durationMs() {
        return durationMs;
    }

    synchronized long positionMs() {
        if (anchorUptime < 0) {
            return positionMs;
        }
        return clamp(positionMs + SystemClock.uptimeMillis() - anchorUptime);
    }

    synchronized boolean isPlaying() {
        return state == LVPlayerState.STATE_READY && !paused;
    }

    /** A plain solid frame of the video's size, or null while no frame is shown. */
    public Bitmap snapShot() {
        synchronized (this) {
            if (state != LVPlayerState.STATE_READY) {
                return null;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(videoWidth(), videoHeight(), Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(FRAME_COLOR);
        return bitmap;
    }

    /** Creates the file at path; recording runs until stopped or until playback stops or ends. */
    public synchronized LVPlayerCode startRecordingContent(String path) {
        if (state != LVPlayerState.STATE_READY || recordingPath != null) {
            return LVPlayerCode.LV_PLAYER_ERROR_INVALID_STATE;
        }
        File file = new File(path);
        File dir = file.getParentFile();
        if (dir != null) {
            dir.mkdirs();
        }
        try {
            new FileOutputStream(file).close();
        } catch (IOException e) {
            return LVPlayerCode.LV_PLAYER_ERROR_INVALID_STATE;
        }
        recordingPath = path;
        return LVPlayerCode.LV_PLAYER_SUCCESS;
    }

    /** Success only while a recording runs; one cut short by a stop or the clip's end fails. */
    public synchronized LVPlayerCode stopRecordingContent() {
        if (recordingPath == null) {
            return LVPlayerCode.LV_PLAYER_ERROR_INVALID_STATE;
        }
        recordingPath = null;
        return LVPlayerCode.LV_PLAYER_SUCCESS;
    }

    /** @return true when this call made the player READY for the start or seek numbered gen. */
    private boolean becomeReady(int gen) {
        synchronized (this) {
            if (gen != generation || state != LVPlayerState.STATE_BUFFERING) {
                return false;
            }
            if (!paused) {
                startClock();
            }
            setState(LVPlayerState.STATE_READY);
        }
        return true;
    }

    private void checkEnd() {
        synchronized (this) {
            if (!isPlaying() || durationMs <= 0) {
                return;
            }
            long now = positionMs();
            if (now < durationMs) {
                startClock();
                return;
            }
            stopClock();
            positionMs = durationMs;
            recordingPath = null;
            setState(LVPlayerState.STATE_ENDED);
        }
        mainHandler.post(this::onCompletion);
    }

    private void startClock() {
        positionMs = positionMs();
        anchorUptime = SystemClock.uptimeMillis();
        mainHandler.removeCallbacks(endCheck);
        if (durationMs > 0) {
            mainHandler.postDelayed(endCheck, Math.max(0, durationMs - positionMs));
        }
    }

    private void stopClock() {
        positionMs = positionMs();
        anchorUptime = -1;
        mainHandler.removeCallbacks(endCheck);
    }

    private long clamp(long ms) {
        if (ms < 0) {
            return 0;
        }
        return durationMs > 0 && ms > durationMs ? durationMs : ms;
    }

    /** Call with the lock held; the listener hears of the change on the main looper. */
    private void setState(final LVPlayerState newState) {
        if (state == newState) {
            return;
        }
        state = newState;
        mainHandler.post(() -> {
            if (listener != null) {
                listener.onPlayerStateChange(newState);
            }
        });
    }
}
