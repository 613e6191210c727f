/*
 * Lets the user choose a start time and a close time, each as an hour and a minute, and returns
 * both to the calling activity. Tapping either row sets timeUiFlag and opens a fresh bottom dialog
 * built by initStartDialogView. Its hour wheel (0 to 23) and minute wheel (0 to 59) write straight
 * into the start or end fields that the flag picks. Confirm copies the dialog's preview text onto
 * the row, and cancel puts back the values captured when the dialog was built. Submit sends the
 * four stored wheel indices, less WheelOffset, as extras with result code 895 and closes.
 */
package com.aliyun.iot.ipcview.activity.setting;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.aliyun.iot.ilop.R;
import com.aliyun.iot.ilop.eyrizon.utils.Utils;
import com.aliyun.iot.ipcview.widget.WheelView;
import com.jaeger.library.StatusBarUtil;

public class IPCameraSetCameraKjzsAddActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "IPCameraSetCameraKjzsActivity";

    /**
     * Set to this activity in onCreate; used to inflate the dialog layout and to build the bottom
     * dialogs.
     */
    private Context context;

    private ImageView leftImgView;
    private ImageView rightImgView;

    private TextView startTimeTextView;
    private TextView closeTimeTextView;

    private TextView titleText;
    private TextView titleFText;
    private WheelView startHWheelView;
    private WheelView startMWheelView;
    /**
     * Dialogs for the start and close rows; each tap on a row replaces the matching field with a
     * newly built dialog.
     */
    private Dialog startDialog;
    private Dialog closeDialog;
    private Button sureNameBtn;
    private Button cancleNameBtn;

    private TextView titleTextView;
    private LinearLayout startLayout;
    private LinearLayout closeLayout;

    private Button submitBtn;
    /**
     * Selected wheel indices for the start and end times. onCreate sets all four to WheelOffset,
     * and submit subtracts it again.
     */
    private int startSelectPosH = 0;
    private int startSelectPosM = 0;
    private int endSelectPosH = 0;
    private int endSelectPosM = 0;
    /**
     * 0 while the start time is being edited, 1 for the close time. Every dialog listener reads it
     * when it fires to choose which fields to update and which dialog to dismiss.
     */
    private int timeUiFlag = 0;

    /**
     * Text of the selected wheel items. These stay null until a wheel reports a selection or
     * cancel restores a captured value.
     */
    private String hStrStart;
    private String mStrStart;
    private String hStrEnd;
    private String mStrEnd;

    /**
     * Passed to setOffset on both wheels; the stored indices carry this amount, and submit removes
     * it.
     */
    private int WheelOffset = 2;

    @SuppressLint("LongLogTag")
    private void initStartDialogView(View view) {
        startHWheelView = (WheelView) view.findViewById(R.id.hWheelView);
        startMWheelView = (WheelView) view.findViewById(R.id.mWheelView);

        titleText = (TextView) view.findViewById(R.id.titleTextView);
        titleFText = (TextView) view.findViewById(R.id.titlesTextView);
        sureNameBtn = (Button) view.findViewById(R.id.sureNameBtn);
        cancleNameBtn = (Button) view.findViewById(R.id.cancleNameBtn);

        // Snapshot taken before either wheel can change anything. The wheel listeners write into
        // the activity fields while the user scrolls, so the cancel handler needs these copies to
        // undo an abandoned edit.
        final int savedPosH = timeUiFlag == 0 ? startSelectPosH : endSelectPosH;
        final int savedPosM = timeUiFlag == 0 ? startSelectPosM : endSelectPosM;
        final String savedHStr = timeUiFlag == 0 ? hStrStart : hStrEnd;
        final String savedMStr = timeUiFlag == 0 ? mStrStart : mStrEnd;


        startHWheelView.setOffset(WheelOffset);
        startHWheelView.setItems(0, 23);

        if (timeUiFlag == 0) {
            titleText.setText(R.string.openingTime);
            // The preview line starts from the values already stored for this time, each part
            // formatted by Utils.getHourAndM. It is rebuilt on every wheel selection.
            titleFText.setText(Utils.getHourAndM(hStrStart) + ":" + Utils.getHourAndM(mStrStart));
        } else {
            titleText.setText(R.string.closingTime);
            titleFText.setText(Utils.getHourAndM(hStrEnd) + ":" + Utils.getHourAndM(mStrEnd));
        }

        startHWheelView.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                Log.e(TAG, "selectedIndex: " + selectedIndex + ", item: " + item);
                if (timeUiFlag == 0) {
                    // The hour index and item text are stored at once. The preview is then redrawn
                    // from the current hour and minute strings, so the minute part keeps its last
                    // value.
                    startSelectPosH = selectedIndex;
                    hStrStart = item;

                    String str = Utils.getHourAndM(hStrStart) + ":" + Utils.getHourAndM(mStrStart);
                    titleFText.setText(str);
                } else {
                    endSelectPosH = selectedIndex;
                    hStrEnd = item;

                    String str = Utils.getHourAndM(hStrEnd) + ":" + Utils.getHourAndM(mStrEnd);
                    titleFText.setText(str);
                }
            }
        });


        startMWheelView.setOffset(WheelOffset);
        startMWheelView.setItems(0, 59);

        startMWheelView.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                Log.e(TAG, "selectedIndex: " + selectedIndex + ", item: " + item);

                // Mirrors the hour wheel for the minute index and text of the time named by the
                // flag.
                if (timeUiFlag == 0) {
                    startSelectPosM = selectedIndex;
                    mStrStart = item;

                    String str = Utils.getHourAndM(hStrStart) + ":" + Utils.getHourAndM(mStrStart);
                    titleFText.setText(str);
                } else {
                    endSelectPosM = selectedIndex;
                    mStrEnd = item;

                    String str = Utils.getHourAndM(hStrEnd) + ":" + Utils.getHourAndM(mStrEnd);
                    titleFText.setText(str);
                }
            }
        });


        sureNameBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Confirm dismisses only the dialog that matches the flag. The wheel listeners
                // have already stored the values, so the only other step copies the preview text
                // onto the row.
                if (timeUiFlag == 0) {
                    if (startDialog != null) {
                        if (startDialog.isShowing())
                            startDialog.dismiss();
                    }
                }

                if (timeUiFlag == 1) {
                    if (closeDialog != null) {
                        if (closeDialog.isShowing())
                            closeDialog.dismiss();
                    }
                }

                if (timeUiFlag == 0)
                    startTimeTextView.setText(titleFText.getText());
                else
                    closeTimeTextView.setText(titleFText.getText());
            }
        });

        // Cancel closes the dialog and restores the positions and text stored before it opened.
        cancleNameBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (timeUiFlag == 0) {
                    startSelectPosH = savedPosH;
                    startSelectPosM = savedPosM;
                    hStrStart = savedHStr;
                    mStrStart = savedMStr;
                } else {
                    endSelectPosH = savedPosH;
                    endSelectPosM = savedPosM;
                    hStrEnd = savedHStr;
                    mStrEnd = savedMStr;
                }

                if (timeUiFlag == 0) {
                    if (startDialog != null) {
                        if (startDialog.isShowing())
                            startDialog.dismiss();
                    }
                }

                if (timeUiFlag == 1) {
                    if (closeDialog != null) {
                        if (closeDialog.isShowing())
                            closeDialog.dismiss();
                    }
                }
            }
        });
    }

    private void initView() {
        titleTextView = (TextView) findViewById(R.id.titleText);
        leftImgView = (ImageView) findViewById(R.id.leftImgview);
        rightImgView = (ImageView) findViewById(R.id.rightImgview);

        leftImgView.setOnClickListener(this);


        titleTextView.setText(R.string.customTime);

        startTimeTextView = (TextView) findViewById(R.id.startTimeTextView);
        closeTimeTextView = (TextView) findViewById(R.id.closeTimeTextView);

        startLayout = (LinearLayout) findViewById(R.id.startLayout);
        startLayout.setOnClickListener(this);
        closeLayout = (LinearLayout) findViewById(R.id.closeLayout);
        closeLayout.setOnClickListener(this);

        submitBtn = (Button) findViewById(R.id.submitBtn);
        submitBtn.setOnClickListener(this);


        getData();
    }


    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.leftImgview:
                finish();
                overridePendingTransition(0, 0);
                break;
            case R.id.submitBtn:
                // Example: a stored index of 9 is sent as 9 - 2 = 7. A wheel that was never
                // scrolled keeps the offset set in onCreate, so 0 is sent.
                intent.putExtra("startSelectPosH", startSelectPosH-WheelOffset);
                intent.putExtra("startSelectPosM", startSelectPosM-WheelOffset);
                intent.putExtra("endSelectPosH", endSelectPosH-WheelOffset);
                intent.putExtra("endSelectPosM", endSelectPosM-WheelOffset);

                // The caller receives the four adjusted indices under these extra names, with
                // result code 895.
                setResult(895, intent);
                finish();
                break;
            case R.id.startLayout:
                // The flag is set before initStartDialogView because that method reads it to
                // choose the title, the preview values and the snapshot for cancel. Each tap
                // inflates a new view, wires new listeners and builds a new dialog.
                timeUiFlag = 0;
                View startView = LayoutInflater.from(context).inflate(R.layout.dialog_select_time, null);
                initStartDialogView(startView);
                startDialog = Utils.getBottomDialog(context, startView);
                startDialog.show();
                break;
            case R.id.closeLayout:
                // Same sequence as the start row, with flag 1 so the dialog edits the end fields
                // and closeDialog holds the result.
                timeUiFlag = 1;
                View closeView = LayoutInflater.from(context).inflate(R.layout.dialog_select_time, null);
                initStartDialogView(closeView);
                closeDialog = Utils.getBottomDialog(context, closeView);
                closeDialog.show();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setTranslucentForImageView(this, 0, null);
        setContentView(R.layout.activity_ipcamera_set_camera_kjzs_add);

        context = this;

        startSelectPosH = WheelOffset;
        startSelectPosM = WheelOffset;
        endSelectPosH = WheelOffset;
        endSelectPosM = WheelOffset;

        initView();
    }

    private void getData() {

    }

}
