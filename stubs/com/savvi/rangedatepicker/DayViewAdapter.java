package com.savvi.rangedatepicker;

/**
 * Stand-in for the range date picker library's (com.savvi.rangedatepicker) custom day view hook:
 * the picker hands each new, empty cell to makeCellView, which adds the day's views to it and
 * registers the day number's TextView with {@link CalendarCellView#setDayOfMonthTextView}.
 */
public interface DayViewAdapter {
    void makeCellView(CalendarCellView parent);
}
