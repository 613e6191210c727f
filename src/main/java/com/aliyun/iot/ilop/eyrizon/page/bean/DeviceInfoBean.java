/*
 * Plain holder for one device record: a getter and setter per field and no logic. Because it is
 * Serializable, a whole record can travel in an Intent or Bundle extra.
 */
package com.aliyun.iot.ilop.eyrizon.page.bean;

import java.io.Serializable;

/**
 * A device bound to or shared with the account, as the IoT cloud lists it (listBindingByAccount,
 * listBindingByDev). status 1 means online.
 */
public class DeviceInfoBean implements Serializable {

    /**
     * The cloud's id for the device; EqSettingHelp's unbind and reboot requests take this value.
     */
    private String iotId;
    private String productKey;
    private String deviceName;
    /**
     * The name the user gave the device, kept apart from deviceName, which the cloud holds for it.
     */
    private String nickName;
    private String categoryImage;
    private String identityAlias;
    private String identityId;
    /**
     * Left unset, the int stays 0, which is not the online value 1, so a device with no reported
     * status reads as offline.
     */
    private int status;

    public String getCategoryImage() {
        return categoryImage;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getIdentityAlias() {
        return identityAlias;
    }

    public String getIdentityId() {
        return identityId;
    }

    public String getIotId() {
        return iotId;
    }

    public String getNickName() {
        return nickName;
    }

    public String getProductKey() {
        return productKey;
    }

    public int getStatus() {
        return status;
    }

    public void setCategoryImage(String categoryImage) {
        this.categoryImage = categoryImage;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setIdentityAlias(String identityAlias) {
        this.identityAlias = identityAlias;
    }

    public void setIdentityId(String identityId) {
        this.identityId = identityId;
    }

    public void setIotId(String iotId) {
        this.iotId = iotId;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setProductKey(String productKey) {
        this.productKey = productKey;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
