/*
 * Holds one order's six text fields with plain getters and setters, all starting as null, and
 * renders them together in toString.
 */
package com.aliyun.iot.ipcview.beans;

public class NewOrderBean {

    /**
     * No field is parsed or validated; openTime and expireTime are plain strings, so this class
     * never compares them as times.
     */
    private String orderNo;
    private String createType;
    private String openTime;
    private String expireTime;
    private String packageNameUs;
    private String packageNameCn;

    public String getCreateType() {
        return createType;
    }

    public String getExpireTime() {
        return expireTime;
    }

    public String getOpenTime() {
        return openTime;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public String getPackageNameCn() {
        return packageNameCn;
    }

    public String getPackageNameUs() {
        return packageNameUs;
    }

    public void setCreateType(String createType) {
        this.createType = createType;
    }

    public void setExpireTime(String expireTime) {
        this.expireTime = expireTime;
    }

    public void setOpenTime(String openTime) {
        this.openTime = openTime;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public void setPackageNameCn(String packageNameCn) {
        this.packageNameCn = packageNameCn;
    }

    public void setPackageNameUs(String packageNameUs) {
        this.packageNameUs = packageNameUs;
    }

    @Override
    public String toString() {
        // Concatenation turns a null field into the text null, so an unset order prints
        // orderNo='null'; single quotes wrap each value, but quotes inside a value are not
        // escaped.
        return "NewOrderBean{" +
                "orderNo='" + orderNo + '\'' +
                ", createType='" + createType + '\'' +
                ", openTime='" + openTime + '\'' +
                ", expireTime='" + expireTime + '\'' +
                ", packageNameUs='" + packageNameUs + '\'' +
                ", packageNameCn='" + packageNameCn + '\'' +
                '}';
    }
}
