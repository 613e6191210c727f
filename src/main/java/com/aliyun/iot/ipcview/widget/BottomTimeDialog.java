/*
 * Shows a full-width, 24-hour time picker dialog anchored to the bottom of the screen. A Builder
 * supplies the initial time, the title, the confirm listener and the auto-dismiss choice. Callers
 * configure the Builder and call show or create, which hand it to newInstance; onCreateDialog then
 * inflates the layout, and initView reads the Builder to fill the picker and wire both buttons.
 * Only the fragment field holds the Builder, so onSaveInstanceState keeps the hour, minute and
 * title, and onCreateDialog rebuilds a Builder from them when the fragment is recreated.
 */
package com.aliyun.iot.ipcview.widget;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.aliyun.iot.ilop.R;

/**
 * @Description 底部时间选择框
 */
public class BottomTimeDialog extends DialogFragment {

    /**
     * Holds every setting. It is set by newInstance or rebuilt in onCreateDialog, and it must be
     * non-null before initView runs.
     */
    private Builder mBuilder;

    private void initView(View view) {
        TimePicker timePicker = view.findViewById(R.id.timepicker);
        timePicker.setIs24HourView(true);
        // Above API 23 the newer hour and minute accessors are used; otherwise the deprecated
        // current-hour and current-minute methods are used. Because the test is greater than M,
        // API 23 itself takes the older path.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            timePicker.setHour(Builder.getDefaultHour(mBuilder));
            timePicker.setMinute(Builder.getDefaultMinute(mBuilder));
        } else {
            timePicker.setCurrentHour(Builder.getDefaultHour(mBuilder));
            timePicker.setCurrentMinute(Builder.getDefaultMinute(mBuilder));
        }
        TextView tvTitle = view.findViewById(R.id.tv_title);
        TextView tvCancle = view.findViewById(R.id.tv_cancle);
        TextView tvConfirm = view.findViewById(R.id.tv_confirm);
        tvTitle.setText(Builder.getTitle(mBuilder));
        tvCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener the picked time is never read or delivered. The time is read
                // from the picker at click time, not when it changes.
                if (Builder.getListener(mBuilder) != null) {
                    int hour;
                    int minute;
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                        hour = timePicker.getHour();
                        minute = timePicker.getMinute();
                    } else {
                        hour = timePicker.getCurrentHour();
                        minute = timePicker.getCurrentMinute();
                    }
                    Builder.getListener(mBuilder).onOkClick(BottomTimeDialog.this, hour, minute);
                }
                // Auto-dismiss defaults to true. When it is turned off, the dialog stays open
                // after confirm unless the listener closes it through the dialog instance it
                // receives.
                if (Builder.isAutoDismiss(mBuilder)) {
                    dismiss();
                }
            }
        });
    }

    /**
     * The fragment framework recreates the dialog through this no-argument constructor, and such
     * an instance starts with a null Builder.
     */
    public BottomTimeDialog() {
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the hour, minute and title are saved; the listener and the auto-dismiss flag are
        // lost across recreation. Nothing is saved when no Builder was ever set.
        if (mBuilder != null) {
            outState.putInt("defaultHour", Builder.getDefaultHour(mBuilder));
            outState.putInt("defaultMinute", Builder.getDefaultMinute(mBuilder));
            outState.putString("title", Builder.getTitle(mBuilder));
        }
    }

    /**
     * The Builder is stored by reference, so setter calls made on it before the dialog view is
     * built still take effect.
     */
    public static BottomTimeDialog newInstance(Builder builder) {
        BottomTimeDialog timeDialog = new BottomTimeDialog();
        timeDialog.mBuilder = builder;
        return timeDialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The view is inflated without a parent because the AlertDialog takes ownership of it
        // through setView.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.BottomDialog);
        View view = View.inflate(getActivity(), R.layout.ipc_view_timepicker, null);
        if (mBuilder == null) {
            // Rebuilt by the framework: restore the saved values. The listener cannot be restored,
            // so auto-dismiss stays on and confirm just closes the dialog.
            mBuilder = new Builder();
            // With no saved state, the fresh Builder keeps hour 0, minute 0 and a null title.
            if (savedInstanceState != null) {
                mBuilder.setDefaultHour(savedInstanceState.getInt("defaultHour"))
                        .setDefaultMinute(savedInstanceState.getInt("defaultMinute"))
                        .setTitle(savedInstanceState.getString("title"));
            }
        }
        initView(view);
        builder.setView(view);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // Bottom gravity and full width are set before showing; onStart sets the window layout
        // again to full width and wrap-content height.
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // getDialog can be null when the fragment is not showing a dialog, so the layout call is
        // guarded.
        if (dialog != null) {
            int width = WindowManager.LayoutParams.MATCH_PARENT;
            int height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setLayout(width, height);
        }
    }

    /**
     * Confirm callback; hourOfDay runs from 0 to 23 because the picker is in 24-hour mode.
     */
    public interface OnTimeListener {
        void onOkClick(BottomTimeDialog timeDialog, int hourOfDay, int minute);
    }

    public static class Builder {
        private int defaultHour;
        private int defaultMinute;
        private String mTitleStr;
        private OnTimeListener mListener;
        private boolean autoDismiss = true;

        public BottomTimeDialog create() {
            return BottomTimeDialog.newInstance(this);
        }

        public Builder setAutoDismiss(boolean autoDismiss) {
            this.autoDismiss = autoDismiss;
            return this;
        }

        public Builder setDefaultHour(int defaultHour) {
            this.defaultHour = defaultHour;
            return this;
        }

        public Builder setDefaultMinute(int defaultMinute) {
            this.defaultMinute = defaultMinute;
            return this;
        }

        public Builder setListener(OnTimeListener mListener) {
            this.mListener = mListener;
            return this;
        }

        public Builder setTitle(String titleStr) {
            this.mTitleStr = titleStr;
            return this;
        }

        /**
         * Returns null without showing anything when the manager already holds a fragment with the
         * same tag, so repeated calls do not stack dialogs.
         */
        public BottomTimeDialog show(FragmentManager fragmentManager, String tag) {
            Fragment fragment = fragmentManager.findFragmentByTag(tag);
            if (fragment != null) {
                return null;
            }
            BottomTimeDialog timeDialog = create();
            if (timeDialog != null) {
                timeDialog.show(fragmentManager, tag);
            }
            return timeDialog;
        }

        /**
         * These static accessors let the dialog read the Builder's private fields; each one throws
         * a NullPointerException if passed a null Builder.
         */
        public static boolean isAutoDismiss(Builder builder) {
            return builder.autoDismiss;
        }

        public static int getDefaultHour(Builder builder) {
            return builder.defaultHour;
        }

        public static int getDefaultMinute(Builder builder) {
            return builder.defaultMinute;
        }

        public static OnTimeListener getListener(Builder builder) {
            return builder.mListener;
        }

        public static String getTitle(Builder builder) {
            return builder.mTitleStr;
        }
    }

}
