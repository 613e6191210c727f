package com.aliyun.iot.link.ui.component.nav;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Stand-in for the vendor UI kit's navigation bar (com.aliyun.iot.link.ui.component.nav.UINavigationBar):
 * a back button on the left, a centred title and a divider line at the bottom.
 */
public class UINavigationBar extends FrameLayout {

    private final TextView backView;
    private final TextView titleView;
    private final View dividerView;

    public UINavigationBar(Context context) {
        this(context, null);
    }

    public UINavigationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        int height = dp(48);
        setMinimumHeight(height);
        setBackgroundColor(Color.WHITE);

        backView = new TextView(context);
        backView.setText("<");
        backView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        backView.setTextColor(Color.DKGRAY);
        backView.setGravity(Gravity.CENTER);
        addView(backView, new LayoutParams(height, height, Gravity.START | Gravity.CENTER_VERTICAL));

        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        titleView.setTextColor(Color.BLACK);
        titleView.setSingleLine(true);
        addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        dividerView = new View(context);
        dividerView.setBackgroundColor(Color.LTGRAY);
        addView(dividerView, new LayoutParams(LayoutParams.MATCH_PARENT, 1, Gravity.BOTTOM));
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setDisplayDividerEnable(boolean enable) {
        dividerView.setVisibility(enable ? VISIBLE : GONE);
    }

    public void setNavigationBackAction(final UIBarItem.Action action) {
        backView.setOnClickListener(action == null ? null : action::invoke);
    }
}
