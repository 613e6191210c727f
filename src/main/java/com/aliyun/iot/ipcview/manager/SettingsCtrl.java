/*
 * Keeps a local cache of camera settings in SharedPreferenceManager matched to the device, using
 * IPCManager's property read and write calls. getProperties reads all properties and parses the
 * {code, data} JSON envelope. For each known key present, it compares the device value with the
 * cached one and stores it when they differ. The needUpdate helpers do that comparison and report
 * per-key results to an AbstractUpdateSettingCallback, filtered by the callback's requestKeys.
 * updateSettings writes a map and, when the device answers with code 200, runs getProperties with
 * the same callback, so the caller learns the outcome from the re-read values.
 * updateSettingsWithoutGetProperties only writes and reports once for the whole request.
 */
package com.aliyun.iot.ipcview.manager;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.linksdk.tmp.device.panel.listener.IPanelCallback;
import com.aliyun.iotx.linkvisual.IPCManager;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Holds no per-instance state beyond constants; the cached values live in SharedPreferenceManager
 * and per-request state lives in the callback object.
 */
public class SettingsCtrl {
    /**
     * Private so the holder's instance is the only one created.
     */
    private SettingsCtrl() {
    }

    /**
     * The instance is built when SettingsCtrlHolder is first touched, so creation is lazy and the
     * JVM's class initialization rules make it happen once even with concurrent callers.
     */
    public static SettingsCtrl getInstance() {
        return SettingsCtrlHolder.INSTANCE;
    }

    /**
     * A device reply is expected to look like {"code":200,"data":{...}}; both read and write paths
     * treat only code 200 as success.
     */
    public static final String KEY_CODE = "code";
    public static final String KEY_DATA = "data";
    /**
     * Each property inside data is itself an object whose reading sits under this key, for example
     * {"MicSwitch":{"value":1}}.
     */
    private static final String KEY_VALUE = "value";

    /**
     * Initialization-on-demand holder for the singleton.
     */
    public static class SettingsCtrlHolder {
        public static final SettingsCtrl INSTANCE = new SettingsCtrl();

        private SettingsCtrlHolder() {
        }
    }

    /**
     * Compares the device's integer flag (1 = on) with the cached boolean.
     * @return true when the cached value has to be updated
     */
    private boolean needUpdateBoolSp(JSONObject jsonObject, String key, boolean oldValue, AbstractUpdateSettingCallback callback) {
        // A property object without "value" falls through to the failure report below and leaves
        // the cache unchanged.
        if (jsonObject.containsKey(KEY_VALUE)) {
            // Only the integer 1 maps to true; 0, 2 or any other number maps to false. A present
            // but null value would throw on unboxing, which getProperties' outer catch turns into
            // onFail(null).
            boolean newValue = jsonObject.getInteger(KEY_VALUE) == 1;
            // XOR is true only when the two booleans differ, e.g. cached true and device 0 gives
            // true ^ false = true.
            if (oldValue ^ newValue) {
                // Results are reported only for keys the caller asked about, so a refresh after
                // writing MicSwitch does not report SpeakerSwitch.
                if (null != callback && callback.containKey(key)) {
                    callback.onSuccess(key, newValue);
                }
                // A true result guarantees the device value is the opposite of oldValue, which is
                // why callers store !oldValue instead of re-reading the JSON.
                return true;
            }
        }
        // Reached both when "value" is missing and when the device value equals the cache, so a
        // requested key that did not change is reported through onFail.
        if (null != callback && callback.containKey(key)) {
            callback.onFail(key);
        }
        return false;
    }

    /**
     * Compares the device's float value with the cached one.
     * @return true when the cached value has to be updated
     */
    private boolean needUpdateFloatSp(JSONObject jsonObject, String key, float oldValue, AbstractUpdateSettingCallback callback) {
        if (jsonObject.containsKey(KEY_VALUE)) {
            // The float path is used for capacity values, which need a tolerance instead of exact
            // equality.
            float newValue = jsonObject.getFloatValue(KEY_VALUE);
            // Differences of 0.001 or less count as unchanged: cached 10.0 and device 10.0005 keep
            // the cache, while device 10.5 triggers an update.
            if (Math.abs(newValue - oldValue) > 0.001) {
                if (null != callback && callback.containKey(key)) {
                    callback.onSuccess(key, newValue);
                }
                return true;
            }
        }
        if (null != callback && callback.containKey(key)) {
            callback.onFail(key);
        }
        return false;
    }

