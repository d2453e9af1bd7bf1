// Stand-in for the TT (Pangle / 穿山甲) ad SDK's TTAdConfig: the settings AdSdkInitializer hands to TTAdSdk.init.
package com.bytedance.sdk.openadsdk;

public class TTAdConfig {

    private String appId;
    private String appName;
    private boolean useTextureView;
    private int titleBarTheme;
    private boolean allowShowNotify;
    private boolean allowShowPageWhenScreenLock;
    private boolean debug;
    private int[] directDownloadNetworkType = new int[0];
    private boolean supportMultiProcess;

    private TTAdConfig() {
    }

    public static class Builder {

        /**
         * Each setting is only stored here and none can be read back, while the SDK's TTAdConfig
         * has public getters for them, such as getAppId.
         */
        private final TTAdConfig config = new TTAdConfig();

        public Builder appId(String appId) {
            config.appId = appId;
            return this;
        }

        public Builder useTextureView(boolean useTextureView) {
            config.useTextureView = useTextureView;
            return this;
        }

        public Builder appName(String appName) {
            config.appName = appName;
            return this;
        }

        public Builder titleBarTheme(int titleBarTheme) {
            config.titleBarTheme = titleBarTheme;
            return this;
        }

        public Builder allowShowNotify(boolean allowShowNotify) {
            config.allowShowNotify = allowShowNotify;
            return this;
        }

        public Builder allowShowPageWhenScreenLock(boolean allow) {
            config.allowShowPageWhenScreenLock = allow;
            return this;
        }

        public Builder debug(boolean debug) {
            config.debug = debug;
            return this;
        }

        public Builder directDownloadNetworkType(int... types) {
            config.directDownloadNetworkType = types == null ? new int[0] : types.clone();
            return this;
        }

        public Builder supportMultiProcess(boolean supportMultiProcess) {
            config.supportMultiProcess = supportMultiProcess;
            return this;
        }

        public TTAdConfig build() {
            return config;
        }
    }
}
