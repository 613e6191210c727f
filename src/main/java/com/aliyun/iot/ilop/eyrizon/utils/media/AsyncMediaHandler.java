/*
 * Runs player snapshot and MP4 recording requests off the calling thread and reports their results
 * through AsyncMediaCallback. Each public request builds a WorkerArgs and posts a message to one
 * shared background looper, carrying the caller's token in what and the operation kind in arg1.
 * WorkerHandler does the player, file and bitmap work and fills in a result code, bitmap, path and
 * extras. It then posts a reply with the same what and arg1 back to this handler, whose
 * handleMessage picks the matching callback by arg1. The current recording path lives in
 * mp4SavePath, which the worker writes and stopRecord hands to the stop step.
 */
package com.aliyun.iot.ilop.eyrizon.utils.media;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.iot.ilop.eyrizon.utils.FileUtils;
import com.aliyun.iot.ilop.eyrizon.utils.ImageUtils;
import com.aliyun.iot.ipcview.IPCViewHelper;
import com.aliyun.iot.ipcview.player.IMediaPlayer;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * 异步处理播放器截图/录制。
 */
public class AsyncMediaHandler extends Handler {

    private static final String TAG = "AsyncMedia";
    private static final boolean LOCAL_LOGV = false;

    /**
     * Command code for the {@link #snapShot} method
     */
    private static final int EVENT_ARG_SNAPSHOT = 1;

    /**
     * EVENT_ARG_* values travel in Message.arg1 on both the request and the reply, and both
     * handlers switch on them; the token travels separately in what.
     */
    private static final int EVENT_ARG_START_RECORD = 2;

    private static final int EVENT_ARG_END_RECORD = 3;

    /**
     * Parameter passed to the snap shot callback
     */
    public static final int TOKEN_SNAPSHOT = 1;

    /**
     * Parameter passed to the record callback
     */
    public static final int TOKEN_RECORD = 2;

    /**
     * Parameter passed to the record stop callback
     */
    public static final int TOKEN_RECORD_STOP = 3;

    /**
     * 录制时长
     */
    public static final String KEY_RECORD_TIME = "key_record_time";

    /**
     * 截图失败
     */
    public static final int RESULT_CODE_SNAPSHOT_TAKE_FAIL = 1;

    /**
     * 截图保存失败
     */
    public static final int RESULT_CODE_SNAPSHOT_SAVE_FAIL = 2;

    /**
     * 截图成功
     */
    public static final int RESULT_CODE_SNAPSHOT_SUCCESS = 3;

    /**
     * 开始录制成功
     */
    public static final int RESULT_CODE_RECORD_START_SUCCESS = 4;

    /**
     * 开始录制失败
     */
    public static final int RESULT_CODE_RECORD_START_FAIL = 5;

    /**
     * 停止录制成功
     */
    public static final int RESULT_CODE_RECORD_STOP_SUCCESS = 6;

    /**
     * 停止录制失败
     */
    public static final int RESULT_CODE_RECORD_STOP_FAIL = 7;

    /**
     * 录制保存失败
     */
    public static final int RESULT_CODE_RECORD_START_FAIL_IO = 8;

    /**
     * 录制成功,播放结束
     */
    public static final int RESULT_CODE_RECORD_STOP_SUCCESS_WITH_END = 9;

    /**
     * Both are weak, so once the player or callback has been collected the worker drops requests
     * and the notify methods do nothing.
     */
    public final WeakReference<IMediaPlayer> playerRef;

    public final WeakReference<AsyncMediaCallback> callbackRef;

    private Handler mWorkerThreadHandler;
    /**
     * Shared by all instances: the first constructor starts the single worker thread and later
     * handlers queue onto it, so requests from different players run one at a time in posting
     * order.
     */
    private static Looper sLooper = null;

    /**
     * Set on the worker thread when a start succeeds; addRecordTime subtracts it from the stop
     * time.
     */
    private long mp4RecordStartTimestamp;

    /**
     * Non-empty only between a successful start and the next stop; it is written on the worker
     * thread and read by isRecording and stopRecord on the caller's thread.
     */
    private String mp4SavePath;

    /**
     * Per-request carrier: the caller creates it with the reply handler and any inputs, the worker
     * fills in the results, then handleMessage reads them.
     */
    public static final class WorkerArgs {

        public Handler handler;

        public Bitmap bitmap;

        public String savePath;

        public int code;

        public Bundle extra;

        /**
         * True only from stopRecordWithCheck; it lets a stop whose stopRecordingContent returned
         * false still succeed when the file's first frame can be read.
         */
        public boolean recordErrorProcess;

    }

