/*
 * Tests under Robolectric the camera's cloud picture album, the local albums of one camera and of
 * all cameras, the image preview and the lullaby player. The helpers work together as follows:
 * touch creates empty files where the local albums look, row idles the main looper so the list
 * lays out before a row is fetched, rows and pictures read the list counts that the tests poll,
 * and confirmLatestDialog confirms the newest dialog. Only some tests sign in first;
 * cameraAlbumShowsNoPicturesAndTheNetworkError and
 * localAlbumOfAllCamerasIgnoresTheEditIconBeforeItsCamerasLoad start without signing in, to reach
 * the error and early-click paths.
 */
package com.aliyun.iot.ilop;

import static com.aliyun.iot.ilop.TestSupport.text;
import static com.aliyun.iot.ilop.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSONObject;
import com.aliyun.iot.ilop.eyrizon.manager.UserManager;
import com.aliyun.iot.ilop.eyrizon.page.me.AllIPCameraAlbumActivity;
import com.aliyun.iot.ilop.eyrizon.utils.imageselector.PreviewActivity;
import com.aliyun.iot.ipcview.activity.album.AlbumActivity;
import com.aliyun.iot.ipcview.activity.album.base.BaseRecyclerAdapter;
import com.aliyun.iot.ipcview.activity.album.shrinkview.AlbumRotatePhotoActivity;
import com.aliyun.iot.ipcview.activity.play.mus.MusicListActivity;
import com.aliyun.iot.ipcview.activity.setting.IPCameraAlbumActivity;
import com.aliyun.iot.ipcview.widget.UniversalHeader;
import com.donkingliang.imageselector.entry.Image;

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

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import standin.iot.IoTStore;

/** The camera's picture album, the local albums, the photo preview and the lullaby music. */
@RunWith(RobolectricTestRunner.class)
public class PicturesAndMusicTest {

    @Rule
    public final TestSupport.EndScreens endScreens = new TestSupport.EndScreens();

    /**
     * The camera album's count comes from BaseRecyclerAdapter.getCount, so the list's adapter must
     * be of that type.
     */
    private static int pictures(RecyclerView list) {
        return ((BaseRecyclerAdapter<?>) list.getAdapter()).getCount();
    }

