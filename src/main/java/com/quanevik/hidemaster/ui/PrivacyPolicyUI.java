/*
 * Shows the privacy policy by building a WebView in code, loading the policy page bundled in the
 * app's assets, and adding the view to the layout's container.
 */
package com.quanevik.hidemaster.ui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import app.ads.Logger;

import com.quanevik.hidemaster.base.BaseUtilsActivity;

public class PrivacyPolicyUI extends BaseUtilsActivity {
    public String TAG = PrivacyPolicyUI.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.quanevik.hidemaster.R.layout.activity_privacy_policy);
        initTitle();
        loadPolicyPage();
    }

    private void initTitle() {
        setTitleText(com.quanevik.hidemaster.R.string.main_menu_privacy_policy);
    }

    public void loadPolicyPage() {
        try {
            // Built with the application context and sized to fill its parent, with overscroll
            // effects turned off.
            WebView mWebView = new WebView(getApplicationContext());
            mWebView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            mWebView.setOverScrollMode(View.OVER_SCROLL_NEVER);

            WebSettings webSettings = mWebView.getSettings();
            webSettings.setSupportZoom(true);
            // Zoom is supported, and text is drawn at 80 percent of its normal size.
            webSettings.setTextZoom(80);

            mWebView.loadUrl("file:///android_asset/PrivacyPolicy.html");

            LinearLayout ll = findView(com.quanevik.hidemaster.R.id.privacy_policy_ll);
            ll.addView(mWebView);
        } catch (Exception e) {
            Logger.info(TAG, e.getMessage());
        }
    }
}