    /**
     * Executes one request per message on the shared worker looper and posts a reply unless the
     * player reference has been cleared.
     */
    public class WorkerHandler extends Handler {

        public WorkerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            IMediaPlayer player = playerRef.get();
            // No reply is sent here, so the caller's callback never fires for this request.
            if (player == null) {
                return;
            }

            WorkerArgs args = (WorkerArgs)msg.obj;

            switch (msg.arg1) {
                case EVENT_ARG_SNAPSHOT:

                    // Three outcomes: no frame gives TAKE_FAIL, an empty gallery path gives
                    // SAVE_FAIL, and otherwise the full frame is saved and a compressed, bordered
                    // copy is returned along with the saved path.
                    Bitmap bitmap = getVideoShot();
                    if (bitmap == null) {
                        ALog.w(TAG, "bitmap == null");
                        args.bitmap = null;
                        args.code = RESULT_CODE_SNAPSHOT_TAKE_FAIL;
                    } else {
                        String path = FileUtils.saveImageToGallery(IPCViewHelper.getInstance().getAppContext(), bitmap);
                        if (TextUtils.isEmpty(path)) {
                            ALog.w(TAG, "pic saved fail");
                            args.bitmap = null;
                            args.code = RESULT_CODE_SNAPSHOT_SAVE_FAIL;
                        } else {
                            ALog.w(TAG, "pic saved success");
                            Bitmap resizeBitmap = ImageUtils.compressBitmap(bitmap);
                            args.bitmap = ImageUtils.setBitmapBorder(resizeBitmap);
                            args.savePath = path;
                            args.code = RESULT_CODE_SNAPSHOT_SUCCESS;
                        }
                    }
                    break;

                case EVENT_ARG_START_RECORD:
                    // An empty path fails with the IO code without calling the player.
                    if (TextUtils.isEmpty(args.savePath)) {
                        ALog.w(TAG, "record saved path is null");
                        addStartReturnFail(args, RESULT_CODE_RECORD_START_FAIL_IO);
                        break;
                    }

                    try {
                        // A false return maps to the plain start failure, while an IOException
                        // maps to the IO code.
                        if (player.startRecordingContent(new File(args.savePath))) {
                            ALog.w(TAG, "record start success");
                            // Timestamp and path are recorded only on success, so isRecording
                            // turns true only after the player has actually started.
                            mp4RecordStartTimestamp = System.currentTimeMillis();
                            args.bitmap = null;
                            args.code = RESULT_CODE_RECORD_START_SUCCESS;
                            mp4SavePath = args.savePath;
                        } else {
                            ALog.w(TAG, "record start fail");
                            addStartReturnFail(args, RESULT_CODE_RECORD_START_FAIL);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        ALog.w(TAG, "record start fail with err:" + e.toString());
                        addStartReturnFail(args, RESULT_CODE_RECORD_START_FAIL_IO);
                    }
                    break;

                case EVENT_ARG_END_RECORD:
                    // Cleared before stopping so isRecording reads false from here on;
                    // args.savePath still holds the path captured when stopRecord was called.
                    mp4SavePath = null;
                    boolean result = player.stopRecordingContent();

                    ALog.w(TAG, "stopRecordingContent:" + result);

                    // Empty when stopRecord ran before a start succeeded, since the path was
                    // copied from mp4SavePath when the message was sent.
                    if (TextUtils.isEmpty(args.savePath)) {
                        ALog.w(TAG, "record stop fail, save path is null");
                        addStopReturnFail(args);
                    } else {
                        File videoFile = new File(args.savePath);
                        // 视频首帧
                        Bitmap firstBitmap = FileUtils.createVideoThumbnail(videoFile.getAbsolutePath());
                        // The first frame decides validity: a recording stopped normally but with
                        // no readable frame is deleted and reported as a failure.
                        if (result) {
                            if (firstBitmap == null) {
                                ALog.w(TAG, "record stop fail, get first frame failed");
                                videoFile.delete();
                                addStopReturnFail(args);
                            } else {
                                ALog.w(TAG, "record stop success");
                                addRecordTime(args);
                                // The success bitmap is the first frame with a play icon added,
                                // then compressed and bordered in the same way as a snapshot.
                                bitmap = ImageUtils.combineBitmapWithPlayIcon(IPCViewHelper.getInstance().getAppContext(), firstBitmap);
                                args.bitmap = ImageUtils.compressBitmap(bitmap);
                                args.bitmap = ImageUtils.setBitmapBorder(args.bitmap);
                                args.code = RESULT_CODE_RECORD_STOP_SUCCESS;
                            }

                        } else {
                            // 如果播放结束
                            if (args.recordErrorProcess) {
                                // Reached only through stopRecordWithCheck after the player
                                // reported a failed stop; a readable first frame gives
                                // STOP_SUCCESS_WITH_END with the duration in extra but no bitmap,
                                // because args.bitmap stays null.
                                if (firstBitmap == null) {
                                    ALog.w(TAG, "record stop fail(stop), get first frame failed");
                                    videoFile.delete();
                                    addStopReturnFail(args);

                                } else {
                                    ALog.w(TAG, "record stop success with player end");
                                    addRecordTime(args);
                                    args.code = RESULT_CODE_RECORD_STOP_SUCCESS_WITH_END;
                                }
                            } else {
                                // 录制失败
                                ALog.w(TAG, "record stop fail");
                                // Without the check flag a failed stop is reported as a failure
                                // and the file is left on disk.
                                addStopReturnFail(args);
                            }
                        }
                    }
                    break;
            }

            // Reusing what keeps the caller's token, and copying arg1 keeps the operation kind
            // that the reply handler switches on.
            final Message reply = args.handler.obtainMessage(msg.what);

            reply.obj = args;
            reply.arg1 = msg.arg1;

            reply.sendToTarget();
        }

