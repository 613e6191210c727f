/*
 * Drives the camera app's playback screens under Robolectric: each screen is built from an intent
 * carrying the camera's iotId, then its views are clicked and its texts, selection states, started
 * intents, toasts, files and LitePal rows are checked. The start helper keeps the last controller
 * in the shared started field, so a test can later drive that screen's lifecycle. readProperties
 * must run before a playback screen opens, so the stored storage status is already known. clock
 * and today turn "hh:mm:ss" strings into seconds of the day or today's epoch seconds, matching how
 * the seeded recordings are dated.
 */
package com.aliyun.iot.ilop;

import static com.aliyun.iot.ilop.TestSupport.text;
import static com.aliyun.iot.ilop.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.iot.ipcview.IPCViewHelper;
import com.aliyun.iot.ipcview.activity.album.shrinkview.SimpleRotatePhotoActivity;
import com.aliyun.iot.ipcview.activity.litepal.VideoFileDB;
import com.aliyun.iot.ipcview.activity.play.vod.AllVideoCardActivity;
import com.aliyun.iot.ipcview.activity.play.vod.LookBackVideoActivity;
import com.aliyun.iot.ipcview.activity.play.vod.NewEventVideoPlayActivity;
import com.aliyun.iot.ipcview.activity.setting.NoCardActivity;
import com.aliyun.iot.ipcview.activity.vip.IPCameraDownLoadActivity;
import com.aliyun.iot.ipcview.manager.SettingsCtrl;
import com.aliyun.iot.ipcview.manager.SharedPreferenceManager;
import com.aliyun.iot.ipcview.widget.calendar.CalendarDialog;
import com.aliyun.iotx.linkvisual.media.player.bean.LVPlayerState;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

