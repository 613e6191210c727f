/*
 * Sets visibility or the selected state on any number of views in one call. Null entries are
 * skipped, so callers can pass views that may be absent from the current layout.
 */
package com.aliyun.iot.ilop.eyrizon.utils;

import android.view.View;

public class ViewUtils {

    public static void setViewsVisible(View... views) {
        setVisibility(View.VISIBLE, views);
    }

    public static void setViewsGone(View... views) {
        setVisibility(View.GONE, views);
    }

    /**
     * INVISIBLE keeps the view's space in the layout, unlike the GONE methods.
     */
    public static void setViewsInVisible(View... views) {
        setVisibility(View.INVISIBLE, views);
    }

    public static void setViewVisible(View view) {
        setVisibility(View.VISIBLE, view);
    }

    public static void setViewVisible(View view, boolean visible) {
        // false hides the view with GONE, which frees its space, not with INVISIBLE.
        setVisibility(visible ? View.VISIBLE : View.GONE, view);
    }

    public static void setViewGone(View view) {
        setVisibility(View.GONE, view);
    }

    public static void setViewsSelect(boolean selected, View... views) {
        for (View view : views) {
            if (view != null) {
                view.setSelected(selected);
            }
        }
    }

    private static void setVisibility(int visibility, View... views) {
        for (View view : views) {
            if (view != null) {
                view.setVisibility(visibility);
            }
        }
    }
}
