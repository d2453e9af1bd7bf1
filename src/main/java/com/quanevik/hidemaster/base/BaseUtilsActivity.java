/*
 * Gives every screen the same lifecycle bookkeeping: on create it records itself in the app-wide
 * ActivityStack and sets its self-references, and on destroy it drops queued main-thread work and
 * leaves the stack again. Back presses and the title bar's up arrow both end in closeScreen, so
 * one override controls how a screen is left.
 */
package com.quanevik.hidemaster.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.IdRes;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import app.ads.Logger;
import app.util.ActivityStack;
import app.util.ToastUtils;
import app.util.UpdateUtils;
import config.AppConfig;

import com.quanevik.hidemaster.ad.AdActivity;

import java.io.File;

/**
 * Base of the app's screens: view and title helpers, a delayed runner, and the title bar's back,
 * which goes through closeScreen() so subclasses can ask before leaving.
 */
public abstract class BaseUtilsActivity extends AdActivity {

    public static final String TAG = BaseUtilsActivity.class.getSimpleName();

    /**
     * Both are this screen from onCreate on, usable as a Context inside anonymous listeners of
     * subclasses; they are null before onCreate.
     */
    public AppCompatActivity hostActivity;
    public AppCompatActivity activity;
    public Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hostActivity = this;
        activity = this;
        ActivityStack.getInstance().addActivity(this);
    }

    @Override
    public void onDestroy() {
        // Null removes every pending runnable and message, so work posted through runDelayed never
        // runs against a destroyed screen.
        mainHandler.removeCallbacksAndMessages(null);
        ActivityStack.getInstance().activities.remove(this);
        super.onDestroy();
    }

    /**
     * The view type is inferred from the assignment, so a wrong target type throws
     * ClassCastException; an id missing from the layout gives null.
     */
    public <T extends View> T findView(@IdRes int id) {
        return findViewById(id);
    }

    public void setTitleText(int resId) {
        setTitleText(getString(resId));
    }

    public void setTitleText(String title) {
        setTitle(title);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The up arrow's tap comes back as android.R.id.home, which onOptionsItemSelected
            // routes to closeScreen.
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            closeScreen();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back only leaves through closeScreen; an override that does not
        // finish keeps the screen open.
        closeScreen();
    }

    public void closeScreen() {
        finish();
    }

    public void showToast(String msg) {
        ToastUtils.showShort(msg);
    }

    public void runDelayed(Runnable runnable, long delayMillis) {
        mainHandler.postDelayed(runnable, delayMillis);
    }

    public void setClickListenerById(@IdRes int id, View.OnClickListener listener) {
        View view = findViewById(id);
        if (view != null) {
            view.setOnClickListener(listener);
        }
    }

    public void hideKeyboard() {
        View focus = getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (focus != null && imm != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /**
     * Path of the icon PNG that the import saved for this app (FileUtils.saveBitmapToCache), or ""
     * when there is none.
     */
    public String getPngPath(String appName) {
        // The name is used as given, e.g. Notes looks for Notes.png in UpdateUtils.downloadDir; a
        // directory of that name also counts as no icon.
        File file = new File(UpdateUtils.downloadDir, appName + ".png");
        return file.isFile() ? file.getAbsolutePath() : "";
    }

    /**
     * Apps whose native libraries are 64-bit run in the 64-bit companion engine, which is started
     * ahead of the launch when installed.
     */
    public void launchArm64IfNeeded(String nativeLibraryDir) {
        if (!is64BitLibraryDir(nativeLibraryDir)) {
            return;
        }
        Intent intent = getPackageManager().getLaunchIntentForPackage(AppConfig.EXTENDS_PACKAGE_NAME);
        if (intent == null) {
            Logger.info(TAG, "64-bit engine not installed");
            return;
        }
        try {
            // NEW_TASK starts the engine in its own task; any failure is only logged and the
            // method returns normally.
            startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (Exception e) {
            Logger.info(TAG, e.getMessage());
        }
    }

    /** Native libraries in a 64-bit ABI folder need the 64-bit companion engine. */
    public static boolean is64BitLibraryDir(String nativeLibraryDir) {
        // A substring test on the path: .../lib/arm64 or .../lib/x86_64 gives true, .../lib/arm
        // gives false, and null gives false.
        return nativeLibraryDir != null && (nativeLibraryDir.contains("arm64") || nativeLibraryDir.contains("x86_64"));
    }
}
