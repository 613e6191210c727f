/*
 * Exercises the camera settings screens under Robolectric: the setting pages shown as fragments
 * inside IPCameraSetStorageActivity, plus the more-settings, network info, time zone and firmware
 * screens. Each test signs in and reads the camera properties first, opens a screen with the
 * intent from forCamera, and taps rows, buttons and dialog items. It then checks the shown texts,
 * toggles and toasts, and reads the camera's stored values back through prop. The helpers find the
 * fragment in settingContainer, tap a titled row and run the main looper, and pick from the latest
 * list dialog.
 */
package com.aliyun.iot.ilop;

import static com.aliyun.iot.ilop.CameraSettingsTest.CAM;
import static com.aliyun.iot.ilop.CameraSettingsTest.assertToast;
import static com.aliyun.iot.ilop.CameraSettingsTest.click;
import static com.aliyun.iot.ilop.CameraSettingsTest.clickInDialog;
import static com.aliyun.iot.ilop.CameraSettingsTest.forCamera;
import static com.aliyun.iot.ilop.CameraSettingsTest.prop;
import static com.aliyun.iot.ilop.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.aliyun.iot.ilop.eyrizon.utils.ExcelUtil;
import com.aliyun.iot.ipcview.activity.litepal.CountryTimeZoneDB;
import com.aliyun.iot.ipcview.activity.setting.IPCameraSetFirmwareUpgradationActivity;
import com.aliyun.iot.ipcview.activity.setting.IPCameraSetMoreActivity;
import com.aliyun.iot.ipcview.activity.setting.IPCameraSetNetworkInfoActivity;
import com.aliyun.iot.ipcview.activity.setting.IPCameraSetStorageActivity;
import com.aliyun.iot.ipcview.activity.setting.TimeZoneSetActivity;
import com.aliyun.iot.ipcview.activity.setting.fragment.BaseSettingFragment;
import com.aliyun.iot.ipcview.activity.setting.plan.DetectPlanActivity;
import com.aliyun.iot.ipcview.manager.SettingsCtrl;
import com.aliyun.iot.ipcview.widget.NItemView;
import com.aliyun.iotx.linkvisual.IPCManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.Map;

/** The setting pages by fragment, more settings, network, time zone and firmware. */
@RunWith(RobolectricTestRunner.class)
public class SettingPagesTest {

    @Rule
    public final TestSupport.EndScreens endScreens = new TestSupport.EndScreens();

    @Before
    public void signIn() {
        CameraSettingsTest.signInAndReadProperties();
    }

    /**
     * The host must be IPCameraSetStorageActivity, or the cast throws ClassCastException. This
     * returns whatever fragment is in the container now, so after a row opens a sub-page it
     * returns that page.
     */
    private static BaseSettingFragment page(Activity host) {
        return (BaseSettingFragment) ((IPCameraSetStorageActivity) host).getSupportFragmentManager().findFragmentById(R.id.settingContainer);
    }

    /** Taps the row of the page in view that carries the given title. */
    private static NItemView row(Activity host, int titleId) {
        // Rows are found by their shown title. Idling after the tap lets the page change or dialog
        // it triggers appear before the caller checks it.
        NItemView row = page(host).findItemView(host.getString(titleId));
        row.performClick();
        ShadowLooper.idleMainLooper();
        return row;
    }

    private static String title(Activity host) {
        return ((TextView) host.findViewById(R.id.titleText)).getText().toString();
    }

