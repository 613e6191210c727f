/*
 * Builds and immediately shows a styled confirm dialog with an optional title, a message and one
 * or two buttons. Callers fill a Builder with text, colors, message gravity and click events, then
 * call build, which passes the Builder to create. create shows the dialog first, then sets the
 * content layout on the window and fills the views through the Builder's static getters. Each
 * button dismisses the dialog before running its event. In landscape the window is kept
 * non-focusable while it appears, system UI is hidden, and then focus is restored.
 */
package com.aliyun.iot.ipcview.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;

import com.aliyun.iot.ilop.R;
import com.aliyun.iot.ilop.eyrizon.utils.ScreenUtils;
import com.aliyun.iot.ilop.eyrizon.utils.ViewUtils;

import java.security.InvalidParameterException;

/**
 * @Description 共有的Dialog
 */
public class CustomDialog {

    /**
     * Click callback, run after the dialog has been dismissed.
     */
    public interface ButtonEvent {
        void onClick();
    }

    /**
     * Only collects settings; nothing is shown until build is called.
     */
    public static class Builder {

        private CharSequence title;
        private CharSequence msg;
        private Context context;
        private ButtonEvent leftEvent;
        private ButtonEvent rightEvent;
        private String leftStr;
        private String rightStr;
        /**
         * A value of -1 means keep the layout's color. Color.WHITE is also -1, so passing it
         * leaves the default color in place.
         */
        private int leftColor = -1;
        private int rightColor = -1;
        /**
         * CENTER means keep the layout's own gravity; any other value is applied to the message
         * view.
         */
        private int msgGravity = Gravity.CENTER;
        /**
         * When false, the left button and the divider are hidden, leaving only the right button.
         */
        private boolean showExit = true;

        /**
         * The context both creates the dialog and resolves string resources, so a null context is
         * rejected at once.
         */
        public Builder(Context context) {
            this.context = context;
            if (context == null) {
                throw new InvalidParameterException("Context param is null");
            }
        }

        /**
         * Shows the dialog as a side effect and returns it, or returns null when the dialog has no
         * window.
         */
        public AlertDialog build() {
            return create(this);
        }

        public Builder setLeftColor(int color) {
            this.leftColor = color;
            return this;
        }

        public Builder setLeftEvent(ButtonEvent event) {
            this.leftEvent = event;
            return this;
        }

        public Builder setLeftStr(String str) {
            this.leftStr = str;
            return this;
        }

        public Builder setMsg(CharSequence msg) {
            this.msg = msg;
            return this;
        }

        public Builder setMsgGravity(int msgGravity) {
            this.msgGravity = msgGravity;
            return this;
        }

        public Builder setRightColor(int color) {
            this.rightColor = color;
            return this;
        }

        public Builder setRightEvent(ButtonEvent event) {
            this.rightEvent = event;
            return this;
        }

        public Builder setRightStr(String str) {
            this.rightStr = str;
            return this;
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder showExit(boolean show) {
            this.showExit = show;
            return this;
        }

        /**
         * These resource overloads resolve the string immediately with the builder's context, so
         * the text is fixed at call time.
         */
        public Builder setLeftStr(@StringRes int str) {
            this.leftStr = context.getString(str);
            return this;
        }

        public Builder setMsg(@StringRes int msg) {
            this.msg = context.getString(msg);
            return this;
        }

        public Builder setRightStr(@StringRes int str) {
            this.rightStr = context.getString(str);
            return this;
        }

        public static Context getContext(Builder builder) {
            return builder.context;
        }

        public static int getLeftColor(Builder builder) {
            return builder.leftColor;
        }

        public static ButtonEvent getLeftEvent(Builder builder) {
            return builder.leftEvent;
        }

        public static String getLeftStr(Builder builder) {
            return builder.leftStr;
        }

        public static CharSequence getMsg(Builder builder) {
            return builder.msg;
        }

        public static int getMsgGravity(Builder builder) {
            return builder.msgGravity;
        }

        public static int getRightColor(Builder builder) {
            return builder.rightColor;
        }

        public static ButtonEvent getRightEvent(Builder builder) {
            return builder.rightEvent;
        }

        public static String getRightStr(Builder builder) {
            return builder.rightStr;
        }

        public static boolean isShowExit(Builder builder) {
            return builder.showExit;
        }

        public static CharSequence getTitle(Builder builder) {
            return builder.title;
        }
    }

