/*
 * Builds a settings screen as a vertical list of NItemView rows for one device and keeps each row
 * in step with values stored in SharedPreferenceManager. A subclass fills itemTitles, itemTypes
 * and itemMargins in initItemVals during onCreate, after initArguments has loaded the device id
 * and title strings. The first onCreateView then builds the rows, fills them through refreshValues
 * and runs initExtraViews. A row change goes through updateSetting, which updates the row at once,
 * sends the value to the device through SettingsCtrl, and stores it on success or restores the row
 * on failure. While the fragment is visible, preference-change callbacks are posted to the main
 * thread and handed to refreshSetting.
 */
package com.aliyun.iot.ipcview.activity.setting.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.aliyun.iot.ilop.R;
import com.aliyun.iot.ilop.eyrizon.utils.NetworkUtils;
import com.aliyun.iot.ilop.eyrizon.utils.ScreenUtils;
import com.aliyun.iot.ipcview.manager.SettingsCtrl;
import com.aliyun.iot.ipcview.manager.SharedPreferenceManager;
import com.aliyun.iot.ipcview.widget.NItemView;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseSettingFragment extends Fragment{

    public static final String TAG=BaseSettingFragment.class.getSimpleName();

    /**
     * Row titles are the localized strings from the init*Strings methods and serve as lookup keys
     * everywhere below. They are static, so they are shared by every instance, and they stay null
     * until the matching init method has run.
     */
    public static String micSettingName;
    public static String speakerSettingName;
    public static String statusLightSettingName;
    public static String dayNightSettingName;
    public static String streamQualitySettingName;
    public static String subStreamQualitySettingName;
    public static String imageFlipSettingName;
    public static String encryptSettingName;
    public static String alarmSwitchSettingName;
    public static String motionDetectSettingName;
    public static String voiceDetectSettingName;
    public static String alarmFrequencySettingName;
    public static String alarmNotifySettingName;
    public static String storageStatusTitle;
    public static String storageTotalTitle;
    public static String storageRemainTitle;
    public static String storageRecordModeSettingName;

    public LinearLayout containerLayout;
    /**
     * itemTitles and itemTypes are read by the same index, so itemTypes must be at least as long
     * as itemTitles. itemMargins may be shorter, and missing entries count as 0.
     */
    public String[] itemTitles;
    public int[] itemTypes;
    public int[] itemMargins;
    public String deviceId;
    /**
     * Filled by initItemViews in the same order as itemTitles, so a row's index is also its
     * title's index.
     */
    public NItemView[] itemViews;

    public View rootView;
    private boolean isShown;
    private Handler uiHandler;

    private OnItemViewClickListener onItemViewClickListener;
    public OnJumpToInteraction jumpListener;

    /**
     * Shared by every row and created in initItemViews before the rows exist; it passes each click
     * to performClick.
     */
    private View.OnClickListener onClickListener;
    private ViewStub vsBottom;
    private View vBottom;

    /**
     * Null unless getBottomLayoutRes returned a layout when initView ran.
     */
    public View getVBottom() {
        return vBottom;
    }

    /**
     * Each key array is built from the static titles at call time, so the matching init*Strings
     * method must run first or the array holds nulls.
     */
    public String [] getAlarmSettingKeys(){
        return new String[]{alarmSwitchSettingName, motionDetectSettingName, voiceDetectSettingName, alarmFrequencySettingName, alarmNotifySettingName};
    }

    public String [] getMainSettingKeys(){
        return new String[]{micSettingName, speakerSettingName, statusLightSettingName, dayNightSettingName, streamQualitySettingName, subStreamQualitySettingName, imageFlipSettingName};
    }


    public String[] getStorageSettingKeys(){
        return new String[]{storageStatusTitle,  storageTotalTitle, storageRemainTitle, storageRecordModeSettingName};
    }


    /**
     * Returns the extra top gap in dp for a row, or 0 when itemMargins is null or too short. For
     * example, a 6-entry array asked for position 6 gives 0.
     */
    private int getItemMargin(int position){
        if (itemMargins != null && itemMargins.length > position){
            return  itemMargins[position];
        }
        return 0;
    }

    /**
     * Does nothing without titles or while detached. Otherwise each row is full width (-1 is
     * MATCH_PARENT) and 55dp high, and is added to containerLayout in title order.
     */
    private void initItemViews(){
        if (itemTitles == null || itemTitles.length == 0  || getContext() == null){
            return ;
        }
        initListener();
        itemViews = new NItemView[itemTitles.length];
        int itemH = ScreenUtils.convertDp2Px(getContext(), 55.0F);
        int leftMargin = ScreenUtils.convertDp2Px(getContext(), 24.0F);
        int infoColor = ContextCompat.getColor(getContext(), R.color.ipc_txt_light);
        for (int i = 0; i < itemTitles.length; i++){
            NItemView itemView = new NItemView(getContext());
            itemView.setTitle(itemTitles[i]);
            itemView.setType(itemTypes[i]);
            itemView.setSubInfoColor(infoColor);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, itemH);
            // A positive margin starts a new group: the row gets that gap above it and no divider.
            // Other rows keep a divider indented 24dp. For example, margin 20 gives a 20dp top
            // margin with no line.
            if (getItemMargin(i) > 0){
                lp.topMargin = ScreenUtils.convertDp2Px(getContext(), getItemMargin(i));
            }
            if (getItemMargin(i) > 0){
                itemView.setShowTopLine(false);
            }else{
                itemView.setTopLineMarginLeft(leftMargin);
            }
            itemView.setLayoutParams(lp);
            itemView.updateUI();
            itemView.setOnClickListener(onClickListener);
            itemViews[i] = itemView;
            containerLayout.addView(itemView);
        }
    }

    private void initListener(){
        onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performClick(v);
            }
        };
    }

    /**
     * Finds the clicked row by reference among itemViews and reports its index and title. Clicks
     * are dropped while no OnItemViewClickListener is set.
     */
    private void performClick(View v){
        if (onItemViewClickListener == null){
            return;
        }
        if (itemViews == null || itemViews.length == 0){
            return;
        }
        for (int i = 0; i < itemViews.length; i++){
            if (v == itemViews[i]){
                onItemViewClickListener.onItemViewClick(i, itemTitles[i], (NItemView) v);
                break;
            }
        }
    }

    public abstract void initItemVals();

    public interface OnItemViewClickListener{
        void onItemViewClick(int index, String itemTitle, NItemView itemView);
    }

    /**
     * Shows subInfoArray[index] as the row's detail text. It leaves the row unchanged when the row
     * or array is null, or when the index is past the end.
     */
    public void setItemSubInfoAt(NItemView item, int index, String[] subInfoArray){
        if (item == null || subInfoArray == null || subInfoArray.length <= index){
            return;
        }
        item.setSubInfoVal(subInfoArray[index]);
    }

    /**
     * Maps a stored value to a label. An unknown or unstored value (-1) falls back to index 0. For
     * example, a stored 2 with three labels shows the third label, while a stored 5 with three
     * labels changes nothing.
     */
    public void setItemSubInfoByKey(NItemView itemView, String settingValName, String[] titleArray){
        int index = getSettingValueIndex(settingValName);
        int optimizedIndex = index < 0 ? 0 : index;
        setItemSubInfoAt(itemView, optimizedIndex,  titleArray);
    }

    /**
     * Applies the change to the row before the device answers. Without network it shows a toast
     * and returns; it also returns if the title has no server key or no row.
     */
    public void updateSetting(final String settingName, final Object valToSet, final String subInfoVal){
        boolean hasNetwork = NetworkUtils.hasInternet(getContext());
        if (!hasNetwork){
            Toast.makeText(getContext(), "没有可用的网络", Toast.LENGTH_SHORT).show();
            return;
        }
        String serverKey = getSettingName(settingName);
        if (TextUtils.isEmpty(serverKey)){
            return;
        }
        final NItemView itemView = findItemView(settingName);
        if (itemView == null){
            return;
        }
        // Rows of type 4 are treated as switches, and for them valToSet must be an Integer, where
        // 1 means on. Other rows show subInfoVal, and their current detail text is kept so a
        // failure can restore it.
        boolean isSwitchView = itemView.getStubType() == 4;
        final String originInfo = !isSwitchView ? itemView.getSubInfo() : null;
        if (isSwitchView){
            itemView.setSwitchChecked(((int)valToSet) == 1);
        }else{
            itemView.setSubInfoVal(subInfoVal);
        }
        // When valToSet is null, subclasses receive the label instead.
        onSettingPreview(settingName, itemView , valToSet == null ? subInfoVal : valToSet);
        // The request carries a single property, keyed by the server name from getSettingName.
        Map<String, Object> settings = new HashMap<>(1);
        settings.put(serverKey, valToSet);
        SettingsCtrl.getInstance().updateSettingsWithoutGetProperties(deviceId, settings, new SettingsCtrl.AbstractUpdateSettingCallback() {
            @Override
            public void onSuccess(String id, Object data) {
                // Only Integer values are stored, and only for titles that saveSetting maps.
                if (valToSet instanceof Integer){
                    saveSetting(settingName, (int)valToSet);
                }
            }

            @Override
            public void onFail(String ex) {
                // On failure a switch is set back to the opposite of the requested state, and a
                // choice row gets its old text back. onUpdateFailed receives that previous value.
                if (isSwitchView){
                    itemView.setSwitchChecked(((int)valToSet) != 1);
                    onUpdateFailed(settingName, itemView, ((int) valToSet != 1));
                }else{
                    itemView.setSubInfoVal(originInfo);
                    onUpdateFailed(settingName, itemView, originInfo);
                }
            }
        });
    }

    /**
     * Hook called after a failed update has been rolled back. The default does nothing.
     */
    public void onUpdateFailed(String itemTitle, NItemView itemView, Object originVal){

    }

    /**
     * Hook called right after the row shows the requested value, before the device has answered.
     * The default does nothing.
     */
    public void onSettingPreview(String itemTitle, NItemView itemView, Object valToSet){

    }


    /**
     * Changes a switch only when it differs from the wanted state; a null row is ignored.
     */
    public void applySwitch(NItemView itemView, boolean on){
        if (itemView == null){
            return;
        }
        if (itemView.isToggleChecked() == on){
            return;
        }
        itemView.setSwitchChecked(on);
    }


    /**==========   abstract interface define   ==============*/

    public abstract void refreshValues();

    /**
     * Called on the main thread with a non-empty preference key whenever a stored value changes
     * while the fragment is shown.
     */
    public abstract void refreshSetting(String key);

    /**
     * 绑定底部布局
     * @return R.layout.xxx
     */
    public int getBottomLayoutRes(){
        // 0 means no bottom view is inflated, so getVBottom stays null.
        return 0;
    }



    /**
     * Needs rootView to be set already, because findView searches it. Rows are built before the
     * optional bottom stub is inflated.
     */
    public void initView(View rootView) {
        containerLayout = (LinearLayout) findView(R.id.ll_container);
        vsBottom = findView(R.id.vs_bottom);
        initItemViews();
        if (getBottomLayoutRes() > 0){
            vsBottom.setLayoutResource(getBottomLayoutRes());
            vBottom = vsBottom.inflate();
        }
    }


    /**
     * Counts a missing, finishing or detached host as finished. Activity.isDestroyed needs API 17,
     * so on older systems the result is false once those checks pass.
     */
    public boolean isActivityFinished(){
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing() || getContext() == null || !isAdded()){
            return true;
        }
        boolean finished = false;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN){
            finished = activity.isDestroyed();
        }
        return finished;
    }


    /**
     * A choice setting's index in its label array is simply its stored int value.
     */
    public int getSettingValueIndex(String settingValueName) {
        return getStoredValue(settingValueName);
    }

    public void initData() {
        refreshValues();
    }


    public NItemView getItemView(int index){
        if (itemViews == null || itemViews.length <= index || itemViews[index] == null){
           return null;
        }
        return itemViews[index];
    }

    /**
     * Returns the row for the first title that equals settingName. It returns null when the name
     * is empty or unknown, or when the rows are not built yet.
     */
    public NItemView findItemView(String settingName){
        if (TextUtils.isEmpty(settingName)){
            return null;
        }
        if (itemTitles != null){
            for (int i = 0;i < itemTitles.length; i++){
                if (settingName.equals(itemTitles[i])){
                    return getItemView(i);
                }
            }
        }
        return null;
    }


    public <T extends View> T findView(int resId){
        return rootView.findViewById(resId);
    }

    public void initExtraViews() {

    }


    /**
     * Maps a localized title to the device property name that updateSetting sends. An empty result
     * makes updateSetting do nothing. Storage status, total, remaining and alarm notify titles
     * have no mapping here.
     */
    public String getSettingName(String setting) {
        if (TextUtils.isEmpty(setting)) {
            return "";
        }
        if (setting.equals(micSettingName)) {
            return "MicSwitch";
        }else if (setting.equals(speakerSettingName)) {
            return "SpeakerSwitch";
        }else if (setting.equals(statusLightSettingName)) {
            return "StatusLightSwitch";
        }else if (setting.equals(dayNightSettingName)) {
            return "DayNightMode";
        }else if (setting.equals(streamQualitySettingName)) {
            return "StreamVideoQuality";
        }else if (setting.equals(subStreamQualitySettingName)) {
            return "SubStreamVideoQuality";
        }else if (setting.equals(imageFlipSettingName)) {
            return "ImageFlipState";
        }else if (setting.equals(encryptSettingName)) {
            return "EncryptSwitch";
        }else if (setting.equals(alarmSwitchSettingName)) {
            return "AlarmSwitch";
        }else if (setting.equals(motionDetectSettingName)) {
            return "MotionDetectSensitivity";
        }else if (setting.equals(voiceDetectSettingName)) {
            return "VoiceDetectionSensitivity";
        }else if (setting.equals(alarmFrequencySettingName)) {
            return "AlarmFrequencyLevel";
        }else if (setting.equals(storageRecordModeSettingName)) {
            return "StorageRecordMode";
        }
        return "";
    }


    public void onAttach(Context context) {
        super.onAttach(context);
        // jumpListener is set only when the host implements OnJumpToInteraction, and it is cleared
        // again in onDetach.
        if (context instanceof OnJumpToInteraction){
            jumpListener = (OnJumpToInteraction) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before initItemVals so that subclasses can build their titles and label arrays from
        // the loaded strings.
        initArguments(getArguments());
        initItemVals();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated once and reused when the view is recreated. A reused view is first
        // removed from its old parent, because Android refuses to add a view that already has a
        // parent. The setup steps run only after the first inflate.
        boolean needInflate = rootView == null;
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        } else {
            rootView = inflater.inflate(R.layout.ipc_fragment_base_setting, container, false);
        }
        if (needInflate) {
            initView(rootView);
            initData();
            initExtraViews();
        }
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        jumpListener = null;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Log.e(TAG, "onHiddenChanged: " + hidden);
        // Follows show and hide transactions so that preference callbacks arrive only while the
        // fragment is visible.
        isShown = !hidden;
        if (isShown) {
            SharedPreferenceManager.getInstance().registerOnCallSetListener(mOnCallListener);
        } else {
            SharedPreferenceManager.getInstance().unRegisterOnCallSetListener(mOnCallListener);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        isShown = false;
        SharedPreferenceManager.getInstance().unRegisterOnCallSetListener(mOnCallListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e(TAG, "onResume: " + this.getClass().getSimpleName());
        isShown = true;
        SharedPreferenceManager.getInstance().registerOnCallSetListener(mOnCallListener);
    }

    /**
     * Also creates uiHandler, which mOnCallListener needs. This runs in onCreate, before onResume
     * can register that listener.
     */
    public void initArguments(Bundle arguments){
        if (arguments != null ){
            if (arguments.containsKey("iotId")){
                deviceId = arguments.getString("iotId");
            }
        }
        uiHandler = new Handler(Looper.getMainLooper());
        initBasicStrings();
    }

    public void initBasicStrings(){
        micSettingName = getString(R.string.ipc_setting_mic);
        speakerSettingName = getString(R.string.ipc_setting_speaker);
        statusLightSettingName = getString(R.string.ipc_setting_status_light);
        dayNightSettingName = getString(R.string.ipc_setting_day_night);
        streamQualitySettingName = getString(R.string.ipc_setting_stream_quality);
        subStreamQualitySettingName = getString(R.string.ipc_setting_substream_quality);
        imageFlipSettingName = getString(R.string.ipc_setting_flip);
    }

    /**
     * Returns the stored int for a choice setting. It returns -1 for an empty title, for the
     * switch titles and for any other unmapped title.
     */
    public int getStoredValue(String setting) {
        if (TextUtils.isEmpty(setting)) {
            return -1;
        }
        if (setting.equals(dayNightSettingName)) {
            return SharedPreferenceManager.getInstance().getDayNightMode();
        }

        if (setting.equals(streamQualitySettingName)) {
            return SharedPreferenceManager.getInstance().getStreamVideoQuality();
        }

        if (setting.equals(subStreamQualitySettingName)) {
            return SharedPreferenceManager.getInstance().getSubStreamVideoQuality();
        }

        if (setting.equals(imageFlipSettingName)) {
            return SharedPreferenceManager.getInstance().getImageFlip();
        }

        if (setting.equals(motionDetectSettingName)) {
            return SharedPreferenceManager.getInstance().getMotionDetectSensitivity();
        }
        if (setting.equals(voiceDetectSettingName)) {
            return SharedPreferenceManager.getInstance().getVoiceDetectSensitivity();
        }
        if (setting.equals(alarmFrequencySettingName)) {
            return SharedPreferenceManager.getInstance().getAlarmFrequencyLevel();
        }
        if (setting.equals(storageRecordModeSettingName)) {
            return SharedPreferenceManager.getInstance().getStorageRecordMode();
        }
        return -1;
    }

    public void initStorageStrings() {
        storageStatusTitle = getString(R.string.ipc_setting_storage_status);
        storageTotalTitle = getString(R.string.ipc_setting_storage_total);
        storageRemainTitle = getString(R.string.ipc_setting_storage_remain);
        storageRecordModeSettingName = getString(R.string.ipc_setting_storage_record_mode);
    }


    /**
     * Opens a single-choice list with the stored value checked. A tap sends an update only when
     * the setting has a stored value (not -1) and the choice differs from it, and the dialog
     * closes either way.
     */
    public void showWheelDialog(final String settingName, final String[] itemNameArr){
        new AlertDialog.Builder(getContext())
                .setTitle(settingName)
                .setSingleChoiceItems(itemNameArr, getSettingValueIndex(settingName), (dialog, which) -> {
                    int originVal = getStoredValue(settingName);
                    int valToSet = validateValue(settingName, which);
                    if (originVal != -1 && originVal != valToSet){
                        updateSetting(settingName, valToSet, itemNameArr[which]);
                    }
                    dialog.dismiss();
                })
                .setNegativeButton(R.string.ipc_cancel, (dialog, which) -> {

                }).show();
    }


    /**
     * Persists only the choice settings listed below; other titles, such as the switches, are
     * ignored.
     */
    public void saveSetting(String setting, int value) {
        if (TextUtils.isEmpty(setting)) {
            return;
        }
        if (setting.equals(dayNightSettingName)) {
            SharedPreferenceManager.getInstance().setDayNightMode(value);
            return;
        }
        if (setting.equals(streamQualitySettingName)) {
            SharedPreferenceManager.getInstance().setStreamVideoQuality(value);
            return;
        }
        if (setting.equals(subStreamQualitySettingName)) {
            SharedPreferenceManager.getInstance().setSubStreamVideoQuality(value);
            return;
        }
        if (setting.equals(imageFlipSettingName)) {
            SharedPreferenceManager.getInstance().setImageFlip(value);
            return;
        }
        if (setting.equals(motionDetectSettingName)) {
            SharedPreferenceManager.getInstance().setMotionDetectSensitivity(value);
            return;
        }
        if (setting.equals(voiceDetectSettingName)) {
            SharedPreferenceManager.getInstance().setVoiceDetectSensitivity(value);
            return;
        }
        if (setting.equals(alarmFrequencySettingName)) {
            SharedPreferenceManager.getInstance().setAlarmFrequencyLevel(value);
            return;
        }
        if (setting.equals(storageRecordModeSettingName)) {
            SharedPreferenceManager.getInstance().setStorageRecordMode(value);
            return;
        }
    }

    /**
     * Returns the tapped index unchanged, or -1 for an empty title. Subclasses may override it to
     * map a list position to a device value.
     */
    public int validateValue(String setting, int value) {
        if (TextUtils.isEmpty(setting)) {
            return -1;
        }
        return value;
    }

    public void initAlarmStrings() {
        alarmSwitchSettingName = getString(R.string.ipc_setting_alarm_switch);
        motionDetectSettingName = getString(R.string.ipc_setting_motion_detect);
        voiceDetectSettingName = getString(R.string.ipc_setting_voice_detect);
        alarmFrequencySettingName = getString(R.string.ipc_setting_alarm_frequence);
        alarmNotifySettingName = getString(R.string.ipc_setting_alarm_notify_plan);
    }

    /**
     * Preference callbacks may come from any thread, so each one is posted to the main looper
     * before refreshSetting touches views. Empty keys are dropped.
     */
    private SharedPreferenceManager.OnCallSetListener mOnCallListener = new SharedPreferenceManager.OnCallSetListener() {
        @Override
        public void onCallSet(final String key) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (TextUtils.isEmpty(key)) {
                        return;
                    }
                    refreshSetting(key);
                }
            });
        }
    };



    public interface OnJumpToInteraction{
        void jumpToGraphicVoice();
        void jumpToStorage();
        void jumpToAlarm();
    }

    /**
     * Replaces any earlier listener, so only one receives clicks.
     */
    public void setOnItemViewClickListener(OnItemViewClickListener itemViewClickListener){
        this.onItemViewClickListener = itemViewClickListener;
    }

}
