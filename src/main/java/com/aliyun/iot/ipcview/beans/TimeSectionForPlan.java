package com.aliyun.iot.ipcview.beans;

/**
 * A span of an event-record plan (dayOfWeek, begin, end in seconds of the day): the same as a
 * span of the alarm-notify plan, and ordered the same way.
 */
public class TimeSectionForPlan extends PlanBean.TimeSectionBean {
}
