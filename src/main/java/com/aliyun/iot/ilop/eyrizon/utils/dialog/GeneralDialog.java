/*
 * Builds a reusable alert dialog from one inflated layout holding an optional title, an optional
 * scrollable message, an optional text field, a content area and a bottom bar of buttons. Both
 * constructors end in initView, which looks up every child view and applies whatever title,
 * message and listeners were passed; the chainable setters then change that state and return the
 * same dialog. The bottom bar has two forms: a confirm and cancel pair, or the single wide confirm
 * button sureBtn2. setPositiveButton picks the form from the showCancle flag, which only
 * setNegativeButton sets, so the negative button must be added first for the pair to appear.
 */
package com.aliyun.iot.ilop.eyrizon.utils.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.aliyun.iot.ilop.R;

/**
 * 对话框封装类
 */
public class GeneralDialog extends Dialog {

    private Context context;
    private TextView titleText;//标题文本
    private TextView msgText;//消息文本
    private Button sureBtn;//确定按钮
    private Button cancleBtn;//取消按钮
    /**
     * Single confirm button shown alone in the bottom bar when no cancel button was requested; it
     * gets the same text and listener as sureBtn.
     */
    private Button sureBtn2;
    private LinearLayout bottomLayuot;
    /**
     * Container whose children are replaced wholesale by setView.
     */
    private LinearLayout contentLayout;
    private View.OnClickListener sureClickListener;//确定按钮的点击监听
    private View.OnClickListener cancleClickListener;//取消按钮的点击监听
    private String titleStr;//标题
    private String msgStr;//内容
    /**
     * Set only by setNegativeButton and read by setPositiveButton to choose between the button
     * pair and the lone sureBtn2.
     */
    private boolean showCancle = false;//是否显示取消按钮
    private LinearLayout editLayout;
    private EditText editText;

    public GeneralDialog(@NonNull Context context) {
        super(context, R.style.generalDialog);
        this.context = context;
        initView();
    }

    public GeneralDialog(@NonNull Context context, String titleStr, String msgStr, View.OnClickListener sureClickListener, View.OnClickListener cancleClickListener) {
        super(context, R.style.generalDialog);
        this.context = context;
        this.titleStr = titleStr;
        this.msgStr = msgStr;
        this.sureClickListener = sureClickListener;
        this.cancleClickListener = cancleClickListener;
        initView();
    }

