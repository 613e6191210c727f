/*
 * Draws a circular joystick made of a scaled background disc, an optional direction arrow and a
 * draggable ball, configured once through init with a StarViewParams. A touch that starts inside
 * the disc's bounding square moves the ball with the finger. Farther points are replaced by a
 * position that RoundCalculator derives from the centre, the finger and the ball's travel radius.
 * Each position becomes a distance fraction, an angle and, in four- or eight-way mode, a
 * direction, and all of these go to a StarViewTouchListener. On release, cancel or disable, two
 * animators slide the ball back to rest. init must run before touches arrive, because the touch
 * path reads the bitmaps and centre it sets up; onDraw draws nothing until then.
 */
package com.aliyun.iot.ipcview.widget.starview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.IntDef;
import androidx.annotation.Nullable;

import com.aliyun.iot.aep.sdk.log.ALog;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.security.InvalidParameterException;

public class StarView extends View {
    public static final String TAG = "StarView";
    /**
     * Values for moveMode, checked by the MoveMode annotation; any mode other than four or eight
     * makes updateTouchPosition report Orientation.NULL.
     */
    public static final int MOVE_MODE_FOUR = 0xff11;
    public static final int MOVE_MODE_EIGHT = 0xff12;
    public static final int MOVE_MODE_UNLIMITED = 0xff13;
    private Bitmap bgBmp;
    private Bitmap touchBmp;
    private Bitmap mDirectionBmp;
    private int mRoundBgRadius;
    private int mTouchBallRadius;
    public int viewPadding;
    public float wholeViewHeight;
    public float wholeViewWidth;
    /**
     * touchBallX and touchBallY are the top-left corner of the ball bitmap, not its centre; adding
     * mTouchBallRadius gives the centre.
     */
    public float touchBallX;
    public float touchBallY;
    private boolean isMoving;
    private boolean shouldShowDirectionBmp;
    /**
     * Distance of the ball centre from the content centre divided by the ball's travel radius, so
     * 0 at rest and 1 at the edge of travel.
     */
    private float curMovePercent;
    /**
     * Rest position of the ball's top-left corner, used as the target of the reset animation and
     * in onDraw's test for whether the ball has moved.
     */
    private float touchBmpDefaultX;
    private float touchBmpDefaultY;
    private float uselessSpace = 0.25f; // 去除中心等比率
    /**
     * Taken from the size passed to init, not the laid-out size, so the disc is centred in the
     * configured area.
     */
    private float mContentCenterX; // 内容的中心点X
    private float mContentCenterY; // 内容的中心点Y
    private StarViewTouchListener listener;
    /**
     * Kept from the last reset so that userMoving can strip their update listeners; a return
     * animation still running then cannot pull the ball away from a new finger.
     */
    private ValueAnimator valueAnimatorResetX;
    private ValueAnimator valueAnimatorResetY;
    private int curOrientation;
    private int moveMode = MOVE_MODE_FOUR;

    public StarView(Context context) {
        super(context);
    }

