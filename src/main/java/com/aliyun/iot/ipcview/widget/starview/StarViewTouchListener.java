package com.aliyun.iot.ipcview.widget.starview;

public interface StarViewTouchListener {

    void onActionDown();

    void onActionUp();

    /**
     * 触摸中的状态
     * @param movePercent 当前的移动幅比例
     * @param minPercent 中心点消除显示区域比例
     * @param angle 角度
     * @param orientation 方向
     */
    void onTouch(float movePercent, float minPercent, float angle, int orientation);
    /**
     * Called as soon as the snap-back animation starts, not when it ends.
     */
    void onReset();
}
