/*
 * Carries a backend answer whose payload is a list of T; it has getters only, so whatever fills it
 * sets the fields itself.
 */
package com.aliyun.iot.ilop.eyrizon.page.bean;

import java.util.List;

/**
 * Answer envelope {code, message, data[]}; code "200" means success.
 */
public class BaseNewListBean<T> {

    /**
     * A string, so callers check success with "200".equals(...) rather than as a number.
     */
    private String code;
    private String message;
    private List<T> data;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public List<T> getData() {
        return data;
    }
}
