/*
 * Drives the app's main screen and the camera live view under Robolectric and checks both the
 * views and the camera properties the actions leave behind. Before each test, signIn starts
 * TestBackend, signs in, stores user id "1" and a current AppUser, and points the public storage
 * folders at external storage. Main-screen tests build MainActivity through main() and reach the
 * home tab's two pages through homePage and listOf. Live-view tests open IPCameraActivity through
 * live(), which keeps the controller in the live field so that rotate and later teardown act on
 * the same screen. property and setProperty go through LinkVisualAPI, while ptzAction reads
 * IoTStore's device records directly.
 */
package com.aliyun.iot.ilop;

import static com.aliyun.iot.ilop.TestSupport.idle;
import static com.aliyun.iot.ilop.TestSupport.started;
import static com.aliyun.iot.ilop.TestSupport.text;
import static com.aliyun.iot.ilop.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSONObject;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.credential.IotCredentialManager.IoTCredentialManageImpl;
import com.aliyun.iot.ilop.eyrizon.manager.UserManager;
import com.aliyun.iot.ilop.eyrizon.page.bean.AppUser;
import com.aliyun.iot.ilop.eyrizon.page.device.adddevice.OneDeviceResetActivity;
import com.aliyun.iot.ilop.eyrizon.page.main.MainActivity;
import com.aliyun.iot.ilop.eyrizon.page.main.SearchActivity;
import com.aliyun.iot.ilop.eyrizon.page.main.fragment.AllDevFragment;
import com.aliyun.iot.ilop.eyrizon.page.main.fragment.AssistantFragment;
import com.aliyun.iot.ilop.eyrizon.page.main.fragment.HomeTabDevFragment;
import com.aliyun.iot.ilop.eyrizon.page.main.fragment.ShareDevFragment;
import com.aliyun.iot.ilop.eyrizon.utils.EqSettingHelp;
import com.aliyun.iot.ilop.eyrizon.utils.SharedDataUtil;
import com.aliyun.iot.ilop.startpage.list.main.countryselect.CountryListActivity;
import com.aliyun.iot.ipcview.IPCViewHelper;
import com.aliyun.iot.ipcview.activity.album.AlbumActivity;
import com.aliyun.iot.ipcview.activity.album.shrinkview.SimpleRotatePhotoActivity;
import com.aliyun.iot.ipcview.activity.litepal.CountryTimeZoneDB;
import com.aliyun.iot.ipcview.activity.play.live.IPCameraActivity;
import com.aliyun.iot.ipcview.activity.play.mus.MusicListActivity;
import com.aliyun.iot.ipcview.activity.play.vod.AssistantActivity;
import com.aliyun.iot.ipcview.activity.play.vod.LookBackVideoActivity;
import com.aliyun.iot.ipcview.activity.setting.IPCameraSetActivity;
import com.aliyun.iot.ipcview.activity.setting.NoCardActivity;
import com.aliyun.iot.ipcview.activity.vip.VIPServiceActivity;
import com.aliyun.iot.ipcview.manager.SharedPreferenceManager;
import com.aliyun.iot.ipcview.widget.UniversalHeader;
import com.aliyun.iot.ipcview.widget.starview.StarView;
import com.aliyun.iotx.linkvisual.linkvisualapi.LinkVisualAPI;
import com.google.gson.Gson;
import com.google.zxing.activity.CaptureActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import standin.iot.IoTStore;

