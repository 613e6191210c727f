/*
 * Keeps camera and device settings in the app's default SharedPreferences file and tells
 * registered listeners whenever one of them is written. The single instance is reached through
 * getInstance. init must be called with a Context before any getter or setter, because every
 * accessor turns a string resource into its preference key through that context and then reads or
 * writes through the stored settings and editor. Each setter commits its value synchronously and
 * then passes the same key to every listener. Many integer settings are stored as decimal text and
 * parsed on read, while others use the native int, float or boolean slots, so a key must be read
 * with the type it was written with.
 */
package com.aliyun.iot.ipcview.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.aliyun.iot.ilop.R;

import java.util.LinkedList;
import java.util.List;

public class SharedPreferenceManager {
    /**
     * Set by init and used only to turn string resource ids into preference key names. It is null
     * until init runs, so any accessor called earlier throws NullPointerException.
     */
    private Context context;
    private SharedPreferences settings;
    /**
     * init creates one editor and every setter reuses it. Each setter commits right after its
     * single put, so no pending change is left on the editor between calls.
     */
    private SharedPreferences.Editor editor;

    /**
     * The list is created with the instance, so it exists even before init and registration works
     * at any time.
     */
    private List<OnCallSetListener> setListenerList = new LinkedList<>();

    /**
     * Private, so the holder's constant is the only instance.
     */
    private SharedPreferenceManager(){}

    /**
     * Calls listeners in registration order, on the thread that called the setter, after the value
     * has been committed. A listener that reads the setting back therefore sees the new value.
     */
    private void notifyCalledSet(String key){
        if (setListenerList != null && setListenerList.size() > 0){
            for (OnCallSetListener listener : setListenerList){
                listener.onCallSet(key);
            }
        }
    }

    /**
     * The JVM initializes the holder class only on first access, so the manager is created lazily
     * and once, without explicit locking.
     */
    public static SharedPreferenceManager getInstance(){
        return SharedPreferenceManager.SharePreferenceManagerHolder.getManager();
    }

    /**
     * The holder is public, so getManager can also be called directly and returns the same object
     * as getInstance.
     */
    public static class SharePreferenceManagerHolder{
        private static final SharedPreferenceManager MANAGER = new SharedPreferenceManager();

        private SharePreferenceManagerHolder(){}

        public static SharedPreferenceManager getManager(){
            return MANAGER;
        }
    }

    /**
     * Calling init again replaces the context, settings and editor. The stored values live in the
     * default preferences file and are still there after the switch.
     */
    public void init(Context context){
        settings = PreferenceManager.getDefaultSharedPreferences(context);
        editor = settings.edit();
        this.context = context;
    }

    /**
     * The check uses equals, so registering the same listener twice still gives it one callback
     * per set.
     */
    public void registerOnCallSetListener(OnCallSetListener listener){
        if (!setListenerList.contains(listener)){
            setListenerList.add(listener);
        }
    }

    /**
     * Removing a listener that was never registered does nothing.
     */
    public void unRegisterOnCallSetListener(OnCallSetListener listener){
        if (setListenerList.contains(listener)){
            setListenerList.remove(listener);
        }
    }

    /**
     * Receives the resolved key text, not the resource id, so a listener should compare it with
     * context.getString of the resource it cares about.
     */
    public interface OnCallSetListener{
        void onCallSet(String key);
    }

    /**
     * commit writes to storage before it returns, so listeners are only told about a value that
     * has already been written.
     */
    public void setproductKey(String input) {
        editor.putString(context.getString(R.string.EQ_CMD_productKey_key), input).commit();
        notifyCalledSet(context.getString(R.string.EQ_CMD_productKey_key));
    }

    /**
     * Returns "123" when nothing has been stored under this key.
     */
    public String getproductKey() {
        return settings.getString(context.getString(R.string.EQ_CMD_productKey_key), "123");
    }

    /**
     * The value is stored as text and parsed here. For example, setDormantStateMode(2) saves "2",
     * and Integer.valueOf turns it back into 2. An absent key gives 0, and stored text that is not
     * a decimal integer throws NumberFormatException.
     */
    public int getDormantStateMode() {
        return Integer.valueOf(settings.getString(context.getString(R.string.EQ_CMD_DormantState_key), "0"));
    }

    /**
     * Concatenating with the empty string turns the int into its decimal text, so -1 becomes "-1",
     * which matches what the getter parses.
     */
    public void setDormantStateMode(int input) {
        editor.putString(context.getString(R.string.EQ_CMD_DormantState_key), "" + input).commit();
        notifyCalledSet(context.getString(R.string.EQ_CMD_DormantState_key));
    }

