/*
 * Shows a start and an end time row for an arming plan, with an optional date title, a copy
 * action, an on/off switch and a warning line. Taps on the time rows open a BottomTimeDialog
 * through the FragmentManager the caller sets. Its onOkClick checks the picked time against the
 * other end, then either stores it and refreshes the rows or shows a toast and keeps the dialog
 * open. Hours and minutes are held separately, with INIT_TIME in the hour marking an unset time,
 * and are read back as an int array or as seconds of the day. The switch drives the editable flag,
 * which gates the time pickers and the copy callback.
 */
package com.aliyun.iot.ipcview.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.aliyun.iot.ilop.R;

import java.util.Locale;

/**
 * des 方案选择布防时间的控件
 */
public class PlanTimeSelectView extends LinearLayout {
    /**
     * 未选择时间时的取值
     */
    private static final int INIT_TIME = -1;
    /**
     * Shared by every instance and built in initTimes from the unit strings of whichever instance
     * runs it first.
     */
    private static String[] hours;
    private static String[] minutes;
    /**
     * Mirrors the switch through setSwitchOn; when false the rows are greyed and taps on them and
     * on the copy text are ignored.
     */
    private boolean editable;
    private boolean showDateTitle;
    private boolean showWarm;
    private boolean switchOn;
    /**
     * Read before initData runs; chooses between the full day 00:00 to 23:59 and an unset start
     * and end.
     */
    private boolean showDefaultTime;
    private boolean showFirstLine;

    private TextView tvCopy;
    private TextView tvDate;
    private TextView tvWarm;
    private NItemView nivStart;
    private NItemView nivEnd;
    private ImageView ivSwitch;
    private RelativeLayout rlDateTitle;

    private String dateStr;
    private String copyStr;
    /**
     * Hour fields hold 0 to 23 or INIT_TIME; minute fields hold 0 to 59 and are 0 while their hour
     * is unset.
     */
    private int startHour;
    private int startMinute;
    private int endHour;
    private int endMinute;

    private OnViewClick onViewClick;
    private FragmentManager fragmentManager;

    /**
     * No attributes are read here, so every boolean flag keeps its default false: start and end
     * begin unset, the switch starts off, and the date title and warning are hidden.
     */
    public PlanTimeSelectView(Context context) {
        super(context);
        initData();
        initView(context);
    }

