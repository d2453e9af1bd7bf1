package app.installer;

import com.lody.virtual.client.core.VirtualCore;
import com.lody.virtual.remote.InstallOptions;
import com.lody.virtual.remote.InstallResult;
import com.quanevik.hidemaster.R;

import app.ads.Logger;
import app.info.AppInfo;

public class AppInstaller {
    public static final String TAG = "b";

    /**
     * Checks installation by source path first. If the app is present, onAlreadyInstalled fires
     * and no install is attempted.
     */
    public static void installApp(final AppInfo appInfo, final InstallCallback installCallback) {
        if (VirtualCore.get().s(appInfo.getSourceDir(), 0) != null) {
            installCallback.onAlreadyInstalled();
        } else {
            VirtualCore.get().O(appInfo.getSourceDir(), InstallOptions.c(false, false, InstallOptions.b_2.TERMINATE_IF_EXIST), new VirtualCore.f_2() {
                @Override
                public void a(InstallResult installResult) {
                    // A missing engine is recognised by comparing the error text with a string
                    // resource, so that text and the resource must stay identical.
                    if (installResult.a) {
                        installCallback.onInstalled();
                    } else if (VirtualCore.get().l().getString(R.string.virtual_core_x64_engine_not_installed).equals(installResult.d)) {
                        installCallback.onEngineMissing();
                    } else {
                        // Only the generic failure path is logged.
                        installCallback.onInstallFailed();
                        Logger.warn(TAG, installResult.d + " for " + installResult.c);
                    }
                }
            });
        }
    }

    public static void clearApp(AppInfo appInfo) {
        VirtualCore.get().H0(appInfo.getPackageName());
    }

    public static void stopApp(AppInfo appInfo) {
        VirtualCore.get().d(appInfo.getPackageName(), 0);
    }

    public static void launchApp(AppInfo appInfo) {
        VirtualCore.get().n0(appInfo.getPackageName(), 0);
    }

    public interface InstallCallback {
        void onAlreadyInstalled();

        void onEngineMissing();

        void onInstallFailed();

        void onInstalled();
    }
}
