package com.aliyun.iotx.linkvisual.devmodel;

import android.content.Context;

import com.aliyun.alink.linksdk.tmp.device.panel.listener.IPanelCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import standin.iot.IoTStore;

/**
 * Stand-in for the vendor camera SDK's device model: one camera of the IoT cloud stand-in
 * ({@link IoTStore}) with its thing-model properties, events, pictures, recordings and plan.
 */
public class IPCDevice {
    private final String iotId;

    public IPCDevice(Context context, String iotId) {
        this.iotId = iotId;
    }

    private Map<String, Object> params() {
        return Collections.<String, Object>singletonMap("iotId", iotId);
    }

    public void queryDevPictureFileList(long startTime, long endTime, int pageIndex, int pageSize, int type, int source,
                                        IoTCallback callback) {
        IoTStore s = IoTStore.get();
        s.call("queryDevPictureFileList", params(), callback, () -> s.pictures(iotId, startTime, endTime, pageIndex, pageSize));
    }

    public void batchDeleteDevPictureFile(List<String> pictureIds, IoTCallback callback) {
        IoTStore s = IoTStore.get();
        s.call("batchDeleteDevPictureFile", params(), callback, () -> s.deletePictures(iotId, pictureIds));
    }

    public void queryEventLst(String apiVersion, long beginTime, long endTime, int eventType, int pageNo, int pageSize,
                              IoTCallback callback) {
        IoTStore s = IoTStore.get();
        s.call("queryEventLst", params(), callback, () -> s.events(iotId, beginTime, endTime, eventType, pageNo, pageSize));
    }

    public void getVodByEventId(String apiVersion, String eventId, IoTCallback callback) {
        IoTStore s = IoTStore.get();
        s.call("getVodByEventId", params(), callback, () -> s.vodByEvent(iotId, eventId));
    }

    public void queryMonthVideos(String yearMonth, IoTCallback callback) {
        IoTStore s = IoTStore.get();
        s.call("queryMonthVideos", params(), callback, () -> s.monthRecords(iotId, false, yearMonth));
    }

    public void queryVideoLst(int recordType, int beginTime, int endTime, int streamType, int pageStart, int pageSize,
                              IoTCallback callback) {
        IoTStore s = IoTStore.get();
        s.call("queryVideoLst", params(), callback,
                () -> s.records(iotId, false, recordType, beginTime, endTime, streamType, pageStart, pageSize));
    }

    /** The recordings on the camera's SD card that overlap [beginTime, endTime] (epoch seconds). */
    public void queryCardVideoLst(int beginTime, int endTime, int pageStart, int pageSize, IoTCallback callback) {
        IoTStore s = IoTStore.get();
        s.call("queryCardVideoLst", params(), callback,
                () -> s.records(iotId, true, 0, beginTime, endTime, 0, pageStart, pageSize));
    }

    /** {"url"} a cloud recording of that file name is downloaded from. */
    public void queryVideoUrl(String fileName, IoTCallback callback) {
        IoTStore s = IoTStore.get();
        s.call("queryVideoUrl", params(), callback, () -> s.recordUrl(iotId, fileName));
    }

    public void getEventRecordPlan2Dev(int streamType, IoTCallback callback) {
        IoTStore s = IoTStore.get();
        s.call("getEventRecordPlan2Dev", params(), callback, () -> s.devicePlan(iotId));
    }

    public void addEventRecordPlan2Dev(String planId, int streamType, IoTCallback callback) {
        IoTStore s = IoTStore.get();
        s.call("addEventRecordPlan2Dev", params(), callback, () -> s.bindPlan(iotId, planId));
    }

    public void deleteEventRecordPlan2Dev(int streamType, IoTCallback callback) {
        IoTStore s = IoTStore.get();
        s.call("deleteEventRecordPlan2Dev", params(), callback, () -> s.unbindPlan(iotId));
    }

    public void setProperties(Map<String, Object> properties, IPanelCallback callback) {
        IoTStore s = IoTStore.get();
        s.panel(callback, () -> s.setProperties(iotId, properties));
    }

    public void getProperties(IPanelCallback callback) {
        IoTStore s = IoTStore.get();
        s.panel(callback, () -> s.getProperties(iotId));
    }

    public void formatStorageMedium(IPanelCallback callback) {
        IoTStore s = IoTStore.get();
        s.panel(callback, () -> s.formatStorage(iotId));
    }

    public void ptzCalibrate(int channel, IPanelCallback callback) {
        IoTStore s = IoTStore.get();
        // Calibration only sends action -1, the same call stopPTZ makes, and the channel is
        // dropped, so the store sees no calibration run such as a real camera's pan-tilt makes.
        s.panel(callback, () -> s.ptz(iotId, -1));
    }

    public void startPTZ(int action, int speed, IPanelCallback callback) {
        IoTStore s = IoTStore.get();
        // The speed argument is dropped in this stub and only the action reaches the store,
        // whereas the camera SDK passes a speed for the pan-tilt movement.
        s.panel(callback, () -> s.ptz(iotId, action));
    }

    public void PTZActionControl(int action, int speed, IPanelCallback callback) {
        IoTStore s = IoTStore.get();
        s.panel(callback, () -> s.ptz(iotId, action));
    }

    public void stopPTZ() {
        IoTStore s = IoTStore.get();
        s.panel(null, () -> s.ptz(iotId, -1));
    }

    public void musicPlay(int cmd, String fileName, String host, String user, String size, String port, String path,
                          String secret, IPanelCallback callback) {
        IoTStore s = IoTStore.get();
        s.panel(callback, () -> s.music(iotId, cmd, fileName, host, user, size, port, path, secret));
    }
}
