/*
 * Screen for the camera's image and sound settings: three switches (microphone, speaker, status
 * light) and four choice rows (day/night mode, main and sub stream quality, image flip). It loads
 * label arrays from resources, fills rows from stored values, turns row clicks into switch toggles
 * or selection dialogs, and refreshes single rows when their preference keys change.
 */
package com.aliyun.iot.ipcview.activity.setting.fragment;

import android.os.Bundle;

import com.aliyun.iot.ilop.R;
import com.aliyun.iot.ipcview.manager.SharedPreferenceManager;
import com.aliyun.iot.ipcview.widget.NItemView;

/**
 * Every row is found by its title on each call, so the getters below return null until the rows
 * exist.
 */
public class GraphicVoiceFragment extends BaseSettingFragment {

    /**
     * Label arrays indexed by stored value. Main and sub stream quality share one array.
     */
    private String[] dayNightModeNames;
    private String[] streamQualityNames;
    private String[] imgFlipNames;

    private NItemView getMicView() {
        return findItemView(micSettingName);
    }

    private NItemView getSpeakerView() {
        return findItemView(speakerSettingName);
    }

    private NItemView getStatusLightView() {
        return findItemView(statusLightSettingName);
    }

    private NItemView getDayNightNodeView() {
        return findItemView(dayNightSettingName);
    }

    private NItemView getStreamQualityView() {
        return findItemView(streamQualitySettingName);
    }

    private NItemView getSubStreamQualityView() {
        return findItemView(subStreamQualitySettingName);
    }

    private NItemView getImgFlipView() {
        return findItemView(imageFlipSettingName);
    }


    /**
     * The device id travels in the "iotId" argument, which initArguments reads in onCreate.
     */
    public static GraphicVoiceFragment newInstance(String iotId) {
        Bundle args = new Bundle();
        args.putString("iotId", iotId);
        GraphicVoiceFragment fragment = new GraphicVoiceFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void initExtraViews() {
        super.initExtraViews();
        // Set after the rows exist. It routes choice rows to a dialog with their labels, and
        // switch rows to updateSetting with the opposite of their current state.
        setOnItemViewClickListener(new OnItemViewClickListener() {
            @Override
            public void onItemViewClick(int index, String itemTitle, NItemView itemView) {
                if (dayNightSettingName.equals(itemTitle)){
                    showWheelDialog(itemTitle, dayNightModeNames);
                }else if (streamQualitySettingName.equals(itemTitle)){
                    showWheelDialog(itemTitle, streamQualityNames);
                }else if (subStreamQualitySettingName.equals(itemTitle)){
                    showWheelDialog(itemTitle, streamQualityNames);
                }else if (imageFlipSettingName.equals(itemTitle)){
                    showWheelDialog(itemTitle, imgFlipNames);
                }else if (micSettingName.equals(itemTitle) || speakerSettingName.equals(itemTitle) || statusLightSettingName.equals(itemTitle)){
                    // An unchecked switch sends 1 and a checked one sends 0. The label is null, so
                    // onSettingPreview receives the int.
                    updateSetting(itemTitle, !itemView.isToggleChecked() ? 1 : 0,  null);
                }
            }
        });
    }

    @Override
    public void initItemVals() {
        initBasicStrings();
        itemTitles = getMainSettingKeys();
        // Type 4 makes the first three rows (microphone, speaker, status light) switches; the rest
        // are choice rows.
        itemTypes = new int[]{4, 4, 4, 1, 1, 1, 1};
        // Rows 0 and 4 (microphone and main stream quality) begin groups with a 20dp gap. Row 6
        // (image flip) has no entry and gets margin 0.
        itemMargins = new int[]{20, 0, 0 , 0, 20, 0} ;
    }

    @Override
    public void initArguments(Bundle arguments) {
        super.initArguments(arguments);
        // Loaded here in onCreate, so the labels exist before onCreateView calls refreshValues.
        dayNightModeNames = getResources().getStringArray(R.array.DayNightMode);
        streamQualityNames = getResources().getStringArray(R.array.StreamVideoQuality);
        imgFlipNames = getResources().getStringArray(R.array.ImageFlipState);
    }

    @Override
    public void refreshValues() {
        NItemView micView = getMicView();
        NItemView speakerView = getSpeakerView();
        applySwitch(micView, SharedPreferenceManager.getInstance().getMicSwitch());
        applySwitch(speakerView, SharedPreferenceManager.getInstance().getSpeakerSwitch());
        applySwitch(getStatusLightView(), SharedPreferenceManager.getInstance().getStatusLightSwitch());
        setItemSubInfoByKey(getDayNightNodeView(), dayNightSettingName, dayNightModeNames);
        setItemSubInfoByKey(getStreamQualityView(), streamQualitySettingName, streamQualityNames);
        setItemSubInfoByKey(getSubStreamQualityView(), subStreamQualitySettingName, streamQualityNames);
        setItemSubInfoByKey(getImgFlipView(), imageFlipSettingName, imgFlipNames);
    }

    @Override
    public void refreshSetting(String key) {
        // The keys are preference keys from string resources, not row titles. Only the row whose
        // key matched is refreshed, and unknown keys are ignored.
        if (key.equals(getString(R.string.mic_switch_key))) {
            applySwitch(getMicView(), SharedPreferenceManager.getInstance().getMicSwitch());
        }else if (key.equals(getString(R.string.speaker_switch_key))) {
            applySwitch(getSpeakerView(), SharedPreferenceManager.getInstance().getSpeakerSwitch());
        }else if (key.equals(getString(R.string.status_light_switch_key))) {
            applySwitch(getStatusLightView(), SharedPreferenceManager.getInstance().getStatusLightSwitch());
        }else if (key.equals(getString(R.string.day_night_mode_key))) {
            setItemSubInfoByKey(getDayNightNodeView(), dayNightSettingName, dayNightModeNames);
        }else if (key.equals(getString(R.string.stream_video_quality_key))) {
            setItemSubInfoByKey(getStreamQualityView(), streamQualitySettingName, streamQualityNames);
        }else if (key.equals(getString(R.string.subStream_video_quality_key))) {
            setItemSubInfoByKey(getSubStreamQualityView(), subStreamQualitySettingName, streamQualityNames);
        }else if (key.equals(getString(R.string.image_flip_status_key))) {
            setItemSubInfoByKey(getImgFlipView(), imageFlipSettingName, imgFlipNames);
        }
    }

}
