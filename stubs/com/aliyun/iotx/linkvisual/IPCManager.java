package com.aliyun.iotx.linkvisual;

import android.content.Context;

import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iotx.linkvisual.devmodel.IPCDevice;
import com.aliyun.iotx.linkvisual.linkvisualapi.bean.TimeSection;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.iot.IoTStore;

/**
 * Stand-in for the vendor camera SDK's manager: the cameras and the account's event-record plans
 * of the IoT cloud stand-in ({@link IoTStore}).
 */
public class IPCManager {
    private static final IPCManager INSTANCE = new IPCManager();
    private Context context;

    public static IPCManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String appKey) {
        this.context = context.getApplicationContext();
        IoTStore.get();
    }

    public IPCDevice getDevice(String iotId) {
        return new IPCDevice(context, iotId);
    }

    public void setEventRecordPlan(String name, List<Integer> eventTypeList, int preRecordDuration, int recordDuration,
                                   boolean allDay, List<TimeSection> timeSections, IoTCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("name", name);
        IoTStore s = IoTStore.get();
        s.call("setEventRecordPlan", params, callback,
                () -> s.createPlan(name, eventTypeList, preRecordDuration, recordDuration, allDay, timeSections));
    }

    public void updateEventRecordPlan(String planId, String name, List<Integer> eventTypeList, int preRecordDuration,
                                      int recordDuration, boolean allDay, List<TimeSection> timeSections,
                                      IoTCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("planId", planId);
        IoTStore s = IoTStore.get();
        s.call("updateEventRecordPlan", params, callback,
                () -> s.updatePlan(planId, name, eventTypeList, preRecordDuration, recordDuration, allDay, timeSections));
    }
}
