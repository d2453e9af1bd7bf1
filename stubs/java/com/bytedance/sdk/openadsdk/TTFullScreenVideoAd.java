// Stand-in for the TT (Pangle / 穿山甲) ad SDK's TTFullScreenVideoAd: a blank full-screen video. Showing it
// reports, on the main looper, shown, video complete, then closed.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

public class TTFullScreenVideoAd {

    private FullScreenVideoAdInteractionListener listener;

    TTFullScreenVideoAd() {
    }

    public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showFullScreenVideoAd(Activity activity, TTAdConstant.RitScenes scene, String customScene) {
        final FullScreenVideoAdInteractionListener l = listener;
        if (l == null) {
            return;
        }
        TTAdNative.postMain(new Runnable() {
            @Override
            public void run() {
                l.onAdShow();
                l.onVideoComplete();
                l.onAdClose();
            }
        });
    }

    public interface FullScreenVideoAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onSkippedVideo();
    }
}
