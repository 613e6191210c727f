/*
 * Hosts a stack of setting pages in one container. The main SettingFragment is added on a fresh
 * start only, and each jump callback from a page replaces it with the chosen page while pushing a
 * back-stack entry named with that page's title. A back-stack listener rewrites the title bar from
 * the top entry's name, or the general settings title when the stack is empty. Each resume asks
 * SettingsCtrl to read the camera's properties again.
 */
package com.aliyun.iot.ipcview.activity.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.aliyun.iot.ilop.R;
import com.aliyun.iot.ilop.eyrizon.BaseActivity;
import com.aliyun.iot.ipcview.activity.setting.fragment.AlarmFragment;
import com.aliyun.iot.ipcview.activity.setting.fragment.BaseSettingFragment;
import com.aliyun.iot.ipcview.activity.setting.fragment.GraphicVoiceFragment;
import com.aliyun.iot.ipcview.activity.setting.fragment.SettingFragment;
import com.aliyun.iot.ipcview.activity.setting.fragment.StorageFragment;
import com.aliyun.iot.ipcview.manager.SettingsCtrl;
import com.jaeger.library.StatusBarUtil;

/**
 * Hosts the setting pages of one camera (extra "iotId"): the main page with its image &amp; sound,
 * alarm and storage rows, and the page each row opens. Back returns to the main page.
 */
public class IPCameraSetStorageActivity extends BaseActivity implements BaseSettingFragment.OnJumpToInteraction {

    private String iotId;
    private TextView titleTextView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setTranslucentForImageView(this, 0, null);
        setContentView(R.layout.activity_ipcamera_set_storage);
        iotId = getIntent().getStringExtra("iotId");
        titleTextView = findViewById(R.id.titleText);
        findViewById(R.id.rightImgview).setVisibility(View.GONE);
        findViewById(R.id.leftImgview).setOnClickListener(v -> onBackPressed());
        final FragmentManager fm = getSupportFragmentManager();
        // The entry name is the title. After opening storage the count is 1 and entry 0 carries
        // the storage title; popping back makes the count 0 and restores the settings title.
        fm.addOnBackStackChangedListener(() -> showTitle(fm.getBackStackEntryCount() == 0
                ? getString(R.string.ipc_setting) : fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 1).getName()));
        // After a recreate the fragment manager restores the pages itself, so adding here again
        // would put a second main page in the container.
        if (savedInstanceState == null) {
            fm.beginTransaction().add(R.id.settingContainer, SettingFragment.newInstance(iotId)).commit();
        }
        showTitle(getString(R.string.ipc_setting));
    }

    @Override
    public void onResume() {
        super.onResume();
        // The pages show the stored values and follow the changes this read brings in.
        SettingsCtrl.getInstance().getProperties(iotId);
    }

    private void showTitle(String title) {
        titleTextView.setText(title);
    }

    /**
     * addToBackStack stores the title as the entry's name, which the listener set up in onCreate
     * reads back. Without the entry, back would not return to the main page.
     */
    private void open(Fragment page, int titleId) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.settingContainer, page)
                .addToBackStack(getString(titleId))
                .commit();
    }

    @Override
    public void jumpToGraphicVoice() {
        open(GraphicVoiceFragment.newInstance(iotId), R.string.ipc_setting_graphic);
    }

    @Override
    public void jumpToStorage() {
        open(StorageFragment.newInstance(iotId), R.string.ipc_setting_storage);
    }

    @Override
    public void jumpToAlarm() {
        open(AlarmFragment.newInstance(iotId), R.string.ipc_setting_alarm);
    }
}
