// Stand-in for the UMeng share SDK's PlatformConfig: keeps the app keys of each share platform.
package com.umeng.socialize;

public class PlatformConfig {

    /** The keys as last given; readable by tests. */
    public static volatile String qqZoneId;
    public static volatile String qqZoneKey;
    public static volatile String weixinId;
    public static volatile String weixinSecret;
    public static volatile String sinaKey;
    public static volatile String sinaSecret;
    public static volatile String sinaRedirectUrl;

    public static void setQQZone(String id, String key) {
        qqZoneId = id;
        qqZoneKey = key;
    }

    public static void setWeixin(String id, String secret) {
        weixinId = id;
        weixinSecret = secret;
    }

    public static void setSinaWeibo(String key, String secret, String redirectUrl) {
        sinaKey = key;
        sinaSecret = secret;
        sinaRedirectUrl = redirectUrl;
    }
}
