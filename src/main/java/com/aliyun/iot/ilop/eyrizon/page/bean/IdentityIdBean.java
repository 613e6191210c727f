/*
 * Pairs a string identityId with a primitive int muserId, which reads 0 when it was never set.
 */
package com.aliyun.iot.ilop.eyrizon.page.bean;

public class IdentityIdBean {
    private String identityId;
    private int muserId;

    public String getIdentityId() {
        return identityId;
    }

    public int getMuserId() {
        return muserId;
    }

    public void setIdentityId(String identityId) {
        this.identityId = identityId;
    }

    public void setMuserId(int muserId) {
        this.muserId = muserId;
    }
}
