/*
 * Checks the camera's setting screens by clicking their controls and reading back, through the
 * camera SDK, what the backend holds. Before each test, signInAndReadProperties signs in,
 * initialises the view helper, clears cached detect plans and reads CAM's properties. Screens
 * therefore open with values already loaded. Static helpers do four jobs: click a view and run the
 * main looper, read a property or the event record plan, check a toast, and drag wheel pickers
 * with raw touch events. Tests use two cameras, CAM and CAM2, so one test can check that saving a
 * plan for one leaves the other's plan as it was.
 */
package com.aliyun.iot.ilop;

import static com.aliyun.iot.ilop.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.TimePicker;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.ilop.eyrizon.utils.SharedDataUtil;
import com.aliyun.iot.ipcview.IPCViewHelper;
import com.aliyun.iot.ipcview.activity.setting.IPCameraSetCameraActivity;
import com.aliyun.iot.ipcview.activity.setting.IPCameraSetCameraHmszXzActivity;
import com.aliyun.iot.ipcview.activity.setting.IPCameraSetCameraHwysActivity;
import com.aliyun.iot.ipcview.activity.setting.IPCameraSetCameraKjzsActivity;
import com.aliyun.iot.ipcview.activity.setting.IPCameraSetCameraKjzsAddActivity;
import com.aliyun.iot.ipcview.activity.setting.plan.DetectPlanActivity;
import com.aliyun.iot.ipcview.beans.PlanBean;
import com.aliyun.iot.ipcview.manager.DetectTimePlanManager;
import com.aliyun.iot.ipcview.manager.SettingsCtrl;
import com.aliyun.iot.ipcview.manager.SharedPreferenceManager;
import com.aliyun.iot.ipcview.widget.PlanTimeSelectView;
import com.aliyun.iotx.linkvisual.IPCManager;
import com.aliyun.iotx.linkvisual.linkvisualapi.LinkVisualAPI;
import com.aliyun.iotx.linkvisual.linkvisualapi.bean.TimeSection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The camera's own setting screens (picture, night vision, home guard, schedules). */
@RunWith(RobolectricTestRunner.class)
public class CameraSettingsTest {

    @Rule
    public final TestSupport.EndScreens endScreens = new TestSupport.EndScreens();
    static final String CAM = "iot-cam-0001";
    static final String CAM2 = "iot-cam-0002";

    /** Signed in, and the camera's properties read as the settings hub does on resume. */
    @Before
    public void signIn() {
        signInAndReadProperties();
    }

    static void signInAndReadProperties() {
        Application app = RuntimeEnvironment.getApplication();
        TestSupport.signIn();
        // The view helper is initialised with the application before any setting screen is built.
        IPCViewHelper.getInstance().init(app, "2.0.0");
        // DetectTimePlanManager is reached through getInstance and lives for the whole process.
        // Clearing it keeps plans read in one test from showing up in the next.
        DetectTimePlanManager.getInstance().clear();
        SettingsCtrl.getInstance().getProperties(CAM);
        // Runs the work the property read posted, so CAM's values are in place before a screen
        // opens.
        ShadowLooper.idleMainLooper();
    }

    /** A property of the camera as the cloud stand-in keeps it, read through the camera SDK. */
    static Object prop(String iotId, String name) {
        // The lambda writes into a one-element array. The answer is JSON text with
        // data.<name>.value, so {"data":{"WdrSupport":{"value":1}}} read for WdrSupport gives 1.
        final Object[] answer = new Object[1];
        IPCManager.getInstance().getDevice(iotId).getProperties((ok, result) -> answer[0] = result);
        waitFor(() -> answer[0] != null);
        // fastjson returns numbers and booleans as Integer and Boolean, so tests compare against
        // 1, 0, true or false.
        return JSON.parseObject(String.valueOf(answer[0])).getJSONObject("data").getJSONObject(name).get("value");
    }

    static <T extends View> T click(Activity screen, int id) {
        T view = screen.findViewById(id);
        view.performClick();
        // Running the main looper lets work posted by the click finish before the caller checks
        // the result.
        ShadowLooper.idleMainLooper();
        return view;
    }

