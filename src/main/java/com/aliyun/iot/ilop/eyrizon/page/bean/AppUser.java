package com.aliyun.iot.ilop.eyrizon.page.bean;

/**
 * The user returned by the login request (LoginBean.appUser) and kept as the current user by
 * UserManager. Same record as LoginBack.UserBean, plus the user's id and the region index
 * ("86" is China) the account was registered in.
 */
public class AppUser extends LoginBack.UserBean {

    private int id;
    private String rIndex;

    public int getId() {
        return id;
    }

    public String getrIndex() {
        return rIndex;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setrIndex(String rIndex) {
        this.rIndex = rIndex;
    }
}
