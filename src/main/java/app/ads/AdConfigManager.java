/*
 * Keeps an ad configuration and per-user counters in the SharedPreferences file PREFS_NAME, and
 * decides from them whether an ad may be shown. fetchConfig first loads the cached JSON into the
 * static config, then asks ApiClient for a fresh copy. A successful reply replaces config and is
 * cached for the next loadConfig. The launch, ad-show and prompt counters are each keyed by
 * PrefixUtil.getPrefix() plus a fixed suffix, so increments and checks only agree while that
 * prefix stays the same. Until loadConfig or a reply replaces it, config holds the AdConfig field
 * defaults.
 */
package app.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import app.util.CryptoUtils;
import app.util.MapUtils;
import app.util.PrefixUtil;
import app.util.PrefsUtil;

import org.json.JSONObject;

public class AdConfigManager {
    public static final String EMPTY
            = "";

    public static final boolean DEBUG_FLAG =
            false;

    public static final String PLATFORM
            = "android";

    public static final String EMPTY_NAME
            = "";

    public static final String EMPTY_VERSION
            = EMPTY;

    public static final String EMPTY_SUFFIX
            = EMPTY;

    public static final String DEBUG_ENV
            = "debug";

    public static final String PREFS_NAME
            = "ad_cfg";

    public static final String TAG;

    public static final String KEY_CONFIG_JSON
            = "ad_cfg_json";

    public static final String KEY_SHOW_TIMES
            = "show_times";

    public static final String KEY_LAUNCH_TIMES
            = "lau_times";

    public static final String KEY_PROMPT_SHOWN
            = "sp_key_app_prompt_show";

    /**
     * Read by hasReachedLaunchLimit and canShowAd. loadConfig and the fetch callback replace the
     * whole object rather than editing its fields.
     */
    public static AdConfig config;

    static {
        TAG = "";
        config = new AdConfig();
    }

    public static String getTag() {
        return TAG;
    }

    /**
     * Stores the raw JSON text only and leaves config in memory as it is, so a caller that needs
     * config updated must parse the text itself.
     */
    public static void saveConfig(Context context, String jsonCfg) {
        SharedPreferences.Editor e = PrefsUtil
                .getSharedPreferences(context, PREFS_NAME)
                .edit();
        e.putString(KEY_CONFIG_JSON, jsonCfg);
        e.apply();
    }

    public static void loadConfig(Context context) {
        String adConfigJson = PrefsUtil
                .getSharedPreferences(context, PREFS_NAME)
                .getString(KEY_CONFIG_JSON, EMPTY);
        // Whatever parse returns replaces the current config, including its defaults when the text
        // cannot be read.
        config = AdConfig.parse(adConfigJson);
    }

    //保存config josn数据
    public static void saveConfigJson(Context context, String jsonStr) {
        saveConfig(context, jsonStr);
    }

    public static boolean shouldShowPrompt(Context context) {
        String key = PrefixUtil
                .getPrefix() + KEY_PROMPT_SHOWN;

        SharedPreferences sp = PrefsUtil.getSharedPreferences(context, PREFS_NAME);

        // A missing counter reads as 0, so this stays true until incrementPromptShown has run once
        // under the same prefix. Any later count keeps it false.
        int promptCount = sp.getInt(key, 0);

        return promptCount < 1;
    }

    //返回应用版本号
    public static String getVersionName(Context context) {
        // A null context and a package the PackageManager cannot find both give EMPTY_VERSION
        // instead of an exception.
        if (context == null) {
            return EMPTY_VERSION;
        }
        try {
            PackageManager pm = context.getPackageManager();
            String packageName = context.getPackageName();
            PackageInfo pi = pm.getPackageInfo(packageName, 0);
            return pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return EMPTY_VERSION;
        }
    }

    //增加广告展示的次数
    public static void incrementShowTimes(Context context) {
        final String key = PrefixUtil.getPrefix() +
                KEY_SHOW_TIMES;

        SharedPreferences sp
                = PrefsUtil.getSharedPreferences(context, PREFS_NAME);

        // Reads, increments and writes back the counter that canShowAd compares with adShowMax.
        // apply() updates the in-memory preferences at once and writes to disk later.
        int times = sp.getInt(key, 0);

        sp.edit().putInt(key, ++times).apply();
    }

