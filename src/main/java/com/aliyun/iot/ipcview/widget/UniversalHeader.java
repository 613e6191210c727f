/*
 * Builds a reusable title bar that inflates its own layout into this RelativeLayout with a left
 * button area, a centre title (or a custom centre view from a ViewStub), a right button area and a
 * bottom divider. Construction reads styled attributes into the public flag, string and drawable
 * fields, then setUI turns them into visibility, text and image state. After that, the public
 * setters change the same child views directly, and most of them force the whole header visible
 * again. Click callbacks on the left and right areas go through a throttling listener that drops
 * repeat clicks, and a double-tap callback can be attached to the root layout.
 */
package com.aliyun.iot.ipcview.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.aliyun.iot.ilop.R;

public class UniversalHeader extends RelativeLayout {
    /**
     * Holds the value returned by inflate with this view as the parent, which for an attached
     * inflate is the parent itself, so setHeaderVisible acts on the whole header.
     */
    public View                           headerView;
    public RelativeLayout                 rootLayout;
    public TextView                       titleText;
    public View                           centerView;
    public LinearLayout                   leftLayout;
    public TextView                       leftText;
    public ImageView                      leftImage;
    public LinearLayout                   rightLayout;
    public ImageView                      rightImage;
    public TextView                       rightText;
    public ViewStub                       centerStub;

    /**
     * Initial visibility flags read from attributes; setUI may raise leftShown, rightShown and
     * titleShown to true when an image or text for that area was supplied.
     */
    public boolean                        headerShown;
    public boolean                        leftShown;
    public boolean                        titleShown;
    public boolean                        rightShown;
    public boolean                        bottomLineShown;
    public String                         titleString;
    public String                         rightString;
    public Drawable                       rightDrawable;
    public Drawable                       leftDrawable;
    /**
     * Layout resource for the custom centre view, or -1 when the attribute is absent, which setUI
     * treats as "no custom centre".
     */
    public int                            titleLayoutId;
    public Context                        context;

    /**
     * Text colours taken from attributes with fallback colour resources; applied once in setUI and
     * later only through the colour setters.
     */
    private int                           titleColor;
    private int                           leftColor;
    private int                           rightColor;

    public LeftPressed                    leftListener;
    public RightPressed                   rightListener;
    public RightLongPressed               rightLongListener;
    public DoubleClicked                  doubleClickedListener;
    private View                          vBottomLine;

    /**
     * Maximum gap between two touches on the root layout for them to count as a double tap.
     */
    private static final int DOUBLE_CLICK_JUDGE_SPAN = 600; // milliseconds
    /** 双击事件 **/
    public interface DoubleClicked {
        void onDoubleClicked();
    }

    /** 左侧点击事件 **/
    public interface LeftPressed {
        void onLeftPressed();
    }

    /** 右侧点击事件 **/
    public interface RightPressed {
        void onRightPressed();
    }

    /** 右侧长按事件 **/
    public interface RightLongPressed {
        void onRightLongPressed();
    }

    /**
     * Click listener that calls onMultiClick at most once per MIN_CLICK_DELAY_TIME: with a first
     * click at t, a click at t+800 is dropped and does not reset the timer, while a click at
     * t+1300 passes and becomes the new reference.
     */
    public abstract class AbstractMultiClickListener implements OnClickListener {
        private static final int MIN_CLICK_DELAY_TIME = 1200;
        private long             lastClickTime;

        /**
         * Private constructor, so only code inside UniversalHeader can create subclasses, as
         * setLeftListener and setRightListener do.
         */
        private AbstractMultiClickListener() {}

        @Override
        public void onClick(View view) {
            long currentTime = System.currentTimeMillis();
            // lastClickTime starts at 0, so the first click always passes because the wall-clock
            // time is far larger than 1200.
            if (currentTime - lastClickTime >= MIN_CLICK_DELAY_TIME) {
                lastClickTime = currentTime;
                onMultiClick(view);
            }
        }

        public abstract void onMultiClick(View view);
    }

    public UniversalHeader(Context context) {
        this(context, null);
    }

