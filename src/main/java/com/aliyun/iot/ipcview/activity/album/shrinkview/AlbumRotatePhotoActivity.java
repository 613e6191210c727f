/*
 * Shows the shared album's pictures in a swipeable, rotatable viewer and lets the user delete or
 * download the picture on screen. initFromBundle takes the picture list from the AlbumDataManager
 * singleton. onResume registers two callbacks with that manager and onPause removes them; they
 * refresh the pager when the data changes and report page loads and deletes with toasts. Reaching
 * the last page asks the manager for the next page, and delete goes through a confirm dialog to
 * batchDelete. Download runs a DownLoadTask that fetches the full-size bitmap through Glide off
 * the main thread and saves it; on back, the launching fragment gets whether any load or delete
 * succeeded.
 */
package com.aliyun.iot.ipcview.activity.album.shrinkview;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.iot.ilop.R;
import com.aliyun.iot.ilop.eyrizon.utils.FileUtils;
import com.aliyun.iot.ilop.eyrizon.utils.TimeUtils;
import com.aliyun.iot.ipcview.activity.album.data.AlbumDataManager;
import com.aliyun.iot.ipcview.activity.album.data.DataSource;
import com.aliyun.iot.ipcview.activity.album.shrinkview.base.BaseRotatePhotoActivity;
import com.aliyun.iot.ipcview.beans.PicInfo;
import com.aliyun.iot.ipcview.widget.CustomDialog;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.target.Target;
import com.github.chrisbanes.photoview.PhotoView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.ExecutionException;

public class AlbumRotatePhotoActivity extends BaseRotatePhotoActivity<PicInfo> {
    private static final String TAG = "AlbumRotatePhotoActivity";

    private DownLoadTask mDownLoadTask;
    private AlbumDataManager.NetLoadCallback mNetLoadCallback;
    private DataSource.DataSourceCallback mDataSourceCallback;
    private String iotId;
    /**
     * Set when a page load or delete succeeds while this screen is listening, and returned under
     * KEY_RESULT_MODIFIED when the screen closes.
     */
    private boolean modified;

    /**
     * show() passes this to startActivityForResult, so the result comes back to the launching
     * fragment under this code.
     */
    public static final int REQUEST_CODE_PIC_DETAIL = 0xff01;
    public static final String KEY_RESULT_MODIFIED = "modified";

    @Override
    public String getDisplayUrl(PicInfo picInfo) {
        // A picture whose URL is null or empty falls back to its data field, so download and
        // display still get a path to load.
        if(TextUtils.isEmpty(picInfo.getPictureUrl())){
            return picInfo.data;
        }
        return picInfo.getPictureUrl();
    }

    @Override
    public String getDateText(PicInfo picInfo) {
        // The date and time are joined with one space; download() builds the same string and
        // parses it into the saved file's name.
        return picInfo.getDate() + " " + picInfo.getPictureTime();
    }

    /**
     * Exposes the base class's Glide manager so the static DownLoadTask can request a bitmap
     * through the activity it holds.
     */
    public RequestManager getLoader(){
        return requestManager;
    }


    @Override
    public void setupFooter(ViewGroup footer) {
        super.setupFooter(footer);
        // The ids given here are the values onNavigationClick compares against to choose delete or
        // download.
        addNavigationButton(footer,R.id.btn_delete, R.drawable.ipc_album_btn_delete,R.string.ipc_delete);
        addNavigationButton(footer,R.id.btn_download, R.drawable.ipc_album_btn_download,R.string.ipc_album_download);


    }

    /**
     * Only the device id and index travel in the intent; initFromBundle reads the pictures from
     * AlbumDataManager, so curIndex must refer to the list already held there. A null fragment
     * does nothing.
     */
    public static void show(Fragment fragment, int curIndex,String iotId){
        if(fragment != null){
            fragment.startActivityForResult(new Intent(fragment.getContext(),AlbumRotatePhotoActivity.class)
                            .putExtra("iotId",iotId)
                            .putExtra("curIndex",curIndex)
                    ,REQUEST_CODE_PIC_DETAIL);
        }
    }

