package app.util;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.quanevik.hidemaster.HmApp;

/**
 * The signed-in user's access token, VIP flag and privacy consent, kept in the app's
 * SharedPreferences.
 */
public class UserSession {
    public static final String PREFS_NAME = "user_session";
    public static final String KEY_ACCESS_TOKEN = "access_token";
    public static final String KEY_VIP = "vip";
    public static final String KEY_PRIVACY_ACCEPTED = "privacy_accepted";

    public static SharedPreferences getPrefs() {
        return PrefsUtil.getSharedPreferences(HmApp.getInstance(), PREFS_NAME);
    }

    public static boolean isLoggedIn() {
        return !TextUtils.isEmpty(getAccessToken());
    }

    public static String getAccessToken() {
        return getPrefs().getString(KEY_ACCESS_TOKEN, "");
    }

    public static void saveToken(String token) {
        getPrefs().edit().putString(KEY_ACCESS_TOKEN, token).apply();
    }

    public static boolean isVip() {
        return getPrefs().getBoolean(KEY_VIP, false);
    }

    public static void setVip(boolean vip) {
        getPrefs().edit().putBoolean(KEY_VIP, vip).apply();
    }

    public static boolean isPrivacyAccepted() {
        return getPrefs().getBoolean(KEY_PRIVACY_ACCEPTED, false);
    }

    public static void setPrivacyAccepted(boolean accepted) {
        getPrefs().edit().putBoolean(KEY_PRIVACY_ACCEPTED, accepted).apply();
    }
}