    /**
     * The returned dialog is already visible; callers should not call show again to display it.
     */
    public static AlertDialog create(final Builder builder) {
        final AlertDialog dialog = new AlertDialog.Builder(Builder.getContext(builder), R.style.CustomDialog).create();
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        // When there is no window, nothing is shown and null is returned, so callers of build must
        // handle null.
        if (window == null) {
            return null;
        }
        boolean isFullScreen = ScreenUtils.isOrientationLandscape(Builder.getContext(builder).getResources());
        // In landscape the flag is set before show and cleared only after system UI is hidden.
        // This keeps the full-screen mode while the dialog appears.
        if (isFullScreen) {
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
        dialog.show();
        // The content view is set after show, and every view below is looked up on the window from
        // this layout.
        window.setContentView(R.layout.ipc_dialog_common);
        if (isFullScreen) {
            ScreenUtils.hideSystemUI(window);
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
        TextView tvMsg = window.findViewById(R.id.tv_msg);
        if (Builder.getMsgGravity(builder) != Gravity.CENTER) {
            tvMsg.setGravity(Builder.getMsgGravity(builder));
        }
        tvMsg.setText(Builder.getMsg(builder));
        TextView tvTitle = window.findViewById(R.id.tv_title);
        int bottomMargin;
        // With no title the message gets a 10dp bottom margin; with a title it gets 25dp. Both are
        // converted to pixels for the title view's context.
        if (TextUtils.isEmpty(Builder.getTitle(builder))) {
            ViewUtils.setViewGone(tvTitle);
            bottomMargin = ScreenUtils.convertDp2Px(tvTitle.getContext(), 10.0F);
        } else {
            tvTitle.setText(Builder.getTitle(builder));
            ViewUtils.setViewVisible(tvTitle);
            bottomMargin = ScreenUtils.convertDp2Px(tvTitle.getContext(), 25.0F);
        }
        // The cast assumes the message view's parent in this layout is a LinearLayout.
        LinearLayout.LayoutParams msgLayoutParams = (LinearLayout.LayoutParams) tvMsg.getLayoutParams();
        msgLayoutParams.bottomMargin = bottomMargin;
        tvMsg.setLayoutParams(msgLayoutParams);
        View line = window.findViewById(R.id.line_vertical);
        TextView btnLeftExit = window.findViewById(R.id.exit);
        TextView btnRightSuccess = window.findViewById(R.id.success);
        // An empty text or a -1 color leaves that button's layout default unchanged.
        if (Builder.isShowExit(builder)) {
            if (!TextUtils.isEmpty(Builder.getLeftStr(builder))) {
                btnLeftExit.setText(Builder.getLeftStr(builder));
            }
            if (Builder.getLeftColor(builder) != -1) {
                btnLeftExit.setTextColor(Builder.getLeftColor(builder));
            }
            btnLeftExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Any exception from dismiss is ignored so that the left event still runs.
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {

                    }
                    if (null != Builder.getLeftEvent(builder)) {
                        Builder.getLeftEvent(builder).onClick();
                    }
                }
            });
            ViewUtils.setViewsVisible(line, btnLeftExit);
        } else {
            ViewUtils.setViewsGone(line, btnLeftExit);
        }
        // The right button is always shown and wired, whatever the showExit setting.
        if (!TextUtils.isEmpty(Builder.getRightStr(builder))) {
            btnRightSuccess.setText(Builder.getRightStr(builder));
        }
        if (Builder.getRightColor(builder) != -1) {
            btnRightSuccess.setTextColor(Builder.getRightColor(builder));
        }
        btnRightSuccess.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    dialog.dismiss();
                } catch (Exception e) {

                }
                if (null != Builder.getRightEvent(builder)) {
                    Builder.getRightEvent(builder).onClick();
                }
            }
        });
        return dialog;
    }

}
