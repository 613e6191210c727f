package com.aliyun.iot.ilop.eyrizon.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Snapshots, downloads and recordings in the shared picture folder, under Constant.SDK_FILE_NAME.
 */
public class FileUtils {

    private static File getGalleryDir() {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), Constant.SDK_FILE_NAME);
        dir.mkdirs();
        return dir;
    }

    /** Saves the bitmap under a name made of the current time; returns its path, "" on failure. */
    public static String saveImageToGallery(Context context, Bitmap bitmap) {
        return saveImageToGallery(context, bitmap, System.currentTimeMillis() + ".jpg");
    }

    /** Saves the bitmap under the given file name; returns its path, "" on failure. */
    public static String saveImageToGallery(Context context, Bitmap bitmap, String fileName) {
        if (bitmap == null) {
            return "";
        }
        File file = new File(getFilePathFromName(fileName));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            return "";
        }
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        return file.getAbsolutePath();
    }

    /** The first frame of a video file, or null when it can't be read. */
    public static Bitmap createVideoThumbnail(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            return retriever.getFrameAtTime(0);
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /** Tells the media scanner about a finished recording; the scanner reads its length itself. */
    public static void notifyMediaScanVideo(Context context, String path, long time) {
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));
    }

    public static String getFilePathFromName(String fileName) {
        return new File(getGalleryDir(), fileName).getAbsolutePath();
    }

    public static boolean isFilePathExists(String path) {
        return path != null && new File(path).exists();
    }
}