    private void initView() {
        // The explicit super call is needed because a plain setTitle("") would resolve to this
        // class's String overload, which touches titleText before it has been looked up.
        super.setTitle("");
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_view, null);
        titleText = (TextView) view.findViewById(R.id.titleText);
        msgText = (TextView) view.findViewById(R.id.msgText);
        sureBtn = (Button) view.findViewById(R.id.sureBtn);
        cancleBtn = (Button) view.findViewById(R.id.cancleBtn);
        sureBtn2 = (Button) view.findViewById(R.id.sureBtn2);
        editLayout = (LinearLayout) view.findViewById(R.id.editLayout);
        editText = (EditText) view.findViewById(R.id.editText);
        contentLayout = (LinearLayout) view.findViewById(R.id.contentLayout);
        bottomLayuot = (LinearLayout) view.findViewById(R.id.bottomLayuot);
        // Both calls hide their view when the text is null or empty, which is always the case with
        // the one-argument constructor.
        setTitle(titleStr);
        setMessage(msgStr);
        // With the one-argument constructor these listeners are null, so the buttons get their
        // actions only from setPositiveButton or setNegativeButton.
        sureBtn.setOnClickListener(sureClickListener);
        sureBtn2.setOnClickListener(sureClickListener);
        cancleBtn.setOnClickListener(cancleClickListener);
        setContentView(view);
    }

    //显示取消按钮
    private void showCancleBtn() {
        sureBtn.setVisibility(View.VISIBLE);
        cancleBtn.setVisibility(View.VISIBLE);
        sureBtn2.setVisibility(View.GONE);
    }

    //取消对话框显示
    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * 设置标题
     *
     * @param title
     * @return
     */
    public GeneralDialog setTitle(String title) {
        titleStr = title;
        if (TextUtils.isEmpty(titleStr)) {
            titleText.setVisibility(View.GONE);
        } else {
            titleText.setVisibility(View.VISIBLE);
            titleText.setText(titleStr);
        }
        return this;
    }

    /**
     * 设置消息
     *
     * @param message
     * @return
     */
    public GeneralDialog setMessage(String message) {
        msgStr = message;
        if (TextUtils.isEmpty(msgStr)) {
            msgText.setVisibility(View.GONE);
        } else {
            msgText.setVisibility(View.VISIBLE);
            msgText.setText(msgStr);
            // Lets a message longer than the view's visible height be scrolled inside the
            // TextView.
            msgText.setMovementMethod(new ScrollingMovementMethod());
        }
        return this;
    }

    /**
     * 设置需要展示自定义 VIEW
     *
     * @param view
     */
    public GeneralDialog setView(View view) {
        // Replaces rather than appends, so calling setView twice keeps only the last view. Hiding
        // the button bar, the background colour and the divider leaves the custom view as the
        // whole visible dialog.
        contentLayout.removeAllViews();
        contentLayout.addView(view);
        bottomLayuot.setVisibility(View.GONE);
        findViewById(R.id.bgView).setBackgroundColor(context.getResources().getColor(R.color.transparent));
        findViewById(R.id.bottomLine).setVisibility(View.GONE);
        return this;
    }

    /**
     * 取消操作
     *
     * @param text                  按钮文字
     * @param cancleClickListener 点击监听
     * @return
     */
    public GeneralDialog setNegativeButton(String text, final View.OnClickListener cancleClickListener) {
        cancleBtn.setText(text);
        bottomLayuot.setVisibility(View.VISIBLE);
        showCancle = true;
        showCancleBtn();
        // A null listener falls back to a click that just dismisses; in that case the
        // cancleClickListener field keeps its previous value.
        if (null != cancleClickListener) {
            this.cancleClickListener = cancleClickListener;
            cancleBtn.setOnClickListener(cancleClickListener);
        } else {
            cancleBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
        return this;
    }

    /**
     * 确定操作
     *
     * @param text                   按钮文字
     * @param sureClickListener 点击监听
     * @return
     */
    public GeneralDialog setPositiveButton(String text, View.OnClickListener sureClickListener) {
        sureBtn.setText(text);
        sureBtn2.setText(text);
        // Same fallback as the negative button: with a null listener both confirm buttons simply
        // dismiss the dialog.
        if (null != sureClickListener) {
            this.sureClickListener = sureClickListener;
            sureBtn.setOnClickListener(sureClickListener);
            sureBtn2.setOnClickListener(sureClickListener);
        } else {
            sureBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            sureBtn2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
        bottomLayuot.setVisibility(View.VISIBLE);
        // When no negative button was set yet, the pair and its divider are hidden and the
        // full-width sureBtn2 takes their place; if setNegativeButton runs afterwards,
        // showCancleBtn shows the pair again.
        if (!showCancle) {
            sureBtn.setVisibility(View.GONE);
            cancleBtn.setVisibility(View.GONE);
            findViewById(R.id.line).setVisibility(View.GONE);
            sureBtn2.setVisibility(View.VISIBLE);
        }
        return this;
    }

    /**
     * 展示对话框
     */
    @Override
    public void show() {
        // Starts from a copy of the window's current attributes so only width and height change:
        // full screen width, and height fitted to the content.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        Window win = getWindow();
        params.copyFrom(win.getAttributes());
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        try {
            super.show();
            // Applied only after super.show() returns; if showing throws, the exception is dropped
            // and the new size is never set.
            win.setAttributes(params);
        } catch (Exception e) {

        }
    }

    /**
     * The hint is only applied when showing; hiding leaves the field's text and hint as they were.
     */
    public void showEditLayout(boolean show, String hint) {
        if (show) {
            editLayout.setVisibility(View.VISIBLE);
            editText.setHint(hint);
        } else {
            editLayout.setVisibility(View.GONE);
        }
    }

}
