// Stand-in for the virtual app engine's InstalledAppInfo: one app imported into the engine (here the phone's own
// installed app, found by its source path).
package com.lody.virtual.remote;

import android.content.pm.ApplicationInfo;

public class InstalledAppInfo {

    public final String packageName;
    /** The source path the app was imported from. */
    public final String apkPath;
    private final ApplicationInfo applicationInfo;

    public InstalledAppInfo(String packageName, String apkPath, ApplicationInfo applicationInfo) {
        this.packageName = packageName;
        this.apkPath = apkPath;
        this.applicationInfo = applicationInfo;
    }

    /** A copy of the app's ApplicationInfo (the same for every user). */
    public ApplicationInfo getApplicationInfo(int userId) {
        return new ApplicationInfo(applicationInfo);
    }
}
