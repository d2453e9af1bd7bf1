package app.ads;

import android.content.Context;

import app.util.MapUtils;
import app.util.channel.ChannelUtils;

/**
 * Tells the server that the app has started, with its channel and version.
 */
public class StartUpReporter {
    public static final String TAG = StartUpReporter.class.getSimpleName();

    public static void sendStartUp(Context context) {
        String rawParams = MapUtils.buildMap(
                "channel", ChannelUtils.getChannel(context),
                "version", AdConfigManager.getVersionName(context)
        );
        ApiClient.sendRequest(context, 0, "startup", rawParams, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String data) {
                Logger.debug(TAG, "startup reported");
            }

            @Override
            public void onFailure(Exception e) {
                Logger.logThrowable(TAG, e);
            }
        });
    }
}
