/*
 * Lays out children like a LinearLayout but clips each corner to its own radius. dispatchDraw
 * draws the children into an offscreen layer, then paints each corner shape with a DST_OUT paint
 * so those pixels are cut away, and restores the layer onto the canvas. Radii come from
 * attributes, with a shared radius as the fallback for each corner; a corner with radius 0 or less
 * stays square.
 */
package com.aliyun.iot.ipcview.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.aliyun.iot.ilop.R;

public class RoundAngleLinearLayout extends LinearLayout {
    private Paint roundPaint;
    private Paint imagePaint;
    private float topLeftRadius;
    private float topRightRadius;
    private float bottomLeftRadius;
    private float bottomRightRadius;

    public RoundAngleLinearLayout(Context context) {
        this(context, null);
    }

    public RoundAngleLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundAngleLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundAngleLinearLayout);
            // Index 2 is the shared radius, default 0; indices 3, 4, 0 and 1 override it for top
            // left, top right, bottom left and bottom right. Without attributes every radius stays
            // 0 and nothing is clipped.
            float radius = typedArray.getDimension(2, 0);
            topLeftRadius = typedArray.getDimension(3, radius);
            topRightRadius = typedArray.getDimension(4, radius);
            bottomLeftRadius = typedArray.getDimension(0, radius);
            bottomRightRadius = typedArray.getDimension(1, radius);

            typedArray.recycle();
        }


        roundPaint = new Paint();
        roundPaint.setColor(Color.WHITE);
        roundPaint.setAntiAlias(true);
        roundPaint.setStyle(Paint.Style.FILL);
        // DST_OUT keeps the layer only where this paint is not drawn, so beyond its alpha the
        // colour does not matter.
        roundPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

        imagePaint = new Paint();
        imagePaint.setXfermode(null);
    }

    private void drawBottomLeft(Canvas canvas) {
        if (bottomLeftRadius <= 0)
            return;
        // w holds the height here, so the path sits along the bottom edge.
        int w = getHeight();
        Path path = new Path();

        path.moveTo(0, w - bottomLeftRadius);
        path.lineTo(0, w);
        path.lineTo(bottomLeftRadius, w);
        // Bounds of the full circle of this radius tucked into the corner; the arc taken from it
        // forms the rounded edge.
        RectF rectF = new RectF(0, w - 2 * bottomLeftRadius, 2 * bottomLeftRadius, w);
        path.arcTo(rectF, 90, 90, true);
        path.close();
        canvas.drawPath(path, roundPaint);
    }

    private void drawBottomRight(Canvas canvas) {
        if (bottomRightRadius <= 0)
            return;
        int h = getHeight();
        int w = getWidth();
        Path path = new Path();

        path.moveTo(w - bottomRightRadius, h);
        path.lineTo(w, h);
        path.lineTo(w, h - bottomRightRadius);
        RectF rectF = new RectF(w - 2 * bottomRightRadius, h - 2 * bottomRightRadius, w, h);
        path.arcTo(rectF, 0, 90, true);
        path.close();
        canvas.drawPath(path, roundPaint);
    }

    private void drawTopLeft(Canvas canvas) {
        if (topLeftRadius <= 0)
            return;

        Path path = new Path();

        path.moveTo(0, topLeftRadius);
        path.lineTo(0, 0);
        path.lineTo(topLeftRadius, 0);
        RectF rectF = new RectF(0, 0, 2 * topLeftRadius, 2 * topLeftRadius);
        path.arcTo(rectF, -90, -90, true);
        path.close();
        canvas.drawPath(path, roundPaint);
    }

    private void drawTopRight(Canvas canvas) {
        if (topRightRadius <= 0)
            return;

        int w = getWidth();
        Path path = new Path();

        path.moveTo(w - topRightRadius, 0);
        path.lineTo(w, 0);
        path.lineTo(w, topRightRadius);
        RectF rectF = new RectF(w - 2 * topRightRadius, 0, w, 2 * topRightRadius);
        path.arcTo(rectF, 0, -90, true);
        path.close();
        canvas.drawPath(path, roundPaint);
    }


    @Override
    public void dispatchDraw(Canvas canvas) {
        // Drawing into a layer is needed so DST_OUT erases only this view's own pixels, not what
        // lies behind; restore then composites the layer using imagePaint, which has no transfer
        // mode.
        canvas.saveLayer(new RectF(0, 0, getWidth(), getHeight()), imagePaint, Canvas.ALL_SAVE_FLAG);
        super.dispatchDraw(canvas);
        // Corners must come after super.dispatchDraw so they cut into the children already drawn.
        drawTopLeft(canvas);
        drawTopRight(canvas);
        drawBottomLeft(canvas);
        drawBottomRight(canvas);
        canvas.restore();
    }

}