    public int getTimeDisplayMode() {
        return Integer.valueOf(settings.getString(context.getString(R.string.EQ_CMD_TimeDisplay_key), "0"));
    }

    public void setTimeDisplayMode(int input) {
        editor.putString(context.getString(R.string.EQ_CMD_TimeDisplay_key), "" + input).commit();
        notifyCalledSet(context.getString(R.string.EQ_CMD_TimeDisplay_key));
    }

    public int getGetTimeDisplayMode() {
        return Integer.valueOf(settings.getString(context.getString(R.string.EQ_CMD_GetTimeDisplay_key), "0"));
    }

    /**
     * Uses its own key, separate from the one setTimeDisplayMode writes, so the two values never
     * overwrite each other.
     */
    public void setGetTimeDisplayMode(int input) {
        editor.putString(context.getString(R.string.EQ_CMD_GetTimeDisplay_key), "" + input).commit();
        notifyCalledSet(context.getString(R.string.EQ_CMD_GetTimeDisplay_key));
    }

    public int getImageCorrectMode() {
        return Integer.valueOf(settings.getString(context.getString(R.string.EQ_CMD_ImageCorrect_key), "0"));
    }

    public void setImageCorrectMode(int input) {
        editor.putString(context.getString(R.string.EQ_CMD_ImageCorrect_key), "" + input).commit();
        notifyCalledSet(context.getString(R.string.EQ_CMD_ImageCorrect_key));
    }

    public int getGetImageCorrectMode() {
        return Integer.valueOf(settings.getString(context.getString(R.string.EQ_CMD_GetImageCorrect_key), "0"));
    }

    public void setGetImageCorrectMode(int input) {
        editor.putString(context.getString(R.string.EQ_CMD_GetImageCorrect_key), "" + input).commit();
        notifyCalledSet(context.getString(R.string.EQ_CMD_GetImageCorrect_key));
    }

    public int getWdrSupportMode() {
        return Integer.valueOf(settings.getString(context.getString(R.string.EQ_CMD_WdrSupport_key), "0"));
    }

    public void setWdrSupportMode(int input) {
        editor.putString(context.getString(R.string.EQ_CMD_WdrSupport_key), "" + input).commit();
        notifyCalledSet(context.getString(R.string.EQ_CMD_WdrSupport_key));
    }

    public int getRebootMode() {
        return Integer.valueOf(settings.getString(context.getString(R.string.EQ_CMD_Reboot_key), "0"));
    }

    public void setRebootMode(int input) {
        editor.putString(context.getString(R.string.EQ_CMD_Reboot_key), "" + input).commit();
        notifyCalledSet(context.getString(R.string.EQ_CMD_Reboot_key));
    }

    /**
     * Unlike its integer neighbours, this value stays a string and is returned without parsing,
     * with "0" as the default.
     */
    public String getGetSdcardInfoMode() {
        return settings.getString(context.getString(R.string.EQ_CMD_GetSdcardInfo_key), "0");
    }

    /**
     * "" + input turns a null argument into the four-character text "null", so null is stored as
     * that text rather than leaving the key empty.
     */
    public void setGetSdcardInfoMode(String  input) {
        editor.putString(context.getString(R.string.EQ_CMD_GetSdcardInfo_key), "" + input).commit();
        notifyCalledSet(context.getString(R.string.EQ_CMD_GetSdcardInfo_key));
    }

    public int getSdcardFormatMode() {
        return Integer.valueOf(settings.getString(context.getString(R.string.EQ_CMD_SdcardFormat_key), "0"));
    }

    public void setSdcardFormatMode(int input) {
        editor.putString(context.getString(R.string.EQ_CMD_SdcardFormat_key), "" + input).commit();
        notifyCalledSet(context.getString(R.string.EQ_CMD_SdcardFormat_key));
    }

    /**
     * Defaults to the text "010" when unset. No parsing is done, so the leading zero is kept.
     */
    public String getIpcVersion() {
        return settings.getString(context.getString(R.string.EQ_CMD_IpcVersion_key), "010");
    }

    /**
     * Unlike setGetSdcardInfoMode, the input goes to putString unchanged, without the "" + prefix.
     */
    public void setIpcVersion(String input) {
        editor.putString(context.getString(R.string.EQ_CMD_IpcVersion_key), input).commit();
        notifyCalledSet(context.getString(R.string.EQ_CMD_IpcVersion_key));
    }

