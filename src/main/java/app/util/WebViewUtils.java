/*
 * Sets up a WebView for cache-first page loading and tears one down. loadWebPage enables
 * JavaScript and DOM and database storage, keeps the app cache under UpdateUtils.downloadDir,
 * prefers cached content over the network and cancels loads that hit an SSL error. destroyWebView
 * detaches the view from its parent, stops and clears it, then destroys it. The singleton holds no
 * state of its own.
 */
package app.util;

import android.annotation.SuppressLint;
import android.net.http.SslError;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WebViewUtils {
    /**
     * volatile together with the second null check inside the lock means only one instance is
     * created and other threads see it fully constructed.
     */
    public static volatile WebViewUtils INSTANCE;
    public static WebViewUtils getInstance() {
        if (INSTANCE == null) {
            synchronized (WebViewUtils.class) {
                if (INSTANCE == null) {
                    INSTANCE = new WebViewUtils();
                }
            }
        }
        return INSTANCE;
    }
    @SuppressLint("SetJavaScriptEnabled")
    public void loadWebPage(WebView webView, String url) {
        if (webView == null) {
            return;
        }
        WebSettings webSettings = webView.getSettings();
        // Text renders at 80 percent of its normal size.
        webSettings.setTextZoom(80);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBlockNetworkImage(false);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // 1024 * 1024 * 500 = 524,288,000 bytes, a 500 MB app cache limit.
        webSettings.setAppCacheMaxSize(1024 * 1024 * 500);
        // Cached resources are used even when expired, and the network only when nothing is
        // cached, so changed pages may keep showing the cached copy.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        // Relies on UpdateUtils.initDownloadDir having run; otherwise downloadDir is "" and the
        // path becomes "/WebCache/".
        webSettings.setAppCachePath(UpdateUtils.downloadDir + "/WebCache/");
        webView.setVerticalFadingEdgeEnabled(false);
        webView.setOverScrollMode(WebView.OVER_SCROLL_NEVER);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // cancel abandons the load of any page whose certificate fails, instead of
                // proceeding.
                handler.cancel();
            }
        });
        webView.loadUrl(url);
    }
    public void destroyWebView(WebView webView) {
        if (webView == null) {
            return;
        }
        ViewParent viewParent = webView.getParent();
        // A WebView has to be removed from the view hierarchy before destroy; the cast assumes the
        // parent is a ViewGroup.
        if (viewParent != null) {
            ((ViewGroup) viewParent).removeView(webView);
        }
        webView.stopLoading();
        WebSettings webSettings = webView.getSettings();
        if (webSettings != null) {
            webSettings.setJavaScriptEnabled(false);
        }
        webView.clearHistory();
        webView.clearView();
        webView.removeAllViews();
        webView.destroy();
    }
}
