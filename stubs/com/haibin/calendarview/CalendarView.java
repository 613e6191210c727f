/*
 * Shows one month grid under a weekday bar, and only calls from the owner change the month. Unlike
 * the library, this stub cannot swipe between months, has no week or year view, and has no
 * multiple or range selection.
 */
package com.haibin.calendarview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the calendar view library's (com.haibin.calendarview) CalendarView: a week-day bar
 * over one month grid. The grid is the class named by the layout attribute {@code month_view}
 * (a {@link MonthView} subclass with a (Context) constructor), else a plain MonthView. It keeps
 * the shown month, the selectable range, the marked days (keyed by Calendar.toString()) and the
 * selected day, pages month by month within the range, and reports taps and month changes.
 */
public class CalendarView extends LinearLayout {

    public interface OnMonthChangeListener {
        void onMonthChange(int year, int month);
    }

    public interface OnCalendarSelectListener {
        void onCalendarSelect(Calendar calendar, boolean isClick);

        void onCalendarOutOfRange(Calendar calendar);
    }

    public interface OnCalendarInterceptListener {
        /** True blocks the day from being selected. */
        boolean onCalendarIntercept(Calendar calendar);

        void onCalendarInterceptClick(Calendar calendar, boolean isClick);
    }

    private final MonthView monthView;
    private final Map<String, Calendar> schemeDates = new HashMap<>();
    private int shownYear;
    private int shownMonth;
    private int minKey = 0;
    private int maxKey = 99991231;
    private Calendar selected;
    private OnMonthChangeListener monthChangeListener;
    private OnCalendarSelectListener selectListener;
    private OnCalendarInterceptListener interceptListener;

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout weekBar = new LinearLayout(context);
        String[] weekdays = new DateFormatSymbols().getShortWeekdays();
        // Weeks here always start on Sunday, while the library can be switched to start on Monday
        // or Saturday.
        for (int day = java.util.Calendar.SUNDAY; day <= java.util.Calendar.SATURDAY; day++) {
            TextView name = new TextView(context);
            name.setText(weekdays[day]);
            name.setTextColor(0xFF666666);
            name.setPadding(0, 8, 0, 8);
            name.setGravity(Gravity.CENTER);
            weekBar.addView(name, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        addView(weekBar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        monthView = createMonthView(context, attrs);
        monthView.calendarView = this;
        addView(monthView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        shownYear = getCurYear();
        shownMonth = getCurMonth();
        buildMonth();
    }

    private static MonthView createMonthView(Context context, AttributeSet attrs) {
        for (int index = 0; attrs != null && index < attrs.getAttributeCount(); index++) {
            if ("month_view".equals(attrs.getAttributeName(index))) {
                try {
                    return (MonthView) Class.forName(attrs.getAttributeValue(index))
                            .getConstructor(Context.class).newInstance(context);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalArgumentException("month_view " + attrs.getAttributeValue(index), e);
                }
            }
        }
        return new MonthView(context);
    }

    public int getCurYear() {
        return java.util.Calendar.getInstance().get(java.util.Calendar.YEAR);
    }

    public int getCurMonth() {
        return java.util.Calendar.getInstance().get(java.util.Calendar.MONTH) + 1;
    }

    public int getCurDay() {
        return java.util.Calendar.getInstance().get(java.util.Calendar.DAY_OF_MONTH);
    }

    /** The selected day, or an empty Calendar (year 0) when none is selected. */
    public Calendar getSelectedCalendar() {
        return selected != null ? selected : new Calendar();
    }

    public void setRange(int minYear, int minMonth, int minDay, int maxYear, int maxMonth, int maxDay) {
        minKey = (minYear * 100 + minMonth) * 100 + minDay;
        maxKey = (maxYear * 100 + maxMonth) * 100 + maxDay;
        buildMonth();
    }

    public void scrollToCalendar(int year, int month, int day) {
        selected = makeDay(year, month, day, true);
        showMonth(year, month);
    }

    /**
     * smoothScroll is ignored here and in scrollToNext, so the month changes at once, where the
     * library animates the page when it is true.
     */
    public void scrollToPre(boolean smoothScroll) {
        int year = shownMonth == 1 ? shownYear - 1 : shownYear;
        int month = shownMonth == 1 ? 12 : shownMonth - 1;
        if (year * 100 + month >= minKey / 100) {
            showMonth(year, month);
        }
    }

    public void scrollToNext(boolean smoothScroll) {
        int year = shownMonth == 12 ? shownYear + 1 : shownYear;
        int month = shownMonth == 12 ? 1 : shownMonth + 1;
        if (year * 100 + month <= maxKey / 100) {
            showMonth(year, month);
        }
    }

    public void addSchemeDate(Calendar calendar) {
        schemeDates.put(calendar.toString(), calendar);
        buildMonth();
    }

    public void addSchemeDate(Map<String, Calendar> dates) {
        schemeDates.putAll(dates);
        buildMonth();
    }

    public void setOnMonthChangeListener(OnMonthChangeListener listener) {
        monthChangeListener = listener;
    }

    public void setOnCalendarSelectListener(OnCalendarSelectListener listener) {
        selectListener = listener;
    }

    public void setOnCalendarInterceptListener(OnCalendarInterceptListener listener) {
        interceptListener = listener;
    }

    boolean isInRange(Calendar calendar) {
        int key = (calendar.getYear() * 100 + calendar.getMonth()) * 100 + calendar.getDay();
        return key >= minKey && key <= maxKey;
    }

    void onDayClick(Calendar calendar) {
        if (!isInRange(calendar)) {
            if (selectListener != null) {
                selectListener.onCalendarOutOfRange(calendar);
            }
            return;
        }
        if (interceptListener != null && interceptListener.onCalendarIntercept(calendar)) {
            interceptListener.onCalendarInterceptClick(calendar, true);
            return;
        }
        selected = makeDay(calendar.getYear(), calendar.getMonth(), calendar.getDay(), true);
        showMonth(calendar.getYear(), calendar.getMonth());
        if (selectListener != null) {
            selectListener.onCalendarSelect(selected, true);
        }
    }

    private void showMonth(int year, int month) {
        boolean changed = year != shownYear || month != shownMonth;
        shownYear = year;
        shownMonth = month;
        buildMonth();
        if (changed && monthChangeListener != null) {
            monthChangeListener.onMonthChange(year, month);
        }
    }

    private void buildMonth() {
        List<Calendar> days = new ArrayList<>(42);
        java.util.Calendar day = java.util.Calendar.getInstance();
        day.clear();
        day.set(shownYear, shownMonth - 1, 1);
        day.add(java.util.Calendar.DATE, java.util.Calendar.SUNDAY - day.get(java.util.Calendar.DAY_OF_WEEK));
        for (int index = 0; index < 42; index++) {
            int year = day.get(java.util.Calendar.YEAR);
            int month = day.get(java.util.Calendar.MONTH) + 1;
            days.add(makeDay(year, month, day.get(java.util.Calendar.DAY_OF_MONTH), year == shownYear && month == shownMonth));
            day.add(java.util.Calendar.DATE, 1);
        }
        monthView.items.clear();
        monthView.items.addAll(days);
        monthView.invalidate();
    }

    private Calendar makeDay(int year, int month, int day, boolean inShownMonth) {
        Calendar calendar = new Calendar();
        calendar.setYear(year);
        calendar.setMonth(month);
        calendar.setDay(day);
        calendar.setCurrentMonth(inShownMonth);
        calendar.setCurrentDay(year == getCurYear() && month == getCurMonth() && day == getCurDay());
        if (schemeDates.containsKey(calendar.toString())) {
            calendar.addScheme(new Calendar.Scheme());
        }
        return calendar;
    }
}
