/*
 * Abstract activity base that loads and shows ads from two vendors; getAdSource picks one per call
 * from AdConfigManager.config.adType, 0 for gdt and 1 for tt. A subclass calls loadAd for a splash
 * drawn into R.id.fl_ad with R.id.skip_view, loadAdInBackground then showRewardVideoAd for a
 * reward video, or loadFullScreenVideoAd then showFullScreenVideoAd. It learns the outcome by
 * overriding the empty hooks such as onAdLoaded, onAdClosed and onSplashFinished. A splash that
 * fails on the configured vendor falls back once to the other vendor when the network is up. Each
 * show clears its stored ad, and a show with none stored calls onAdClosed.
 */
package com.quanevik.hidemaster.ad;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.MainThread;
import androidx.appcompat.app.AppCompatActivity;

import app.ads.AdConfigManager;
import app.ads.Logger;
import ads.AdSdkInitializer;
import app.util.Analytics;
import app.util.NetworkUtils;
import app.util.ScreenUtils;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.quanevik.hidemaster.R;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

import java.util.concurrent.Executors;

public abstract class AdActivity extends AppCompatActivity {

    public static final String TAG = AdActivity.class.getSimpleName();

    /* tt */
    public static final String TT_SPLASH_CODE_ID = "YOUR_TT_SPLASH_CODE_ID";
    public static final String TT_REWARD_CODE_ID = "YOUR_TT_REWARD_CODE_ID";

    /* gdt */
    public static final String GDT_APP_ID = "YOUR_GDT_APP_ID";
    public static final String GDT_SPLASH_POS_ID = "YOUR_GDT_SPLASH_POS_ID";
    public static final String GDT_REWARD_POS_ID = "YOUR_GDT_REWARD_POS_ID";

    // ad source
    public static final int VENDOR_GDT = 0;
    /**
     * Compared against AdConfigManager.config.adType; any other value makes every load and show
     * method do nothing.
     */
    public static final int VENDOR_TT = 1;

    /**
     * Sent as the event value in click analytics so that clicks can be split by vendor.
     */
    public static final String SOURCE_GDT_LABEL = "广点通";
    public static final String SOURCE_TT_LABEL = "穿山甲";

    // if true, fetch AD only and show it once loaded
    public boolean fetchOnly = true;

    // if true, the tt splash slot gets the screen size as express view size
    public boolean useExpressSize = false;

    /**
     * Holds the gdt splash error code after a fallback to tt. If gdt later calls onADLoaded while
     * this is 4011, that late load is dropped and the code reset to 0, so the splash is not drawn
     * over the tt one.
     */
    public int errorCode;
    /**
     * Static so that an ad loaded by one AdActivity instance can be shown by another. Only the
     * last load kept; a second load replaces it.
     */
    public static TTRewardVideoAd ttRewardVideoAd;
    /**
     * Per instance, unlike the two reward ad fields.
     */
    public TTFullScreenVideoAd fullScreenVideoAd;
    public static RewardVideoAD gdtRewardVideoAd;
    public SplashAD splashAd;


    /**
     * The SDK callbacks call these five hooks, whose bodies are empty here, so a subclass
     * overrides only the ones it needs.
     */
    public void onAdLoaded() {
    }

    public void onAdFailed() {
    }

    public void onAdClosed() {
    }

    public void onSplashFailed() {
    }

    public void onSplashFinished() {
    }

    /**
     * The config is read again on every call, so if adType changes between a load and a show, the
     * show goes to a vendor with nothing stored and ends in onAdClosed.
     */
    public int getAdSource() {

        return AdConfigManager.config.adType;
    }

