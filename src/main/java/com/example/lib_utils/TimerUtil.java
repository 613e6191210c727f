/*
 * Runs one shared repeating timer whose background ticks are passed to a main-thread Handler,
 * which then calls the registered listener. run() starts the schedule, or restarts it by clearing
 * the active timer first. stop() drops the handler so that later ticks send nothing, then cancels
 * the timer. The timer, task and handler fields are reused across calls and shared through the
 * single holder instance.
 */
package com.example.lib_utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

import java.util.Timer;
import java.util.TimerTask;

public class TimerUtil {

    private Timer timer;
    private MyTaskCLass task;
    public Handler handler;
    public boolean running;
    private TimerOnListener mTimerOnListener;


    public static class TimerUtilHolder {
        public static final TimerUtil INSTANCE = new TimerUtil();
    }

    public static TimerUtil getInstance() {
        return TimerUtilHolder.INSTANCE;
    }

    /**
     * Task and timer are nulled after cancelling because a cancelled TimerTask or Timer cannot be
     * scheduled again, and run() then creates fresh ones.
     */
    public void clearTimer() {
        if(task != null) {
            task.cancel();
            task = null;
        }
        if(timer != null) {
            timer.cancel();
            timer = null;
        }
        running = false;
    }

    public  void run() {
        if(running) {
            clearTimer();
        }
        if(handler == null) {
            // Delivers each tick to the listener on the main thread
            handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
                @Override
                public boolean handleMessage(@NonNull Message msg) {
                    if(getTimerOnListener() != null) {
                        getTimerOnListener().onTask();
                    }
                    return false;
                }
            });
        }
        if(task == null) {
            task = new MyTaskCLass();
        }
        if(timer == null) {
            timer = new Timer();
        }
        // A delay of 0 fires the first tick at once, then one tick every 250 ms.
        timer.schedule(task, 0, 250);
        running = true;
    }

    public void setTimerOnListener(TimerOnListener onListener) {
        mTimerOnListener = onListener;
    }

    private TimerOnListener getTimerOnListener() {
        return mTimerOnListener;
    }

    public interface TimerOnListener {
        public void onTask();
    }

    public void stop() {
        handler = null;
        clearTimer();
    }

    public class MyTaskCLass extends TimerTask {
        @Override
        public void run() {
            // The field is read on the timer thread at each tick, so once stop() clears it no
            // message is sent.
            Handler handler = TimerUtil.this.handler;
            if(handler != null) {
                handler.sendEmptyMessage(0);
            }
        }
    };
}