    @Override
    public void onBackPressed() {
        // In landscape with pictures present, back only returns to portrait; only in portrait, or
        // with an empty list, does it set the result and close.
        if(getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT && picInfos.size()!=0){
            setRequestedOrientation(Configuration.ORIENTATION_PORTRAIT);
        }else{
            Intent intent  = new Intent();
            intent.putExtra(KEY_RESULT_MODIFIED,modified);
            setResult(Activity.RESULT_OK,intent);
            super.onBackPressed();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removing both callbacks here pairs with adding them in onResume, so the singleton holds
        // no listeners into a paused screen.
        AlbumDataManager.getInstance().removeNetLoadCallback(mNetLoadCallback);
        AlbumDataManager.getInstance().removeDataSourceCallback(mDataSourceCallback);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The callbacks are built once and reused, so each resume and pause adds and removes the
        // same objects.
        if(mNetLoadCallback == null){
            mNetLoadCallback = new AlbumDataManager.SimpleNetLoadCallback(){

                @Override
                public void loadFail() {
                    // Results can arrive after the screen has finished; every callback here
                    // returns early then instead of touching dialogs or toasts.
                    if(isActivityFinished()) {
                        return;
                    }
                    hideWaitDialog();
                    showToast(R.string.state_load_error);
                }

                @Override
                public void loadSuccess(int loadCount) {
                    if(isActivityFinished()) {
                        return;
                    }
                    modified = true;
                    hideWaitDialog();
                    // After a successful load, the user is told when the manager reports there are
                    // no more pages.
                    if(AlbumDataManager.getInstance().isNoMore()){
                        showToast(R.string.ipc_album_no_more);
                    }
                }

                @Override
                public void batchDeleteFail() {
                    if(isActivityFinished()) {
                        return;
                    }
                    hideWaitDialog();
                    showToast(R.string.ipc_album_delete_failure);
                }

                @Override
                public void batchDeleteSuccess() {
                    if(isActivityFinished()) {
                        return;
                    }
                    modified = true;
                    hideWaitDialog();
                    showToast(R.string.ipc_album_delete_success);
                    // The title is recomputed because the list behind it has lost the deleted
                    // picture.
                    setTitleVal();
                }
            };
        }
        if(mDataSourceCallback == null){
            // Every change in the shared data source, whatever its position or range, triggers a
            // full refresh of the pager.
            mDataSourceCallback = new DataSource.DataSourceCallback(){
                @Override
                public void onItemInserted(int position) {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRemoved(int position) {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemChanged(int position) {
                    notifyDataSetChanged();
                }

                @Override
                public void onDataSetChanged() {
                    notifyDataSetChanged();
                }
            };
        }
        AlbumDataManager.getInstance().addNetLoadCallback(mNetLoadCallback);
        AlbumDataManager.getInstance().addDataSourceCallback(mDataSourceCallback);
    }



    @Override
    public boolean initFromBundle(Bundle bundle) {
        // With no bundle the screen reports failure without calling super.
        if(bundle == null){
            return false;
        }
        // The picture list and the manager's device id are set before super.initFromBundle runs,
        // and its result is returned.
        picInfos = AlbumDataManager.getInstance().getDataSource().getAll();
        iotId = bundle.getString("iotId");
        AlbumDataManager.getInstance().setIotId(iotId);

        return super.initFromBundle(bundle);

    }

    @Override
    public void loadPhoto(PhotoView view, String url) {
        requestManager.load(url).apply(requestOptions).into(view);
     }

    /**
     * The one picture is wrapped in a single-item list for batchDelete; the wait dialog is hidden
     * by batchDeleteSuccess or batchDeleteFail.
     */
    private void doDeletePic(PicInfo curShownPicInfo) {
        showWaitDialog(R.string.ipc_album_deleting);
        ArrayList<PicInfo> picInfos = new ArrayList<>(1);
        picInfos.add(curShownPicInfo);
        AlbumDataManager.getInstance().batchDelete(picInfos);
    }

    public void showConfirmDel(final PicInfo curShownPicInfo){
        // A null picture (nothing on screen) does nothing; the delete runs only from the dialog's
        // right button.
        if(curShownPicInfo == null){
            return;
        }
        new CustomDialog.Builder(this)
                .setMsg(R.string.ipc_album_del_dialog_msg_reconfirm)
                .setRightStr(R.string.ipc_delete)
                .setLeftStr(R.string.ipc_cancel)
                .setRightEvent(new CustomDialog.ButtonEvent() {
                    @Override
                    public void onClick() {
                        doDeletePic(curShownPicInfo);
                    }
                })
                .build();
    }

    private void download(){
        PicInfo curShownPicInfo = getCurShownPicInfo();
        if(curShownPicInfo == null){
            return;
        }
        // An AsyncTask instance can execute only once, so each download needs a new task; a
        // running one is cancelled first, leaving at most one active task from this screen.
        if(mDownLoadTask == null){
            mDownLoadTask = new DownLoadTask(this);
        }else{
            mDownLoadTask.cancel(true);
            mDownLoadTask = new DownLoadTask(this);
        }
        // The file name is the picture's date and time converted to milliseconds plus ".jpg", so
        // the same picture maps to the same file and doInBackground can skip a repeat download.
        DownLoadTask.DownLoadTaskParam downLoadTaskParam = new DownLoadTask.DownLoadTaskParam(getDisplayUrl(curShownPicInfo),TimeUtils.string2Millis(curShownPicInfo.getDate() + " " + curShownPicInfo.getPictureTime()) +".jpg");
        mDownLoadTask.execute(downLoadTaskParam);
    }

    @Override
    public void onNavigationClick(int res) {
        super.onNavigationClick(res);
        if(R.id.btn_download == res){
            download();
        }else if(R.id.btn_delete == res){
            showConfirmDel(getCurShownPicInfo());
        }
    }

    @Override
    public void onPageChanged(int position) {
        super.onPageChanged(position);
        ALog.w(TAG,"onPageSelected: " + position);
        if(AlbumDataManager.getInstance().isNoMore()){
            return;
        }
        // The next page is requested only on landing on the last loaded item; with 20 pictures
        // loaded, position 19 triggers it. loadSuccess or loadFail hides the wait dialog.
        if(position + 1 == AlbumDataManager.getInstance().getDataSource().getCount()){
            showWaitDialog(R.string.ipc_loading);
            AlbumDataManager.getInstance().loadNextPage();
        }
    }



    /**
     * 下载图片的任务
     */
    public static class DownLoadTask extends AsyncTask<DownLoadTask.DownLoadTaskParam,Integer,String> {
        /**
         * The task holds the activity weakly so a running download does not keep a closed screen
         * in memory; each use checks for null or a finished activity.
         */
        private WeakReference<AlbumRotatePhotoActivity> weakReference;


        public DownLoadTask(AlbumRotatePhotoActivity context) {
            this.weakReference = new WeakReference<AlbumRotatePhotoActivity>(context);
        }

        public static class DownLoadTaskParam{
            public DownLoadTaskParam(String pictureUrl,String fileName){
                this.pictureUrl = pictureUrl;
                this.fileName = fileName;
            }

            public String pictureUrl;
            public String fileName;
        }


        @Override
        public String doInBackground(DownLoadTaskParam... downLoadTaskParams) {
            String path = null;
            if(weakReference != null){


                AlbumRotatePhotoActivity context = weakReference.get();
                if(context==null || context.isActivityFinished()){
                    return null;
                }
                path = FileUtils.getFilePathFromName(downLoadTaskParams[0].fileName);
                // A file already saved under this name is returned at once, with no network fetch
                // and no wait dialog.
                if(FileUtils.isFilePathExists(path)){
                    return path;
                }

                // The wait dialog must be shown on the UI thread; the activity is checked again
                // there because it may have finished since the background check.
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(weakReference == null || weakReference.get() == null || weakReference.get().isActivityFinished()){
                            return;
                        }
                        weakReference.get(). showWaitDialog("下载中...");
                    }
                });


                try {
                   // get() blocks this background thread until Glide delivers the full-size
                   // bitmap; an interruption, for example from cancel(true), or a failed load
                   // returns null, which onPostExecute reports as a failed download.
                   final Bitmap bitmap = context.getLoader().asBitmap().load(downLoadTaskParams[0].pictureUrl).submit(Target.SIZE_ORIGINAL,Target.SIZE_ORIGINAL).get();

                   path = FileUtils.saveImageToGallery(context,bitmap,downLoadTaskParams[0].fileName);

                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return null;
                } catch (ExecutionException e) {
                    e.printStackTrace();
                    return null;
                }
            }
            return path;
        }

        @Override
        public void onPostExecute(String s) {
            super.onPostExecute(s);

            if(weakReference != null){
                AlbumRotatePhotoActivity context = weakReference.get();

                if(context==null || context.isActivityFinished()){
                    return;
                }
                context.hideWaitDialog();
                // A null or empty path, or a path whose file does not exist, shows the failure
                // toast; otherwise the saved path is formatted into the success message.
                if(TextUtils.isEmpty(s) || !new File(s).exists()){
                    context.showToast(R.string.ipc_album_download_fail);
                }else{

                    context.showToast(String.format(Locale.getDefault(), context.getString(R.string.ipc_reg_album_download_success),s));
                }
        }}

        @Override
        public void onCancelled() {
            super.onCancelled();
        }
    }
}
