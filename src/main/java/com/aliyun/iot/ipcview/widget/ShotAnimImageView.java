/*
 * Shows a captured frame as a thumbnail that shrinks toward a corner, pulses, then slides off
 * screen to the left or right, and passes the stored file path to a listener when tapped.
 * onSizeChanged builds the animator set and pivot for the current size, so startShotAnim needs a
 * layout pass first. The view's tag carries the file path from startShotAnim to onClick. moveRight
 * sets the exit side and pivot, and the slide target is fixed when the animators are built, so set
 * it before layout.
 */
package com.aliyun.iot.ipcview.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.iot.ilop.eyrizon.utils.ScreenUtils;

import java.io.File;
import java.util.Locale;

public class ShotAnimImageView extends AppCompatImageView {
    /**
     * The shrink goes to a quarter of full size, then the shake swings between 0.25 and 0.27.
     */
    private final float scaleTo = 0.25f;
    private final float scaleShakeTo = 0.27f;
    private final int scaleTime = 600;
    private final int scaleShakeTime = 1000;
    /**
     * With REVERSE mode, four repeats give five 1000 ms passes ending at 0.27, so a full run lasts
     * 600 + 5000 + 600 = 6200 ms.
     */
    private final int scaleShakeRepeatCount = 4;
    private final int removeTime = 600;

    private AnimatorSet shotAnimatorSet;
    private ValueAnimator animatorFirst;
    private OnViewClickListener onViewClickListener;

    private boolean moveRight;
    private int pivotX;
    private int pivotY;
    private int mWidth;
    private int mHeight;

    /**
     * Multiplier that convertMargin applies to every pivot margin.
     */
    private float ratio = 1.3333334f;
    /**
     * Margin from the corner used to place the scale pivot; defaults to 12dp.
     */
    private int defaultLrMargin;
    private final Context mContext;


    public ShotAnimImageView(Context context) {
        this(context, null);
    }

    public ShotAnimImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShotAnimImageView(Context context, AttributeSet attrs, int i) {
        super(context, attrs, i);
        this.mContext = context;
        setOnClickListener(v -> onClick(v));
    }

    /**
     * Scales a margin by ratio.
     */
    private float convertMargin(int dp) {
        return dp * ratio;
    }

    private boolean fileIsExist(String filePathName) {
        if (TextUtils.isEmpty(filePathName)) {
            return false;
        }
        File file = new File(filePathName);
        return file.isFile() && file.exists();
    }

