/*
 * Draws an underline beneath part of the view's own text, after the normal text drawing. On each
 * draw it measures two texts with a 16 sp paint at the canvas width: the first resource string
 * alone, and that string followed by a second one. It then strokes a 3 px line under each line
 * from the last line of the first string down to the view's last line, so the underline covers
 * only the appended part. sp2px and findScale supply the text size by snapping the device's scaled
 * density to a fixed step.
 */
package com.aliyun.iot.ilop.startpage.list.main.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.aliyun.iot.ilop.R;

/**
 * 带底线的文本框
 */
public class LineTextView extends AppCompatTextView {

    private TextPaint textPaint = new TextPaint();
    private Paint paint = new Paint();

    public LineTextView(Context context) {
        super(context);
    }

    public LineTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public LineTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /////////////////////////////////////////////////////////////////////////////
    ///// 刷新 屏幕
    /////////////////////////////////////////////////////////////////////////////

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // 当textview填满一行时, 底线 分不开两行
        textPaint.setColor(getTextColors().getDefaultColor());
        textPaint.setStyle(Paint.Style.FILL);
        // Line breaks are measured with this fixed 16 sp size, converted through sp2px, and not
        // with the view's current text size.
        textPaint.setTextSize(sp2px(getContext(), 16));

        String string1 = getResources().getString(R.string.location_failed);
        String string2 = getResources().getString(R.string.location_failed) + getResources().getString(R.string.location_failed_again);
        StaticLayout staticLayout = new StaticLayout(string1, textPaint, canvas.getWidth(), Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);
        StaticLayout staticLayout1 = new StaticLayout(string2, textPaint, canvas.getWidth(), Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);

        // Only the first string's line count matters, because it marks the line where the
        // underline starts.
        int oldLineCount = staticLayout.getLineCount(); // 旧行数
        int lineCount = this.getLineCount(); // 新行数

        paint.setColor(getTextColors().getDefaultColor());
        paint.setStrokeWidth(3);

        for (int i = oldLineCount - 1; i < lineCount; i++) {
            float v = i == oldLineCount - 1 ? staticLayout.getLineWidth(oldLineCount - 1) : 0.0F;
            canvas.drawLine(v, this.getLineHeight() * (i + 1), staticLayout1.getLineWidth(i), this.getLineHeight() * (i + 1), paint);
        }
    }

    private static float getScale(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        float scale = displayMetrics.scaledDensity;
        return findScale(scale);
    }

    /**
     * sp转成px
     * @param context
     * @param spValue sp数值
     * @return
     */
    public static int sp2px(Context context, float spValue) {
        // Adding 0.5 before the int cast rounds to the nearest pixel. For example, 16 sp at
        // scaledDensity 2.75 snaps to scale 3, giving 48.5, which casts to 48 px.
        return (int) (spValue * getScale(context) + 0.5f);
    }

    /**
     * 将缩放值向上取整到 1, 1.5, 2, 3 之一；大于3时保持原值
     */
    private static float findScale(float scale) {
        if (scale <= 1) {
            scale = 1;
        } else if (scale <= 1.5) {
            scale = 1.5f;
        } else if (scale <= 2) {
            scale = 2;
        } else if (scale <= 3) {
            scale = 3;
        }
        return scale;
    }

}
