/*
 * Singleton that caches one device's alarm notify time plan (the "AlarmNotifyPlan" property) for
 * five minutes and reads or writes it through SettingsCtrl. getDetectPlan answers from the cache
 * when the iotId matches and the entry is fresh. Otherwise it fetches the property, converts its
 * JSON array of per-day entries into a PlanBean and caches that. updatePlan writes an array and,
 * on success, rebuilds the cache from that same array. Only one iotId is cached at a time, shared
 * by both paths. Network results reach callbacks on the main thread as onSuccess or onFailure
 * followed by onAfter.
 */
package com.aliyun.iot.ipcview.manager;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.iot.ipcview.beans.PlanBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DetectTimePlanManager {
    private static final String TAG = "DetectTimePlanManager";

    private String mIotId;
    private PlanBean mDetectPlan;
    /**
     * Time of the last successful fetch or write; 0 means nothing cached.
     */
    private long mLastUpdateTimestamp = 0;
    /**
     * 300000 ms.
     */
    private static final int EXPIRED_TIME = 5 * 60 * 1000; // 过期时间为:5分钟

    /**
     * Forces the next getDetectPlan to go to the network.
     */
    public void clear() {
        mIotId = null;
        mDetectPlan = null;
        mLastUpdateTimestamp = 0;
    }

    /**
     * processErrorState falls back to -1, the same value as UNKNOW, when the error text carries no
     * code.
     */
    public interface ErrorCode {
        int IOTID_EMPTY = 0;    // iotId is empty
        int UNKNOW = -1;        // unKnown reason
    }

    private DetectTimePlanManager() {}

    /**
     * The instance is created when this holder class is first initialized, which getInstance
     * triggers.
     */
    public static class DetectTimePlanManagerHolder {
        private DetectTimePlanManagerHolder() {}

        public static DetectTimePlanManager instance = new DetectTimePlanManager();
    }

    /**
     * Posts network results to the main thread, whatever thread SettingsCtrl answers on.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public static DetectTimePlanManager getInstance() {
        return DetectTimePlanManagerHolder.instance;
    }

    /**
     * An empty iotId and a cache hit are both answered synchronously on the caller's thread, with
     * no onBefore or onAfter; only the network path brackets its result with them.
     */
    public void getDetectPlan(String iotId, final DataCallback callback) {
        if (TextUtils.isEmpty(iotId)) {
            if (null != callback) {
                ALog.w(TAG, "getDetectPlan Error");
                callback.onFailure(ErrorCode.IOTID_EMPTY, "iotId is Empty");
            }

            return;
        }

        // getLocal also discards a stale or other-device cache, so a miss always leaves
        // mDetectPlan null.
        PlanBean planBean = getLocal(iotId);
        ALog.w(TAG, "getDetectPlan getLocal: " + (null == planBean? "null" : planBean.toString()));

        if (null != planBean) {
            if (null != callback) {
                callback.onSuccess(planBean);
            }

            return;
        }

        getFromNet(iotId, callback);
    }

    public void updatePlan(final String iotId, final JSONArray array, final DataCallback callback) {
        if (null != callback) {
            callback.onBefore();
        }

        Map<String, Object> valueMap = new HashMap<>(1);
        valueMap.put("AlarmNotifyPlan", array);
        SettingsCtrl.getInstance().updateSettingsWithoutGetProperties(iotId, valueMap, new SettingsCtrl.AbstractUpdateSettingCallback() {
            @Override
            public void onSuccess(String key, Object value) {
                // The same PlanBean object is updated in place for the same device, so callers
                // holding the earlier reference see the new sections; another device gets a fresh
                // object.
                if (null == mDetectPlan || !TextUtils.equals(iotId, mIotId)) {
                    mDetectPlan = new PlanBean();
                }
                mIotId = iotId;

                // The cache is rebuilt from the array that was sent, without reading the property
                // back.
                PlanBean planBean = convertToSectionList(array);
                mDetectPlan.setDaily(planBean.isDaily());
                mDetectPlan.setTimeSectionList(planBean.getTimeSectionList());

                // Restarts the five-minute validity window.
                mLastUpdateTimestamp = System.currentTimeMillis();

                if (null != callback) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Reads the field when the runnable runs on the main thread, not when
                            // it was posted.
                            callback.onSuccess(mDetectPlan);
                            callback.onAfter();
                        }
                    });
                }
            }

            @Override
            public void onFail(String s) {
                processErrorState(s, callback);
            }
        });
    }

    /**
     * Returns the cache only for the same iotId within EXPIRED_TIME inclusive: updated at t, it is
     * still served at t + 300000 ms and dropped at t + 300001 ms.
     */
    private PlanBean getLocal(@NonNull String iotId) {
        if (null != mDetectPlan) {
            if (iotId.equals(mIotId) &&
                    (System.currentTimeMillis() - mLastUpdateTimestamp) <= EXPIRED_TIME) {  // 不超过五分钟,认为有效
                return mDetectPlan;
            }
        }

        mDetectPlan = null;

        return null;
    }

    private void getFromNet(@NonNull final String iotId, final DataCallback callback) {
        ALog.w(TAG, "getDetectPlan getFromNet: " + iotId);
        if (null != callback) {
            callback.onBefore();
        }

        // 获取属性
        SettingsCtrl.getInstance().getProperties(iotId,
                new SettingsCtrl.AbstractUpdateSettingCallback("AlarmNotifyPlan") {
                    @Override
                    public void onSuccess(String key, Object value) {
                        ALog.w(TAG, "onSuccess:" + value);

                        mIotId = iotId;
                        // The property value is expected as a JSON array string.
                        JSONArray array = JSON.parseArray((String) value);
                        final PlanBean planBean = convertToSectionList(array);
                        mDetectPlan = planBean;
                        mLastUpdateTimestamp = System.currentTimeMillis();

                        if (null != callback) {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onSuccess(planBean);
                                    callback.onAfter();
                                }
                            });
                        }
                    }

                    @Override
                    public void onFail(String s) {
                        ALog.w(TAG, "onFail:" + s);
                        processErrorState(s, callback);
                    }
                });
    }

    /**
     * Each array entry holds BeginTime, EndTime and DayOfWeek. Entries with equal begin and end
     * are treated as closed and left out. isDaily is true only for exactly seven entries, all open
     * and all sharing the first entry's times. For example, seven entries of 100 to 200 give
     * daily; if one of them is 100 to 100, it is dropped and daily becomes false. An empty array
     * gives a non-daily plan with an empty list.
     */
    private PlanBean convertToSectionList(JSONArray array) {
        PlanBean planBean = new PlanBean();

        int size = array.size();
        if (size == 0) {
            planBean.setDaily(false);
            planBean.setTimeSectionList(new ArrayList<PlanBean.TimeSectionBean>());

            return planBean;
        }

        List<PlanBean.TimeSectionBean> sectionList = new ArrayList<>(size);

        // 七条数据时才可能是每天相同的计划
        boolean isDaily = size == 7;
        // The first entry's times are kept as the reference that the later entries are compared
        // with for the daily check.
        int BeginTime = array.getJSONObject(0).getInteger("BeginTime");
        int EndTime = array.getJSONObject(0).getInteger("EndTime");
        if (BeginTime != EndTime) {                                                                 // 不是全部关闭情况
            // 第一条数据的时间
            PlanBean.TimeSectionBean sectionBean = new PlanBean.TimeSectionBean();
            sectionBean.setBegin(BeginTime);
            sectionBean.setEnd(EndTime);
            sectionBean.setDayOfWeek(array.getJSONObject(0).getInteger("DayOfWeek"));
            sectionList.add(sectionBean);
        }

        for (int i = 1; i < size; i++) {                            // 第一条数据已在上面处理
            PlanBean.TimeSectionBean section = new PlanBean.TimeSectionBean();
            section.setBegin(array.getJSONObject(i).getInteger("BeginTime"));
            section.setEnd(array.getJSONObject(i).getInteger("EndTime"));

            if (section.getBegin() == section.getEnd()) {           // 过滤不符合设置的设置
                isDaily = false;
                continue;
            }

            if (isDaily) {                                          // 判断每天的开启和关闭的时间一样
                isDaily = (section.getBegin() == BeginTime) && (section.getEnd() == EndTime);
            }

            section.setDayOfWeek(array.getJSONObject(i).getInteger("DayOfWeek"));

            sectionList.add(section);
        }

        // Sorts the list in place using TimeSectionBean's natural ordering.
        sortSections(sectionList);

        planBean.setDaily(isDaily);
        planBean.setTimeSectionList(sectionList);

        return planBean;
    }

    /**
     * True for a non-null plan with no sections, meaning every entry was closed or the array was
     * empty; a null plan gives false.
     */
    public boolean isAllDayClose(PlanBean planBean) {
        return (null != planBean) &&
                (null == planBean.getTimeSectionList() || planBean.getTimeSectionList().size() == 0);
    }

    // 对时间段排序
    @NonNull
    private static List<PlanBean.TimeSectionBean> sortSections(List<PlanBean.TimeSectionBean> list) {
        // A null list yields a new empty list, and a one-element list is returned without sorting.
        if (null == list) {
            return new ArrayList<>(0);
        }

        if (list.size() == 1) {
            return list;
        }

        Collections.sort(list);

        return list;
    }

    /**
     * Reads code and message only from text shaped like a JSON object, e.g.
     * {"code":500,"message":"busy"} gives onFailure(500, "busy"). Any other text gives -1 and an
     * empty message.
     */
    private void processErrorState(final String s, final DataCallback callback) {
        if (null == callback) {
            return;
        }

        int code = -1;
        String errorMsg = "";
        if (!TextUtils.isEmpty(s) && s.startsWith("{") && s.endsWith("}")) {
            JSONObject object = JSON.parseObject(s);
            if (null != object) {
                if (object.containsKey("code")) {
                    code = object.getInteger("code");
                }

                if (object.containsKey("message")) {
                    errorMsg = object.getString("message");
                }
            }
        }

        final int finalCode = code;
        final String finalErrorMsg = errorMsg;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(finalCode, finalErrorMsg);
                callback.onAfter();
            }
        });
    }

    /**
     * Network-path order: onBefore on the caller's thread, then onSuccess or onFailure, then
     * onAfter, the last two on the main thread.
     */
    public interface DataCallback {
        void onBefore();
        void onSuccess(PlanBean result);
        void onFailure(int code, String errMsg);
        void onAfter();
    }

    /**
     * Leaves only onSuccess to implement; failures are just logged.
     */
    public static abstract class AbstractDataCallback implements DataCallback {
        private static final String TAG = "DetectTimePlanManager";

        @Override
        public void onBefore(){}

        @Override
        public void onFailure(int code, String errMsg){
            ALog.w(TAG, "code: " + code + " ,errMsg: " + errMsg);
        }

        @Override
        public void onAfter(){}
    }
}
