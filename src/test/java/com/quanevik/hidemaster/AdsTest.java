/*
 * Drives AdActivity and AdConfigManager through AdScreen, a bare AdActivity that logs each hook in
 * order, and checks that log, the static reward-ad slots, TCAgent's recorded click events and the
 * prefixed counters in the ad preferences. Configs come from the local server as the launcher
 * fetches them, or are set on AdConfigManager.config directly; the SDK classes' failLoads switches
 * make loads fail. Static reward slots are cleared before and after each test so an ad left by one
 * test cannot reach the next.
 */
package com.quanevik.hidemaster;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.quanevik.hidemaster.ad.AdActivity;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.splash.SplashAD;
import com.tendcloud.tenddata.TCAgent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import app.ads.AdConfigManager;
import app.ads.AdConfigManager.AdConfig;
import app.ads.ApiClient;
import app.util.PrefixUtil;
import app.util.PrefsUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AdsTest extends AppTestSupport {

    /**
     * adType 1 selects TT, as fetchAtStart(1) waits for; GDT_CONFIG uses adType 0 with different
     * quotas and pay on.
     */
    static final String TT_CONFIG = "{\"adShowLimit\":1,\"enablePay\":false,\"awardVideoAd\":3,\"adShowMax\":2,\"adType\":1}";
    static final String GDT_CONFIG = "{\"adShowLimit\":2,\"enablePay\":true,\"awardVideoAd\":2,\"adShowMax\":4,\"adType\":0}";

    /** A screen of the app's ad base, recording the hooks AdActivity calls. */
    public static class AdScreen extends AdActivity {
        final List<String> events = new ArrayList<>();
        /**
         * When set, the reward ad is shown from inside onAdLoaded.
         */
        boolean showOnLoad;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_splash);
        }

        @Override public void onAdLoaded() {
            events.add("loaded");
            if (showOnLoad) {
                showRewardVideoAd();
            }
        }
        @Override public void onAdFailed() { events.add("failed"); }
        @Override public void onAdClosed() { events.add("closed"); }
        @Override public void onSplashFailed() { events.add("splashFailed"); }
        @Override public void onSplashFinished() { events.add("splashFinished"); }
    }

    @Before
    public void clearRewardAds() {
        // The slots are static, so a loaded ad would otherwise outlive its test.
        AdActivity.ttRewardVideoAd = null;
        AdActivity.gdtRewardVideoAd = null;
    }

    @After
    public void clearRewardAdsAfter() {
        clearRewardAds();
    }

    @Test
    public void configFetchedAtStartPicksVendorForSplashRewardAndFullScreenAds() throws Exception {
        // first config: TT
        server.setAdConfig(TT_CONFIG);
        fetchAtStart(1);
        assertEquals("AdConfig{adShowLimit=1, enablePay=false, awardVideoAd=3, adShowMax=2, adType=1}",
                AdConfigManager.config.toString());
        AdScreen screen = screen();
        screen.loadAd();
        idle();
        // The TT splash keeps skip_view hidden; the GDT splash below shows it with a 5 s count.
        assertEquals(View.GONE, screen.findViewById(R.id.skip_view).getVisibility());
        assertEquals("event_id_click_splash [穿山甲]", tapSplash(screen));
        // Six seconds of looper time let the splash run out; the TT splash reports no loaded hook,
        // only splashFinished.
        idleFor(6000);
        assertEquals(Arrays.asList("splashFinished"), screen.events);

        screen.loadAdInBackground();
        // The reward load finishes asynchronously, so the test polls until the TT slot is filled.
        waitFor(() -> AdActivity.ttRewardVideoAd != null);
        assertNull(AdActivity.gdtRewardVideoAd);
        screen.showRewardVideoAd();
        idle();
        // Showing consumes the slot, counts one show and ends with the closed hook.
        assertNull(AdActivity.ttRewardVideoAd);
        assertEquals(1, counter(AdConfigManager.KEY_SHOW_TIMES));
        assertEquals(Arrays.asList("splashFinished", "loaded", "closed"), screen.events);

        // full-screen video (TT's only): shown once, closed, not counted as a reward show
        screen.loadFullScreenVideoAd(AdActivity.TT_REWARD_CODE_ID, TTAdConstant.VERTICAL);
        idle();
        screen.showFullScreenVideoAd();
        idle();
        assertNull(screen.fullScreenVideoAd);
        assertEquals(Arrays.asList("splashFinished", "loaded", "closed", "closed"), screen.events);
        assertEquals(1, counter(AdConfigManager.KEY_SHOW_TIMES));

        // second config: GDT, with its own quotas
        server.setAdConfig(GDT_CONFIG);
        // The new fetch replaces the whole config, so GDT now serves splash and reward ads.
        fetchAtStart(0);
        assertEquals("AdConfig{adShowLimit=2, enablePay=true, awardVideoAd=2, adShowMax=4, adType=0}",
                AdConfigManager.config.toString());
        screen = screen();
        screen.loadAd();
        idle();
        TextView skip = screen.findViewById(R.id.skip_view);
        assertEquals(View.VISIBLE, skip.getVisibility());
        assertEquals("5s | 跳过", skip.getText().toString());
        assertEquals("event_id_click_splash [广点通]", tapSplash(screen));
        idleFor(6000);
        // Unlike TT, the GDT splash reports loaded before splashFinished.
        assertEquals(Arrays.asList("loaded", "splashFinished"), screen.events);

        screen.loadAdInBackground();
        waitFor(() -> AdActivity.gdtRewardVideoAd != null);
        // The slot can be filled before the loaded hook reaches the screen; the pause and idle let
        // that hook run, as the event list below expects.
        Thread.sleep(100);
        idle();
        assertNull(AdActivity.ttRewardVideoAd);
        screen.showRewardVideoAd();
        idle();
        assertNull(AdActivity.gdtRewardVideoAd);
        // Counters persist across configs: one TT show plus one GDT show gives 2.
        assertEquals(2, counter(AdConfigManager.KEY_SHOW_TIMES));
        assertEquals(Arrays.asList("loaded", "splashFinished", "loaded", "closed"), screen.events);
    }

    @Test
    public void splashTriesTheOtherVendorOnceThenFails() {
        // TT fails: the GDT splash shows instead
        AdConfigManager.config.adType = AdActivity.VENDOR_TT;
        TTAdSdk.failLoads = true;
        AdScreen screen = screen();
        screen.loadAd();
        idle();
        assertEquals("event_id_click_splash [广点通]", tapSplash(screen));
        // The GDT fallback's loaded hook is the only event; no splashFinished has come yet.
        assertEquals(Arrays.asList("loaded"), screen.events);

        // GDT fails: the TT splash shows instead, GDT's error code kept
        TTAdSdk.failLoads = false;
        SplashAD.failLoads = true;
        AdConfigManager.config.adType = AdActivity.VENDOR_GDT;
        screen = screen();
        screen.loadAd();
        idle();
        assertEquals("event_id_click_splash [穿山甲]", tapSplash(screen));
        assertEquals(5004, screen.errorCode);
        // The TT fallback, like the TT splash above, reports no loaded hook.
        assertTrue(screen.events.isEmpty());

        // both fail, from either side: one fallback, then the splash fails once
        TTAdSdk.failLoads = true;
        for (int vendor : new int[]{AdActivity.VENDOR_GDT, AdActivity.VENDOR_TT}) {
            AdConfigManager.config.adType = vendor;
            screen = screen();
            screen.loadAd();
            // Ten seconds of looper time let every pending timeout run before the log is checked.
            idleFor(10_000);
            assertEquals(Arrays.asList("splashFailed"), screen.events);
            assertEquals(0, ((ViewGroup) screen.findViewById(R.id.fl_ad)).getChildCount());
        }

        // no network: the failed vendor is not followed by the other
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null active network info reads as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        // SplashAD.failLoads is still set from above, so only GDT fails and TT would have loaded.
        TTAdSdk.failLoads = false;
        AdConfigManager.config.adType = AdActivity.VENDOR_GDT;
        screen = screen();
        screen.loadAd();
        idle();
        assertEquals(Arrays.asList("splashFailed"), screen.events);
        assertEquals(0, ((ViewGroup) screen.findViewById(R.id.fl_ad)).getChildCount());
    }

    @Test
    public void rewardAdShownFromTheLoadedHookIsTheLoadedAd() {
        for (int vendor : new int[]{AdActivity.VENDOR_TT, AdActivity.VENDOR_GDT}) {
            AdConfigManager.config.adType = vendor;
            AdScreen screen = screen();
            // Shows from within onAdLoaded, so the slot has to be filled before the hook runs.
            screen.showOnLoad = true;
            screen.loadAdInBackground();
            waitFor(() -> screen.events.contains("closed"));
            assertEquals(Arrays.asList("loaded", "closed"), screen.events);
            assertNull(AdActivity.ttRewardVideoAd);
        }
        assertEquals(2, counter(AdConfigManager.KEY_SHOW_TIMES));
    }

    @Test
    public void failedRewardLoadReportsFailureAndShowWithoutAdCountsNothing() {
        TTAdSdk.failLoads = true;
        RewardVideoAD.failLoads = true;
        // neither vendor keeps the failed ad: showing tells the screen the ad closed
        for (int vendor : new int[]{AdActivity.VENDOR_TT, AdActivity.VENDOR_GDT}) {
            AdConfigManager.config.adType = vendor;
            AdScreen screen = screen();
            screen.loadAdInBackground();
            waitFor(() -> screen.events.contains("failed"));
            screen.showRewardVideoAd();
            idle();
            assertEquals(Arrays.asList("failed", "closed"), screen.events);
            assertNull(AdActivity.ttRewardVideoAd);
            assertNull(AdActivity.gdtRewardVideoAd);
        }
        // No show was counted for either vendor.
        assertEquals(0, counter(AdConfigManager.KEY_SHOW_TIMES));
    }

    @Test
    public void canShowAdNeedsTodaysLaunchLimitReachedShowsUnderMaxAndAwardVideoOn() {
        // AdConfig.parse reads the config as a JSON string under content, so GDT_CONFIG's quotes
        // are escaped before wrapping; this config needs 2 launches today, allows 4 shows and has
        // awardVideoAd 2.
        AdConfigManager.config = AdConfig.parse("{\"content\":\"" + GDT_CONFIG.replace("\"", "\\\"") + "\"}");
        // yesterday's counters do not count today
        String yesterday = new SimpleDateFormat("yyyyMMdd_", Locale.US)
                .format(new Date(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(1)));
        // Counter keys start with a yyyyMMdd_ day prefix, so nine launches written under
        // yesterday's key leave today's count at zero.
        PrefsUtil.getSharedPreferences(app, AdConfigManager.PREFS_NAME).edit()
                .putInt(yesterday + AdConfigManager.KEY_LAUNCH_TIMES, 9).commit();
        assertFalse(AdConfigManager.canShowAd(app));

        AdConfigManager.incrementLaunchTimes(app);
        assertFalse(AdConfigManager.canShowAd(app));
        AdConfigManager.incrementLaunchTimes(app);
        assertTrue(AdConfigManager.canShowAd(app));

        // awardVideoAd 1 blocks showing even with the launch limit met; 2 allows it again.
        AdConfigManager.config.awardVideoAd = 1;
        assertFalse(AdConfigManager.canShowAd(app));
        AdConfigManager.config.awardVideoAd = 2;

        for (int i = 0; i < 3; i++) {
            AdConfigManager.incrementShowTimes(app);
        }
        assertTrue(AdConfigManager.canShowAd(app));
        // Three shows are under adShowMax 4; the fourth reaches it and blocks further shows.
        AdConfigManager.incrementShowTimes(app);
        assertFalse(AdConfigManager.canShowAd(app));
    }

    @Test
    public void badOrMissingConfigKeepsDefaultsAndFailedFetchKeepsSavedConfig() throws Exception {
        String defaults = new AdConfig().toString();
        // null, empty, an empty object, content that is not JSON and a top-level array all give
        // the defaults; each body is the assertion message.
        for (String body : Arrays.asList(null, "", "{}", "{\"content\":\"not json\"}", "[\"content\"]")) {
            assertEquals(body, defaults, AdConfig.parse(body).toString());
        }
        // missing keys take their defaults, the rest is read
        assertEquals("AdConfig{adShowLimit=3, enablePay=true, awardVideoAd=2, adShowMax=5, adType=1}",
                AdConfig.parse("{\"content\":\"{\\\"adType\\\":1}\"}").toString());

        // a fetched config is saved; when the next fetch fails the saved one stays
        server.setAdConfig(TT_CONFIG);
        fetchAtStart(1);
        // A local port with no server, so the next fetch fails.
        ApiClient.baseUrl = "http://localhost:1/";
        // Reset in memory only, so the TT values seen afterwards must come from the saved copy.
        AdConfigManager.config = new AdConfig();
        AdConfigManager.fetchConfig(app);
        // Gives the failed request time to return and its callback to run.
        Thread.sleep(500);
        idle();
        assertEquals("AdConfig{adShowLimit=1, enablePay=false, awardVideoAd=3, adShowMax=2, adType=1}",
                AdConfigManager.config.toString());

        // a bad config from the server replaces it with the defaults
        ApiClient.baseUrl = server.baseUrl();
        server.setAdConfig("not json");
        AdConfigManager.fetchConfig(app);
        // The fetch is asynchronous: right after the call the old TT config is still in place.
        assertEquals(1, AdConfigManager.config.adType);
        waitFor(() -> AdConfigManager.config.toString().equals(defaults));
    }

    /** Opens the launcher as the app starts, which fetches the config, and waits for its vendor. */
    private void fetchAtStart(int adType) {
        // Counted before opening, so the wait needs a new config request, not one from an earlier
        // start.
        int before = Collections.frequency(server.requests(), "/0/config");
        open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        // Waiting on adType too makes sure the fetched config has been applied, not just
        // requested.
        waitFor(() -> Collections.frequency(server.requests(), "/0/config") > before
                && AdConfigManager.config.adType == adType);
    }

    private static AdScreen screen() {
        return Robolectric.buildActivity(AdScreen.class).setup().get();
    }

    /** Taps the ad in the splash container; returns the click event the app records. */
    private static String tapSplash(AdScreen screen) {
        ViewGroup container = screen.findViewById(R.id.fl_ad);
        assertEquals(1, container.getChildCount());
        container.getChildAt(0).performClick();
        return TCAgent.EVENTS.get(TCAgent.EVENTS.size() - 1).toString();
    }

    private int counter(String key) {
        // Reads the counter under PrefixUtil's current prefix; a counter never written reads 0.
        return PrefsUtil.getSharedPreferences(app, AdConfigManager.PREFS_NAME).getInt(PrefixUtil.getPrefix() + key, 0);
    }

    private static void idle() {
        // idle runs only tasks already due; idleFor also moves the clock forward for delayed ones.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
    }
}
