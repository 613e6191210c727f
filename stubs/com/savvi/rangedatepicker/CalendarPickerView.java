/*
 * Draws every month between the bounds at once in a scroll view and keeps one selected day. Unlike
 * the library, this stub has no multiple or range selection, no date filter and no cell click
 * interceptor.
 */
package com.savvi.rangedatepicker;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the range date picker library's (com.savvi.rangedatepicker) CalendarPickerView:
 * a vertical scroll of month grids from the minimum date's month up to the maximum date
 * (exclusive, both taken at midnight). Days in range are selectable; a tap selects the day
 * (single selection) and reports it to the OnDateSelectedListener, while {@link #selectDate}
 * selects without reporting. Decorators are called for every cell after each change.
 */
public class CalendarPickerView extends ScrollView {

    /** Only single selection is offered. */
    public enum SelectionMode { SINGLE }

    public interface OnDateSelectedListener {
        void onDateSelected(Date date);

        void onDateUnselected(Date date);
    }

    public class FluentInitializer {
        /**
         * The mode argument is ignored here, since only single selection exists.
         */
        public FluentInitializer inMode(SelectionMode mode) {
            return this;
        }

        public FluentInitializer withSelectedDate(Date selectedDate) {
            selectDate(selectedDate);
            return this;
        }
    }

    private static final int SELECTED_COLOR = 0xFF1E88E5;

    private final LinearLayout monthsLayout;
    private final List<CalendarCellView> cells = new ArrayList<>();
    private final Calendar minCal = Calendar.getInstance();
    private final Calendar maxCal = Calendar.getInstance();
    private Locale locale = Locale.getDefault();
    private Date selectedDate;
    private List<CalendarCellDecorator> decorators;
    private DayViewAdapter dayViewAdapter;
    private OnDateSelectedListener dateListener;

    public CalendarPickerView(Context context) {
        this(context, null);
    }

    public CalendarPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        monthsLayout = new LinearLayout(context);
        monthsLayout.setOrientation(LinearLayout.VERTICAL);
        addView(monthsLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * A minimum after the maximum is not rejected here, and a null date fails inside midnight()
     * instead, while the library throws IllegalArgumentException for both.
     */
    public FluentInitializer init(Date minDate, Date maxDate, Locale locale) {
        this.locale = locale == null ? Locale.getDefault() : locale;
        minCal.setTime(midnight(minDate));
        maxCal.setTime(midnight(maxDate));
        selectedDate = null;
        buildMonths();
        return new FluentInitializer();
    }

    public void setCustomDayView(DayViewAdapter dayViewAdapter) {
        this.dayViewAdapter = dayViewAdapter;
        if (!cells.isEmpty()) {
            buildMonths();
        }
    }

    public void setDecorators(List<CalendarCellDecorator> decorators) {
        this.decorators = decorators;
        refreshCells();
    }

    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
        dateListener = listener;
    }

    /** Selects the day of the given date without telling the listener; false when out of range. */
    public boolean selectDate(Date date) {
        Date day = midnight(date);
        // An out-of-range date makes this stub return false, where the library's selectDate throws
        // IllegalArgumentException, so withSelectedDate drops such a date silently.
        if (day.before(minCal.getTime()) || !day.before(maxCal.getTime())) {
            return false;
        }
        selectedDate = day;
        refreshCells();
        post(new Runnable() {
            @Override
            public void run() {
                for (CalendarCellView cell : cells) {
                    if (cell.isSelected()) {
                        View week = (View) cell.getParent();
                        scrollTo(0, week.getTop());
                    }
                }
            }
        });
        return true;
    }

    private void buildMonths() {
        monthsLayout.removeAllViews();
        cells.clear();
        Context context = getContext();
        SimpleDateFormat titleFormat = new SimpleDateFormat("MMMM yyyy", locale);
        SimpleDateFormat weekdayFormat = new SimpleDateFormat("EEE", locale);
        Calendar month = Calendar.getInstance(locale);
        month.setTime(minCal.getTime());
        month.set(Calendar.DAY_OF_MONTH, 1);
        while (month.before(maxCal)) {
            TextView title = new TextView(context);
            title.setText(titleFormat.format(month.getTime()));
            title.setGravity(Gravity.CENTER);
            title.setTextColor(Color.BLACK);
            title.setPadding(0, 24, 0, 8);
            monthsLayout.addView(title);

            Calendar day = (Calendar) month.clone();
            day.add(Calendar.DATE, -((day.get(Calendar.DAY_OF_WEEK) - day.getFirstDayOfWeek() + 7) % 7));
            LinearLayout weekdays = new LinearLayout(context);
            Calendar weekday = (Calendar) day.clone();
            for (int i = 0; i < 7; i++) {
                TextView name = new TextView(context);
                name.setText(weekdayFormat.format(weekday.getTime()));
                name.setGravity(Gravity.CENTER);
                name.setTextColor(Color.GRAY);
                weekdays.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                weekday.add(Calendar.DATE, 1);
            }
            monthsLayout.addView(weekdays);
            do {
                LinearLayout week = new LinearLayout(context);
                for (int i = 0; i < 7; i++) {
                    boolean inMonth = day.get(Calendar.MONTH) == month.get(Calendar.MONTH);
                    week.addView(makeCell(day.getTime(), day.get(Calendar.DAY_OF_MONTH), inMonth),
                            new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                    day.add(Calendar.DATE, 1);
                }
                monthsLayout.addView(week);
            } while (day.get(Calendar.MONTH) == month.get(Calendar.MONTH));
            month.add(Calendar.MONTH, 1);
        }
        refreshCells();
    }

    private CalendarCellView makeCell(Date date, int dayOfMonth, boolean inMonth) {
        final CalendarCellView cell = new CalendarCellView(getContext());
        cell.setTag(date);
        cell.setCurrentMonth(inMonth);
        if (dayViewAdapter != null) {
            dayViewAdapter.makeCellView(cell);
        }
        if (cell.getDayOfMonthTextView() == null) {
            TextView text = new TextView(getContext());
            text.setGravity(Gravity.CENTER);
            text.setPadding(0, 16, 0, 16);
            cell.addView(text, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            cell.setDayOfMonthTextView(text);
        }
        cell.getDayOfMonthTextView().setText(String.valueOf(dayOfMonth));
        cell.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onCellClicked(cell);
            }
        });
        cells.add(cell);
        return cell;
    }

    private void onCellClicked(CalendarCellView cell) {
        if (!cell.isSelectable() || !cell.isClickable()) {
            return;
        }
        selectedDate = (Date) cell.getTag();
        refreshCells();
        if (dateListener != null) {
            dateListener.onDateSelected(selectedDate);
        }
    }

    private void refreshCells() {
        Date today = midnight(new Date());
        for (CalendarCellView cell : cells) {
            Date date = (Date) cell.getTag();
            boolean inRange = cell.isCurrentMonth() && !date.before(minCal.getTime()) && date.before(maxCal.getTime());
            cell.setSelectable(inRange);
            cell.setToday(date.equals(today));
            cell.setSelected(inRange && date.equals(selectedDate));
            cell.setBackgroundColor(cell.isSelected() ? SELECTED_COLOR : Color.TRANSPARENT);
            cell.getDayOfMonthTextView().setTextColor(cell.isSelected() ? Color.WHITE
                    : !inRange ? Color.LTGRAY : cell.isToday() ? SELECTED_COLOR : Color.BLACK);
            if (decorators != null) {
                for (CalendarCellDecorator decorator : decorators) {
                    decorator.decorate(cell, date);
                }
            }
        }
    }

    private static Date midnight(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }
}
