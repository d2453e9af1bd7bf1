package app.installer;

import android.content.Context;

import app.ads.AdConfigManager;
import app.ads.ApiClient;
import app.ads.Logger;
import config.model.UpdateInfo;

public class UpdateChecker {
    public static final String TAG = "c";

    /**
     * Every failure path, including a network error or an unparsable response, reports null with
     * no update and no forced update.
     */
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
                // The two version names are compared as plain strings, character by character, not
                // as numbers. A forced update is reported as given, whether or not the version is
                // newer.
                updateCallback.onUpdateResult(updateInfo, updateInfo.getVersionName().compareTo(AdConfigManager.getVersionName(context)) > 0, updateInfo.isForceUpdate());
            }
        });
    }

    public interface UpdateCallback {
        void onUpdateResult(UpdateInfo updateInfo, boolean hasUpdate, boolean forceUpdate);
    }
}
