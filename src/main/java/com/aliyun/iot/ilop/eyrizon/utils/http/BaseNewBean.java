package com.aliyun.iot.ilop.eyrizon.utils.http;

/**
 * Answer envelope {code, message, data}; code "200" means success.
 */
public class BaseNewBean<T> {

    private String code;
    private String message;
    private T data;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }
}
