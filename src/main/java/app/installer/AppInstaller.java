/*
 * Wraps the VirtualCore engine for one app at a time. installApp installs an app found on the
 * device from its source path, and the other methods clear its data, stop it or launch it by
 * package name, each for user 0. Install results reach the caller only through InstallCallback, in
 * one of four outcomes.
 */
package app.installer;

import com.lody.virtual.client.core.VirtualCore;
import com.lody.virtual.remote.InstallOptions;
import com.lody.virtual.remote.InstallResult;
import com.quanevik.hidemaster.R;

import app.ads.Logger;
import app.info.AppInfo;

public class AppInstaller {
    public static final String TAG = AppInstaller.class.getSimpleName();

    public static void installApp(final AppInfo appInfo, final InstallCallback installCallback) {
        // An app already installed from the same source path ends with onAlreadyInstalled, and no
        // install is attempted.
        if (VirtualCore.get().getInstalledAppInfoByPath(appInfo.getSourceDir(), 0) != null) {
            installCallback.onAlreadyInstalled();
        } else {
            VirtualCore.get().installPackage(appInfo.getSourceDir(), InstallOptions.makeOptions(false, false, InstallOptions.UpdateStrategy.TERMINATE_IF_EXIST), new VirtualCore.InstallCallback() {
                @Override
                public void onFinish(InstallResult installResult) {
                    if (installResult.isSuccess) {
                        installCallback.onInstalled();
                    } else if (VirtualCore.get().getContext().getString(R.string.virtual_core_x64_engine_not_installed).equals(installResult.error)) {
                        installCallback.onEngineMissing();
                    } else {
                        // Only this generic failure path logs the error and package name.
                        installCallback.onInstallFailed();
                        Logger.warn(TAG, installResult.error + " for " + installResult.packageName);
                    }
                }
            });
        }
    }

    public static void clearApp(AppInfo appInfo) {
        VirtualCore.get().clearPackage(appInfo.getPackageName());
    }

    public static void stopApp(AppInfo appInfo) {
        VirtualCore.get().killApp(appInfo.getPackageName(), 0);
    }

    public static void launchApp(AppInfo appInfo) {
        VirtualCore.get().launchApp(appInfo.getPackageName(), 0);
    }

    public interface InstallCallback {
        void onAlreadyInstalled();

        void onEngineMissing();

        void onInstallFailed();

        void onInstalled();
    }
}
