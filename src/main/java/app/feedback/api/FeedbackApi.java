/*
 * Sends user feedback text together with device details and the app version through ApiClient,
 * passing the caller's callback straight through.
 */
package app.feedback.api;

import android.content.Context;
import android.os.Build;

import app.ads.AdConfigManager;
import app.ads.ApiClient;
import app.util.DeviceUtils;
import app.util.MapUtils;

public class FeedbackApi {
    /**
     * Brand, model and Android release come from Build, and the custom system string comes from
     * DeviceUtils. No network check is made before sending.
     */
    public static void sendFeedback(Context context, String content, ApiClient.ApiCallback callback) {
        String rawParams = MapUtils.buildMap(
                "content", content,
                "brand", Build.BRAND,
                "model", Build.MODEL,
                "originalSystem", Build.VERSION.RELEASE,
                "customSystem", DeviceUtils.getInstance().getOs(),
                "version", AdConfigManager.getVersionName(context)
        );
        ApiClient.sendRequest(context, 0, "feedback", rawParams, callback);
    }
}
