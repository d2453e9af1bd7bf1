/*
 * Builds the ad SDK configuration from fixed settings plus the app name. It starts the SDK at most
 * once per process, guarded by a static flag. Callers must run ensureInit or initSdk before
 * getAdManager, which throws until initialization has happened.
 */
package ads;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.quanevik.hidemaster.R;

public class AdSdkInitializer {

    public static final String APP_ID = "YOUR_TT_APP_ID";
    public static boolean initialized = false;

    /**
     * The Context is needed only to read the app name from resources.
     */
    public static TTAdConfig buildConfig(@NonNull Context context){
        return new TTAdConfig.Builder()
                .appId(APP_ID)
                .useTextureView(false)
                .appName(context.getString(R.string.app_name))
                .titleBarTheme(1)
                .allowShowNotify(true)
                .allowShowPageWhenScreenLock(true)
                .debug(true)
                .directDownloadNetworkType(4, 5, 3)
                .supportMultiProcess(false)
                .build();
    }

    public static void initSdk(@NonNull Context context){
        if(!initialized){
            TTAdSdk.init(context, buildConfig(context));
            // Set only after init returns, so if init throws, the next call tries again.
            initialized = true;
        }
    }

    public static TTAdManager getAdManager(){
        if(!initialized)
            throw new RuntimeException("TTAdSdk is not init, please check.");

        return TTAdSdk.getAdManager();
    }

    public static void ensureInit(@NonNull Context context){

        // 保证使用该方法获取TTAdManager之前已经初始化过SDK
        // 而且只需要初始化一次即可

        initSdk(context);
    }
}
