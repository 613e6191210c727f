/*
 * Maps seconds of the day to pixels around the centre line. secondsPerPixel spreads
 * VISIBLE_SECONDS over the width, and xOf places any time relative to currentTime; onDraw uses it
 * for the recorded bars, the ticks and the labels. Touch handling shifts currentTime by the
 * finger's travel, while setCurrentTime moves it only between drags because the moving flag blocks
 * it. Both paths keep the time within 0 to MAX_TIME through clamp.
 */
package com.aliyun.iot.ipcview.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A horizontal ruler over the 24 hours of a day, in seconds of the day. The current time sits
 * under the middle line; the recorded parts are drawn as bars. Dragging moves the ruler, reports
 * each new time to onTimeChanged and the time where the finger lifts to onTimeSelected.
 */
public class TimeRulerView extends View {

    /**
     * Seconds in a day, 86400, and the largest time the ruler takes.
     */
    public static final int MAX_TIME = 24 * 60 * 60;
    /**
     * The span of time the width of the view shows.
     */
    private static final int VISIBLE_SECONDS = 4 * 60 * 60;

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint partPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint cursorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Holds a copy made in setTimePartList, so later changes to the caller's list do not reach the
     * drawing.
     */
    private List<TimePart> timePartList = new ArrayList<>();
    private int currentTime;
    private boolean interactionDisable;
    private boolean moving;
    private float lastX;
    private OnTimeChangedListener onTimeChangedListener;

    public TimeRulerView(Context context) {
        this(context, null);
    }

    public TimeRulerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimeRulerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        linePaint.setColor(Color.GRAY);
        linePaint.setStrokeWidth(density);
        partPaint.setColor(Color.parseColor("#6691E8"));
        cursorPaint.setColor(Color.parseColor("#FF5A5A"));
        cursorPaint.setStrokeWidth(2 * density);
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, getResources().getDisplayMetrics()));
    }

    public static String formatTimeHHmmss(int timeValue) {
        int hour = timeValue / 3600;
        int minute = timeValue % 3600 / 60;
        int second = timeValue % 60;
        return String.format(Locale.US, "%02d:%02d:%02d", hour, minute, second);
    }

    public int getCurrentTime() {
        return currentTime;
    }

    /**
     * Moves the ruler to the time without reporting it; ignored while the user drags.
     */
    public void setCurrentTime(int currentTime) {
        if (moving) {
            return;
        }
        this.currentTime = clamp(currentTime);
        invalidate();
    }

    public void setInteractionDisable(boolean interactionDisable) {
        this.interactionDisable = interactionDisable;
    }

    public void setTimePartList(List<TimePart> timePartList) {
        // A null list clears the bars.
        this.timePartList = timePartList == null ? new ArrayList<TimePart>() : new ArrayList<>(timePartList);
        invalidate();
    }

    public void setOnTimeChangedListener(OnTimeChangedListener onTimeChangedListener) {
        this.onTimeChangedListener = onTimeChangedListener;
    }

    /**
     * Before layout the width is 0, so this falls back to one second per pixel. On a 1080-pixel
     * view it is 14400 / 1080, about 13.3 seconds per pixel.
     */
    private float secondsPerPixel() {
        return getWidth() > 0 ? (float) VISIBLE_SECONDS / getWidth() : 1f;
    }

    /**
     * A time equal to currentTime lands on the centre. On a 1080-pixel view with currentTime 3600,
     * time 4000 lands at 540 + 400 / 13.33, about 570.
     */
    private float xOf(int time) {
        return getWidth() / 2f + (time - currentTime) / secondsPerPixel();
    }

    private static int clamp(int time) {
        return Math.max(0, Math.min(MAX_TIME, time));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        float baseY = height * 0.6f;
        canvas.drawLine(0, baseY, getWidth(), baseY, linePaint);
        for (TimePart part : timePartList) {
            canvas.drawRect(xOf(part.startTime), baseY - height * 0.2f, xOf(part.endTime), baseY, partPaint);
        }
        // a tick every 10 minutes, a long one with its label every hour
        for (int time = 0; time <= MAX_TIME; time += 600) {
            float x = xOf(time);
            // Ticks more than 50 pixels beyond either edge are skipped; the margin lets an hour
            // label centred just outside the view still show its visible part.
            if (x < -50 || x > getWidth() + 50) {
                continue;
            }
            boolean hour = time % 3600 == 0;
            canvas.drawLine(x, baseY, x, baseY + height * (hour ? 0.25f : 0.12f), linePaint);
            if (hour) {
                // Labels are drawn only at full hours, above the line, from 00:00 to 24:00.
                canvas.drawText(String.format(Locale.US, "%02d:00", time / 3600), x, baseY - height * 0.3f, textPaint);
            }
        }
        canvas.drawLine(getWidth() / 2f, 0, getWidth() / 2f, height, cursorPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets the touch go on to other views without ever setting moving.
        if (interactionDisable) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                moving = true;
                lastX = event.getX();
                // Keeps a scrolling parent from taking the drag away while the ruler moves.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                // Dragging right moves to an earlier time. A 30-pixel move right at 13.33 seconds
                // per pixel subtracts 400 seconds.
                int time = clamp(currentTime - Math.round((event.getX() - lastX) * secondsPerPixel()));
                lastX = event.getX();
                // Listeners hear only real changes, so a drag held at 0 or MAX_TIME sends nothing
                // more.
                if (time != currentTime) {
                    currentTime = time;
                    invalidate();
                    if (onTimeChangedListener != null) {
                        onTimeChangedListener.onTimeChanged(currentTime);
                    }
                }
                return true;
            // A cancel counts as a lift, so the listener hears the final time and the parent gets
            // its touches back either way.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                moving = false;
                getParent().requestDisallowInterceptTouchEvent(false);
                if (onTimeChangedListener != null) {
                    onTimeChangedListener.onTimeSelected(currentTime);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /**
     * A recorded span, in seconds of the day (0 to 86400).
     */
    public static class TimePart {
        public int startTime;
        public int endTime;
    }

    public interface OnTimeChangedListener {
        void onTimeChanged(int time);

        void onTimeSelected(int time);
    }
}
