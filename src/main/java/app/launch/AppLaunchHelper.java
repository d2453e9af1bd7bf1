/*
 * Handles a four-character launch password kept as a CryptoUtils.sha1 hash in SharedPreferences,
 * and starts apps through VActivityManager. savePassword hashes and stores the password.
 * checkPassword hashes the input and compares it with what getPassword reads back from the same
 * file and key. Launch problems go to reportLaunchError, which records an analytics event and
 * shows a toast.
 */
package app.launch;

import android.content.Context;
import android.content.SharedPreferences;

import app.ads.Logger;
import app.util.Analytics;
import app.util.CryptoUtils;
import app.util.PrefsUtil;
import app.util.ToastUtils;

import com.lody.virtual.client.ipc.VActivityManager;
import com.quanevik.hidemaster.HmApp;
import com.quanevik.hidemaster.R;

import java.util.HashMap;

public class AppLaunchHelper {
    public static final String LAUNCH_PWD_KEY
            = "launch_pwd";

    public static final String EMPTY_KEY
            = "";

    //检查密码是否正确
    public static boolean checkPassword(Context context, CharSequence password) {
        // Null or empty input and any length other than 4 are rejected before hashing, so "1234"
        // reaches the comparison but "12345" never does.
        if (CryptoUtils.isEmpty(password))
            return false;

        if (password.length() != 4)
            return false;

        return CryptoUtils.sha1(password.toString())
                .equals(getPassword(context));
    }

    public static String getPassword(Context context) {
        // Uses LAUNCH_PWD_KEY as the preferences file name, and EMPTY_KEY both as the entry key
        // and as the default when nothing is stored.
        return PrefsUtil
                .getSharedPreferences(context, LAUNCH_PWD_KEY)
                .getString(EMPTY_KEY, EMPTY_KEY);
    }

    public static boolean hasPassword(Context context) {
        return !CryptoUtils.isEmpty(getPassword(context));
    }

    public static void launchApp(String appPkgName, String appName) {
        // Missing names are reported without trying a launch. Exceptions from the launch itself
        // are logged and reported with the app name and message.
        if (CryptoUtils.isEmpty(appPkgName) || CryptoUtils.isEmpty(appName)) {
            HashMap<String, Object> params = new HashMap<>();
            params.put("error", "appPkgName or appName is null");
            reportLaunchError(params);
            return;
        }

        try {
            VActivityManager.get().launchApp(0, appPkgName);
        } catch (Exception e) {
            Logger.info("HmAppLaunchHelper", e.getMessage());
            HashMap<String, Object> params = new HashMap<>();
            params.put("app", appName);
            params.put("error", e.getMessage());
            reportLaunchError(params);
        }
    }

    public static void reportLaunchError(HashMap<String, Object> params) {
        if (params == null)
            return;

        Analytics.trackEvent(HmApp.getInstance(),
                "event_id_star_app_error",
                params);
        ToastUtils.showShort(R.string.app_failed_to_open);
    }

    public static void savePassword(Context context, String password) {
        // There is no length check here, so a password saved with other than four characters can
        // never pass checkPassword.
        password = CryptoUtils.sha1(password);

        SharedPreferences.Editor e = PrefsUtil
                .getSharedPreferences(context, LAUNCH_PWD_KEY)
                .edit();

        e.putString(EMPTY_KEY, password);
        e.apply();
    }
}
