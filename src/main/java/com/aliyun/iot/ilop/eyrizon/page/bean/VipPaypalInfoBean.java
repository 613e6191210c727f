/*
 * Holds two string values, endTime and isLiberal, with no parsing or validation.
 */
package com.aliyun.iot.ilop.eyrizon.page.bean;

public class VipPaypalInfoBean {
    private String endTime;
    private String isLiberal;

    public String getEndTime() {
        return endTime;
    }

    /**
     * isLiberal is a String, so callers compare its text rather than test a boolean.
     */
    public String getIsLiberal() {
        return isLiberal;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setIsLiberal(String isLiberal) {
        this.isLiberal = isLiberal;
    }
}
