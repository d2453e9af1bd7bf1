/*
 * Intermediate screen shown before an app held in VirtualCore is launched. Callers start it
 * through launch with the app name and package. loadAppFromIntent checks the app and shows its
 * icon and name. It then opens the app directly for VIP users or when no ad may be shown, and
 * otherwise offers a remove-ads dialog. Ad callbacks, the pay and login results, and the
 * needsRefresh flag decide when the app opens and when this screen closes; onPause sets that flag
 * and onResume acts on it.
 */
package com.quanevik.hidemaster.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.ads.AdConfigManager;
import app.ads.Logger;
import app.launch.AppLaunchHelper;
import app.ui.dialog.CancelableConfirmListener;
import app.ui.dialog.CommonDialog;
import app.util.ActivityStack;
import app.util.CryptoUtils;
import app.util.NetworkUtils;
import app.util.PrefsUtil;
import app.util.ToastUtils;
import app.util.UserSession;

import com.lody.virtual.client.core.VirtualCore;
import com.quanevik.hidemaster.base.BaseUtilsActivity;
import com.quanevik.hidemaster.ui.login.controller.LoginActivity;
import com.quanevik.hidemaster.ui.pay.controller.PayUI;

public class TransitionUI extends BaseUtilsActivity {
    public static final String TAG = TransitionUI.class.getSimpleName();

    /**
     * Request codes that onActivityResult matches for the login and pay screens.
     */
    public final int REQUEST_LOGIN = 11;
    public final int REQUEST_PAY = 12;

    public String packageName;
    public String appName;

    /**
     * Suffix added to the package name to form the preference key for the stored native library
     * directory.
     */
    public static final String KEY_NATIVE_LIBRARY_DIR = "NativeLibraryDir";

