package com.aliyun.iot.ilop.eyrizon.page.bean;

/**
 * The user record answered by provider/app/user/inner/getById: the same fields as
 * LoginBack.UserBean (the password, a mask here, and WeChat binding are read from it).
 */
public class ByIdBean extends LoginBack.UserBean {
}
