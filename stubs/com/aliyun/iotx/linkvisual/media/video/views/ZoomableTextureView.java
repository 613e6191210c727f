package com.aliyun.iotx.linkvisual.media.video.views;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.TextureView;

/**
 * Stand-in for the camera SDK's video view: a TextureView that zooms by pinch (up to the maximum
 * scale) and reports taps, long presses and scale changes to its listener. A double tap the
 * listener does not consume toggles between the whole picture and twice its size.
 */
public class ZoomableTextureView extends TextureView {

    public interface OnZoomableTextureListener {

        /** @return true when the tap is handled, so the view does not zoom */
        boolean onDoubleTap(ZoomableTextureView view, MotionEvent event);

        boolean onSingleTapConfirmed(ZoomableTextureView view, MotionEvent event);

        void onLongPress(ZoomableTextureView view, MotionEvent event);

        void onScaleChanged(ZoomableTextureView view, float curScale);
    }

    private static final float DOUBLE_TAP_SCALE = 2f;

    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;
    private OnZoomableTextureListener listener;
    private float maxScale = 1f;
    private float scale = 1f;
    private float focusX;
    private float focusY;

    public ZoomableTextureView(Context context) {
        this(context, null);
    }

    public ZoomableTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return listener != null && listener.onSingleTapConfirmed(ZoomableTextureView.this, e);
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (listener != null && listener.onDoubleTap(ZoomableTextureView.this, e)) {
                    return true;
                }
                setScale(scale > 1f ? 1f : DOUBLE_TAP_SCALE, e.getX(), e.getY());
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (listener != null) {
                    listener.onLongPress(ZoomableTextureView.this, e);
                }
            }
        });
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                setScale(scale * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    public void setOnZoomableTextureListener(OnZoomableTextureListener listener) {
        this.listener = listener;
    }

    public void setMaxScale(float maxScale) {
        this.maxScale = Math.max(1f, maxScale);
        setScale(scale, focusX, focusY);
    }

    /** Back to the whole picture; the stand-in does not animate. */
    public void zoomOut(boolean animate) {
        setScale(1f, focusX, focusY);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }

    private void setScale(float newScale, float x, float y) {
        newScale = Math.max(1f, Math.min(maxScale, newScale));
        focusX = x;
        focusY = y;
        Matrix matrix = new Matrix();
        matrix.setScale(newScale, newScale, x, y);
        setTransform(matrix);
        if (newScale != scale) {
            scale = newScale;
            if (listener != null) {
                listener.onScaleChanged(this, scale);
            }
        }
    }
}
