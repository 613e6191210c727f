/*
 * Holds one batch of event records together with a string and a boolean that travel alongside
 * them. It is a plain data carrier: each field is set and read through its own accessor, with no
 * parsing, checks or logic in between. The event records are instances of a nested inner class, so
 * each one belongs to an enclosing list object.
 */
package com.aliyun.iot.ipcview.beans;

import java.util.List;

public class EqEventList {
    /**
     * Null until setEventList is called; the getter hands back this same list reference, so
     * changes made through it show up here.
     */
    private List<EqEventBean> eventList;
    /**
     * Kept as an unparsed string; nothing here converts it to a time.
     */
    private String nextBeginTime;
    /**
     * Defaults to false when never set.
     */
    private boolean nextValid;

    public List<EqEventBean> getEventList() {
        return eventList;
    }

    public String getNextBeginTime() {
        return nextBeginTime;
    }

    public boolean isNextValid() {
        return nextValid;
    }

    public void setEventList(List<EqEventBean> eventList) {
        this.eventList = eventList;
    }

    public void setNextBeginTime(String nextBeginTime) {
        this.nextBeginTime = nextBeginTime;
    }

    public void setNextValid(boolean nextValid) {
        this.nextValid = nextValid;
    }

    /**
     * Declared without static, so each instance needs an enclosing EqEventList and is created as
     * outer.new EqEventBean(); any code that builds these objects by reflection must supply that
     * outer instance.
     */
    public class EqEventBean {
        private String eventData;
        private String eventDesc;
        private String eventId;
        private String eventPicId;
        private String eventPicThumbUrl;
        private String eventPicUrl;
        /**
         * Both times, like every field here except eventType, are plain strings with no format
         * check.
         */
        private String eventTime;
        private String eventTimeUTC;
        /**
         * Reads 0 when never set.
         */
        private int eventType;
        /**
         * A single String despite the plural name; nothing in this class splits it.
         */
        private String intelligentTypeList;

        public String getEventData() {
            return eventData;
        }

        public String getEventDesc() {
            return eventDesc;
        }

        public String getEventId() {
            return eventId;
        }

        public String getEventPicId() {
            return eventPicId;
        }

        public String getEventPicThumbUrl() {
            return eventPicThumbUrl;
        }

        public String getEventPicUrl() {
            return eventPicUrl;
        }

        public String getEventTime() {
            return eventTime;
        }

        public String getEventTimeUTC() {
            return eventTimeUTC;
        }

        public int getEventType() {
            return eventType;
        }

        public String getIntelligentTypeList() {
            return intelligentTypeList;
        }

        public void setEventData(String eventData) {
            this.eventData = eventData;
        }

        public void setEventDesc(String eventDesc) {
            this.eventDesc = eventDesc;
        }

        public void setEventId(String eventId) {
            this.eventId = eventId;
        }

        public void setEventPicId(String eventPicId) {
            this.eventPicId = eventPicId;
        }

        public void setEventPicThumbUrl(String eventPicThumbUrl) {
            this.eventPicThumbUrl = eventPicThumbUrl;
        }

        public void setEventPicUrl(String eventPicUrl) {
            this.eventPicUrl = eventPicUrl;
        }

        public void setEventTime(String eventTime) {
            this.eventTime = eventTime;
        }

        public void setEventTimeUTC(String eventTimeUTC) {
            this.eventTimeUTC = eventTimeUTC;
        }

        public void setEventType(int eventType) {
            this.eventType = eventType;
        }

        public void setIntelligentTypeList(String intelligentTypeList) {
            this.intelligentTypeList = intelligentTypeList;
        }
    }
}
