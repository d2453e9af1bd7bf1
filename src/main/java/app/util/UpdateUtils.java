/*
 * Drives the in-app update flow: checkUpdate sets the download directory, asks UpdateChecker for
 * update info and, when an update exists, shows a dialog whose positive button installs it.
 * Installing reuses an APK already saved under downloadDir as "ChangeIcon_" plus the version name,
 * or else downloads it with FileDownloader behind a progress dialog and then opens the system
 * installer. downloadDir is static state set only by initDownloadDir, so that needs to run before
 * the install and download methods, which otherwise work from an empty path.
 */
package app.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import app.ads.Logger;
import app.download.FileDownloader;
import app.installer.UpdateChecker;
import com.quanevik.hidemaster.HmApp;
import com.quanevik.hidemaster.R;
import config.model.UpdateInfo;

import java.io.File;

public class UpdateUtils {
    public static final String TAG = UpdateUtils.class.getSimpleName();
    /**
     * Request code installApk passes to startActivityForResult for update installs, so the calling
     * activity's result callback can tell that result apart.
     */
    public static final int REQUEST_INSTALL = 27;
    public static final int REQUEST_INSTALL_PERMISSION = 28;
    public static final String APK_NAME_PREFIX = "ChangeIcon_";
    public static final String APK_SUFFIX = ".apk";
    /**
     * Empty until initDownloadDir runs; the download, cached-install and web cache paths all read
     * it.
     */
    public static String downloadDir = "";

