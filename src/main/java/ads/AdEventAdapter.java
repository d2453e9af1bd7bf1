/*
 * Gives empty bodies for the ad SDK's splash-load, splash-interaction and reward-video callback
 * interfaces. One object can then serve as any of these listeners, and a subclass overrides only
 * the events it handles. Any event that is not overridden is dropped without effect.
 */
package ads;

import android.view.View;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.bytedance.sdk.openadsdk.TTSplashAd;

/**
 * 广告事件接口适配器，为各回调提供空实现，子类只需重写需要的方法
 */
public class AdEventAdapter implements TTAdNative.SplashAdListener,
        TTSplashAd.AdInteractionListener, TTRewardVideoAd.RewardAdInteractionListener {

    @Override
    public void onError(int code, String message) {
    }

    @Override
    public void onTimeout() {
    }

    @Override
    public void onSplashAdLoad(TTSplashAd ttSplashAd) {
    }

    @Override
    public void onAdClicked(View view, int type) {
    }

    @Override
    public void onAdShow(View view, int type) {
    }

    @Override
    public void onAdSkip() {
    }

    @Override
    public void onAdTimeOver() {
    }

    @Override
    public void onAdShow() {
    }

    @Override
    public void onAdVideoBarClick() {
    }

    @Override
    public void onAdClose() {
    }


    /**
     * Reward results are ignored unless a subclass overrides this.
     */
    @Override
    public void onRewardVerify(boolean verified, int amount, String name) {
    }

    @Override
    public void onVideoComplete() {
    }

    @Override
    public void onVideoError() {
    }

    @Override
    public void onSkippedVideo() {
    }
}
