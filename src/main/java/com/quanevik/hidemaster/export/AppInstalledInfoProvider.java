/*
 * Exposes apps installed in the VirtualCore container to another process through
 * ContentProvider.call rather than through rows. A client calls method "app.export" and reads an
 * IBinder from the returned bundle under "key.export". Through that binder it can ask whether a
 * package is installed, fetch a list of labels and package names, fetch an icon as a Bitmap, and
 * read VIP status from UserSession. The provider creates a single ExportBinder and hands out that
 * same object each time. The query, insert, update, delete and getType methods throw
 * UnsupportedOperationException, so call is the only entry point that answers.
 */
package com.quanevik.hidemaster.export;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.export.IAppExportServiceManager;
import app.util.UserSession;

import com.lody.virtual.client.core.VirtualCore;
import com.lody.virtual.remote.InstalledAppInfo;
import com.quanevik.hidemaster.export.parcel.ExportAppInfo;

import java.util.ArrayList;
import java.util.List;

public class AppInstalledInfoProvider extends ContentProvider {

    /**
     * Method name a client passes to call to get the export binder; any other name gets null back.
     */
    public static final String APP_EXPORT_METHOD = "app.export";
    /**
     * Bundle key under which call stores the binder.
     */
    public static final String KEY_EXPORT_BINDER = "key.export";

    /**
     * Created by getBinder on the first request and kept, so every later call returns the same
     * binder object for the life of this provider.
     */
    public ExportBinder binder;

    @Override
    public boolean onCreate() {
        return false;
    }

    @Nullable
    @Override
    public Bundle call(@NonNull String method, @Nullable String arg, @Nullable Bundle extras) {
        // Only the method name is checked; the arg and extras parameters are ignored.
        if (APP_EXPORT_METHOD.equals(method)) {
            Bundle bundle = new Bundle();
            bundle.putBinder(KEY_EXPORT_BINDER, getBinder());
            return bundle;
        }
        return null;
    }

    private IBinder getBinder() {
        if (binder == null) {
            binder = new ExportBinder();
        }
        return binder;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Implement this to handle requests to query data
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public String getType(Uri uri) {
        // Implement this to handle requests for data mime type
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Implement this to handle request to inserting new data
        throw new UnsupportedOperationException("Not yet implemented");

    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Implement this to handle request to delete data
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Implement this to handle request to update data
        throw new UnsupportedOperationException("Not yet implemented");
    }

    /**
     * Binder stub that answers remote calls from VirtualCore and UserSession, holding no state of
     * its own.
     */
    public static final class ExportBinder extends IAppExportServiceManager.Stub {
        @Override
        public boolean isHmVip() throws RemoteException {
            return UserSession.isVip();
        }

        @Override
        public boolean isAppInstalled(String packageName) throws RemoteException {
            return VirtualCore.get().isAppInstalled(packageName);
        }

        @Override
        public List<ExportAppInfo> getAppList() throws RemoteException {
            return buildAppList();
        }

        @Override
        public Bitmap getAppIcon(String packageName) throws RemoteException {
            return loadAppIcon(packageName);
        }

        /**
         * Returns null when VirtualCore has no record of the package; otherwise loads the icon
         * through the VirtualCore package manager and turns it into a bitmap that can be sent
         * back.
         */
        private Bitmap loadAppIcon(String packageName){
            InstalledAppInfo appInfo = VirtualCore.get().getInstalledAppInfo(packageName, 0);
            if (appInfo == null) {
                return null;
            }
            ApplicationInfo applicationInfo = appInfo.getApplicationInfo(0);
            PackageManager packageManager = VirtualCore.getPM();
            Drawable applicationIcon = applicationInfo.loadIcon(packageManager);
            return drawableToBitmap(applicationIcon);
        }

        private Bitmap drawableToBitmap(Drawable drawable) {
            int width = drawable.getIntrinsicWidth();
            int height = drawable.getIntrinsicHeight();
            // A BitmapDrawable already has a backing bitmap, so that bitmap is returned directly
            // at its own size.
            if (drawable instanceof BitmapDrawable) {
                return ((BitmapDrawable) drawable).getBitmap();
            }
            // Other drawables are drawn at their intrinsic size; for example, a 96 by 96 vector
            // icon becomes a 96 by 96 ARGB_8888 bitmap.
            drawable.setBounds(0, 0, width, height);
            //创建bitmap
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.draw(canvas);
            return bitmap;
        }

        private List<ExportAppInfo> buildAppList() {
            List<ExportAppInfo> list = new ArrayList<>();
            List<InstalledAppInfo> installedAppInfoList = VirtualCore.get().getInstalledApps(0);
            // A null or empty result from VirtualCore gives an empty list, so the caller never
            // receives null.
            if (installedAppInfoList != null && !installedAppInfoList.isEmpty()) {
                for (InstalledAppInfo installedAppInfo : installedAppInfoList) {
                    ApplicationInfo applicationInfo = installedAppInfo.getApplicationInfo(0);
                    PackageManager packageManager = VirtualCore.getPM();
                    // Each entry pairs the label, resolved through the VirtualCore package
                    // manager, with the package name, in the order VirtualCore returned them.
                    list.add(new ExportAppInfo(
                            applicationInfo.loadLabel(packageManager).toString(),
                            applicationInfo.packageName));
                }
            }
            return list;
        }

    }
}