    /**
     * Compares the device's integer value with the cached one.
     * @return true when the cached value has to be updated
     */
    private boolean needUpdateIntSp(JSONObject jsonObject, String key, int oldValue, AbstractUpdateSettingCallback callback) {
        if (jsonObject.containsKey(KEY_VALUE)) {
            // The boxed Integer is unboxed here, so a null "value" throws and is handled by the
            // caller's catch block.
            int newValue = jsonObject.getInteger(KEY_VALUE);
            // On true, the caller stores the device value from the same JSON object, so the cache
            // ends up equal to newValue.
            if (newValue != oldValue) {
                if (null != callback && callback.containKey(key)) {
                    callback.onSuccess(key, newValue);
                }
                return true;
            }
        }
        if (null != callback && callback.containKey(key)) {
            callback.onFail(key);
        }
        return false;
    }


    /**
     * Refreshes the cache only; with no callback nothing is reported.
     */
    public void getProperties(final String deviceId) {
        getProperties(deviceId, null);
    }


    /**
     * Writes and then refreshes the cache without reporting to anyone.
     */
    public void updateSettings(final String deviceId, final Map<String, Object> settings) {
        updateSettings(deviceId, settings, null);
    }

    /**
     * Sends the write and reports the device's answer, but never re-reads properties, so the cache
     * in SharedPreferenceManager is not touched by this path.
     */
    public void updateSettingsWithoutGetProperties(final String deviceId, final Map<String , Object> settings, final AbstractUpdateSettingCallback settingCallback){
        if (null != settingCallback) {
            // Stores the map's keySet view, which is backed by the map, so later changes to the
            // map change the keys the callback sees.
            settingCallback.setRequestKeys(settings.keySet());
        }
        IPCManager.getInstance().getDevice(deviceId).setProperties(settings, new IPanelCallback() {
            @Override
            public void onComplete(boolean isSuccess, Object value) {
                // Without a callback there is no one to report to, and nothing else is done with
                // the reply.
                if (null == settingCallback) {
                    return;
                }
                if (isSuccess && null != value && !TextUtils.isEmpty(String.valueOf(value))) {
                    // The reply text is parsed as a JSON object holding at least the "code" field.
                    JSONObject result = JSON.parseObject(String.valueOf(value));
                    if (result.containsKey("code") && 200 == result.getInteger("code")) {
                        // Reports once for the whole request: keys is the Set's string form such
                        // as "[MicSwitch, SpeakerSwitch]" and values is null.
                        settingCallback.onSuccess(settings.keySet().toString(), null);
                    } else {
                        if (null != settingCallback) {
                            // On a non-200 reply the raw reply text is passed to onFail instead of
                            // a key name, unlike updateSettings, which passes null.
                            String data = String.valueOf(value);
                            if (TextUtils.isEmpty(data)) {
                                data = null;
                            }
                            settingCallback.onFail(data);
                        }
                    }
                } else if (null != settingCallback) {
                    // String.valueOf(null) yields the text "null", not an empty string, so a null
                    // reply reaches onFail as "null" and only an empty reply becomes null.
                    String data = String.valueOf(value);
                    if (TextUtils.isEmpty(data)) {
                        data = null;
                    }
                    settingCallback.onFail(data);
                }
            }
        });
    }

