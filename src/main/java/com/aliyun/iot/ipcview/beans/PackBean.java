/*
 * Carries the attributes of one package record as private fields, each with a getter and a setter,
 * and has no other behaviour. Setters store values exactly as given, without range or null checks.
 * Numeric fields start at 0 and string fields at null until set. The class defines no equals or
 * hashCode, so two instances with the same values still compare unequal.
 */
package com.aliyun.iot.ipcview.beans;

public class PackBean {

    private int id;
    private String packageCode;
    private String packageNameUs;
    private String packageNameCn;
    private int categoryId;
    /**
     * Stored as a double, so sums can pick up binary rounding error: 0.1 + 0.2 gives
     * 0.30000000000000004, and exact decimal sums need BigDecimal.
     */
    private double packagePrice;
    /**
     * Unlike packagePrice this is a String, so comparing the two first requires parsing, which
     * throws NumberFormatException on non-numeric text.
     */
    private String originalPrice;
    private String packageSpecification;
    private String packageRecordType;
    /**
     * This field, packageLifecycle and effectiveDay are ints with no lower bound enforced, so
     * negative values are stored as given.
     */
    private int packageMonths;
    private int packageLifecycle;
    private int effectiveDay;
    private String packageDesc;
    private String createdBy;
    /**
     * Timestamps here and in updateTime are kept as strings with no parsing or format check.
     */
    private String createdTime;
    private String updateBy;
    private String updateTime;
    /**
     * Free text; this class gives it no meaning and checks no allowed values.
     */
    private String flag;

    public int getCategoryId() {
        return categoryId;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public String getCreatedTime() {
        return createdTime;
    }

    public int getEffectiveDay() {
        return effectiveDay;
    }

    public String getFlag() {
        return flag;
    }

    public int getId() {
        return id;
    }

    public String getOriginalPrice() {
        return originalPrice;
    }

    public String getPackageCode() {
        return packageCode;
    }

    public String getPackageDesc() {
        return packageDesc;
    }

    public int getPackageLifecycle() {
        return packageLifecycle;
    }

    public int getPackageMonths() {
        return packageMonths;
    }

    public String getPackageNameCn() {
        return packageNameCn;
    }

    public String getPackageNameUs() {
        return packageNameUs;
    }

    public double getPackagePrice() {
        return packagePrice;
    }

    public String getPackageRecordType() {
        return packageRecordType;
    }

    public String getPackageSpecification() {
        return packageSpecification;
    }

    public String getUpdateBy() {
        return updateBy;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public void setCreatedTime(String createdTime) {
        this.createdTime = createdTime;
    }

    public void setEffectiveDay(int effectiveDay) {
        this.effectiveDay = effectiveDay;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setOriginalPrice(String originalPrice) {
        this.originalPrice = originalPrice;
    }

    public void setPackageCode(String packageCode) {
        this.packageCode = packageCode;
    }

    public void setPackageDesc(String packageDesc) {
        this.packageDesc = packageDesc;
    }

    public void setPackageLifecycle(int packageLifecycle) {
        this.packageLifecycle = packageLifecycle;
    }

    public void setPackageMonths(int packageMonths) {
        this.packageMonths = packageMonths;
    }

    public void setPackageNameCn(String packageNameCn) {
        this.packageNameCn = packageNameCn;
    }

    public void setPackageNameUs(String packageNameUs) {
        this.packageNameUs = packageNameUs;
    }

    public void setPackagePrice(double packagePrice) {
        this.packagePrice = packagePrice;
    }

    public void setPackageRecordType(String packageRecordType) {
        this.packageRecordType = packageRecordType;
    }

    public void setPackageSpecification(String packageSpecification) {
        this.packageSpecification = packageSpecification;
    }

    public void setUpdateBy(String updateBy) {
        this.updateBy = updateBy;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }
}
