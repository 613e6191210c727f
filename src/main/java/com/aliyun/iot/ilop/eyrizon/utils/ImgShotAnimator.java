/*
 * Plays a screenshot-preview animation on an ImageView: the image shrinks to a set scale, pulses
 * between two scales, then slides off to the left by its own width. Builder holds the timings, the
 * scales and the target view. build() requires a target and creates the animator, whose
 * constructor builds the three ObjectAnimators once and chains them in one AnimatorSet.
 * startShotAnim sets the image and tag, ends any run in progress and starts the set again. A
 * listener resets the scale and moves the view off-screen when the set ends or is cancelled.
 */
package com.aliyun.iot.ilop.eyrizon.utils;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.File;

public class ImgShotAnimator {
    /**
     * Configuration read by every animation step through Builder's static getters.
     */
    private Builder mBuilder;
    private AnimatorSet shotAnimatorSet;

    private ImgShotAnimator(Builder builder) {
        mBuilder = builder;
        init();
    }

    private static ImgShotAnimator getInstance(Builder builder) {
        return new ImgShotAnimator(builder);
    }

    /**
     * Builder values are read only here, so changing the builder after build() does not affect
     * this instance.
     */
    private void init() {
        // 缩小
        PropertyValuesHolder frameXPVH = PropertyValuesHolder.ofFloat("scaleX", Builder.getScaleTo(mBuilder));
        PropertyValuesHolder frameYPVH = PropertyValuesHolder.ofFloat("scaleY", Builder.getScaleTo(mBuilder));
        ObjectAnimator scaleObjectAnimator = ObjectAnimator.ofPropertyValuesHolder(Builder.getTarget(mBuilder), frameXPVH, frameYPVH);
        scaleObjectAnimator.setDuration(Builder.getScaleTime(mBuilder));

        // 抖动
        PropertyValuesHolder shakeXPVH = PropertyValuesHolder.ofFloat("scaleX", Builder.getScaleTo(mBuilder), Builder.getScaleShakeTo(mBuilder));
        PropertyValuesHolder shakeYPVH = PropertyValuesHolder.ofFloat("scaleY", Builder.getScaleTo(mBuilder), Builder.getScaleShakeTo(mBuilder));
        ObjectAnimator shakeObjectAnimator = ObjectAnimator.ofPropertyValuesHolder(Builder.getTarget(mBuilder), shakeXPVH, shakeYPVH);
        shakeObjectAnimator.setRepeatCount(Builder.getScaleShakeRepeatCount(mBuilder));
        shakeObjectAnimator.setRepeatMode(ValueAnimator.REVERSE);
        shakeObjectAnimator.setDuration(Builder.getScaleShakeTime(mBuilder));

        // 移除
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(Builder.getTarget(mBuilder), "translationX", -Builder.getTarget(mBuilder).getWidth());
        objectAnimator.setDuration(Builder.getRemoveTime(mBuilder));

        shotAnimatorSet = new AnimatorSet();
        shotAnimatorSet.playSequentially(scaleObjectAnimator, shakeObjectAnimator, objectAnimator);
        shotAnimatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // 展示
                Builder.getTarget(mBuilder).setTranslationX(0);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // 恢复
                Builder.getTarget(mBuilder).setScaleX(1);
                Builder.getTarget(mBuilder).setScaleY(1);
                // 隐藏
                Builder.getTarget(mBuilder).setTranslationX(-Builder.getTarget(mBuilder).getWidth());
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // 恢复
                Builder.getTarget(mBuilder).setScaleX(1);
                Builder.getTarget(mBuilder).setScaleY(1);
                // 隐藏
                Builder.getTarget(mBuilder).setTranslationX(-Builder.getTarget(mBuilder).getWidth());
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    public void cancelShotAnim() {
        if (shotAnimatorSet != null && shotAnimatorSet.isRunning()) {
            // end() moves the animators to their final values and fires onAnimationEnd, so the
            // view is left reset and hidden.
            shotAnimatorSet.end();
        }
    }

    public void startShotAnim(Bitmap bitmap, String recPath) {
        // A null bitmap returns at once and leaves any running animation as it is.
        if (null == bitmap)
            return;
        // The tag holds the recording path only when that file exists; otherwise it is cleared to
        // null.
        if (!TextUtils.isEmpty(recPath) && (new File(recPath)).exists())
            Builder.getTarget(mBuilder).setTag(recPath);
        else
            Builder.getTarget(mBuilder).setTag(null);
        Builder.getTarget(mBuilder).setImageBitmap(bitmap);
        // Ending first makes a new screenshot restart the sequence from the beginning.
        cancelShotAnim();
        shotAnimatorSet.start();
    }

    public static Builder getBuilder(ImgShotAnimator animator) {
        return animator.mBuilder;
    }

    public static class Builder {
        private float scaleTo = 0.25f;
        private float scaleShakeTo = 0.25f;
        private int scaleTime = 600;
        private int scaleShakeTime = 1200;
        /**
         * Counts the repeats after the first pass, so 2 gives three shake passes.
         */
        private int scaleShakeRepeatCount = 2;
        private int removeTime = 600;
        private ImageView target;

        public Builder() {

        }

        public ImgShotAnimator build() {
            // Building without a target throws, because every animator in the set needs the view.
            if (null == target) {
                throw new RuntimeException("please set target before invoke build()");
            }
            return ImgShotAnimator.create(this);
        }

        public Builder setRemoveTime(int removeTime) {
            this.removeTime = removeTime;
            return this;
        }

        public Builder setScaleShakeRepeatCount(int scaleShakeRepeatCount) {
            this.scaleShakeRepeatCount = scaleShakeRepeatCount;
            return this;
        }

        public Builder setScaleShakeTime(int scaleShakeTime) {
            this.scaleShakeTime = scaleShakeTime;
            return this;
        }

        public Builder setScaleShakeTo(float scaleShakeTo) {
            this.scaleShakeTo = scaleShakeTo;
            return this;
        }

        public Builder setScaleTime(int scaleTime) {
            this.scaleTime = scaleTime;
            return this;
        }

        public Builder setScaleTo(float scaleTo) {
            this.scaleTo = scaleTo;
            return this;
        }

        public Builder setTarget(ImageView target) {
            this.target = target;
            return this;
        }

        /**
         * These static accessors are how the outer class reads the builder's private
         * configuration.
         */
        public static int getRemoveTime(Builder b) {
            return b.removeTime;
        }

        public static int getScaleShakeRepeatCount(Builder b) {
            return b.scaleShakeRepeatCount;
        }

        public static int getScaleShakeTime(Builder b) {
            return b.scaleShakeTime;
        }

        public static float getScaleShakeTo(Builder b) {
            return b.scaleShakeTo;
        }

        public static int getScaleTime(Builder b) {
            return b.scaleTime;
        }

        public static float getScaleTo(Builder b) {
            return b.scaleTo;
        }

        public static ImageView getTarget(Builder b) {
            return b.target;
        }
    }

    public static ImgShotAnimator create(Builder builder) {
        return getInstance(builder);
    }



}