    private static int rows(RecyclerView list) {
        // Returns -1 while no adapter is attached, so a wait for any real count keeps polling
        // until one is set.
        return list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    /** Lets a frame pass (layout after a scroll or a data change), then gives the row's view. */
    private static View row(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition returns null for a position that has not been laid out
        // yet, and the 600 ms idle is what lets that layout happen after a scroll or data change.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static File touch(String path) throws IOException {
        File file = new File(path);
        // Creates missing folders such as IMG or VIDEO; createNewFile leaves an existing file as
        // it is.
        file.getParentFile().mkdirs();
        file.createNewFile();
        return file;
    }

    private static void confirmLatestDialog(int yesId) {
        ShadowDialog.getLatestDialog().findViewById(yesId).performClick();
        // The idle lets the work started by the confirmation run before the test checks files or
        // counts.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
    }

    @Test
    public void cameraAlbumListsLoadsMoreDeletesAndSavesAPicture() {
        TestSupport.signIn();
        ActivityController<AlbumActivity> controller = Robolectric.buildActivity(AlbumActivity.class,
                new Intent().putExtra("iotId", "iot-cam-0001")).setup();
        AlbumActivity album = controller.get();
        RecyclerView list = album.findViewById(R.id.recyclerView);
        // The first load shows 21 pictures, and scrolling far down has to load more.
        waitFor(() -> pictures(list) == 21);
        assertEquals(View.GONE, album.findViewById(R.id.emptyLayout).getVisibility());

        list.scrollBy(0, 100_000);
        waitFor(() -> pictures(list) > 21);

        list.scrollToPosition(0);
        // Taken after the extra load, so the deletion check compares against the full count.
        int before = pictures(list);
        TextView choose = ((UniversalHeader) album.findViewById(R.id.header)).getRightText();
        choose.performClick();
        row(list, 0).performClick();
        row(list, 1).performClick();
        TextView deleteInfo = album.findViewById(R.id.tv_delete);
        // In choose mode, selecting two rows puts the count in the delete label, for example
        // "Delete (2)".
        assertEquals("Delete (2)", deleteInfo.getText().toString());
        ((View) deleteInfo.getParent()).performClick();
        confirmLatestDialog(R.id.success);
        // After the deletion the header must switch back to the ipc_album_choose text, which shows
        // choose mode has ended.
        waitFor(() -> pictures(list) == before - 2 && album.getString(R.string.ipc_album_choose).equals(choose.getText().toString()));

        row(list, 0).performClick();
        Intent open = shadowOf(album).getNextStartedActivity();
        AlbumRotatePhotoActivity photo = Robolectric.buildActivity(AlbumRotatePhotoActivity.class, open).setup().get();
        photo.findViewById(R.id.btn_download).performClick();
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Saved to "));
        // The toast reads "Saved to " followed by a path; cutting off that prefix gives the file
        // that must now exist.
        assertTrue(new File(ShadowToast.getTextOfLatestToast().substring("Saved to ".length())).exists());
        controller.destroy();
    }

    @Test
    public void localAlbumOfOneCameraPreviewsPlaysAndDeletes() throws IOException {
        // This screen reads IMG and VIDEO folders under the app's external Pictures directory, in
        // a folder named after the iotId.
        String base = RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/iot-cam-0001/";
        File older = touch(base + "IMG/1700000000000.jpg");
        File newer = touch(base + "IMG/1700000060000.jpg");
        touch(base + "VIDEO/1700000120000.mp4");
        IPCameraAlbumActivity album = Robolectric.buildActivity(IPCameraAlbumActivity.class,
                new Intent().putExtra("iotId", "iot-cam-0001").putExtra("eqName", "Front door")).setup().get();
        RecyclerView grid = album.findViewById(R.id.gridView);
        assertEquals("Front door", text(album, R.id.AllTv));
        // Only the two pictures are listed until videoTv switches to videos.
        assertEquals(2, rows(grid));

        row(grid, 1).findViewById(R.id.itemLayout).performClick();
        Intent preview = shadowOf(album).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        ArrayList<Image> shown = preview.getParcelableArrayListExtra("images");
        // Clicking row 1 opens the preview with the smaller-named picture as the first image.
        assertEquals(older.getAbsolutePath(), shown.get(0).getPath());

        album.findViewById(R.id.videoTv).performClick();
        row(grid, 0).findViewById(R.id.itemLayout).performClick();
        Intent play = shadowOf(album).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("video/*", play.getType());
        // Videos are opened for viewing through the app's FileProvider authority, not through a
        // plain file uri.
        assertEquals("com.aliyun.iot.ilop.fileprovider", play.getData().getAuthority());

        album.findViewById(R.id.photoTv).performClick();
        album.findViewById(R.id.rightImgview).performClick();
        // rightImgview enters selection mode and vLayout selects row 0; the deletion removes the
        // larger-named picture, so that picture is the one at row 0.
        row(grid, 0).findViewById(R.id.vLayout).performClick();
        album.findViewById(R.id.deleteText).performClick();
        confirmLatestDialog(R.id.custom_dialog_ts_yes);
        assertFalse(newer.exists());
        assertTrue(older.exists());
        assertEquals(1, rows(grid));
    }

    @Test
    public void localAlbumOfAllCamerasPicksACameraAndDeletesItsPhoto() throws IOException {
        TestSupport.signIn();
        // The all-cameras album reads SDK_FILE_PATH/<iotId>/IMG, one picture for each of two
        // cameras.
        touch(UserManager.SDK_FILE_PATH + "iot-cam-0001/IMG/1700000000000.jpg");
        File living = touch(UserManager.SDK_FILE_PATH + "iot-cam-0002/IMG/1700000060000.jpg");
        AllIPCameraAlbumActivity album = Robolectric.buildActivity(AllIPCameraAlbumActivity.class).setup().get();
        RecyclerView grid = album.findViewById(R.id.gridView);
        waitFor(() -> rows(grid) == 2);

        album.findViewById(R.id.AllTv).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog sheet = ShadowDialog.getLatestDialog();
        // AllTv opens a sheet listing the cameras, and its row 1 filters the grid to Living room's
        // single picture.
        row(sheet.findViewById(R.id.recyclerView1), 1).findViewById(R.id.eqlayout).performClick();
        assertEquals("Living room", text(album, R.id.AllTv));
        assertEquals(1, rows(grid));

        row(grid, 0).findViewById(R.id.itemLayout).performClick();
        ArrayList<Image> shown = shadowOf(album).getNextStartedActivity().getParcelableArrayListExtra("images");
        assertEquals(living.getAbsolutePath(), shown.get(0).getPath());

        album.findViewById(R.id.rightImgview).performClick();
        row(grid, 0).findViewById(R.id.vLayout).performClick();
        album.findViewById(R.id.deleteText).performClick();
        confirmLatestDialog(R.id.custom_dialog_ts_yes);
        assertFalse(living.exists());
        // Deleting the only picture of the chosen camera leaves the grid empty.
        assertEquals(0, rows(grid));
    }

    @Test
    public void previewPagesThroughTheImagesItIsGiven() {
        // A plain activity only serves to start the preview; the image files are never created,
        // since only the title is checked.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<Image> images = new ArrayList<>();
        for (String name : new String[]{"1700000000000.jpg", "1700000060000.jpg", "1700000120000.jpg"}) {
            File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
            images.add(new Image(file.getAbsolutePath(), 0, name, ".jpg", Uri.fromFile(file)));
        }
        // Starting at index 1 of three images gives the title "2/3", that is index plus one over
        // the count.
        PreviewActivity.openActivity(host, images, new ArrayList<>(), true, 1);
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        assertEquals("2/3", text(preview, R.id.titleText));

        ((ViewPager) preview.findViewById(R.id.vp_image)).setCurrentItem(2);
        assertEquals("3/3", text(preview, R.id.titleText));
        preview.findViewById(R.id.leftImgview).performClick();
        assertTrue(preview.isFinishing());
    }

    @Test
    public void lullabyPlaysStopsAndSkipsOnTheCamera() {
        // The backend is needed here for the track list and the play commands the camera receives.
        TestBackend.start();
        TestSupport.signIn();
        MusicListActivity music = Robolectric.buildActivity(MusicListActivity.class,
                new Intent().putExtra("iotId", "iot-cam-0001")).setup().get();
        RecyclerView tracks = music.findViewById(R.id.orderList);
        waitFor(() -> rows(tracks) == 3);

        // Selecting a track plays it with cmd 0, the first stop turns cmd to 1 and the second back
        // to 0, all on the same file; up and next then change the file.
        row(tracks, 1).performClick();
        assertEquals("Twinkle, Twinkle, Little Star", text(music, R.id.song));
        assertPlaying(0, "twinkle-little-star.mp3");
        music.findViewById(R.id.stop).performClick();
        assertPlaying(1, "twinkle-little-star.mp3");
        music.findViewById(R.id.stop).performClick();
        assertPlaying(0, "twinkle-little-star.mp3");

        music.findViewById(R.id.up).performClick();
        assertPlaying(0, "rock-a-bye-baby.mp3");
        music.findViewById(R.id.next).performClick();
        assertEquals("Brahms' Lullaby", text(music, R.id.song));
        assertPlaying(0, "brahms-lullaby.mp3");
    }

    private static void assertPlaying(int cmd, String fileName) {
        // Runs the main looper's pending work so the command has reached IoTStore before it is
        // read.
        ShadowLooper.idleMainLooper();
        JSONObject playing = IoTStore.get().playing("iot-cam-0001");
        assertEquals(cmd, playing.getIntValue("cmd"));
        assertEquals(fileName, playing.getString("fileName"));
    }

    @Test
    public void cameraAlbumShowsNoPicturesAndTheNetworkError() {
        // Without signing in, the request fails and the http_post_failed text is shown.
        ActivityController<AlbumActivity> offline = Robolectric.buildActivity(AlbumActivity.class,
                new Intent().putExtra("iotId", "iot-cam-0001")).setup();
        AlbumActivity album = offline.get();
        waitFor(() -> album.getString(R.string.http_post_failed).equals(text(album, R.id.error_layout_text)));
        offline.destroy();

        TestSupport.signIn();
        ActivityController<AlbumActivity> empty = Robolectric.buildActivity(AlbumActivity.class,
                new Intent().putExtra("iotId", "iot-cam-0002")).setup();
        AlbumActivity none = empty.get();
        waitFor(() -> none.getString(R.string.error_layout_no_data).equals(text(none, R.id.error_layout_text)));
        ((UniversalHeader) none.findViewById(R.id.header)).getRightText().performClick();
        assertEquals(View.VISIBLE, none.findViewById(R.id.emptyLayout).getVisibility());
        assertTrue(none.findViewById(R.id.tv_delete) == null);
        empty.destroy();
    }

    @Test
    public void localAlbumOfAllCamerasIgnoresTheEditIconBeforeItsCamerasLoad() {
        AllIPCameraAlbumActivity album = Robolectric.buildActivity(AllIPCameraAlbumActivity.class).setup().get();
        // Without signing in no cameras load; the edit icon then neither shows the bottom bar nor
        // closes the screen.
        album.findViewById(R.id.rightImgview).performClick();
        assertEquals(View.GONE, album.findViewById(R.id.bottomLayout).getVisibility());
        assertFalse(album.isFinishing());
    }
}