    //增加提示展示的次数
    public static void incrementPromptShown(Context context) {
        String key = PrefixUtil.getPrefix() +
                KEY_PROMPT_SHOWN;

        SharedPreferences sp
                = PrefsUtil.getSharedPreferences(context, PREFS_NAME);

        int times = sp.getInt(key, 0);

        sp.edit().putInt(key, ++times).apply();
    }

    /**
     * The field initializers match the fallbacks in parse, so a missing key and a failed parse
     * give the same values: limit 3, pay enabled, award 2, max 5, type 0.
     */
    public static final class AdConfig {

        public int adShowLimit = 3;
        public boolean enablePay = true;
        public int awardVideoAd = 2;
        public int adShowMax = 5;
        public int adType = 0;

        public static AdConfig parse(String jsonStr) {
            AdConfig config = new AdConfig();

            // Empty text returns the defaults without any parsing. So does text that has no
            // substring "content" anywhere.
            if (CryptoUtils.isEmpty(jsonStr))
                return config;

            if (!jsonStr.contains("content"))
                return config;

            try {
                JSONObject json = new JSONObject(jsonStr);
                // The reply is wrapped: the value under "content" is read as a string and parsed
                // again as JSON. For example, {"content":"{\"adShowMax\":7}"} gives adShowMax 7
                // and defaults for the rest. A missing or unparsable content value throws here,
                // before any field is set, so the catch leaves every field at its default.
                json = new JSONObject(json.getString("content"));
                config.adShowLimit = json.optInt("adShowLimit", 3);
                config.enablePay = json.optBoolean("enablePay", true);
                config.awardVideoAd = json.optInt("awardVideoAd", 2);
                config.adShowMax = json.optInt("adShowMax", 5);
                config.adType = json.optInt("adType", 0);

                Logger.debug(getTag(), "get ad config: %s", config);
            } catch (Exception e) {
                Logger.logThrowable(getTag(), e);
            }
            return config;
        }

        @Override
        public String toString() {
            return new StringBuilder()
                    .append("AdConfig{adShowLimit=")
                    .append(adShowLimit)
                    .append(", enablePay=")
                    .append(enablePay)
                    .append(", awardVideoAd=")
                    .append(awardVideoAd)
                    .append(", adShowMax=")
                    .append(adShowMax)
                    .append(", adType=")
                    .append(adType)
                    .append('}')
                    .toString();
        }
    }

    /**
     * Loads the cached config first, so config holds the last saved values even if the request
     * fails.
     */
    public static void fetchConfig(final Context context) {
        loadConfig(context);

        ApiClient.ApiCallback apiCallback = new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String response) {
                // The raw response is cached even when parse fell back to defaults, and the next
                // loadConfig parses it the same way.
                config = AdConfig.parse(response);
                saveConfigJson(context, response);
            }

            @Override
            public void onFailure(Exception e) {
                Logger.logThrowable(getTag(), e);
            }
        };

        ApiClient.sendRequest(context,
                0,
                "config",
                MapUtils.buildMap("key", "hm_config"),
                apiCallback);
    }

    public static boolean hasReachedLaunchLimit(Context context) {
        String key = PrefixUtil.getPrefix() +
                KEY_LAUNCH_TIMES;

        SharedPreferences sp = PrefsUtil.getSharedPreferences(context, PREFS_NAME);

        // True once the launch counter reaches adShowLimit. With the default of 3, three
        // incrementLaunchTimes calls make it true.
        return sp.getInt(key, 0) >= config.adShowLimit;
    }

    public static boolean canShowAd(Context context) {
        String key = PrefixUtil.getPrefix() +
                KEY_SHOW_TIMES;

        SharedPreferences sp
                = PrefsUtil.getSharedPreferences(context, PREFS_NAME);

        int showTimes = sp.getInt(key, 0);
        // All three conditions must hold. With the defaults (award 2, limit 3, max 5), the result
        // is true after 3 launches and 4 shows. A fifth show makes showTimes 5 and the result
        // false, and an awardVideoAd of 1 or less also makes it false.
        return config.awardVideoAd > 1 &&
                hasReachedLaunchLimit(context) &&
                showTimes < config.adShowMax;
    }

    //增加启动次数
    public static void incrementLaunchTimes(Context context) {
        String key = PrefixUtil.getPrefix() +
                KEY_LAUNCH_TIMES;

        SharedPreferences sp
                = PrefsUtil.getSharedPreferences(context, PREFS_NAME);

        int times = sp.getInt(key, 0);

        sp.edit().putInt(key, ++times).apply();
    }
}
