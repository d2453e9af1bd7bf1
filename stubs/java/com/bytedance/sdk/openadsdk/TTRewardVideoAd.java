// Stand-in for the TT (Pangle / 穿山甲) ad SDK's TTRewardVideoAd: a blank reward video. Showing it reports, on
// the main looper, shown, video complete, the reward of the slot, then closed.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

public class TTRewardVideoAd {

    private final String rewardName;
    private final int rewardAmount;
    private RewardAdInteractionListener listener;

    TTRewardVideoAd(AdSlot adSlot) {
        this.rewardName = adSlot.rewardName();
        this.rewardAmount = adSlot.rewardAmount();
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    public void setDownloadListener(TTAppDownloadListener downloadListener) {
        if (downloadListener != null) {
            downloadListener.onIdle();
        }
    }

    /**
     * No video plays and the activity and scenes are ignored; onRewardVerify always passes true,
     * whereas the SDK plays the video in its own screen and reports each step as it happens.
     */
    public void showRewardVideoAd(Activity activity, TTAdConstant.RitScenes scene, String customScene) {
        final RewardAdInteractionListener l = listener;
        if (l == null) {
            return;
        }
        TTAdNative.postMain(new Runnable() {
            @Override
            public void run() {
                l.onAdShow();
                l.onVideoComplete();
                l.onRewardVerify(true, rewardAmount, rewardName);
                l.onAdClose();
            }
        });
    }

    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName);

        void onSkippedVideo();
    }
}
