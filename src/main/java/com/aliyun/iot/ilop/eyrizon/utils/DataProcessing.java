/*
 * Masks a phone number by keeping its first three and last four characters and putting four
 * asterisks in place of the middle four.
 */
package com.aliyun.iot.ilop.eyrizon.utils;

public class DataProcessing {
    /**
     * 隐私保护  123****5678
     */

    public static String changPhoneNumber(String phoneNumber) {
        StringBuffer buffer = new StringBuffer();
        // Input longer than 10 characters is masked. For example, "13812345678" becomes
        // "138****5678". Characters after index 11 are dropped, shorter input returns "", and null
        // throws at length().
        if (phoneNumber.length() > 10) {
            buffer.append(phoneNumber.substring(0, 3));
            String substring = phoneNumber.substring(3, 7);
            String replace = substring.replace(substring, "****");
            buffer.append(replace);
            buffer.append(phoneNumber.substring(7, 11));
            return buffer.toString();
        } else {
            return "";
        }
    }
}
