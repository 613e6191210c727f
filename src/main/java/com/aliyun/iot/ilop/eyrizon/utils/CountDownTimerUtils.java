/*
 * Runs a countdown on a verification-code button, using the TextView passed in as the display.
 * Each tick disables clicks and shows the remaining whole seconds with the leading digits in red.
 * When the timer finishes, the button is clickable again and shows the resend text. The caller
 * starts it with the CountDownTimer start method.
 */
package com.aliyun.iot.ilop.eyrizon.utils;

import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.aliyun.iot.ilop.R;

/**
 * 验证码倒计时控件，防止重复点击获取
 *
 */
public class CountDownTimerUtils extends CountDownTimer {

    private TextView mTextView;

    public CountDownTimerUtils(TextView textView, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.mTextView = textView;
    }

    /**
     * 计时计算过程中
     */
    @Override
    public void onTick(long millisUntilFinished) {
        // Disabling clicks on every tick blocks repeated code requests until onFinish turns
        // clicking back on.
        mTextView.setClickable(false);
        // Integer division drops the fraction. For example, 59400 ms shows as "59s".
        mTextView.setText(millisUntilFinished / 1000 + "s");
        mTextView.setBackgroundResource(R.drawable.bg_identify_code_press);
        SpannableString spannableString = new SpannableString(mTextView.getText().toString());  //获取按钮上的文字，设置显示时间为红色
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.RED);
        // Characters 0 to 2 are coloured. For "59s" that colours both digits, for "9s" it colours
        // the digit and the s, and for "120s" it colours only "12".
        spannableString.setSpan(colorSpan, 0, 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        mTextView.setText(spannableString);
        // The minimum width is in pixels. It stops the view shrinking as the text gets shorter.
        mTextView.setMinWidth(60);

    }

    /**
     * 计时完毕
     */
    @Override
    public void onFinish() {
        // This restores the resend label and normal background, undoing the pressed look set on
        // each tick.
        mTextView.setText(R.string.resendCaptcha);
        mTextView.setClickable(true);
        mTextView.setBackgroundResource(R.drawable.bg_identify_code_normal);
    }
}
