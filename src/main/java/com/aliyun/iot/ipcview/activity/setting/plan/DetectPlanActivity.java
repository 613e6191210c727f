/*
 * Loads a device's weekly detection plan, shows one editable row per weekday, and uploads the plan
 * only when a row differs from what was loaded. onCreate reads the iotId extra and builds seven
 * PlanTimeSelectView rows, with Monday at index 0 and Sunday at index 6. getDetectPlan then
 * fetches a PlanBean through DetectTimePlanManager and refreshDaysView fills the rows from it. The
 * header's right button runs checkSubmitted against mPlan and, if something changed, commit sends
 * the rows as JSON. getIndexByDay and getDayByIndex convert between row index and day number, and
 * one LoadingDialog is shared by loading and saving.
 */
package com.aliyun.iot.ipcview.activity.setting.plan;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.iot.ilop.R;
import com.aliyun.iot.ilop.eyrizon.utils.ScreenUtils;
import com.aliyun.iot.ipcview.beans.PlanBean;
import com.aliyun.iot.ipcview.manager.DetectTimePlanManager;
import com.aliyun.iot.ipcview.widget.LoadingDialog;
import com.aliyun.iot.ipcview.widget.PlanTimeSelectView;
import com.aliyun.iot.ipcview.widget.UniversalHeader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 该类负责管理侦测计划
 */
public class DetectPlanActivity extends AppCompatActivity implements PlanTimeSelectView.OnViewClick {
    /**
     * 日志打印Tag
     */
    public final static String TAG = "DetectPlanActivity";

    /**
     * 一周的天数
     */
    private static final int ONE_WEEK_DAYS = 7;

    /**
     * 输入参数： 设备ID
     */
    private String iotId;

    /**
     * 当前计划
     */
    private PlanBean mPlan;
    
    /**
     * 星期名
     */
    private String[] weeks;

    /**
     * 侦测计划数组，代表一周每天的情况: 从星期一开始
     */
    private PlanTimeSelectView[] planDayViews;

    /**
     * 显示侦测计划的容器
     */
    private LinearLayout llContainer;

    /**
     * Created lazily by showWaitDialog and set back to null once dismissed, so the next show
     * builds a fresh dialog.
     */
    private LoadingDialog waitDialog;


    /**
     * 检查是否提交了
     * @return true:未修改数据提交了，不需要提交到服务器；false:修改了数据，需要提交到服务器进行处理
     * @see #mPlan
     * @see #planDayViews
     */
    private boolean checkSubmitted() {
        // When the rows are not built, this reports "nothing to submit", so the header button only
        // toasts and never reaches generateSectionsJa, which reads planDayViews[6].
        if (planDayViews == null || planDayViews.length != ONE_WEEK_DAYS) {
            return true;
        }
        // 用于比较的计划
        List<PlanBean.TimeSectionBean> sections = mPlan == null ? null : mPlan.getTimeSectionList();
        // 星期天必须放到末尾

        for (int index =0; index< planDayViews.length; index++) {
            PlanTimeSelectView day = planDayViews[index];
            // Row index to day number: index 0 gives 1 (Monday) and index 6 gives 0 (Sunday),
            // matching the numbering of the plan's sections.
            int dayOfWeek = getDayByIndex(index);
            PlanBean.TimeSectionBean section = getSectionByDayOfWeek(sections, dayOfWeek);
            // A row matches when it is off and has no section, or when it is on and its start and
            // getEndTime59 equal the section's begin and end. If mPlan is null, every section is
            // null, so any switched-on row counts as a change.
            boolean same = (!day.isSwitchOn() && section == null)
                    || (day.isSwitchOn() && section != null && day.getStartTime() == section.getBegin()
                    && day.getEndTime59() == section.getEnd());
            // 某天时间段不同，直接返回
            if (!same) {
                return false;
            }
        }

        return true;
    }


