// Stand-in for the TT (Pangle / 穿山甲) ad SDK's TTAdNative: the ad loader. No ad server is reached: a load
// delivers a blank ad (a plain view) through the listener, or onError when TTAdSdk.failLoads is set.
// Every callback is posted to the main looper, as the SDK does.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.MainThread;

public class TTAdNative {

    /** TT's error code for "no ad filled". */
    static final int ERROR_NO_AD = 20001;
    static final String ERROR_NO_AD_MESSAGE = "没有广告";

    static void postMain(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private final Context context;

    TTAdNative(Context context) {
        this.context = context;
    }

    /**
     * The slot and the timeout are ignored here and onTimeout is never called, whereas the SDK
     * calls onTimeout when no splash has loaded within timeout milliseconds.
     */
    public void loadSplashAd(AdSlot adSlot, final SplashAdListener listener, int timeout) {
        final boolean fail = TTAdSdk.failLoads;
        postMain(new Runnable() {
            @Override
            public void run() {
                if (fail) {
                    listener.onError(ERROR_NO_AD, ERROR_NO_AD_MESSAGE);
                } else {
                    listener.onSplashAdLoad(new TTSplashAd(context));
                }
            }
        });
    }

    public void loadRewardVideoAd(final AdSlot adSlot, final RewardVideoAdListener listener) {
        final boolean fail = TTAdSdk.failLoads;
        postMain(new Runnable() {
            @Override
            public void run() {
                if (fail) {
                    listener.onError(ERROR_NO_AD, ERROR_NO_AD_MESSAGE);
                } else {
                    listener.onRewardVideoAdLoad(new TTRewardVideoAd(adSlot));
                    listener.onRewardVideoCached();
                }
            }
        });
    }

    /**
     * The slot is ignored here, so every load gives the same blank video.
     */
    public void loadFullScreenVideoAd(AdSlot adSlot, final FullScreenVideoAdListener listener) {
        final boolean fail = TTAdSdk.failLoads;
        postMain(new Runnable() {
            @Override
            public void run() {
                if (fail) {
                    listener.onError(ERROR_NO_AD, ERROR_NO_AD_MESSAGE);
                } else {
                    listener.onFullScreenVideoAdLoad(new TTFullScreenVideoAd());
                    listener.onFullScreenVideoCached();
                }
            }
        });
    }

    public interface SplashAdListener {
        @MainThread
        void onError(int code, String message);

        @MainThread
        void onTimeout();

        @MainThread
        void onSplashAdLoad(TTSplashAd ad);
    }

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);

        void onRewardVideoCached();
    }

    public interface FullScreenVideoAdListener {
        void onError(int code, String message);

        void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad);

        void onFullScreenVideoCached();
    }
}
