/*
 * Models a login result: a numeric code, a message, a token string and a nested UserBean that
 * holds the account fields. UserBean is a static nested class, so it can be built on its own.
 * ParamsBean is an inner class and needs an enclosing LoginBack instance to exist. Every member is
 * a plain accessor with no validation and no defaults beyond Java's own.
 */
package com.aliyun.iot.ilop.eyrizon.page.bean;

public class LoginBack {

    /**
     * code is primitive, so it reads 0 until it is set, and nothing here tells a missing code
     * apart from a real 0.
     */
    private int code;
    private String msg;
    private String token;
    /**
     * Stays null until setUser is called, so callers must check it before reading user fields
     * through getUser.
     */
    private UserBean user;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getToken() {
        return token;
    }

    public UserBean getUser() {
        return user;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUser(UserBean user) {
        this.user = user;
    }

    /**
     * Because it is static, instances need no LoginBack, and this matters for any code that
     * creates it directly or by reflection.
     */
    public static class UserBean {

        private String address;
        private String authCode;
        private String avatar;
        private String createBy;
        private String createTime;
        /**
         * delFlag, remark and searchValue are typed Object, so they accept any value and callers
         * must cast them or test their runtime type before use.
         */
        private Object delFlag;
        private String muserEmail;
        /**
         * muserId and vipId are primitive ints and read 0 when absent. muserId has the same int
         * type as the muserId fields in IdentityIdBean and NoticeSysBean.
         */
        private int muserId;
        private String muserName;
        private String muserPassword;
        private String muserPhone;
        private String nickName;
        private String openId;
        /**
         * params holds a ParamsBean, which declares no members, so it carries no data beyond being
         * present or null.
         */
        private ParamsBean params;
        private Object remark;
        private Object searchValue;
        private String sex;
        private String status;
        private String updateBy;
        private String updateTime;
        private int vipId;
        private String weChat;

        public String getAddress() {
            return address;
        }

        public String getAuthCode() {
            return authCode;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getCreateBy() {
            return createBy;
        }

        public String getCreateTime() {
            return createTime;
        }

        /**
         * Returns the stored reference as it is, and its runtime type depends entirely on what was
         * passed to setDelFlag.
         */
        public Object getDelFlag() {
            return delFlag;
        }

        public String getMuserEmail() {
            return muserEmail;
        }

        public int getMuserId() {
            return muserId;
        }

        public String getMuserName() {
            return muserName;
        }

        public String getMuserPassword() {
            return muserPassword;
        }

        public String getMuserPhone() {
            return muserPhone;
        }

        public String getNickName() {
            return nickName;
        }

        public String getOpenId() {
            return openId;
        }

        public ParamsBean getParams() {
            return params;
        }

        public Object getRemark() {
            return remark;
        }

        public Object getSearchValue() {
            return searchValue;
        }

        public String getSex() {
            return sex;
        }

        public String getStatus() {
            return status;
        }

        public String getUpdateBy() {
            return updateBy;
        }

        public String getUpdateTime() {
            return updateTime;
        }

        public int getVipId() {
            return vipId;
        }

        public String getWeChat() {
            return weChat;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public void setAuthCode(String authCode) {
            this.authCode = authCode;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public void setCreateBy(String createBy) {
            this.createBy = createBy;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }

        public void setDelFlag(Object delFlag) {
            this.delFlag = delFlag;
        }

        public void setMuserEmail(String muserEmail) {
            this.muserEmail = muserEmail;
        }

        public void setMuserId(int muserId) {
            this.muserId = muserId;
        }

        public void setMuserName(String muserName) {
            this.muserName = muserName;
        }

        public void setMuserPassword(String muserPassword) {
            this.muserPassword = muserPassword;
        }

        public void setMuserPhone(String muserPhone) {
            this.muserPhone = muserPhone;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }

        public void setOpenId(String openId) {
            this.openId = openId;
        }

        public void setParams(ParamsBean params) {
            this.params = params;
        }

        public void setRemark(Object remark) {
            this.remark = remark;
        }

        public void setSearchValue(Object searchValue) {
            this.searchValue = searchValue;
        }

        public void setSex(String sex) {
            this.sex = sex;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setUpdateBy(String updateBy) {
            this.updateBy = updateBy;
        }

        public void setUpdateTime(String updateTime) {
            this.updateTime = updateTime;
        }

        public void setVipId(int vipId) {
            this.vipId = vipId;
        }

        public void setWeChat(String weChat) {
            this.weChat = weChat;
        }
    }

    /**
     * As a non-static inner class it can only be created with an enclosing LoginBack instance, for
     * example outer.new ParamsBean(), even though it declares no fields.
     */
    public class ParamsBean {

    }
}
