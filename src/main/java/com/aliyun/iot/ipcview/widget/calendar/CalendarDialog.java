/*
 * Shows a bottom-aligned date-picker dialog whose calendar spans from the first day of the month
 * MONTH_NUM months back up to today, where only scheme-marked dates or today can be chosen. A
 * Builder collects the selected time, the clickable dates and the listeners, and build() attaches
 * it to a new fragment. onCreateView then runs initView, which marks the dates, sets the range and
 * starting selection, and wires the buttons. Tapping an allowed day with a click listener set, or
 * pressing confirm, reports a millisecond value through the listener and dismisses. Month changes
 * update the header text and are forwarded to the month listener.
 */
package com.aliyun.iot.ipcview.widget.calendar;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.aliyun.iot.ilop.R;
import com.aliyun.iot.ilop.eyrizon.utils.TimeUtils;
import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.CalendarView;

import java.util.HashMap;
import java.util.Map;

public class CalendarDialog extends DialogFragment {

    /**
     * Read only in initCalendarView, so changing it affects dialogs whose view is created
     * afterwards.
     */
    public static int MONTH_NUM = 6;

    public interface CalendarDialogOnClickListener {
        void onOkClick(long millisecond);
    }

    public interface OnMonthChangeListener {
        void onMonthChange(CalendarView view, int year,int month);
    }

    public static class Builder {
        public static final int DEFAULT_SELECT_DATE_TODAY = 0;

        /**
         * Zero is the sentinel that initCalendarView treats as "start on the current day", so an
         * actual epoch-zero time can't be requested.
         */
        public long selectMillisecond=DEFAULT_SELECT_DATE_TODAY;
        public boolean canceledOnTouchOutside=true;

        public Map<String, Calendar> clickableDates;
        public CalendarDialogOnClickListener clickListener;
        public OnMonthChangeListener monthChangeListener;

        public Builder setOnMonthChangeListener(OnMonthChangeListener monthChangeListener) {
            this.monthChangeListener = monthChangeListener;
            return this;
        }

        /**
         * 选中的时间（毫秒），0 表示今天
         */
        public Builder setSelectMillisecond(long selectMillisecond){
            this.selectMillisecond=selectMillisecond;
            return this;
        }

        /**
         * 设置点击空白处 是否关闭弹窗
         */
        public Builder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        //可选择的日期（key为Calendar.toString()）
        public Builder setClickableDates(Map<String, Calendar> dates){
            this.clickableDates=dates;
            return this;
        }

        public Builder setListener(CalendarDialogOnClickListener listener) {
            this.clickListener=listener;
            return this;
        }


        public CalendarDialog build(){
            return CalendarDialog.newDialog(this);
        }

        /**
         * Returns null without creating anything when a fragment already holds the tag, so
         * repeated calls don't stack dialogs; a returned dialog may still be unshown because the
         * overridden show skips once state is saved.
         */
        public CalendarDialog show(FragmentManager fragmentManager,String tag){
            Fragment fragment=fragmentManager.findFragmentByTag(tag);
            if(null!=fragment){
                return null;
            }
            CalendarDialog dialog=build();
            dialog.show(fragmentManager,tag);
            return dialog;
        }

    }


    private  CalendarView calendarView;
    private  Builder mBuilder;
    private Calendar selectCalendar;
    public static final String TAG = "CalendarDialog";
    private ImageView ivClose;
    private TextView tvShownMonth;
    private ImageView ivMonthPre;
    private ImageView ivMonthNext;
    private Button btnConfirm;

    /**
     * Must run after mBuilder is set, since setEnableDates and initCalendarView read it. Scheme
     * dates are added before initCalendarView so the intercept check sees them.
     */
    public void initView(View view){
        calendarView=view.findViewById(R.id.calendar_view);
        ivClose=view.findViewById(R.id.iv_close);
        tvShownMonth=view.findViewById(R.id.tv_shown_month);
        ivMonthPre=view.findViewById(R.id.iv_month_pre);
        ivMonthNext=view.findViewById(R.id.iv_month_next);
        btnConfirm=view.findViewById(R.id.btn_confirm);

        if(ivClose!=null){
            ivClose.setOnClickListener(v->{clickClose(v);});
        }

        setEnableDates();
        initCalendarView();

        ivMonthPre.setOnClickListener(v->{clickMonthPre(v);});
        ivMonthNext.setOnClickListener(v->{clickMonthNext(v);});

        if(btnConfirm!=null){
            btnConfirm.setOnClickListener(v->{clickConfirm(v);});
        }


        // A year of 0 is treated as no selection, so the header falls back to the calendar's
        // current month.
        Calendar calendar=calendarView.getSelectedCalendar();
        if(calendar!=null&&calendar.getYear()!=0){
            onMonthChange(calendar.getYear(),calendar.getMonth());
        }else {
            onMonthChange(calendarView.getCurYear(),calendarView.getCurMonth());
        }
    }