/** The main screen, the home tab's camera lists and live view. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h640dp")
public class MainLiveTest {

    @Rule
    public final TestSupport.EndScreens endScreens = new TestSupport.EndScreens();
    /**
     * Ignores both outcomes; used where a test only fires a request and then checks the effect
     * some other way, by polling a property or a list count.
     */
    private static final IoTCallback NOOP = new IoTCallback() {
        @Override
        public void onFailure(IoTRequest request, Exception e) {
        }

        @Override
        public void onResponse(IoTRequest request, IoTResponse response) {
        }
    };
    /**
     * Robolectric's application, used to send broadcasts, build intents and grant permissions
     * through shadowOf(app).
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Controller of the last screen opened by live(); null until a test calls live(), and replaced
     * on each call, so a test that opens a second camera must finish with the first controller
     * beforehand.
     */
    private ActivityController<IPCameraActivity> live;

    /**
     * Order matters: the backend is started before signing in, and the user id and current user
     * are stored before any screen is built.
     */
    @Before
    public void signIn() {
        TestBackend.start();
        TestSupport.signIn();
        SharedDataUtil.setSharedStringData(app, "userId", "1");
        UserManager.setCurrentMonitorUserBean(new Gson().fromJson("{id:1,nickName:'Demo',muserName:'13800000001'}", AppUser.class));
        // where a device keeps pictures and clips of the public folders
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        idle(0);
    }

    /**
     * RecyclerView creates and binds its child views only during layout, so this fixed 1080x1920
     * measure and layout pass is what makes getChildAt return rows in a headless run.
     */
    private static void lay(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 1920);
    }

    /** A camera property as the IoT cloud stand-in holds it. */
    private static String property(String iotId, String name) {
        // A one-slot array, because the anonymous callback can only capture an effectively final
        // variable; waitFor polls until onResponse fills it, so a reply whose data is null keeps
        // the loop waiting.
        final Object[] value = new Object[1];
        LinkVisualAPI.getInstance().propertyGet(iotId, name, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest request, Exception e) {
            }

            @Override
            public void onResponse(IoTRequest request, IoTResponse response) {
                value[0] = response.getData();
            }
        });
        waitFor(() -> value[0] != null);
        // Turns numbers and strings alike into text, so callers compare with "1" or "2" whatever
        // type the response carries.
        return String.valueOf(value[0]);
    }

    private static void setProperty(String iotId, String name, String value) {
        // Fire and forget; callers that need the new value confirmed poll it through property.
        LinkVisualAPI.getInstance().propertySet(iotId, name, value, NOOP);
    }

    private MainActivity main() {
        // setup() takes the activity through create, start, resume and becoming visible before the
        // idle lets the first list requests settle.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(100);
        return main;
    }

    /** Page 0 (my cameras) or 1 (shared with me) of the home tab. */
    private static View homePage(MainActivity main, int page) {
        // Relies on the home tab being the first fragment the support manager holds; any other
        // fragment at index 0 fails the cast.
        HomeTabDevFragment home = (HomeTabDevFragment) main.getSupportFragmentManager().getFragments().get(0);
        // getView() is null until the pager has created that page's fragment view.
        return home.pagerAdapter.getItem(page).getView();
    }

    private static RecyclerView listOf(View page, int items) {
        RecyclerView list = page.findViewById(R.id.gviewTwo);
        // Waits for both an attached adapter and the exact item count before laying the list out,
        // so the rows read afterwards are those of the finished load.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == items);
        lay(list);
        return list;
    }

    /** Live view of a camera, playing. */
    private IPCameraActivity live(String iotId, String title, String owned) {
        // The helper is initialised with the application before the activity is built, as the live
        // screen expects.
        IPCViewHelper.getInstance().init(app, "2.0.0");
        Intent intent = new Intent(app, IPCameraActivity.class).putExtra("iotId", iotId).putExtra("title", title)
                .putExtra("owned", owned);
        live = Robolectric.buildActivity(IPCameraActivity.class, intent).setup();
        IPCameraActivity a = live.get();
        ((AudioManager) a.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        // The player info line becoming visible marks that playback has started;
        // liveVideoPlaysPausesRestartsAndSavesThumbnail checks its fps and kbps text.
        waitFor(() -> a.findViewById(R.id.tv_player_info).getVisibility() == View.VISIBLE);
        return a;
    }

    private static File thumbnail(String iotId) {
        // For example iot-cam-0001 maps to SDK_FILE_PATH + "EQ_FRAME/iot-cam-0001.jpg".
        return new File(UserManager.SDK_FILE_PATH + "EQ_FRAME/" + iotId + ".jpg");
    }

    @Test
    public void mainScreenSwitchesTabsAndSetsUpOnFirstLaunch() {
        MainActivity main = main();
        // A first launch fills the CountryTimeZoneDB table and registers the main screen as the
        // context of IPCViewHelper.
        assertTrue(LitePal.count(CountryTimeZoneDB.class) > 0);
        assertSame(main, IPCViewHelper.getInstance().getAppContext());
        ViewPager pager = main.findViewById(R.id.viewpager);
        // The bottom buttons map to pages: rb_me to 3, HELPS to 2 and housekeepingAssistant to 1;
        // then moving the pager to 0 checks rb_eq, which shows the sync runs both ways.
        main.findViewById(R.id.rb_me).performClick();
        assertEquals(3, pager.getCurrentItem());
        main.findViewById(R.id.HELPS).performClick();
        assertEquals(2, pager.getCurrentItem());
        main.findViewById(R.id.housekeepingAssistant).performClick();
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(0);
        assertTrue(((android.widget.RadioButton) main.findViewById(R.id.rb_eq)).isChecked());
    }

    @Test
    public void myCamerasListRefreshAndOpenLiveView() {
        MainActivity main = main();
        View page = homePage(main, 0);
        RecyclerView list = listOf(page, 2);
        // The heading is the eqList string followed by the count in brackets, for example "(2)"
        // for two cameras.
        assertEquals(main.getString(R.string.eqList) + "(2)", text(page, R.id.listText));
        // A single column is the default span.
        assertEquals(1, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        assertEquals("Front door", text(list.getChildAt(0), R.id.eqNameText));
        assertEquals(main.getString(R.string.on_line), text(list.getChildAt(0), R.id.online_tv));
        assertTrue(list.getChildAt(0).findViewById(R.id.eqNameText).isShown());

        // renamed elsewhere, then the broadcast the settings screen sends
        LinkVisualAPI.getInstance().setDeviceNickName("iot-cam-0002", "Kitchen", NOOP);
        app.sendBroadcast(new Intent(AllDevFragment.updateFamilyList));
        // The list is laid out again on every poll, since the renamed row is only rebound during a
        // layout pass.
        waitFor(() -> {
            lay(list);
            return list.getChildCount() == 2 && "Kitchen".equals(text(list.getChildAt(1), R.id.eqNameText));
        });

        // two columns, then pull to refresh after a camera was removed elsewhere
        page.findViewById(R.id.changelist).performClick();
        // changelist switches the grid from one column to two.
        waitFor(() -> ((GridLayoutManager) list.getLayoutManager()).getSpanCount() == 2);
        EqSettingHelp.requestUnbind("iot-cam-0002", NOOP);
        ((SmartRefreshLayout) page.findViewById(R.id.refreshLayout)).autoRefresh();
        waitFor(() -> list.getAdapter().getItemCount() == 1);

        lay(list);
        // After the unbind and refresh only Front door is left, so the first row opens its live
        // view with owned "1" and an isDormancy of 1.
        list.getChildAt(0).performClick();
        Intent next = started(main, IPCameraActivity.class);
        assertEquals("iot-cam-0001", next.getStringExtra("iotId"));
        assertEquals("Front door", next.getStringExtra("title"));
        assertEquals("1", next.getStringExtra("owned"));
        assertEquals(1, next.getIntExtra("isDormancy", 0));
    }

    @Test
    public void signedOutListGoesToCountryChoice() {
        MainActivity main = main();
        View page = homePage(main, 0);
        listOf(page, 2);
        ((IoTCredentialManageImpl) IoTCredentialManageImpl.getInstance(app)).clear();
        ((SmartRefreshLayout) page.findViewById(R.id.refreshLayout)).autoRefresh();
        // Clearing the credentials makes the next refresh close the main screen and open the
        // country choice.
        waitFor(main::isFinishing);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(CountryListActivity.class.getName(), next.getComponent().getClassName());
        // The whole flag set is compared, so any extra flag on the intent fails the test.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
    }

    @Test
    public void mainScreenLeftBeforeItsListsArriveDoesNotCrash() {
        // A controller is kept here instead of calling main() so that the test can drive the
        // lifecycle to destroy; the test has no assertions and passes when no exception is thrown
        // while late replies arrive.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        idle(100);
        screen.get().findViewById(R.id.rb_me).performClick();
        idle(100);
        // each tab asks again on resume, the assistant for its camera picker too, and the answers
        // come after the screen is gone
        ((AssistantFragment) screen.get().getSupportFragmentManager().getFragments().get(1)).getMDevList();
        // Pausing and resuming triggers the per-tab refetch that the comment above describes, then
        // the screen is destroyed before the idle delivers the answers.
        screen.pause().resume().pause().stop().destroy();
        idle(100);
        // the same with the answers failing with the auth error
        screen = Robolectric.buildActivity(MainActivity.class).setup();
        screen.get().findViewById(R.id.rb_me).performClick();
        idle(100);
        ((IoTCredentialManageImpl) IoTCredentialManageImpl.getInstance(app)).clear();
        ((AssistantFragment) screen.get().getSupportFragmentManager().getFragments().get(1)).getDevList();
        screen.pause().resume().pause().stop().destroy();
        idle(100);
    }

    @Test
    public void sharedCamerasOpenLiveViewAsGuest() {
        MainActivity main = main();
        main.findViewById(R.id.shareDev).performClick();
        // The parent of page 0's view is the home tab's ViewPager, which shareDev moves to page 1.
        assertEquals(1, ((ViewPager) homePage(main, 0).getParent()).getCurrentItem());
        View page = homePage(main, 1);
        RecyclerView list = listOf(page, 1);
        assertEquals("Garden", text(list.getChildAt(0), R.id.eqNameText));
        assertEquals(main.getString(R.string.off_line), text(list.getChildAt(0), R.id.online_tv));
        // The shared page registers a receiver for ShareDevFragment.updateFamilyList on the
        // application context.
        assertTrue(shadowOf(app).getRegisteredReceivers().stream()
                .anyMatch(r -> r.getIntentFilter().hasAction(ShareDevFragment.updateFamilyList)));

        list.getChildAt(0).performClick();
        Intent next = started(main, IPCameraActivity.class);
        assertEquals("iot-cam-0003", next.getStringExtra("iotId"));
        // A shared camera opens with owned "0", where an owned one gets "1".
        assertEquals("0", next.getStringExtra("owned"));

        // the only share gone: the list and its count are emptied
        EqSettingHelp.requestUnbind("iot-cam-0003", NOOP);
        ((SmartRefreshLayout) page.findViewById(R.id.refreshLayout)).autoRefresh();
        waitFor(() -> list.getAdapter().getItemCount() == 0);
        // With no shares the heading reads the shareeqList string followed by "(0)".
        assertEquals(main.getString(R.string.shareeqList) + "(0)", text(page, R.id.listText));
    }

    @Test
    public void addAndScanFromHomeTab() {
        MainActivity main = main();
        View add = main.findViewById(R.id.ivAdd);
        // The add and scan shortcuts stay hidden until ilop_main_add_btn is clicked; opening
        // SearchActivity hides them again and shows the button.
        assertFalse(add.isShown());
        main.findViewById(R.id.ilop_main_add_btn).performClick();
        assertTrue(add.isShown() && main.findViewById(R.id.scan_iv).isShown());
        add.performClick();
        started(main, SearchActivity.class);
        assertFalse(add.isShown());
        assertTrue(main.findViewById(R.id.ilop_main_add_btn).isShown());

        main.findViewById(R.id.scan_iv).performClick();
        android.app.Dialog rationale = ShadowDialog.getLatestDialog();
        // Without the camera permission the scan button first shows a rationale dialog titled
        // qxsm6, and confirming it requests the permission with request code 11003.
        assertEquals(main.getString(R.string.qxsm6), text(rationale.getWindow().getDecorView(), R.id.custom_dialog_ts_title));
        rationale.findViewById(R.id.custom_dialog_ts_yes).performClick();
        assertEquals(11003, shadowOf(main).getLastRequestedPermission().requestCode);

        // Once CAMERA is granted, the scan button starts CaptureActivity directly.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        main.findViewById(R.id.scan_iv).performClick();
        Intent scan = started(main, CaptureActivity.class);
        // A result with no pk parameter in it only shows the PleaseScanTheQRCodeOnTheEquipment
        // toast.
        shadowOf(main).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("qr_scan_result", "no code here"));
        assertEquals(main.getString(R.string.PleaseScanTheQRCodeOnTheEquipment), ShadowToast.getTextOfLatestToast());

        main.findViewById(R.id.scan_iv).performClick();
        scan = started(main, CaptureActivity.class);
        // A result that carries a pk query parameter opens OneDeviceResetActivity with that value
        // as its "pk" extra.
        shadowOf(main).receiveResult(scan, Activity.RESULT_OK,
                new Intent().putExtra("qr_scan_result", "https://camera.example/add?pk=a1KQE5DkM0Y"));
        assertEquals("a1KQE5DkM0Y", started(main, OneDeviceResetActivity.class).getStringExtra("pk"));
    }

    @Test
    public void liveVideoPlaysPausesRestartsAndSavesThumbnail() {
        // Deleting the thumbnail first means exists() afterwards proves this playback wrote it.
        thumbnail("iot-cam-0001").delete();
        IPCameraActivity a = live("iot-cam-0001", "Front door", "1");
        assertEquals(View.GONE, a.findViewById(R.id.progress_bar_video_buffering).getVisibility());
        // Expects a positive whole number before "fps", a line break, then a positive whole number
        // before "kbps", for example "15fps\n512kbps".
        assertTrue(text(a, R.id.tv_player_info).matches("[1-9]\\d*fps\n[1-9]\\d*kbps"));
        assertEquals("Front door", text(a, R.id.eqNameText));
        assertTrue(thumbnail("iot-cam-0001").exists());

        View pause = a.findViewById(R.id.btn_video_pause_resume);
        // The first click pauses and leaves the button showing; the second resumes, hides it and
        // writes the thumbnail again.
        pause.performClick();
        assertEquals(View.VISIBLE, pause.getVisibility());
        thumbnail("iot-cam-0001").delete();
        pause.performClick();
        assertEquals(View.GONE, pause.getVisibility());
        waitFor(() -> thumbnail("iot-cam-0001").exists());

        thumbnail("iot-cam-0001").delete();
        // A connectivity broadcast restarts playback, which writes the thumbnail once more within
        // the idle.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle(600);
        assertTrue(thumbnail("iot-cam-0001").exists());
    }

    @Test
    public void offlineCameraRetriesThenOffersPlay() {
        IPCViewHelper.getInstance().init(app, "2.0.0");
        Intent intent = new Intent(app, IPCameraActivity.class).putExtra("iotId", "iot-cam-0003").putExtra("title", "Garden")
                .putExtra("owned", "0");
        IPCameraActivity a = Robolectric.buildActivity(IPCameraActivity.class, intent).setup().get();
        idle(1000);
        assertEquals(View.GONE, a.findViewById(R.id.progress_bar_video_buffering).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.btn_video_pause_resume).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.yccLayout).getVisibility());
    }

    @Test
    public void pictureQualitySwitches() {
        IPCameraActivity a = live("iot-cam-0001", "Front door", "1");
        Button current = a.findViewById(R.id.btn_cur_definition);
        current.performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_definition_group).getVisibility());
        Button smooth = a.findViewById(R.id.btn_low_definition);
        // Choosing the low definition copies its label onto the current button, stores quality 2
        // in SharedPreferenceManager and sets StreamVideoQuality to "2" on the camera.
        smooth.performClick();
        assertEquals(smooth.getText(), current.getText());
        assertEquals(2, SharedPreferenceManager.getInstance().getStreamVideoQuality());
        waitFor(() -> "2".equals(property("iot-cam-0001", "StreamVideoQuality")));
    }

    @Test
    public void soundTurnsCameraMicOnThenMutes() {
        // MicSwitch is reset to "0" so the sound button has to go through its confirmation dialog,
        // and confirming it with success turns the camera mic to "1" and selects the button.
        setProperty("iot-cam-0001", "MicSwitch", "0");
        IPCameraActivity a = live("iot-cam-0001", "Front door", "1");
        View vox = a.findViewById(R.id.image_btn_vox);
        vox.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.success).performClick();
        waitFor(vox::isSelected);
        assertEquals("1", property("iot-cam-0001", "MicSwitch"));
        // Muting deselects the button and shows ipc_main_hint_vox_stop; MicSwitch is not checked
        // after this.
        vox.performClick();
        assertFalse(vox.isSelected());
        assertEquals(a.getString(R.string.ipc_main_hint_vox_stop), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void twoWayTalkAsksPermissionTurnsSpeakerOnAndOff() {
        // SpeakerSwitch starts at "0" so the property polls below show each change.
        setProperty("iot-cam-0001", "SpeakerSwitch", "0");
        IPCameraActivity a = live("iot-cam-0001", "Front door", "1");
        View speaker = a.findViewById(R.id.image_btn_speaker);
        speaker.performClick();
        idle(0);
        // Without RECORD_AUDIO the first click shows the qxsm7 rationale, and confirming it
        // requests that permission.
        android.app.Dialog rationale = ShadowDialog.getLatestDialog();
        assertEquals(a.getString(R.string.qxsm7), text(rationale.getWindow().getDecorView(), R.id.custom_dialog_ts_title));
        rationale.findViewById(R.id.custom_dialog_ts_yes).performClick();
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        assertTrue(speaker.isEnabled());
        // With the permission granted, each click toggles the selection and SpeakerSwitch follows:
        // "1", then "0".
        speaker.performClick();
        waitFor(speaker::isSelected);
        assertEquals("1", property("iot-cam-0001", "SpeakerSwitch"));
        speaker.performClick();
        waitFor(() -> !speaker.isSelected());
        waitFor(() -> "0".equals(property("iot-cam-0001", "SpeakerSwitch")));
    }

    @Test
    public void snapshotAndRecordingOpenFromThumbnail() throws Exception {
        // Granted up front so that the capture and record steps do not stop at a permission
        // prompt.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        IPCameraActivity a = live("iot-cam-0001", "Front door", "1");
        View shot = a.findViewById(R.id.iv_shot);
        a.findViewById(R.id.image_btn_capture).performClick();
        // After a capture, the thumbnail's tag holds the path of the saved picture as a String,
        // and clicking it opens SimpleRotatePhotoActivity.
        waitFor(() -> shot.getTag() instanceof String);
        assertTrue(new File((String) shot.getTag()).exists());
        shot.performClick();
        started(a, SimpleRotatePhotoActivity.class);

        View record = a.findViewById(R.id.image_btn_record);
        record.performClick();
        waitFor(record::isSelected);
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_timer).getVisibility());
        // The clip goes to the public Movies folder, which signIn pointed at external storage, so
        // exactly one file is expected here.
        File[] clips = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).listFiles();
        assertEquals(1, clips.length);
        ShadowMediaMetadataRetriever.addFrame(clips[0].getAbsolutePath(), 0,
                Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888));
        record.performClick();
        assertFalse(record.isSelected());
        waitFor(() -> clips[0].getAbsolutePath().equals(shot.getTag()));
        shot.performClick();
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("video/*", view.getType());
    }

    @Test
    public void liveViewClosesWithItsCameraEvenWhenItsProductRequestFails() {
        ((IoTCredentialManageImpl) IoTCredentialManageImpl.getInstance(app)).clear();
        IPCameraActivity a = live("iot-cam-0001", "Front door", "1");
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("finish_action"));
        waitFor(a::isFinishing);
    }

    @Test
    public void joystickMovesCameraWhileHeld() throws Exception {
        IPCameraActivity a = live("iot-cam-0001", "Front door", "1");
        StarView star = findStar((ViewGroup) a.findViewById(R.id.fl_container));
        float cx = star.getWidth() / 2f;
        float cy = star.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // A press at the centre, then a move 1000 px to the right, must set the camera's ptzAction
        // to RIGHT; releasing returns it to -1.
        star.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, cx, cy, 0));
        star.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, cx + 1000, cy, 0));
        waitFor(() -> ptzAction("iot-cam-0001") == StarView.Orientation.RIGHT);
        star.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, cx + 1000, cy, 0));
        waitFor(() -> ptzAction("iot-cam-0001") == -1);
    }

    /**
     * Only direct children of fl_container are searched, and an AssertionError is thrown when none
     * is a StarView.
     */
    private static StarView findStar(ViewGroup container) {
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i) instanceof StarView) {
                return (StarView) container.getChildAt(i);
            }
        }
        throw new AssertionError("no joystick");
    }

    /** The pan-tilt move the camera makes in the IoT cloud stand-in (-1 standing). */
    private static int ptzAction(String iotId) {
        try {
            // getDeclaredField with setAccessible reads IoTStore's devices list whatever its
            // access modifier; each entry is a fastjson JSONObject keyed by iotId.
            Field devices = IoTStore.class.getDeclaredField("devices");
            devices.setAccessible(true);
            for (Object d : (List<?>) devices.get(IoTStore.get())) {
                if (iotId.equals(((JSONObject) d).getString("iotId"))) {
                    Integer action = ((JSONObject) d).getInteger("ptzAction");
                    // Integer.MIN_VALUE stands for a missing device or a missing ptzAction key, so
                    // neither case can match -1 or a direction.
                    return action == null ? Integer.MIN_VALUE : action;
                }
            }
        } catch (ReflectiveOperationException e) {
            // A renamed field or failed reflection surfaces as an assertion failure instead of a
            // checked exception.
            throw new AssertionError(e);
        }
        return Integer.MIN_VALUE;
    }

    @Test
    public void fullScreenRotatesWithoutRecreating() {
        IPCameraActivity a = live("iot-cam-0001", "Front door", "1");
        a.findViewById(R.id.image_btn_zoom).performClick();
        // The zoom button only requests landscape; rotate then delivers the matching configuration
        // change.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
        rotate(Configuration.ORIENTATION_LANDSCAPE, "land");
        // assertSame shows configurationChange kept the instance, which Robolectric does only when
        // the activity handles that change itself instead of being recreated.
        assertSame(a, live.get());
        assertEquals(View.GONE, a.findViewById(R.id.ll_bottom_btns).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.image_btn_zoom_cover).getVisibility());

        a.findViewById(R.id.image_btn_zoom_cover).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
        rotate(Configuration.ORIENTATION_PORTRAIT, "port");
        assertSame(a, live.get());
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_bottom_btns).getVisibility());
    }

    private void rotate(int orientation, String qualifier) {
        // The "+" prefix adds the qualifier to the current ones rather than replacing them, so
        // resources resolve for the new orientation.
        RuntimeEnvironment.setQualifiers("+" + qualifier);
        // The current configuration is copied and only its orientation is changed before it is
        // passed to the controller.
        Configuration config = new Configuration(live.get().getResources().getConfiguration());
        config.orientation = orientation;
        live.configurationChange(config);
        idle(0);
    }

    @Test
    public void privacyModeSleepsAndWakesAndLightSwitches() {
        IPCameraActivity a = live("iot-cam-0001", "Front door", "1");
        // Turning privacy on shows noLikeLayout, hides the definition button and sets Sleep 1,
        // AlarmSwitch 0 and StorageRecordMode 0.
        a.findViewById(R.id.image_btn_offBtn).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.noLikeLayout).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.btn_cur_definition).getVisibility());
        waitFor(() -> "1".equals(property("iot-cam-0001", "Sleep")) && "0".equals(property("iot-cam-0001", "AlarmSwitch"))
                && "0".equals(property("iot-cam-0001", "StorageRecordMode")));

        // Turning it off reverses the views, restarts playback, which writes a new thumbnail, and
        // sets Sleep 0, AlarmSwitch 1 and StorageRecordMode 2.
        a.findViewById(R.id.image_btn_offBtn).performClick();
        assertEquals(View.GONE, a.findViewById(R.id.noLikeLayout).getVisibility());
        thumbnail("iot-cam-0001").delete();
        waitFor(() -> thumbnail("iot-cam-0001").exists());
        waitFor(() -> "0".equals(property("iot-cam-0001", "Sleep")) && "1".equals(property("iot-cam-0001", "AlarmSwitch"))
                && "2".equals(property("iot-cam-0001", "StorageRecordMode")));

        assertEquals(View.VISIBLE, a.findViewById(R.id.lightLayout).getVisibility());
        // The light button sets LightOn to "1".
        a.findViewById(R.id.lightLayout).performClick();
        waitFor(() -> "1".equals(property("iot-cam-0001", "LightOn")));
    }

    @Test
    public void liveViewOpensTheCameraScreens() {
        IPCameraActivity a = live("iot-cam-0001", "Front door", "1");
        ((UniversalHeader) a.findViewById(R.id.header)).rightLayout.performClick();
        Intent set = started(a, IPCameraSetActivity.class);
        assertEquals("iot-cam-0001", set.getStringExtra("iotId"));
        assertEquals("1", set.getStringExtra("owned"));
        a.findViewById(R.id.btn_card_videos).performClick();
        started(a, LookBackVideoActivity.class);
        a.findViewById(R.id.btn_album).performClick();
        started(a, AlbumActivity.class);
        a.findViewById(R.id.btn_alarm_videos).performClick();
        assertEquals("Front door", started(a, AssistantActivity.class).getStringExtra("title"));
        a.findViewById(R.id.yccLayout).performClick();
        started(a, VIPServiceActivity.class);
        // For iot-cam-0001 the music button is hidden.
        assertEquals(View.GONE, a.findViewById(R.id.musicLayout).getVisibility());
        // The first screen is taken down before live() replaces the live field with the second
        // camera's controller.
        live.pause().stop().destroy();

        IPCameraActivity b = live("iot-cam-0002", "Living room", "1");
        // iot-cam-0002 reports storage status 0, so its card videos button leads to
        // NoCardActivity; it has no light button, and its music button opens MusicListActivity.
        waitFor(() -> SharedPreferenceManager.getInstance().getStorageStatus() == 0);
        b.findViewById(R.id.btn_card_videos).performClick();
        started(b, NoCardActivity.class);
        assertEquals(View.GONE, b.findViewById(R.id.lightLayout).getVisibility());
        b.findViewById(R.id.musicLayout).performClick();
        started(b, MusicListActivity.class);
    }
}