    public UniversalHeader(Context context, AttributeSet attrs) {
        this(context,attrs,0);
    }

    public UniversalHeader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    private void init(final Context context, AttributeSet attrs, int defStyle) {
        this.context = context;
        // Inflating with this as the root attaches the layout's children to this view, so every
        // findViewById below searches this header's own tree.
        headerView = LayoutInflater.from(context).inflate(R.layout.ipc_view_header, this);
        rootLayout = (RelativeLayout) headerView.findViewById(R.id.rl_all_);
        leftLayout = headerView.findViewById(R.id.ll_left);
        leftImage = (ImageView) headerView.findViewById(R.id.iv_left);
        leftText = (TextView) headerView.findViewById(R.id.tv_left);
        titleText = (TextView) headerView.findViewById(R.id.tv_title);
        vBottomLine = headerView.findViewById(R.id.v_line);
        rightLayout = headerView.findViewById(R.id.ll_right);
        centerStub = headerView.findViewById(R.id.vs_center);
        rightText = (TextView) headerView.findViewById(R.id.tv_right);
        rightText = (TextView) headerView.findViewById(R.id.tv_right);
        rightImage = (ImageView) headerView.findViewById(R.id.iv_right);

        ////////////////////// 加载自定义属性 //////////////////////
        // indices into R.styleable.UniversalHeader
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.UniversalHeader,defStyle,0);
        // The second argument of each getter is the default used when the attribute is not set:
        // header, left area and bottom line default to shown, title and right area default to
        // hidden.
        headerShown = a.getBoolean(9, true);
        leftShown = a.getBoolean(10, true);
        titleShown = a.getBoolean(12, false);
        rightShown = a.getBoolean(11, false);
        bottomLineShown = a.getBoolean(8, true);
        titleString = a.getString(2);
        rightString = a.getString(7);
        rightDrawable = a.getDrawable(6);
        leftDrawable = a.getDrawable(4);
        // Colours fall back to the library colour resources when the attribute is missing.
        titleColor = a.getColor(13,ContextCompat.getColor(getContext(),R.color.ipc_txt_black));
        leftColor = a.getColor(3,ContextCompat.getColor(getContext(),R.color.ipc_btn_txt_blue));
        rightColor = a.getColor(5,ContextCompat.getColor(getContext(),R.color.ipc_btn_txt_blue));
        titleLayoutId = a.getResourceId(0, -1);
        // The TypedArray must be recycled after all reads; no value may be read from it after this
        // call.
        a.recycle();

