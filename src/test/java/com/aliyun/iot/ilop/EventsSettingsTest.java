/*
 * Drives the alarm events screen and the camera settings hub through Robolectric against the test
 * backend. Each test builds a screen from an intent carrying iotId, title and owned, clicks its
 * views, then polls with waitFor until the asynchronous backend answers have changed what the
 * screen shows. The setup signs in and resets the process-wide EqIdManager flags before every
 * test, because that singleton outlives each activity and the tests wait on isEqVip and isVIPType
 * turning true. The helpers read list rows, find calendar day cells, and ask the backend for a
 * camera's nickname, so renames and removals can be checked beyond the screen.
 */
package com.aliyun.iot.ilop;

import static com.aliyun.iot.ilop.TestSupport.idle;
import static com.aliyun.iot.ilop.TestSupport.started;
import static com.aliyun.iot.ilop.TestSupport.text;
import static com.aliyun.iot.ilop.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.ilop.eyrizon.manager.EqIdManager;
import com.aliyun.iot.ilop.eyrizon.page.main.MainActivity;
import com.aliyun.iot.ilop.eyrizon.page.main.fragment.AssistantFragment;
import com.aliyun.iot.ilop.eyrizon.utils.SharedDataUtil;
import com.aliyun.iot.ipcview.IPCViewHelper;
import com.aliyun.iot.ipcview.activity.play.vod.AssistantActivity;
import com.aliyun.iot.ipcview.activity.setting.IPCameraAlbumActivity;
import com.aliyun.iot.ipcview.activity.setting.IPCameraCloudServicesActivity;
import com.aliyun.iot.ipcview.activity.setting.IPCameraSetActivity;
import com.aliyun.iot.ipcview.activity.setting.IPCameraSetCameraActivity;
import com.aliyun.iot.ipcview.activity.setting.IPCameraSetCameraKjzsActivity;
import com.aliyun.iot.ipcview.activity.setting.IPCameraSetMoreActivity;
import com.aliyun.iot.ipcview.activity.setting.IPCameraSetStorageActivity;
import com.aliyun.iot.ipcview.activity.setting.share.ShareDeviceAddMenberActivity;
import com.aliyun.iot.ipcview.activity.setting.share.ShareManagerActivity;
import com.aliyun.iot.ipcview.activity.vip.VIPPlanActivity;
import com.aliyun.iot.ipcview.activity.vip.VIPServiceActivity;
import com.aliyun.iot.ipcview.manager.SharedPreferenceManager;
import com.aliyun.iotx.linkvisual.linkvisualapi.LinkVisualAPI;
import com.aliyun.iotx.linkvisual.media.player.bean.LVPlayerState;
import com.savvi.rangedatepicker.CalendarCellView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.io.IOException;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.backend.PaidOrders;

/** Alarm events with their clips (AssistantFragment) and the camera settings hub. */
@RunWith(RobolectricTestRunner.class)
public class EventsSettingsTest {

    @Rule
    public final TestSupport.EndScreens endScreens = new TestSupport.EndScreens();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void signIn() {
        // The backend is started before signing in, so the sign-in request has something to answer
        // it.
        TestBackend.start();
        TestSupport.signIn();
        // The user id "1" is the same account that pay() orders for, so paid orders belong to this
        // signed-in user.
        SharedDataUtil.setSharedStringData(app, "userId", "1");
        // as the main screen does at the start of the app
        IPCViewHelper.getInstance().init(app, "2.0.0");
        // the process-wide flags as a fresh start of the app has them
        EqIdManager m = EqIdManager.getInstance();
        // These flags live on a singleton that survives between tests in one process, so without
        // this reset a camera paid for in an earlier test would still look like a member here.
        m.isEqVip = false;
        m.isVIPType = false;
        m.isHomefirst = true;
        m.isAssifirst = false;
        idle(0);
    }

    /** An order for the camera on the backend stand-in, paid by test code alone. */
    private static void pay(String iotId) throws IOException {
        // The order is placed for account "1", matching the userId stored in setup, and then
        // marked paid, after which the screens report the camera as a member (isEqVip).
        CloudVipTest.order("1", iotId, 1);
        PaidOrders.pay(iotId);
    }

    private static void lay(View v) {
        // A RecyclerView creates its child views only during layout, so without this measure and
        // layout getChildCount() would stay 0. The width is fixed at 1080 and the height may grow
        // up to 1920, then the view is placed at its measured height.
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        v.layout(0, 0, 1080, v.getMeasuredHeight());
    }