        /**
         * Duration is wall-clock milliseconds since the successful start; for example, a start at
         * 10000 and a stop at 25000 store 15000 under KEY_RECORD_TIME. A caller-supplied Bundle is
         * written into directly, and a null one is replaced with a new Bundle.
         */
        private void addRecordTime(WorkerArgs args) {
            long time = (System.currentTimeMillis() - mp4RecordStartTimestamp);
            if (args.extra == null) {
                args.extra = new Bundle();
            }
            args.extra.putLong(KEY_RECORD_TIME, time);
            // 通知媒体库扫描视频
            FileUtils.notifyMediaScanVideo(IPCViewHelper.getInstance().getAppContext(), args.savePath, time);
            mp4SavePath = null;
        }

        /**
         * Each start failure also clears mp4SavePath so isRecording stays false.
         */
        private void addStartReturnFail(WorkerArgs args, int code) {
            // 直接返回失败
            args.bitmap = null;
            args.code = code;
            mp4SavePath = null;
        }

        private void addStopReturnFail(WorkerArgs args) {
            // 直接返回失败
            args.bitmap = null;
            args.code = RESULT_CODE_RECORD_STOP_FAIL;
            mp4SavePath = null;
        }
    }

    // ======================= API ============================

    /**
     * 默认 HandlerThread 消息队列，不需要调用 HandlerThread.quit()
     * @param player
     * @param callback
     */
    public AsyncMediaHandler(IMediaPlayer player, AsyncMediaCallback callback) {
        playerRef = new WeakReference<>(player);
        callbackRef = new WeakReference<>(callback);

        // looper is global
        synchronized (AsyncMediaHandler.class) {
            // The class lock ensures only one worker thread is started even when handlers are
            // built concurrently; nothing here quits it.
            if (sLooper == null) {
                HandlerThread thread = new HandlerThread("AsyncMediaWorker");
                thread.start();
                sLooper = thread.getLooper();
            }
        }

        // The reply side is this handler, built with the no-argument Handler constructor, so
        // results and callbacks arrive on the thread that constructed it.
        mWorkerThreadHandler = createWorkerHandler(sLooper);
    }

    /**
     * Asynchronously snaps the video as a bitmap.
     *
     * On completion {@link AsyncMediaCallback#onSnapshotComplete} is called.
     *
     * @param token code
     */
    public void snapShot(int token) {
        // The token becomes what, so cancelOperation(token) can drop this request while it is
        // still queued.
        Message msg = mWorkerThreadHandler.obtainMessage(token);
        msg.arg1 = EVENT_ARG_SNAPSHOT;

        WorkerArgs args = new WorkerArgs();
        args.handler = this;

        msg.obj = args;

        mWorkerThreadHandler.sendMessage(msg);
    }

    /**
     * Cancel any pending request
     *
     * @param token code
     */
    public final void cancelOperation(int token) {
        // Removes only queued messages whose what equals token, whatever their operation; a
        // request already running still replies.
        mWorkerThreadHandler.removeMessages(token);
    }

    public boolean isRecording() {
        // True from a successful start until the worker begins the stop; a start that is still
        // queued reads false.
        return !TextUtils.isEmpty(mp4SavePath);
    }