    /**
     * Requests the gdt splash. On success it is shown in R.id.fl_ad, and on failure it may fall
     * back to loadTtSplash.
     */
    private void loadGdtSplash() {

        final TextView skipView = findViewById(R.id.skip_view);
        final ViewGroup container = findViewById(R.id.fl_ad);

        final SplashADListener listener = new SplashADListener() {
            @Override
            public void onADExposure() {
            }

            @Override
            public void onADPresent() {
                // A layout without R.id.skip_view simply shows no skip view.
                if (skipView == null) return;
                skipView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onADClicked() {
                Analytics.logEvent(getApplicationContext(), "event_id_click_splash", SOURCE_GDT_LABEL);
            }

            @Override
            public void onADTick(long millisUntilFinished) {
                // The remaining time is rounded to whole seconds: 2600 ms gives 2.6f, which rounds
                // to 3 and reads "3s | " followed by the skip string, while 1400 ms shows 1.
                String statement = String.valueOf(Math.round(millisUntilFinished / 1000f)).concat("s | ").concat(getString(R.string.skip));
                skipView.setText(statement);
            }

            @Override
            public void onADDismissed() {
                onSplashFinished();
            }

            @Override
            public void onNoAD(AdError error) {
                // When tt is the configured vendor, gdt is already the fallback, so it fails
                // rather than looping back to tt.
                switch (getAdSource()) {
                    case VENDOR_TT:
                        break;
                    case VENDOR_GDT:
                        // With no network the fallback is skipped and the splash fails straight
                        // away.
                        if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) break;
                        // fall back to the tt splash
                        errorCode = error.getErrorCode();
                        loadTtSplash();
                        return;
                    default:
                        // An unknown source calls no hook at all.
                        return;
                }
                onSplashFailed();
            }

            @Override
            public void onADLoaded(long expireTimestamp) {
                // A null splashAd also clears errorCode and shows nothing.
                if (splashAd == null || errorCode == 4011/*开屏广告加载超时*/) {
                    errorCode = 0;
                    return;
                }
                if (fetchOnly) {
                    splashAd.showAd(container);
                }
                onAdLoaded();
            }
        };
        splashAd = new SplashAD(this, skipView, GDT_APP_ID, GDT_SPLASH_POS_ID, listener, 0);
        // fetchOnly defers display to onADLoaded; otherwise the SDK shows into the container
        // itself and onADLoaded does not show it again.
        if (fetchOnly) {
            splashAd.fetchAdOnly();
        } else {
            splashAd.fetchAndShowIn(container);
        }
    }

    /**
     * Loads a tt splash into R.id.fl_ad. Errors and the 5000 ms timeout go through onError, which
     * may fall back to gdt.
     */
    private void loadTtSplash() {
        final ViewGroup container = findViewById(R.id.fl_ad);
        final TTAdNative adNativeLoader = AdSdkInitializer.getAdManager().createAdNative(getApplicationContext());
        AdSlot.Builder builder = new AdSlot.Builder()
                .setCodeId(TT_SPLASH_CODE_ID)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920);
        // When set, the express view size is the full screen size measured in ScreenUtils.
        if (useExpressSize) {
            // 设置Express容器尺寸
            builder.setExpressViewAcceptedSize(ScreenUtils.getScreenWidth(this), ScreenUtils.getScreenHeight(this));
        }
        AdSlot adSlot = builder.build();

        TTAdNative.SplashAdListener adListener = new TTAdNative.SplashAdListener() {

            @MainThread
            @Override
            public void onError(int errorCode, String message) {
                Logger.warn(TAG, String.valueOf(message));
                // Mirrors the gdt onNoAD switch: only the configured vendor's failure tries the
                // other vendor.
                switch (getAdSource()) {
                    case VENDOR_TT:
                        // fall back to the gdt splash
                        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                            loadGdtSplash();
                            return;
                        }
                        break;
                    case VENDOR_GDT:
                        break;
                    default:
                        return;
                }
                onSplashFailed();
            }

            @MainThread
            @Override
            public void onTimeout() {
                // The timeout reuses onError so that it gets the same fallback and failure
                // handling as a load error; 4011 matches the code that the gdt onADLoaded check
                // looks for.
                onError(4011, "开屏广告加载超时");
            }

            @MainThread
            @Override
            public void onSplashAdLoad(TTSplashAd ad) {
                // A null ad returns without calling any hook.
                if (ad == null) return;
                View splashView = ad.getSplashView();
                // With no container, or with the activity finishing, the splash ends at once,
                // though the listeners below are still attached to the ad.
                if (container != null && !isFinishing()) {
                    container.removeAllViews();
                    container.addView(splashView);
                } else {
                    onSplashFinished();
                }
                ad.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        Analytics.logEvent(getApplicationContext(), "event_id_click_splash", SOURCE_TT_LABEL);
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                    }

                    @Override
                    public void onAdSkip() {
                        onSplashFinished();
                    }

