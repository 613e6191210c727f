/*
 * Builds each day cell of the date picker as a centred 14 sp text view that fills the cell's
 * width, with 12 dp of padding above and below.
 */
package com.aliyun.iot.ipcview.activity.calendar;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.savvi.rangedatepicker.CalendarCellView;
import com.savvi.rangedatepicker.DayViewAdapter;

/**
 * The day cell of the event date picker: the day number, centred.
 */
public class CustomeDayViewAdapter implements DayViewAdapter {

    @Override
    public void makeCellView(CalendarCellView parent) {
        TextView dayView = new TextView(parent.getContext());
        dayView.setGravity(Gravity.CENTER);
        dayView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        // Converts 12 dp to pixels. At density 3.0 this is 36 px.
        int padding = (int) (12 * parent.getResources().getDisplayMetrics().density);
        dayView.setPadding(0, padding, 0, padding);
        parent.addView(dayView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Registers the view as the cell's day-number view, the one DateDecorator reads through
        // getDayOfMonthTextView.
        parent.setDayOfMonthTextView(dayView);
    }
}