    // =============================== Methods ================================

    /**
     * Creates the handler for the worker thread; called from the {@link AsyncMediaHandler} constructor.
     *
     * @param looper The Looper object used by the worker thread.
     * @return A Handler object associated with the thread looper.
     */
    public Handler createWorkerHandler(Looper looper) {
        // Called from the constructor, so an override runs before any subclass field initializers.
        return new WorkerHandler(looper);
    }

    /**
     * Called when an asynchronous snapShot is completed.
     *
     * @param token An identifier for the operation. An AsyncMediaHandler object
     * can initiate multiple media operations.This variable contains information
     *        that identifies the operation.
     * @param code The result of the operation.
     * @param bitmap The resulting bitmap, of type bitmap
     */
    public void notifySnapshotComplete(int token, int code, Bitmap bitmap, String path) {
        // If the callback has been collected, the result is dropped.
        if (callbackRef != null && callbackRef.get() != null) {
            callbackRef.get().onSnapshotComplete(token, code, bitmap, path);
        }
    }

    public void notifyStartRecordComplete(int token, int code) {
        if (callbackRef != null && callbackRef.get() != null) {
            callbackRef.get().onStartRecordComplete(token, code);
        }
    }

    public void notifyStopRecordComplete(int token, int code, Bitmap bitmap, String path, Bundle extra) {
        if (callbackRef != null && callbackRef.get() != null) {
            callbackRef.get().onStopRecordComplete(token, code, bitmap, path, extra);
        }
    }

    /**
     * Called when a message appears in the message queue
     *
     * @param msg Input message passed by subclasses without change
     */
    @Override
    public void handleMessage(Message msg) {
        // The worker copied arg1 from the request, so it names the finished operation, and what is
        // the original token.
        WorkerArgs args = (WorkerArgs) msg.obj;

        switch (msg.arg1) {
            case EVENT_ARG_SNAPSHOT:
                notifySnapshotComplete(msg.what, args.code, args.bitmap, args.savePath);
                break;

            case EVENT_ARG_START_RECORD:
                notifyStartRecordComplete(msg.what, args.code);
                break;

            case EVENT_ARG_END_RECORD:
                notifyStopRecordComplete(msg.what, args.code, args.bitmap, args.savePath, args.extra);
                break;

            default:
                break;
        }
    }

    // 视频录制
    public final void startRecord(int token, String savePath) {
        // The path is not checked here; a null or empty one comes back from the worker as
        // RESULT_CODE_RECORD_START_FAIL_IO.
        Message msg = mWorkerThreadHandler.obtainMessage(token);
        msg.arg1 = EVENT_ARG_START_RECORD;

        WorkerArgs args = new WorkerArgs();
        args.handler = this;
        args.savePath = savePath;

        msg.obj = args;

        mWorkerThreadHandler.sendMessage(msg);
    }

    public final void stopRecord(int token, Bundle extra) {
        stopRecord(token, extra, false);
    }

    public final void stopRecordWithCheck(int token, Bundle extra) {
        stopRecord(token, extra, true);
    }

    public String getMp4SavePath() {
        return mp4SavePath;
    }

    /**
     * checkSuccess becomes recordErrorProcess: false from stopRecord, where a failed player stop
     * is a failure, and true from stopRecordWithCheck, where it can still succeed with _WITH_END.
     */
    private final void stopRecord(int token, Bundle extra, boolean checkSuccess) {
        Message msg = mWorkerThreadHandler.obtainMessage(token);
        msg.arg1 = EVENT_ARG_END_RECORD;

        WorkerArgs args = new WorkerArgs();
        args.handler = this;
        // The path is read at send time, so a stop must be requested after onStartRecordComplete
        // reported success; otherwise the worker sees no path and fails.
        args.savePath = mp4SavePath;
        args.recordErrorProcess = checkSuccess;
        // The caller's extra comes back in the stop callback and receives KEY_RECORD_TIME on
        // success.
        args.extra = extra;

        msg.obj = args;

        mWorkerThreadHandler.sendMessage(msg);
    }

    /**
     * 获取播放器当前截图
     */
    public Bitmap getVideoShot() {
        Bitmap bitmap;
        if (playerRef != null && playerRef.get() != null) {
            // The worker calls this for snapshots; a null result, including when the player is
            // gone, is reported as TAKE_FAIL.
            bitmap = playerRef.get().snapShot();
        } else {
            bitmap = null;
        }

        return bitmap;
    }
}
