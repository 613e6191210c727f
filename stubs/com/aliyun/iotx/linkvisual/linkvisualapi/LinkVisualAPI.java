package com.aliyun.iotx.linkvisual.linkvisualapi;

import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.iot.IoTStore;

/**
 * Stand-in for the vendor camera SDK's cloud API: bindings, sharing, products, thing-model
 * properties, switches and feedback of the IoT cloud stand-in ({@link IoTStore}).
 */
public class LinkVisualAPI {
    private static final LinkVisualAPI INSTANCE = new LinkVisualAPI();

    public static LinkVisualAPI getInstance() {
        return INSTANCE;
    }

    private static Map<String, Object> iot(String iotId) {
        return Collections.<String, Object>singletonMap("iotId", iotId);
    }

    /** The cameras owned by the account (owned = 1) or shared with it (owned = 0). */
    public void listBindingByAccount(int owned, IoTCallback callback) {
        IoTStore s = IoTStore.get();
        s.call("listBindingByAccount", Collections.<String, Object>singletonMap("owned", owned), callback,
                () -> s.listBinding(owned));
    }

    public void listBindingByDev(String iotId, IoTCallback callback) {
        IoTStore s = IoTStore.get();
        s.call("listBindingByDev", iot(iotId), callback, () -> s.listBindingByDev(iotId));
    }

    public void unbindByManager(List<String> iotIdList, String identityId, IoTCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("iotIdList", iotIdList);
        params.put("identityId", identityId);
        IoTStore s = IoTStore.get();
        s.call("unbindByManager", params, callback, () -> s.unbindByManager(iotIdList, identityId));
    }

    public void meDeviceShareExecute(Map<String, Object> params, IoTCallback callback) {
        IoTStore s = IoTStore.get();
        s.call("meDeviceShareExecute", params, callback, () -> s.share(params));
    }

    public void getByAppKey(IoTCallback callback) {
        IoTStore s = IoTStore.get();
        s.call("getByAppKey", null, callback, s::products);
    }

    public void getByProductKey(String productKey, IoTCallback callback) {
        IoTStore s = IoTStore.get();
        s.call("getByProductKey", Collections.<String, Object>singletonMap("productKey", productKey), callback,
                () -> s.productInfo(productKey));
    }

    public void getPhysicalModel(String iotId, IoTCallback callback) {
        IoTStore s = IoTStore.get();
        s.call("getPhysicalModel", iot(iotId), callback, () -> s.physicalModel(iotId));
    }

    public void propertyGet(String iotId, String property, IoTCallback callback) {
        IoTStore s = IoTStore.get();
        s.call("propertyGet", iot(iotId), callback, () -> s.propertyGet(iotId, property));
    }

    public void propertySet(String iotId, String property, String value, IoTCallback callback) {
        IoTStore s = IoTStore.get();
        s.call("propertySet", iot(iotId), callback,
                () -> s.setProperties(iotId, Collections.singletonMap(property, value)));
    }

    public void getSwitchOfDevRecord(String iotId, IoTCallback callback) {
        IoTStore s = IoTStore.get();
        s.call("getSwitchOfDevRecord", iot(iotId), callback, () -> s.recordSwitch(iotId, null));
    }

    public void setSwitchOfDevRecord(String iotId, boolean switchOn, IoTCallback callback) {
        IoTStore s = IoTStore.get();
        s.call("setSwitchOfDevRecord", iot(iotId), callback, () -> s.recordSwitch(iotId, switchOn));
    }

    public void messageGetNoticeList(String iotId, IoTCallback callback) {
        IoTStore s = IoTStore.get();
        s.call("messageGetNoticeList", iot(iotId), callback, () -> s.noticeList(iotId));
    }

    public void messageNoticeSet(String iotId, String noticeType, boolean enabled, IoTCallback callback) {
        IoTStore s = IoTStore.get();
        s.call("messageNoticeSet", iot(iotId), callback, () -> s.noticeSet(iotId, noticeType, enabled));
    }

    public void setDeviceNickName(String iotId, String nickName, IoTCallback callback) {
        IoTStore s = IoTStore.get();
        s.call("setDeviceNickName", iot(iotId), callback, () -> s.setNickName(iotId, nickName));
    }

    public void setFeedbackAdd(Map<String, Object> params, IoTCallback callback) {
        IoTStore s = IoTStore.get();
        s.call("setFeedbackAdd", params, callback, () -> s.feedbackAdd(params));
    }

    public void setFeedbackQuerybyuid(Map<String, Object> params, IoTCallback callback) {
        IoTStore s = IoTStore.get();
        s.call("setFeedbackQuerybyuid", params, callback, () -> s.feedbackList(params));
    }

    public void setFeedbackGetbytopicId(Map<String, Object> params, IoTCallback callback) {
        IoTStore s = IoTStore.get();
        s.call("setFeedbackGetbytopicId", params, callback, () -> s.feedbackTopic(params));
    }

    public void setFeedbackReplyAdd(Map<String, Object> params, IoTCallback callback) {
        IoTStore s = IoTStore.get();
        s.call("setFeedbackReplyAdd", params, callback, () -> s.feedbackReply(params));
    }
}
