package app.util.channel;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * The distribution channel, from the manifest's meta-data "CHANNEL"; "official" when none is set.
 */
public class ChannelUtils {
    public static final String KEY_CHANNEL = "CHANNEL";
    public static final String DEFAULT_CHANNEL = "official";

    public static String getChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData != null) {
                Object channel = metaData.get(KEY_CHANNEL);
                if (channel != null && !String.valueOf(channel).isEmpty()) {
                    return String.valueOf(channel);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // fall back to the default channel
        }
        return DEFAULT_CHANNEL;
    }
}