    private static void choose(int position) {
        // The latest dialog must be an AppCompat AlertDialog with a list. The position is passed
        // as the item id too, and no item view is given.
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, position, position);
        ShadowLooper.idleMainLooper();
    }

    private static ActivityController<IPCameraSetStorageActivity> settingPages(String iotId) {
        ActivityController<IPCameraSetStorageActivity> controller = Robolectric.buildActivity(IPCameraSetStorageActivity.class,
                forCamera(IPCameraSetStorageActivity.class, iotId)).setup();
        // Runs the work queued during setup, so the main page and its values are in place before a
        // test taps anything.
        ShadowLooper.idleMainLooper();
        return controller;
    }

    @Test
    public void imageSoundAndAlarmPagesShowAndChangeTheCameraValues() {
        ActivityController<IPCameraSetStorageActivity> controller = settingPages(CAM);
        IPCameraSetStorageActivity host = controller.get();
        assertEquals(host.getString(R.string.ipc_setting), title(host));

        row(host, R.string.ipc_setting_graphic);
        assertEquals(host.getString(R.string.ipc_setting_graphic), title(host));
        NItemView mic = page(host).findItemView(host.getString(R.string.ipc_setting_mic));
        // The microphone starts on; tapping it turns the camera's MicSwitch to 0. Choosing item 2
        // for day/night stores 2 and shows the matching label from the DayNightMode array.
        assertTrue(mic.isToggleChecked());
        row(host, R.string.ipc_setting_mic);
        NItemView dayNight = row(host, R.string.ipc_setting_day_night);
        choose(2);
        waitFor(() -> Integer.valueOf(0).equals(prop(CAM, "MicSwitch")));
        assertFalse(mic.isToggleChecked());
        assertEquals(2, prop(CAM, "DayNightMode"));
        assertEquals(host.getResources().getStringArray(R.array.DayNightMode)[2], dayNight.getSubInfo());

        // The left button goes back from the image page to the main setting page.
        click(host, R.id.leftImgview);
        assertEquals(host.getString(R.string.ipc_setting), title(host));
        row(host, R.string.ipc_setting_alarm);
        NItemView motion = page(host).findItemView(host.getString(R.string.ipc_setting_motion_detect));
        // The sub-info label is taken from the MotionDetectSensitivity array at the camera's
        // current value, 3. Picking item 5 then stores 5.
        assertEquals(host.getResources().getStringArray(R.array.MotionDetectSensitivity)[3], motion.getSubInfo());
        row(host, R.string.ipc_setting_motion_detect);
        choose(5);
        waitFor(() -> Integer.valueOf(5).equals(prop(CAM, "MotionDetectSensitivity")));
        row(host, R.string.ipc_setting_alarm_notify_plan);
        Intent plan = shadowOf(host).getNextStartedActivity();
        assertEquals(DetectPlanActivity.class.getName(), plan.getComponent().getClassName());
        assertEquals(CAM, plan.getStringExtra("iotId"));
        // Turning alarms off stores AlarmSwitch 0 and hides the motion-detection row.
        row(host, R.string.ipc_setting_alarm_switch);
        waitFor(() -> Integer.valueOf(0).equals(prop(CAM, "AlarmSwitch")));
        assertEquals(View.GONE, motion.getVisibility());
        controller.pause().stop().destroy();
    }

    @Test
    public void storagePageShowsTheCardAndFormatsItAfterConfirming() {
        ActivityController<IPCameraSetStorageActivity> controller = settingPages(CAM);
        IPCameraSetStorageActivity host = controller.get();
        row(host, R.string.ipc_setting_storage);
        NItemView status = page(host).findItemView(host.getString(R.string.ipc_setting_storage_status));
        NItemView free = page(host).findItemView(host.getString(R.string.ipc_setting_storage_remain));
        assertEquals(host.getString(R.string.ipc_setting_storage_normal), status.getSubInfo());
        // Total and free space come from the camera's properties as text with a GB suffix.
        assertEquals("29.72GB", page(host).findItemView(host.getString(R.string.ipc_setting_storage_total)).getSubInfo());
        assertEquals("12.5GB", free.getSubInfo());

        click(host, R.id.tv_format_tf_card);
        clickInDialog(R.id.success);
        // While formatting, the status shows "formatting" and the format button is disabled. When
        // the free space climbs back to the 29.72GB total, the status returns to normal and the
        // button works again.
        assertEquals(host.getString(R.string.ipc_setting_storage_formatting), status.getSubInfo());
        assertFalse(host.findViewById(R.id.tv_format_tf_card).isEnabled());
        waitFor(() -> "29.72GB".equals(free.getSubInfo()));
        assertEquals(host.getString(R.string.ipc_setting_storage_normal), status.getSubInfo());
        assertTrue(host.findViewById(R.id.tv_format_tf_card).isEnabled());
        controller.pause().stop().destroy();
    }

    @Test
    public void mainPageRebootsCalibratesAndUnbinds() {
        ActivityController<IPCameraSetStorageActivity> controller = settingPages(CAM);
        IPCameraSetStorageActivity host = controller.get();
        click(host, R.id.btn_reboot);
        clickInDialog(R.id.success);
        assertToast(R.string.ipc_setting_hint_reboot_success);
        click(host, R.id.btn_calibration);
        assertToast(R.string.ipc_setting_hint_calibration_success);
        click(host, R.id.btn_unbind);
        clickInDialog(R.id.success);
        assertToast(R.string.ipc_setting_unbind_device_success);
        assertTrue(host.isFinishing());
        // A one-slot array lets the callback lambda store its result, since a lambda can only
        // assign to effectively final locals through such a holder.
        final Object[] answer = new Object[1];
        IPCManager.getInstance().getDevice(CAM).getProperties((ok, result) -> answer[0] = result);
        waitFor(() -> answer[0] != null);
        // After unbinding, reading the camera's properties answers with code 404, so the device is
        // gone.
        assertEquals(404, JSON.parseObject(answer[0].toString()).getIntValue("code"));
        controller.pause().stop().destroy();
    }

    @Test
    public void refusedChangesAndUnbindKeepTheUserOnThePage() {
        // The unknown camera refuses every change, which exercises the failure paths.
        ActivityController<IPCameraSetStorageActivity> controller = settingPages("iot-cam-unknown");
        IPCameraSetStorageActivity host = controller.get();
        click(host, R.id.btn_unbind);
        clickInDialog(R.id.success);
        assertToast(R.string.ipc_setting_unbind_device_fail);
        assertFalse(host.isFinishing());
        row(host, R.string.ipc_setting_graphic);
        NItemView mic = page(host).findItemView(host.getString(R.string.ipc_setting_mic));
        boolean before = mic.isToggleChecked();
        mic.performClick();
        // The toggle flips at once on tap, then flips back once the refused write is handled on
        // the main looper.
        assertNotEquals(before, mic.isToggleChecked());
        ShadowLooper.idleMainLooper();
        assertEquals(before, mic.isToggleChecked());
        controller.pause().stop().destroy();
    }

    /** As MainActivity does on the first launch. */
    private static void fillTimeZones() {
        // Loads the time zones only when the table is empty, so a second call in the same test
        // adds no duplicates.
        if (LitePal.count(CountryTimeZoneDB.class) == 0) {
            ExcelUtil.init_ReadExcel(RuntimeEnvironment.getApplication(), "timezone.xls");
        }
    }

    @Test
    public void moreSettingsShowsVersionAndZoneAndOpensItsScreens() {
        fillTimeZones();
        Activity screen = Robolectric.buildActivity(IPCameraSetMoreActivity.class, forCamera(IPCameraSetMoreActivity.class, CAM)).setup().get();
        assertEquals("V-23.1", ((TextView) screen.findViewById(R.id.cjVerTextView)).getText().toString());
        assertEquals("(GMT+08:00) Beijing", ((TextView) screen.findViewById(R.id.timeTextView)).getText().toString());
        // targets and rows are parallel arrays: the row at index i must open the screen at the
        // same index.
        Class<?>[] targets = {IPCameraSetFirmwareUpgradationActivity.class, IPCameraSetNetworkInfoActivity.class, TimeZoneSetActivity.class};
        int[] rows = {R.id.firmware, R.id.wlLayout, R.id.setTimeLayout};
        for (int i = 0; i < rows.length; i++) {
            click(screen, rows[i]);
            Intent next = shadowOf(screen).getNextStartedActivity();
            assertEquals(targets[i].getName(), next.getComponent().getClassName());
            assertEquals(CAM, next.getStringExtra("iotId"));
        }
    }

    @Test
    public void networkInfoShowsTheCameraNetwork() {
        Activity screen = Robolectric.buildActivity(IPCameraSetNetworkInfoActivity.class,
                forCamera(IPCameraSetNetworkInfoActivity.class, CAM)).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals("HomeNet", ((TextView) screen.findViewById(R.id.wifiNameTextView)).getText().toString());
        assertEquals("192.168.1.20", ((TextView) screen.findViewById(R.id.ipTextView)).getText().toString());
        assertEquals("A4:5E:60:12:34:56", ((TextView) screen.findViewById(R.id.macTextView)).getText().toString());
        assertEquals("-52", ((TextView) screen.findViewById(R.id.signalTextView)).getText().toString());
    }

    @Test
    public void timeZoneListComesFromTheSpreadsheetAndSetsTheCameraZone() {
        fillTimeZones();
        Activity screen = Robolectric.buildActivity(TimeZoneSetActivity.class, forCamera(TimeZoneSetActivity.class, CAM)).setup().get();
        ListView list = screen.findViewById(R.id.listview);
        // The time zone list has 24 entries, one per row of the spreadsheet data.
        assertEquals(24, list.getAdapter().getCount());
        int tokyo = -1;
        for (int i = 0; i < 24; i++) {
            if ("(GMT+09:00) Tokyo".equals(((Map<?, ?>) list.getAdapter().getItem(i)).get("text"))) {
                tokyo = i;
            }
        }
        // If no entry reads Tokyo, tokyo stays -1 and getView fails rather than clicking a wrong
        // row.
        list.performItemClick(list.getAdapter().getView(tokyo, null, list), tokyo, tokyo);
        assertTrue(screen.isFinishing());
        // Choosing a zone closes the screen and stores its offset in hours, 9 for Tokyo, as
        // DeviceTimeZone; the more-settings screen then shows the new label.
        waitFor(() -> Integer.valueOf(9).equals(prop(CAM, "DeviceTimeZone")));

        Activity more = Robolectric.buildActivity(IPCameraSetMoreActivity.class, forCamera(IPCameraSetMoreActivity.class, CAM)).setup().get();
        assertEquals("(GMT+09:00) Tokyo", ((TextView) more.findViewById(R.id.timeTextView)).getText().toString());
    }

    private static IPCameraSetFirmwareUpgradationActivity firmwareScreen() {
        IPCameraSetFirmwareUpgradationActivity screen = Robolectric.buildActivity(IPCameraSetFirmwareUpgradationActivity.class,
                forCamera(IPCameraSetFirmwareUpgradationActivity.class, CAM)).setup().get();
        // Lets the version check queued at start finish, so the current and offered versions are
        // shown.
        ShadowLooper.idleMainLooper();
        return screen;
    }

    /**
     * Taps the latest framework AlertDialog's negative button, which these screens use for the
     * go-ahead.
     */
    private static void confirmDialog() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
    }

    @Test
    public void firmwareUpgradeIsConfirmedAndFollowedToTheEnd() {
        IPCameraSetFirmwareUpgradationActivity screen = firmwareScreen();
        assertEquals("V-23.1", ((TextView) screen.findViewById(R.id.current_version)).getText().toString());
        assertEquals("V-23.2", ((TextView) screen.findViewById(R.id.firmwareVersion)).getText().toString());
        assertEquals(screen.getString(R.string.upgraded), ((TextView) screen.findViewById(R.id.status)).getText().toString());
        click(screen, R.id.urlLin);
        confirmDialog();
        ShadowLooper.idleMainLooper();
        assertToast(R.string.upgrade_successful);
        // A finished upgrade shows a full bar, hides the cancel control and leaves the camera
        // reporting the new version.
        assertEquals(100, ((ProgressBar) screen.findViewById(R.id.bar)).getProgress());
        assertEquals(View.GONE, screen.findViewById(R.id.add).getVisibility());
        assertEquals("V-23.2", prop(CAM, "IpcVersion"));
    }

    @Test
    public void firmwareUpgradeIsCancelledWhileRunning() {
        IPCameraSetFirmwareUpgradationActivity screen = firmwareScreen();
        click(screen, R.id.urlLin);
        confirmDialog();
        View cancel = screen.findViewById(R.id.add);
        // Tasks run one at a time so the upgrade is caught while running; idleMainLooper would run
        // it to the end first. The loop never ends if cancel never appears.
        while (cancel.getVisibility() != View.VISIBLE) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        cancel.performClick();
        confirmDialog();
        ShadowLooper.idleMainLooper();
        assertToast(R.string.cancel_upgrade_successful);
        // A cancelled upgrade resets the button text, hides cancel and keeps the old version.
        assertEquals(screen.getString(R.string.click_upgrade), ((TextView) screen.findViewById(R.id.url)).getText().toString());
        assertEquals(View.GONE, cancel.getVisibility());
        assertEquals("V-23.1", prop(CAM, "IpcVersion"));
    }

    @Test
    public void firmwareUpgradeIsRefusedWithoutSdCard() {
        // The cast to Object makes the map's type Map<String, Object>, as setProperties takes it.
        // Re-reading the properties stores the no-card status before the screen opens.
        Map<String, Object> noCard = Collections.singletonMap("StorageStatus", (Object) 0);
        IPCManager.getInstance().getDevice(CAM).setProperties(noCard, null);
        SettingsCtrl.getInstance().getProperties(CAM);
        ShadowLooper.idleMainLooper();
        IPCameraSetFirmwareUpgradationActivity screen = firmwareScreen();
        click(screen, R.id.urlLin);
        assertToast(R.string.NO_SD);
        // With no card, the upgrade stops at the toast and no confirmation dialog is ever shown.
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    @Test
    public void leavingTheFirmwareScreenStopsFollowingTheUpgrade() {
        ActivityController<IPCameraSetFirmwareUpgradationActivity> controller = Robolectric.buildActivity(
                IPCameraSetFirmwareUpgradationActivity.class, forCamera(IPCameraSetFirmwareUpgradationActivity.class, CAM)).setup();
        ShadowLooper.idleMainLooper();
        IPCameraSetFirmwareUpgradationActivity screen = controller.get();
        click(screen, R.id.urlLin);
        confirmDialog();
        View cancel = screen.findViewById(R.id.add);
        while (cancel.getVisibility() != View.VISIBLE) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // Destroying the screen mid-upgrade leaves the bar below 100 and the version unchanged, so
        // the upgrade was no longer followed after leaving.
        controller.pause().stop().destroy();
        ShadowLooper.idleMainLooper();
        assertTrue(((ProgressBar) screen.findViewById(R.id.bar)).getProgress() < 100);
        assertEquals("V-23.1", prop(CAM, "IpcVersion"));
    }
}
