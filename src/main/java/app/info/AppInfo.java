/*
 * Holds what is shown for one installed app: icon, label, package name, install paths and whether
 * it is a system app. Both factories load the icon and label through the PackageManager.
 * fromActivityInfo reads the source dir and system flag from the activity's applicationInfo and
 * leaves nativeLibraryDir null, while fromApplicationInfo also fills nativeLibraryDir. Neither
 * factory sets flags or extraPath, which change only through their setters.
 */
package app.info;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

/**
 * 数据类
 * 一个匹配到一个app的icon和label
 */
public final class AppInfo {

    /**
     * 应用logo
     */
    public Drawable icon;

    /**
     * 应用名称
     */
    public String label;

    /**
     * 包名
     */
    public String packageName;

    /**
     * 应用目录
     */
    public String sourceDir;

    /**
     * 是否系统 app
     */
    public boolean systemApp;

    public int flags;

    public String extraPath;

    public String nativeLibraryDir;

    public static AppInfo fromActivityInfo(Context context,
                                           ActivityInfo info) {
        PackageManager pm = context.getPackageManager();
        AppInfo appInfo = new AppInfo();
        appInfo.setIcon(info.loadIcon(pm));
        appInfo.setLabel(String.valueOf(info.loadLabel(pm)));
        appInfo.setPackageName(info.packageName);
        // info.applicationInfo must be non-null here, because both this line and the flag check
        // below dereference it.
        appInfo.setSourceDir(info.applicationInfo.sourceDir);
        // Set only when the FLAG_SYSTEM bit is present; otherwise systemApp keeps its default of
        // false.
        if ((info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0)
            appInfo.systemApp = true;

        return appInfo;
    }

    public static AppInfo fromApplicationInfo(Context context,
                                              ApplicationInfo info) {
        PackageManager pm = context.getPackageManager();
        AppInfo appInfo = new AppInfo();
        appInfo.setIcon(info.loadIcon(pm));
        appInfo.setLabel(String.valueOf(info.loadLabel(pm)));
        appInfo.setPackageName(info.packageName);
        appInfo.setSourceDir(info.sourceDir);
        appInfo.setNativeLibraryDir(info.nativeLibraryDir);
        // Same FLAG_SYSTEM test as in fromActivityInfo, applied to the application's own flags.
        if ((info.flags & ApplicationInfo.FLAG_SYSTEM) > 0)
            appInfo.systemApp = true;

        return appInfo;
    }

    public String getSourceDir() {
        return sourceDir;
    }

    public void setSourceDir(String sourceDir) {
        this.sourceDir = sourceDir;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getNativeLibraryDir() {
        return nativeLibraryDir;
    }

    public void setNativeLibraryDir(String nativeLibraryDir) {
        this.nativeLibraryDir = nativeLibraryDir;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public boolean isSystemApp() {
        return systemApp;
    }

    public void setSystemApp(boolean systemApp) {
        this.systemApp = systemApp;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public void setExtraPath(String extraPath) {
        this.extraPath = extraPath;
    }
}
