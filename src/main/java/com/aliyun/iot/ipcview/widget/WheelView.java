/*
 * Draws a list of number strings as a picker and turns a vertical drag into a chosen row.
 * onTouchEvent moves scrollPx within the list, onDraw places each item around the middle row from
 * that scroll, and the lift snaps scrollPx to a whole row and reports it. setItems fills the list
 * and returns to the first item. setOffset sets how many rows show on each side, which sets the
 * measured height.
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

/**
 * A vertical picker: the items scroll under a middle row, offset rows show above and below it.
 * The list is padded with offset blank rows at both ends, so the index handed to the listener
 * is the item's position plus the offset.
 */
public class WheelView extends View {

    private final List<String> items = new ArrayList<>();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Row height, 36 dp turned into pixels once; scrollPx and the snapping count in these units.
     */
    private final int itemHeight;

    private int offset = 1;
    /**
     * Scroll position in pixels: the item at position scrollPx / itemHeight is in the middle row.
     */
    private float scrollPx;
    private float lastY;
    private OnWheelViewListener onWheelViewListener;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        itemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 36, getResources().getDisplayMetrics());
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics()));
        linePaint.setColor(Color.parseColor("#6691E8"));
        linePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
    }

    public void setOffset(int offset) {
        this.offset = offset;
        requestLayout();
    }

    /**
     * The numbers from..to, as text.
     */
    public void setItems(int from, int to) {
        items.clear();
        for (int i = from; i <= to; i++) {
            items.add(String.valueOf(i));
        }
        scrollPx = 0;
        requestLayout();
        invalidate();
    }

    public void setOnWheelViewListener(OnWheelViewListener onWheelViewListener) {
        this.onWheelViewListener = onWheelViewListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The wanted height is the middle row plus offset rows on each side. With offset 1 and 36
        // dp rows it is 108 dp, which an exact size from the parent still overrides.
        int height = resolveSize(itemHeight * (offset * 2 + 1), heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float middleTop = (getHeight() - itemHeight) / 2f;
        canvas.drawLine(0, middleTop, getWidth(), middleTop, linePaint);
        canvas.drawLine(0, middleTop + itemHeight, getWidth(), middleTop + itemHeight, linePaint);
        // Half of descent plus ascent is negative, so subtracting it moves the baseline down until
        // the text is centred on centerY.
        float textOffset = (textPaint.descent() + textPaint.ascent()) / 2;
        for (int i = 0; i < items.size(); i++) {
            // Item i sits i rows below the centre, less the scroll. With scrollPx at two rows,
            // item 2 is centred and item 0 is two rows above.
            float centerY = getHeight() / 2f + i * itemHeight - scrollPx;
            if (centerY < -itemHeight || centerY > getHeight() + itemHeight) {
                continue;
            }
            // Only the item within half a row of the centre is drawn black, so the colour switches
            // as a row crosses the middle during a drag.
            boolean middle = Math.abs(centerY - getHeight() / 2f) < itemHeight / 2f;
            textPaint.setColor(middle ? Color.BLACK : Color.GRAY);
            canvas.drawText(items.get(i), getWidth() / 2f, centerY - textOffset, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                // Moving the finger up raises scrollPx, which stays between 0 and the last item's
                // row. With an empty list the upper bound is negative, so the max holds scrollPx
                // at 0.
                scrollPx = Math.max(0, Math.min((items.size() - 1) * itemHeight, scrollPx + lastY - event.getY()));
                lastY = event.getY();
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                // With no items there is no row to snap to or report.
                if (items.isEmpty()) {
                    return true;
                }
                // Rounds to the nearest row: with 36-pixel rows a scroll of 50 snaps to row 1 and
                // a scroll of 55 to row 2.
                int position = Math.round(scrollPx / itemHeight);
                scrollPx = position * itemHeight;
                invalidate();
                if (onWheelViewListener != null) {
                    onWheelViewListener.onSelected(position + offset, items.get(position));
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    public static class OnWheelViewListener {
        public void onSelected(int selectedIndex, String item) {
        }
    }
}
