package com.aliyun.iot.ipcview.beans;

import java.util.List;

/**
 * The event-record plan bound to a camera (getEventRecordPlan2Dev): its id and name, the event
 * types it records, allDay 1 for all day, else its time sections.
 */
public class EventRecordPlanResponse {

    private String planId;
    private String name;
    private List<Integer> eventTypeList;
    private int allDay;
    private List<TimeSectionForPlan> timeSectionList;

    public int getAllDay() {
        return allDay;
    }

    public List<Integer> getEventTypeList() {
        return eventTypeList;
    }

    public String getName() {
        return name;
    }

    public String getPlanId() {
        return planId;
    }

    public List<TimeSectionForPlan> getTimeSectionList() {
        return timeSectionList;
    }

    public void setAllDay(int allDay) {
        this.allDay = allDay;
    }

    public void setEventTypeList(List<Integer> eventTypeList) {
        this.eventTypeList = eventTypeList;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPlanId(String planId) {
        this.planId = planId;
    }

    public void setTimeSectionList(List<TimeSectionForPlan> timeSectionList) {
        this.timeSectionList = timeSectionList;
    }
}