    /**
     * Reads all properties of the device and refreshes the cached settings.
     */
    public void getProperties(final String deviceId, final AbstractUpdateSettingCallback settingCallback) {
        // The read is asynchronous; all cache updates and callback reports happen inside
        // onComplete.
        IPCManager.getInstance().getDevice(deviceId).getProperties(new IPanelCallback() {

            @Override
            public void onComplete(boolean isSuccess, Object propertiesValue) {
                // A failed call, a null result or an empty string all skip parsing and go to
                // onFail(null) below.
                if (isSuccess && null != propertiesValue && !"".equals(String.valueOf(propertiesValue))) {
                    JSONObject result = JSON.parseObject(String.valueOf(propertiesValue));
                    // Both a 200 code and a data object are required; a 200 reply without data is
                    // treated as a failure.
                    if (result.containsKey(KEY_CODE)
                            && 200 == result.getInteger(KEY_CODE) && result.containsKey(KEY_DATA)) {
                        // A single try covers all keys: an exception on one key, such as a
                        // non-object entry or a null numeric value, stops the remaining keys and
                        // reports onFail(null), while cache writes already made stay in place.
                        try {
                            JSONObject data = result.getJSONObject(KEY_DATA);
                            // Each block runs only when the device sent that key; absent keys
                            // leave the cache untouched and produce no report.
                            if (data.containsKey("MicSwitch")) {
                                JSONObject micSwitch = data.getJSONObject("MicSwitch");
                                boolean oldMicSwitch = SharedPreferenceManager.getInstance().getMicSwitch();
                                if (needUpdateBoolSp(micSwitch, "MicSwitch", oldMicSwitch, settingCallback)) {
                                    // needUpdateBoolSp returned true only because the device value
                                    // differs, so flipping the cached value stores it: cached
                                    // false and device 1 stores true.
                                    SharedPreferenceManager.getInstance().setMicSwitch(!oldMicSwitch);
                                }
                            }
                            if (data.containsKey("SpeakerSwitch")){
                                JSONObject speaker = data.getJSONObject("SpeakerSwitch");
                                boolean oldSpeakerSwitch = SharedPreferenceManager.getInstance().getSpeakerSwitch();
                                if (needUpdateBoolSp(speaker, "SpeakerSwitch", oldSpeakerSwitch, settingCallback)) {
                                    SharedPreferenceManager.getInstance().setSpeakerSwitch(!oldSpeakerSwitch);
                                }
                            }
                            if (data.containsKey("StatusLightSwitch")) {
                                JSONObject light = data.getJSONObject("StatusLightSwitch");
                                boolean oldStatusLightSwitch = SharedPreferenceManager.getInstance().getStatusLightSwitch();
                                if (needUpdateBoolSp(light , "StatusLightSwitch", oldStatusLightSwitch, settingCallback)) {
                                    SharedPreferenceManager.getInstance().setStatusLightSwitch(!oldStatusLightSwitch);
                                }
                            }
                            if (data.containsKey("DayNightMode")){
                                JSONObject dayNightModel = data.getJSONObject("DayNightMode");
                                // Integer settings are stored straight from the device JSON once
                                // needUpdateIntSp confirms the value changed.
                                if (needUpdateIntSp(dayNightModel, "DayNightMode", SharedPreferenceManager.getInstance().getDayNightMode(), settingCallback)) {
                                    SharedPreferenceManager.getInstance().setDayNightMode(dayNightModel.getInteger(KEY_VALUE));
                                }
                            }
                            if (data.containsKey("StreamVideoQuality")) {
                                JSONObject videoQuality = data.getJSONObject("StreamVideoQuality");
                                if (needUpdateIntSp(videoQuality, "StreamVideoQuality", SharedPreferenceManager.getInstance().getStreamVideoQuality(), settingCallback)) {
                                    SharedPreferenceManager.getInstance().setStreamVideoQuality(videoQuality.getInteger(KEY_VALUE));
                                }
                            }

                            if (data.containsKey("SubStreamVideoQuality")) {
                                JSONObject subVideoQuality = data.getJSONObject("SubStreamVideoQuality");
                                if (needUpdateIntSp(subVideoQuality, "SubStreamVideoQuality", SharedPreferenceManager.getInstance().getSubStreamVideoQuality(), settingCallback)) {
                                    SharedPreferenceManager.getInstance().setSubStreamVideoQuality(subVideoQuality.getInteger(KEY_VALUE));
                                }
                            }

                            if (data.containsKey("ImageFlipState")){
                                JSONObject imageFlip = data.getJSONObject("ImageFlipState");
                                if (needUpdateIntSp(imageFlip, "ImageFlipState", SharedPreferenceManager.getInstance().getImageFlip(), settingCallback)) {
                                    SharedPreferenceManager.getInstance().setImageFlip(imageFlip.getInteger(KEY_VALUE));
                                }
                            }
                            if (data.containsKey("EncryptSwitch")) {
                                JSONObject encryptSwitch = data.getJSONObject("EncryptSwitch");
                                boolean oldEncryptSwitch = SharedPreferenceManager.getInstance().getEncryptSwitch();
                                if (needUpdateBoolSp(encryptSwitch, "EncryptSwitch", oldEncryptSwitch, settingCallback)) {
                                    SharedPreferenceManager.getInstance().setEncryptSwitch(!oldEncryptSwitch);
                                }
                            }
                            if (data.containsKey("AlarmSwitch")) {
                                JSONObject alarmSwitch = data.getJSONObject("AlarmSwitch");
                                boolean oldAlarmSwitch = SharedPreferenceManager.getInstance().getAlarmSwitch();
                                if (needUpdateBoolSp(alarmSwitch, "AlarmSwitch", oldAlarmSwitch, settingCallback)) {
                                    SharedPreferenceManager.getInstance().setAlarmSwitch(!oldAlarmSwitch);
                                }
                            }

                            if (data.containsKey("MotionDetectSensitivity")){
                                JSONObject motionDetectSensitivity = data.getJSONObject("MotionDetectSensitivity");
                                if (needUpdateIntSp(motionDetectSensitivity, "MotionDetectSensitivity" , SharedPreferenceManager.getInstance().getMotionDetectSensitivity(), settingCallback)) {
                                    SharedPreferenceManager.getInstance().setMotionDetectSensitivity(motionDetectSensitivity.getInteger(KEY_VALUE));
                                }
                            }

                            if (data.containsKey("VoiceDetectionSensitivity")) {
                                JSONObject voiceDetectSensitivity = data.getJSONObject("VoiceDetectionSensitivity");
                                if (needUpdateIntSp(voiceDetectSensitivity, "VoiceDetectionSensitivity" , SharedPreferenceManager.getInstance().getVoiceDetectSensitivity(), settingCallback)) {
                                    SharedPreferenceManager.getInstance().setVoiceDetectSensitivity(voiceDetectSensitivity.getInteger(KEY_VALUE));
                                }
                            }

                            if (data.containsKey("AlarmFrequencyLevel")){
                                JSONObject alarmFrequencyLevel = data.getJSONObject("AlarmFrequencyLevel");
                                if (needUpdateIntSp(alarmFrequencyLevel, "AlarmFrequencyLevel", SharedPreferenceManager.getInstance().getAlarmFrequencyLevel(), settingCallback)) {
                                    SharedPreferenceManager.getInstance().setAlarmFrequencyLevel(alarmFrequencyLevel.getInteger(KEY_VALUE));
                                }
                            }

                            if (data.containsKey("StorageStatus")){
                                JSONObject storageStatus = data.getJSONObject("StorageStatus");
                                if (needUpdateIntSp(storageStatus, "StorageStatus" , SharedPreferenceManager.getInstance().getStorageStatus(), settingCallback)) {
                                    SharedPreferenceManager.getInstance().setStorageStatus(storageStatus.getInteger(KEY_VALUE));
                                }
                            }

                            if (data.containsKey("StorageTotalCapacity")){
                                JSONObject totalCapacity = data.getJSONObject("StorageTotalCapacity");
                                // Capacities go through the float comparison, so changes of 0.001
                                // or less are not written to the cache.
                                if (needUpdateFloatSp(totalCapacity, "StorageTotalCapacity" , SharedPreferenceManager.getInstance().getStorageTotalCapacity(), settingCallback)) {
                                    SharedPreferenceManager.getInstance().setStorageTotalCapacity(totalCapacity.getFloatValue(KEY_VALUE));
                                }
                            }

                            if (data.containsKey("StorageRemainCapacity")){
                                JSONObject remainCapacity = data.getJSONObject("StorageRemainCapacity");
                                if (needUpdateFloatSp(remainCapacity, "StorageRemainCapacity" , SharedPreferenceManager.getInstance().getStorageRemainingCapacity(), settingCallback)) {
                                    SharedPreferenceManager.getInstance().setStorageRemainingCapacity(remainCapacity.getFloatValue(KEY_VALUE));
                                }
                            }

                            if (data.containsKey("StorageRecordMode")){
                                JSONObject storageRecordMode = data.getJSONObject("StorageRecordMode");
                                if (needUpdateIntSp(storageRecordMode, "StorageRecordMode" , SharedPreferenceManager.getInstance().getStorageRecordMode(), settingCallback)) {
                                    SharedPreferenceManager.getInstance().setStorageRecordMode(storageRecordMode.getInteger(KEY_VALUE));
                                }
                            }

                            // The alarm plan is not cached; its raw "value" string is passed to
                            // the callback without checking requestKeys, so any non-null callback
                            // receives it.
                            if (data.containsKey("AlarmNotifyPlan")) {
                                try {
                                    JSONObject alramNotify = data.getJSONObject("AlarmNotifyPlan");
                                    String value = alramNotify.getString(KEY_VALUE);
                                    if (null != settingCallback) {
                                        settingCallback.onSuccess("AlarmNotifyPlan", value);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    if (null != settingCallback) {
                                        settingCallback.onFail("AlarmNotifyPlan");
                                    }
                                }
                            } else {
                                // When the device omits the plan, the callback still gets
                                // onSuccess with "[]", an empty JSON array, so a successful read
                                // always reports this key to a non-null callback.
                                if (null != settingCallback) {
                                    settingCallback.onSuccess("AlarmNotifyPlan", new JSONArray().toString());
                                }
                            }

                            // From here to the end of the try block, keys are compared and stored
                            // directly with no callback report, so requesting them never yields
                            // onSuccess or onFail for the key itself.
                            if (data.containsKey("Reboot")){
                                JSONObject mValue = data.getJSONObject("Reboot");
                                if (mValue.containsKey("value")){
                                    // getInteger is unboxed into an int, so a null "value" throws
                                    // and ends the pass through the outer catch.
                                    int value = mValue.getInteger("value");
                                    int rebootMode = SharedPreferenceManager.getInstance().getRebootMode();
                                    if (value != rebootMode){
                                        SharedPreferenceManager.getInstance().setRebootMode(value);
                                    }
                                }
                            }

                            if (data.containsKey("WdrSupport")){
                                JSONObject wdrSupport = data.getJSONObject("WdrSupport");
                                if (wdrSupport.containsKey("value")) {
                                    // A changed value overwrites the cached mode; an equal one
                                    // leaves it as is.
                                    int value = wdrSupport.getInteger("value");
                                    int oldValue = SharedPreferenceManager.getInstance().getWdrSupportMode();
                                    if (value != oldValue) {
                                        SharedPreferenceManager.getInstance().setWdrSupportMode(value);
                                    }
                                }
                            }

                            if (data.containsKey("TimeDisplay")) {
                                JSONObject timeDisplay = data.getJSONObject("TimeDisplay");
                                if (timeDisplay.containsKey("value")) {
                                    int value = timeDisplay.getInteger("value");
                                    int oldValue = SharedPreferenceManager.getInstance().getTimeDisplayMode();
                                    if (value != oldValue) {
                                        SharedPreferenceManager.getInstance().setTimeDisplayMode(value);
                                    }
                                }
                            }

                            if (data.containsKey("ImageCorrect")) {
                                JSONObject ImageCorrect = data.getJSONObject("ImageCorrect");
                                if (ImageCorrect.containsKey("value")) {
                                    int value = ImageCorrect.getInteger("value");
                                    int oldValue = SharedPreferenceManager.getInstance().getImageCorrectMode();
                                    if (value != oldValue) {
                                        SharedPreferenceManager.getInstance().setImageCorrectMode(value);
                                    }
                                }
                            }

                            if (data.containsKey("DeviceName")) {
                                JSONObject deviceNameMode = data.getJSONObject("DeviceName");
                                if (deviceNameMode.containsKey("value")) {
                                    String value = deviceNameMode.getString("value");
                                    String oldValue = SharedPreferenceManager.getInstance().getDeviceNameMode();
                                    if (value != oldValue) {
                                        SharedPreferenceManager.getInstance().setDeviceNameMode(value);
                                    }
                                }
                            }

                            if (data.containsKey("GetSdcardInfo")) {
                                JSONObject getSdcardInfoMode = data.getJSONObject("GetSdcardInfo");
                                if (getSdcardInfoMode.containsKey("value")) {
                                    // String values use equals here, so equal text is not written
                                    // again.
                                    String value = getSdcardInfoMode.getString("value");
                                    String oldValue = SharedPreferenceManager.getInstance().getGetSdcardInfoMode();
                                    if (!value.equals(oldValue)) {
                                        SharedPreferenceManager.getInstance().setGetSdcardInfoMode(value);
                                    }
                                }
                            }

                            if (data.containsKey("GetTimeDisplay")) {
                                JSONObject getTimeDisplayMode = data.getJSONObject("GetTimeDisplay");
                                if (getTimeDisplayMode.containsKey("value")) {
                                    int value = getTimeDisplayMode.getInteger("value");
                                    int oldValue = SharedPreferenceManager.getInstance().getGetTimeDisplayMode();
                                    if (value != oldValue) {
                                        SharedPreferenceManager.getInstance().setGetTimeDisplayMode(value);
                                    }
                                }
                            }

                            if (data.containsKey("GetImageCorrect")) {
                                JSONObject getImageCorrectMode = data.getJSONObject("GetImageCorrect");
                                if (getImageCorrectMode.containsKey("value")) {
                                    int value = getImageCorrectMode.getInteger("value");
                                    int oldValue = SharedPreferenceManager.getInstance().getGetImageCorrectMode();
                                    if (value != oldValue) {
                                        SharedPreferenceManager.getInstance().setGetImageCorrectMode(value);
                                    }
                                }
                            }

                            if (data.containsKey("GetDeviceName")) {
                                JSONObject getDeviceNameMode = data.getJSONObject("GetDeviceName");
                                if (getDeviceNameMode.containsKey("value")) {
                                    String value = getDeviceNameMode.getString("value");
                                    String oldValue = SharedPreferenceManager.getInstance().getGetDeviceNameMode();
                                    if (value != oldValue) {
                                        SharedPreferenceManager.getInstance().setGetDeviceNameMode(value);
                                    }
                                }
                            }

                            if (data.containsKey("FlowProtection")) {
                                JSONObject flowProtectionMode = data.getJSONObject("FlowProtection");
                                if (flowProtectionMode.containsKey("value")) {
                                    // Stored as a real boolean rather than the 1/0 integer
                                    // convention used by needUpdateBoolSp.
                                    boolean value = flowProtectionMode.getBooleanValue("value");
                                    boolean oldValue = SharedPreferenceManager.getInstance().getFlowProtection();
                                    if (value != oldValue) {
                                        SharedPreferenceManager.getInstance().setFlowProtection(value);
                                    }
                                }
                            }

                            if (data.containsKey("LowLightFullColor")) {
                                JSONObject lowLightFullColor = data.getJSONObject("LowLightFullColor");
                                if (lowLightFullColor.containsKey("value")) {
                                    boolean value = lowLightFullColor.getBooleanValue("value");
                                    boolean oldValue = SharedPreferenceManager.getInstance().getLowLightFullColor();
                                    if (value != oldValue) {
                                        SharedPreferenceManager.getInstance().setLowLightFullColor(value);
                                    }
                                }
                            }

                            if (data.containsKey("IpcVersion")) {
                                JSONObject version = data.getJSONObject("IpcVersion");
                                if (version.containsKey("value")) {
                                    String value = version.getString("value");
                                    String oldValue = SharedPreferenceManager.getInstance().getIpcVersion();
                                    if (value != oldValue) {
                                        SharedPreferenceManager.getInstance().setIpcVersion(value);
                                    }
                                }
                            }

                            if (data.containsKey("DeviceTimeZone")) {
                                JSONObject timeZone = data.getJSONObject("DeviceTimeZone");
                                if (timeZone.containsKey("value")) {
                                    // getIntValue returns a primitive int directly instead of a
                                    // boxed Integer.
                                    int value = timeZone.getIntValue("value");
                                    int oldValue = SharedPreferenceManager.getInstance().getDeviceTimeZone();
                                    if (value != oldValue) {
                                        SharedPreferenceManager.getInstance().setDeviceTimeZone(value);
                                    }
                                }
                            }

                            if (data.containsKey("LightOn")) {
                                JSONObject lightOn = data.getJSONObject("LightOn");
                                if (lightOn.containsKey("value")) {
                                    int value = lightOn.getIntValue("value");
                                    int oldValue = SharedPreferenceManager.getInstance().getDeviceLightOn();
                                    if (value != oldValue) {
                                        SharedPreferenceManager.getInstance().setDeviceLightOn(value);
                                    }
                                }
                            }

                            if (data.containsKey("LaserSwitch")) {
                                JSONObject laserSwitch = data.getJSONObject("LaserSwitch");
                                if (laserSwitch.containsKey("value")) {
                                    int value = laserSwitch.getIntValue("value");
                                    int oldValue = SharedPreferenceManager.getInstance().getDeviceLightOn();
                                    if (value != oldValue) {
                                        SharedPreferenceManager.getInstance().setDeviceLightOn(value);
                                    }
                                }
                            }

                            // The device's Sleep value is cached as the dormant state mode.
                            if (data.containsKey("Sleep")) {
                                JSONObject mSleepKey = data.getJSONObject("Sleep");
                                if (mSleepKey.containsKey("value")) {
                                    int value = mSleepKey.getIntValue("value");
                                    int oldValue = SharedPreferenceManager.getInstance().getDormantStateMode();
                                    if (value != oldValue) {
                                        SharedPreferenceManager.getInstance().setDormantStateMode(value);
                                    }
                                }
                            }


                        } catch (Exception e) {
                            // The callback may already have received onSuccess for keys handled
                            // before the exception, then gets this onFail(null) for the same read.
                            e.printStackTrace();
                            if (null != settingCallback) {
                                settingCallback.onFail(null);
                            }
                        }
                    } else {
                        // A reply that parsed but lacked code 200 or data.
                        if (null != settingCallback) {
                            settingCallback.onFail(null);
                        }
                    }
                } else {
                    // Transport failure or an empty reply; there is nothing to compare, so no
                    // cache entry changes.
                    if (null != settingCallback) {
                        settingCallback.onFail(null);
                    }
                }
            }
        });
    }

    /**
     * Writes the settings to the device and, on success, reloads all properties.
     */
    public void updateSettings(final String deviceId, final Map<String, Object> settings, final AbstractUpdateSettingCallback settingCallback) {
        // Request keys must be set before the write, because the getProperties run after it
        // filters its per-key reports by them.
        if (null != settingCallback) {
            settingCallback.setRequestKeys(settings.keySet());
        }
        IPCManager.getInstance().getDevice(deviceId).setProperties(settings, new IPanelCallback() {
            @Override
            public void onComplete(boolean isSuccess, Object value) {
                // Same guard as the read path: failed call, null or empty reply all end in
                // onFail(null).
                if (isSuccess && null != value && !"".equals(String.valueOf(value))) {
                    JSONObject result = JSON.parseObject(String.valueOf(value));
                    if (result.containsKey(KEY_CODE) && 200 == result.getInteger(KEY_CODE)) {
                        // A 200 reply only means the write was accepted; the callback's per-key
                        // outcome comes from this re-read, where a requested key is reported as
                        // success only if its device value now differs from the cache.
                        SettingsCtrl.this.getProperties(deviceId, settingCallback);
                    } else {
                        // A rejected write reports onFail(null) with no key information and no
                        // re-read.
                        if (null != settingCallback) {
                            settingCallback.onFail(null);
                        }
                    }
                } else {
                    if (null != settingCallback) {
                        settingCallback.onFail(null);
                    }
                }
            }
        });
    }

    /**
     * Receives per-key results. requestKeys decides which keys needUpdateBoolSp, needUpdateIntSp
     * and needUpdateFloatSp report.
     */
    public static abstract class AbstractUpdateSettingCallback {
        /**
         * Null when the no-argument constructor is used, until setRequestKeys is called;
         * containKey treats null as empty.
         */
        public Set<String> requestKeys;

        /**
         * Starts with a one-element set, but both update methods replace it with the map's keys
         * before sending.
         */
        public AbstractUpdateSettingCallback(String key) {
            requestKeys = new HashSet<>(1);
            requestKeys.add(key);
        }

        /**
         * Leaves requestKeys null, so containKey returns false for every key until keys are set.
         */
        public AbstractUpdateSettingCallback() {
            super();
        }

        /**
         * keys is a single property name from the read path or a Set's string form from
         * updateSettingsWithoutGetProperties; values may be Boolean, Integer, Float, String or
         * null.
         */
        public abstract void onSuccess(String keys, Object values);

        /**
         * The argument is a property name, null for a whole-request failure, or raw reply text
         * from updateSettingsWithoutGetProperties.
         */
        public abstract void onFail(String keys);

        /**
         * Null or empty requestKeys match nothing, so with the no-argument constructor and no set
         * keys, only the AlarmNotifyPlan and whole-request reports reach the callback.
         */
        public boolean containKey(String key) {
            if (null == requestKeys || requestKeys.size() == 0) {
                return false;
            }
            return requestKeys.contains(key);
        }

        public Set<String> getRequestKeys() {
            return requestKeys;
        }

        /**
         * Replaces the set outright, discarding any key given to the constructor.
         */
        public void setRequestKeys(Set<String> requestKeys) {
            this.requestKeys = requestKeys;
        }
    }

}
