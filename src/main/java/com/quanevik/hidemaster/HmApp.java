/*
 * Starts the virtual app core as early as attachBaseContext, handing it the host and 64-bit engine
 * package names from appInfo, then in onCreate stores the static instance and sets up every SDK in
 * a fixed order. initVirtualCore passes the core a VirtualInitializer whose callbacks run
 * according to the kind of process. The main process gets activity lifecycle logging that watches
 * for two ad activity classes. A virtual process gets the app callback, task description delegate
 * and app request listener. Since instance is set only in onCreate, getInstance returns null
 * before then.
 */
package com.quanevik.hidemaster;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import b.f.a.f.j.s;
import app.ads.Logger;
import ads.AdSdkInitializer;
import app.garrabex.TaskDescriptionHook;
import app.garrabex.GarraBexInstaller;
import app.util.UpdateUtils;
import app.util.channel.ChannelUtils;
import app.share.ShareManager;

import com.lody.virtual.client.core.SettingConfig;
import com.lody.virtual.client.core.VirtualCore;
import com.tencent.bugly.crashreport.CrashReport;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.common.inter.ITagManager;
import com.umeng.message.tag.TagManager;
import com.umeng.socialize.UMShareAPI;

import engine.hook.process.ProcessListener;

import java.util.concurrent.Executors;

public class HmApp extends MultiDexApplication {

    public static final String TAG = HmApp.class.getSimpleName();

    public static String getTag() {
        return TAG;
    }

    /**
     * Assigned in onCreate after super.onCreate and before initSdks, so code called from initSdks
     * can already read it.
     */
    public static HmApp instance;

    public static Application getInstance() {
        return instance;
    }

    /**
     * Package names handed to the core while attaching.
     */
    public SettingConfig appInfo = new SettingConfig() {
        // The core is given this package name during startup in attachBaseContext, before onCreate
        // runs.
        @Override
        public String get64bitEnginePackageName() {
            return "com.quanevik.hidemaster.extends64";
        }

        @Override
        public String getHostPackageName() {
            return "com.quanevik.hidemaster";
        }
    };

    /**
     * onCreate calls this with no check of process type, so every process that creates this
     * Application runs all six steps in this order. An exception escaping one step skips the steps
     * after it.
     */
    private void initSdks() {
        initEnvironment();
        initCrashReport();
        initResourceConfig();
        initUmeng();
        initVirtualCore();
        initTalkingData();
    }

    private void initTalkingData() {
        TCAgent.LOG_ON = false;
        // The channel from ChannelUtils is passed here too, as it is for CrashReport and
        // UMConfigure, so all three services report the same channel.
        TCAgent.init(this, "YOUR_TALKINGDATA_APP_ID", ChannelUtils.getChannel(this));
        // Uncaught exceptions go to TCAgent as well as to CrashReport, which is set up earlier in
        // initSdks.
        TCAgent.setReportUncaughtExceptions(true);
    }

    private void initEnvironment() {
        UpdateUtils.initDownloadDir(getApplicationContext());
    }

    private void initCrashReport() {
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);