    public StarView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public StarView(Context context, @Nullable AttributeSet attrs,
                    int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Rotates the image about its own centre and draws it in the box whose top-left is (x, y): for
     * a 200-pixel square at x = 50, the centre moves to 0, turns, then moves to 150 = 50 + 100.
     */
    private static void drawRotateBitmap(Canvas canvas, Bitmap image, float degree, float x, float y) {
        Matrix matrix = new Matrix();

        int centerX = image.getWidth() / 2;
        int centerY = image.getHeight() / 2;

        matrix.postTranslate(-centerX, -centerY);

        // 旋转
        matrix.postRotate(degree);

        // 平移到 x, y 的位置
        matrix.postTranslate(x + centerX, y + centerY);
        canvas.drawBitmap(image, matrix, null);
    }

    /**
     * 计算出视图的中心
     */
    private void setupContentCenter() {
        mContentCenterX = wholeViewWidth / 2;
        mContentCenterY = wholeViewHeight / 2;
    }

    /**
     * 跟随手指移动
     */
    private void userMoving(MotionEvent event) {
        if (valueAnimatorResetX != null && valueAnimatorResetY != null) {
            valueAnimatorResetX.removeAllUpdateListeners();
            valueAnimatorResetY.removeAllUpdateListeners();
        }
        float distance = (float) RoundCalculator.calTwoPointDistant(mContentCenterX, mContentCenterY, event.getX(), event.getY());
        // Travel radius of the ball centre, computed in int so an odd difference rounds down, e.g.
        // (260 - 75) / 2 = 92.
        double radius = (bgBmp.getWidth() - touchBmp.getWidth()) / 2;
        if (distance <= radius) {
            updateTouchPosition(event.getX(), event.getY());
        } else {
            double lastPoints[] = RoundCalculator.calPointLocationByAngle(mContentCenterX, mContentCenterY, event.getX(), event.getY(), radius);
            updateTouchPosition((float) lastPoints[0], (float) lastPoints[1]);
        }
    }

    /**
     * 按TouchBitmap中心为圆点,更新视图
     */
    public void updateTouchPosition(float x, float y) {
        // Callers pass the ball centre; it is stored as the top-left corner for drawing.
        touchBallX = x - mTouchBallRadius;
        touchBallY = y - mTouchBallRadius;
        invalidate();
        // Offsets are normalised by the travel radius (half of bg minus ball), and y is flipped so
        // up is positive: with centre 150, bg 260, ball 74 and x = 243, (243 - 150) / 186 * 2 =
        // 1.0.
        float limitX = (x - mContentCenterX) / (bgBmp.getWidth() - touchBmp.getWidth()) * 2;
        float limitY = (mContentCenterY - y) / (bgBmp.getHeight() - touchBmp.getHeight()) * 2;
        float angle = (float) RoundCalculator.calTwoPointAngleDegree(mContentCenterX, mContentCenterY, touchBallX + mTouchBallRadius, touchBallY + mTouchBallRadius);
        // For example limitX 0.6 and limitY 0.8 give 1.0, which means the ball is at the edge of
        // its travel.
        curMovePercent = (float) Math.sqrt(Math.pow(limitX, 2) + Math.pow(limitY, 2)); //根据坐标求出位置
        if (MOVE_MODE_FOUR == moveMode) {
            curOrientation = getActionByDegreeFour(angle);
        } else if (MOVE_MODE_EIGHT == moveMode) {
            curOrientation = getActionByDegreeEight(angle);
        } else {
            curOrientation = Orientation.NULL;
        }

        invalidate();

        ALog.w(TAG, "curMovePercent: " + curMovePercent);
        if (null != listener)
            listener.onTouch(curMovePercent, uselessSpace, angle, curOrientation);
    }

    /**
     * 重置中心触摸点
     */
    public void resetTouchBall() {
        // Each axis animates separately for 200 ms from the current top-left to the rest corner,
        // invalidating on every frame; onReset fires at once, not when the animation ends.
        valueAnimatorResetX = new ValueAnimator();
        valueAnimatorResetX.setFloatValues(touchBallX, touchBmpDefaultX);
        valueAnimatorResetX.setDuration(200);
        valueAnimatorResetX.start();
        valueAnimatorResetX.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                touchBallX = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        valueAnimatorResetY = new ValueAnimator();
        valueAnimatorResetY.setFloatValues(touchBallY, touchBmpDefaultY);
        valueAnimatorResetY.setDuration(200);
        valueAnimatorResetY.start();
        valueAnimatorResetY.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                touchBallY = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        if (null != listener)
            listener.onReset();
    }

    /**
     * 处理滑动冲突
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Parents may not intercept from down until up or cancel, so a scrolling container cannot
        // take over the drag.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: // 按下
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:   // 抬起
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    public float getUselessSpace() {
        return uselessSpace;
    }

    /**
     * @param params 配置参数对象
     */
    public void init(StarViewParams params) {
        Bitmap bg = BitmapFactory.decodeResource(getResources(), params.getBackgroundResId());
        Bitmap touch = BitmapFactory.decodeResource(getResources(), params.getTouchBackgroundResId());
        wholeViewHeight = params.getWholeViewHeight();
        wholeViewWidth = params.getWholeViewWid();
        mRoundBgRadius = params.getRoundBgRadius();
        mTouchBallRadius = params.getTouchBallRadius();
        viewPadding = params.getViewPadding();

        //验证参数合法性
        float wholeViewSize = Math.min(wholeViewHeight, wholeViewWidth);
        // Usable size is the shorter side minus padding on both sides, e.g. min(400, 300) - 2 * 20
        // = 260.
        wholeViewSize = wholeViewSize - (viewPadding << 1);
        if (wholeViewSize <= 0)
            throw new InvalidParameterException("Width or height smaller than 0 after subtract padding*2");
        if (mRoundBgRadius * 2 > wholeViewSize || mRoundBgRadius <= 0) {
            // The cast applies before the shift: with 260 and a radius of 0, the disc radius
            // becomes 130 and the ball radius becomes (int) (130 / 3.5) = 37, overriding the ball
            // radius that was passed in.
            mRoundBgRadius = (int) wholeViewSize >> 1; //  2*mRoundBgRadius > wholeViewSize
            mTouchBallRadius = (int) (mRoundBgRadius / 3.5);
        }

        isMoving = false;
        shouldShowDirectionBmp = params.isShowDirectionPic();
        // The background and arrow are scaled to the disc diameter, so the arrow can be drawn at
        // the same top-left as the disc.
        int diameter = mRoundBgRadius << 1;
        if (shouldShowDirectionBmp) {
            Bitmap direction = BitmapFactory.decodeResource(getResources(), params.getDirectionPicResId());
            mDirectionBmp = Bitmap.createScaledBitmap(direction, diameter, diameter, true);
        }
        bgBmp = Bitmap.createScaledBitmap(bg, diameter, diameter, true);
        touchBmp = Bitmap.createScaledBitmap(touch, mTouchBallRadius << 1, mTouchBallRadius << 1, true);
        setupContentCenter();
        // The rest corner equals the centred top-left, so the ball starts at rest.
        touchBmpDefaultX = touchBallX = mContentCenterX - mTouchBallRadius;
        touchBmpDefaultY = touchBallY = mContentCenterY - mTouchBallRadius;
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (bgBmp != null && getWidth() > 0) {
            // Drawing order is disc, then arrow, then ball, so the ball always sits on top.
            canvas.drawBitmap(bgBmp, mContentCenterX - mRoundBgRadius, mContentCenterY - mRoundBgRadius, null);
            // The arrow shows only past the dead zone and while the ball is off its rest position
            // on either axis.
            if (shouldShowDirectionBmp && curMovePercent > uselessSpace
                    && (Math.abs(touchBmpDefaultX - touchBallX) > 0.0001
                    || Math.abs(touchBmpDefaultY - touchBallY) > 0.0001)) {
                // Rotations assume the arrow image points up at 0 and turn clockwise: right 90,
                // down 180, left 270.
                int rotate = 0;
                switch (curOrientation) {
                    case Orientation.LEFT:
                        rotate = 270;
                        break;

                    case Orientation.RIGHT:
                        rotate = 90;
                        break;

                    case Orientation.UP:
                        rotate = 0;
                        break;

                    case Orientation.DOWN:
                        rotate = 180;
                        break;

                    case Orientation.UP_LEFT:
                        rotate = 315;
                        break;

                    case Orientation.UP_RIGHT:
                        rotate = 45;
                        break;

                    case Orientation.DOWN_LEFT:
                        rotate = 225;
                        break;

                    case Orientation.DOWN_RIGHT:
                        rotate = 135;
                        break;

                    default:
                        // Reached with Orientation.NULL in unlimited mode. 90 minus the angle
                        // matches the fixed cases: 90, which the mappers call UP, gives 0, and 0
                        // (RIGHT) gives 90.
                        rotate = (int) (90 - RoundCalculator.calTwoPointAngleDegree(mContentCenterX, mContentCenterY, touchBallX + mTouchBallRadius, touchBallY + mTouchBallRadius));
                        break;
                }
                drawRotateBitmap(canvas, mDirectionBmp, rotate, mContentCenterX - mRoundBgRadius, mContentCenterY - mRoundBgRadius);
            }
            canvas.drawBitmap(touchBmp, touchBallX, touchBallY, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled())
            return false;
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            isMoving = false;
            setupContentCenter();
            resetTouchBall();
            if (null != listener)
                listener.onActionUp();
        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Only the disc's bounding square is tested, so corner points outside the circle are
            // accepted and then handled by userMoving. Returning false on down means this
            // gesture's later events are not delivered here.
            if (event.getX() < (mContentCenterX - mRoundBgRadius)
                    || event.getX() > (mContentCenterX + mRoundBgRadius)
                    || event.getY() < (mContentCenterY - mRoundBgRadius)
                    || event.getY() > (mContentCenterY + mRoundBgRadius)) {
                return false;
            }

            isMoving = true;
            userMoving(event);
            if (null != listener)
                listener.onActionDown();
        } else if (isMoving) {
            userMoving(event);
        }
        return true;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Disabling mid-drag snaps the ball home; the listener gets onReset but not onActionUp.
        if (!enabled && isMoving) {
            isMoving = false;
            resetTouchBall();
        }
    }

    public void setListener(StarViewTouchListener listener) {
        this.listener = listener;
    }

    public void setMoveMode(@MoveMode int mode) {
        moveMode = mode;
    }

    /**
     * 设置中心无效区域的比例
     *
     * @param uselessSpace 百分比
     */
    public void setUselessSpace(float uselessSpace) {
        this.uselessSpace = uselessSpace;
    }

    /**
     * Four 90-degree sectors centred on 0, 90, 180 and 270; a boundary belongs to the lower sector
     * (45 gives RIGHT, 135 gives UP), and angles outside 0 to 360 keep the RIGHT default.
     */
    public static int getActionByDegreeFour(float degree) {
        int action = Orientation.RIGHT;
        if ((degree >= 0 && degree <= 45) || (degree <= 360 && degree > 315)) {
            action = Orientation.RIGHT;
        } else if (degree > 45 && degree <= 135) {
            action = Orientation.UP;
        } else if (degree > 135 && degree <= 225) {
            action = Orientation.LEFT;
        } else if (degree > 225 && degree <= 315) {
            action = Orientation.DOWN;
        }

        return action;
    }

    /**
     * 根据角度转换成对应的8个方向
     */
    public static int getActionByDegreeEight(float degree) {
        int action = Orientation.RIGHT;
        if ((degree >= 0 && degree <= 22.5) || (degree <= 360 && degree > 337.5)) {
            action = Orientation.RIGHT;
        } else if (degree > 22.5 && degree <= 67.5) {
            action = Orientation.UP_RIGHT;
        } else if (degree > 67.5 && degree <= 112.5) {
            action = Orientation.UP;
        } else if (degree > 112.5 && degree <= 157.5) {
            action = Orientation.UP_LEFT;
        } else if (degree > 157.5 && degree <= 202.5) {
            action = Orientation.LEFT;
        } else if (degree > 202.5 && degree <= 247.5) {
            action = Orientation.DOWN_LEFT;
        } else if (degree > 247.5 && degree <= 292.5) {
            action = Orientation.DOWN;
        } else if (degree > 292.5 && degree <= 337.5) {
            action = Orientation.DOWN_RIGHT;
        }
        return action;
    }

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({MOVE_MODE_EIGHT, MOVE_MODE_FOUR, MOVE_MODE_UNLIMITED})
    public @interface MoveMode {
    }

    public interface Orientation {
        int LEFT = 0;//向左
        int RIGHT = 1;//向右
        int UP = 2;//向上
        int DOWN = 3;//向下
        int UP_LEFT = 4;//左上角
        int UP_RIGHT = 5;//右上角
        int DOWN_LEFT = 6;//左下方
        int DOWN_RIGHT = 7;//右下方
        /**
         * Reported when moveMode is neither four nor eight; onDraw then turns the arrow by the raw
         * angle.
         */
        int NULL = Integer.MIN_VALUE;
        int ZOOM_IN = 8;//放大
        int ZOOM_OUT = 9;//缩小
    }
}