    /**
     * Intent extra keys that launch writes and loadAppFromIntent reads back.
     */
    public static final String EXTRA_APP_NAME = "export.app.name";
    public static final String EXTRA_PACKAGE_NAME = "export.app";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.quanevik.hidemaster.R.layout.activity_transition);
        loadAd();
        loadAppFromIntent();
    }

    /**
     * Set on pause when ads are off or the user is VIP, and again when an ad closes. The next
     * onResume then closes this screen, so it is gone when the user comes back from the launched
     * app.
     */
    public boolean needsRefresh = false;

    @Override
    public void onPause() {
        super.onPause();
        if (!AdConfigManager.canShowAd(getApplicationContext()) || UserSession.isVip()) {
            needsRefresh = true;
        }
        Logger.verbose(TAG, "onPause");
    }

    @Override
    public void onResume() {
        super.onResume();
        if (needsRefresh) {
            finishTransition();
        }
        Logger.verbose(TAG, "onResume: " + needsRefresh);
    }

    public static void launch(Activity activity, String appName, String pkgName, int requestCode) {
        activity.startActivityForResult(
                new Intent(activity, TransitionUI.class)
                        .putExtra(EXTRA_APP_NAME, appName)
                        .putExtra(EXTRA_PACKAGE_NAME, pkgName),
                requestCode
        );
    }

    /**
     * Does nothing unless payment is enabled in the ad config. Cancel falls back to a reward video
     * ad. Confirm opens the pay screen when the user is logged in, and otherwise opens login with
     * the go_pay_ui_tag extra set to true.
     */
    private void showRemoveAdsDialog() {
        if (AdConfigManager.config.enablePay) {
            CommonDialog dialog = CommonDialog.getInstance();
            dialog.show(hostActivity, getString(com.quanevik.hidemaster.R.string.straightforward),
                    getString(com.quanevik.hidemaster.R.string.do_you_want_to_remove_ads_permanently),
                    getString(com.quanevik.hidemaster.R.string.go),
                    getString(com.quanevik.hidemaster.R.string.main_dialog_update_negative),
                    Gravity.START,
                    com.quanevik.hidemaster.R.layout.dialog_two_options, true);

            dialog.setListener(new CancelableConfirmListener() {
                @Override
                public void cancel() {
                    showRewardVideoAd();
                }

                @Override
                public void onConfirm() {
                    if (UserSession.isLoggedIn()) {
                        startActivityForResult(new Intent(hostActivity, PayUI.class), REQUEST_PAY);
                    } else {
                        startActivityForResult(new Intent(hostActivity, LoginActivity.class)
                                .putExtra("go_pay_ui_tag", true), REQUEST_LOGIN);
                    }
                }
            });
        }
    }

    // REQUEST_LOGIN, REQUEST_PAY
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The result code is ignored; VIP status after returning from login or pay decides whether
        // the app opens or this screen closes.
        if (requestCode == REQUEST_PAY || requestCode == REQUEST_LOGIN) {
            if (UserSession.isVip()) {
                openApp();
            } else {
                finishTransition();
            }
        }
    }

    private void loadAppFromIntent() {
        // Stays true when the name or package extra is missing, which selects the generic failure
        // message below. It becomes false only when the package is not installed in VirtualCore.
        boolean valid = true;
        final Intent callIntent = getIntent();
        Uri uri;
        String iconPath;
        appName = callIntent.getStringExtra(EXTRA_APP_NAME);

        if (!CryptoUtils.isEmpty(packageName = callIntent.getStringExtra(EXTRA_PACKAGE_NAME)) &&
                !CryptoUtils.isEmpty(appName)) {
            // Reads the directory saved under the package name plus the suffix, with an empty
            // string as the default, before checking the install.
            String nativeLibraryDir = PrefsUtil.getStringPref(getApplicationContext(), packageName + KEY_NATIVE_LIBRARY_DIR, "");
            launchArm64IfNeeded(nativeLibraryDir);
            valid = VirtualCore.get().isAppInstalled(packageName);
            if (valid) {
                iconPath = getPngPath(appName);
                Logger.debug(TAG, "appIcon: " + iconPath);
                // The icon is set only when a path is found for the app name; otherwise the
                // layout's own image stays.
                if (!CryptoUtils.isEmpty(iconPath)){
                    uri = Uri.parse(iconPath);
                    ((ImageView) findView(com.quanevik.hidemaster.R.id.iv_app_icon)).setImageURI(uri);
                }
                ((TextView) findView(com.quanevik.hidemaster.R.id.iv_app_name)).setText(appName);

                // VIP users skip both ads and the dialog; other users see the dialog only when an
                // ad may be shown now.
                if (UserSession.isVip()) {
                    openApp();
                    return ;
                }
                if (AdConfigManager.canShowAd(getApplicationContext())) {
                    showRemoveAdsDialog();
                    return ;
                } else {
                    openApp();
                    return ;
                }
            }
        }
        String hint;
        if (valid) {
            hint = getString(com.quanevik.hidemaster.R.string.app_failed_to_open);
        } else {
            // Uses a generic app label in the not-imported message when the name extra is empty.
            hint = CryptoUtils.isEmpty(appName)
                    ? getString(com.quanevik.hidemaster.R.string.app_not_imported, "该应用")
                    : getString(com.quanevik.hidemaster.R.string.app_not_imported, appName);
        }
        ToastUtils.showShort(hint);
        finishTransition();
    }

    private void openApp() {

        // Launches the app, counts the launch for the ad config, then loads another ad.
        AppLaunchHelper.launchApp(packageName, appName);
        AdConfigManager.incrementLaunchTimes(hostActivity);
        Logger.debug(TAG, "launch app.");
        loadAd();
    }

    private void finishTransition() {
        // Closes this screen through ActivityStack by class rather than calling finish on this
        // instance.
        ActivityStack.getInstance().finishActivity(TransitionUI.class);
    }

    @Override
    public void onAdClosed() {
        needsRefresh = true;
        openApp();
    }

    @Override
    public void onAdFailed() {
        // Without a network the app is not opened: the user sees a toast and the screen stays.
        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            openApp();
        } else {
            ToastUtils.showShort(getString(com.quanevik.hidemaster.R.string.please_use_it_online));
        }
    }
}
