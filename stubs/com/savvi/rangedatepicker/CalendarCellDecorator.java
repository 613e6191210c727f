package com.savvi.rangedatepicker;

import java.util.Date;

/**
 * Stand-in for the range date picker library's (com.savvi.rangedatepicker) cell decorator: the
 * picker calls every decorator for every day cell after it has set the cell's state, so a
 * decorator can change the cell's look or whether it is selectable.
 */
public interface CalendarCellDecorator {
    void decorate(CalendarCellView cellView, Date date);
}
