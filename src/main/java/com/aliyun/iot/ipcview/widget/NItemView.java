/*
 * A settings-row view: a title on the left, an optional top divider line, and a right-hand part
 * chosen by a type code. The type code is one of the LayoutType values: an arrow, a value text
 * with an arrow, the same with a red dot, the value text alone, or a switch. The three-argument
 * constructor reads XML attributes into fields, inflates the base layout, then calls updateUI.
 * updateUI applies those fields and inflates the ViewStub with the layout for the type. The public
 * setters check the type and skip child views that were never bound, so calls that do not match
 * the inflated layout do nothing.
 */
package com.aliyun.iot.ipcview.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aliyun.iot.ilop.R;

/**
 * 功能说明:一个带 title 的 item
 */
public class NItemView extends RelativeLayout {
    public static final String TAG = NItemView.class.getSimpleName();

    private ViewStub vsRight;

    private View mLineTop;

    /**
     * Defaults to true, so the line shows unless an attribute or setShowTopLine turns it off.
     */
    private boolean isShowTopLine = true;//是否显示上分割线

    /**
     * Zero means the layout's own left margin is left unchanged by setShowTopLine.
     */
    private int topLineMarginLeft;//上分割线左边距

    private String mTitle;
    private int mTitleColor = Color.parseColor("#4A4F53");
    private int mTitleColorDisable = Color.parseColor("#CCCCCC");

    /**
     * Holds one of the LayoutType codes and decides which stub layout updateUI inflates; defaults
     * to 0 (ARRAY).
     */
    private int mStubType;

    private String mStubTypeTitle;
    private int mStubTypeTitleColor;

    //提示性箭头
    private ImageView ivArrow;

    //值
    private TextView mTvTitle;
    private TextView mTvSubInfo;

    private ImageView switchButton;
    /**
     * The requested switch state, kept so updateUI can apply it once the toggle layout exists.
     */
    private boolean isSwitchChecked;

    private View vRedDot;

    //是否可点击
    private boolean mEnable = true;

    private View vRight;

    private View rootView;

    /**
     * Inflates only the base layout; attributes are not read and updateUI is not run, so the stub
     * stays uninflated and the right-side views stay null.
     */
    public NItemView(Context context) {
        super(context);

        initView();

    }

