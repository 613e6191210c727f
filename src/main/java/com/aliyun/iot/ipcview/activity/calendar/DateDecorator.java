package com.aliyun.iot.ipcview.activity.calendar;

import com.savvi.rangedatepicker.CalendarCellDecorator;
import com.savvi.rangedatepicker.CalendarCellView;

import java.util.Date;

/**
 * Decorates the day cells of the event date picker: whether a day can be picked at all
 * (setDefaultClickable), and today's number in bold.
 */
public class DateDecorator implements CalendarCellDecorator {

    private boolean defaultClickable;

    public void setDefaultClickable(boolean defaultClickable) {
        this.defaultClickable = defaultClickable;
    }

    @Override
    public void decorate(CalendarCellView cellView, Date date) {
        cellView.setClickable(defaultClickable && cellView.isSelectable());
        cellView.getDayOfMonthTextView().getPaint().setFakeBoldText(cellView.isToday());
    }
}