    /** Clicks a view of the dialog shown last. */
    static void clickInDialog(int id) {
        // Only the latest dialog is searched, so callers must click in the order the dialogs open.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    static void assertToast(int stringId) {
        // The string id is resolved through the application. The toast may follow an asynchronous
        // answer, hence the wait.
        waitFor(() -> RuntimeEnvironment.getApplication().getString(stringId).equals(ShadowToast.getTextOfLatestToast()));
    }

    static Intent forCamera(Class<?> screen, String iotId) {
        // Every setting screen here takes its camera from the "iotId" extra.
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("iotId", iotId);
    }

    @Test
    public void cameraSettingsSwitchesRebootAndCalibration() {
        IPCameraSetCameraActivity screen = Robolectric.buildActivity(IPCameraSetCameraActivity.class,
                forCamera(IPCameraSetCameraActivity.class, CAM)).setup().get();
        // With the default product, the first row is labelled as the status light.
        assertEquals(screen.getString(R.string.statusLight), ((TextView) screen.findViewById(R.id.ligth_tv)).getText().toString());
        // Each click flips one switch. The wait and asserts below give the value each one ends
        // with.
        click(screen, R.id.ztdToggleBtn);
        click(screen, R.id.wdrToggleBtn);
        click(screen, R.id.wgqcToggleBtn);
        click(screen, R.id.sjsyToggleBtn);
        click(screen, R.id.ztdsToggleBtn);
        click(screen, R.id.llbhToggleBtn);
        // Waits until the status light reads 0, then reads the other properties the clicks
        // changed.
        waitFor(() -> Integer.valueOf(0).equals(prop(CAM, "StatusLightSwitch")));
        assertEquals(1, prop(CAM, "WdrSupport"));
        assertEquals(true, prop(CAM, "LowLightFullColor"));
        assertEquals(0, prop(CAM, "TimeDisplay"));
        assertEquals(1, prop(CAM, "ImageCorrect"));
        // Flow protection is checked in local shared data, not on the camera, under the stored
        // userId, the camera id and a key string joined together.
        assertTrue(SharedDataUtil.getSharedBooleanData(screen, SharedDataUtil.getSharedStringData(screen, "userId")
                + CAM + screen.getString(R.string.EQ_CMD_FlowProtection_key), false));

        click(screen, R.id.restartBtn);
        // The reboot is confirmed in the dialog, and the camera's Reboot property reads 1.
        clickInDialog(R.id.success);
        assertToast(R.string.ipc_setting_hint_reboot_success);
        assertEquals(1, prop(CAM, "Reboot"));

        click(screen, R.id.ytjzLayout);
        // Calibration is confirmed with sureBtn, and only its success toast is checked.
        clickInDialog(R.id.sureBtn);
        assertToast(R.string.ipc_setting_hint_calibration_success);
    }

    @Test
    public void theOutdoorCameraHasAnAlarmInsteadOfAStatusLight() {
        // With this product key, the same row becomes the alarm switch.
        SharedPreferenceManager.getInstance().setproductKey("a1KQE5DkM0Y");
        IPCameraSetCameraActivity screen = Robolectric.buildActivity(IPCameraSetCameraActivity.class,
                forCamera(IPCameraSetCameraActivity.class, CAM)).setup().get();
        assertEquals(screen.getString(R.string.alarm_function), ((TextView) screen.findViewById(R.id.ligth_tv)).getText().toString());
        click(screen, R.id.ztdToggleBtn);
        click(screen, R.id.ztdToggleBtn);
        // Two clicks leave DeviceAlarm at 1 while StatusLightSwitch stays 1, so the toggle acts
        // only on the alarm for this product.
        waitFor(() -> Integer.valueOf(1).equals(prop(CAM, "DeviceAlarm")));
        assertEquals(1, prop(CAM, "StatusLightSwitch"));
    }

    @Test
    public void rotatePictureSetsImageFlipState() {
        Activity screen = Robolectric.buildActivity(IPCameraSetCameraHmszXzActivity.class,
                forCamera(IPCameraSetCameraHmszXzActivity.class, CAM)).setup().get();
        click(screen, R.id.xzTextView);
        waitFor(() -> Integer.valueOf(1).equals(prop(CAM, "ImageFlipState")));
    }

