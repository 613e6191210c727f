package com.aliyun.iot.aep.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import com.aliyun.iot.aep.sdk.framework.AApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the IoT SDK's entry class (com.aliyun.iot.aep.sdk.IoTSmart): the chosen country
 * (kept across restarts in SharedPreferences), the short id of the cloud region that country is
 * served from, and the SDK's language. China (code "86") is served from region "0", every other
 * country from region "1"; a new country from another region changes the domain.
 */
public class IoTSmart {

    private static final String PREFS = "iotsmart_stand_in";
    private static final String KEY_CODE = "country_code";
    private static final String KEY_AREA = "country_area_name";
    private static final String KEY_LANGUAGE = "language";
    private static final String CHINA_CODE = "86";

    public static class Country {
        public String code;
        public String areaName;

        public Country() {
        }

        public Country(String code, String areaName) {
            this.code = code;
            this.areaName = areaName;
        }
    }

    public interface ICountrySelectCallBack {
        void countrySelectSuccess(Country country);
    }

    public interface ICountrySetCallBack {
        void onCountrySet(boolean isDomainChanged);
    }

    private static SharedPreferences prefs() {
        return AApplication.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The country chosen last, or null before any was chosen. */
    public static Country getCountry() {
        String code = prefs().getString(KEY_CODE, null);
        if (code == null) {
            return null;
        }
        return new Country(code, prefs().getString(KEY_AREA, ""));
    }

    /**
     * Keeps the country; the callback learns whether its region differs from the one in use
     * before. The first choice changes no domain, as none was in use yet.
     */
    public static void setCountry(Country country, ICountrySetCallBack callBack) {
        Country old = getCountry();
        boolean domainChanged = old != null && !regionOf(old.code).equals(regionOf(country.code));
        prefs().edit().putString(KEY_CODE, country.code).putString(KEY_AREA, country.areaName).commit();
        if (callBack != null) {
            callBack.onCountrySet(domainChanged);
        }
    }

    /** The numeric id of the region serving the chosen country ("0" China, "1" elsewhere). */
    public static String getShortRegionId() {
        Country country = getCountry();
        return regionOf(country == null ? CHINA_CODE : country.code);
    }

    private static String regionOf(String code) {
        return CHINA_CODE.equals(code) ? "0" : "1";
    }

    /** Language tag ("zh-CN", "en-US") the SDK's pages and messages use. */
    public static void setLanguage(String language) {
        prefs().edit().putString(KEY_LANGUAGE, language).apply();
    }

    /** The countries a country screen offers (used by CountryListActivity). */
    public static List<Country> getCountryList() {
        List<Country> list = new ArrayList<>();
        list.add(new Country("86", "China"));
        list.add(new Country("852", "Hong Kong, China"));
        list.add(new Country("1", "United States"));
        list.add(new Country("44", "United Kingdom"));
        list.add(new Country("49", "Germany"));
        list.add(new Country("33", "France"));
        list.add(new Country("81", "Japan"));
        list.add(new Country("65", "Singapore"));
        return list;
    }
}