    private void initAnimator() {
        // The old set's cancel callback still runs before its listeners are dropped, so the view
        // is reset before the new set replaces it.
        if (shotAnimatorSet != null && shotAnimatorSet.isStarted()) {
            shotAnimatorSet.cancel();
            shotAnimatorSet.removeAllListeners();
        }
        animatorFirst = ObjectAnimator.ofPropertyValuesHolder(this,
                PropertyValuesHolder.ofFloat("scaleX", scaleTo),
                PropertyValuesHolder.ofFloat("scaleY", scaleTo));
        animatorFirst.setDuration(scaleTime);
        ValueAnimator scaleShake = ObjectAnimator.ofPropertyValuesHolder
                (this,
                        PropertyValuesHolder.ofFloat("scaleX", scaleTo, scaleShakeTo),
                        PropertyValuesHolder.ofFloat("scaleY", scaleTo, scaleShakeTo));
        //缩放图标抖动的次数。
        scaleShake.setRepeatCount(scaleShakeRepeatCount);
        scaleShake.setRepeatMode(ValueAnimator.REVERSE);
        scaleShake.setDuration(scaleShakeTime);
        // Slide the view out past its own width, to the right or left
        ObjectAnimator translationX = ObjectAnimator.ofFloat(this, "translationX", moveRight ? getWidth() * 1.5f : 0 - getWidth() * 1.5f);
        translationX.setDuration(removeTime);

        shotAnimatorSet = new AnimatorSet();
        shotAnimatorSet.playSequentially(animatorFirst, scaleShake, translationX);
        shotAnimatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The view waits off screen between shots, so each run first brings it back to its
                // place before shrinking.
                setTranslationX(0);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                ALog.w("ShotAnimImageView", "onAnimationEnd");
                setScaleX(1f);
                setScaleY(1f);
                // Restores full size but keeps the view parked off screen where the slide ended.
                setTranslationX(moveRight ? getWidth() * 1.5f : 0 - getWidth() * 1.5f);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                setScaleX(1f);
                setScaleY(1f);
                setTranslationX(moveRight ? getWidth() * 1.5f : 0 - getWidth() * 1.5f);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    private boolean isFileMp4(String filePathName) {
        return fileIsExist(filePathName) && (filePathName.endsWith(".mp4"));
    }

    private void onClick(View v) {
        if (onViewClickListener == null) {
            return;
        }
        // Taps are ignored while the first shrink is playing.
        if (animatorFirst != null && animatorFirst.isRunning()) {
            return;
        }
        Object tag = v.getTag();
        // A null tag, set when no file exists, makes the tap do nothing.
        if (!(tag instanceof String)) {
            return;
        }
        String filePathName = tag.toString();
        onViewClickListener.onViewClick(filePathName, isFileMp4(filePathName));
    }

    public void cancelShotAnim() {
        if (shotAnimatorSet != null && shotAnimatorSet.isRunning()) {
            // end() rather than cancel() jumps to final values and fires onAnimationEnd, so scale
            // is restored and the view parked off screen.
            shotAnimatorSet.end();
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        ALog.w("ShotAnimImageView", String.format(Locale.getDefault(), " onSizeChanged:w:%1$d  h:%2$d, oldw:%3$d  oldh:%4$d", w, h, oldw, oldh));
        // A size change invalidates the slide distance and pivot, so the running shot is ended and
        // the set rebuilt.
        cancelShotAnim();
        mWidth = w;
        mHeight = h;
        initAnimator();
        if (defaultLrMargin == 0) {
            defaultLrMargin = ScreenUtils.convertDp2Px(mContext, 12f);
        }
        float pivotX = convertMargin(defaultLrMargin);
        // Right mode puts the pivot near the right edge: for w = 300, (int)(225f) × 1.3333334 ≈
        // 300. Left mode uses the scaled corner margin, and both use it for the bottom offset.
        setPivotX(moveRight ? convertMargin((int) (mWidth * 0.75f)) : pivotX);
        setPivotY(h - pivotX);
        // The view starts parked 1.5 widths beyond its exit side.
        setTranslationX(w * (moveRight ? 1 : -1) * 1.5f);
    }

    public void resetPivotX(int margin) {
        // Adds the extra margin to the default before scaling, so margin 0 gives the default left
        // pivot.
        setPivotX(convertMargin(margin + defaultLrMargin));
    }

    public void resetPivotY(int margin) {
        // Uses mHeight from onSizeChanged, so call this after layout.
        setPivotY(mHeight - convertMargin(defaultLrMargin + margin));
    }

    public void setMoveRight(boolean moveRight) {
        this.moveRight = moveRight;
    }


    public void setOnViewClickListener(OnViewClickListener onViewClickListener) {
        this.onViewClickListener = onViewClickListener;
    }

    public void startShotAnim(Bitmap bitmap, String filePathName) {
        if (bitmap == null) {
            return;
        }
        // Only an existing file path is stored; otherwise the tag is cleared so a tap is ignored.
        if (!TextUtils.isEmpty(filePathName) && new File(filePathName).exists()) {
            // The tag holds the local file path of the shot
            setTag(filePathName);
        } else {
            setTag(null);
        }
        setImageBitmap(bitmap);
        // Ends any running shot first so its end callback resets state before the restart.
        cancelShotAnim();
        shotAnimatorSet.start();
    }

    public interface OnViewClickListener {
        /**
         * isMp4 is true only for an existing regular file whose path ends in ".mp4", matched
         * case-sensitively.
         */
        void onViewClick(String filePathName, boolean isMp4);
    }

}
