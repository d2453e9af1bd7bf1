// Stand-in for the TT (Pangle / 穿山甲) ad SDK's entry point TTAdSdk. No ad server is reached: loads deliver
// blank ads (plain views), or fail when a test sets failLoads.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdSdk {

    /**
     * Test hook: when true every TT load reports onError instead of an ad, so the caller's vendor
     * fallback runs. Off unless a test turns it on.
     */
    public static volatile boolean failLoads = false;

    private static TTAdManager adManager;

    public static synchronized TTAdManager init(Context context, TTAdConfig config) {
        adManager = new TTAdManager(context.getApplicationContext(), config);
        return adManager;
    }

    public static synchronized TTAdManager getAdManager() {
        if (adManager == null) {
            throw new IllegalStateException("TTAdSdk.init has not been called");
        }
        return adManager;
    }
}
