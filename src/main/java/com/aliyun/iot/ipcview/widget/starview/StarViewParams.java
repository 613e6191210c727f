/*
 * Holds the settings that StarView.init reads: resource ids for the background, the ball and an
 * optional direction arrow, the whole view size, the disc and ball radii, and padding. The two
 * required image ids come through the constructor, and the rest through setters.
 */
package com.aliyun.iot.ipcview.widget.starview;

public class StarViewParams {
    private int backgroundResId;
    private int touchBackgroundResId;
    private int directionPicResId;
    private float mWholeViewWid;
    private float mWholeViewHeight;
    private int mRoundBgRadius;
    /**
     * This default is kept only if the disc radius passes init's check; otherwise init derives the
     * ball radius from the disc radius.
     */
    private int mTouchBallRadius = 100;
    /**
     * Subtracted twice from the shorter side in init before the radii are validated.
     */
    private int mViewPadding;
    /**
     * Turned on only by setDirectionPicResId; init decodes the arrow image only when this is true.
     */
    private boolean showDirectionPic = false;

    /**
     * *必须设置的参数
     *
     * @param touchBackgroundId touch的图片ID
     * @param backgroundId      背景图片ID
     */
    public StarViewParams(int backgroundId, int touchBackgroundId) {
        this.backgroundResId = backgroundId;
        this.touchBackgroundResId = touchBackgroundId;
    }

    public int getBackgroundResId() {
        return backgroundResId;
    }

    public int getDirectionPicResId() {
        return directionPicResId;
    }

    public int getRoundBgRadius() {
        return mRoundBgRadius;
    }

    public int getTouchBackgroundResId() {
        return touchBackgroundResId;
    }

    public int getTouchBallRadius() {
        return mTouchBallRadius;
    }

    public int getViewPadding() {
        return mViewPadding;
    }

    public float getWholeViewHeight() {
        return mWholeViewHeight;
    }

    public float getWholeViewWid() {
        return mWholeViewWid;
    }

    public boolean isShowDirectionPic() {
        return showDirectionPic;
    }

    public void setBackgroundResId(int backgroundResId) {
        this.backgroundResId = backgroundResId;
    }

    public void setContentSize(int roundBgRadius, int touchBallRadius) {
        // A disc radius of 0 (the default) or one too large for the padded size makes init replace
        // both values.
        mRoundBgRadius = roundBgRadius;
        mTouchBallRadius = touchBallRadius;
    }

    /**
     * 方向图片的id
     *
     * @param directionPicResId 方向图片资源ID
     */
    public void setDirectionPicResId(int directionPicResId) {
        this.directionPicResId = directionPicResId;
        // Setting an arrow id also enables the arrow; no setter turns it off again.
        this.showDirectionPic = true;
    }

    public void setRoundBgRadius(int roundBgRadius) {
        this.mRoundBgRadius = roundBgRadius;
    }

    public void setTouchBackgroundResId(int touchBackgroundResId) {
        this.touchBackgroundResId = touchBackgroundResId;
    }

    public void setTouchBallRadius(int TouchBallRadius) {
        this.mTouchBallRadius = TouchBallRadius;
    }

    /**
     * 内边距
     *
     * @param viewPadding 内边距
     */
    public void setViewPadding(int viewPadding) {
        this.mViewPadding = viewPadding;
    }

    public void setWholeViewSize(float wid, float height) {
        // Until this is called both sizes are 0, which makes init throw InvalidParameterException.
        this.mWholeViewWid = wid;
        this.mWholeViewHeight = height;
    }
}
