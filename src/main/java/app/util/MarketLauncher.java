package app.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import app.ads.Logger;

/**
 * Opens an app's page in the phone's app market.
 */
public class MarketLauncher {
    public static final String TAG = MarketLauncher.class.getSimpleName();

    public static void openMarket(Context context, String packageName) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            // No market app installed
            Logger.warn(TAG, "open market failed: %s", e.getMessage());
        }
    }
}
