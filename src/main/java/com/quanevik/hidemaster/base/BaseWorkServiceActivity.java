/*
 * Binds a screen to WorkService: bindWorkService starts the bind, the connection takes the service
 * from its LocalBinder and then calls onServiceReady, and unbindWorkService releases it. Until
 * that callback runs, getWorkService returns null, so callers check it first.
 */
package com.quanevik.hidemaster.base;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.IBinder;

import androidx.appcompat.app.AlertDialog;

import app.ads.Logger;
import app.info.AppInfo;
import app.share.ShareHelper;

import com.quanevik.hidemaster.R;
import com.quanevik.hidemaster.service.WorkService;

import config.AppConfig;

/**
 * A screen bound to the WorkService, which scans the installed apps and holds the current pick.
 */
public abstract class BaseWorkServiceActivity extends BaseUtilsActivity {

    public WorkService workService;
    /**
     * True only after bindService succeeded, so unbindService, which throws for a connection that
     * is not bound, is called only for a live bind.
     */
    public boolean bound = false;

    public ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast needs the service to run in this process and hand out its LocalBinder.
            workService = ((WorkService.LocalBinder) service).getService();
            onServiceReady();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Called only on an unexpected loss of the service; bound stays true, so
            // unbindWorkService still releases the connection.
            workService = null;
        }
    };

    public void bindWorkService() {
        // BIND_AUTO_CREATE creates the service if it is not running; false means the service could
        // not be bound.
        bound = bindService(new Intent(this, WorkService.class), connection, Context.BIND_AUTO_CREATE);
    }

    public void unbindWorkService() {
        if (bound) {
            unbindService(connection);
            bound = false;
        }
        workService = null;
    }

    public WorkService getWorkService() {
        return workService;
    }

    public void onServiceReady() {
    }

    /**
     * True when the app needs the 64-bit companion engine and it is missing; the user is then
     * asked to install it, with request code 0.
     */
    public boolean showArm64InstallDialog(AppInfo appInfo, String message) {
        // False for a 32-bit app or when the engine is already installed, letting the caller
        // launch directly.
        if (!is64BitLibraryDir(appInfo.getNativeLibraryDir()) || ShareHelper.isAppInstalled(getApplicationContext(), AppConfig.EXTENDS_PACKAGE_NAME)) {
            return false;
        }
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setNegativeButton(R.string.main_dialog_update_negative, null)
                .setPositiveButton(R.string.main_dialog_install_64bit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // Opens the engine's store page; with no app to handle the market link
                            // the exception is only logged.
                            startActivityForResult(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=" + AppConfig.EXTENDS_PACKAGE_NAME)), 0);
                        } catch (Exception e) {
                            Logger.info(TAG, e.getMessage());
                        }
                    }
                })
                .show();
        return true;
    }
}
