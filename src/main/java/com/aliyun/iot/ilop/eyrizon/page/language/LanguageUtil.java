package com.aliyun.iot.ilop.eyrizon.page.language;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.aliyun.iot.ilop.eyrizon.utils.Constant;
import com.aliyun.iot.ilop.eyrizon.utils.SharedDataUtil;

import java.util.Locale;

/**
 * The app's language: the Language_APP_DEF setting (as StartActivity stores it) applied to
 * contexts. Chinese and English are chosen by it; with no choice the system language holds.
 */
public class LanguageUtil {

    /** The system's own locale, e.g. zh_CN_#Hans for simplified Chinese. */
    public static Locale getSystemLocal() {
        return Resources.getSystem().getConfiguration().getLocales().get(0);
    }

    /** Locale of a Language_APP_DEF value ("Language_CHINESE" or "language zh", "Language_ENGLISH"). */
    public static Locale getLanguageLocale(String language) {
        if (Constant.Language.CHINESE.equals(language) || "language zh".equals(language)) {
            return Locale.SIMPLIFIED_CHINESE;
        } else if (Constant.Language.ENGLISH.equals(language)) {
            return Locale.US;
        }
        return getSystemLocal();
    }

    private static Configuration localConfiguration(Context context) {
        Locale locale = getLanguageLocale(SharedDataUtil.getSharedStringData(context, Constant.SharedKey.Language_APP_DEF));
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return configuration;
    }

    /** A context of the given one in the app's language (for an activity's attachBaseContext). */
    public static Context getNewLocalContext(Context context) {
        return context.createConfigurationContext(localConfiguration(context));
    }

    /** Puts the context's own resources (the application's, after a configuration change) in the app's language. */
    @SuppressWarnings("deprecation")
    public static void attachBaseContext(Context context) {
        Resources resources = context.getResources();
        resources.updateConfiguration(localConfiguration(context), resources.getDisplayMetrics());
    }
}
