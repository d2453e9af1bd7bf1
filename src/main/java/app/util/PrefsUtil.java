package app.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsUtil {
    /** The file getStringPref and putStringPref use. */
    public static final String DEFAULT_PREFS_NAME = "hm_prefs";

    public static SharedPreferences getSharedPreferences(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static String getStringPref(Context context, String key, String defValue) {
        return getSharedPreferences(context, DEFAULT_PREFS_NAME).getString(key, defValue);
    }

    public static void putStringPref(Context context, String key, String value) {
        getSharedPreferences(context, DEFAULT_PREFS_NAME).edit().putString(key, value).apply();
    }
}
