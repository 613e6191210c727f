/*
 * Receives the results of asynchronous snapshot and recording requests; token is the caller's
 * request code and code is a RESULT_CODE_* constant.
 */
package com.aliyun.iot.ilop.eyrizon.utils.media;

import android.graphics.Bitmap;
import android.os.Bundle;

public interface AsyncMediaCallback {

    void onSnapshotComplete(int token, int code, Bitmap bitmap, String path);

    void onStartRecordComplete(int token, int code);

    void onStopRecordComplete(int token, int code, Bitmap bitmap, String path, Bundle extra);

}