/** Playback tabs, no-card screen, all recordings and downloads, cloud player, saved clips and snapshots. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

    @Rule
    public final TestSupport.EndScreens endScreens = new TestSupport.EndScreens();
    /**
     * Main camera, with recordings and a card; the tests also use "iot-cam-0002" with storage
     * status 0 and "iot-cam-0003" with no recordings.
     */
    private static final String CAM = "iot-cam-0001";
    private final Application app = RuntimeEnvironment.getApplication();

    /** FileProvider keeps the folders it first read for the whole JVM, but each test has folders of its own. */
    @Before
    @After
    public void forgetFileProviderRoots() throws ReflectiveOperationException {
        // The private static field is looked up by name, so if the library's field is missing,
        // getDeclaredField throws NoSuchFieldException and every test fails before it runs.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @Before
    public void signIn() {
        TestSupport.signIn();
        IPCViewHelper.getInstance().init(app, "2.0.0");
    }

    /** The controller of the screen started last. */
    private ActivityController<?> started;

    /**
     * setup() takes the activity through create, start and resume. The controller replaces any
     * earlier one in started, so only the last screen can be paused or destroyed through it.
     */
    private <T extends Activity> T start(Class<T> type, String iotId) {
        ActivityController<T> controller = Robolectric.buildActivity(type, new Intent(app, type).putExtra("iotId", iotId)).setup();
        started = controller;
        return controller.get();
    }

    /** The camera's properties as the live view reads them, so the storage status is known. */
    private void readProperties(String iotId, int storageStatus) {
        // Waits until the storage status saved from the read equals the expected value, so a
        // playback screen opened afterwards sees it.
        SettingsCtrl.getInstance().getProperties(iotId);
        waitFor(() -> SharedPreferenceManager.getInstance().getStorageStatus() == storageStatus);
    }

    private static View tab(FragmentActivity activity, int containerId) {
        // The tab fragment may be attached only after pending work runs, so this waits for it.
        // requireView then throws IllegalStateException if the fragment has no view.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(containerId) != null);
        return activity.getSupportFragmentManager().findFragmentById(containerId).requireView();
    }

    /** Seconds of the day of a clock time. */
    private static int clock(String hhmmss) {
        // Expects exactly "hh:mm:ss": fewer parts throw ArrayIndexOutOfBoundsException, and
        // non-digits throw NumberFormatException. Example: "08:15:35" gives 8*3600 + 15*60 + 35 =
        // 29735.
        String[] t = hhmmss.split(":");
        return Integer.parseInt(t[0]) * 3600 + Integer.parseInt(t[1]) * 60 + Integer.parseInt(t[2]);
    }

    @Test
    public void playbackScreenPlaysTheShownTabAndReleasesBothWhenLeaving() {
        // Storage status 1 lets the card tab open; status 0 sends the user to the no-card screen
        // instead.
        readProperties(CAM, 1);
        LookBackVideoActivity activity = start(LookBackVideoActivity.class, CAM);
        View cloud = tab(activity, R.id.main_layout);
        View card = tab(activity, R.id.main_layout2);
        // A selected pause/resume button means playing, because tapping it while playing clears
        // the selection. The cloud tab plays on its own, while the card tab only shows its hour
        // range.
        waitFor(() -> cloud.findViewById(R.id.btn_pause_resume).isSelected());
        assertEquals("08:15:30 - 08:15:50", text(cloud, R.id.tv_video_time));
        waitFor(() -> text(card, R.id.tv_video_time).equals("06:00:00 - 07:00:00"));
        assertFalse(card.findViewById(R.id.btn_pause_resume).isSelected());

        // Switching to the card tab hides the cloud container, starts the card player and stops
        // the cloud one.
        activity.findViewById(R.id.SDTextView).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.main_layout).getVisibility());
        waitFor(() -> card.findViewById(R.id.btn_pause_resume).isSelected());
        assertFalse(cloud.findViewById(R.id.btn_pause_resume).isSelected());

        activity.findViewById(R.id.allVideoBtn).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AllVideoCardActivity.class.getName(), next.getComponent().getClassName());
        // From the card tab the full list is opened with sType "0"; the cloud list test opens it
        // with "1".
        assertEquals("0", next.getStringExtra("sType"));
        card.findViewById(R.id.btn_pause_resume).performClick();
        // Runs any queued main-thread work, so a player that wrongly restarted would already show
        // as selected.
        ShadowLooper.idleMainLooper();
        assertFalse("released players don't start again", card.findViewById(R.id.btn_pause_resume).isSelected());
    }

    @Test
    public void cameraWithoutCardOpensTheNoCardScreen() {
        readProperties("iot-cam-0002", 0);
        LookBackVideoActivity activity = start(LookBackVideoActivity.class, "iot-cam-0002");
        activity.findViewById(R.id.SDTextView).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(NoCardActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("iot-cam-0002", next.getStringExtra("iotId"));
        // The card container stays hidden because the user is sent to the no-card screen.
        assertEquals(View.GONE, activity.findViewById(R.id.main_layout2).getVisibility());

        // Built from the captured intent itself, so it gets the same iotId extra.
        NoCardActivity noCard = Robolectric.buildActivity(NoCardActivity.class, next).setup().get();
        assertEquals(app.getString(R.string.NO_SD), text(noCard.getWindow().getDecorView(), R.id.titleText));
        assertEquals(app.getString(R.string.no_card_info), text(noCard.getWindow().getDecorView(), R.id.tv_no_card));
    }

    @Test
    public void allCloudRecordingsOpenThePlayerAndDownloadIntoTheDownloadTable() throws IOException {
        // sType "1" lists the camera's cloud recordings, three of them.
        AllVideoCardActivity activity = Robolectric.buildActivity(AllVideoCardActivity.class,
                new Intent(app, AllVideoCardActivity.class).putExtra("iotId", CAM).putExtra("sType", "1")).setup().get();
        RecyclerView list = activity.findViewById(R.id.gridView);
        // Waits for both the item count and a bound first row, because the adapter may be filled
        // before the RecyclerView lays out its children.
        waitFor(() -> list.getAdapter().getItemCount() == 3 && list.findViewHolderForAdapterPosition(0) != null);
        View latest = list.findViewHolderForAdapterPosition(0).itemView;
        // Row 0 is the latest recording, and its time text ends with the epoch seconds of today's
        // 08:15:50, the end of that recording.
        assertTrue(text(latest, R.id.timeText).endsWith(
                String.valueOf(today("08:15:50"))));

        // yesterday's row opens the player on yesterday, and "Tap to play" plays that 60 s clip
        waitFor(() -> list.findViewHolderForAdapterPosition(2) != null);
        list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.itemLayout).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewEventVideoPlayActivity.class.getName(), intent.getComponent().getClassName());
        // Granted before the player is built, so the permission is already in place while it
        // starts.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        NewEventVideoPlayActivity player = Robolectric.buildActivity(NewEventVideoPlayActivity.class, intent).setup().get();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -1);
        // The player shows the picked day in this pattern, so yesterday's date must match the row
        // tapped.
        assertEquals(new java.text.SimpleDateFormat("yyyy年MM月dd日").format(day.getTime()),
                ((TextView) player.findViewById(R.id.tv_date)).getText().toString());
        TextView cover = player.findViewById(R.id.btn_state_info);
        waitFor(() -> cover.isShown() && cover.getText().toString().equals(app.getString(R.string.ipc_video_cover_play)));
        // The ruler stands at the start of yesterday's clip: clock("19:20:00") = 19*3600 + 20*60 =
        // 69600.
        assertEquals(clock("19:20:00"), player.timeRulerView.getCurrentTime());
        cover.performClick();
        // "01:00" is the 60-second length of yesterday's clip.
        waitFor(() -> ((TextView) player.findViewById(R.id.tv_duration_all)).getText().toString().equals("01:00")
                && player.findViewById(R.id.btn_pause_resume).isSelected());

        // Enters selection mode. A download with nothing checked only shows the "please select"
        // toast.
        activity.findViewById(R.id.rightImgview).performClick();
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.downloadText).performClick();
        assertEquals(app.getString(R.string.pleaseSelectVideo), ShadowToast.getTextOfLatestToast());
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.checkBox).performClick();
        activity.findViewById(R.id.downloadText).performClick();

        DownloadManager downloads = (DownloadManager) app.getSystemService(app.DOWNLOAD_SERVICE);
        waitFor(() -> shadowOf(downloads).getRequestCount() == 1);
        // Request ids are not known in advance, so the scan counts up from 0 to the first one
        // present. The wait above makes sure a request exists, so the loop ends.
        long id = 0;
        while (shadowOf(downloads).getRequest(id) == null) {
            id++;
        }
        DownloadManager.Request request = shadowOf(downloads).getRequest(id);
        assertTrue(shadowOf(request).getUri().toString().startsWith(app.getString(R.string.backend_base_url)));
        // the system's download finishes: the file is written and the completion is broadcast
        File file = new File(shadowOf(request).getDestination().getPath());
        // The destination name is the start and end epoch seconds joined by "-"; 08:15:30 and
        // 08:15:50 are 20 seconds apart.
        assertEquals(today("08:15:30") + "-" + today("08:15:50") + ".mp4", file.getName());
        // createNewFile returns false if the file already exists, so this also proves nothing had
        // written it yet.
        assertTrue(file.createNewFile());
        // Marks the shadowed request as complete, with 1 of 1 bytes, before the broadcast, so the
        // app finds it successful when it handles the completion.
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        shadowOf(request).setTotalSize(1);
        shadowOf(request).setBytesSoFar(1);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        ShadowLooper.idleMainLooper();

        // Completing the download adds exactly one row for this camera, named after the cloud file
        // rather than the local destination.
        List<VideoFileDB> rows = LitePal.where("iotId = ?", CAM).find(VideoFileDB.class);
        assertEquals(1, rows.size());
        assertEquals("cloud-0001-081530-081550.mp4", rows.get(0).fileName);
    }

    /** Epoch seconds of a clock time today, as the seed dates its recordings. */
    private static long today(String hhmmss) {
        // Midnight is set by hour and minute, and the whole seconds of the day go into SECOND; a
        // lenient Calendar rolls them over, so 29735 becomes 08:15:35. MILLISECOND keeps the
        // current value, and the integer division by 1000 drops it.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, clock(hhmmss));
        return c.getTimeInMillis() / 1000L;
    }

    /** The cloud player, with today's earliest recording playing. */
    private NewEventVideoPlayActivity playFirstRecording() {
        // With no date extra, the player opens on today; its earliest recording is 40 seconds
        // long, hence "00:40".
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        NewEventVideoPlayActivity activity = start(NewEventVideoPlayActivity.class, CAM);
        TextView cover = activity.findViewById(R.id.btn_state_info);
        waitFor(() -> cover.isShown() && cover.getText().toString().equals(app.getString(R.string.ipc_video_cover_play)));
        cover.performClick();
        waitFor(() -> activity.findViewById(R.id.btn_pause_resume).isSelected());
        assertEquals("00:40", ((TextView) activity.findViewById(R.id.tv_duration_all)).getText().toString());
        return activity;
    }

    private static void touch(View view, int action, float x) {
        // Both timestamps are now and y is the view's vertical middle. The event is recycled after
        // dispatch, so the view must not keep it.
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, view.getHeight() / 2f, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void cloudPlayerPlaysPausesSeeksByTheRulerAndPicksADay() {
        // a player opened again after the first one is left plays too
        playFirstRecording().onBackPressed();
        started.pause().stop().destroy();
        NewEventVideoPlayActivity activity = playFirstRecording();
        View pause = activity.findViewById(R.id.btn_pause_resume);
        pause.performClick();
        assertFalse(pause.isSelected());
        pause.performClick();
        assertTrue(pause.isSelected());

        // drag the ruler from where it stands to 08:15:35, inside the later recording
        View ruler = activity.findViewById(R.id.time_rule_view);
        // The press lands mid-ruler, and the time read right after the press is where the drag
        // starts. Moving left advances time, at a scale of 4 hours per ruler width. Example: width
        // 1440 px with from 5 s before target moves x by 5*1440/14400 = 0.5 px left.
        float x = ruler.getWidth() / 2f;
        touch(ruler, MotionEvent.ACTION_DOWN, x);
        int from = activity.timeRulerView.getCurrentTime();
        // (target - from) * width is multiplied as int before the float division; a day's 86400 s
        // times any screen width stays well inside int range.
        x -= (clock("08:15:35") - from) * ruler.getWidth() / (4 * 3600f);
        touch(ruler, MotionEvent.ACTION_MOVE, x);
        touch(ruler, MotionEvent.ACTION_UP, x);
        assertEquals(clock("08:15:35"), activity.timeRulerView.getCurrentTime());
        // "00:20" is the later recording, 08:15:30 to 08:15:50, which the player switches to after
        // the seek.
        waitFor(() -> ((TextView) activity.findViewById(R.id.tv_duration_all)).getText().toString().equals("00:20")
                && pause.isSelected());

        // the calendar marks the days with recordings, and the day picked plays its own clip
        activity.findViewById(R.id.tv_date).performClick();
        ShadowLooper.idleMainLooper();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("CalendarDialog");
        View calendar = dialog.requireView();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -1);
        // Going back a month and, when yesterday is in the current month, forward again leaves
        // yesterday's month shown after at least one month change.
        calendar.findViewById(R.id.iv_month_pre).performClick();
        if (day.get(Calendar.MONTH) == Calendar.getInstance().get(Calendar.MONTH)) {
            calendar.findViewById(R.id.iv_month_next).performClick();
        }
        // Calendar.MONTH is zero-based, so 1 is added to match the calendar's month numbering.
        String yesterday = CalendarDialog.getSchemeCalendar(day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1,
                day.get(Calendar.DAY_OF_MONTH)).toString();
        waitFor(() -> activity.getCalendarClickableDates().containsKey(yesterday));

        ViewGroup month = (ViewGroup) calendar.findViewById(R.id.calendar_view);
        View days = month.getChildAt(1);
        Calendar first = (Calendar) day.clone();
        first.set(Calendar.DAY_OF_MONTH, 1);
        // Cell index of yesterday in a Sunday-first 7-by-6 grid. Example: a month starting on
        // Wednesday (DAY_OF_WEEK 4) with day 10 gives 3 + 9 = 12, which is row 1, column 5.
        int cell = first.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY + day.get(Calendar.DAY_OF_MONTH) - 1;
        // Targets the centre of the cell, treating the day view as 7 equal columns and 6 equal
        // rows.
        float cellX = (cell % 7 + 0.5f) * days.getWidth() / 7f, cellY = (cell / 7 + 0.5f) * days.getHeight() / 6f;
        days.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, cellX, cellY, 0));
        days.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, cellX, cellY, 0));
        ShadowLooper.idleMainLooper();
        // Picking a day closes the calendar.
        assertFalse(dialog.isAdded());
        assertEquals(new java.text.SimpleDateFormat("yyyy年MM月dd日").format(day.getTime()),
                ((TextView) activity.findViewById(R.id.tv_date)).getText().toString());
        // Changing the day leaves the player idle with the play cover shown, rather than playing
        // straight away.
        assertEquals(LVPlayerState.STATE_IDLE, activity.playerState);
        TextView cover = activity.findViewById(R.id.btn_state_info);
        waitFor(() -> cover.isShown() && cover.getText().toString().equals(app.getString(R.string.ipc_video_cover_play)));
        cover.performClick();
        waitFor(() -> ((TextView) activity.findViewById(R.id.tv_duration_all)).getText().toString().equals("01:00")
                && pause.isSelected());
    }

    @Test
    public void snapshotAndRecordingAreSavedAndOpenFromThePlayer() {
        NewEventVideoPlayActivity activity = playFirstRecording();
        View shot = activity.findViewById(R.id.iv_shot_anim);

        activity.findViewById(R.id.btn_snapshot).performClick();
        waitFor(() -> app.getString(R.string.ipc_main_hint_pic_video_success).equals(ShadowToast.getTextOfLatestToast()));
        // The snapshot's file path is kept in the thumbnail's tag, and the thumbnail opens it when
        // tapped.
        String picture = (String) shot.getTag();
        assertTrue(new File(picture).exists());
        // Moves the main looper clock on one second, so tasks delayed up to that long run before
        // the thumbnail is tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        shot.performClick();
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(SimpleRotatePhotoActivity.class.getName(), viewer.getComponent().getClassName());
        SimpleRotatePhotoActivity photo = Robolectric.buildActivity(SimpleRotatePhotoActivity.class, viewer).setup().get();
        ViewGroup pager = photo.findViewById(R.id.vp_photo);
        // The viewer shows just the one snapshot, as a single photo page.
        assertEquals(1, pager.getChildCount());
        assertEquals(R.id.photoview, pager.getChildAt(0).getId());

        // the device's shared storage holds the public Movies folder the recording goes to
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).getParentFile().toPath());
        // The recording's success toast has the same text as the snapshot's, so earlier toasts are
        // cleared for the wait below to mean the recording.
        ShadowToast.reset();
        activity.findViewById(R.id.btn_record).performClick();
        // The record button animates while recording, so its animation marks the point where the
        // clip file exists.
        waitFor(() -> activity.findViewById(R.id.btn_record).getAnimation() != null);
        File[] clips = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).listFiles();
        assertEquals(1, clips.length);
        // the system's decoder reads the clip's first frame for the thumbnail
        ShadowMediaMetadataRetriever.addFrame(clips[0].getAbsolutePath(), 0, Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888));
        activity.findViewById(R.id.btn_record).performClick();
        waitFor(() -> app.getString(R.string.ipc_main_hint_pic_video_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(clips[0].getAbsolutePath(), shot.getTag());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        shot.performClick();
        // A recorded clip is handed to the system viewer as a content URI with type video/mp4,
        // instead of the in-app photo viewer.
        Intent system = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, system.getAction());
        assertEquals("video/mp4", system.getType());
        assertEquals("content", system.getData().getScheme());
    }

    @Test
    public void downloadListPlaysAndDeletesTheDownloadedVideosOfTheCamera() throws IOException {
        // Two rows are saved, but only the 300-400 file is created, so the list must skip the row
        // whose file is gone.
        File dir = app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        for (String span : new String[]{"100-200", "300-400"}) {
            VideoFileDB row = new VideoFileDB();
            row.iotId = CAM;
            row.beginTime = span.split("-")[0];
            row.endTime = span.split("-")[1];
            row.save();
        }
        File kept = new File(dir, "300-400.mp4");
        assertTrue(kept.createNewFile());

        IPCameraDownLoadActivity activity = start(IPCameraDownLoadActivity.class, CAM);
        RecyclerView list = activity.findViewById(R.id.gridView);
        ShadowLooper.idleMainLooper();
        assertEquals("a row whose file is gone is not listed", 1, list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.itemLayout).performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        // The file is shared through the app's FileProvider authority, so a viewer gets a content
        // URI rather than a file path.
        assertEquals("com.aliyun.iot.ilop.fileprovider", play.getData().getAuthority());

        // Selection mode is entered and given a second of main-looper time before a row is
        // checked. Deleting removes the file, the LitePal row and the list entry together.
        activity.findViewById(R.id.rightImgview).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.checkBox).performClick();
        activity.findViewById(R.id.deleteText).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(kept.exists());
        assertEquals(0, LitePal.where("iotId = ? and beginTime = ?", CAM, "300").find(VideoFileDB.class).size());
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void playerShowsNoRecordingsForACameraWithoutAny() {
        // A camera without recordings leaves the cover showing the "no video" text in place of the
        // play prompt.
        NewEventVideoPlayActivity activity = start(NewEventVideoPlayActivity.class, "iot-cam-0003");
        TextView cover = activity.findViewById(R.id.btn_state_info);
        waitFor(() -> cover.getText().toString().equals(app.getString(R.string.ipc_video_no_video)));
        assertTrue(cover.isShown());
    }

    @Test
    public void playbackTabsStayWhenComingBackAndPlayAgainAfterTheFullList() {
        readProperties(CAM, 1);
        LookBackVideoActivity activity = start(LookBackVideoActivity.class, CAM);
        View cloud = tab(activity, R.id.main_layout);
        // A full pause, stop, restart and resume keeps the same tab view instance, so the tabs are
        // not recreated on return.
        started.pause().stop().restart().start().resume();
        assertSame(cloud, tab(activity, R.id.main_layout));

        activity.findViewById(R.id.allVideoBtn).performClick();
        // After coming back from the full list, the cloud container holds a new view, and it plays
        // again on its own.
        started.pause().stop().restart().start().resume();
        waitFor(() -> {
            View shown = activity.getSupportFragmentManager().findFragmentById(R.id.main_layout).getView();
            return shown != null && shown != cloud && shown.findViewById(R.id.btn_pause_resume).isSelected();
        });
    }
}
