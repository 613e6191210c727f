package com.aliyun.iotx.linkvisual.media.player;

import android.content.Context;
import android.text.TextUtils;

import com.aliyun.iotx.linkvisual.media.player.bean.LVPlayerError;
import com.aliyun.iotx.linkvisual.media.player.listener.ILVVodPlayerCompletionListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the camera SDK's playback player for recordings on the camera's card and in the
 * cloud (a camera and a video renderer are not rebuilt). The clip's length comes from its data
 * source: the begin and end times of a card recording, or the time span a cloud file name
 * carries (its last two numbers, as yyyyMMddHHmmss, epoch seconds, epoch ms or HHmmss). A file
 * name without such a span names no clip the player can open, and start reports an error.
 */
public class LVVodPlayer extends StandInPlayer {

    private static final Pattern NUMBER = Pattern.compile("\\d{6,}");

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
        this.clipMs = clipLengthMs(fileName);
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

    /** Length of the span the name's last two numbers give, or 0 when they give none. */
    static long clipLengthMs(String fileName) {
        if (fileName == null) {
            return 0;
        }
        List<String> numbers = new ArrayList<>();
        Matcher m = NUMBER.matcher(fileName);
        while (m.find()) {
            numbers.add(m.group());
        }
        if (numbers.size() < 2) {
            return 0;
        }
        String begin = numbers.get(numbers.size() - 2);
        String end = numbers.get(numbers.size() - 1);
        if (begin.length() != end.length()) {
            return 0;
        }
        long span = toMs(end) - toMs(begin);
        return span > 0 ? span : 0;
    }

    private static long toMs(String number) {
        switch (number.length()) {
            case 14:
                SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
                format.setTimeZone(TimeZone.getTimeZone("UTC"));
                try {
                    return format.parse(number).getTime();
                } catch (ParseException e) {
                    return 0;
                }
            case 13:
                return Long.parseLong(number);
            case 10:
                return Long.parseLong(number) * 1000L;
            case 6:
                int value = Integer.parseInt(number);
                return ((value / 10000) * 3600L + (value / 100 % 100) * 60L + value % 100) * 1000L;
            default:
                return 0;
        }
    }
}