        // Tags crash reports with the same channel string that the analytics SDKs receive.
        CrashReport.setAppChannel(HmApp.this.getApplicationContext(), ChannelUtils.getChannel(this));
    }

    /**
     * A Resources.NotFoundException from ad SDK setup is logged and swallowed so that Umeng, the
     * virtual core and TalkingData are still set up. Any other exception leaves onCreate.
     */
    private void initResourceConfig() {
        try {
            // init ad sdk
            AdSdkInitializer.ensureInit(this);
        } catch (Resources.NotFoundException e) {
            Logger.debug(TAG, e.getMessage());
        }
    }

    /**
     * Umeng must be initialised by UMConfigure before the share API, the share platforms and push
     * registration, which all follow it here.
     */
    private void initUmeng() {
        UMConfigure.setLogEnabled(false);
        UMConfigure.init(this, "YOUR_UMENG_APP_KEY", ChannelUtils.getChannel(this), UMConfigure.DEVICE_TYPE_PHONE, "YOUR_UMENG_MESSAGE_SECRET");
        UMShareAPI.get(this);

        ShareManager.getInstance().initPlatforms();
        initPush(getApplicationContext());
    }

    /**
     * Static so that it can be called with any Context. Registration runs on a pool thread, while
     * the brand tag below is added at once on the calling thread without waiting for registration
     * to finish.
     */
    public static void initPush(Context context) {
        final PushAgent pushAgent = PushAgent.getInstance(context);
        // Each call builds a new cached thread pool just for this one task.
        Executors.newCachedThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                // Both outcomes are only logged; the device token is not stored anywhere.
                pushAgent.register(new IUmengRegisterCallback() {
                    @Override
                    public void onSuccess(String deviceToken) {
                        Logger.debug("UMENG", "Device Token: ", deviceToken);
                    }

                    @Override
                    public void onFailure(String s, String s1) {
                        Logger.warn("UMENG", s, ": ",s1);
                    }
                });
            }
        });

        // The device brand becomes a push tag, so pushes can be aimed by brand; the result
        // callback only logs success.
        String brand = Build.BRAND;
        pushAgent.getTagManager().addTags(new TagManager.TCallBack() {
            @Override
            public void onMessage(boolean isSuccess, ITagManager.Result result) {
                Logger.info("App", String.valueOf(isSuccess));
            }
        }, brand);
    }

    private void initVirtualCore() {
        final VirtualCore virtualCore = VirtualCore.get();
        // The core calls back into the initializer method that matches the current process type.
        virtualCore.initialize(new VirtualCore.VirtualInitializer() {
            @Override
            public void onChildProcess() {
                Logger.verbose(TAG, "onChildProcess");
            }

            @Override
            public void onMainProcess() {
                // Lifecycle callbacks are registered in the main process only, so activities in
                // other processes are not watched.
                HmApp.this.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {

                    @Override
                    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
                        Logger.verbose(TAG, "onActivityCreated: " + activity.toString());
                    }

                    @Override
                    public void onActivityStarted(@NonNull Activity activity) {
                        Logger.verbose(TAG, "onActivityStarted: " + activity.toString());
                    }

                    @Override
                    public void onActivityResumed(@NonNull Activity activity) {
                        Logger.verbose(TAG, "onActivityResumed: " + activity.toString());
                        // check some activities be interested in now
                        String simpleName = activity.getClass().getSimpleName();
                        // Matched by simple class name, so renamed activity classes silently stop
                        // triggering onAdActivityResumed.
                        if (simpleName.equals("TTRewardExpressVideoActivity") || simpleName.equals("PortraitADActivity")) {
                            Logger.verbose(TAG, "start handle tt ad ui.");
                            // onAdActivityResumed has an empty body, so for now a match only
                            // produces the log line above.
                            onAdActivityResumed(activity);
                        }
                    }

                    @Override
                    public void onActivityPaused(@NonNull Activity activity) {
                        Logger.verbose(TAG, "onActivityPaused: " + activity.toString());
                    }

                    @Override
                    public void onActivityStopped(@NonNull Activity activity) {
                        Logger.verbose(TAG, "onActivityStopped: " + activity.toString());
                    }

                    @Override
                    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
                        Logger.verbose(TAG, "onActivitySaveInstanceState: " + activity.toString());
                    }

                    @Override
                    public void onActivityDestroyed(@NonNull Activity activity) {
                        Logger.verbose(TAG, "onActivityDestroyed: " + activity.toString());
                    }
                });
                Logger.verbose(TAG, "onMainProcess");
            }

            @Override
            public void onServerProcess() {
                Logger.verbose(TAG, "onServerProcess");
            }

            @Override
            public void onVirtualProcess() {
                // lifecycleListener is a field initialiser, so it already exists when this
                // callback runs.
                virtualCore.setAppCallback(lifecycleListener);
                virtualCore.setTaskDescriptionDelegate(new TaskDescriptionHook());
                // Requests coming from virtual apps are handled by a GarraBexInstaller built on
                // the application context.
                virtualCore.setAppRequestListener(new GarraBexInstaller(HmApp.this.getApplicationContext()));
                Logger.verbose(TAG, "onVirtualProcess");
            }
        });

        if (VirtualCore.get().isVAppProcess()) {
            Logger.verbose(TAG, "isVAppProcess");
        }
    }

    private void onAdActivityResumed(Activity activity) {
    }

    /**
     * Each of the three callbacks only logs.
     */
    public ProcessListener lifecycleListener = new ProcessListener() {
        @Override
        public void onApplicationCreated(String name, String processName, Application application) {
            Logger.verbose(TAG, "afterApplicationCreate");
        }

        @Override
        public void onApplicationCreating(String name, String processName, Application application) {
            Logger.verbose(TAG, "beforeApplicationCreate");
        }

        @Override
        public void onProcessStarting(String name, String processName, Context context) {
            Logger.verbose(TAG, "beforeStartApplication");
        }
    };

    /**
     * super must run first so that the base context exists. MultiDex.install follows so later code
     * can load classes from secondary dex files. Any Throwable from core startup is printed and
     * swallowed, so the app goes on to onCreate even if the core fails to start.
     */
    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
        s.a = true;
        try {
            // 加载VA核心
            VirtualCore.get().startup(base, appInfo);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        initSdks();
    }
}
