package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the calendar view library's (com.haibin.calendarview) month grid, with the short
 * member names that the app's subclass overrides: six weeks of seven days, drawn cell by cell
 * through the hooks below, and a tap on a cell handed to the owning {@link CalendarView}.
 * Hooks: n() once the cell size is known; m(x, y) at the start of each cell; s(...) draws the
 * selected day's background and returns whether the day's mark is drawn as well; r(...) draws a
 * marked day's mark; t(...) draws the day's text. (x, y) is the cell's top left corner.
 */
public class MonthView extends View {
    /** Text of a day in the shown month. */
    protected Paint b;
    /** Text of a day outside the shown month or range. */
    protected Paint c;
    /** A marked day's mark. */
    protected Paint h = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** The selected day's background. */
    protected Paint i = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** The selected day's text. */
    protected Paint k;
    /** Today's text. */
    protected Paint l;
    /** Cell height. */
    protected int p;
    /** Cell width. */
    protected int q;
    /** Text baseline from a cell's top. */
    protected int r;

    CalendarView calendarView;
    final List<Calendar> items = new ArrayList<>();

    public MonthView(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        b = textPaint(0xFF333333, density);
        c = textPaint(0xFFBBBBBB, density);
        k = textPaint(Color.WHITE, density);
        l = textPaint(0xFF1E88E5, density);
        h.setColor(0xFFFF8F00);
        i.setColor(0xFF1E88E5);
        p = (int) (48 * density);
        Paint.FontMetrics metrics = b.getFontMetrics();
        r = (int) (p / 2f - (metrics.ascent + metrics.descent) / 2f);
    }

    private static Paint textPaint(int color, float density) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(14 * density);
        return paint;
    }

    public void n() {
    }

    public void m(int x, int y) {
    }

    public void r(Canvas canvas, Calendar calendar, int x, int y) {
        canvas.drawCircle(x + q / 2f, y + p * 5 / 6f, p / 16f, h);
    }

    public boolean s(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme) {
        canvas.drawCircle(x + q / 2f, y + p / 2f, Math.min(q, p) * 2 / 5f, i);
        return true;
    }

    public void t(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected) {
        Paint paint = isSelected ? k : calendar.isCurrentDay() ? l
                : calendar.isCurrentMonth() && calendarView.isInRange(calendar) ? b : c;
        canvas.drawText(String.valueOf(calendar.getDay()), x + q / 2f, y + r, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(p * 6, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int height, int oldw, int oldh) {
        super.onSizeChanged(w, height, oldw, oldh);
        q = (w - getPaddingLeft() - getPaddingRight()) / 7;
        n();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Calendar selected = calendarView.getSelectedCalendar();
        for (int index = 0; index < items.size(); index++) {
            Calendar calendar = items.get(index);
            int x = getPaddingLeft() + index % 7 * q;
            int y = index / 7 * p;
            m(x, y);
            boolean isSelected = calendar.equals(selected);
            boolean hasScheme = calendar.hasScheme();
            if (isSelected) {
                if (s(canvas, calendar, x, y, hasScheme) && hasScheme) {
                    r(canvas, calendar, x, y);
                }
            } else if (hasScheme) {
                r(canvas, calendar, x, y);
            }
            t(canvas, calendar, x, y, hasScheme, isSelected);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_UP && q > 0) {
            int column = (int) ((event.getX() - getPaddingLeft()) / q);
            int index = (int) (event.getY() / p) * 7 + column;
            if (column >= 0 && column < 7 && index >= 0 && index < items.size()) {
                calendarView.onDayClick(items.get(index));
            }
            performClick();
            return true;
        }
        return super.onTouchEvent(event);
    }
}
