/*
 * An icon-over-text button for a navigation bar. Every constructor ends in the private init, which
 * inflates the item layout into this frame, binds the icon and title views, and applies the icon,
 * title and title-visibility attributes. Setters then change the icon or text from resources or
 * objects. setSelected passes the selected state down to both children.
 */
package com.aliyun.iot.ipcview.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.RequiresApi;
import androidx.annotation.StringRes;

import com.aliyun.iot.ilop.R;

public class NavigationButton extends FrameLayout {

    private ImageView mIconView;
    private TextView mTitleView;

    private Drawable drawable;
    private String title;
    private boolean showInfo;

    public NavigationButton(Context context) {
        // Both shorter constructors delegate so that init always runs with the given attribute
        // set.
        this(context, null);
    }

    public NavigationButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    public NavigationButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)

    public NavigationButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs, defStyleAttr);
    }

    /**
     * Works only after the constructor has run init, because it uses the bound views without a
     * null check.
     */
    public void init(@DrawableRes int icon, @StringRes int title) {
        mIconView.setImageResource(icon);
        mTitleView.setText(title);

    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        LayoutInflater inflater = LayoutInflater.from(getContext());

        inflater.inflate(R.layout.ipc_view_nav_item, this, true);

        mIconView = findViewById(R.id.nav_iv_icon);
        mTitleView = findViewById(R.id.nav_tv_title);

        // The defaults are a null drawable, a null title and a visible title.
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.NavigationButton, defStyleAttr, 0);
        drawable = typedArray.getDrawable(0);
        title = typedArray.getString(1);
        showInfo = typedArray.getBoolean(2, true);
        typedArray.recycle();

        // Without an icon attribute the layout's own icon and visibility stay as they are.
        if (drawable != null) {
            this.setImg(drawable);
        }
        // Runs even when the title attribute is absent, setting the text to null.
        setInfo(title);
        setInfoVisiable(showInfo);

    }


    public void setImg(Drawable drawable) {
        if (mIconView != null) {
            mIconView.setImageDrawable(drawable);
            mIconView.setVisibility(View.VISIBLE);
        }
    }

    public void setInfo(String value) {

        if (mTitleView != null) {
            mTitleView.setText(value);
        }
    }

    public void setInfoVisiable(boolean visiable) {
        if (mTitleView != null) {
            // GONE rather than INVISIBLE, so the hidden title takes no space.
            mTitleView.setVisibility(visiable ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);

        // Passing the state to the children lets their selector drawables and text colors follow
        // the button.
        mIconView.setSelected(selected);
        mTitleView.setSelected(selected);
    }

    public void setInfo(int id) {
        if (mTitleView != null) {
            // Resolves the string through this view's resources before setting it.
            mTitleView.setText(getResources().getString(id));
        }

    }

    public void setImg(int drawable) {
        if (mIconView != null) {
            mIconView.setImageResource(drawable);
            // Makes the icon visible again if it was hidden, as the Drawable overload does.
            mIconView.setVisibility(View.VISIBLE);
        }
    }

}
