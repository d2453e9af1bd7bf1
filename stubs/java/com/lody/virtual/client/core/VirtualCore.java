// Stand-in for the virtual app engine's VirtualCore. The imported apps are the phone's real installed apps: an
// import finds the app by its source path and records it (in memory and in SharedPreferences, so the list
// survives an app restart); a launch starts the app's launch intent from the package manager. An app with
// 64-bit native libraries imports only when the 64-bit companion package is installed. The stand-in runs in
// the host's main process.
package com.lody.virtual.client.core;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.lody.virtual.remote.InstallOptions;
import com.lody.virtual.remote.InstallResult;
import com.lody.virtual.remote.InstalledAppInfo;

import engine.hook.process.ProcessListener;
import engine.hook.task.description.TaskDescriptionListener;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class VirtualCore {

    /**
     * Test hook: when true the engine acts as in a virtual app's process (initialize calls
     * onVirtualProcess(), isVAppProcess() is true). Off, the default: the host's main process.
     */
    public static volatile boolean asVirtualProcess = false;

    static final String PREFS = "virtual_core";
    static final String KEY_IMPORTED = "imported_apps";

    private static final VirtualCore INSTANCE = new VirtualCore();

    private Context context;
    private SettingConfig settings;
    /** Imported apps by package name, in import order; null until read from the prefs. */
    private Map<String, InstalledAppInfo> imported;

    private ProcessListener processListener;
    private TaskDescriptionListener taskDescriptionListener;
    private AppRequestListener appRequestListener;

    private VirtualCore() {
    }

    public static VirtualCore get() {
        return INSTANCE;
    }

    public static PackageManager getPM() {
        return get().getContext().getPackageManager();
    }

    /**
     * Binds the engine to the host; the imported list is read again from this host's
     * prefs on first use.
     */
    public synchronized void startup(Context base, SettingConfig settings) {
        this.context = base;
        this.settings = settings;
        this.imported = null;
    }

    /** The host context. */
    public synchronized Context getContext() {
        if (context == null) {
            throw new IllegalStateException("VirtualCore.startup has not been called");
        }
        return context;
    }

    public boolean isVAppProcess() {
        return asVirtualProcess;
    }

    /** Runs the branch of the callback for the process the engine is in. */
    public void initialize(VirtualInitializer initializer) {
        // Only the main and virtual branches run here; the engine also calls onServerProcess and
        // onChildProcess in those processes.
        if (asVirtualProcess) {
            initializer.onVirtualProcess();
        } else {
            initializer.onMainProcess();
        }
    }

    /** Sets the process hook used by the engine inside app processes. */
    public synchronized void setAppCallback(ProcessListener listener) {
        this.processListener = listener;
    }

    /** Sets the task-description hook used by the engine inside app processes. */
    public synchronized void setTaskDescriptionDelegate(TaskDescriptionListener listener) {
        this.taskDescriptionListener = listener;
    }

    /** Sets the installer apps inside the engine ask to install or uninstall packages. */
    public synchronized void setAppRequestListener(AppRequestListener listener) {
        this.appRequestListener = listener;
    }

    public synchronized ProcessListener getProcessListener() {
        return processListener;
    }

    public synchronized TaskDescriptionListener getTaskDescriptionListener() {
        return taskDescriptionListener;
    }

    public synchronized AppRequestListener getAppRequestListener() {
        return appRequestListener;
    }

    /** The imported app with that source path, or null. */
    public synchronized InstalledAppInfo getInstalledAppInfoByPath(String sourceDir, int flags) {
        if (sourceDir == null) {
            return null;
        }
        for (InstalledAppInfo info : apps().values()) {
            if (sourceDir.equals(info.apkPath)) {
                return info;
            }
        }
        return null;
    }

    /**
     * Imports the phone's installed app whose source path is path. The callback
     * runs on the caller's thread before this returns.
     */
    public void installPackage(String path, InstallOptions options, InstallCallback callback) {
        InstallResult result = install(path, options);
        if (callback != null) {
            callback.onFinish(result);
        }
    }

    private synchronized InstallResult install(String path, InstallOptions options) {
        if (TextUtils.isEmpty(path)) {
            return InstallResult.failure(null, "no source path given");
        }
        ApplicationInfo found = null;
        for (ApplicationInfo info : getContext().getPackageManager().getInstalledApplications(0)) {
            if (path.equals(info.sourceDir)) {
                found = info;
                break;
            }
        }
        if (found == null) {
            return InstallResult.failure(null, "no installed app at " + path);
        }
        if (needsMissingEngine64(found)) {
            return InstallResult.failure(found.packageName, engine64MissingText());
        }
        Map<String, InstalledAppInfo> apps = apps();
        if (apps.containsKey(found.packageName)
                && (options == null || options.updateStrategy == InstallOptions.UpdateStrategy.TERMINATE_IF_EXIST)) {
            return InstallResult.failure(found.packageName, "Not allowed to update the package.");
        }
        apps.put(found.packageName, new InstalledAppInfo(found.packageName, path, new ApplicationInfo(found)));
        save();
        return InstallResult.success(found.packageName);
    }

    /** An app with 64-bit native libraries runs only in the 64-bit companion engine. */
    private boolean needsMissingEngine64(ApplicationInfo app) {
        String libDir = app.nativeLibraryDir;
        if (libDir == null || !(libDir.contains("arm64") || libDir.contains("x86_64")) || settings == null) {
            return false;
        }
        try {
            getContext().getPackageManager().getPackageInfo(settings.get64bitEnginePackageName(), 0);
            return false;
        } catch (PackageManager.NameNotFoundException e) {
            return true;
        }
    }

    /** The engine's own message (a string resource it ships) for a missing 64-bit companion. */
    private String engine64MissingText() {
        int id = getContext().getResources().getIdentifier("virtual_core_x64_engine_not_installed", "string",
                getContext().getPackageName());
        return id != 0 ? getContext().getString(id) : "64-bit engine not installed";
    }

    /** Removes the app from the engine; false when it was not imported. */
    public synchronized boolean uninstallPackage(String packageName) {
        // Only the record is dropped and the phone's app stays installed, whereas the engine
        // deletes its own copy and data.
        if (apps().remove(packageName) == null) {
            return false;
        }
        save();
        return true;
    }

    public synchronized boolean isAppInstalled(String packageName) {
        return packageName != null && apps().containsKey(packageName);
    }

    public synchronized InstalledAppInfo getInstalledAppInfo(String packageName, int flags) {
        return packageName == null ? null : apps().get(packageName);
    }

    public synchronized List<InstalledAppInfo> getInstalledApps(int flags) {
        return new ArrayList<>(apps().values());
    }

    /**
     * The imported app runs as the phone's own app, so its data is not the engine's to
     * delete; clearing stops it. False when it is not imported.
     */
    public boolean clearPackage(String packageName) {
        if (!isAppInstalled(packageName)) {
            return false;
        }
        killApp(packageName, 0);
        return true;
    }

    /** Stops the app's background processes. */
    public void killApp(String packageName, int userId) {
        ActivityManager am = (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);
        try {
            // userId is ignored here, unlike the engine, which stops only that user's instance of
            // the app.
            am.killBackgroundProcesses(packageName);
        } catch (SecurityException e) {
            // the host lacks KILL_BACKGROUND_PROCESSES: nothing it may stop
        }
    }

    /**
     * Starts the imported app's launch intent (one user: userId is not used). Throws
     * when the app is not imported or has no launch intent.
     */
    public void launchApp(String packageName, int userId) {
        if (!isAppInstalled(packageName)) {
            throw new IllegalStateException(packageName + " is not imported");
        }
        Intent launch = getContext().getPackageManager().getLaunchIntentForPackage(packageName);
        if (launch == null) {
            throw new IllegalStateException(packageName + " has no launch intent");
        }
        launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(launch);
    }

    private Map<String, InstalledAppInfo> apps() {
        if (imported == null) {
            imported = load();
        }
        return imported;
    }

    /** Each saved line is "packageName\tsourcePath". */
    private Map<String, InstalledAppInfo> load() {
        Map<String, InstalledAppInfo> apps = new LinkedHashMap<>();
        String saved = prefs().getString(KEY_IMPORTED, "");
        PackageManager pm = getContext().getPackageManager();
        for (String line : saved.split("\n")) {
            int tab = line.indexOf('\t');
            if (tab <= 0) {
                continue;
            }
            String pkg = line.substring(0, tab);
            String path = line.substring(tab + 1);
            ApplicationInfo info;
            try {
                info = pm.getApplicationInfo(pkg, 0);
            } catch (PackageManager.NameNotFoundException e) {
                // the phone no longer has it: keep the record, it just cannot be launched
                info = new ApplicationInfo();
                info.packageName = pkg;
                info.sourceDir = path;
            }
            apps.put(pkg, new InstalledAppInfo(pkg, path, info));
        }
        return apps;
    }

    private void save() {
        StringBuilder saved = new StringBuilder();
        for (InstalledAppInfo info : imported.values()) {
            saved.append(info.packageName).append('\t').append(info.apkPath).append('\n');
        }
        prefs().edit().putString(KEY_IMPORTED, saved.toString()).apply();
    }

    private SharedPreferences prefs() {
        return getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The process-kind callback of initialize: exactly one method runs, for the process the engine is in. */
    public interface VirtualInitializer {
        /** a child (helper) process */
        void onChildProcess();

        /** the host's main process */
        void onMainProcess();

        /** the engine's server process */
        void onServerProcess();

        /** a virtual app's process */
        void onVirtualProcess();
    }

    /** The result of an import (installPackage). */
    public interface InstallCallback {
        void onFinish(InstallResult result);
    }

    /** Asked by apps inside the engine to install or uninstall a package. */
    public interface AppRequestListener {
        void onRequestInstall(String path);

        void onRequestUninstall(String pkg);
    }
}