    public static void checkUpdate(final Activity activity, final boolean silent) {
        if (activity == null) {
            return;
        }
        final Context applicationContext = activity.getApplicationContext();
        initDownloadDir(applicationContext);
        UpdateChecker.checkForUpdate(applicationContext, new UpdateChecker.UpdateCallback() {
            @Override
            public void onUpdateResult(UpdateInfo updateInfo, boolean hasUpdate, boolean forceUpdate) {
                // A found update shows the dialog. No update, or null info, stays quiet when
                // silent and otherwise shows the "no update" toast, so a manual check with null
                // info still shows that toast.
                if (updateInfo != null) {
                    if (hasUpdate) {
                        showUpdateDialog(activity, updateInfo, forceUpdate);
                        return;
                    } else if (silent) {
                        return;
                    }
                } else if (silent) {
                    return;
                }
                Toast.makeText(activity, R.string.main_dialog_not_update_desc,
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static File getOrCreateFile(String filePath) {
        File file = new File(filePath);
        // A failed createNewFile is only logged; the File is returned either way, so callers must
        // check that it exists.
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (Exception e) {
                Logger.info(UpdateUtils.TAG, "save error", e);
            }
        }
        return file;
    }

    public static ProgressDialog showProgressDialog(Context context) {
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Not cancelable, so the dialog stays up until the download listener dismisses it on
        // success or failure.
        progressDialog.setCancelable(false);
        progressDialog.show();
        return progressDialog;
    }

    public static void initDownloadDir(Context context) {
        File file = UpdateUtils.getExternalDir(context, Environment.DIRECTORY_DOWNLOADS);
        // getExternalFilesDir returns null when shared storage is unavailable; the path is then
        // built by hand from the usual app-data layout, e.g. "/storage/emulated/0/Android/data/"
        // plus the package name plus "/files/Download".
        if (file == null) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("/storage/emulated/0/Android/data/");
            stringBuilder.append(context.getPackageName());
            stringBuilder.append("/files/");
            stringBuilder.append(Environment.DIRECTORY_DOWNLOADS);
            downloadDir = stringBuilder.toString();
            return;
        }
        downloadDir = file.getPath();
    }

    public static File getExternalDir(@NonNull final Context context, final String type) {
        return context.getExternalFilesDir(type);
    }

    public static void showUpdateDialog(Activity activity, UpdateInfo updateInfo, boolean forceUpdate) {
        showUpdateDialog2(activity, updateInfo, forceUpdate);
    }

    public static void installUpdate(Activity activity, UpdateInfo updateInfo) {
        installCachedOrDownload(activity, updateInfo);
    }

    public static void showUpdateDialog2(final Activity activity, final UpdateInfo updateInfo, final boolean forceUpdate) {
        if (activity == null) {
            return;
        }
        Context context = activity.getApplicationContext();
        View contentView = View.inflate(context, R.layout.dialog_update_app, null);
        TextView tvTitle = contentView.findViewById(R.id.tv_title);
        tvTitle.setText(context.getString(R.string.main_dialog_update_title));
        TextView tvDesc = contentView.findViewById(R.id.tv_desc);
        // updateInfo is dereferenced without a null check; installCachedOrDownload is the step
        // that checks it.
        tvDesc.setText(updateInfo.getDesc());

        new AlertDialog.Builder(activity)
                .setView(contentView)
                .setCancelable(false)
                .setNegativeButton(R.string.main_dialog_update_negative,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // With a forced update, declining finishes the calling activity
                                // instead of just closing the dialog; setCancelable(false) keeps
                                // the back key from dismissing it.
                                if (forceUpdate) {
                                    activity.finish();
                                } else {
                                    if (dialog != null) {
                                        dialog.dismiss();
                                    }
                                }
                            }
                        })
                .setPositiveButton(R.string.main_dialog_update_positive,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                                // The dialog is closed first because installUpdate may open a
                                // progress dialog or launch the installer.
                                UpdateUtils.installUpdate(activity, updateInfo);
                            }
                        })
                .create().show();
    }

    public static void installApk(Activity activity, File apkFile, int requestCode) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        Uri data;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            data = FileUris.getUriForFile(apkFile);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            data = Uri.fromFile(apkFile);
        }
        // The Android package MIME type routes the intent to the system package installer.
        intent.setDataAndType(data, "application/vnd.android.package-archive");
        activity.startActivityForResult(intent, requestCode);
    }

    public static void downloadApk(final Activity activity, UpdateInfo updateInfo) {
        if (activity == null) {
            return;
        }
        Context applicationContext = activity.getApplicationContext();
        File parent = new File(UpdateUtils.downloadDir);
        if (parent.exists()) {
            if (parent.isDirectory()) {
            }
        } else {
            parent.mkdirs();
        }
        final ProgressDialog progressDialog = UpdateUtils.showProgressDialog(activity);
        // The saved file name matches the one installCachedOrDownload looks for, e.g. version
        // "2.1.0" gives "ChangeIcon_2.1.0.apk", so a finished download is reused on the next
        // install.
        new FileDownloader().download(applicationContext, updateInfo.getDownloadUrl(),
                UpdateUtils.downloadDir,
                UpdateUtils.APK_NAME_PREFIX.concat(updateInfo.getVersionName()).concat(UpdateUtils.APK_SUFFIX),
                new FileDownloader.DownloadListener() {
                    @Override
                    public void onSuccess(File file) {
                        progressDialog.dismiss();
                        // A null file leaves the dialog dismissed and nothing installed.
                        if (file == null) {
                            return;
                        }
                        UpdateUtils.installApk(activity, file, UpdateUtils.REQUEST_INSTALL);
                    }

                    @Override
                    public void onProgress(long current, long total) {
                        // Each value is cast to int and then divided by 1024 twice, so the bar
                        // counts whole megabytes: 5,242,880 of 10,485,760 bytes shows 5 of 10.
                        progressDialog.setMax((int)total / 1024 / 1024);
                        progressDialog.setProgress((int) current / 1024 / 1024);
                    }

                    @Override
                    public void onFailure(String err) {
                        // On failure only the progress dialog closes; err is not shown to the
                        // user.
                        progressDialog.dismiss();
                    }
                });
    }

    public static void installCachedOrDownload(Activity activity, UpdateInfo updateInfo) {
        if (activity == null || updateInfo == null) {
            return;
        }
        File apkFile = new File(UpdateUtils.downloadDir,
                UpdateUtils.APK_NAME_PREFIX.concat(updateInfo.getVersionName()).concat(UpdateUtils.APK_SUFFIX));
        // An existing regular file with the expected name is installed straight away, with no
        // download.
        if (apkFile.exists() && apkFile.isFile()) {
            UpdateUtils.installApk(activity, apkFile, REQUEST_INSTALL);
            return;
        }
        UpdateUtils.downloadApk(activity, updateInfo);
    }

    /**
     * Builds FileProvider content URIs from the application context with the authority
     * "<package>.fileprovider", which has to match the provider authority declared in the app
     * manifest.
     */
    public static class FileUris {
        public static Context getContext() {
            return HmApp.getInstance();
        }

        public static String getAuthority() {
            return getContext().getPackageName() + ".fileprovider";
        }

        public static Uri getUriForFile(File file) {
            return FileProvider.getUriForFile(getContext(), getAuthority(), file);
        }
    }

}
