/*
 * Draws each cell of the calendar library's month grid. One override outlines a circle around
 * every day of the shown month. Another picks the label paint from the selection state, scheme and
 * today status. getShowDate replaces today's number with a fixed text label.
 */
package com.aliyun.iot.ipcview.widget.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.MonthView;

public class SimpleMonthView extends MonthView {

    private int mRadius;

    public SimpleMonthView(Context context) {
        super(context);
    }

    @Override
    public void n() {
        // Integer division runs first: a minimum of 88 gives 88/22 = 4, then 4 × 9 = 36; values
        // under 22 give a radius of 0.
        mRadius = Math.min(q, p) / 22 * 9;
        h.setStyle(Paint.Style.STROKE);
    }

    @Override
    public void m(int x, int y) {

    }

    @Override
    public void r(Canvas canvas, Calendar calendar, int x, int y) {

    }

    @Override
    public boolean s(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme) {
        if (calendar.isCurrentMonth()) {

            canvas.drawCircle(x + q / 2, y + p / 2, mRadius, i);
        }
        return true;
    }

    @Override
    public void t(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected) {
        int cx = x + q / 2;
        int cy = y + r;
        // Selected days in the shown month use k. Scheme days and today use l for today in the
        // shown month, b for other days in the shown month and c for the rest. All other days use
        // c.
        if (isSelected && calendar.isCurrentMonth()) {
            canvas.drawText(getShowDate(calendar), cx, cy, k);
        } else if (hasScheme||calendar.isCurrentDay()) {
            canvas.drawText(getShowDate(calendar), cx, cy, calendar.isCurrentMonth()&&calendar.isCurrentDay() ? l : (calendar.isCurrentMonth() ? b : c));
        } else {
            canvas.drawText(getShowDate(calendar), cx, cy, c);
        }
    }

    private String getShowDate(Calendar calendar) {
        // The label replaces the day number only when the day is both today and in the shown
        // month.
        if (calendar.isCurrentDay() && calendar.isCurrentMonth()) {
            return "今天";
        } else {
            return String.valueOf(calendar.getDay());
        }
    }


}