    /**
     * 把修改后的计划提交到云端
     */
    private void commit() {
        // 拼装好的每天的时间段
        JSONArray sectionsJa = generateSectionsJa();
        // 提交到服务器的参数
        Map<String, Object> params = new HashMap<String, Object>(1);
        params.put("AlarmNotifyPlan", sectionsJa);

        // onBefore shows the saving dialog. A failure toasts and hides the dialog but keeps the
        // activity open for another try. A success toasts, hides and closes; if the activity is
        // already finishing, it returns early and leaves the dialog to onDestroy.
        DetectTimePlanManager.getInstance().updatePlan(iotId, sectionsJa, new DetectTimePlanManager.AbstractDataCallback() {
            @Override
            public void onBefore() {
                super.onBefore();
                showWaitDialog(getString(R.string.ipc_plan_saving));
            }

            @Override
            public void onFailure(int code, String message) {
                super.onFailure(code, message);
                showToast(R.string.ipc_plan_saving_error);
                hideWaitDialog();
            }

            @Override
            public void onSuccess(PlanBean data) {
                if (isActivityFinished()) {
                    return;
                }
                showToast(R.string.ipc_plan_saving_success);
                hideWaitDialog();
                finish();
            }
        });
    }

    /**
     * 生成提交给服务器的json数组
     */
    private JSONArray generateSectionsJa() {
        // Only switched-on rows are emitted, Sunday first as DayOfWeek 0 and then Monday to
        // Saturday as 1 to 6. If all rows are off, the array is empty. Example: with only Monday
        // and Sunday on, the result is [{DayOfWeek 0}, {DayOfWeek 1}], each carrying BeginTime and
        // EndTime.
        JSONArray sectionsJa = new JSONArray(ONE_WEEK_DAYS);
        PlanTimeSelectView planDirect = planDayViews[6];
        if (planDirect.isSwitchOn()) {
            JSONObject json = new JSONObject();
            json.put("DayOfWeek", 0);
            json.put("BeginTime", planDirect.getStartTime());
            json.put("EndTime", planDirect.getEndTime59());
            sectionsJa.add(json);
        }
        // 非周日
        for (int i = 0, n = planDayViews.length -1; i < n; i++) {
            PlanTimeSelectView day = planDayViews[i];
            if (day.isSwitchOn()) {
                JSONObject json = new JSONObject();
                json.put("DayOfWeek", i + 1);
                json.put("BeginTime", day.getStartTime());
                json.put("EndTime", day.getEndTime59());
                sectionsJa.add(json);
            }
        }
        return sectionsJa;
    }

    /**
     * 初始化侦测计划, 关闭进度条
     */
    private void getDetectPlan() {
        // onAfter hides the dialog on both success and failure. On success the PlanBean becomes
        // mPlan, the baseline for checkSubmitted. On failure mPlan stays null and the rows keep
        // the defaults from initDaysView.
        DetectTimePlanManager.getInstance().getDetectPlan(iotId, new DetectTimePlanManager.AbstractDataCallback() {
            @Override
            public void onBefore() {
                super.onBefore();
                showWaitDialog();
            }

            @Override
            public void onAfter() {
                super.onAfter();
                hideWaitDialog();
            }

            @Override
            public void onFailure(int code, String message) {
                super.onFailure(code, message);
                showToast(R.string.state_load_error);
            }

            @Override
            public void onSuccess(PlanBean planBean) {
                mPlan = planBean;
                refreshDaysView(mPlan);
            }
        });
    }

