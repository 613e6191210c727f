/*
 * Null-or-empty checks for string arrays and SimpleArrayMap instances, used when parsing queries
 * to skip absent or blank input.
 */
package com.example.lib_utils;

import androidx.collection.SimpleArrayMap;

public class ArrayUtil {
    public static boolean isEmpty(String []datas) {
        if(datas == null || datas.length == 0 ) {
            return true;
        }
        return false;
    }

    public static boolean isEmpty(SimpleArrayMap datas) {
        if(datas == null || datas.size() == 0) {
            return true;
        }
        return false;
    }
}
