/*
 * Bound service that scans the installed apps once when it is created, keeps the resulting list,
 * and holds the app the UI marks as current. Clients bind, get the service from LocalBinder, and
 * register an AppListCallback. That callback fires right away if the scan has already finished, or
 * later from onScanFinished. The scanner is shut down in onDestroy.
 */
package com.quanevik.hidemaster.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import app.installer.AppScanner;
import app.info.AppInfo;

import java.util.List;

public class WorkService extends Service {

    public interface AppListCallback {
        void onAppListReady(List<AppInfo> appList);
    }

    public List<AppInfo> appList;
    public AppInfo currentApp;
    public AppListCallback callback;

    public AppScanner appListLoader;
    public LocalBinder binder;

    public final class LocalBinder extends Binder {
        public WorkService getService() {
            return WorkService.this;
        }
    }

    public WorkService() {
        binder = new LocalBinder();
        appListLoader = new AppScanner();
    }

    private void registerAppListener() {
        appListLoader.scanInstalledApps(this, new AppScanner.ScanCallback() {
            @Override
            public void onAppFound(AppInfo app) {
                // NOP
            }

            @Override
            public void onScanFinished(List<AppInfo> newAppList) {
                appList = newAppList;
                // A client may not have registered yet; in that case it gets the stored list later
                // through setAppListCallback.
                if (callback != null)
                    callback.onAppListReady(newAppList);
            }
        });
    }

    /**
     * Only one pending callback is kept, so a second call before the scan ends replaces the first.
     * When the list already exists, the callback is invoked directly and is not stored.
     */
    public void setAppListCallback(AppListCallback callback) {
        if (this.appList != null) {
            callback.onAppListReady(this.appList);
        } else {
            this.callback = callback;
        }
    }

    public AppInfo getCurrentApp() {
        return currentApp;
    }

    public void setCurrentApp(AppInfo app) {
        this.currentApp = app;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        registerAppListener();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        appListLoader.shutdown();
    }
}
