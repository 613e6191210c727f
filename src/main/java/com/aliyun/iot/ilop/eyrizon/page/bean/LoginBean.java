/*
 * Pairs an AppUser with a token string through getters and setters.
 */
package com.aliyun.iot.ilop.eyrizon.page.bean;

/**
 * 登陆返回实体类
 */

public class LoginBean {

    /**
     * The field is public as well as backed by accessors, so code can skip getAppUser and
     * setAppUser and change it directly.
     */
    public AppUser appUser;

    private String token;

    public AppUser getAppUser() {
        return appUser;
    }

    public String getToken() {
        return token;
    }

    public void setAppUser(AppUser appUser) {
        this.appUser = appUser;
    }

    public void setToken(String token) {
        this.token = token;
    }


}
