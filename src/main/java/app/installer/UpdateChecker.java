/*
 * Asks the server for update info and reports it through one callback call. The call says whether
 * the server's version name is newer than the installed one and whether the update is forced. A
 * request failure or an unparseable response is reported as (null, false, false). Version names
 * are compared numerically, part by part, through compareVersions and versionPart.
 */
package app.installer;

import android.content.Context;

import app.ads.AdConfigManager;
import app.ads.ApiClient;
import app.ads.Logger;
import config.model.UpdateInfo;

import java.math.BigInteger;

public class UpdateChecker {
    public static final String TAG = UpdateChecker.class.getSimpleName();

    public static void checkForUpdate(final Context context, final UpdateCallback updateCallback) {
        ApiClient.sendRequest(context, 0, "update", null, new ApiClient.ApiCallback() {
            @Override
            public void onFailure(Exception exc) {
                updateCallback.onUpdateResult(null, false, false);
            }

            @Override
            public void onSuccess(String str) {
                UpdateInfo updateInfo = UpdateInfo.parse(str);
                if (updateInfo == null) {
                    updateCallback.onUpdateResult(null, false, false);
                    return;
                }
                Logger.debug(UpdateChecker.TAG, "update info: %s", str);
                // A forced update is reported as given, whether or not the version is newer.
                updateCallback.onUpdateResult(updateInfo, compareVersions(updateInfo.getVersionName(), AdConfigManager.getVersionName(context)) > 0, updateInfo.isForceUpdate());
            }
        });
    }

    /**
     * Compares dotted version names part by part as numbers, so "1.10.0" is newer than "1.2.0";
     * a missing part counts as 0 and only the leading digits of a part count.
     */
    private static int compareVersions(String left, String right) {
        // split takes a regex, so the dot must be escaped.
        String[] leftParts = left.split("\\.");
        String[] rightParts = right.split("\\.");
        // Loops to the longer length, so "1.2" against "1.2.0" compares 0 with 0 in the third part
        // and returns 0.
        for (int i = 0; i < Math.max(leftParts.length, rightParts.length); i++) {
            int cmp = versionPart(leftParts, i).compareTo(versionPart(rightParts, i));
            if (cmp != 0) {
                return cmp;
            }
        }
        return 0;
    }

    private static BigInteger versionPart(String[] parts, int i) {
        // Keeps the digits before the first non-digit: "3-beta" gives 3, and "rc1" gives an empty
        // string and so 0.
        String digits = i < parts.length ? parts[i].replaceAll("\\D.*", "") : "";
        // BigInteger keeps very long numeric parts from overflowing.
        return digits.isEmpty() ? BigInteger.ZERO : new BigInteger(digits);
    }

    public interface UpdateCallback {
        void onUpdateResult(UpdateInfo updateInfo, boolean hasUpdate, boolean forceUpdate);
    }
}