    /**
     * Kept in the int slot rather than as text, and reads 8 when unset. Reading a key that holds a
     * string through getInt throws ClassCastException, so this key must only be written with
     * setDeviceTimeZone.
     */
    public int getDeviceTimeZone() {
        return settings.getInt(context.getString(R.string.EQ_CMD_DeviceTimeZone_key), 8);
    }

    public void setDeviceTimeZone(int input) {
        editor.putInt(context.getString(R.string.EQ_CMD_DeviceTimeZone_key), input).commit();
        notifyCalledSet(context.getString(R.string.EQ_CMD_DeviceTimeZone_key));
    }

    public int getDeviceLightOn() {
        return settings.getInt(context.getString(R.string.EQ_CMD_DeviceLightOn_key), 0);
    }

    public void setDeviceLightOn(int input) {
        editor.putInt(context.getString(R.string.EQ_CMD_DeviceLightOn_key), input).commit();
        notifyCalledSet(context.getString(R.string.EQ_CMD_DeviceLightOn_key));
    }

    /**
     * Boolean flag that reads false until it is first set.
     */
    public boolean getFlowProtection() {
        return settings.getBoolean(context.getString(R.string.EQ_CMD_FlowProtection_key), false);
    }

    public void setFlowProtection(boolean input) {
        editor.putBoolean(context.getString(R.string.EQ_CMD_FlowProtection_key), input).commit();
        notifyCalledSet(context.getString(R.string.EQ_CMD_FlowProtection_key));
    }

    public String getDeviceNameMode() {
        return settings.getString(context.getString(R.string.EQ_CMD_DeviceName_key), "0");
    }

    /**
     * Passes input straight through, whereas setGetDeviceNameMode adds the "" prefix and so turns
     * null into "null".
     */
    public void setDeviceNameMode(String input) {
        editor.putString(context.getString(R.string.EQ_CMD_DeviceName_key), input).commit();
        notifyCalledSet(context.getString(R.string.EQ_CMD_DeviceName_key));
    }

    public String getGetDeviceNameMode() {
        return settings.getString(context.getString(R.string.EQ_CMD_GetDeviceName_key), "0");
    }

    public void setGetDeviceNameMode(String input) {
        editor.putString(context.getString(R.string.EQ_CMD_GetDeviceName_key), "" + input).commit();
        notifyCalledSet(context.getString(R.string.EQ_CMD_GetDeviceName_key));
    }

    public boolean getLowLightFullColor() {
        return settings.getBoolean(context.getString(R.string.EQ_CMD_LowLightFullColor_key), false);
    }

    public void setLowLightFullColor(boolean input) {
        editor.putBoolean(context.getString(R.string.EQ_CMD_LowLightFullColor_key), input).commit();
        notifyCalledSet(context.getString(R.string.EQ_CMD_LowLightFullColor_key));
    }


    /**
     * From here on the keys come from differently named resources, but the settings follow the
     * same text-encoded integer pattern with a default of 0.
     */
    public int getAlarmFrequencyLevel() {
        return Integer.valueOf(settings.getString(context.getString(R.string.alarm_frequency_level_key), "0"));
    }

    public void setAlarmFrequencyLevel(int input) {
        editor.putString(context.getString(R.string.alarm_frequency_level_key), "" + input).commit();
        notifyCalledSet(context.getString(R.string.alarm_frequency_level_key));
    }

    public int getDayNightMode() {
        return Integer.valueOf(settings.getString(context.getString(R.string.day_night_mode_key), "0"));
    }

    public void setDayNightMode(int input) {
        editor.putString(context.getString(R.string.day_night_mode_key), "" + input).commit();
        notifyCalledSet(context.getString(R.string.day_night_mode_key));
    }

    /**
     * Uses the float slot, and an unset key reads 0.0. Remaining and total capacity are stored
     * under separate keys with separate commits, so a listener notified for one of them may still
     * read the older value of the other.
     */
    public float getStorageRemainingCapacity() {
        return settings.getFloat(context.getString(R.string.storage_remain_capacity_key), 0);
    }

    public void setStorageRemainingCapacity(float input) {
        editor.putFloat(context.getString(R.string.storage_remain_capacity_key), input).commit();
        notifyCalledSet(context.getString(R.string.storage_remain_capacity_key));
    }

    public float getStorageTotalCapacity() {
        return settings.getFloat(context.getString(R.string.storage_total_capacity_key), 0);
    }

    public void setStorageTotalCapacity(float input) {
        editor.putFloat(context.getString(R.string.storage_total_capacity_key), input).commit();
        notifyCalledSet(context.getString(R.string.storage_total_capacity_key));
    }

    public int getStorageStatus() {
        return Integer.valueOf(settings.getString(context.getString(R.string.storage_status_key), "0"));
    }

