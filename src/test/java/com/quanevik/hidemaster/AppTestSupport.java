/*
 * Sets up each Robolectric test of the app. Before each test it starts an AppServer on a free
 * port, points ApiClient at it and binds the WorkService. After each test it stops the server,
 * unregisters leftover activities from EventBus and resets static switches on the ad, pay and
 * analytics classes. Subclasses use the helpers to open activities, drain the intents the app
 * started, wait on the main looper and fake installed phone apps.
 */
package com.quanevik.hidemaster;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.alipay.sdk.app.PayTask;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.splash.SplashAD;
import com.tendcloud.tenddata.TCAgent;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import app.ads.AdConfigManager;
import app.ads.ApiClient;
import app.info.AppInfo;
import app.installer.AppInstaller;
import app.util.ActivityStack;
import base.qq.sdk.pay.api.QQPayApi;
import server.AppServer;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric as the start does: the server replacement on a free port, the
 * WorkService bound, and the outside stand-ins reset between tests.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {

    public Application app;
    public AppServer server;

    @Before
    public void startHost() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Port 0 lets the server take any free port, so its address is only known from baseUrl();
        // every test gets a fresh server.
        server = AppServer.start(0);
        ApiClient.baseUrl = server.baseUrl();
        AppStart.bindWorkService();
        // androidx FileProvider keeps its roots in a static cache; each test has its own files dir
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // The field is private, so reflection has to open it. If the field is absent,
        // getDeclaredField throws NoSuchFieldException and setup fails instead of skipping the
        // clear.
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @After
    public void stopHost() {
        server.stop();
        // EventBus.getDefault() is one bus for the whole process, so an activity still registered
        // would receive the next test's events. This loop reads the activity stack, so it must run
        // before ActivityStack.INSTANCE is cleared below.
        for (Activity activity : ActivityStack.getInstance().activities) {
            if (EventBus.getDefault().isRegistered(activity)) {
                EventBus.getDefault().unregister(activity);
            }
        }
        // Statics outlive a test in the same JVM. Every flag a test may set to force a failure or
        // a preset answer is reset here, along with the ad config and the recorded analytics
        // events.
        AdConfigManager.config = new AdConfigManager.AdConfig();
        ActivityStack.INSTANCE = null;
        TTAdSdk.failLoads = false;
        SplashAD.failLoads = false;
        RewardVideoAD.failLoads = false;
        PayTask.answerStatus = null;
        QQPayApi.answerErrCode = null;
        TCAgent.EVENTS.clear();
    }

    @SuppressWarnings("unchecked")
    public <T extends Activity> T open(Intent intent) {
        try {
            // The intent must name an explicit component, or getComponent() is null and this
            // throws. setup() takes the activity through create, start and resume before returning
            // it.
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    public <T extends Activity> T open(Class<T> type) {
        return open(new Intent(app, type));
    }

    /** The next activity the app started, or null. */
    public Intent nextStarted() {
        // Each call removes the intent it returns from Robolectric's queue, so successive calls
        // walk through the started activities in order.
        return shadowOf(app).getNextStartedActivity();
    }

    /** Runs the main looper until the condition holds, as callbacks from other threads arrive. */
    public static void waitFor(BooleanSupplier condition) {
        // Each round idles the main looper so that posted callbacks run, then checks the
        // condition, then sleeps 20 ms so other threads can post more work.
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("condition not met in 10 s");
    }

    public static List<String> texts(Activity activity) {
        return AppStart.visibleTexts(activity.getWindow().getDecorView());
    }

    public static String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Installs an app with a launcher activity on the Robolectric phone. */
    public void installPhoneApp(String packageName, String label, boolean system) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        // For example, "com.example.notes" gets sourceDir "/data/app/com.example.notes/base.apk"
        // and the launcher activity "com.example.notes.MainActivity".
        info.applicationInfo.sourceDir = "/data/app/" + packageName + "/base.apk";
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(packageName, packageName + ".MainActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    /** Imports an installed phone app into the engine, as the main screen's import does. */
    public void importIntoEngine(String packageName) throws Exception {
        AppInfo info = AppInfo.fromApplicationInfo(app, app.getPackageManager().getApplicationInfo(packageName, 0));
        // A one-element array lets the anonymous callback set a flag. The assertion right after
        // installApp passes only if onInstalled has run before installApp returns; every other
        // callback leaves the flag false.
        final boolean[] installed = {false};
        AppInstaller.installApp(info, new AppInstaller.InstallCallback() {
            public void onAlreadyInstalled() {}
            public void onEngineMissing() {}
            public void onInstallFailed() {}
            public void onInstalled() { installed[0] = true; }
        });
        assertTrue(installed[0]);
    }
}
