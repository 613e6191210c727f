/*
 * True only for null or a zero-length string; " " counts as non-empty.
 */
package com.aliyun.iot.ilop.eyrizon.utils;

public class StringUtils {

    public static boolean isNullOrEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
