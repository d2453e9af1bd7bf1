// Stand-in for the GDT (Tencent 广点通) ad SDK's SplashAD. No ad server is reached: a fetch delivers a blank
// splash (a plain view), or onNoAD when a test sets failLoads. Shown in a container it reports present and
// exposure, ticks down each second, and is dismissed when the time is over or the skip view is tapped.
// Every callback comes on the main looper.
package com.qq.e.ads.splash;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.comm.util.AdError;

public class SplashAD {

    /**
     * Test hook: when true every GDT splash fetch reports onNoAD, so the caller's vendor fallback
     * runs. Off unless a test turns it on.
     */
    public static volatile boolean failLoads = false;

    /** GDT's error code for "no ad filled". */
    static final int ERROR_NO_AD = 5004;

    static final long SPLASH_MILLIS = 5000L;
    static final long TICK_MILLIS = 1000L;
    /** How long a fetched ad may wait before it is shown. */
    static final long EXPIRE_MILLIS = 30 * 60 * 1000L;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Context context;
    private final View skipContainer;
    private final SplashADListener listener;

    private boolean loaded;
    private boolean shown;
    private boolean dismissed;
    private long remaining;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (dismissed) {
                return;
            }
            if (remaining <= 0) {
                dismiss();
                return;
            }
            listener.onADTick(remaining);
            remaining -= TICK_MILLIS;
            handler.postDelayed(this, TICK_MILLIS);
        }
    };

    /**
     * appId, posId and fetchDelay are ignored in this stub, while the GDT SDK uses the ids to
     * request the ad.
     */
    public SplashAD(Context context, View skipContainer, String appId, String posId,
                    SplashADListener listener, int fetchDelay) {
        this.context = context;
        this.skipContainer = skipContainer;
        this.listener = listener;
    }

    public void fetchAdOnly() {
        fetch(null);
    }

    public void fetchAndShowIn(ViewGroup container) {
        fetch(container);
    }

    public void showAd(ViewGroup container) {
        if (!loaded || shown || dismissed || container == null) {
            return;
        }
        shown = true;
        View adView = new View(context);
        adView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onADClicked();
            }
        });
        container.removeAllViews();
        container.addView(adView);
        if (skipContainer != null) {
            skipContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
        listener.onADPresent();
        listener.onADExposure();
        remaining = SPLASH_MILLIS;
        tick.run();
    }

    private void fetch(final ViewGroup showIn) {
        final boolean fail = failLoads;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (fail) {
                    listener.onNoAD(new AdError(ERROR_NO_AD, "没有广告"));
                    return;
                }
                loaded = true;
                listener.onADLoaded(SystemClock.elapsedRealtime() + EXPIRE_MILLIS);
                if (showIn != null) {
                    showAd(showIn);
                }
            }
        });
    }

    private void dismiss() {
        if (dismissed) {
            return;
        }
        dismissed = true;
        handler.removeCallbacks(tick);
        listener.onADDismissed();
    }
}
