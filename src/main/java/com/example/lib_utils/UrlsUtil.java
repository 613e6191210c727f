/*
 * Extracts query parameters from a URL into one map, combining the regular query with any query
 * string placed after a '?' inside the fragment. getParams takes the still-encoded query and
 * fragment and splits each into key=value pairs without decoding. It then decodes both keys and
 * values into the result map. Fragment pairs are added after query pairs, so a key present in both
 * ends up with the fragment's value. Empty input yields an empty map, not null.
 */
package com.example.lib_utils;

import android.net.Uri;
import android.text.TextUtils;

import androidx.collection.ArrayMap;
import androidx.collection.SimpleArrayMap;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class UrlsUtil {
    public static class UrlsHolder {
        private static final UrlsUtil instance = new UrlsUtil();

        private UrlsHolder() {

        }

        public static UrlsUtil getInstance() {
            return UrlsHolder.instance;
        }
    }

    public static UrlsUtil getInstance() {
        return UrlsHolder.getInstance();
    }

    private SimpleArrayMap<String, String> getParamFromFragment(String fragment, boolean decode) {
        if(TextUtils.isEmpty(fragment)) {
            return null;
        }
        // For "/page?x=1&y=2" the segments are "/page" and "x=1&y=2"; only the second is parsed,
        // so anything after a further '?' is dropped.
        String[] segments = fragment.split("\\?");
        if(segments != null && segments.length > 0) {
            if(segments.length > 1) {
                return queryToMap(segments[1], decode);
            }
        }
        return null;
    }

    private SimpleArrayMap<String, String> queryToMap(String query, boolean decode) {
        SimpleArrayMap<String, String> params = new ArrayMap<>();
        if (TextUtils.isEmpty(query)) {
            return null;
        }
        String[] queries = query.split("&");
        if(!ArrayUtil.isEmpty(queries)) {
            for (int i = 0 ;i < queries.length; i++) {
                String[] param = queries[i].split("=");
                // A pair must split into exactly two parts: "a" and "a=b=c" are skipped, and "a="
                // also splits into a single part, so it is skipped too.
                if(ArrayUtil.isEmpty(param) || param.length != 2) continue;
                if(decode) {
                    try {
                        params.put(param[0], URLDecoder.decode(param[1], "utf-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                } else {
                    params.put(param[0], param[1]);
                }
            }
        } else {
            return null;
        }
        return params;
    }

    private static void putDecoded(ArrayMap<String, String> dest, SimpleArrayMap<String, String> src) {
        for (int i = 0; i < src.size(); i++) {
            // Later puts overwrite earlier ones that share the same decoded key.
            dest.put(Uri.decode(src.keyAt(i)), Uri.decode(src.valueAt(i)));
        }
    }

    public ArrayMap<String, String> getParams(String url) {
        ArrayMap<String, String> params = new ArrayMap<>();
        if(TextUtils.isEmpty(url)) {
            return params;
        }
        Uri uri = Uri.parse(url);
        if(uri == null) {
            return params;
        }
        // The query is split while still encoded, and each key and value is decoded afterwards.
        SimpleArrayMap<String, String> param = queryToMap(uri.getEncodedQuery(), false);
        if(param != null) {
            putDecoded(params, param);
        }
        SimpleArrayMap<String, String> fragmentParam = getParamFromFragment(uri.getEncodedFragment(), false);
        if(fragmentParam != null) {
            putDecoded(params, fragmentParam);
        }
        return params;
    }
}
