// Stand-in for the TT (Pangle / 穿山甲) ad SDK's TTSplashAd: a blank splash (a plain view). Once the view is on
// screen it reports onAdShow, and after the splash time onAdTimeOver; a tap on it reports onAdClicked.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class TTSplashAd {

    /** How long the splash stays up, as the SDK's countdown does. */
    static final long SPLASH_MILLIS = 5000L;

    /** A blank ad opens nothing: it is neither a download nor a landing page. */
    private static final int INTERACTION_TYPE_NONE = -1;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final View splashView;
    private AdInteractionListener listener;
    private boolean shown;

    private final Runnable timeOver = new Runnable() {
        @Override
        public void run() {
            if (listener != null) {
                listener.onAdTimeOver();
            }
        }
    };

    TTSplashAd(Context context) {
        splashView = new View(context);
        // There is no skip button, so onAdSkip never fires here, unlike the SDK's splash, whose
        // skip button reports it.
        splashView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAdClicked(v, getInteractionType());
                }
            }
        });
        splashView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                onShown();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                handler.removeCallbacks(timeOver);
            }
        });
    }

    public View getSplashView() {
        return splashView;
    }

    public int getInteractionType() {
        return INTERACTION_TYPE_NONE;
    }

    public void setSplashInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
        if (splashView.isAttachedToWindow()) {
            onShown();
        }
    }

    public void setDownloadListener(TTAppDownloadListener downloadListener) {
        if (downloadListener != null) {
            downloadListener.onIdle();
        }
    }

    private void onShown() {
        if (shown || listener == null) {
            return;
        }
        shown = true;
        listener.onAdShow(splashView, getInteractionType());
        handler.postDelayed(timeOver, SPLASH_MILLIS);
    }

    public interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onAdSkip();

        void onAdTimeOver();
    }
}
