/*
 * Shows the apps imported into the virtual engine as a four-column grid over importedApps, rebuilt
 * from the engine's installed list on create and after each import. A grid tap hands the app's
 * label and package to TransitionUI; the add button opens AppPickActivity, and when it returns OK
 * the app WorkService holds as current is installed into the engine, its icon and native library
 * directory are saved, and the grid is reloaded. The menu leads to the other screens, the update
 * check and the four-digit password dialog.
 */
package com.quanevik.hidemaster.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapter.BaseRecyclerAdapter;
import app.info.AppInfo;
import app.installer.AppInstaller;
import app.launch.AppLaunchHelper;
import app.storage.FileUtils;
import app.ui.dialog.PrivacyDialogHelper;
import app.ui.list.AppListAdapter;
import app.util.ActivityStack;
import app.util.PrefsUtil;
import app.util.UpdateUtils;
import app.util.UserSession;

import com.lody.virtual.client.core.VirtualCore;
import com.lody.virtual.remote.InstalledAppInfo;
import com.quanevik.hidemaster.R;
import com.quanevik.hidemaster.base.BaseWorkServiceActivity;
import com.quanevik.hidemaster.ui.app.controller.AppPickActivity;
import com.quanevik.hidemaster.ui.feedback.controller.FeedbackUI;
import com.quanevik.hidemaster.ui.login.controller.LoginActivity;
import com.quanevik.hidemaster.ui.pay.controller.PayUI;

import java.util.ArrayList;
import java.util.List;

/**
 * Main screen: the grid of imported (hidden) apps, the add button that picks and imports one, and
 * the menu of the other screens.
 */
public class MainActivity extends BaseWorkServiceActivity {

    /**
     * Request code for the picker; onActivityResult acts only on this one.
     */
    public static final int REQUEST_PICK_APP = 1;
    public static final int REQUEST_LAUNCH_APP = 2;
    public static final String PRIVACY_POLICY_URL = "file:///android_asset/PrivacyPolicy.html";

