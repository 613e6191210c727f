/*
 * Plays cloud recordings for the device in iotId and fills a calendar and a time ruler from the
 * device's record data. A month query fetches a recordFlags string of 0/1 characters and marks
 * matching days clickable; any failure or unusable reply instead marks a broad default set of
 * days. A day query pages through the device's video list, retrying each page request once, and
 * keeps only files that overlap the day. The shared dayStartSeconds field is checked at each
 * asynchronous step so that replies for a day the user has since left are dropped.
 */
package com.aliyun.iot.ipcview.activity.play.vod;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.ilop.R;
import com.aliyun.iot.ilop.eyrizon.utils.StringUtils;
import com.aliyun.iot.ilop.eyrizon.utils.TimeUtils;
import com.aliyun.iot.ipcview.beans.VideoInfo;
import com.aliyun.iot.ipcview.widget.calendar.CalendarDialog;
import com.aliyun.iotx.linkvisual.IPCManager;
import com.haibin.calendarview.CalendarView;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewEventVideoPlayActivity extends BaseVodPlayActivity {
    /**
     * Paging stops before this page index: pages 0, 1 and 2 can be fetched, because a next page is
     * requested only while pageStart + 1 < 3.
     */
    private final int MAX_PAGE_START = 3;

    @Override
    public void initView() {
        super.initView();
        setHeaderTitle(getString(R.string.ipc_video_title_cloud));
    }

    @Override
    public void playVideoFile(String videoAddr, long startPlayTime) {
        // The source is a cloud record file name plus a start offset; audio focus is requested
        // before playback starts.
        vodPlayer.setDataSourceByCloudRecordFileName(iotId, videoAddr, startPlayTime);
        vodPlayer.audioFocus();
        vodPlayer.start();
    }

    /**
     * Left empty: time-range queries send nothing here, and day lists come only from
     * queryVideoListForDay.
     */
    @Override
    public void queryVodByTimeRange(int year, int month, long dayStartSeconds) {
    }

    @Override
    public void queryVideosForMonth(CalendarView calendarView, int year, int month) {
        // The weak reference keeps the pending network callback from holding the calendar view
        // alive after it is dismissed.
        WeakReference<CalendarView> calendarViewRef = new WeakReference<>(calendarView);
        // Builds the month key arithmetically; for example, year 2024 and month 3 give 202403, so
        // single-digit months get their leading zero without any formatting.
        String ym = String.valueOf(year * 100 + month);
        queryMonthVideo(ym, year, month, calendarViewRef);
    }

    @Override
    public void queryVideoListForDay(long dayTime) {
        // dayTime is both the stale-reply key and the range start; the end is the last second of
        // the day, so 1700000000 gives 1700086399. The query starts at page 0 with 500 entries per
        // page and record type 0.
        getEventVideoList(dayTime, (int) dayTime, (int) ((dayTime + TimeUnit.DAYS.toSeconds(1) - 1)), 0, 500, 0);
    }

    private void queryMonthVideo(String recordDate, final int year, final int month, final WeakReference<CalendarView> calendarViewRef) {
        IPCManager.getInstance().getDevice(iotId).queryMonthVideos(recordDate, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest request, Exception e) {
                forwardErrorMonthVideoData(NewEventVideoPlayActivity.this, year, month, calendarViewRef);
            }

            @Override
            public void onResponse(IoTRequest request, IoTResponse response) {
                // Replies that arrive after the activity has finished are ignored rather than
                // touching its views.
                if (isActivityFinished()) return;
                if (response.getCode() == 200 && response.getData() != null && !StringUtils.isNullOrEmpty(response.getData().toString())) {
                    Object data = response.getData();
                    String recordFlags = "";
                    // The payload may arrive as an org.json object or as something else; anything
                    // else is parsed with fastjson from its string form.
                    if (data instanceof JSONObject) {
                        recordFlags = ((JSONObject) data).optString("recordFlags");
                    } else {
                        com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(String.valueOf(data));
                        recordFlags = jsonObject.getString("recordFlags");
                    }
                    // Only a non-empty string made entirely of 0 and 1 is accepted, and any other
                    // value falls through to the fallback marking. A valid string that yields no
                    // dates still returns here without using the fallback.
                    if (!StringUtils.isNullOrEmpty(recordFlags) && recordFlags.matches("[0-1]+")) {
                        Map<String, com.haibin.calendarview.Calendar> map = CalendarDialog.generateClickableDate(year, month, recordFlags.toCharArray());
                        if (map.size() > 0) {
                            if (calendarViewRef.get() != null) {
                                calendarViewRef.get().addSchemeDate(map);
                            }
                            addClickableDates(map);
                        }
                        return;
                    }
                }
                forwardErrorMonthVideoData(NewEventVideoPlayActivity.this, year, month, calendarViewRef);
            }
        });
    }

    private void addErrorMonthVideoData(int year, int month, WeakReference<CalendarView> calendarViewRef) {
        // Default flags used when the real month data is unavailable; all 32 entries start as '1'.
        final char[] ovsoData = {'1', '1', '1', '1', '1', '1', '1', '1', '1', '1', '1', '1', '1', '1', '1', '1', '1', '1', '1', '1', '1', '1', '1', '1', '1', '1', '1', '1', '1', '1', '1', '1'};
        Calendar calendar = Calendar.getInstance();
        int currentYear = calendar.get(Calendar.YEAR);
        int currentMonth = calendar.get(Calendar.MONTH) + 1;
        int currentDay = calendar.get(Calendar.DAY_OF_MONTH);
        // For the current month, entries from index currentDay - 1 onward are cleared. For
        // example, on day 10, indices 9 through 31 become '0'. For any other month, every flag
        // stays '1'.
        if (year == currentYear && currentMonth == month) {
            for (int i = currentDay - 1; i < 32; i++) {
                ovsoData[i] = '0';
            }
        }
        Map<String, com.haibin.calendarview.Calendar> map = CalendarDialog.generateClickableDate(year, month, ovsoData);
        if (calendarViewRef.get() != null) {
            calendarViewRef.get().addSchemeDate(map);
        }
        addClickableDates(map);
    }

    private void getEventVideoList(final long dayStartSeconds, int beginTime, int endTime, final int pageStart, final int pageSize, final int recordType) {
        // A request is started only while this day is still selected; this also stops recursive
        // page requests once the user moves to another day.
        if (NewEventVideoPlayActivity.this.dayStartSeconds != dayStartSeconds) return;
        // Each page gets exactly one retry: the first call passes true and every retry passes
        // false.
        final boolean needRetry = true;
        getEventVideoListInter(dayStartSeconds, beginTime, endTime, pageStart, pageSize, recordType, needRetry);
    }

    private void getEventVideoListInter(final long dayStartSeconds, int beginTime, int endTime, final int pageStart, final int pageSize, final int recordType, final boolean needRetry) {
        final int stream = 1;
        IPCManager.getInstance().getDevice(iotId).queryVideoLst(recordType, beginTime, endTime, stream, pageStart, pageSize, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest ioTRequest, Exception e) {
                // A transport failure retries once like a bad response, then shows the
                // not-connected cover.
                Log.d(tag, "onFailure");
                // Failures for a day that is no longer selected are dropped, so no retry or cover
                // is shown for it.
                if (NewEventVideoPlayActivity.this.dayStartSeconds != dayStartSeconds) return;
                if (needRetry)
                    getEventVideoListInter(dayStartSeconds, beginTime, endTime, pageStart, pageSize, recordType, false);
                else
                    showCoverNotConnect();
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                // The reply is handed to processGetEventAndRecordVideoResponse through the static
                // forwarder, with the same paging arguments and retry flag.
                forwardEventVideoResponse(NewEventVideoPlayActivity.this, ioTResponse, dayStartSeconds, beginTime, endTime, pageStart, pageSize, recordType, needRetry);
            }
        });
    }

    public static void forwardErrorMonthVideoData(NewEventVideoPlayActivity activity, int year, int month, WeakReference calendarViewRef) {
        activity.addErrorMonthVideoData(year, month, calendarViewRef);
    }

    public static void forwardEventVideoResponse(NewEventVideoPlayActivity activity, IoTResponse response, long dayStartSeconds, int beginTime, int endTime, int pageStart, int pageSize, int recordType, boolean needRetry) {
        activity.processGetEventAndRecordVideoResponse(response, dayStartSeconds, beginTime, endTime, pageStart, pageSize, recordType, needRetry);
    }

    private void processGetEventAndRecordVideoResponse(IoTResponse response, final long dayStartSeconds, int beginTime, int endTime, final int pageStart, final int pageSize, final int recordType, final boolean needRetry) {
        // Stale replies are discarded before any retry is issued or any view is changed.
        if (NewEventVideoPlayActivity.this.dayStartSeconds != dayStartSeconds) return;
        // A non-200 code retries once and then shows the not-connected cover. A missing payload or
        // a payload that is not an org.json object retries once and then shows the data-error
        // cover.
        if (response.getCode() != 200) {
            if (needRetry)
                getEventVideoListInter(dayStartSeconds, beginTime, endTime, pageStart, pageSize, recordType, false);
            else
                showCoverNotConnect();
        } else {
            Object data = response.getData();
            if (data == null) {
                if (needRetry)
                    getEventVideoListInter(dayStartSeconds, beginTime, endTime, pageStart, pageSize, recordType, false);
                else
                    showCoverDataError();
                return;
            }
            if (!(data instanceof JSONObject)) {
                if (needRetry)
                    getEventVideoListInter(dayStartSeconds, beginTime, endTime, pageStart, pageSize, recordType, false);
                else
                    showCoverDataError();
                return;
            }
            JSONArray recordFileList;
            try {
                // The selected day is checked again before parsing, and again inside the loop and
                // after it, so a day switch during parsing abandons the rest.
                if (NewEventVideoPlayActivity.this.dayStartSeconds != dayStartSeconds) return;
                recordFileList = ((JSONObject) data).getJSONArray("recordFileList");
                if (recordFileList != null) {
                    List<VideoInfo> videoList = new LinkedList<>();
                    int len = recordFileList.length();
                    for (int i = 0; i < len; i++) {
                        JSONObject fileObject = recordFileList.getJSONObject(i);
                        VideoInfo videoInfo = new VideoInfo();
                        videoInfo.iotId = iotId;
                        videoInfo.fileName = fileObject.getString("fileName");
                        videoInfo.streamType = fileObject.getInt("streamType");
                        videoInfo.fileSize = fileObject.getInt("fileSize");
                        videoInfo.recordType = fileObject.getInt("recordType");
                        // Begin and end times come as "yyyy-MM-dd HH:mm:ss" strings; they are
                        // converted by TimeUtils and then parsed as longs for the overlap test.
                        videoInfo.beginTime = TimeUtils.date2TimeStamp(fileObject.getString("beginTime"), "yyyy-MM-dd HH:mm:ss");
                        videoInfo.endTime = TimeUtils.date2TimeStamp(fileObject.getString("endTime"), "yyyy-MM-dd HH:mm:ss");
                        videoInfo.dayTime = dayStartSeconds;

                        if (NewEventVideoPlayActivity.this.dayStartSeconds != dayStartSeconds) return;

                        long fileBeginTime = Long.parseLong(videoInfo.beginTime);
                        long fileEndTime = Long.parseLong(videoInfo.endTime);

                        // Keeps only files that overlap the requested range. A file that ends
                        // exactly at beginTime, or starts exactly at endTime, is skipped.
                        if (fileBeginTime >= endTime || fileEndTime <= beginTime) {
                            continue;
                        }
                        videoList.add(videoInfo);
                    }
                    if (NewEventVideoPlayActivity.this.dayStartSeconds != dayStartSeconds) return;

                    // Only a non-empty batch is appended, and the ruler is redrawn once per page
                    // rather than once per file.
                    if (videoList.size() > 0) {
                        addVideoList(videoList);
                        updateTimeRulerView();
                    }
                    // With no videos collected so far and a short page, the no-video cover is
                    // shown. With a full page of 500, the next page is fetched. For example, full
                    // pages at indices 0 and 1 lead to page 2, but a full page 2 ends with success
                    // because 2 + 1 is not less than 3. A full page whose files were all filtered
                    // out still continues paging.
                    if (getVideoCount() == 0 && recordFileList.length() < pageSize) {
                        showCoverNoneVideo();
                    } else if (len > 0 && len == pageSize && ((pageStart + 1) < MAX_PAGE_START)) {
                        getEventVideoList(dayStartSeconds, beginTime, endTime, pageStart + 1, pageSize, recordType);
                    } else {
                        onVideoListQuerySuccess();
                    }
                } else {
                    showCoverDataError();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(tag, e.toString());
                showCoverDataError();
            }
        }
    }
}