                    @Override
                    public void onAdTimeOver() {
                        onSplashFinished();
                    }
                });
                // A download listener is added only to ads whose interaction is an app download.
                if (ad.getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
                    ad.setDownloadListener(new TTAppDownloadListener() {

                        // Turns true on the first onDownloadActive call; later calls return at
                        // once.
                        boolean started = false;

                        @Override
                        public void onIdle() {

                        }

                        @Override
                        public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                            if (started) return;
                            started = true;
                        }

                        @Override
                        public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {

                        }

                        @Override
                        public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {

                        }

                        @Override
                        public void onDownloadFinished(long totalBytes, String fileName, String appName) {

                        }

                        @Override
                        public void onInstalled(String fileName, String appName) {

                        }
                    });
                }
            }
        };
        // An exception from the loader fails the splash, so the screen does not wait for it.
        try {
            // The third argument gives the SDK 5000 ms before it calls onTimeout.
            adNativeLoader.loadSplashAd(adSlot, adListener, 5000);
        } catch (Exception e) {
            Logger.warn(TAG, e.getMessage());
            onSplashFailed();
        }

    }

    /**
     * Loads a vertical tt reward video. On success it is stored in the static ttRewardVideoAd with
     * its listeners, and onAdLoaded is called.
     */
    private void loadTtRewardVideo() {
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(TT_REWARD_CODE_ID)
                .setSupportDeepLink(true)
                .setAdCount(2)
                .setImageAcceptedSize(1080, 1920)
                .setRewardName("") //奖励的名称
                .setRewardAmount(1)  //奖励的数量
                .setUserID("")//用户id
                .setOrientation(TTAdConstant.VERTICAL)
                .setMediaExtra("") //用户透传的信息
                .build();
        //创建TTAdNative对象,用于调用广告请求接口
        TTAdNative adNativeLoader = AdSdkInitializer.getAdManager().createAdNative(getApplicationContext());
        //请求广告，调用激励视频广告异步请求接口
        adNativeLoader.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {

                // The earlier value of ttRewardVideoAd is left as it was here.
                onAdFailed();
                Logger.warn(TAG, message);
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                Logger.warn(TAG, "rewardVideoAd loaded");

                ttRewardVideoAd = ad;
                ttRewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {

                    @Override
                    public void onAdShow() {

                        // Each show is counted through AdConfigManager, as it is in the gdt
                        // onADShow.
                        AdConfigManager.incrementShowTimes(getApplicationContext());
                        Logger.warn(TAG, "rewardVideoAd show");
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        Analytics.logEvent(getApplicationContext(), "event_id_click_reward_video", SOURCE_TT_LABEL);
                        Logger.warn(TAG, "rewardVideoAd bar click");
                    }

                    @Override
                    public void onAdClose() {
                        onAdClosed();
                        Logger.warn(TAG, "rewardVideoAd close");
                    }

                    @Override
                    public void onVideoComplete() {
                        Logger.warn(TAG, "rewardVideoAd complete");
                    }

                    @Override
                    public void onVideoError() {
                        onAdFailed();
                        Logger.warn(TAG, "rewardVideoAd error");
                    }

                    @Override
                    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
                        // The verification result is only logged; it does not change any state.
                        Logger.warn(TAG, "verify: %s amount: %d name: %s", String.valueOf(rewardVerify), rewardAmount, rewardName);
                    }

                    @Override
                    public void onSkippedVideo() {
                        Logger.warn(TAG, "rewardVideoAd has onSkippedVideo");
                    }
                });
                ttRewardVideoAd.setDownloadListener(new TTAppDownloadListener() {
                    @Override
                    public void onIdle() {

                    }

                    @Override
                    public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                    }

                    @Override
                    public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {

                    }

                    @Override
                    public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                    }

                    @Override
                    public void onDownloadFinished(long totalBytes, String fileName, String appName) {

                    }

                    @Override
                    public void onInstalled(String fileName, String appName) {

                    }
                });
                // told once the ad is stored with its listeners, so the hook may show it
                onAdLoaded();
            }

            @Override
            public void onRewardVideoCached() {
                Logger.warn(TAG, "rewardVideoAd video cached");
            }
        });
    }

    /**
     * Builds a gdt reward video ad and stores it in the static field before loading starts;
     * onADLoad then calls onAdLoaded.
     */
    private void loadGdtRewardVideo() {

        RewardVideoADListener listener = new RewardVideoADListener() {

            @Override
            public void onADLoad() {
                onAdLoaded();
            }

            @Override
            public void onVideoCached() {

            }

            @Override
            public void onADShow() {
                AdConfigManager.incrementShowTimes(getApplicationContext());
            }

            @Override
            public void onADExpose() {

            }

            @Override
            public void onReward() {
                // 激励生效
            }

            @Override
            public void onADClick() {
                Analytics.logEvent(getApplicationContext(), "event_id_click_reward_video", SOURCE_GDT_LABEL);
            }

            @Override
            public void onVideoComplete() {

            }

            @Override
            public void onADClose() {
                onAdClosed();
            }

            @Override
            public void onError(AdError adError) {
                // a failed ad is not kept, as on the TT side, so a show goes on to onAdClosed
                gdtRewardVideoAd = null;
                onAdFailed();
            }
        };

        // The field is non-null from here on, before onADLoad fires, so showGdtRewardVideo called
        // in between will try to show it.
        gdtRewardVideoAd = new RewardVideoAD(this, GDT_APP_ID, GDT_REWARD_POS_ID, listener, true);
        gdtRewardVideoAd.loadAD();
    }

    /**
     * Sends the show to the vendor that getAdSource reports now, which may differ from the vendor
     * used to load.
     */
    public void showRewardVideoAd() {

        switch (getAdSource()) {
            case VENDOR_TT:
                showTtRewardVideo();
                break;
            case VENDOR_GDT:
                showGdtRewardVideo();
                break;
            default:
                // An unknown source shows nothing and calls no hook, not even onAdClosed.
                break;
        }

    }

    /**
     * The static field is cleared after showing, so each loaded ad is shown at most once. With
     * nothing stored, onAdClosed is called so the caller carries on as if an ad had closed.
     */
    private void showTtRewardVideo() {

        if (ttRewardVideoAd == null) {
            onAdClosed();
        } else {
            ttRewardVideoAd.showRewardVideoAd(this, TTAdConstant.RitScenes.HOME_GIFT_BONUS, null);
            ttRewardVideoAd = null;
        }
    }

    private void showGdtRewardVideo() {

        if (gdtRewardVideoAd == null) {
            onAdClosed();
        } else {
            gdtRewardVideoAd.showAD(this);
            gdtRewardVideoAd = null;
        }
    }

    /**
     * The caller supplies codeId and orientation. A successful load only stores the ad and calls
     * no hook, so the caller learns nothing until showFullScreenVideoAd.
     */
    public void loadFullScreenVideoAd(String codeId, int orientation) {
        AdSdkInitializer.getAdManager().createAdNative(getApplicationContext()).loadFullScreenVideoAd(new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .setOrientation(orientation)
                .build(), new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                onAdFailed();
                Logger.warn(TAG, message);
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                Logger.warn(TAG, "FullVideoAd loaded");
                // The ad is stored before its listener is attached; onAdClose on it calls
                // onAdClosed.
                fullScreenVideoAd = ad;
                ad.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {

                    @Override
                    public void onAdShow() {
                        Logger.warn(TAG, "FullVideoAd show");
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        Analytics.logEvent(getApplicationContext(), "event_id_click_full_video", SOURCE_TT_LABEL);
                        Logger.warn(TAG, "FullVideoAd bar click");
                    }

                    @Override
                    public void onAdClose() {
                        onAdClosed();
                        Logger.warn(TAG, "FullVideoAd close");
                    }

                    @Override
                    public void onVideoComplete() {
                        Logger.warn(TAG, "FullVideoAd complete");
                    }

                    @Override
                    public void onSkippedVideo() {
                        Logger.warn(TAG, "FullVideoAd skipped");
                    }
                });
            }

            @Override
            public void onFullScreenVideoCached() {
                Logger.warn(TAG, "FullVideoAd video cached");
            }
        });
    }


    /**
     * Shows the stored full screen ad once and clears it; with none stored, onAdClosed is called.
     */
    public void showFullScreenVideoAd() {
        if (null != fullScreenVideoAd) {
            fullScreenVideoAd.showFullScreenVideoAd(this, TTAdConstant.RitScenes.GAME_GIFT_BONUS, null);
            fullScreenVideoAd = null;
        } else {
            onAdClosed();
        }
    }

    /**
     * Starts only the configured vendor's splash; an unknown source calls no hook.
     */
    public void loadAd() {
        switch (getAdSource()) {
            case VENDOR_TT:
                loadTtSplash();
                break;
            case VENDOR_GDT:
                loadGdtSplash();
                break;
            default:
                break;
        }
    }

    /**
     * Each call creates a new cached thread pool and runs the reward video load on one of its
     * threads, not on the calling thread.
     */
    public void loadAdInBackground() {

        Executors.newCachedThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                switch (getAdSource()) {
                    case VENDOR_TT:
                        loadTtRewardVideo();
                        break;
                    case VENDOR_GDT:
                        loadGdtRewardVideo();
                        break;
                    default:
                        break;
                }
            }
        });
    }
}