    @Test
    public void nightVisionAutoOffOn() {
        Activity screen = Robolectric.buildActivity(IPCameraSetCameraHwysActivity.class,
                forCamera(IPCameraSetCameraHwysActivity.class, CAM)).setup().get();
        // Each pair is an option's view id and the DayNightMode it must store: auto 2, on 1, off
        // 0. The option clicked must turn the text_color_tab_s colour.
        int[][] choices = {{R.id.authTextView, 2}, {R.id.awayOpenTextView, 1}, {R.id.awayCloseTextView, 0}};
        for (int[] choice : choices) {
            TextView option = click(screen, choice[0]);
            assertEquals(screen.getColor(R.color.text_color_tab_s), option.getCurrentTextColor());
            waitFor(() -> Integer.valueOf(choice[1]).equals(prop(CAM, "DayNightMode")));
        }
    }

    /** The plan bound to a camera, as the cloud stand-in keeps it. */
    static JSONObject plan(String iotId) {
        final IoTResponse[] answer = new IoTResponse[1];
        // A failure stores nothing. The result is null when the response carries no data, or the
        // data's JSON otherwise.
        IPCManager.getInstance().getDevice(iotId).getEventRecordPlan2Dev(0, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest request, Exception e) {
            }

            @Override
            public void onResponse(IoTRequest request, IoTResponse response) {
                answer[0] = response;
            }
        });
        waitFor(() -> answer[0] != null);
        return answer[0].getData() == null ? null : JSON.parseObject(answer[0].getData().toString());
    }

    @Test
    public void homeGuardAlarmSensitivityFrequencyNoticeAndDaySchedule() {
        IPCameraSetCameraKjzsActivity screen = Robolectric.buildActivity(IPCameraSetCameraKjzsActivity.class,
                forCamera(IPCameraSetCameraKjzsActivity.class, CAM)).setup().get();
        // Runs pending work so the plan label is filled in; the camera's starting plan shows as
        // "All day".
        ShadowLooper.idleMainLooper();
        assertEquals("All day", ((TextView) screen.findViewById(R.id.timeTextView)).getText().toString());

        click(screen, R.id.kjzsToggleBtn);
        // Opens the sensitivity dialog, picks diLayout and confirms. MotionDetectSensitivity and
        // VoiceDetectionSensitivity both end at 1.
        click(screen, R.id.lmdLayout);
        clickInDialog(R.id.diLayout);
        clickInDialog(R.id.sureBtn);
        click(screen, R.id.jgLayout);
        // The row's label is read before the click, so it can be compared with what jgTextView
        // shows once confirmed. AlarmFrequencyLevel ends at 2.
        TextView rowLabel = (TextView) ((android.view.ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.gaoPLayout)).getChildAt(0);
        clickInDialog(R.id.gaoPLayout);
        clickInDialog(R.id.sureNameBtn);
        assertEquals(rowLabel.getText().toString(), ((TextView) screen.findViewById(R.id.jgTextView)).getText().toString());
        // The notice toggle turns the camera's notice off. AlarmSwitch 0 comes from the
        // kjzsToggleBtn click above.
        click(screen, R.id.magTsToggleBtn);
        waitFor(() -> Integer.valueOf(0).equals(prop(CAM, "AlarmSwitch")));
        assertEquals(1, prop(CAM, "MotionDetectSensitivity"));
        assertEquals(1, prop(CAM, "VoiceDetectionSensitivity"));
        assertEquals(2, prop(CAM, "AlarmFrequencyLevel"));
        final Object[] notices = new Object[1];
        LinkVisualAPI.getInstance().messageGetNoticeList(CAM, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest request, Exception e) {
            }

            @Override
            public void onResponse(IoTRequest request, IoTResponse response) {
                notices[0] = response.getData();
            }
        });
        waitFor(() -> notices[0] != null);
        // The notice list is turned back into JSON so its first entry's noticeEnabled flag can be
        // read.
        assertEquals(false, JSON.parseArray(JSON.toJSONString(notices[0])).getJSONObject(0).get("noticeEnabled"));
        // opened again, the toggle shows the notice switched off
        IPCameraSetCameraKjzsActivity again = Robolectric.buildActivity(IPCameraSetCameraKjzsActivity.class,
                forCamera(IPCameraSetCameraKjzsActivity.class, CAM)).setup().get();
        ShadowLooper.idleMainLooper();
        // A second screen on the same camera must read the notice state back as off.
        assertFalse(((CompoundButton) again.findViewById(R.id.magTsToggleBtn)).isChecked());

        click(screen, R.id.timeLayout);
        // Picking the daytime option saves plan-0001 with allDay 0 and seven sections. The first
        // runs from 8 * 3600 = 28800 to 20 * 3600 = 72000 seconds of the day.
        clickInDialog(R.id.baitianLayout);
        clickInDialog(R.id.sureBtn);
        assertToast(R.string.ipc_plan_set_success);
        JSONObject plan = plan(CAM);
        assertEquals("plan-0001", plan.getString("planId"));
        assertEquals(0, plan.getIntValue("allDay"));
        JSONArray sections = plan.getJSONArray("timeSectionList");
        assertEquals(7, sections.size());
        assertEquals(8 * 3600, sections.getJSONObject(0).getIntValue("begin"));
        assertEquals(20 * 3600, sections.getJSONObject(0).getIntValue("end"));
    }

    /** Drags a wheel up by the given number of rows (36dp each). */
    static void scrollWheel(View wheel, int rows) {
        // A row is 36dp scaled by the screen density, so nine rows at density 2 make a drag of 648
        // px.
        float px = rows * 36 * wheel.getResources().getDisplayMetrics().density;
        long t = SystemClock.uptimeMillis();
        // Down, move and up share one timestamp at x 10 and go from y 1000 up by the computed
        // pixels, which the wheel sees as an upward drag.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 1000, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 1000 - px, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 1000 - px, 0));
    }

    @Test
    public void homeGuardCustomSpanPickedOnTheWheelsMakesANewPlan() {
        IPCameraSetCameraKjzsActivity screen = Robolectric.buildActivity(IPCameraSetCameraKjzsActivity.class,
                forCamera(IPCameraSetCameraKjzsActivity.class, CAM2)).setup().get();
        ShadowLooper.idleMainLooper();
        click(screen, R.id.timeLayout);
        Dialog schedule = ShadowDialog.getLatestDialog();
        // setTimeText starts the span picker for a result, which this screen later receives by
        // hand.
        clickInDialog(R.id.setTimeText);
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(IPCameraSetCameraKjzsAddActivity.class.getName(), pick.getComponent().getClassName());

        IPCameraSetCameraKjzsAddActivity picker = Robolectric.buildActivity(IPCameraSetCameraKjzsAddActivity.class, pick).setup().get();
        // Each row holds the layout that opens a time dialog, then the hour and minute rows to
        // drag. Dragging 9 and 30 rows from the top gives 09:30, as the checks below show.
        int[][] times = {{R.id.startLayout, 9, 30}, {R.id.closeLayout, 18, 45}};
        for (int[] time : times) {
            click(picker, time[0]);
            scrollWheel(ShadowDialog.getLatestDialog().findViewById(R.id.hWheelView), time[1]);
            scrollWheel(ShadowDialog.getLatestDialog().findViewById(R.id.mWheelView), time[2]);
            clickInDialog(R.id.sureNameBtn);
        }
        assertEquals("09:30", ((TextView) picker.findViewById(R.id.startTimeTextView)).getText().toString());
        assertEquals("18:45", ((TextView) picker.findViewById(R.id.closeTimeTextView)).getText().toString());
        click(picker, R.id.submitBtn);
        assertTrue(picker.isFinishing());
        // The picker finishes with result code 895, which is handed to the home guard screen
        // together with its result intent.
        assertEquals(895, shadowOf(picker).getResultCode());

        shadowOf(screen).receiveResult(pick, 895, shadowOf(picker).getResultIntent());
        // The schedule dialog is still open and now offers the picked span as "09:30 -- 18:45".
        assertEquals("09:30 -- 18:45", ((TextView) schedule.findViewById(R.id.ownTimeTextView)).getText().toString());
        schedule.findViewById(R.id.ownTimeLayout).performClick();
        schedule.findViewById(R.id.sureBtn).performClick();
        assertToast(R.string.ipc_plan_set_success);
        JSONObject plan = plan(CAM2);
        assertEquals(screen.getString(R.string.customTime), plan.getString("name"));
        // Entry 1 of the section list is checked: begin is 9 * 3600 + 30 * 60 = 34200 and end is
        // 18 * 3600 + 45 * 60 = 67500 seconds.
        JSONObject monday = plan.getJSONArray("timeSectionList").getJSONObject(1);
        assertEquals(9 * 3600 + 30 * 60, monday.getIntValue("begin"));
        assertEquals(18 * 3600 + 45 * 60, monday.getIntValue("end"));
    }

    @Test
    public void weeklyAlarmScheduleIsReadEditedAndSaved() {
        DetectPlanActivity screen = Robolectric.buildActivity(DetectPlanActivity.class,
                forCamera(DetectPlanActivity.class, CAM)).setup().get();
        ShadowLooper.idleMainLooper();
        // The container holds one row per day, Monday at index 0 and Sunday at 6. As read,
        // Sunday's switch is on and Monday's is off.
        android.widget.LinearLayout days = screen.findViewById(R.id.ll_container);
        PlanTimeSelectView monday = (PlanTimeSelectView) days.getChildAt(0);
        PlanTimeSelectView sunday = (PlanTimeSelectView) days.getChildAt(6);
        assertTrue(sunday.isSwitchOn());
        assertFalse(monday.isSwitchOn());

        // Switches Monday on and opens its start time dialog, where 08:00 is set and confirmed.
        monday.findViewById(R.id.iv_switch).performClick();
        monday.findViewById(R.id.niv_start).performClick();
        ShadowLooper.idleMainLooper();
        Dialog timeDialog = ShadowDialog.getLatestDialog();
        ((TimePicker) timeDialog.findViewById(R.id.timepicker)).setHour(8);
        ((TimePicker) timeDialog.findViewById(R.id.timepicker)).setMinute(0);
        timeDialog.findViewById(R.id.tv_confirm).performClick();
        ShadowLooper.idleMainLooper();
        // Start times are kept in seconds of the day: 8 * 3600 = 28800.
        assertEquals(8 * 3600, monday.getStartTime());

        // ll_right saves the week and finishes the screen once saved.
        screen.findViewById(R.id.ll_right).performClick();
        waitFor(screen::isFinishing);
        assertToast(R.string.ipc_plan_saving_success);
        // The saved plan holds two days: the one read at the start and Monday, with DayOfWeek 1,
        // beginning at 28800 and ending at 86399, the last second of the day.
        JSONArray saved = JSON.parseArray(JSON.toJSONString(prop(CAM, "AlarmNotifyPlan")));
        assertEquals(2, saved.size());
        assertEquals(1, saved.getJSONObject(1).getIntValue("DayOfWeek"));
        assertEquals(8 * 3600, saved.getJSONObject(1).getIntValue("BeginTime"));
        assertEquals(86399, saved.getJSONObject(1).getIntValue("EndTime"));
    }

    @Test
    public void homeGuardKeepsTheCustomSpanConfirmedWithoutPickingItAgain() {
        // Seeds plan-0001 with the customTime name and seven 09:30 to 18:45 sections, so the
        // screen opens on the custom span. The other arguments are passed as they stand.
        List<TimeSection> week = new ArrayList<>();
        for (int day = 0; day < 7; day++) {
            TimeSection section = new TimeSection();
            section.setDayOfWeek(day);
            section.setBegin(9 * 3600 + 30 * 60);
            section.setEnd(18 * 3600 + 45 * 60);
            week.add(section);
        }
        String custom = RuntimeEnvironment.getApplication().getString(R.string.customTime);
        IPCManager.getInstance().updateEventRecordPlan("plan-0001", custom, Collections.singletonList(0), 5, 30, false, week,
                new IoTCallback() {
                    @Override
                    public void onFailure(IoTRequest request, Exception e) {
                    }

                    @Override
                    public void onResponse(IoTRequest request, IoTResponse response) {
                    }
                });
        IPCameraSetCameraKjzsActivity screen = Robolectric.buildActivity(IPCameraSetCameraKjzsActivity.class,
                forCamera(IPCameraSetCameraKjzsActivity.class, CAM)).setup().get();
        ShadowLooper.idleMainLooper();
        // The label shows the plan's custom name rather than "All day".
        assertEquals(custom, ((TextView) screen.findViewById(R.id.timeTextView)).getText().toString());

        // Confirming without picking a span again must keep the seeded 09:30 to 18:45 times.
        click(screen, R.id.timeLayout);
        clickInDialog(R.id.sureBtn);
        assertToast(R.string.ipc_plan_set_success);
        JSONObject monday = plan(CAM).getJSONArray("timeSectionList").getJSONObject(1);
        assertEquals(9 * 3600 + 30 * 60, monday.getIntValue("begin"));
        assertEquals(18 * 3600 + 45 * 60, monday.getIntValue("end"));
    }

    @Test
    public void customSpanPickerSubmitsNeitherACancelledTimeNorANegativeOne() {
        // Opened with no intent extras, so nothing is preset.
        IPCameraSetCameraKjzsAddActivity picker = Robolectric.buildActivity(IPCameraSetCameraKjzsAddActivity.class).setup().get();
        click(picker, R.id.startLayout);
        // The hour is dragged 9 rows and then cancelled. Submitting must report hour position 0
        // for both ends, not the dragged value and not a negative one; -1 is only the default if
        // an extra were missing.
        scrollWheel(ShadowDialog.getLatestDialog().findViewById(R.id.hWheelView), 9);
        clickInDialog(R.id.cancleNameBtn);
        click(picker, R.id.submitBtn);
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(0, result.getIntExtra("startSelectPosH", -1));
        assertEquals(0, result.getIntExtra("endSelectPosH", -1));
    }

    @Test
    public void theScheduleTimePickerComesBackWhenTheScreenIsRebuilt() {
        ActivityController<DetectPlanActivity> controller = Robolectric.buildActivity(DetectPlanActivity.class,
                forCamera(DetectPlanActivity.class, CAM)).setup();
        ShadowLooper.idleMainLooper();
        android.widget.LinearLayout days = controller.get().findViewById(R.id.ll_container);
        days.getChildAt(6).findViewById(R.id.niv_start).performClick();
        ShadowLooper.idleMainLooper();
        // Recreating the screen destroys it with the start time dialog for Sunday open. The dialog
        // must come back showing, with the open-time title, and close on confirm.
        controller.recreate();
        ShadowLooper.idleMainLooper();
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker.isShowing());
        assertEquals(controller.get().getString(R.string.ipc_plan_open_time), TestSupport.text(picker.getWindow().getDecorView(), R.id.tv_title));
        clickInDialog(R.id.tv_confirm);
        assertFalse(picker.isShowing());
    }

    @Test
    public void savingOneCamerasScheduleLeavesAnotherCamerasScheduleAsRead() {
        DetectTimePlanManager plans = DetectTimePlanManager.getInstance();
        PlanBean[] read = new PlanBean[1];
        DetectTimePlanManager.AbstractDataCallback keep = new DetectTimePlanManager.AbstractDataCallback() {
            @Override
            public void onSuccess(PlanBean plan) {
                read[0] = plan;
            }
        };
        // CAM's plan is read first, so the manager has already loaded it.
        plans.getDetectPlan(CAM, keep);
        waitFor(() -> read[0] != null);
        // Each callback result is cleared before the next call, so each wait sees only the answer
        // to that call.
        read[0] = null;
        // Saves a two-day plan for CAM2 through the same callback.
        plans.updatePlan(CAM2, JSON.parseArray("[{\"DayOfWeek\":1,\"BeginTime\":0,\"EndTime\":86399},"
                + "{\"DayOfWeek\":2,\"BeginTime\":0,\"EndTime\":86399}]"), keep);
        waitFor(() -> read[0] != null);
        read[0] = null;
        plans.getDetectPlan(CAM, keep);
        waitFor(() -> read[0] != null);
        // Read again, CAM still has its single Sunday section (DayOfWeek 0), untouched by the save
        // for CAM2.
        assertEquals(1, read[0].getTimeSectionList().size());
        assertEquals(0, read[0].getTimeSectionList().get(0).getDayOfWeek());
    }
}