    public void setStorageStatus(int input) {
        editor.putString(context.getString(R.string.storage_status_key), "" + input).commit();
        notifyCalledSet(context.getString(R.string.storage_status_key));
    }

    public int getStorageRecordMode() {
        return Integer.valueOf(settings.getString(context.getString(R.string.storage_record_mode_key), "0"));
    }

    public void setStorageRecordMode(int input) {
        editor.putString(context.getString(R.string.storage_record_mode_key), "" + input).commit();
        notifyCalledSet(context.getString(R.string.storage_record_mode_key));
    }

    public int getStreamVideoQuality() {
        return Integer.valueOf(settings.getString(context.getString(R.string.stream_video_quality_key), "0"));
    }

    public void setStreamVideoQuality(int input) {
        editor.putString(context.getString(R.string.stream_video_quality_key), "" + input).commit();
        notifyCalledSet(context.getString(R.string.stream_video_quality_key));
    }

    /**
     * Uses its own key, separate from the main stream quality, so each stream's quality level is
     * read and written on its own.
     */
    public int getSubStreamVideoQuality() {
        return Integer.valueOf(settings.getString(context.getString(R.string.subStream_video_quality_key), "0"));
    }

    public void setSubStreamVideoQuality(int input) {
        editor.putString(context.getString(R.string.subStream_video_quality_key), "" + input).commit();
        notifyCalledSet(context.getString(R.string.subStream_video_quality_key));
    }

    public int getImageFlip() {
        return Integer.valueOf(settings.getString(context.getString(R.string.image_flip_status_key), "0"));
    }

    public void setImageFlip(int input) {
        editor.putString(context.getString(R.string.image_flip_status_key), "" + input).commit();
        notifyCalledSet(context.getString(R.string.image_flip_status_key));
    }

    /**
     * These switches read true when unset, unlike the flow protection and low light flags above,
     * which read false.
     */
    public boolean getMicSwitch() {
        return settings.getBoolean(context.getString(R.string.mic_switch_key), true);
    }

    public void setMicSwitch(boolean input) {
        editor.putBoolean(context.getString(R.string.mic_switch_key), input).commit();
        notifyCalledSet(context.getString(R.string.mic_switch_key));
    }

    public boolean getSpeakerSwitch() {
        return settings.getBoolean(context.getString(R.string.speaker_switch_key), true);
    }

    public void setSpeakerSwitch(boolean input) {
        editor.putBoolean(context.getString(R.string.speaker_switch_key), input).commit();
        notifyCalledSet(context.getString(R.string.speaker_switch_key));
    }

    public boolean getStatusLightSwitch() {
        return settings.getBoolean(context.getString(R.string.status_light_switch_key), true);
    }

    public void setStatusLightSwitch(boolean input) {
        editor.putBoolean(context.getString(R.string.status_light_switch_key), input).commit();
        notifyCalledSet(context.getString(R.string.status_light_switch_key));
    }

    public int getMotionDetectSensitivity() {
        return Integer.valueOf(settings.getString(context.getString(R.string.motion_detect_sensitivity_key), "0"));
    }

    public void setMotionDetectSensitivity(int input) {
        editor.putString(context.getString(R.string.motion_detect_sensitivity_key), "" + input).commit();
        notifyCalledSet(context.getString(R.string.motion_detect_sensitivity_key));
    }

    public int getVoiceDetectSensitivity() {
        return Integer.valueOf(settings.getString(context.getString(R.string.voice_detect_sensitivity_key), "0"));
    }

    public void setVoiceDetectSensitivity(int input) {
        editor.putString(context.getString(R.string.voice_detect_sensitivity_key), "" + input).commit();
        notifyCalledSet(context.getString(R.string.voice_detect_sensitivity_key));
    }

    public boolean getAlarmSwitch() {
        return settings.getBoolean(context.getString(R.string.alarm_switch_key), true);
    }

    public void setAlarmSwitch(boolean input) {
        editor.putBoolean(context.getString(R.string.alarm_switch_key), input).commit();
        notifyCalledSet(context.getString(R.string.alarm_switch_key));
    }

    /**
     * The last boolean switch, also true by default. Like every setter here, its key text is
     * looked up twice, once to write and once to notify, and both lookups give the same text.
     */
    public boolean getEncryptSwitch() {
        return settings.getBoolean(context.getString(R.string.encrypt_switch_key), true);
    }

    public void setEncryptSwitch(boolean input) {
        editor.putBoolean(context.getString(R.string.encrypt_switch_key), input).commit();
        notifyCalledSet(context.getString(R.string.encrypt_switch_key));
    }
}