    /**
     * True only when a Dialog exists and is on screen; false before creation or after dismissal.
     */
    public boolean isShowing(){
        if (getDialog()!=null&&getDialog().isShowing()){
            return true;
        }else {
            return false;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.BottomDialog);
    }

    @Override
    public @Nullable
    View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // mBuilder is only set through setBuilder, so an instance created any other way inflates
        // no view, and onStart also skips window setup.
        if (null == mBuilder) {
            return null;
        }
        View rootView=inflater.inflate(R.layout.ipc_dialog_calendar, container, true);

        initView(rootView);
        setCancelable(mBuilder.canceledOnTouchOutside);
        Dialog dialog = getDialog();
        dialog.setCanceledOnTouchOutside(mBuilder.canceledOnTouchOutside);
        // Must come before content is added to the dialog.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = dialog.getWindow();
        if (null != window) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.gravity = Gravity.BOTTOM;
            window.setAttributes(lp);
        }
        return rootView;
    }

    @Override
    public void onStart() {
        if(null==mBuilder){
            super.onStart();
            return;
        }
        Dialog dialog = getDialog();
        Window window = null;
        if (null != dialog) {
            window = getDialog().getWindow();
            if (null != window) {
                window = dialog.getWindow();
            }
        }
        // The layout is applied after super.onStart so the window spans the full width with
        // content height; clearing the two flags lets it take focus and work with the input
        // method.
        super.onStart();
        if (null != window) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // The dialog never survives being stopped; the state-loss variant avoids an exception when
        // this runs after state has been saved.
        dismissAllowingStateLoss();
    }

    /**
     * The month is 1-based. The empty Scheme makes hasScheme() true, which is what lets the
     * intercept listener allow the day.
     */
    public static Calendar getSchemeCalendar(int year, int month, int day) {
        Calendar calendar = new Calendar();
        calendar.setYear(year);
        calendar.setMonth(month);
        calendar.setDay(day);
        calendar.addScheme(new Calendar.Scheme());
        return calendar;
    }

    private static  CalendarDialog getInstance(Builder builder){
        CalendarDialog dialog = new CalendarDialog();
        dialog.setBuilder(builder);
        return dialog;
    }

    public void setBuilder(Builder builder){
        mBuilder=builder;
    }

    /**
     * With no dates supplied, only today is marked, using java.util.Calendar's 0-based MONTH plus
     * 1.
     */
    public void setEnableDates(){
        Map<String,Calendar> dates=mBuilder.clickableDates;
        if(dates==null||dates.size()==0){
            java.util.Calendar mIPCDateTime = java.util.Calendar.getInstance();
            Calendar defaultCalendar = getSchemeCalendar(mIPCDateTime.get(java.util.Calendar.YEAR), mIPCDateTime.get(java.util.Calendar.MONTH) + 1, mIPCDateTime.get(java.util.Calendar.DAY_OF_MONTH));
            calendarView.addSchemeDate(defaultCalendar);
        }else {
            calendarView.addSchemeDate(dates);
        }
    }


    private void initCalendarView(){
        int year=calendarView.getCurYear();
        int month=calendarView.getCurMonth();
        int day=calendarView.getCurDay();
        java.util.Calendar beforCalendar=java.util.Calendar.getInstance();
        beforCalendar.set(java.util.Calendar.YEAR,year);
        // Converts the view's 1-based month to java.util.Calendar's 0-based field before stepping
        // back.
        beforCalendar.set(java.util.Calendar.MONTH,month-1);
        beforCalendar.set(java.util.Calendar.DAY_OF_MONTH,day);

        // Rolls across years as needed: from month 3 with MONTH_NUM 6 this lands on month 9 of the
        // previous year, and the range then starts on its day 1.
        beforCalendar.add(java.util.Calendar.MONTH,-MONTH_NUM);
        int rangeYear=beforCalendar.get(java.util.Calendar.YEAR);
        int rangeMonth=beforCalendar.get(java.util.Calendar.MONTH)+1;
        // The range ends today, so later days can't be selected.
        calendarView.setRange(rangeYear,rangeMonth,1,year,month,day);

        long selectTime=mBuilder.selectMillisecond;
        // Reuses beforCalendar to split the requested millis into year, 1-based month and day;
        // otherwise the current day stays as the start.
        if(selectTime!=Builder.DEFAULT_SELECT_DATE_TODAY){
            beforCalendar.setTimeInMillis(selectTime);
            year=beforCalendar.get(java.util.Calendar.YEAR);
            month=beforCalendar.get(java.util.Calendar.MONTH)+1;
            day=beforCalendar.get(java.util.Calendar.DAY_OF_MONTH);
        }

        Log.w(TAG,"selectYear:"+year+"\tselectMonth:"+month+"\tselectDay"+day);
        calendarView.scrollToCalendar(year,month,day);

        // Seeds the selection so confirm has a date even if the user never taps a day.
        selectCalendar=new Calendar();
        selectCalendar.setYear(year);
        selectCalendar.setMonth(month);
        selectCalendar.setDay(day);

        calendarView.setOnMonthChangeListener((y, m)->{onMonthChange(y,m);});

        CalendarView.OnCalendarSelectListener selectListener=new CalendarView.OnCalendarSelectListener() {
            @Override
            public void onCalendarSelect(Calendar calendar, boolean isClick) {
                // Without a click listener, a tap only updates selectCalendar, and the confirm
                // button reports it later.
                selectCalendar=calendar;
                if(isClick&&mBuilder.clickListener!=null){
                    callbackSingleClick(calendar);
                    dismiss();
                }
            }

            @Override
            public void onCalendarOutOfRange(Calendar calendar) {

            }
        };
        calendarView.setOnCalendarSelectListener(selectListener);

        calendarView.setOnCalendarInterceptListener(new CalendarView.OnCalendarInterceptListener() {
            @Override
            public boolean onCalendarIntercept(Calendar calendar) {
                // Days with no scheme that aren't today are intercepted and so can't be selected.
                if(!calendar.hasScheme()&&!calendar.isCurrentDay()){
                    return true;
                }else {
                    return false;
                }
            }

            @Override
            public void onCalendarInterceptClick(Calendar calendar, boolean isClick) {

            }
        });
    }


    private void onMonthChange(int year, int month){
        // Pads single-digit months: year plus month 7 gives "year/07", and month 11 gives
        // "year/11".
        String monthStr=String.format(month<10?"%1$d/0%2$d":"%1$d/%2$d",year,month);
        tvShownMonth.setText(monthStr);
        if(mBuilder.monthChangeListener!=null){
            mBuilder.monthChangeListener.onMonthChange(calendarView,year,month);
        }
    }

    /**
     * A null calendar reports 0. Otherwise the day's millis pass through
     * TimeUtils.getMidnightTimeStamp. clickListener must be non-null, and both callers check it
     * first.
     */
    private void callbackSingleClick(Calendar calendar){
        long selectTime=0;
        if(calendar!=null){
            selectTime=TimeUtils.getMidnightTimeStamp(calendar.getTimeInMillis());
        }
        Log.w(TAG,"onTimeSelect:"+selectTime);
        mBuilder.clickListener.onOkClick(selectTime);
    }

    private void clickClose(View v){
        this.dismiss();
    }

    public static CalendarDialog newDialog(Builder builder){

        return getInstance(builder);
    }


    /**
     * 根据每天的可操作标志生成可选择日期的Map参数
     * @param year 年
     * @param month 月
     * @param flags 按天排列的可操作状态 '1'可以 其它不可以
     * @return key-Calendar.toString() value-Calendar
     */
    public static Map<String, Calendar> generateClickableDate(int year,int month,char[] flags){
        Map<String, Calendar> dateMap=new HashMap<>();
        if(flags==null||flags.length==0){
            return dateMap;
        }
        for(int i=0;i<flags.length;i++){
            if('1'==flags[i]){
                Calendar dateCal= CalendarDialog.getSchemeCalendar(year,month,i+1);
                dateMap.put(dateCal.toString(),dateCal);
            }
        }
        return dateMap;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Skips showing once the manager has saved state, and swallows any exception, so callers
        // get no signal that it wasn't shown.
        try {
            if (!manager.isStateSaved()) {
                super.show(manager, tag);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void clickMonthPre(View v){
        calendarView.scrollToPre(true);
    }

    private void clickMonthNext(View v){
        calendarView.scrollToNext(true);
    }

    /**
     * Reports selectCalendar, which is either the starting date or the last date selected in the
     * view.
     */
    private void clickConfirm(View v){
        if(mBuilder.clickListener==null){
            this.dismiss();
        }else {
            callbackSingleClick(selectCalendar);
            dismiss();
        }
    }
}
