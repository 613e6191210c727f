/*
 * Shows one picture, given by its file path, in the shared rotatable viewer, with the file's
 * last-modified time as its date line. show() passes the path as an extra. initFromBundle turns
 * that path into a one-item list only when the base class reports it could not initialize from the
 * bundle.
 */
package com.aliyun.iot.ipcview.activity.album.shrinkview;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.aliyun.iot.ipcview.activity.album.shrinkview.base.BaseRotatePhotoActivity;
import com.github.chrisbanes.photoview.PhotoView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class SimpleRotatePhotoActivity extends BaseRotatePhotoActivity<String> {


    public static void show(Context context, String path){
        if(context != null){
            context.startActivity(new Intent(context,SimpleRotatePhotoActivity.class)
                    .putExtra("picinfo",path)
            );
        }
    }

    @Override
    public boolean initFromBundle(Bundle bundle) {
        // A successful base initialization stands as is; otherwise a non-empty "picinfo" path
        // becomes the only item, and an empty one leaves the failure result.
        final boolean ret = super.initFromBundle(bundle);
        if(!ret){
            String path = bundle.getString("picinfo");
            if(!TextUtils.isEmpty(path)){
                picInfos = new ArrayList<>(1);
                picInfos.add(path);
                return true;
            }
        }
        return ret;
    }

    @Override
    public void loadPhoto(PhotoView view, String path) {
                requestManager.load(path).apply(requestOptions).into(view);
    }

    @Override
    public String getDateText(String path) {
        File file = new File(path);
        // File.lastModified returns 0 for a missing file, so the text then shows the epoch start
        // in local time.
        long modifiedTime = file.lastModified();
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(modifiedTime);
    }

    @Override
    public String getDisplayUrl(String path) {
        return path;
    }
}