    public NItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    public NItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initTypedArray(context, attrs, defStyleAttr);
        initView();
        updateUI();
    }

    private void initTypedArray(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.NItemView, defStyleAttr, 0);
        // Each default passed here matches the field's initial value, so an absent attribute
        // leaves the field as declared.
        isShowTopLine = typedArray.getBoolean(1, true);
        // getDimension returns pixels as a float and the cast truncates, e.g. 12.7 becomes 12.
        topLineMarginLeft = (int) typedArray.getDimension(9, 0);

        mTitle = typedArray.getString(6);
        mTitleColor = typedArray.getColor(7, mTitleColor);
        mTitleColorDisable = typedArray.getColor(8, mTitleColorDisable);

        mStubTypeTitle = typedArray.getString(4);
        mStubTypeTitleColor = typedArray.getColor(5, Color.parseColor("#B8C0D1"));
        mStubType = typedArray.getInt(3, 0);
        isSwitchChecked = typedArray.getBoolean(2, false);
        mEnable = typedArray.getBoolean(0, true);

        // The TypedArray must be recycled only after every read above.
        typedArray.recycle();

    }

    private void initView() {
        final Context context = getContext();

        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with this as root attaches the layout's children to this view and returns this
        // view itself.
        rootView = inflater.inflate(R.layout.ipc_view_nitem, this);

        mTvTitle = rootView.findViewById(R.id.tv_title);

        vsRight = rootView.findViewById(R.id.vs_right);

        mLineTop = rootView.findViewById(R.id.v_line_top);
    }

    private void setStubLayoutId(int id) {

        // The resource must be set before inflate; inflate then replaces the stub with that layout
        // and returns the new view.
        vsRight.setLayoutResource(id);
        vRight = vsRight.inflate();

    }


    public int getStubType() {
        return mStubType;
    }

    public String getSubInfo() {
        if (mTvSubInfo != null) {
            return mTvSubInfo.getText().toString();
        }
        return null;
    }

    public String getTitle() {
        return mTitle;
    }

    public void hideArrow() {

        // TOGGLE is left out because its layout has no arrow; INVISIBLE keeps the arrow's space.
        if (mStubType == LayoutType.ARRAY || mStubType == LayoutType.ARRAY_VAL || mStubType == LayoutType.ARRAY_VAL_DOT || mStubType== LayoutType.VAL) {
            setViewVisible(ivArrow, false);
        }
    }

    public void hideDotTv() {

        if (mStubType == LayoutType.ARRAY_VAL_DOT) {
            setViewVisible(vRedDot, false);
            setViewVisible(mTvSubInfo, false);
        }

    }

    /**
     * Reads the switch view's selected state, not isSwitchChecked, so it returns false when no
     * toggle layout is bound.
     */
    public boolean isToggleChecked() {

        if (mStubType == LayoutType.TOGGLE) {
            if (switchButton != null) {
                return switchButton.isSelected();
            }
        }

        return false;

    }

    public void setDotVisible(boolean visible) {

        if (mStubType == LayoutType.ARRAY_VAL_DOT) {
            if (vRedDot != null) {
                setViewVisible(vRedDot, visible);
            }
        }

    }

    /**
     * 切换可用状态并更新标题颜色
     */
    public void setNEnable(boolean enable) {
        // Skipping an unchanged state avoids recoloring the title needlessly.
        if (mEnable == enable) {
            return;
        }

        this.mEnable = enable;

        setEnabled(enable);

        int color = mEnable ? mTitleColor : mTitleColorDisable;
        // Uses the non-storing color setter so both stored colors survive for the next switch.
        setTitleoColorWithoutStorage(color);
    }

    public void setShowTopLine(boolean isShowTopLine) {
        this.isShowTopLine = isShowTopLine;

        // The stored margin is applied only when nonzero, and the line's layout params are changed
        // in place.
        if (topLineMarginLeft != 0) {
            RelativeLayout.LayoutParams params = (LayoutParams) mLineTop.getLayoutParams();
            params.setMargins(topLineMarginLeft, 0, 0, 0);
        }

        setViewVisible(mLineTop, isShowTopLine);
    }

    /**
     * Only stores the color; updateUI applies it when it fills the value text.
     */
    public void setSubInfoColor(int color) {
        this.mStubTypeTitleColor = color;
    }

    public void setSubInfoVal(String val) {

        if (mStubType == LayoutType.ARRAY_VAL
                || mStubType == LayoutType.ARRAY_VAL_DOT || mStubType == LayoutType.VAL) {
            if (mTvSubInfo != null) {
                // Only the three text-bearing types have a bound value view.
                mTvSubInfo.setText(val);
            }
        }

    }

    public void setSwitchChecked(boolean checked) {
        // The flag is stored for every type so a later updateUI can apply it.
        isSwitchChecked = checked;

        if (mStubType == LayoutType.TOGGLE) {
            if (switchButton != null) {
                switchButton.setSelected(checked);
            }
        }

    }

    /**
     * 设置 item 本身的 title
     */
    public void setTitle(String title) {

        if (mTvTitle != null) {
            mTitle = title;

            mTvTitle.setVisibility(View.VISIBLE);

            mTvTitle.setText(title);
        }

    }

    public void setTitleColor(int color) {
        this.mTitleColor = color;

        if (mTvTitle != null) {
            mTvTitle.setTextColor(color);
        }

    }

    public void setTitleColorDisable(int color) {
        this.mTitleColorDisable = color;

        // The disabled color is shown at once only while the row is disabled.
        if (mTvTitle != null && !mEnable) {
            mTvTitle.setTextColor(color);
        }

    }

    private void setViewVisible(View view, boolean visible) {
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);

        }
    }

    /**
     * Applies a color without touching mTitleColor or mTitleColorDisable.
     */
    public void setTitleoColorWithoutStorage(int color) {
        if (mTvTitle != null) {
            mTvTitle.setTextColor(color);
        }
    }

    /**
     * Only stores the values; setShowTopLine applies the margin.
     */
    public void setTopLineMarginLeft(int marginLeft) {
        this.topLineMarginLeft = marginLeft;
        this.isShowTopLine = true;
    }

    public void setType(int type) {
        // Only changes the code that the setters and updateUI check; nothing is inflated here.
        mStubType = type;
    }

    public void showArrow() {
        if (mStubType == LayoutType.ARRAY || mStubType == LayoutType.ARRAY_VAL || mStubType == LayoutType.ARRAY_VAL_DOT || mStubType == LayoutType.VAL) {
            setViewVisible(ivArrow, true);
        }
    }

    public void showDotTv() {
        if (mStubType == LayoutType.ARRAY_VAL_DOT) {
            setViewVisible(vRedDot, true);
            setViewVisible(mTvSubInfo, true);
        }
    }

    public void updateUI() {

        // An empty title keeps whatever text the base layout defines.
        if (!TextUtils.isEmpty(mTitle)) {
            setTitle(mTitle);
        }

        setTitleColor(mTitleColor);

        setShowTopLine(isShowTopLine);
        setEnabled(mEnable);
        // Overrides the color set just above, so a disabled row shows mTitleColorDisable.
        setTitleoColorWithoutStorage(mEnable ? mTitleColor : mTitleColorDisable);

        switch (mStubType) {
            // No child is looked up here, so ivArrow stays null and showArrow and hideArrow have
            // nothing to change.
            case LayoutType.ARRAY:
                setStubLayoutId(R.layout.ipc_view_nitem_vs_arrow);
                break;
            case LayoutType.ARRAY_VAL:
                setStubLayoutId(R.layout.ipc_view_nitem_vs_val_arrow);
                ivArrow = vRight.findViewById(R.id.iv_arrow);

                mTvSubInfo = vRight.findViewById(R.id.tv_info);

                mTvSubInfo.setText(mStubTypeTitle);
                mTvSubInfo.setTextColor(mStubTypeTitleColor);

                break;
            case LayoutType.ARRAY_VAL_DOT:
                setStubLayoutId(R.layout.ipc_view_nitem_vs_val_point_arrow);
                vRedDot = vRight.findViewById(R.id.v_red_dot);
                // The dot starts hidden; mStubType is already ARRAY_VAL_DOT, so this call takes
                // effect.
                setDotVisible(false);

                ivArrow = vRight.findViewById(R.id.iv_arrow);

                mTvSubInfo = vRight.findViewById(R.id.tv_info);

                mTvSubInfo.setText(mStubTypeTitle);
                mTvSubInfo.setTextColor(mStubTypeTitleColor);
                break;
            case LayoutType.VAL:
                // Uses the same layout as ARRAY_VAL and hides its arrow; a type code with no case
                // inflates nothing.
                setStubLayoutId(R.layout.ipc_view_nitem_vs_val_arrow);
                ivArrow = vRight.findViewById(R.id.iv_arrow);
                hideArrow();

                mTvSubInfo = vRight.findViewById(R.id.tv_info);

                mTvSubInfo.setText(mStubTypeTitle);
                mTvSubInfo.setTextColor(mStubTypeTitleColor);
                break;
            case LayoutType.TOGGLE:

                setStubLayoutId(R.layout.ipc_view_nitem_vs_toggle);
                switchButton = vRight.findViewById(R.id.switch_);

                setSwitchChecked(isSwitchChecked);
                break;
        }

    }


    /**
     * The codes must match the cases in updateUI and the type checks in the setters.
     */
    public static class LayoutType {

        //箭头
        public static final int ARRAY = 0;

        //箭头 + 右边的文字
        public static final int ARRAY_VAL = 1;

        //箭头 + 右边的文字 + 文字左边的红点
        public static final int ARRAY_VAL_DOT = 2;

        //文字
        public static final int VAL = 3;

        //开关
        public static final int TOGGLE = 4;
    }
}
