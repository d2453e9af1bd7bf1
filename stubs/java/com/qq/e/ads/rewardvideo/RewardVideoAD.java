// Stand-in for the GDT (Tencent 广点通) ad SDK's RewardVideoAD. No ad server is reached: a load delivers a blank
// reward video, or onError when a test sets failLoads. Showing it reports shown, exposed, complete, rewarded,
// then closed. Every callback comes on the main looper.
package com.qq.e.ads.rewardvideo;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.comm.util.AdError;

public class RewardVideoAD {

    /**
     * Test hook: when true every GDT reward video load reports onError. Off unless a test turns it
     * on.
     */
    public static volatile boolean failLoads = false;

    /** GDT's error codes for "no ad filled" and "shown before it was loaded, or shown again". */
    static final int ERROR_NO_AD = 5004;
    static final int ERROR_NOT_LOADED = 4014;

    private final RewardVideoADListener listener;
    private boolean loaded;
    private boolean shown;

    /**
     * appId, posId and volumeOn are ignored in this stub, while the GDT SDK uses the ids to
     * request the ad.
     */
    public RewardVideoAD(Context context, String appId, String posId, RewardVideoADListener listener,
                         boolean volumeOn) {
        this.listener = listener;
    }

    public void loadAD() {
        final boolean fail = failLoads;
        post(new Runnable() {
            @Override
            public void run() {
                if (fail) {
                    listener.onError(new AdError(ERROR_NO_AD, "没有广告"));
                    return;
                }
                loaded = true;
                listener.onADLoad();
                listener.onVideoCached();
            }
        });
    }

    public void showAD(Activity activity) {
        post(new Runnable() {
            @Override
            public void run() {
                if (!loaded || shown) {
                    listener.onError(new AdError(ERROR_NOT_LOADED, "广告未加载或已展示"));
                    return;
                }
                shown = true;
                listener.onADShow();
                listener.onADExpose();
                listener.onVideoComplete();
                listener.onReward();
                listener.onADClose();
            }
        });
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
