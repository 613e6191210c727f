package com.aliyun.iot.link.ui.component;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Stand-in for the vendor UI kit's alert dialog (com.aliyun.iot.link.ui.component.LinkAlertDialog):
 * an Android AlertDialog with a title, a message and two buttons whose listeners get the dialog
 * (they dismiss it themselves).
 */
public class LinkAlertDialog extends AlertDialog {

    public interface OnClickListener {
        void onClick(LinkAlertDialog dialog);
    }

    protected LinkAlertDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context context;
        private boolean cancelable = true;
        private String title;
        private String message;
        private String positiveText;
        private String negativeText;
        private OnClickListener positiveListener;
        private OnClickListener negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveButton(String text, OnClickListener listener) {
            positiveText = text;
            positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, OnClickListener listener) {
            negativeText = text;
            negativeListener = listener;
            return this;
        }

        public LinkAlertDialog create() {
            final LinkAlertDialog dialog = new LinkAlertDialog(context);
            dialog.setCancelable(cancelable);
            dialog.setTitle(title);
            dialog.setMessage(message);
            if (positiveText != null) {
                dialog.setButton(BUTTON_POSITIVE, positiveText, clickOf(dialog, positiveListener));
            }
            if (negativeText != null) {
                dialog.setButton(BUTTON_NEGATIVE, negativeText, clickOf(dialog, negativeListener));
            }
            return dialog;
        }

        private static DialogInterface.OnClickListener clickOf(final LinkAlertDialog dialog, final OnClickListener listener) {
            return (d, which) -> {
                if (listener != null) {
                    listener.onClick(dialog);
                }
            };
        }
    }
}