    private static int rows(View events) {
        // This counts adapter items rather than laid-out children, so it works on a ListView that
        // was never measured.
        return ((ListView) events.findViewById(R.id.listView)).getAdapter().getCount();
    }

    /** The text shown in row i of the event list. */
    private static String row(View events, int i) {
        ListView list = events.findViewById(R.id.listView);
        // Each call builds a fresh row view from the adapter (no view to recycle) and reads its
        // message text.
        return text(list.getAdapter().getView(i, null, list), R.id.msgText);
    }

    private static AssistantActivity events(String iotId, String title, String owned) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AssistantActivity.class)
                .putExtra("iotId", iotId).putExtra("title", title).putExtra("owned", owned);
        // setup() takes the activity through create, start and resume, so its fragment and first
        // requests are already under way when this returns.
        return Robolectric.buildActivity(AssistantActivity.class, intent).setup().get();
    }

    private static AssistantFragment fragment(AssistantActivity a) {
        // The cast fails if anything other than an AssistantFragment sits in the container.
        return (AssistantFragment) a.getSupportFragmentManager().findFragmentById(R.id.freg_container);
    }

    private static IPCameraSetActivity hub(String iotId, String owned) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IPCameraSetActivity.class)
                .putExtra("iotId", iotId).putExtra("title", "Front door").putExtra("owned", owned);
        return Robolectric.buildActivity(IPCameraSetActivity.class, intent).setup().get();
    }

    /** Taps a day of the event calendar, days from today. */
    private static void pickDay(View events, int days) {
        // Tapping the date text opens the calendar popup; the assertion below fails if it did not
        // show.
        events.findViewById(R.id.dateText).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, days);
        // The target date is cut to midnight because cell() matches a cell by equals() against its
        // tag, so any leftover time of day would match no cell.
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        cell(popup.getContentView(), day.getTime()).performClick();
    }

    /** The selectable day cell of that date (a month's grid also shows days of its neighbours). */
    private static View cell(View v, Object date) {
        // Depth-first search: the first view that is a selectable CalendarCellView tagged with
        // this date wins. A grid also shows greyed days of the neighbouring months with the same
        // tag, and isSelectable() keeps those out. If nothing matches, the result is null and
        // pickDay's click throws a NullPointerException.
        if (v instanceof CalendarCellView && date.equals(v.getTag()) && ((CalendarCellView) v).isSelectable()) {
            return v;
        }
        // The loop condition repeats the instanceof test, so leaf views never enter it.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = cell(((ViewGroup) v).getChildAt(i), date);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static String nickName(String iotId) {
        // The one-element array lets the callback write a result. null means no answer yet; ""
        // means an answer came but did not list the camera.
        String[] name = {null};
        LinkVisualAPI.getInstance().listBindingByAccount(1, new IoTCallback() {
            // A failed request leaves the holder null, so the wait below never sees an answer.
            @Override
            public void onFailure(IoTRequest request, Exception e) {
            }

            @Override
            public void onResponse(IoTRequest request, IoTResponse response) {
                try {
                    JSONArray list = ((JSONObject) response.getData()).getJSONArray("data");
                    // The holder is set to "" before scanning so an absent camera still ends the
                    // wait; if several entries match, the last one wins.
                    name[0] = "";
                    for (int i = 0; i < list.length(); i++) {
                        if (iotId.equals(list.getJSONObject(i).getString("iotId"))) {
                            name[0] = list.getJSONObject(i).optString("nickName");
                        }
                    }
                } catch (Exception e) {
                    // A malformed answer surfaces as an assertion error instead of being swallowed
                    // by the callback.
                    throw new AssertionError(e);
                }
            }
        });
        waitFor(() -> name[0] != null);
        return name[0];
    }

    @Test
    public void eventsTabListsPickedCameraDayByPageAndType() throws IOException {
        // Only iot-cam-0002 is paid here, which is why the test later expects isEqVip to be true
        // once that camera is picked.
        pay("iot-cam-0002");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.housekeepingAssistant).performClick();
        Dialog[] sheet = {null};
        waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            // Other dialogs may be showing, so the sheet is recognised by holding recyclerView1
            // and by being on screen.
            sheet[0] = d != null && d.isShowing() && d.findViewById(R.id.recyclerView1) != null ? d : null;
            return sheet[0] != null;
        });
        RecyclerView cameras = sheet[0].findViewById(R.id.recyclerView1);
        lay(cameras);
        // The sheet lists two cameras; the second is "Living room", the camera the other tests
        // open as iot-cam-0002.
        assertEquals(2, cameras.getChildCount());
        assertEquals("Living room", text(cameras.getChildAt(1), R.id.eqid_tv));
        cameras.getChildAt(1).findViewById(R.id.eqlayout).performClick();
        assertFalse(sheet[0].isShowing());

        View events = null;
        // The loop keeps the last AssistantFragment the fragment manager holds.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof AssistantFragment) {
                events = f.getView();
            }
        }
        View page = events;
        assertEquals("Living room", text(page, R.id.eqSelectText));
        // The first page holds 20 events, and the wait also covers the product key that is stored
        // once a camera is chosen.
        waitFor(() -> rows(page) == 20 && "a138Kpr3k7w".equals(EqIdManager.getInstance().getPk()));
        assertTrue(EqIdManager.getInstance().isEqVip);
        assertEquals(app.getString(R.string.soundDetection), row(page, 0));
        assertEquals(app.getString(R.string.mobileDetection), row(page, 1));
        ((SmartRefreshLayout) page.findViewById(R.id.refreshLayout)).autoLoadMore();
        // Loading more appends the second page: 20 + 2 = 22 rows, so the backend holds 22 events
        // for this camera today.
        waitFor(() -> rows(page) == 22);

        page.findViewById(R.id.soundtv).performClick();
        // The sound filter narrows the list to the single sound event.
        waitFor(() -> rows(page) == 1);
        assertEquals(app.getString(R.string.soundDetection), row(page, 0));

        page.findViewById(R.id.actionLayout).performClick();
        PopupWindow types = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(types.isShowing());
        GridView grid = types.getContentView().findViewById(R.id.gridView);
        // Clicking grid position 3 switches the type label to anthropomorphic detection, and today
        // has no event of that type, so the list empties.
        grid.performItemClick(null, 3, 3);
        assertEquals(app.getString(R.string.anthropomorphicDetection), text(page, R.id.actionText));
        waitFor(() -> rows(page) == 0);
    }

    @Test
    public void eventClipWithoutVipPlaysThirteenCardSecondsWithoutSeekBar() {
        // The camera is owned ("1") but not paid, so its clip plays in the non-member form.
        AssistantActivity a = events("iot-cam-0001", "Front door", "1");
        AssistantFragment f = fragment(a);
        View page = f.getView();
        waitFor(() -> rows(page) == 3);
        ListView list = page.findViewById(R.id.listView);
        list.performItemClick(null, 1, 1);
        waitFor(() -> f.playerState == LVPlayerState.STATE_READY);
        // The non-member clip is 13 s long; the paid camera in the next test plays 10 s.
        assertEquals(13_000, f.player.getDurationMs());

        // The clock moves 14 s, one second past the clip's end, so the player reaches STATE_ENDED.
        idle(14_000);
        SeekBar seek = page.findViewById(R.id.sb_player);
        // For a non-member the seek bar is made invisible once playback ends.
        waitFor(() -> f.playerState == LVPlayerState.STATE_ENDED && seek.getVisibility() == View.INVISIBLE);
        // the free answer has come: the no-member notice with the open-now button
        assertTrue(EqIdManager.getInstance().isVIPType);
        assertEquals(View.VISIBLE, page.findViewById(R.id.no_member_layout).getVisibility());
        page.findViewById(R.id.tv_open_now).performClick();
        // started() gives back the launched VIPPlanActivity's intent, which must carry this
        // camera's iotId.
        assertEquals("iot-cam-0001", started(a, VIPPlanActivity.class).getStringExtra("iotId"));

        // The zoom button turns the screen to landscape, hides the includes section and keeps only
        // the video container visible; a second tap brings portrait back.
        page.findViewById(R.id.tbtn_zoom).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
        assertEquals(View.GONE, page.findViewById(R.id.includes).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.rl_contain_video).getVisibility());
        page.findViewById(R.id.tbtn_zoom).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());

        page.findViewById(R.id.leftImgview).performClick();
        // The back arrow finishes the hosting activity.
        assertTrue(a.isFinishing());
    }

    @Test
    public void eventClipWithVipPlaysWholeCloudRecordWithSeekBar() throws IOException {
        pay("iot-cam-0003");
        // A paid camera opened as guest ("0"): the open-now button is gone at once, before any
        // answer arrives.
        AssistantActivity a = events("iot-cam-0003", "Garden", "0");
        AssistantFragment f = fragment(a);
        View page = f.getView();
        assertEquals(View.GONE, page.findViewById(R.id.tv_open_now).getVisibility());
        waitFor(() -> EqIdManager.getInstance().isEqVip && rows(page) == 1);
        ((ListView) page.findViewById(R.id.listView)).performItemClick(null, 0, 0);
        waitFor(() -> f.playerState == LVPlayerState.STATE_READY);
        // As a member the whole cloud record plays, 10 s long, not the 13 s non-member clip.
        assertEquals(10_000, f.player.getDurationMs());
        idle(3_000);
        SeekBar seek = page.findViewById(R.id.sb_player);
        // After 3 s of the 10 s clip the seek bar must have moved to at least 30, and it stays
        // visible.
        waitFor(() -> seek.getProgress() >= 30);
        assertEquals(View.VISIBLE, seek.getVisibility());
    }

    @Test
    public void endedEventClipReplaysOnTap() {
        AssistantFragment f = fragment(events("iot-cam-0001", "Front door", "1"));
        View page = f.getView();
        waitFor(() -> rows(page) == 3);
        ((ListView) page.findViewById(R.id.listView)).performItemClick(null, 1, 1);
        waitFor(() -> f.playerState == LVPlayerState.STATE_READY);
        idle(14_000);
        // The wait also needs the replay view to exist, since it appears only after playback ends.
        waitFor(() -> f.playerState == LVPlayerState.STATE_ENDED && page.findViewById(R.id.ll_replay) != null);
        page.findViewById(R.id.ll_replay).performClick();
        waitFor(() -> f.playerState == LVPlayerState.STATE_READY);
        assertEquals(View.GONE, page.findViewById(R.id.ll_replay).getVisibility());
        // A position below the 13 s end proves that the replay restarted the clip rather than
        // leaving it at the end.
        assertTrue(f.player.getCurrentPositionMs() < 13_000);
    }

    @Test
    public void otherDayNeedsVip() throws IOException {
        View page = fragment(events("iot-cam-0001", "Front door", "1")).getView();
        // Waiting for isVIPType makes sure the non-member answer has arrived before a past day is
        // picked.
        waitFor(() -> EqIdManager.getInstance().isVIPType);
        String today = text(page, R.id.dateText);
        // For a non-member, picking yesterday shows the no-member notice, hides the list, keeps
        // today's date in the header and closes the popup.
        pickDay(page, -1);
        assertEquals(View.VISIBLE, page.findViewById(R.id.no_member_layout).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.refreshLayout).getVisibility());
        assertEquals(today, text(page, R.id.dateText));
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());

        pay("iot-cam-0002");
        View paid = fragment(events("iot-cam-0002", "Living room", "1")).getView();
        waitFor(() -> EqIdManager.getInstance().isEqVip && rows(paid) == 20);
        // For the paid camera yesterday loads normally: one anthropomorphic event, the list
        // visible and the header moved off today.
        pickDay(paid, -1);
        waitFor(() -> rows(paid) == 1);
        assertEquals(app.getString(R.string.anthropomorphicDetection), row(paid, 0));
        assertEquals(View.VISIBLE, paid.findViewById(R.id.refreshLayout).getVisibility());
        assertFalse(today.equals(text(paid, R.id.dateText)));
    }

    @Test
    public void settingsHubOpensTheCameraScreensByOwnership() {
        IPCameraSetActivity hub = hub("iot-cam-0001", "1");
        assertEquals("Front door", text(hub.getWindow().getDecorView(), R.id.eqNameTextView));
        // Clicks start only once the storage status has been loaded as 1, so the hub's screens are
        // ready.
        waitFor(() -> SharedPreferenceManager.getInstance().getStorageStatus() == 1);
        // Each pair is a row of the hub and the screen its click must start, always with the
        // camera's iotId.
        Object[][] rows = {
                {R.id.shareLayout, ShareManagerActivity.class}, {R.id.sxjSetLayout, IPCameraSetCameraActivity.class},
                {R.id.kjzsSetLayout, IPCameraSetCameraKjzsActivity.class}, {R.id.cunchuSetLayout, IPCameraSetStorageActivity.class},
                {R.id.xcSetLayout, IPCameraAlbumActivity.class}, {R.id.yccSetLayout, IPCameraCloudServicesActivity.class},
                {R.id.gxsbLayout, ShareDeviceAddMenberActivity.class}, {R.id.gdszLayout, IPCameraSetMoreActivity.class}};
        for (Object[] row : rows) {
            hub.findViewById((Integer) row[0]).performClick();
            assertEquals("iot-cam-0001", started(hub, (Class<?>) row[1]).getStringExtra("iotId"));
        }
        // The AI row asks first: confirming starts VIPServiceActivity, and cancelling then closes
        // the dialog.
        hub.findViewById(R.id.aiSetLayout).performClick();
        Dialog ai = ShadowDialog.getLatestDialog();
        ai.findViewById(R.id.sureBtn).performClick();
        assertEquals("iot-cam-0001", started(hub, VIPServiceActivity.class).getStringExtra("iotId"));
        ai.findViewById(R.id.cancleBtn).performClick();
        assertFalse(ai.isShowing());

        IPCameraSetActivity guest = hub("iot-cam-0003", "0");
        // As a guest the share, add-member and more-settings rows are hidden, while the camera
        // settings row stays.
        for (int id : new int[]{R.id.shareLayout, R.id.gxsbLayout, R.id.gdszLayout}) {
            assertEquals(View.GONE, guest.findViewById(id).getVisibility());
        }
        assertEquals(View.VISIBLE, guest.findViewById(R.id.sxjSetLayout).getVisibility());
    }

    @Test
    public void ownerRenamesCamera() {
        IPCameraSetActivity hub = hub("iot-cam-0001", "1");
        hub.findViewById(R.id.eqNameLayout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.nameEditText);
        // A name of only spaces is refused with a toast, and the dialog stays open.
        name.setText("   ");
        dialog.findViewById(R.id.sureNameBtn).performClick();
        assertEquals(hub.getString(R.string.please_enter_the_device_name), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        // Surrounding spaces are trimmed, so " Porch " is saved as "Porch", both on the screen and
        // on the backend.
        name.setText(" Porch ");
        dialog.findViewById(R.id.sureNameBtn).performClick();
        assertFalse(dialog.isShowing());
        waitFor(() -> "Porch".equals(text(hub.getWindow().getDecorView(), R.id.eqNameTextView)));
        assertEquals(hub.getString(R.string.modified_successfully), ShadowToast.getTextOfLatestToast());
        assertEquals("Porch", nickName("iot-cam-0001"));
    }

    @Test
    public void guestCannotRename() {
        IPCameraSetActivity hub = hub("iot-cam-0003", "0");
        // The reset clears earlier dialogs, so a null afterwards proves the tap opened no rename
        // dialog for a guest.
        ShadowDialog.reset();
        hub.findViewById(R.id.eqNameLayout).performClick();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void removeCameraAfterConfirming() {
        IPCameraSetActivity hub = hub("iot-cam-0001", "1");
        hub.findViewById(R.id.deleteBtn).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(hub.getString(R.string.ipc_setting_dialog_unbind_info), text(confirm.getWindow().getDecorView(), R.id.tv_msg));
        // Confirming unbinds the camera: the hub finishes, a success toast shows, the device-list
        // update broadcast goes out and the main screen starts.
        confirm.getWindow().findViewById(R.id.success).performClick();
        waitFor(hub::isFinishing);
        assertEquals(hub.getString(R.string.ipc_setting_unbind_device_success), ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> "com.example.monitor.AllDevFragment.UPDATE".equals(i.getAction())));
        started(hub, MainActivity.class);
        // After removal the binding list no longer has the camera, so nickName returns "".
        assertEquals("", nickName("iot-cam-0001"));
    }

    /** The camera sheet of the events tab, once one other than the given is showing. */
    private static Dialog sheetAfter(Dialog old) {
        Dialog[] sheet = {null};
        waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            // A reopened sheet must be a different Dialog object from the one just closed, so the
            // old one is skipped by reference; passing null accepts any sheet.
            sheet[0] = d != old && d != null && d.isShowing() && d.findViewById(R.id.recyclerView1) != null ? d : null;
            return sheet[0] != null;
        });
        return sheet[0];
    }

    @Test
    public void cameraPickerOpensAgainAfterItWasClosedWithoutAPick() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.housekeepingAssistant).performClick();
        Dialog sheet = sheetAfter(null);
        // Cancelling closes the sheet without picking a camera; the picker row must still open a
        // new sheet, and it is checked twice to show it keeps doing so.
        sheet.cancel();
        View picker = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof AssistantFragment) {
                picker = f.getView().findViewById(R.id.select_layout);
            }
        }
        picker.performClick();
        sheet = sheetAfter(sheet);
        sheet.cancel();
        picker.performClick();
        assertTrue(sheetAfter(sheet).isShowing());
    }
}
