/*
 * Text view that draws its own text with a horizontal two-colour gradient, centred in its measured
 * size. onDraw does not call the superclass, so only this centred text is drawn.
 */
package com.aliyun.iot.ilop.eyrizon.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class MyTextView extends AppCompatTextView
{
    /**
     * 需要的参数变量
     */
    private Paint mPaint;
    private int mViewWidth =0;
    private LinearGradient mLinearGradient;
    private Rect mTextBound = new Rect();

    /**
     * 构造方法，初始化
     */
    public MyTextView(Context context , AttributeSet attrs)
    {
        super(context , attrs);
    }

    /**
     * 以水平渐变色居中绘制文字
     */

    @Override
    public void onDraw(Canvas canvas){
        mViewWidth = this.getMeasuredWidth();
        mPaint = getPaint();
        String testString =this.getText().toString();
        mPaint.getTextBounds(testString , 0 , testString.length() , mTextBound);
        // The gradient runs from x 0 to the view's width and is rebuilt on every draw, so it
        // follows width changes.
        mLinearGradient = new LinearGradient(0,0,mViewWidth,0, new int[]{0xFFFFFFFF,0xFFD9BFA1},null, Shader.TileMode.REPEAT);
        mPaint.setShader(mLinearGradient);
        // Centring uses the text bounds. In a 200x50 view with text 80 wide and 20 tall, drawing
        // starts at x 60 with the baseline at y 35.
        canvas.drawText(testString , this.getMeasuredWidth()/2 - mTextBound.width()/2, this.getMeasuredHeight()/2 + mTextBound.height()/2 , mPaint);

    }
}