    /**
     * One list shared with the adapter: loadImportedApps refills it in place, since a new list
     * would leave the adapter showing the old one.
     */
    public List<AppInfo> importedApps = new ArrayList<>();
    public AppListAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The connection arrives later, so getWorkService may still be null while the screen is
        // first used.
        bindWorkService();
        setupViews();
        // Must follow setupViews, because it notifies the adapter that setupViews creates.
        loadImportedApps();
        if (!UserSession.isPrivacyAccepted()) {
            PrivacyDialogHelper.getInstance().show(this, PRIVACY_POLICY_URL);
        }
    }

    /**
     * Loads the reward video that the transition screen's remove-ads dialog shows, a fresh one each
     * time the grid shows.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadAdInBackground();
    }

    /**
     * The reward ad loaded here reports its close here; the transition screen on top, which showed
     * it, opens its app.
     */
    @Override
    public void onAdClosed() {
        List<Activity> activities = ActivityStack.getInstance().activities;
        // The newest entry of ActivityStack is the top screen; an empty stack gives null, which
        // fails the instanceof test below.
        Activity top = activities.isEmpty() ? null : activities.get(activities.size() - 1);
        if (top instanceof TransitionUI) {
            ((TransitionUI) top).onAdClosed();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // unbindWorkService checks bound itself, so this is harmless when the bind never
        // succeeded.
        unbindWorkService();
    }

    private void setupViews() {
        RecyclerView recyclerView = findView(R.id.rv_main_apps);
        recyclerView.setLayoutManager(new GridLayoutManager(getApplicationContext(), 4));
        adapter = new AppListAdapter(importedApps, R.layout.item_pick_app_info);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                AppInfo app = importedApps.get(position);
                TransitionUI.launch(activity, app.getLabel(), app.getPackageName(), REQUEST_LAUNCH_APP);
            }
        });
        recyclerView.setAdapter(adapter);
        setClickListenerById(R.id.btn_add_app, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pick comes back through onActivityResult as REQUEST_PICK_APP.
                startActivityForResult(new Intent(activity, AppPickActivity.class), REQUEST_PICK_APP);
            }
        });
    }

    public void loadImportedApps() {
        importedApps.clear();
        // The engine's list is read afresh each time, so the grid follows every install without
        // separate bookkeeping.
        for (InstalledAppInfo info : VirtualCore.get().getInstalledApps(0)) {
            importedApps.add(AppInfo.fromApplicationInfo(getApplicationContext(), info.getApplicationInfo(0)));
        }
        // The whole list may have changed, so the adapter is told to redraw all of it.
        adapter.notifyDataSetChanged();
        // The empty hint shows only when the engine has no apps.
        findView(R.id.tv_main_empty).setVisibility(importedApps.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // If the service has not connected yet, a successful pick is dropped without any message.
        if (requestCode == REQUEST_PICK_APP && resultCode == RESULT_OK && getWorkService() != null) {
            // The picked app is read from WorkService's current app, not from the result Intent.
            AppInfo app = getWorkService().getCurrentApp();
            if (app != null) {
                importApp(app);
            }
        }
    }

    private void importApp(final AppInfo app) {
        // Each outcome gets its own toast; only a completed install saves data and reloads the
        // grid.
        AppInstaller.installApp(app, new AppInstaller.InstallCallback() {
            @Override
            public void onAlreadyInstalled() {
                showToast(getString(R.string.main_dialog_already_imported));
            }

            @Override
            public void onEngineMissing() {
                showToast(getString(R.string.virtual_core_x64_engine_not_installed));
            }

            @Override
            public void onInstallFailed() {
                showToast(getString(R.string.main_dialog_import_failed));
            }

            @Override
            public void onInstalled() {
                // Saved under the label plus .png, the same name getPngPath builds from a label,
                // e.g. Notes.png.
                FileUtils.saveBitmapToCache(toBitmap(app.getIcon()), app.getLabel() + ".png");
                // The key is the package name with TransitionUI.KEY_NATIVE_LIBRARY_DIR appended,
                // so a reader needs only the package to find the library directory.
                PrefsUtil.putStringPref(getApplicationContext(),
                        app.getPackageName() + TransitionUI.KEY_NATIVE_LIBRARY_DIR, app.getNativeLibraryDir());
                showToast(getString(R.string.main_dialog_import_success));
                loadImportedApps();
            }
        });
    }

    /**
     * Draws the icon into a new bitmap, since saving recycles the bitmap it is given.
     */
    private static Bitmap toBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        // A drawable without a size reports -1; max with 1 makes a 1x1 bitmap, since createBitmap
        // rejects zero or negative sizes.
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // A drawable draws inside its bounds, which start empty, so without setBounds the bitmap
        // stays blank.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_about:
                startActivity(new Intent(this, AboutUI.class));
                return true;
            case R.id.menu_help:
                startActivity(new Intent(this, HelpUI.class));
                return true;
            case R.id.menu_privacy:
                startActivity(new Intent(this, PrivacyPolicyUI.class));
                return true;
            case R.id.menu_feedback:
                startActivity(new Intent(this, FeedbackUI.class));
                return true;
            case R.id.menu_vip:
                // Only a logged-in user goes straight to PayUI; others log in first, with
                // go_pay_ui_tag set in the Intent.
                if (UserSession.isLoggedIn()) {
                    startActivity(new Intent(this, PayUI.class));
                } else {
                    startActivity(new Intent(this, LoginActivity.class).putExtra("go_pay_ui_tag", true));
                }
                return true;
            case R.id.menu_update:
                UpdateUtils.checkUpdate(this, false);
                return true;
            case R.id.menu_password:
                showPasswordDialog();
                return true;
            default:
                // Other items, the up arrow included, fall through to the base, which sends home
                // to closeScreen.
                return super.onOptionsItemSelected(item);
        }
    }

    private void showPasswordDialog() {
        // Inflated with no parent because the dialog hosts it; the click listener reads the field
        // from this view.
        final View view = View.inflate(this, R.layout.dialog_password, null);
        new AlertDialog.Builder(this)
                .setTitle(R.string.main_menu_set_password)
                .setView(view)
                .setNegativeButton(R.string.main_dialog_update_negative, null)
                .setPositiveButton(R.string.main_dialog_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String password = ((EditText) view.findViewById(R.id.et_password)).getText().toString();
                        // Exactly four digits: 0427 passes, 123 and 12a4 fail; the dialog closes
                        // on either path, so a rejected entry means reopening it.
                        if (password.length() != 4 || !TextUtils.isDigitsOnly(password)) {
                            showToast(getString(R.string.main_dialog_password_length_error));
                            return;
                        }
                        AppLaunchHelper.savePassword(getApplicationContext(), password);
                        showToast(getString(R.string.main_dialog_password_saved));
                    }
                })
                .show();
    }
}
