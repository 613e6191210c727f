/*
 * Builds the dialog from a fixed style and layout and keeps the title and both buttons. Callers
 * set the title and each button's text and listener before showing it. The buttons only call their
 * listener, so closing the dialog is up to that listener. Touching outside does not cancel the
 * dialog, but the back key still can.
 */
package com.aliyun.iot.ilop.eyrizon.utils.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.aliyun.iot.ilop.R;

/**
 * A message with a "yes" and a "no" button, used to explain a permission before asking for it.
 */
public class CustomDialogTS extends Dialog {

    private final TextView titleTv;
    private final Button yesBtn;
    private final Button noBtn;

    public interface onYesOnclickListener {
        void onYesClick();
    }

    public interface onNoOnclickListener {
        void onNoClick();
    }

    public CustomDialogTS(Context context) {
        // The views are looked up right after setContentView in the constructor, so they exist
        // before any setter runs.
        super(context, R.style.CustomDialogTS);
        setContentView(R.layout.dialog_custom_ts);
        setCanceledOnTouchOutside(false);
        titleTv = findViewById(R.id.custom_dialog_ts_title);
        yesBtn = findViewById(R.id.custom_dialog_ts_yes);
        noBtn = findViewById(R.id.custom_dialog_ts_no);
    }

    public void setTitle(String title) {
        titleTv.setText(title);
    }

    /**
     * The listener must be non-null, because the click calls it directly.
     */
    public void setYesOnclickListener(String text, final onYesOnclickListener listener) {
        yesBtn.setText(text);
        yesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onYesClick();
            }
        });
    }

    public void setNoOnclickListener(String text, final onNoOnclickListener listener) {
        noBtn.setText(text);
        noBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onNoClick();
            }
        });
    }
}