        // setUI depends on every field read above, so it must run after the attribute reads.
        setUI(context);
        bindEvent();
    }

    private void setUI(final Context context) {
        setVisible(this,headerShown);
        setVisible(vBottomLine,bottomLineShown);
        titleText.setTextColor(titleColor);
        leftText.setTextColor(leftColor);
        rightText.setTextColor(rightColor);

        // A supplied left drawable forces the left area on; otherwise the built-in back image is
        // set, but the area still obeys the leftShown flag checked next.
        if(leftDrawable != null){
            leftShown = true;
            setLeftImg(leftDrawable);
        }else {
            // setLeftImg makes leftLayout visible as a side effect, which is why leftShown must be
            // applied afterwards to hide it again when needed.
            setLeftImg(R.drawable.grey_back);
        }
        if(leftShown){
            leftLayout.setVisibility(VISIBLE);
        }else{
            leftLayout.setVisibility(GONE);
        }
        // Either a right drawable or a non-empty right string makes the right area shown,
        // overriding a false attribute; if both are given, setRightName runs last, so the text is
        // visible and the image is hidden.
        if(rightDrawable != null){
            rightShown = true;
            setRightImg(rightDrawable);
        }
        if(!TextUtils.isEmpty(rightString)){
            rightShown = true;
            setRightName(rightString);
        }
        if(rightShown){
            rightLayout.setVisibility(VISIBLE);
        }else{
            rightLayout.setVisibility(GONE);
        }

        // A title string wins over a custom centre layout: the stub is inflated only when the
        // string is empty and titleLayoutId is not -1.
        if(!TextUtils.isEmpty(titleString)){
            titleText.setText(titleString);
            titleShown = true;
        }else{
            if(titleLayoutId != -1){
                //隐藏中心TextView
                titleText.setVisibility(GONE);
                titleShown = false;
                // The ViewStub can be inflated only once, which is safe here because setUI runs
                // once from the constructor; centerView stays null when no layout is given.
                centerStub.setLayoutResource(titleLayoutId);
                centerView = centerStub.inflate();
            }
        }
        // Applies the final titleShown, so with no title string and no custom layout the TextView
        // keeps the attribute value, hidden by default.
        setTitleVisible(titleShown);
        setVisible(this,headerShown);
        // Default left action closes the hosting Activity; a later setLeftListener replaces this
        // listener, and nothing happens when the context is not an Activity.
        leftLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(context instanceof Activity)
                    ((Activity)context).finish();
            }
        });
    }

    /**
     * Maps true to VISIBLE and false to GONE so hidden views give up their space; null views are
     * ignored.
     */
    private void setVisible(View v, boolean visible) {
        if(v != null) {
            v.setVisibility(visible? VISIBLE : GONE);
        }
    }

    /**
     * Like setVisible but hides with INVISIBLE, keeping the view's space in the layout.
     */
    private void setVisibleIn(View v, boolean visible) {
        if(v != null) {
            v.setVisibility(visible? VISIBLE : INVISIBLE);
        }
    }

    private void bindEvent() {

    }

    /**
     * 获取左侧按钮
     *
     * @return ImageView
     */
    public ImageView getLeftImg() {
        return leftImage;
    }

    /**
     * 获取左侧按钮显示的文字
     *
     * @return String
     */
    public String getLeftShowText() {
        // Returns null when the left text is not visible, even if it still holds text from an
        // earlier setLeftName.
        if (isShowLeftTv()){
            return leftText.getText().toString();
        } else  {
            return null;
        }
    }

    /**
     * 获得右侧按钮
     *
     * @return ImageView
     */
    public ImageView getRightImg() {
        return rightImage;
    }

    /**
     * 获取右侧按钮显示的文字
     *
     * @return String
     */
    public String getRightShowText() {
        if (isShowRightTv()){
            return rightText.getText().toString();
        } else  {
            return null;
        }
    }

    /**
     * 获得右侧文字按钮
     *
     * @return TextView
     */
    public TextView getRightText() {
        return rightText;
    }

    /**
     * 右侧布局
     */
    public View getRightView() {
        return rightLayout;
    }

    /**
     * 中心VIEW，通过ViewStub加载，即加载之后 再载入
     */
    public View getVsView() {
        return centerView;
    }

    /**
     * 隐藏右侧布局
     */
    public void hideRightView() {
        if (rightLayout == null) {
            return;
        }
        // The visibility check only avoids a redundant call; the result is GONE either way.
        if(rightLayout.getVisibility() == View.VISIBLE) {
            setVisible(rightLayout, false);
        }
    }

    /**
     * 隐藏标题布局
     */
    public void hideTitleView() {
        if(titleText == null) return;
        if(titleText.getVisibility() == View.VISIBLE) {
            setVisible(titleText, false);
        }
    }

    public boolean isShowLeftImg() {
        return leftImage != null && leftImage.getVisibility() == View.VISIBLE;
    }

    public boolean isShowLeftTv() {
        return leftText != null && leftText.getVisibility() == View.VISIBLE;
    }

    public boolean isShowRightImg() {
        return rightImage != null && rightImage.getVisibility() == View.VISIBLE;
    }

    public boolean isShowRightTv() {
        return rightText != null && rightText.getVisibility() == View.VISIBLE;
    }

    /**
     * 背景色
     */
    public void setBgColor(int bgColor) {
        if(rootLayout != null){
            rootLayout.setBackgroundColor(bgColor);
        }
    }

    /**
     * 底部分割线，设为隐藏，就是不要把它占用的东西显示，不要只把它的颜色去掉
     */
    public void setBottonLineVisible(boolean visible){
        setVisible(vBottomLine,visible);
    }

    /** 双击事件 */
    public void setDoubleClickedListener(DoubleClicked doubleClickedListener) {
        this.doubleClickedListener = doubleClickedListener;
        // A one-element array gives the anonymous listener a mutable timestamp, since captured
        // locals must be effectively final; each call to this setter starts a fresh timer.
        final long[] lastTime = {0};
        rootLayout.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Each touch event is compared with the previous one: events at 1000 ms and 1400
                // ms differ by 400, below 600, so the callback fires; at 1000 and 1700 it does
                // not.
                if (SystemClock.uptimeMillis() - lastTime[0] < DOUBLE_CLICK_JUDGE_SPAN) {
                    if (UniversalHeader.this.doubleClickedListener != null) {
                        UniversalHeader.this.doubleClickedListener.onDoubleClicked();
                    }
                }
                // The timestamp is updated on every event, fired or not, so each comparison is
                // always against the immediately preceding event.
                lastTime[0] = SystemClock.uptimeMillis();
                // Returning false leaves the event unconsumed so other touch and click handling on
                // the root still runs.
                return false;
            }
        });
    }

    /**
     * 设置是否可见
     */
    public void setHeaderVisible(boolean visiable) {
        // Because headerView is this view, this shows or hides the entire header; most setters
        // below call it with true, so changing any part re-shows a hidden header.
        setVisible(headerView,visiable);
    }

    public void setLeftColor(int leftColorId) {
        leftText.setTextColor(leftColorId);
    }

    /**
     * 设置左侧图片
     *
     * @param leftResourceId R.drawable
     */
    public void setLeftImg(int leftResourceId) {
        // The resource version switches the left area to image mode by hiding the left text; the
        // Drawable version below leaves the text's visibility as it is.
        if(leftImage!=null) {
            if(leftLayout != null&&leftLayout.getVisibility() != View.VISIBLE) {
                leftLayout.setVisibility(View.VISIBLE);
            }
            if(leftText.getVisibility()==View.VISIBLE) {
                leftText.setVisibility(View.GONE);
            }
            leftImage.setImageResource(leftResourceId);
            leftImage.setVisibility(View.VISIBLE);
        }
        setHeaderVisible(true);
    }

    /**
     * 设置左侧图片
     *
     * @param leftDrawable Drawable
     */
    public void setLeftImg(Drawable leftDrawable) {
        if(leftImage!=null) {
            if(leftLayout != null&&leftLayout.getVisibility() != View.VISIBLE) {
                leftLayout.setVisibility(View.VISIBLE);
            }
            leftImage.setImageDrawable(leftDrawable);
            leftImage.setVisibility(View.VISIBLE);
        }
        setHeaderVisible(true);
    }

    /**
     * 设置左侧监听事件
     *
     * @param leftPressed callback
     */
    public void setLeftListener(final LeftPressed leftPressed) {
        leftListener = leftPressed;
        setVisible(leftLayout,true);
        // Replaces the default finish-Activity listener, and the throttling wrapper drops a second
        // tap within 1200 ms of the last accepted one.
        leftLayout.setOnClickListener(new AbstractMultiClickListener() {
            @Override
            public void onMultiClick(View view) {
                leftPressed.onLeftPressed();
            }

        });
        setHeaderVisible(true);
    }

    /**
     * 左侧设置文字
     *
     * @param leftStringId R.string.*
     */
    public void setLeftName(int leftStringId) {
        if(leftText!=null) {
            if(leftLayout != null&&leftLayout.getVisibility() != View.VISIBLE) {
                leftLayout.setVisibility(View.VISIBLE);
            }
            // Text and image on the left are exclusive here: setting text hides the image,
            // mirroring setLeftImg(int).
            if(leftImage.getVisibility()==View.VISIBLE) {
                leftImage.setVisibility(View.GONE);
            }
            leftText.setVisibility(View.VISIBLE);
            leftText.setText(context.getString(leftStringId));
        }
        setHeaderVisible(true);
    }

    /**
     * 左侧设置文字
     *
     * @param leftString 按钮内容
     */
    public void setLeftName(String leftString) {
        if(leftText!=null) {
            if(leftLayout != null&&leftLayout.getVisibility() != View.VISIBLE) {
                leftLayout.setVisibility(View.VISIBLE);
            }
            if(leftImage.getVisibility()==View.VISIBLE) {
                leftImage.setVisibility(View.GONE);
            }
            leftText.setVisibility(View.VISIBLE);
            leftText.setText(leftString);
        }
        setHeaderVisible(true);
    }

    /**
     * 左侧是否可见
     */
    public void setLeftVisible(boolean visiable) {
        setVisible(leftLayout,visiable);
    }

    /**
     * 设置右侧按钮为文字+图片，TextView做文字，ImageView做图片。
     *
     * @param strId string resource @StringRes
     * @param resourceId mapping image resource @DrawableRes
     */
    public void setRightBothNameAndImg(int strId, int resourceId) {
        // Unlike setRightName and setRightImg, this shows both right text and image together, and
        // does nothing to them when either view is null.
        if(rightText!=null && rightImage!=null) {
            if(rightLayout != null&&rightLayout.getVisibility() != View.VISIBLE) {
                rightLayout.setVisibility(View.VISIBLE);
            }
            if(rightImage.getVisibility() != View.VISIBLE) {
                rightImage.setVisibility(View.VISIBLE);
            }
            if(rightText.getVisibility() != View.VISIBLE) {
                rightText.setVisibility(View.VISIBLE);
            }
            rightText.setText(context.getString(strId));
            rightImage.setImageResource(resourceId);
        }
        setHeaderVisible(true);
    }

    /**
     * 设置右侧按钮文字颜色
     * @param rightNameColor int
     */
    public void setRightColor(int rightNameColor) {
        rightText.setTextColor(rightNameColor);
    }

    /**
     * 设置右侧按钮资源图片
     */
    public void setRightImg(int resourceId) {
        if(rightImage!=null) {
            if(rightLayout != null&&rightLayout.getVisibility() != View.VISIBLE) {
                rightLayout.setVisibility(View.VISIBLE);
            }
            if(rightText.getVisibility()==View.VISIBLE) {
                rightText.setVisibility(View.GONE);
            }
            rightImage.setVisibility(View.VISIBLE);
            rightImage.setImageResource(resourceId);
        }
        setHeaderVisible(true);
    }

    /**
     * 设置右侧按钮drawable图片
     */
    public void setRightImg(Drawable drawable) {
        if(rightImage!=null) {
            if(rightLayout != null&&rightLayout.getVisibility() != View.VISIBLE) {
                rightLayout.setVisibility(View.VISIBLE);
            }
            if(rightText.getVisibility()==View.VISIBLE) {
                rightText.setVisibility(View.GONE);
            }
            rightImage.setVisibility(View.VISIBLE);
            rightImage.setImageDrawable(drawable);
        }
        setHeaderVisible(true);
    }

    /**
     * 设置右侧按钮监听对象
     *
     * @param rightPressed callback
     */
    public void setRightListener(final RightPressed rightPressed) {
        rightListener = rightPressed;
        setVisible(rightLayout,true);
        // The callback reads the rightListener field at click time, so it calls whatever object
        // that field holds then rather than the argument captured here.
        rightLayout.setOnClickListener(new AbstractMultiClickListener() {
            @Override
            public void onMultiClick(View view) {
                rightListener.onRightPressed();
            }
        });
        setHeaderVisible(true);
    }

    /**
     * 设置右侧长按事件监听
     */
    public void setRightLongListener(final RightLongPressed rightLongPressed) {
        rightLongListener = rightLongPressed;
        setVisible(rightLayout,true);
        rightLayout.setOnLongClickListener(new OnLongClickListener() {
            public boolean onLongClick(View v) {
                rightLongListener.onRightLongPressed();
                // Returning true consumes the long press, so the right area's click listener is
                // not also triggered when the finger lifts.
                return true;
            }
        });
        setHeaderVisible(true);
    }

    /**
     * 设置右侧按钮显示文字
     *
     * @param rightStringId R.string.*
     */
    public void setRightName(int rightStringId) {
        if(rightText!=null) {
            if(rightLayout != null&&rightLayout.getVisibility() != View.VISIBLE) {
                rightLayout.setVisibility(View.VISIBLE);
            }
            if(rightImage.getVisibility()==View.VISIBLE) {
                rightImage.setVisibility(View.GONE);
            }
            rightText.setVisibility(View.VISIBLE);
            rightText.setText(context.getString(rightStringId));
        }
        setHeaderVisible(true);
    }

    /**
     * 设置右侧按钮显示文字
     *
     * @param rightString 按钮内容
     */
    public void setRightName(String rightString) {
        if(rightText!=null) {
            if(rightLayout != null&&rightLayout.getVisibility() != View.VISIBLE) {
                rightLayout.setVisibility(View.VISIBLE);
            }
            if(rightImage.getVisibility()==View.VISIBLE) {
                rightImage.setVisibility(View.GONE);
            }
            rightText.setVisibility(View.VISIBLE);
            rightText.setText(rightString);
        }
        setHeaderVisible(true);
    }

    /**
     * 设置右侧按钮显示文字前景色
     *
     * @param fgColor color
     */
    public void setRightNameColor(int fgColor) {
        if(rightText!=null) {
            rightText.setTextColor(fgColor);
        }
        setHeaderVisible(true);
    }

    /**
     * 设置右侧是否可见
     */
    public void setRightVisible(boolean visiable) {
        setVisible(rightLayout,visiable);
    }

    /**
     * 设置标题
     *
     * @param title 标题文字
     */
    public void setTitle(CharSequence title) {
        if(titleText!=null) {
            titleText.setVisibility(View.VISIBLE);
            titleText.setText(title);
        }
        // Showing the text title hides a visible custom centre view, so the two are not shown at
        // the same time.
        if(centerView!=null&&centerView.getVisibility()==View.VISIBLE) {
            centerView.setVisibility(View.GONE);
        }
        setHeaderVisible(true);
    }

    /**
     * 设置标题front color
     *
     * @param fgColor color
     */
    public void setTitleColor(int fgColor) {
        titleText.setTextColor(fgColor);
    }

   /***
    * 设置标题是否可见
    * @param visible
    */
    public void setTitleVisible(boolean visible){
        // Keeps titleShown in step with the TextView's visibility; the other title setters change
        // the visibility without touching this flag.
        titleShown = visible;
        setVisible(titleText,visible);
    }

    /**
     * 设置标题不改变titleShown，不影响{@link #setTitleVisible(boolean)}
     * @param title
     */
    public void setTitleWithoutShownState(CharSequence title) {
        // Same as setTitle except that it does not call setHeaderVisible, so a hidden header stays
        // hidden.
        if(titleText!=null) {
            titleText.setVisibility(View.VISIBLE);
            titleText.setText(title);
        }
        if(centerView!=null&&centerView.getVisibility()==View.VISIBLE) {
            centerView.setVisibility(View.GONE);
        }
    }

    /**
     * 设置标题 string resource
     *
     * @param titleId R.string.*
     */
    public void setTitle(int titleId) {
        if(titleText!=null) {
            titleText.setVisibility(View.VISIBLE);
            titleText.setText(context.getString(titleId));
        }
        if(centerView!=null&&centerView.getVisibility()==View.VISIBLE) {
            centerView.setVisibility(View.GONE);
        }
        setHeaderVisible(true);
    }

    /**
     * 显示右侧布局
     */
    public void showRightView() {
        // Shows the right area without changing which of its text or image children is visible.
        if (rightLayout == null) {
            return;
        }
        if(rightLayout.getVisibility() != View.VISIBLE) {
            setVisible(rightLayout, true);
        }
    }

    /**
     * 显示标题布局
     */
    public void showTitleView() {
        if(titleText == null) return;
        if(titleText.getVisibility() != View.VISIBLE) {
            setVisible(titleText, true);
        }
    }
}
