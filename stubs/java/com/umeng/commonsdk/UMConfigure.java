// Stand-in for the UMeng common SDK's UMConfigure: keeps the settings HmApp gives it. Nothing is sent anywhere.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {

    public static final int DEVICE_TYPE_PHONE = 1;

    /** The settings as last given; readable by tests. */
    public static volatile boolean logEnabled;
    public static volatile String appKey;
    public static volatile String channel;
    public static volatile int deviceType;
    public static volatile String pushSecret;

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        UMConfigure.appKey = appKey;
        UMConfigure.channel = channel;
        UMConfigure.deviceType = deviceType;
        UMConfigure.pushSecret = pushSecret;
    }
}
