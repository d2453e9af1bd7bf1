/*
 * Start-up screen that fetches the ad config, sends a start-up report and queries products, then
 * decides where to go. When a password is set it opens the Calculator screen and closes. Otherwise
 * it opens MainActivity after a 1200 ms delay. The splash callbacks from the base class also lead
 * to MainActivity: immediately when the splash finishes, and after the delay when it fails.
 */
package com.quanevik.hidemaster.ui;

import android.content.Intent;
import android.os.Bundle;

import app.ads.AdConfigManager;
import app.ads.StartUpReporter;
import app.launch.AppLaunchHelper;
import app.auth.api.VerifyApi;

import com.android.calculator2.Calculator;
import com.quanevik.hidemaster.base.BaseUtilsActivity;

public class SplashActivity extends BaseUtilsActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.quanevik.hidemaster.R.layout.activity_splash);
        initSdks();
        if (AppLaunchHelper.hasPassword(getApplicationContext())) {
            startActivity(new Intent(hostActivity, Calculator.class));
            finish();
        } else {
            startNextScreen(false);
        }
    }

    /**
     * With false, as passed from onCreate, the main screen opens after the delay; with true,
     * proceed loads an ad instead.
     */
    private void startNextScreen(boolean onPending) {
        if (onPending) {
            proceed();
        } else {
            openMain(true);
        }
    }

    @Override
    public void onSplashFailed() {
        openMain(true);
    }

    @Override
    public void onSplashFinished() {
        openMain(false);
    }

    private void initSdks() {
        AdConfigManager.fetchConfig(getApplicationContext());
        StartUpReporter.sendStartUp(getApplicationContext());
        new VerifyApi().queryProducts(getApplicationContext(), null);
    }

    private void openMain(boolean delayed) {
        // Skips the launch when this screen is already closing.
        if (isFinishing()) return ;

        if (delayed) {
            runDelayed(new Runnable() {
                @Override
                public void run() {
                    startActivity(new Intent(hostActivity, MainActivity.class));
                    finish();
                }
            }, 1200L);
        } else {
            startActivity(new Intent(hostActivity, MainActivity.class));
            finish();
        }
    }

    private void proceed() {
        loadAd();
    }
}