    public PlanTimeSelectView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Attributes must be read before initData, because initData picks the starting times from
        // showDefaultTime.
        initTypedArray(context, attrs, 0);
        initData();
        initView(context);
    }


    public static String[] getHours() {
        return hours;
    }


    public static String[] getMinutes() {
        return minutes;
    }

    private void hideSoftInput(Context context, View editText) {
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService
                (Context.INPUT_METHOD_SERVICE);

        // 获取InputMethodManager，并隐藏输入法键盘
        if (inputMethodManager == null) return;
        // Any view attached to this window supplies a usable token; callers pass nivEnd.
        inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    private void initData() {

        if (showDefaultTime) {
            startHour = 0;
            startMinute = 0;
            endHour = 23;
            endMinute = 59;
        } else {
            startHour = INIT_TIME;
            startMinute = 0;
            endHour = INIT_TIME;
            endMinute = 0;
        }

        initTimes();
    }

    private void initTimes() {
        String hour = getResources().getString(R.string.ipc_view_plan_time_select_hour);
        String minute = getResources().getString(R.string.ipc_view_plan_time_select_minute);

        // Built only when missing or the wrong size, so later instances reuse the labels; each
        // label is the number followed by the unit string, e.g. index 5 gives "5" plus the hour
        // string.
        if (hours == null || hours.length != 24) {
            hours = new String[24];
            for (int i = 0; i < 24; i++) {
                hours[i] = i + hour;
            }
        }
        if (minutes == null || hours.length != 60) {
            minutes = new String[60];
            for (int i = 0; i < 60; i++) {
                minutes[i] = i + minute;
            }
        }
    }

    private void initTypedArray(Context context, AttributeSet attrs, int defStyleAttr) {
        final TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable
                .PlanTimeSelectView, defStyleAttr, 0);

        // Positional indices into R.styleable.PlanTimeSelectView; defaults are title shown,
        // editable, no warning, default full-day time and first line shown.
        showDateTitle = a.getBoolean(2, true);
        editable = a.getBoolean(0, true);
        showWarm = a.getBoolean(1, false);
        showDefaultTime = a.getBoolean(3, true);
        showFirstLine = a.getBoolean(4, true);


        a.recycle();
        // The switch always starts on when inflated from XML; setSwitchOn in initView then makes
        // the view editable.
        switchOn = true;
    }

    private void initView(Context context) {
        View inflate = LayoutInflater.from(context).inflate(R.layout.ipc_view_plan_time_select, this);

        rlDateTitle = inflate.findViewById(R.id.rl_date_title);
        tvDate = inflate.findViewById(R.id.tv_date);
        tvCopy = inflate.findViewById(R.id.tv_copy);

        ivSwitch = inflate.findViewById(R.id.iv_switch);

        nivStart = inflate.findViewById(R.id.niv_start);
        nivEnd = inflate.findViewById(R.id.niv_end);

        tvWarm = inflate.findViewById(R.id.tv_warm_time_span);


        // One listener instance serves all three views, so its 1200 ms debounce is shared: a tap
        // on the end row soon after a tap on the start row is dropped. The field is already set
        // here because instance initializers run right after super returns.
        tvCopy.setOnClickListener(multiClickListener);
        nivStart.setOnClickListener(multiClickListener);
        nivEnd.setOnClickListener(multiClickListener);


        ivSwitch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setSwitchOn(!switchOn);
            }
        });

        // Pushes the flags read earlier onto the freshly inflated children; the setters skip the
        // views when called before this point.
        setShowFirstLine(showFirstLine);
        showTimes();
        setShowDateTitle(showDateTitle);
        setSwitchOn(switchOn);
        showWarm(showWarm);
    }

    /**
     * 判断后一个时间是否比前一个时间大 后一个时间大返回1，相等返回0，否则返回-1
     */
    public static int isTimeLarger(int preHour, int preMinute, int crrHour, int currMinute) {
        // Difference in minutes, e.g. pre 8:30 and current 9:15 give 60 + 15 - 30 = 45, so the
        // result is 1; only the sign is kept.
        int compare = (crrHour - preHour) * 60 + currMinute - preMinute;
        return Integer.compare(compare, 0);
    }

    private void showTimes() {
        updateTimeUI(startHour, startMinute, nivStart);
        updateTimeUI(endHour, endMinute, nivEnd);
    }

    private void updateEndDataAndUi(int hour, int minute, BottomTimeDialog timeDialog) {
        endHour = hour;
        endMinute = minute;

        updateTimeUI(hour, minute, nivEnd);
        // Dismissed by hand because the dialog is built with auto dismiss off, so rejected picks
        // leave it open.
        timeDialog.dismiss();

        // Hides the warning only once both times are set, since warmCheck flags the case of
        // exactly one being set.
        if (startHour != INIT_TIME) {
            showWarm(false);
        }
    }

    private void updateStartDataAndUi(int hour, int minute, BottomTimeDialog timeDialog) {
        startHour = hour;
        startMinute = minute;

        updateTimeUI(hour, minute, nivStart);
        timeDialog.dismiss();

        if (endHour != INIT_TIME) {
            showWarm(false);
        }
    }

    private void updateTimeUI(int hour, int minute, NItemView nivView) {
        // Unset times show an empty value.
        if (hour == INIT_TIME) {
            nivView.setSubInfoVal("");
            return;
        }
        String timeDesc;
        // Pads to two digits by hand, e.g. 7 and 5 become 7:05 and then 07:05, while 12 and 30
        // stay 12:30.
        if (minute < 10) {
            timeDesc = String.format(Locale.CHINA, "%1$d:0%2$d", hour, minute);
        } else {
            timeDesc = String.format(Locale.CHINA, "%1$d:%2$d", hour, minute);
        }

        if (hour < 10) {
            timeDesc = "0" + timeDesc;
        }
        nivView.setSubInfoVal(timeDesc);
    }

    public int getEndTime59() {
        // Seconds of the day for the last second of the end minute, e.g. 23:59 gives 82800 + 3540
        // + 59 = 86399.
        return endHour * 60 * 60 + endMinute * 60 + 59;
    }

    public int[] getSelectedDatum() {
        // Order is start hour, start minute, end hour, end minute, matching setSelectedDatum;
        // unset hours come back as INIT_TIME.
        return new int[]{startHour, startMinute, endHour, endMinute};
    }

    public int getStartTime() {
        // Seconds of the day, e.g. 8:30 gives 28800 + 1800 = 30600; with an unset start the hour
        // contributes -3600.
        return startHour * 60 * 60 + startMinute * 60;
    }

    public boolean isShowWarm() {
        return showWarm;
    }

    public boolean isSwitchOn() {
        return switchOn;
    }

    /**
     * des 开始时间和结束时间是否都选择了
     */
    public boolean isTimeComplete() {
        return !(startHour == INIT_TIME || endHour == INIT_TIME);

    }

    public void showTimePicker(boolean start, int hour, int minutes) {

        // Without a FragmentManager from setFragmentManager the tap does nothing.
        if (fragmentManager == null) return;

        new BottomTimeDialog.Builder()
                .setDefaultHour(hour)
                .setDefaultMinute(minutes)
                .setAutoDismiss(false)
                .setTitle(getResources().getString(start ? R.string.ipc_plan_open_time : R.string
                        .ipc_plan_close_time))
                .setListener(new BottomTimeDialog.OnTimeListener() {
                    @Override
                    public void onOkClick(BottomTimeDialog weight, int hour, int min) {
                        // The picked start is compared against the stored end; isTimeLarger
                        // returns 1 when the new start is later than the end, which is rejected
                        // like an equal time, so only a start strictly before the end is stored.
                        if (start) {
                            // 结束时间没有选择
                            if (PlanTimeSelectView.this.endHour == INIT_TIME) {
                                // With no end yet there is nothing to compare, so any start is
                                // accepted.
                                updateStartDataAndUi(hour, min, weight);
                                return;
                            }
                            // 已经选择了结束时间
                            int larger = isTimeLarger(PlanTimeSelectView.this.endHour,
                                    PlanTimeSelectView.this.endMinute, hour, min);

                            if (larger == 1) {
                                Toast.makeText(PlanTimeSelectView.this.getContext(), R.string
                                        .ipc_view_plan_time_select_start_bigger_end, Toast.LENGTH_SHORT).show();
                            } else if (larger == 0) {
                                Toast.makeText(PlanTimeSelectView.this.getContext(), R.string
                                        .ipc_view_plan_time_select_start_equal_end, Toast.LENGTH_SHORT).show();
                            } else {
                                updateStartDataAndUi(hour, min, weight);
                            }


                        } else {
                            if (PlanTimeSelectView.this.startHour == INIT_TIME) {
                                updateEndDataAndUi(hour, min, weight);
                                return;
                            }
                            // Here the stored start is the earlier argument, so 1 means the new
                            // end is after the start and is the only accepted case; e.g. start
                            // 8:00 and end 7:30 give -30 and a toast.
                            int larger = isTimeLarger(PlanTimeSelectView.this.startHour,
                                    PlanTimeSelectView.this.startMinute, hour, min);
                            if (larger == 1) {
                                updateEndDataAndUi(hour, min, weight);
                            } else if (larger == 0) {
                                Toast.makeText(PlanTimeSelectView.this.getContext(), R.string
                                        .ipc_view_plan_time_select_start_equal_end, Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(PlanTimeSelectView.this.getContext(), R.string
                                        .ipc_view_plan_time_select_end_smaller_start, Toast.LENGTH_SHORT).show();

                            }
                        }
                    }
                })
                .show(fragmentManager, PlanTimeSelectView.class.getSimpleName());
    }

    /**
     * 快速设置为全天时间
     */
    public void setAllDayTime() {
        // Returns early when already the full day, so the switch is not forced on in that case.
        if (startHour == 0 && startMinute == 0 && endHour == 23 && endMinute == 59) return;
        startHour = 0;
        startMinute = 0;
        endHour = 23;
        endMinute = 59;
        showTimes();
        setSwitchOn(true);
    }

    public void setCopyStr(String copyStr) {
        this.copyStr = copyStr;
        if (tvCopy == null) return;
        // Empty or null text hides the copy action.
        if (TextUtils.isEmpty(copyStr)) {
            tvCopy.setVisibility(GONE);
        } else {
            tvCopy.setText(copyStr);
            tvCopy.setVisibility(VISIBLE);
        }

    }

    public void setDateStr(String dateStr) {
        this.dateStr = dateStr;
        if (tvDate != null) {
            tvDate.setText(dateStr);
        }
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
        if (nivStart != null) {
            // Only the title colours change here; taps are blocked in the click listener by the
            // editable flag.
            nivStart.setTitleColor(ContextCompat.getColor(getContext(), editable ? R.color.ipc_txt_dark : R.color
                    .ipc_txt_light));
        }
        if (nivEnd != null) {
            nivEnd.setTitleColor(ContextCompat.getColor(getContext(), !editable ? R.color.ipc_txt_light : R.color
                    .ipc_txt_dark));
        }
    }

    public void setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public void setOnViewClick(OnViewClick onViewClick) {
        this.onViewClick = onViewClick;
    }

    public void setSelectedDatum(int... datum) {
        // Arrays other than exactly four values are ignored; values are stored without range
        // checks.
        if (datum == null || datum.length != 4) return;
        startHour = datum[0];
        startMinute = datum[1];
        endHour = datum[2];
        endMinute = datum[3];
        showTimes();
    }

    public void setShowDateTitle(boolean showDateTitle) {
        this.showDateTitle = showDateTitle;
        if (rlDateTitle != null) {
            rlDateTitle.setVisibility(showDateTitle ? VISIBLE : GONE);
        }
    }

    public void setShowFirstLine(boolean showFirstLine) {
        this.showFirstLine = showFirstLine;
        if (nivStart != null) {
            nivStart.setShowTopLine(showFirstLine);
        }
    }

    public void setSwitchOn(boolean switchOn) {
        this.switchOn = switchOn;
        // The switch and editability move together, so turning the switch off also blocks the
        // pickers and copy.
        setEditable(switchOn);
        if (ivSwitch != null) {
            ivSwitch.setSelected(switchOn);
        }
    }

    public void setTimeDatum(int startTime, int endTime) {
        // Splits seconds of the day and drops the leftover seconds, e.g. 30600 gives 8:30 and
        // 86399 gives 23:59.
        int startHour = startTime / 3600;
        int startMin = (startTime % 3600) / 60;
        int endHour = endTime / 3600;
        int endMin = (endTime % 3600) / 60;

        this.startHour = startHour;
        this.startMinute = startMin;

        this.endHour = endHour;
        this.endMinute = endMin;
        showTimes();
    }

    /**
     * des 异常情况下，是否显示警告
     *
     * @param showWarn
     * @see #warmCheck()
     */
    public void showWarm(boolean showWarn) {
        this.showWarm = showWarn;

        if (tvWarm != null) {
            tvWarm.setVisibility(showWarn ? VISIBLE : GONE);
        }
    }

    /**
     * des 校验时间是否有问题，有问题返回true，并显示警告文字
     */
    public boolean warmCheck() {
        // True only when exactly one of the two hours is unset; both set or both unset count as
        // fine.
        boolean error = (startHour == INIT_TIME) ^ (endHour == INIT_TIME);
        this.showWarm(error);
        return error;
    }

    /**
     * des 防止重复点击事件的监听器
     */
    public AbstractMultiClickListener multiClickListener = new AbstractMultiClickListener() {

        @Override
        public void onMultiClick(View view) {
            int id = view.getId();
            if (R.id.niv_start == id || R.id.niv_end == id) {
                // The keyboard is hidden even when the view is not editable, since this runs
                // before the editable check.
                hideSoftInput(PlanTimeSelectView.this.getContext(), nivEnd);
                if (!editable) return;
                int defaultHour;
                int defaultMinute;
                if (R.id.niv_start == id) {
                    // An unset hour opens the picker at 0 with the stored minute, which is 0 while
                    // unset.
                    defaultHour = startHour == INIT_TIME ? 0 : startHour;
                    defaultMinute = startMinute;
                    showTimePicker(true, defaultHour, defaultMinute);
                } else if (R.id.niv_end == id) {
                    defaultHour = endHour == INIT_TIME ? 0 : endHour;
                    defaultMinute = endMinute;
                    showTimePicker(false, defaultHour, defaultMinute);
                }
            } else if (R.id.tv_copy == id) {
                // Copy is reported only when a callback is set and the view is editable.
                if (onViewClick == null || !editable) return;
                onViewClick.onCopyClick(PlanTimeSelectView.this);
            }
        }
    };

    /**
     * des  防重复点击 的监听器，抽象
     */
    public abstract class AbstractMultiClickListener implements View.OnClickListener {
        private static final int MIN_CLICK_DELAY_TIME = 1200;
        private long lastClickTime = 0;

        public abstract void onMultiClick(View view);

        @Override
        public void onClick(View v) {
            long curTime = System.currentTimeMillis();
            // Clicks less than 1200 ms after the last accepted one are dropped; the first click
            // passes since lastClickTime starts at 0.
            if (curTime - lastClickTime >= MIN_CLICK_DELAY_TIME) {
                lastClickTime = curTime;
                onMultiClick(v);
            }
        }
    }

    public interface OnViewClick {
        void onCopyClick(PlanTimeSelectView view);
    }
}
