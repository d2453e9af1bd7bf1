// Stand-in for the TT (Pangle / 穿山甲) ad SDK's TTAdManager: hands out ad loaders after TTAdSdk.init.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManager {

    private final Context appContext;
    private final TTAdConfig config;

    TTAdManager(Context appContext, TTAdConfig config) {
        this.appContext = appContext;
        this.config = config;
    }

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative(context != null ? context : appContext);
    }
}