    /**
     * 更新每天的显示状态
     */
    private void refreshDaysView(final PlanBean plan) {
        if (plan == null || planDayViews == null) {
            return;
        }
        if (isActivityFinished()) {
            return;
        }
        // The callback may arrive off the main thread. In that case the call is re-posted to the
        // UI thread and recurses, so the null and finished checks run again there.
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshDaysView(plan);
                }
            });
            return;
        }

        // 全天布防
        if (plan.isDaily()) {
            // TimeSectionList下存在7个TimeSectionBean时，使用第一个TimeSectionBean的BeginTime和EndTime数据
            if (plan.getTimeSectionList().size() == 7) {
                PlanBean.TimeSectionBean timeSectionBean = plan.getTimeSectionList().get(0);
                refreshDaysViewDaily(timeSectionBean.getBegin(), timeSectionBean.getEnd());
            } else {
                // Without exactly seven sections, every day gets 0 to 86399 (24 × 3600 − 1), the
                // setAllDayTime-style full range.
                refreshDaysViewDaily(0, 86399);
            }

        } else {
            refreshDaysViewByListTime(plan.getTimeSectionList());
        }

    }

    /**
     * Callbacks use this check so they do not touch the views, toasts or dialog of an activity
     * that has finished or been destroyed.
     */
    private boolean isActivityFinished() {
        return isFinishing() || isDestroyed();
    }

    /**
     * Each row with a section is switched on with that section's times. Each row without one gets
     * all-day times and is switched off. If two sections share a day, the later one wins.
     */
    private void refreshDaysViewByListTime(List<PlanBean.TimeSectionBean> sections) {
        if (planDayViews == null || planDayViews.length != ONE_WEEK_DAYS) {
            return;
        }
        if (sections == null) {
            return;
        }
        // 标记是否存在某天
        boolean[] contains = {false, false, false, false, false, false, false};
        for (PlanBean.TimeSectionBean section : sections) {
            int dayOfWeek = section.getDayOfWeek();
            int index = getIndexByDay(dayOfWeek);
            // Only the upper bound is checked. For example, DayOfWeek 8 maps to index 7 and is
            // skipped.
            if (index > planDayViews.length - 1) {
                continue;
            }
            contains[index] = true;
            planDayViews[index].setSwitchOn(true);
            planDayViews[index].setTimeDatum(section.getBegin(), section.getEnd());
        }
        // 不存在的某天设置为全天时间并关闭
        for (int i = 0; i < ONE_WEEK_DAYS; i++) {
            if (!contains[i]) {
                planDayViews[i].setAllDayTime();
                planDayViews[i].setSwitchOn(false);
            }
        }
    }

    /**
     * Every row is reset to all-day and then switched on with the same start and end.
     */
    private void refreshDaysViewDaily(int startTime, int endTime) {
        if (planDayViews == null) {
            return;
        }
        for (PlanTimeSelectView day : planDayViews) {
            day.setAllDayTime();
        }
        for (int i = 0; i < planDayViews.length; i++) {
            planDayViews[i].setSwitchOn(true);
            planDayViews[i].setTimeDatum(startTime, endTime);
        }
    }

    /**
     * 根据数据初始化View
     */
    private void initDaysView() {
        // The rows follow the weeks array, so the array needs at least seven names starting with
        // Monday. Every row except the first gets a 20dp top margin.
        llContainer = findViewById(R.id.ll_container);
        int margin = ScreenUtils.convertDp2Px(this, 20.0F);
        // 复制按钮文字
        String copyTxt = getString(R.string.ipc_reg_plan_copy);
        // Fragment管理器
        FragmentManager fm = getSupportFragmentManager();
        planDayViews = new PlanTimeSelectView[ONE_WEEK_DAYS];
        for (int i = 0; i < ONE_WEEK_DAYS; i++) {
            PlanTimeSelectView day = new PlanTimeSelectView(this);
            day.setFragmentManager(fm);
            day.setShowDateTitle(true);
            day.setShowFirstLine(true);
            // All rows start switched on, and that is what checkSubmitted compares against if
            // loading fails.
            day.setSwitchOn(true);
            day.showWarm(false);
            day.setDateStr(weeks[i]);
            // Rows 1 to 6 label their copy action with the previous day's name. Row 0 has no
            // predecessor, so its label is empty.
            day.setCopyStr(i == 0 ? "" : String.format(copyTxt, weeks[i - 1]));
            LinearLayout.LayoutParams dayLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            dayLp.topMargin= i ==0 ? 0 : margin;
            day.setLayoutParams(dayLp);
            day.setOnViewClick(this);
            llContainer.addView(day);
            planDayViews[i] = day;
        }
    }

    @Override
    public void onCopyClick(PlanTimeSelectView who) {
        if (planDayViews == null || planDayViews.length != ONE_WEEK_DAYS) {
            return;
        }
        for (int i = 1; i < ONE_WEEK_DAYS; i++) {
            if (who == planDayViews[i]) {
                who.setSelectedDatum(planDayViews[i - 1].getSelectedDatum());
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout must be set before findViewById, and weeks must be loaded before initDaysView
        // reads it. getDetectPlan runs last so that refreshDaysView finds the rows.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ipc_activity_detect_plan);
        Intent intent = getIntent();
        if (intent == null) {
            ALog.e(TAG, "intent is null");
            finish();
            return;
        }
        iotId = intent.getStringExtra("iotId");
        // 获取星期名称数组
        weeks = getResources().getStringArray(R.array.WeekNames);

        UniversalHeader header = findViewById(R.id.header);
        header.setRightListener(() -> {
            // checkSubmitted returns true when no row changed, and then only a "no change" toast
            // is shown.
            if (!checkSubmitted()) {
                commit();
            } else {
                showToast(R.string.ipc_plan_no_change_while_save);
            }
        });

        initDaysView();
        getDetectPlan();
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before super.onDestroy so it does not outlive the window. Any
        // exception from dismiss is printed and ignored.
        if (waitDialog != null && waitDialog.isShowing()) {
            try {
                waitDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        waitDialog = null;
        super.onDestroy();
    }

    /**
     * 展示Toast，执行在主线程
     */
    private void showToast(final int resId) {
        if (isActivityFinished()) {
            return;
        }
        // A thread with no Looper posts the toast to the UI thread. Any thread that has a Looper
        // shows it directly.
        if (Looper.myLooper() == null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showToast(resId);
                }
            });
        } else {
            Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 显示进度条
     */
    public void showWaitDialog() {
        showWaitDialog(getString(R.string.ipc_loading));
    }

    /**
     * 显示进度条
     * @param message 消息文字
     */
    public void showWaitDialog(String message) {
        // An existing dialog is reused with its message updated. This method does not switch
        // threads itself.
        if (waitDialog == null) {
            waitDialog = new LoadingDialog(this, message);
        }
        waitDialog.setMessage(message);
        waitDialog.show();
    }

    /**
     * 隐藏进度条
     */
    public void hideWaitDialog() {

        if (isActivityFinished()) {
            return;
        }
        // The dismissal is always posted to the UI thread. The field is cleared only after a
        // successful dismiss.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (waitDialog != null && waitDialog.isShowing()) {
                    try {
                        waitDialog.dismiss();
                        waitDialog = null;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * 获取指定星期的结构体，如果星期对应的数据不存在返回null
     * @param sections 结构体集合，可为空
     * @param dayOfWeek 星期
     * @return 指定星期的结构体，如果星期对应的数据不存在返回null
     */
    private PlanBean.TimeSectionBean getSectionByDayOfWeek(List<PlanBean.TimeSectionBean> sections, int dayOfWeek) {
        // A null or empty list, or a day outside 0 to 6, yields null without searching. Otherwise
        // the first section with that day is returned.
        if (sections == null || sections.size() == 0 || dayOfWeek < 0 || dayOfWeek > 6) {
            return null;
        }
        for (PlanBean.TimeSectionBean timeSection : sections) {
            if (timeSection.getDayOfWeek() ==  dayOfWeek) {
                return timeSection;
            }
        }
        return null;
    }

    /**
     * 把逻辑中的星期映射为在{@link #planDayViews}中的位置
     * @param dayOfWeek 星期
     * @return 在{@link #planDayViews}中的位置
     */
    public static int getIndexByDay(int dayOfWeek) {
        // Sunday (0) goes to the last row, and other days shift down by one. For example, 0 gives
        // 6 and 3 gives 2.
        return dayOfWeek == 0 ? 6 : dayOfWeek - 1;
    }

    /**
     * 把planDayViews中的位置换算为逻辑中的星期
     * @param index 在{@link #planDayViews}中的位置
     * @return 逻辑中的星期
     */
    public static int getDayByIndex(int index) {
        // Inverse of getIndexByDay: 6 gives 0 and 2 gives 3.
        return index == 6 ? 0 : index + 1;
    }

    /**
     * Does nothing for a null caller or an empty iotId. The iotId is passed as the "iotId" extra
     * that onCreate reads.
     */
    public static void show(Context caller, String iotId) {
        if (caller == null || TextUtils.isEmpty(iotId)) {
            return;
        }
        caller.startActivity(new Intent(caller, DetectPlanActivity.class).putExtra("iotId", iotId));
    }
}
