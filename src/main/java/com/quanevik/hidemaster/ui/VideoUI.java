/*
 * Shows a web page whose URL arrives as an intent extra, in a WebView built at runtime and added
 * to a container layout after a second video area is hidden. A custom WebViewClient decides each
 * navigation. It drops two listed hosts, debounces one custom scheme and hands it to an installed
 * app (or the app market), keeps http(s) links in the same view and passes any other scheme to the
 * system. The WebView is kept in a field so onDestroy can hand it to the utility for teardown.
 */
package com.quanevik.hidemaster.ui;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import app.ads.Logger;
import app.share.ShareHelper;
import app.util.MarketLauncher;
import app.util.WebViewUtils;

import com.quanevik.hidemaster.R;
import com.quanevik.hidemaster.base.BaseUtilsActivity;

public class VideoUI extends BaseUtilsActivity {
	public WebView webView;
	public String TAG = VideoUI.class.getSimpleName();
	public static final String EXTRA_VIDEO_HTML_URL = "VIDEO_HTML_URL";
	@Override
	public void closeScreen() {
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video);
		loadFromIntent();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void loadFromIntent() {
		// A missing or empty extra leaves the screen with no web view at all, because
		// loadVideoPage is never reached.
		String url = getIntent().getStringExtra(EXTRA_VIDEO_HTML_URL);
		if (TextUtils.isEmpty(url)) {
			return;
		}
		loadVideoPage(url);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void loadVideoPage(String url) {
		findView(R.id.jz_video_ll).setVisibility(View.GONE);
		LinearLayout viewGroup = findView(R.id.video_ll);
		// 创建WebView
		try {
			// The view is built on the application context. If construction throws, webView stays
			// null, and the check below ends setup after the toast.
			webView = new WebView(getApplicationContext());
			webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		} catch (Exception ex) {
			Logger.info(TAG, ex.getMessage());
			showToast(getString(R.string.page_parameter_error));
		}

		if (webView == null) {
			return;
		}
		// 关闭边缘渐隐和越界回弹
		webView.setVerticalFadingEdgeEnabled(false);
		webView.setOverScrollMode(View.OVER_SCROLL_NEVER);

		// 网页设置
		WebSettings webSettings = webView.getSettings();
		// 允许访问文件数据
		webSettings.setAllowFileAccess(true);
		// 支持缩放
		webSettings.setSupportZoom(true);
		// 支持自动打开新窗口
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		// 打开JavaScript支持
		webSettings.setJavaScriptEnabled(true);
		// 允许插入Flash
		webSettings.setPluginState(WebSettings.PluginState.ON);
		// 自动加载图片
		webSettings.setLoadsImagesAutomatically(true);
		// 使用宽视口
		webSettings.setUseWideViewPort(true);
		// 页面缩放至屏幕大小
		webSettings.setLoadWithOverviewMode(true);
		// DOM storage
		webSettings.setDomStorageEnabled(true);
		// 处理页面跳转
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// Any certificate error cancels the load instead of proceeding.
				handler.cancel();
			}

			@Override
			public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
				String url = "";
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					url = request.getUrl().toString();
				}
				return super.shouldInterceptRequest(view, request);
			}

			@Override
			public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
				return super.shouldInterceptRequest(view, url);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (TextUtils.isEmpty(url)) {
					return false;
				}
				if (url.startsWith("https://d.dyvideotape.com") || url.startsWith("https://s9.pstatp.com")) {
					// Returning true consumes the navigation, so requests to these two hosts are
					// simply not loaded.
					return true;
				}
				if (url.startsWith("snssdk1128:")) {
					long now = System.currentTimeMillis();
					// Repeats of the same scheme URL within 1000 ms are swallowed, and only a
					// handled URL updates the stamp. For example, a URL handled at t=5000 and
					// repeated at t=5600 is ignored, and at t=6200 it is handled again.
					// lastSchemeUrl starts as "" so equals never sees null.
					if (now - lastSchemeTime < 1000L && lastSchemeUrl.equals(url)) {
						return true;
					}
					lastSchemeTime = now;
					lastSchemeUrl = url;
					// 检测抖音存在
					if (ShareHelper.isAppInstalled(getApplicationContext(), "com.ss.android.ugc.aweme.lite")) {
						// 抖音
						Intent intent = getPackageManager().getLaunchIntentForPackage("com.ss.android.ugc.aweme.lite");
						ClipboardManager clipboard = (ClipboardManager) VideoUI.this.getSystemService(Context.CLIPBOARD_SERVICE);
						if (intent == null || clipboard == null) {
							// If either the launch intent or the clipboard service is missing,
							// nothing is launched, but the URL is still consumed.
							return true;
						}
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						// 将分享链接复制到剪贴板
						ClipData clip = ClipData.newPlainText(null, "https://www.douyin.com/share/user/100000000000001");
						// The fixed text is put on the clipboard before the launch, so it is
						// already there when the other app opens.
						clipboard.setPrimaryClip(clip);
						try {
							startActivity(intent);
						} catch (Exception e) {
							Logger.info(TAG, "launch com.ss.android.ugc.aweme.lite error", e);
						}
					} else {
						// 不存在, 启动应用商店
						MarketLauncher.openMarket(getApplicationContext(), "com.ss.android.ugc.aweme.lite");
					}
					return true;
				}
				// This is a suffix match on the URL. The market opens only when the package is
				// absent; when it is installed, nothing is launched but the navigation is still
				// consumed.
				if (url.endsWith("com.kuaishou.nebula")) {
					// 检测快手存在
					if (!ShareHelper.isAppInstalled(getApplicationContext(), "com.kuaishou.nebula")) {
						// 不存在, 启动应用商店
						MarketLauncher.openMarket(getApplicationContext(), "com.kuaishou.nebula");
					}
					return true;
				}

				if (url.startsWith("http:") || url.startsWith("https:")) {
					view.loadUrl(url);
					return false;
				}
				// 独立启动
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				try {
					startActivity(intent);
				} catch (Exception ex) {
					Logger.info(TAG, ex.getMessage());
				}
				return true;
			}
		});
		// 载入URL
		webView.loadUrl(url);
		// The view is attached after loading starts and fills the container through its
		// MATCH_PARENT params.
		viewGroup.addView(webView);
	}

	/**
	 * This debounce state is shared only by the custom-scheme branch of shouldOverrideUrlLoading.
	 */
	public String lastSchemeUrl = "";
	public long lastSchemeTime = 0L;


	@Override
	public void onDestroy() {
		// The WebView is released before the superclass teardown.
		WebViewUtils.getInstance().destroyWebView(webView);
		super.onDestroy();
	}
}
