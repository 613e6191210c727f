package com.aliyun.iot.ipcview.beans;

import java.util.List;

/**
 * A camera's alarm-notify plan (property AlarmNotifyPlan): the open time span of each day of
 * the week, in seconds of the day, and whether every day has the same span.
 */
public class PlanBean {

    private boolean daily;
    private List<TimeSectionBean> timeSectionList;

    public List<TimeSectionBean> getTimeSectionList() {
        return timeSectionList;
    }

    public boolean isDaily() {
        return daily;
    }

    public void setDaily(boolean daily) {
        this.daily = daily;
    }

    public void setTimeSectionList(List<TimeSectionBean> timeSectionList) {
        this.timeSectionList = timeSectionList;
    }

    @Override
    public String toString() {
        return "PlanBean{daily=" + daily + ", timeSectionList=" + timeSectionList + "}";
    }

    /**
     * One day's span; ordered by day of the week, then by begin.
     */
    public static class TimeSectionBean implements Comparable<TimeSectionBean> {

        private int dayOfWeek;
        private int begin;
        private int end;

        public int getBegin() {
            return begin;
        }

        public int getDayOfWeek() {
            return dayOfWeek;
        }

        public int getEnd() {
            return end;
        }

        public void setBegin(int begin) {
            this.begin = begin;
        }

        public void setDayOfWeek(int dayOfWeek) {
            this.dayOfWeek = dayOfWeek;
        }

        public void setEnd(int end) {
            this.end = end;
        }

        @Override
        public int compareTo(TimeSectionBean other) {
            if (dayOfWeek != other.dayOfWeek) {
                return Integer.compare(dayOfWeek, other.dayOfWeek);
            }
            return Integer.compare(begin, other.begin);
        }

        @Override
        public String toString() {
            return "{dayOfWeek=" + dayOfWeek + ", begin=" + begin + ", end=" + end + "}";
        }
    }
}
